// Stand-in for the emoticon keyboard library's EmoticonsUtils: the emoticon set (tags shown as
// emoji, in place of the library's image sets) and the builder for a keyboard bar.
package com.keyboard.utils;

import android.content.Context;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class EmoticonsUtils {

	private static final String[][] EMOTICONS = {
			{ "[微笑]", "\uD83D\uDE42" }, { "[大笑]", "\uD83D\uDE04" }, { "[害羞]", "\uD83D\uDE0A" },
			{ "[调皮]", "\uD83D\uDE1C" }, { "[惊讶]", "\uD83D\uDE2E" }, { "[流汗]", "\uD83D\uDE13" },
			{ "[哭]", "\uD83D\uDE22" }, { "[生气]", "\uD83D\uDE20" }, { "[睡觉]", "\uD83D\uDE34" },
			{ "[疑问]", "\u2753" }, { "[再见]", "\uD83D\uDC4B" }, { "[赞]", "\uD83D\uDC4D" },
			{ "[OK]", "\uD83D\uDC4C" }, { "[鼓掌]", "\uD83D\uDC4F" }, { "[抱拳]", "\uD83D\uDE4F" },
			{ "[握手]", "\uD83E\uDD1D" }, { "[爱心]", "\u2764" }, { "[玫瑰]", "\uD83C\uDF39" },
			{ "[咖啡]", "\u2615" }, { "[药丸]", "\uD83D\uDC8A" } };

	private static List<EmoticonBean> all;

	/** Every emoticon, in keyboard order. */
	public static synchronized List<EmoticonBean> getEmoticons() {
		if (all == null) {
			List<EmoticonBean> list = new ArrayList<EmoticonBean>();
			for (String[] e : EMOTICONS) {
				list.add(new EmoticonBean(e[0], e[1]));
			}
			all = Collections.unmodifiableList(list);
		}
		return all;
	}

	public static EmoticonsKeyboardBuilder getBuilder(Context context) {
		return new EmoticonsKeyboardBuilder(getEmoticons());
	}
}
