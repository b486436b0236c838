package com.dranoto.sg.logic;

import android.content.DialogInterface;

import java.lang.reflect.Field;

final class DismissClickListener implements DialogInterface.OnClickListener {
	final BattleController owner;

	DismissClickListener(final BattleController owner) {
		this.owner = owner;
	}

	@Override
	public final void onClick(final DialogInterface dialog, final int which) {
		try {
			// Restores the dialog's mShowing flag to true, as SendMessageClickListener does, so
			// the automatic dismiss after this click closes the chat dialog.
			Field field = dialog.getClass().getSuperclass().getDeclaredField("mShowing");
			field.setAccessible(true);
			field.set(dialog, true);
		} catch (Exception e) {
		}
		// The emoticon grid closes with the chat dialog.
		if (owner.dialog != null && owner.dialog.isShowing()) {
			owner.dialog.dismiss();
		}
	}
}
