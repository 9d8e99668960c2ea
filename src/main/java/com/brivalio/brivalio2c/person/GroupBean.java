package com.brivalio.brivalio2c.person;

/**
 * A group conversation.
 */
public class GroupBean extends ChatObjBase {
	private static final long serialVersionUID = 1L;

	public GroupBean() {
		super(ChatObjType.GROUP);
	}
}
