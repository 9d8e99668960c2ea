package com.brivalio.brivalio2c.dao;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The chat database: conversations (frendschattable) and messages (chattable).
 */
public class CharDb extends SQLiteOpenHelper {

	private static final String DB_NAME = "chat.db";
	private static final int DB_VERSION = 1;

	private static CharDb instance;
	private final Context context;

	private CharDb(Context context) {
		super(context, DB_NAME, null, DB_VERSION);
		this.context = context;
	}

	/** One helper per application (a new application, as in tests, gets its own). */
	public static synchronized CharDb getInstance(Context context) {
		Context app = context.getApplicationContext();
		if (instance == null || instance.context != app) {
			if (instance != null) {
				instance.close();
			}
			instance = new CharDb(app);
		}
		return instance;
	}

	public SQLiteDatabase getDb() {
		return getWritableDatabase();
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// UserTableDao reads these columns by position (1 id, 2 name, 4 unread, 5 last message,
		// 6 last date, 7 last shown date, 8 type, 10 photo); remark keeps place 9.
		db.execSQL("CREATE TABLE frendschattable ("
				+ "_id INTEGER PRIMARY KEY AUTOINCREMENT, "
				+ "dependUserId TEXT, "
				+ "dependUserName TEXT, "
				+ "nativeUserId TEXT, "
				+ "noReadCount INTEGER DEFAULT 0, "
				+ "lastMessage TEXT, "
				+ "lastDate INTEGER DEFAULT 0, "
				+ "lastShowDate INTEGER DEFAULT 0, "
				+ "oppositeType INTEGER, "
				+ "remark TEXT, "
				+ "photoUrl TEXT)");
		db.execSQL("CREATE TABLE chattable ("
				+ "_id INTEGER PRIMARY KEY AUTOINCREMENT, "
				+ "mid TEXT UNIQUE, "
				+ "nativeUserId TEXT, "
				+ "dependUserId TEXT, "
				+ "messageType INTEGER, "
				+ "chatObjType INTEGER, "
				+ "fromUserId TEXT, "
				+ "fromUserName TEXT, "
				+ "toUserId TEXT, "
				+ "toUserName TEXT, "
				+ "groupId TEXT, "
				+ "groupName TEXT, "
				+ "content TEXT, "
				+ "state INTEGER, "
				+ "pragress INTEGER DEFAULT 0, "
				+ "isMy INTEGER, "
				+ "rankingDate INTEGER, "
				+ "displayDate INTEGER, "
				+ "isDisplayDate INTEGER)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}
}
