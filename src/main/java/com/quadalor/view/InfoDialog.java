/*
 * Static helpers for toasts and AlertDialogs. Every helper returns early when its context or
 * activity is null, and showLongToast and the dialog helpers also return early when the activity
 * is finishing. The toasts skip an empty or zero message, and the edit dialog passes only
 * non-empty input to its callback.
 */
package com.quadalor.view;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.quadalor.Utils.StringUtils;
import com.quadalor.Utils.Utils;
import com.lorvoro.loveme.R;

public class InfoDialog {

	public static void showToast(Context context, String msg) {
		if (StringUtils.isEmpty(msg) || context == null) {
			return;
		}
		Toast toast = Toast.makeText(context, msg, Toast.LENGTH_SHORT);
		toast.show();
	}

	public static void showToast(Context context, int msg) {
		// 0 is not a valid resource id, so it is treated as having no message.
		if (0 == msg || context == null) {
			return;
		}
		Toast toast = Toast.makeText(context, msg, Toast.LENGTH_SHORT);
		toast.show();
	}

	public static void showLongToast(Activity activity, String msg) {
		if (StringUtils.isEmpty(msg) || activity == null || activity.isFinishing()) {
			return;
		}
		Toast toast = Toast.makeText(activity, msg, Toast.LENGTH_LONG);
		toast.show();
	}

	public static void showDialog(Activity activity, int title, int msg, int PositiBtnText,
			DialogInterface.OnClickListener PositiBtnLis, int NegatiBtnText, DialogInterface.OnClickListener NegatiBtnLis) {
		// Skips a finishing activity, because its window may no longer be able to show a dialog.
		if (activity == null || activity.isFinishing()) {
			return;
		}
		AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		builder.setMessage(msg);
		builder.setTitle(title);
		builder.setPositiveButton(PositiBtnText, PositiBtnLis);
		// A null listener still gives a button; clicking it closes the dialog.
		builder.setNegativeButton(NegatiBtnText, NegatiBtnLis);
		builder.create().show();
	}
	

	public static void showDialog(Activity activity, int title, int msg, int PositiBtnText,
			DialogInterface.OnClickListener PositiBtnLis) {
		if (activity == null || activity.isFinishing()) {
			return;
		}
		AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		builder.setMessage(msg);
		builder.setTitle(title);
		// Not cancelable, so back and outside touches do nothing; only the one positive button
		// closes it.
		builder.setCancelable(false);
		builder.setPositiveButton(PositiBtnText, PositiBtnLis);
		builder.create().show();
	}

	public static void showCustomEditDialog(final Activity activity, int title, int PositiBtnText,
			final EditDialogPosiBtnCallBack positiBtnCallBack, int NegatiBtnText, String hint) {
		if (activity == null || activity.isFinishing()) {
			return;
		}
		View layout = activity.getLayoutInflater().inflate(R.layout.dialog_edit_layout, null);
		AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		builder.setView(layout);
		builder.setTitle(title);
		final EditText edit = (EditText) layout.findViewById(R.id.edit);
		edit.setHint("" + hint);
		builder.setPositiveButton(PositiBtnText, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				// The empty check rejects only exactly empty text, so text made only of spaces
				// still reaches the callback, which must not be null.
				String editText = "" + edit.getText();
				if (editText != null && !editText.equals("")) {
					positiBtnCallBack.onPositiBtn(editText);
				}

			}

		});
		builder.setNegativeButton(NegatiBtnText, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		AlertDialog dialog = builder.create();
		dialog.setOnShowListener(new DialogInterface.OnShowListener() {

			@Override
			public void onShow(DialogInterface dialog) {
				// The soft keyboard opens only if the EditText already holds focus when the dialog
				// appears.
				if (edit.hasFocus()) {
					Utils.showSoftInput(activity, edit);
				}
			}
		});
		dialog.show();
	}

	public interface EditDialogPosiBtnCallBack {
		public void onPositiBtn(String text);
	}
}
