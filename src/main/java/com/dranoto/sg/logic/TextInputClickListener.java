package com.dranoto.sg.logic;

import android.content.DialogInterface;
import android.widget.TextView;

import com.dranoto.sg.connection.Config;

final class TextInputClickListener implements DialogInterface.OnClickListener {
	final BattleController	owner;
	private final TextView inputView;

	TextInputClickListener(final BattleController owner, final TextView textView) {
		this.owner = owner;
		inputView = textView;
	}

	@Override
	public final void onClick(final DialogInterface dialog, final int which) {
		// The input is stored in enteredText even when blank. Only non-blank text, untrimmed, is
		// passed on to handleInput.
		Config.enteredText = inputView.getText().toString();
		if (null != Config.enteredText && Config.enteredText.trim().length() > 0) {
			this.owner.handleInput(Config.enteredText);
		}
	}
}
