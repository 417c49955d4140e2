package com.sydaria.guoguo.utils;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;
import android.widget.Toast;

/**
 * Keeps emoji out of an EditText: emoji typed or pasted are removed again and the user is told.
 */
public class EmojiTextWatcher implements TextWatcher {

	private Context context;

	private EditText editText;

	/** Set while this watcher edits the text itself, so that edit is not checked again. */
	private boolean resetting = false;

	public EmojiTextWatcher(Context context, EditText editText) {
		this.context = context;
		this.editText = editText;
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
	}

	@Override
	public void afterTextChanged(Editable s) {
		if (resetting) {
			return;
		}
		boolean removed = false;
		int i = 0;
		while (i < s.length()) {
			int codePoint = Character.codePointAt(s, i);
			int length = Character.charCount(codePoint);
			if (isEmoji(codePoint)) {
				resetting = true;
				s.delete(i, i + length);
				resetting = false;
				removed = true;
			} else {
				i += length;
			}
		}
		if (removed) {
			editText.setSelection(s.length());
			Toast.makeText(context, "不支持输入表情", Toast.LENGTH_SHORT).show();
		}
	}

	private static boolean isEmoji(int codePoint) {
		return (codePoint >= 0x1F000 && (codePoint < 0x20000 || codePoint > 0x3FFFF)) // emoticons, pictographs, transport, flags ... (not ideograph planes 2-3)
				|| (codePoint >= 0x2600 && codePoint <= 0x27BF) // misc symbols, dingbats
				|| (codePoint >= 0x2300 && codePoint <= 0x23FF) // misc technical (watch, hourglass)
				|| (codePoint >= 0x2B00 && codePoint <= 0x2BFF) // arrows, stars
				|| codePoint == 0x200D || codePoint == 0xFE0F || codePoint == 0x20E3;
	}
}
