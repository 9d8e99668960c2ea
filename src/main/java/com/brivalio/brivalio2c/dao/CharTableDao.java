/*
 * Reads and writes chat messages in chattable through the shared CharDb connection. addMsg turns a
 * message into a row with messageToValues, which also derives dependUserId, the conversation key;
 * cursorToMessage rebuilds a message of the stored type through MessageBase.createByType. query
 * pages one conversation, queryStateing gathers the local user's unacknowledged messages, and the
 * upDate methods change one column of the row found by mid. Every read and write is scoped by mid
 * or nativeUserId.
 */
package com.brivalio.brivalio2c.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.brivalio.brivalio2c.chat.MessageBase;
import com.brivalio.brivalio2c.chat.MessageState;
import com.brivalio.brivalio2c.chat.MessageType;
import com.brivalio.brivalio2c.person.ChatObjType;

import java.util.ArrayList;
import java.util.List;

/**
 * Chat records in "chattable", one row per message id; dependUserId is the partner of the
 * conversation the message belongs to.
 */
public class CharTableDao {

	private static final String TABLE = "chattable";
	/**
	 * 每页条数
	 */
	private static final int PAGE_SIZE = 20;

	/**
	 * Writable database from CharDb, opened once here and used by every method.
	 */
	private SQLiteDatabase db;

	public CharTableDao(Context context) {
		db = CharDb.getInstance(context).getDb();
	}

	/**
	 * Saves the message, replacing the row of the same mid.
	 */
	public long addMsg(MessageBase mb) {
		ContentValues cv = messageToValues(mb);
		// mid is UNIQUE, so a plain insert of a known mid would fail; the update is tried first
		// and the insert runs only when no row matched. The result is then the number of rows
		// updated (1 when replaced) or the new row id, -1 if the insert fails.
		long count = db.update(TABLE, cv, "mid = ?", new String[] { mb.getMid() });
		if (count < 1) {
			count = db.insert(TABLE, null, cv);
		}
		return count;
	}

	public boolean queryByMid(String mid) {
		// Only existence is checked; an empty cursor makes moveToFirst false.
		Cursor c = db.rawQuery("select _id from " + TABLE + " where mid = ?", new String[] { mid });
		boolean has = c.moveToFirst();
		c.close();
		return has;
	}

	/**
	 * One page (1 is the newest) of the conversation with otherUserId, newest first.
	 */
	public List<MessageBase> query(String otherUserId, int page, String nativeUserId) {
		List<MessageBase> list = new ArrayList<MessageBase>();
		// Example: page 3 gives offset (3 - 1) * 20 = 40, rows 41 to 60; page 0 or below reads as
		// page 1. _id breaks ties between equal rankingDate values so the pages do not overlap.
		Cursor c = db.rawQuery("select * from " + TABLE
				+ " where nativeUserId = ? and dependUserId = ?"
				+ " order by rankingDate desc, _id desc limit ? offset ?",
				new String[] { nativeUserId, otherUserId, String.valueOf(PAGE_SIZE),
						String.valueOf((Math.max(page, 1) - 1) * PAGE_SIZE) });
		while (c.moveToNext()) {
			list.add(cursorToMessage(c));
		}
		c.close();
		return list;
	}

	/**
	 * Own messages not yet acknowledged (sending or uploaded), oldest first, sent again as
	 * userName.
	 */
	public List<MessageBase> queryStateing(String nativeUserId, String userName) {
		List<MessageBase> list = new ArrayList<MessageBase>();
		// Only SENDING (0) and FILED (1) rows of the local user's own messages are picked; _id
		// breaks ties of equal rankingDate.
		Cursor c = db.rawQuery("select * from " + TABLE
				+ " where nativeUserId = ? and isMy = 1 and (state = ? or state = ?)"
				+ " order by rankingDate, _id",
				new String[] { nativeUserId, String.valueOf(MessageState.SENDING.getValue()),
						String.valueOf(MessageState.FILED.getValue()) });
		while (c.moveToNext()) {
			MessageBase mb = cursorToMessage(c);
			mb.setFromUserName(userName);
			list.add(mb);
		}
		c.close();
		return list;
	}

	/**
	 * Each single-column update returns the number of rows changed, 0 when no row has that mid.
	 */
	public int upDateType(String mid, MessageType type) {
		ContentValues cv = new ContentValues();
		cv.put("messageType", type.getValue());
		return db.update(TABLE, cv, "mid = ?", new String[] { mid });
	}

	public int upDateState(String mid, MessageState state) {
		ContentValues cv = new ContentValues();
		cv.put("state", state.getValue());
		return db.update(TABLE, cv, "mid = ?", new String[] { mid });
	}

	public int upDatePragress(String mid, int pragress) {
		ContentValues cv = new ContentValues();
		cv.put("pragress", pragress);
		return db.update(TABLE, cv, "mid = ?", new String[] { mid });
	}

	public int upDateContent(String mid, String content) {
		ContentValues cv = new ContentValues();
		cv.put("content", content);
		return db.update(TABLE, cv, "mid = ?", new String[] { mid });
	}

	public int deleteByMid(String mid) {
		return db.delete(TABLE, "mid = ?", new String[] { mid });
	}

	/**
	 * Removes every message of the local user across all conversations.
	 */
	public int clearByNativeUserId(String nativeUserId) {
		return db.delete(TABLE, "nativeUserId = ?", new String[] { nativeUserId });
	}

	private ContentValues messageToValues(MessageBase mb) {
		String dependUserId;
		// Example: between local user A and partner B, A's own message has toUserId B and B's
		// message has fromUserId B, so both get dependUserId B and share one conversation; group
		// messages are keyed by groupId whatever their direction.
		if (mb.getChatObjType() == ChatObjType.GROUP) {
			dependUserId = mb.getGroupId();
		} else if (mb.isMy()) {
			dependUserId = mb.getToUserId();
		} else {
			dependUserId = mb.getFromUserId();
		}
		ContentValues cv = new ContentValues();
		cv.put("mid", mb.getMid());
		cv.put("nativeUserId", mb.getNativeUserId());
		cv.put("dependUserId", dependUserId);
		cv.put("messageType", mb.getMessageType().getValue());
		cv.put("chatObjType", mb.getChatObjType().getValue());
		cv.put("fromUserId", mb.getFromUserId());
		cv.put("fromUserName", mb.getFromUserName());
		cv.put("toUserId", mb.getToUserId());
		cv.put("toUserName", mb.getToUserName());
		cv.put("groupId", mb.getGroupId());
		cv.put("groupName", mb.getGroupName());
		cv.put("content", mb.getContent());
		// A message without state is stored as SENDED (2).
		cv.put("state", mb.getState() == null ? MessageState.SENDED.getValue() : mb.getState().getValue());
		cv.put("pragress", mb.getPragress());
		cv.put("isMy", mb.isMy() ? 1 : 0);
		cv.put("rankingDate", mb.getRankingDate());
		cv.put("displayDate", mb.getDisplayDate());
		cv.put("isDisplayDate", mb.isDisplayDate() ? 1 : 0);
		return cv;
	}

	private MessageBase cursorToMessage(Cursor c) {
		// Columns are read by name, so their order in CharDb does not matter here; dependUserId is
		// not read back, it only serves as a query key.
		MessageType type = MessageType.getTypeByValue(c.getInt(c.getColumnIndex("messageType")));
		MessageBase mb = MessageBase.createByType(type);
		mb.setMid(c.getString(c.getColumnIndex("mid")));
		mb.setNativeUserId(c.getString(c.getColumnIndex("nativeUserId")));
		mb.setChatObjType(ChatObjType.getTypeByValue(c.getInt(c.getColumnIndex("chatObjType"))));
		mb.setFromUserId(c.getString(c.getColumnIndex("fromUserId")));
		mb.setFromUserName(c.getString(c.getColumnIndex("fromUserName")));
		mb.setToUserId(c.getString(c.getColumnIndex("toUserId")));
		mb.setToUserName(c.getString(c.getColumnIndex("toUserName")));
		mb.setGroupId(c.getString(c.getColumnIndex("groupId")));
		mb.setGroupName(c.getString(c.getColumnIndex("groupName")));
		mb.setContent(c.getString(c.getColumnIndex("content")));
		mb.setState(MessageState.getTypeByValue(c.getInt(c.getColumnIndex("state"))));
		mb.setPragress(c.getInt(c.getColumnIndex("pragress")));
		// isMy and isDisplayDate are stored as 1 or 0, so only 1 reads as true.
		mb.setMy(c.getInt(c.getColumnIndex("isMy")) == 1);
		mb.setRankingDate(c.getLong(c.getColumnIndex("rankingDate")));
		mb.setDisplayDate(c.getLong(c.getColumnIndex("displayDate")));
		mb.setIsDisplayDate(c.getInt(c.getColumnIndex("isDisplayDate")) == 1);
		return mb;
	}
}
