/*
 * Callback invoked when a service connection has completed.
 */
package com.quadalor.interfaces;

public interface IOnServiceConnectComplete {
    public void OnServiceConnectComplete();
}
