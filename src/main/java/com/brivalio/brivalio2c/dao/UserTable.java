/*
 * Contract for the conversation list: add records a message, and the other operations find one
 * conversation by the local user id, the partner id and an oppositeType code, or list all of a
 * local user's conversations as ChatObjBase.
 */
package com.brivalio.brivalio2c.dao;

import com.brivalio.brivalio2c.chat.MessageBase;
import com.brivalio.brivalio2c.person.ChatObjBase;

import java.util.List;

/**
 * The conversation list: one row per partner of each local user.
 */
public interface UserTable {

	long add(MessageBase mb);

	int delete(String nativeUserId, String oppositeUserId, int oppositeType);

	boolean updataHeadIma(String nativeUserId, String dependUserId, int oppositeType, String headIma);

	int clearNoReadCount(String dependUserId, String nativeUserId, int oppositeType);

	List<ChatObjBase> queryAll(String nativeUserId);

	boolean isDisplayDate(String nativeUserId, String dependUserId, int oppositeType, long sendtime);

	int getNoReadMsgNum(String nativeUserId, String dependUserId, int oppositeType);
}
