// Stand-in for the emoticon keyboard library's EmoticonBean: one emoticon, its tag in the text
// (e.g. [微笑]) and the emoji it is shown as.
package com.keyboard.utils;

public class EmoticonBean {

	private final String tag;
	private final String emoji;

	public EmoticonBean(String tag, String emoji) {
		this.tag = tag;
		this.emoji = emoji;
	}

	public String getTag() {
		return tag;
	}

	public String getEmoji() {
		return emoji;
	}
}
