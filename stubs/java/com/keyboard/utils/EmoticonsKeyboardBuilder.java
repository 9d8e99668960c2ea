// Stand-in for the emoticon keyboard library's EmoticonsKeyboardBuilder: the emoticons a keyboard
// bar offers.
package com.keyboard.utils;

import java.util.List;

public class EmoticonsKeyboardBuilder {

	private final List<EmoticonBean> emoticons;

	public EmoticonsKeyboardBuilder(List<EmoticonBean> emoticons) {
		this.emoticons = emoticons;
	}

	public List<EmoticonBean> getEmoticons() {
		return emoticons;
	}
}
