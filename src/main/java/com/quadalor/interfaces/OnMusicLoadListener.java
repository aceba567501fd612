/*
 * Callback invoked once music loading has finished.
 */
package com.quadalor.interfaces;

public interface OnMusicLoadListener {

    void onLoadFinish();

}
