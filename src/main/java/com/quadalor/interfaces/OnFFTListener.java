package com.quadalor.interfaces;

/**
 * Delivers FFT bytes together with the sampling rate they came from.
 */
public interface OnFFTListener {

    /**
     * @param fftData      fft 数据
     * @param samplingRate 采样率
     */
    void onFftChange(byte[] fftData, int samplingRate);
}
