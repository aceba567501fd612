/*
 * Captures microphone audio on a background thread, turns each read into an FFT spectrum and
 * passes it to MusicFftModel. It can also draw a bar graph of spectrum values on a SurfaceView.
 * start launches RecordThread, which loops while the volatile isRecording flag is true. stop
 * clears the flag, so the loop ends after its current read and stops the AudioRecord. initDraw
 * must run before a DrawThread is built, because the bar width, spacing and view width it reads
 * are set there.
 */
package com.quadalor.model;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PathEffect;
import android.graphics.Rect;
import android.media.AudioRecord;
import android.util.Log;
import android.view.SurfaceView;

import com.quadalor.data.Complex;
import com.lorvoro.loveme.R;

import java.util.ArrayList;

public class AudioProcess {

    Context mContext;
    /**
     * Single-precision pi used to compute the FFT twiddle angles.
     */
    public static final float pi = 3.1415925f;
    /**
     * Raw sample buffers from each read. Writers synchronize on the list itself, and stop clears
     * it.
     */
    private ArrayList<short[]> inBuf = new ArrayList<short[]>();
    /**
     * Arrays read by DrawThread, which copies and empties the list while holding its lock.
     */
    private ArrayList<int[]> outBuf = new ArrayList<int[]>();
    private volatile boolean isRecording = false;

    public int frequence = 0;
    /**
     * FFT size of the latest read, rewritten by the recording thread on each pass.
     */
    private int length = 256;

    /**
     * Divisor that scales a spectrum value to a bar height in pixels; initDraw sets it to 600.
     */
    public int rateY = 21;

    /**
     * Y coordinate of the bottom of the bars; bars are drawn upward from it.
     */
    public int baseLine = 0;

    private int width;
    private  int v_spacing = 0;
    private int StrokeWidth = 0;


    /**
     * The spacing and stroke width come from dimension resources, truncated to whole pixels by the
     * int cast.
     */
    public void initDraw(int baseLine, Context context ,int length,int width){
        mContext = context;
        rateY = 600;
        this.baseLine = baseLine;
        this.frequence = length;
        this.width = width;

        v_spacing = (int)context.getResources().getDimension(R.dimen.energy_block_v_spacing);
        StrokeWidth = (int)context.getResources().getDimension(R.dimen.energy_block_v_StrokeWidth);
    }

    /**
     * Each call starts a new RecordThread on the given AudioRecord; minBufferSize is the number of
     * 16-bit samples taken per read.
     */
    public void start(AudioRecord audioRecord,int minBufferSize) {
        isRecording = true;

        new RecordThread(audioRecord,minBufferSize).start();

    }

    public void stop() {
        isRecording = false;
        inBuf.clear();

    }

    /**
     * 返回不大于iint的最大2的次方
     * 如32返回32
     * 33返回32
     * @param iint
     * @return
     */
    private int up2int(int iint) {
        // Doubles ret until it exceeds the input, then steps back one power. An input of 0 or a
        // negative error code gives 0, and 1 gives 1.
        int ret = 1;
        while(ret <= iint)ret = ret << 1;
        return ret >> 1;
    }

    /**
     * 快速傅里叶变换编程实现
     *
     * @param xin
     *            FFT对象
     * @param N
     *            FFT长度
     */
    public  void fft(Complex[] xin, int N) {
        // Iterative radix-2 FFT done in place: N must be a power of two of at least 2, and xin
        // must hold N non-null values.
        int f = N;

        Complex w = new Complex();
        Complex t = new Complex();
        int level = 1;
        int B = 1;
        int i = 0;
        // level becomes log2(N). For N=8, f goes 4, 2, 1, so level ends at 3.
        while ((f /= 2) != 1) {
            level += 1;
        }
        int nm = N - 2;
        int k = 0;
        int L = 0;
        float p = 0.0f;
        // Bit-reversal reordering: j tracks the bit-reversed index of i. For N=8, element 1 swaps
        // with 4 and element 3 with 6. The i<j test swaps each pair only once.
        int j = N / 2;
        for (i = 1; i <= nm; i++) {
            if (i < j) {
                t = xin[j];
                xin[j] = xin[i];
                xin[i] = t;
            }
            // Adds one to j as a reversed binary number: it clears the leading set bits, then sets
            // the first clear one.
            k = N / 2;
            while (true) {
                if (j >= k) {
                    j = j - k;
                    k = k / 2;
                } else {
                    break;
                }
            }
            j = j + k;
        }
        // Butterfly stages: stage L combines blocks of size le=2^L. It pairs each i with i+le/2
        // using the twiddle w = cos(2πj/le) − i·sin(2πj/le).
        for (L = 1; L <= level; L++) {
            int le = (int) Math.pow(2.0, L);
            B = le / 2;
            for (j = 0; j < B; j++) {
                p = 2 * pi / le;
                w.real = Math.cos(j * p);
                w.image = -1 * Math.sin(j * p);
                for (i = j; i < N; i = i + le) {
                    int ip = i + B;
                    t = xin[ip].multiply(w);
                    xin[ip] = xin[i].subtract(t);
                    xin[i] = xin[i].sum(t);
                }
            }
        }
    }

    /**
     * Recording loop. All of its work, including the FFT and the MusicFftModel call, runs on this
     * thread.
     */
    class RecordThread extends Thread {
        private int minBufferSize;
        private AudioRecord audioRecord;
        public RecordThread(AudioRecord ar,int minBufferSize){
            audioRecord = ar;
            this.minBufferSize = minBufferSize;
        }
        public void run() {
            try {
                // One buffer is allocated per run and reused for every read.
                short[] buffer = new short[minBufferSize];
                audioRecord.startRecording();
                while (isRecording) {
                    int bufferReadResult = audioRecord.read(buffer, 0,
                            minBufferSize);

                    synchronized (inBuf) {
                        // The same array instance is added on every pass, so its contents change
                        // with the next read.
                        inBuf.add(buffer); //buffer长度是固定的
                    }
                    // The FFT size comes from the samples actually read. For example, 1000 samples
                    // read gives length 512, and the remaining 488 are not transformed. An error
                    // code or fewer than 2 samples gives no FFT.
                    length = up2int(bufferReadResult) ;//fft长度取不超过读取长度的最大2的次方
                    if (length < 2) {
                        continue;
                    }

                    short[] tmpBuf = new short[length] ;
                    System.arraycopy(buffer, 0, tmpBuf, 0, length);

                    // Each sample becomes a Complex built from its short value, ready for the
                    // in-place transform.
                    Complex[] complexs = new Complex[length] ;
                    int[] outInt = new int[length] ;
                    for(int i=0;i<length;i++){
                        complexs[i] = new Complex(tmpBuf[i]) ;
                    }

                    fft(complexs,length);
                    for(int i=0;i<length;i++){
                        // Each transformed value is reduced to one int by Complex.getIntValue
                        // before it is handed on.
                        outInt[i] = complexs[i].getIntValue() ;

                    }

                    // Called directly, so the receiver runs on this recording thread.
                    MusicFftModel.getInstanceWithCreate().onFftDataCapture(outInt);
                }
                // Reached only when the loop ends after stop clears isRecording. An exception
                // skips this line and is only logged under the tag "Rec E".
                audioRecord.stop();
            } catch (Exception e) {
                Log.i("Rec E",e.toString());
            }

        }
    };

    /**
     * Drawing loop that takes the arrays queued in outBuf and draws the first one on the
     * SurfaceView.
     */
    class DrawThread extends Thread {
        private Paint mPaint,tPaint,dashPaint;

        private SurfaceView sfvSurfaceView;



        public DrawThread(SurfaceView surfaceView) {

            sfvSurfaceView = surfaceView;

            mPaint = new Paint();
            mPaint.setColor(Color.BLUE);
            // Bar width in pixels, taken from the value initDraw stored before this thread was
            // built.
            mPaint.setStrokeWidth(StrokeWidth);
            mPaint.setAntiAlias(true);

            tPaint = new Paint();
            tPaint.setColor(Color.YELLOW);
            tPaint.setStrokeWidth(1);
            tPaint.setAntiAlias(true);

            dashPaint = new Paint();
            dashPaint.setStyle(Paint.Style.STROKE);
            dashPaint.setColor(Color.GRAY);

            Path path = new Path();
            path.moveTo(0, 10);
            path.lineTo(480, 10);

            // Dashes of 5 pixels drawn and 5 skipped, starting 1 pixel into the pattern.
            PathEffect effects = new DashPathEffect(new float[]{5, 5, 5, 5}, 1);
            dashPaint.setPathEffect(effects);
        }

        public void run() {
            // When outBuf is empty, continue releases the lock and rechecks isRecording at once,
            // without sleeping.
            while (isRecording) {
                ArrayList<int[]> buf = new ArrayList<int[]>();
                synchronized (outBuf) {

                    if (outBuf.size() == 0)
                        continue;
                    // Copying and clearing happen under the lock, so the draw below runs without
                    // holding outBuf. Arrays after the first one are discarded.
                    buf = (ArrayList<int[]>) outBuf.clone(); // 保存
                    outBuf.clear(); // 清空buffer
                }
                // 只显示取出的第一组数据
                if (!buf.isEmpty()) {
                    int[] tmpBuf = buf.get(0);
                    SimpleDraw(tmpBuf, rateY, baseLine); // 把缓冲区数据显示出来
                }
            }
        }

        /**
         * 画出实时音量图形
         */
        private void SimpleDraw(int[] buffer, int rate, int baseLine) {
            // Draws one bar per value in the first half of the buffer and centres the group. With
            // 64 values, StrokeWidth 6 and v_spacing 2 that makes 32 bars, 32*6+31*2 = 254 px
            // wide. In a 720 px view the left margin is (720-254)/2 = 233.
            int length = buffer.length /2 ;

            int width_display = length *StrokeWidth+ (length -1)*v_spacing;
            int mLeftMargin = (AudioProcess.this.width - width_display)/2;
            Rect srt = new Rect(mLeftMargin, 0, mLeftMargin + width_display, sfvSurfaceView.getHeight());// 要绘制的区域
            // Only this rectangle is redrawn. A null canvas, when the surface is not ready, skips
            // the frame.
            Canvas canvas = sfvSurfaceView.getHolder().lockCanvas(srt);// lockCanvas传入srt，表示画布只在在这个矩形区域内进行绘图
            if (canvas == null)
                return;
            canvas.drawColor(Color.BLACK);

            for (int i = 0; i < length; i++) {
                // Height is the value divided by the field rateY, so with rateY 600 a value of
                // 30000 reaches 50 px above baseLine. Bar i sits at mLeftMargin +
                // i*(StrokeWidth+v_spacing).
                int v = baseLine - buffer[i] / rateY;
                    int x = StrokeWidth *i+mLeftMargin + v_spacing *i;
                    canvas.drawLine(x, baseLine, x, v, mPaint);  //这里采用的是自下而上的绘制方法，计算出高度后，绘制，再继续下一轮的计算和绘制
            }
            // Every canvas that was locked and not null is posted and released here.
            sfvSurfaceView.getHolder().unlockCanvasAndPost(canvas);// 解锁画布，提交画好的图像
        }
    };


}
