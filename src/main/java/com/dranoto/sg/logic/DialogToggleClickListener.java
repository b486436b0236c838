/*
 * Toggles the owner's shared dialog on a click, hiding it if showing and showing it otherwise; on
 * first use it builds the dialog from the held builder and stores it in owner.dialog, so later
 * clicks reuse that instance.
 */
package com.dranoto.sg.logic;

import android.app.AlertDialog;
import android.content.DialogInterface;

import java.lang.reflect.Field;

final class DialogToggleClickListener implements DialogInterface.OnClickListener {
	final BattleController owner;
	private final AlertDialog.Builder dialogBuilder;

	DialogToggleClickListener(final BattleController owner, final AlertDialog.Builder dialogBuilder) {
		this.owner = owner;
		this.dialogBuilder = dialogBuilder;
	}

	@Override
	public final void onClick(final DialogInterface dialog, final int which) {
		try {
			// Clears the private mShowing flag on the clicked dialog's superclass through
			// reflection; any failure, such as the field not existing, is swallowed and the toggle
			// still runs.
			Field field = dialog.getClass().getSuperclass().getDeclaredField("mShowing");
			field.setAccessible(true);
			field.set(dialog, false);
		} catch (Exception e) {
		}
		if (owner.dialog != null) {
			if (this.owner.dialog.isShowing()) {
				this.owner.dialog.dismiss();
			} else
				this.owner.dialog.show();
		} else {
			owner.dialog = this.dialogBuilder.create();
			this.owner.dialog.show();
		}
	}
}
