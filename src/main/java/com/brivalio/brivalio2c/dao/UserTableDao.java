package com.brivalio.brivalio2c.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.brivalio.brivalio2c.chat.MessageBase;
import com.brivalio.brivalio2c.chat.MessageType;
import com.brivalio.brivalio2c.person.ChatObjBase;
import com.brivalio.brivalio2c.person.ChatObjType;
import com.brivalio.brivalio2c.person.GroupBean;
import com.brivalio.brivalio2c.person.PersonBase;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * One row per conversation in "frendschattable", keyed by nativeUserId, dependUserId and
 * oppositeType together.
 */
public class UserTableDao implements UserTable{

	private SQLiteDatabase db;

	public UserTableDao(Context context) {
		db = CharDb.getInstance(context).getDb();
	}
	
	@Override
	public long add(MessageBase mb) {
		long count = 0;
		//撤回的消息不入库
		ContentValues cv = MessageBase2ContentValues(mb);
		if(mb.getMessageType()!=MessageType.REVOKE){
			//保存消息到数据库
			String [] args = {cv.getAsString("nativeUserId"),cv.getAsString("dependUserId"),cv.getAsString("oppositeType")};
			count = db.update("frendschattable", cv, 
					"nativeUserId"+" = ? "
					+"and "+"dependUserId" + " = ? "
					+"and "+"oppositeType" + " = ? ", 
					args);
			if(count < 1){
				count = db.insert("frendschattable", null, cv);
			}
		}
		return count;
	}
	//删除指定会话列表
	@Override
	public int delete(String nativeUserId, String oppositeUserId,int oppositeType) {
		int count = 0;
		if(oppositeUserId!=null){
			String [] args = {nativeUserId,oppositeUserId,oppositeType+""};
			count = db.delete("frendschattable","nativeUserId"+" = ? "
						+"and "+"dependUserId" + " = ? "
						+"and "+"oppositeType" + " = ? ", 
						args);
		}else{
			String [] args = {nativeUserId};
			count = db.delete("frendschattable","nativeUserId"+" = ? ", args);
		}
		
		return count;
	}
	
	/**
	 * 更新头像
	 */
	@Override
	public boolean updataHeadIma(String nativeUserId, String dependUserId,int oppositeType, String headIma) {
		boolean flage = false;
		int count = 0;
		ContentValues cv = new ContentValues();
		cv.put("photoUrl", headIma);
		if(dependUserId!=null){
			String [] args = {nativeUserId,dependUserId,oppositeType+""};
			count = db.update("frendschattable",cv,"nativeUserId"+" = ? and "
								+ "dependUserId" + " = ? "
								+ "and " + "oppositeType" + " = ? ", args);
			if(count>=1){
				flage = true;
			}
		}
		return flage;
	}
	//清除    未读消息数量
	@Override
	public int clearNoReadCount(String dependUserId,String nativeUserId,int oppositeType) {
		int count = 0;
		ContentValues cv = new ContentValues();
		cv.put("noReadCount", 0);
		if(dependUserId!=null){
			String [] args = {dependUserId,nativeUserId,oppositeType+""};
			count = db.update("frendschattable", cv, "dependUserId"+" = ? and " 
					+ "nativeUserId" + " = ? and " + "oppositeType"
					+ " = ?", args);
		}else{
			String [] args = {nativeUserId,oppositeType+""};
			count = db.update("frendschattable", cv, "nativeUserId" + " = ? and " 
					+ "oppositeType" + " = ?", args);
		}
		return count;
	}
	//查询全部历史会话列表（按时间排序）
	@Override
	public List<ChatObjBase> queryAll(String nativeUserId) {
		List<ChatObjBase> chatList = null;
		String selection = String.format(Locale.US, " %s=?",
					"nativeUserId");
		String [] args = {String.valueOf(nativeUserId)};
		Cursor c = db.query("frendschattable", null, selection, args, null,
				null, "lastDate DESC");
		if (c != null && c.moveToFirst()) {
			chatList = new ArrayList<ChatObjBase>();
			do {
				chatList.add(creatChatObj(c));
			} while (c.moveToNext());
			c.close();
		}
		return chatList;
	}
	//是否显示时间
	@Override
	public boolean isDisplayDate(String nativeUserId, String dependUserId,int oppositeType,long sendtime) {
		boolean isDisplay = true;
		String sql = "select * from "+"frendschattable" 
				+" where "+"nativeUserId"+"=? and "+
				"dependUserId"+"=?"
				+" and "+"oppositeType"+"=?";
		String [] args = {String.valueOf(nativeUserId),String.valueOf(dependUserId),String.valueOf(oppositeType)};
		System.out.println(sql);
		Cursor c = db.rawQuery(sql, args);
		if (c != null && c.moveToFirst()) {
			//与上次显示时间相差不超过3分钟则不显示
			if(sendtime-c.getLong(7)<=1000*60*3
					&& c.getLong(7)-sendtime<=1000*60*3){
				isDisplay = false;
			}
		}
		return isDisplay;
	}
	//得到未读消息数量
	@Override
	public int getNoReadMsgNum(String nativeUserId, String dependUserId,int oppositeType) {
		int num = 0;
		if(dependUserId==null){
			String sql = "select * from "+"frendschattable" 
					+" where "+"nativeUserId"
					+"=? and "+
					"oppositeType"+"=?";
			String [] args = {String.valueOf(nativeUserId),String.valueOf(oppositeType)};
			System.out.println(sql);
			Cursor c = db.rawQuery(sql, args);
			System.out.println("c.moveToFirst()"+c.moveToFirst());
			if (c != null && c.moveToFirst()) {
				// With no dependUserId several rows can match. The loop keeps the last row's value
				// and does not add the counts.
				do {
					num = c.getInt(4);
				} while (c.moveToNext());
				c.close();
			}
			
		}else{
			String sql = "select * from "+"frendschattable" 
					+" where "+"nativeUserId"
					+"=? and "+
					"dependUserId"+"=?"+
					" and "+"oppositeType"+"=?";
			String [] args = {String.valueOf(nativeUserId),dependUserId,String.valueOf(oppositeType)};
			System.out.println(sql);
			Cursor c = db.rawQuery(sql, args);
			System.out.println("c.moveToFirst()"+c.moveToFirst());
			if (c != null && c.moveToFirst()) {
				num = c.getInt(4);
				c.close();
			}
		}
		return num;
	}

	/******************************************************内部方法*****************************************************************************************************/
	/**
	 * 获取用户聊天信息
	 * @param c
	 * @return
	 */
	private ChatObjBase creatChatObj(Cursor c) {
		ChatObjType chatObjType = ChatObjType.getTypeByValue(c.getInt(8));
		ChatObjBase userChatBean;
		if(chatObjType==ChatObjType.GROUP){
			userChatBean = new GroupBean();
		}else{
			userChatBean = new PersonBase();
			
		}
		userChatBean.setId(c.getString(1));
		userChatBean.setName(c.getString(2));
		userChatBean.setTime(c.getLong(6));
		userChatBean.setMessage(c.getString(5));
		userChatBean.setNoReadMsgNum(c.getInt(4));
		userChatBean.setPhoto(c.getString(10));
		userChatBean.setType(chatObjType);
		return userChatBean;
	}
	//将一个MessageBase 转成 ContentValues
	private ContentValues MessageBase2ContentValues(MessageBase mb){
		String dependUserId ;
		String dependUserName;
		int nomsgcount = 0; 
		ContentValues values = new ContentValues();
		
		String content;
		ChatObjType chatObjType = mb.getChatObjType();
		//判断是不是自己发的消息
		if(mb.isMy){
			if(mb.getChatObjType()==ChatObjType.GROUP){
				dependUserId = mb.getGroupId();
				dependUserName = mb.getGroupName();
			}else{
				dependUserId = mb.getToUserId();
				dependUserName = mb.getToUserName();
			}
			nomsgcount =0;
			values.put("noReadCount", nomsgcount);
		}else{
			if(mb.getChatObjType()==ChatObjType.GROUP){
				dependUserId = mb.getGroupId();
				dependUserName = mb.getGroupName();
			}else{
				dependUserId = mb.getFromUserId();
				dependUserName = mb.getFromUserName();
			}
			// Reads the stored count before add() writes, so a received message raises it by one,
			// for example 2 to 3. Own messages reset it to 0.
			nomsgcount = getNoReadMsgNum(mb.getNativeUserId(), dependUserId,mb.getChatObjType().getValue());
			nomsgcount++;
			values.put("noReadCount", nomsgcount);
		}
		//判断消息类型
		if(mb.getMessageType() ==MessageType.TEXT){
			// Received group messages are prefixed with the sender's name, as "name:text" or
			// "name:[type]". Non-text types show only their display name in brackets.
			if(chatObjType==ChatObjType.GROUP&&!mb.isMy()){
				content = mb.getFromUserName()+":"+mb.getContent();
			}else{
				content = mb.getContent();
			}
		}else{
			if(chatObjType==ChatObjType.GROUP&&!mb.isMy()){
				content = mb.getFromUserName() + ":["+mb.getMessageType().getShowName()+"]";
			}else{
				content = "["+mb.getMessageType().getShowName()+"]";
			}
		}
		//判断是否需要显示时间
		if(mb.isDisplayDate()){
			values.put("lastShowDate", mb.getRankingDate());
		}
		values.put("dependUserId", dependUserId);
		values.put("lastMessage", content);
		values.put("dependUserName", dependUserName);
		values.put("nativeUserId", mb.getNativeUserId());
		values.put("lastDate", mb.getDisplayDate());
		values.put("oppositeType", mb.getChatObjType().getValue());
		return values;
	}
	
	
}
