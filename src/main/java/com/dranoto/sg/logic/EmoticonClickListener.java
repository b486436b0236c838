/*
 * Inserts a picked emoticon into the owner's input: it decodes the image for the clicked position,
 * wraps it in an ImageSpan over the label text, appends that to dialogTextView, then closes the
 * owner's dialog if it is open.
 */
package com.dranoto.sg.logic;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.view.View;
import android.widget.AdapterView;

final class EmoticonClickListener implements AdapterView.OnItemClickListener {
	final BattleController owner;
	private final int[] emoticonImages;
	private final String[] emoticonLabels;

	EmoticonClickListener(final BattleController owner, final int[] imgs, final String[] texts) {
		this.owner = owner;
		emoticonImages = imgs;
		emoticonLabels = texts;
	}

	@Override
	public final void onItemClick(final AdapterView<?> parent, final View view, final int position, final long id) {
		// The image index wraps with modulo, so position 7 with 5 images uses image 2; the labels
		// are indexed directly, so they need an entry for every clickable position.
		final Bitmap image = BitmapFactory.decodeResource(owner.gameCanvas.getContext().getResources(), emoticonImages[position % emoticonImages.length]);
		final ImageSpan emoticonSpan = new ImageSpan(owner.gameCanvas.getContext(), image);
		// Drops the first and last character, so "[ab]" becomes "ab". Labels need at least two
		// characters. The span covers all of the stripped text.
		final SpannableString labelEntry = new SpannableString(emoticonLabels[position].substring(1, emoticonLabels[position].length() - 1));
		labelEntry.setSpan(emoticonSpan, 0, emoticonLabels[position].length() - 2, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		owner.dialogTextView.append(labelEntry);
		if (owner.dialog != null && owner.dialog.isShowing())
			owner.dialog.dismiss();
	}
}
