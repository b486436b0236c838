package com.dranoto.sg.logic;

import android.view.inputmethod.BaseInputConnection;

import com.dranoto.sg.connection.Config;

/**
 * Input connection of the game view. Committed text goes to the BattleController the same way the
 * text dialog passes it on (TextInputClickListener); key events reach the view as usual.
 */
final class GameInputConnection extends BaseInputConnection {
	final BattleController owner;

	GameInputConnection(final Game_Canvas view, final BattleController owner) {
		super(view, true);
		this.owner = owner;
	}

	@Override
	public boolean commitText(final CharSequence text, final int newCursorPosition) {
		// Like the text dialog: enteredText keeps the input, and only non-blank text is handled.
		Config.enteredText = text.toString();
		if (null != Config.enteredText && Config.enteredText.trim().length() > 0) {
			this.owner.handleInput(Config.enteredText);
		}
		return true;
	}
}
