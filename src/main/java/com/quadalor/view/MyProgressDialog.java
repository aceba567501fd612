/*
 * Wraps a single ProgressDialog so that repeated show calls reuse the visible dialog instead of
 * stacking new ones.
 */
package com.quadalor.view;

import android.app.ProgressDialog;
import android.content.Context;

/**
 * One progress dialog at a time: showing again while it is up only changes its texts.
 */
public class MyProgressDialog {

	private ProgressDialog dialog;

	public void show(Context context, String title, String msg) {
		if (isShowing()) {
			dialog.setTitle(title);
			dialog.setMessage(msg);
		} else {
			// The dialog is indeterminate and not cancelable, so only close() removes it.
			dialog = ProgressDialog.show(context, title, msg, true, false);
		}
	}

	public void close() {
		if (dialog != null) {
			dialog.dismiss();
			// Clearing the field makes isShowing false and lets the next show build a fresh
			// dialog.
			dialog = null;
		}
	}

	public boolean isShowing() {
		return dialog != null && dialog.isShowing();
	}
}
