/*
 * Shows the lamp's light-effect mode screen: tapping a mode row or the night switch sends a
 * two-byte command through Utils.setLightMode, and the slider sets the speed. The shared
 * writeValue array holds the mode letter in byte 0 and a speed derived from the slider in byte 1,
 * so each send combines the latest of both. Slider changes are debounced through a main-thread
 * Handler so that only the last value within 300 ms is sent. The fragment listens for BLE events
 * only between onCreateView and onDestroyView, and it uses them just to track the last connected
 * lamp.
 */
package com.quadalor.fragment;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGattService;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.quadalor.Utils.LogUtils;
import com.quadalor.Utils.Utils;
import com.quadalor.data.LampInfo;
import com.quadalor.interfaces.BLEObserver;
import com.quadalor.model.BLEModel;
import com.quadalor.model.DataModel;
import com.quadalor.view.CollectColorView;
import com.lorvoro.loveme.R;

import java.util.List;

public class ModeFragment extends BaseFragment implements View.OnClickListener, SeekBar.OnSeekBarChangeListener, BLEObserver {

    /**
     * Log tag, the simple class name.
     */
    private String TAG = ModeFragment.class.getSimpleName();

    private View holdView;
    private ImageView nightSwitchBtn;
    private TextView orderGradientText, randomGradientText, breathingGradientText, gradientJumpText, randomJumpText , violentStrobeText;

    /**
     * Static, so the slider position survives when the fragment is recreated and is shared by
     * every instance.
     */
    private static int curProgress = 50;
    private SeekBar seekBar;
    private LampInfo curSelectLampInfo;

    /**
     * Command buffer reused for every send: index 0 is the mode letter and index 1 is the speed
     * step. It is overwritten in place, so a delayed send uses whatever mode is current when it
     * fires.
     */
    private final byte[] writeValue = new byte[2];
    /**
     * Static record of the last chosen mode view id, set by updateUiOfSelectMode and by the night
     * switch.
     */
    private static int curChoiceModeId = R.id.orderGradientText;

    // Sends the speed change once the slider has settled
    private Handler progressChangeHandler = new Handler() {
        // Runs on the thread that created the handler. It sends the whole buffer, not only the
        // speed, so the current mode letter goes out again with the new speed.
        @Override
        public void handleMessage(Message msg) {
            Utils.setLightMode(writeValue);
            LogUtils.i(TAG, "progressChangeHandler " + Utils.byteToInt(writeValue[1]));
            super.handleMessage(msg);
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        holdView = inflater.inflate(R.layout.fragment_mode, container, false);
        initView();
        // Registration is paired with detach in onDestroyView, so callbacks arrive only while the
        // view exists.
        BLEModel.getInstance().attach(this);

        return holdView;
    }

    @Override
    public void onDestroyView() {
        BLEModel.getInstance().detach(this);
        super.onDestroyView();
    }

    @Override
    public void dealAfterFragSelected() {
        // Rebuilds the speed byte from the saved progress without sending it. The next mode tap
        // sends it along with the mode letter.
        writeValue[1] = (byte) ((100 - curProgress) / 12);
    }

    @Override
    public void quitFrag() {
        // On leaving the screen, sends mode "L" with speed 0. This overwrites the speed byte,
        // which dealAfterFragSelected restores on return.
        writeValue[0] = "L".getBytes()[0];
        writeValue[1] = 0x00;
        Utils.setLightMode(writeValue);
    }

    private void initView() {
        holdView.findViewById(R.id.orderGradientLayout).setOnClickListener(this);
        holdView.findViewById(R.id.randomGradientLayout).setOnClickListener(this);
        holdView.findViewById(R.id.breathingGradientLayout).setOnClickListener(this);
        holdView.findViewById(R.id.gradientJumpLayout).setOnClickListener(this);
        holdView.findViewById(R.id.randomJumpLayout).setOnClickListener(this);
        holdView.findViewById(R.id.violentStrobeLayout).setOnClickListener(this);

        seekBar = (SeekBar) holdView.findViewById(R.id.seekBar);
        seekBar.setOnSeekBarChangeListener(this);
        // curProgress already holds this value, so onProgressChanged ignores it and nothing is
        // sent here. dealAfterFragSelected sets writeValue[1] to this speed.
        seekBar.setProgress(curProgress);
        nightSwitchBtn = (ImageView) holdView.findViewById(R.id.nightSwitchBtn);
        nightSwitchBtn.setOnClickListener(this);
        
        orderGradientText = (TextView) holdView.findViewById(R.id.orderGradientText);
        randomGradientText = (TextView) holdView.findViewById(R.id.randomGradientText);
        breathingGradientText = (TextView) holdView.findViewById(R.id.breathingGradientText);
        gradientJumpText = (TextView) holdView.findViewById(R.id.gradientJumpText);
        randomJumpText = (TextView) holdView.findViewById(R.id.randomJumpText);
        violentStrobeText = (TextView) holdView.findViewById(R.id.violentStrobeText);
        
        // Changes a background in the host activity's layout, so the activity must contain
        // bgLayer.
        getActivity().findViewById(R.id.bgLayer).setBackgroundResource(R.drawable.cg_bgd);

        new CollectColorView(getActivity(), (GridView) holdView.findViewById(R.id.gridView), true, true);
    }

    private void updateUiOfSelectMode(int id) {
    	
        // Each text is selected only when its id matches, which clears the previous choice; an id
        // with no match deselects all six.
        if (orderGradientText.getId() == id)
            orderGradientText.setSelected(true);
        else
        	orderGradientText.setSelected(false);
        
        if (randomGradientText.getId() == id)
        	randomGradientText.setSelected(true);
        else
        	randomGradientText.setSelected(false);
        
        if (breathingGradientText.getId() == id)
        	breathingGradientText.setSelected(true);
        else
        	breathingGradientText.setSelected(false);
        
        if (gradientJumpText.getId() == id)
        	gradientJumpText.setSelected(true);
        else
        	gradientJumpText.setSelected(false);
        
        if (randomJumpText.getId() == id)
        	randomJumpText.setSelected(true);
        else
        	randomJumpText.setSelected(false);
        
        if (violentStrobeText.getId() == id)
        	violentStrobeText.setSelected(true);
        else
        	violentStrobeText.setSelected(false);
        
        curChoiceModeId = id;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Every mode row sets the letter, then calls setLampCollectColor before setLightMode.
            // The speed byte is left as it is, so the chosen mode keeps the current slider speed.
            case R.id.orderGradientLayout:
                writeValue[0] = "Q".getBytes()[0];
                Utils.setLampCollectColor();
                Utils.setLightMode(writeValue);
                updateUiOfSelectMode(R.id.orderGradientText);
                break;
            case R.id.randomGradientLayout:
                writeValue[0] = "R".getBytes()[0];
                Utils.setLampCollectColor();
                Utils.setLightMode(writeValue);
                updateUiOfSelectMode(R.id.randomGradientText);
                break;
            case R.id.breathingGradientLayout:
                writeValue[0] = "F".getBytes()[0];
                Utils.setLampCollectColor();
                Utils.setLightMode(writeValue);
                updateUiOfSelectMode(R.id.breathingGradientText);
                break;
            case R.id.gradientJumpLayout:
                writeValue[0] = "J".getBytes()[0];
                Utils.setLampCollectColor();
                Utils.setLightMode(writeValue);
                updateUiOfSelectMode(R.id.gradientJumpText);
                break;
            case R.id.randomJumpLayout:
                writeValue[0] = "D".getBytes()[0];
                Utils.setLampCollectColor();
                Utils.setLightMode(writeValue);
                updateUiOfSelectMode(R.id.randomJumpText);
                break;
            case R.id.violentStrobeLayout:
                writeValue[0] = "A".getBytes()[0];
                Utils.setLampCollectColor();
                Utils.setLightMode(writeValue);
                updateUiOfSelectMode(R.id.violentStrobeText);
                break;
            // Toggles between "N" when turning on and "L" when turning off, keeping the current
            // speed byte. It does not call updateUiOfSelectMode, so the mode texts keep their
            // selection.
            case R.id.nightSwitchBtn:
                if (nightSwitchBtn.isSelected()) {
                    nightSwitchBtn.setSelected(false);
                    writeValue[0] = "L".getBytes()[0];
                    Utils.setLightMode(writeValue);
                    curChoiceModeId = R.id.orderGradientText;
                } else {
                    nightSwitchBtn.setSelected(true);
                    writeValue[0] = "N".getBytes()[0];
                    Utils.setLightMode(writeValue);
                    curChoiceModeId = R.id.nightSwitchBtn;
                }
                break;
        }
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

        // Maps progress to a speed step where higher progress gives a smaller step: 50 gives
        // (100-50)/12 = 4, 0 gives 8 and 100 gives 0. fromUser is ignored, so programmatic changes
        // to a new value are sent too. Each change cancels the pending message and restarts the
        // 300 ms delay.
        if (curProgress != progress) {
            curProgress = progress;
            progressChangeHandler.removeMessages(0);
            writeValue[1] = (byte) ((100 - curProgress) / 12);
            progressChangeHandler.sendEmptyMessageDelayed(0, 300);
        }

    }

    /**
     * Nothing to do on touch start or stop, because onProgressChanged already covers every value
     * change.
     */
    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
    }

    /**
     * Connection, scan and discovery events need no action on this screen.
     */
    @Override
    public void onBleServiceConnection() {
    }

    @Override
    public void onBleServiceDisconnected() {
    	
    }

    @Override
    public void onBleScanEnd() {
    	
    }

    @Override
    public void onBleDeviceFound(BluetoothDevice device) {
    	
    }

    @Override
    public void onBleGattConnected(String address) {
    	
    }

    @Override
    public void onBleGattDisconnected(String address) {
        // Refreshes the cached lamp from DataModel and stops early when the address is null, no
        // lamp is stored, or the event is for a different device.
        if (address == null) return;
        curSelectLampInfo = DataModel.getInstance(getActivity()).getLastConnectLamp();
        if (curSelectLampInfo == null) return;
        if (!address.equals(curSelectLampInfo.getAddress())) return;
    }

    @Override
    public void onBleServiceDiscovered(String address, List<BluetoothGattService> gattServices) {
        // Caches the last connected lamp so that later read callbacks can be matched by address.
        curSelectLampInfo = DataModel.getInstance(getActivity()).getLastConnectLamp();
    }

    @Override
    public void onBleReadSuccess(String address, String uuidPrefix, byte[] value) {
        // Only filters: it returns on any null argument or an address that differs from the cached
        // lamp's.
        if (address == null) return;
        if (uuidPrefix == null) return;
        if (value == null) return;
        if (curSelectLampInfo == null) return;
        if (!address.equals(curSelectLampInfo.getAddress())) return;
    }

    /**
     * Write results and notifications are not used by this screen.
     */
    @Override
    public void onBleWriteSuccess(String address, String uuidPrefix, byte[] value) {
    }

    @Override
    public void onBleCharacteristicChanged(String address, String uuidPrefix, byte[] value) {
    }
}
