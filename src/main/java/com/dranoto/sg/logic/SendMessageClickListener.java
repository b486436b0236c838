/*
 * On the send button it reads the owner's dialogTextView. It replaces symbols in non-blank text
 * using Config.emoticonPattern and passes the result to handleInput.
 */
package com.dranoto.sg.logic;

import android.content.DialogInterface;

import java.lang.reflect.Field;

import com.dranoto.sg.connection.Config;

final class SendMessageClickListener implements DialogInterface.OnClickListener {
    final BattleController owner;

    SendMessageClickListener(final BattleController owner) {
        this.owner = owner;
    }
    @Override
    public final void onClick(final DialogInterface dialog, final int which) {
        try {
			// Sets mShowing to true on the dialog's superclass through reflection, the reverse of
			// what the toggle listener does. Any reflection error is ignored.
			Field field = dialog.getClass().getSuperclass().getDeclaredField("mShowing");
			field.setAccessible(true);
			field.set(dialog, true);
		} catch (Exception e) {
		}
        Config.enteredText = owner.dialogTextView.getText().toString();
        if (null != Config.enteredText && Config.enteredText.trim().length() > 0) {
            // The raw text goes into enteredText. Only non-blank text is symbol-replaced and handed
            // on.
            String message = BattleController.replaceSymbols(Config.enteredText, Config.emoticonPattern);
            owner.handleInput(message);
        }
    }
}
