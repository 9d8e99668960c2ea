// Stand-in for the emoticon keyboard library's EmoticonsRexgexUtils: finds emoticon tags such as
// [微笑] in a text and shows them as their emoji.
package com.keyboard.utils;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.AbsoluteSizeSpan;
import android.view.View;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class EmoticonsRexgexUtils {

	private static final Pattern TAG = Pattern.compile("\\[[^\\[\\]]+\\]");

	/**
	 * Replaces, in spannable (a SpannableStringBuilder holding the text content), each known tag
	 * by its emoji. width/height: the emoji's size in pixels; a value of 0 or less (e.g. -2,
	 * wrap content) keeps the text size.
	 */
	public static void setTextFace(Context context, View tv_content, String content, Object spannable, int width,
			int height) {
		if (content == null || !(spannable instanceof SpannableStringBuilder)) {
			return;
		}
		SpannableStringBuilder style = (SpannableStringBuilder) spannable;
		List<int[]> found = new ArrayList<int[]>();
		List<String> emojis = new ArrayList<String>();
		Matcher m = TAG.matcher(style.toString());
		while (m.find()) {
			for (EmoticonBean e : EmoticonsUtils.getEmoticons()) {
				if (e.getTag().equals(m.group())) {
					found.add(new int[] { m.start(), m.end() });
					emojis.add(e.getEmoji());
					break;
				}
			}
		}
		int size = Math.max(width, height);
		// From the end, so earlier offsets stay valid.
		for (int i = found.size() - 1; i >= 0; i--) {
			int start = found.get(i)[0];
			String emoji = emojis.get(i);
			style.replace(start, found.get(i)[1], emoji);
			if (size > 0) {
				style.setSpan(new AbsoluteSizeSpan(size), start, start + emoji.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			}
		}
	}
}
