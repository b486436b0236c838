package com.dranoto.sg.logic;

import android.content.DialogInterface;

final class HideClickListener implements DialogInterface.OnClickListener {
	final BattleController owner;

	HideClickListener(final BattleController owner) {
		this.owner = owner;
	}

	@Override
	public final void onClick(final DialogInterface dialog, final int which) {
		// Hides the emoticon grid only. The chat dialog stays open, and DialogToggleClickListener
		// shows the grid again on the next click.
		dialog.dismiss();
	}
}
