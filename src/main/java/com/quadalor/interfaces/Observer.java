/*
 * Listener for selected-lamp, lamp-info and collected-colour changes.
 */
package com.quadalor.interfaces;

public interface Observer {
    void onSelectLampChange();

    void onLampInfoUpdate();

    void onCollectColorUpdate();
}
