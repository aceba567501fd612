/*
 * Callback that receives the view clicked on a slider handle.
 */
package com.quadalor.interfaces;

import android.view.View;

public interface IOnSliderHandleViewClickListener {
    void onViewClick(View view);
}
