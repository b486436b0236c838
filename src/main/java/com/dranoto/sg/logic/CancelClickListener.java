package com.dranoto.sg.logic;

import android.content.DialogInterface;

final class CancelClickListener implements DialogInterface.OnClickListener {
	final BattleController owner;

	CancelClickListener(final BattleController owner) {
		this.owner = owner;
	}

	@Override
	public final void onClick(final DialogInterface dialog, final int which) {
		// Closes the input dialog without passing any text on.
		dialog.dismiss();
	}
}
