/*
 * Models every chat message and its JSON form, with subclasses adding the fields of their kind.
 * Parsing runs through initFromJsonStr, which picks the class through createByType, then readJson,
 * which sets content last so setContent can call the subclass readContent. Sending runs
 * buildContent, where putContent merges the subclass fields into the content object, then
 * toJsonStr through writeJson. The toXxx methods turn a message into a subclass through copyTo,
 * which re-parses content in the new class. State, progress and the row tags never reach the wire.
 */
package com.brivalio.brivalio2c.chat;

import com.brivalio.brivalio2c.person.ChatObjType;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A chat message (a plain one is text). On the wire it is a JSON object of the fields written by
 * writeJson; the fields of the other kinds live as JSON in "content" (see buildContent).
 * state, isMy, nativeUserId and the dates of the list are kept on this device only.
 */
public class MessageBase implements Serializable {
	private static final long serialVersionUID = 1L;

	private String mid;
	private MessageType messageType = MessageType.TEXT;
	private ChatObjType chatObjType = ChatObjType.USER;
	private String fromUserId;
	private String fromUserName;
	private String toUserId;
	private String toUserName;
	private String groupId;
	private String groupName;
	private String content;

	/**
	 * Never written to JSON, so a parsed message always starts as SENDED.
	 */
	private MessageState state = MessageState.SENDED;
	/**
	 * Progress value, copied by copyTo but never put on the wire.
	 */
	private int pragress;
	/**
	 * Public and also behind setMy and isMy; both reach the same field.
	 */
	public boolean isMy;
	private String nativeUserId;
	/**
	 * rankingDate and isDisplayDate stay local, but displayDate goes out through writeJson and
	 * comes back through readJson.
	 */
	private long rankingDate;
	private long displayDate;
	private boolean isDisplayDate;
	private boolean retry;
	// Views and players of the list row: never serialised
	private transient Object tag;
	/**
	 * Transient, so Java serialization drops both tags and they come back null; copyTo leaves them
	 * behind as well.
	 */
	private transient Object tag1;

	/**
	 * The plain instance serves as a parser: initFromJsonStr builds and returns a new object and
	 * leaves this one untouched.
	 */
	public static MessageBase getNewInstance() {
		return new MessageBase();
	}

	/**
	 * Empty message of the class that carries the given type.
	 */
	public static MessageBase createByType(MessageType type) {
		if (type == null) {
			// With no type the result is a plain message whose type keeps its TEXT default.
			return new MessageBase();
		}
		switch (type) {
		case AUDIO:
			return new AudioMessage();
		case PICTURE:
			return new PictureMessage();
		case VIDEO:
			return new VideoMessage();
		case MAP:
			return new MapMessage();
		case MEDICINAL:
			return new MedicinalMessage();
		case REVOKE:
			return new RevokeMessage();
		case RESPONSE:
			return new ResponseMessage();
		default:
			// Any type without its own class, such as TEXT, gets a plain message carrying that
			// type.
			MessageBase mb = new MessageBase();
			mb.setMessageType(type);
			return mb;
		}
	}

	/**
	 * Parses a wire message into the class of its type; null if the text is no message.
	 */
	public MessageBase initFromJsonStr(String json) {
		try {
			JSONObject jo = new JSONObject(json);
			// A missing messageType reads as 0; if getTypeByValue yields null, createByType falls
			// back to a plain message.
			MessageBase mb = createByType(MessageType.getTypeByValue(jo.optInt("messageType")));
			mb.readJson(jo);
			return mb;
		} catch (JSONException e) {
			// Bad JSON returns null, which BinaryMessage.init passes on as its own null through
			// its instanceof check.
			e.printStackTrace();
			return null;
		}
	}

	public String toJsonStr() {
		JSONObject jo = new JSONObject();
		try {
			writeJson(jo);
		} catch (JSONException e) {
			// After a failed put the error is printed and the partly filled object is still
			// returned as text.
			e.printStackTrace();
		}
		return jo.toString();
	}

	protected void writeJson(JSONObject jo) throws JSONException {
		jo.put("mid", mid);
		// Null enums are written as 0 and as the value of USER, so the type keys are never written
		// as null.
		jo.put("messageType", messageType == null ? 0 : messageType.getValue());
		jo.put("chatObjType", chatObjType == null ? ChatObjType.USER.getValue() : chatObjType.getValue());
		jo.put("fromUserId", fromUserId);
		jo.put("fromUserName", fromUserName);
		jo.put("toUserId", toUserId);
		jo.put("toUserName", toUserName);
		jo.put("groupId", groupId);
		jo.put("groupName", groupName);
		jo.put("content", content);
		jo.put("displayDate", displayDate);
	}

	protected void readJson(JSONObject jo) throws JSONException {
		mid = optString(jo, "mid");
		MessageType type = MessageType.getTypeByValue(jo.optInt("messageType"));
		// If getTypeByValue gives null, the type set by the constructor stays, e.g. AUDIO for an
		// AudioMessage.
		if (type != null) {
			messageType = type;
		}
		// A missing chatObjType falls back to the value of USER before the lookup.
		chatObjType = ChatObjType.getTypeByValue(jo.optInt("chatObjType", ChatObjType.USER.getValue()));
		fromUserId = optString(jo, "fromUserId");
		fromUserName = optString(jo, "fromUserName");
		toUserId = optString(jo, "toUserId");
		toUserName = optString(jo, "toUserName");
		groupId = optString(jo, "groupId");
		groupName = optString(jo, "groupName");
		displayDate = jo.optLong("displayDate");
		// content comes last and goes through setContent, so the subclass readContent runs after
		// every top-level field is set.
		setContent(optString(jo, "content"));
	}

	protected static String optString(JSONObject jo, String name) {
		// A missing key or JSON null gives Java null rather than the text optString would return.
		return jo.isNull(name) ? null : jo.optString(name);
	}

	/**
	 * Writes the fields of this kind of message into the JSON of content, keeping the keys
	 * already there.
	 */
	public void buildContent() {
		// Starting from the parsed content keeps keys that no putContent writes, such as isRead on
		// a voice message; content that is not a JSON object is discarded and replaced.
		JSONObject jo = contentJson();
		if (jo == null) {
			jo = new JSONObject();
		}
		try {
			putContent(jo);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// Assigned directly rather than through setContent, so fields are not read back from what
		// was just written.
		content = jo.toString();
	}

	/**
	 * Fields of this kind into content (subclasses).
	 */
	protected void putContent(JSONObject jo) throws JSONException {
	}

	/**
	 * Fields of this kind from content (subclasses).
	 */
	protected void readContent(JSONObject jo) {
	}

	private JSONObject contentJson() {
		// Only text that starts with { after trimming is tried; "hello" and "{bad" both give null,
		// the second through the caught exception.
		if (content != null && content.trim().startsWith("{")) {
			try {
				return new JSONObject(content);
			} catch (JSONException e) {
				// not JSON: plain text
			}
		}
		return null;
	}

	/**
	 * Copies everything but the row tags into another message (content is parsed there).
	 */
	protected void copyTo(MessageBase other) {
		// Fields are copied one by one; the transient tags are not.
		other.mid = mid;
		other.messageType = messageType;
		other.chatObjType = chatObjType;
		other.fromUserId = fromUserId;
		other.fromUserName = fromUserName;
		other.toUserId = toUserId;
		other.toUserName = toUserName;
		other.groupId = groupId;
		other.groupName = groupName;
		other.state = state;
		other.pragress = pragress;
		other.isMy = isMy;
		other.nativeUserId = nativeUserId;
		other.rankingDate = rankingDate;
		other.displayDate = displayDate;
		other.isDisplayDate = isDisplayDate;
		other.retry = retry;
		// Set last through setContent so the target class reads its own fields from the copied
		// content.
		other.setContent(content);
	}

	public AudioMessage toAudioMessage() {
		// Returns this very object when it already has the class, so changes to the result also
		// change the original.
		if (this instanceof AudioMessage) {
			return (AudioMessage) this;
		}
		AudioMessage m = new AudioMessage();
		// copyTo overwrites the AUDIO set by the constructor with this message's type, so a TEXT
		// message turned into an AudioMessage still reports TEXT; the other toXxx methods behave
		// the same.
		copyTo(m);
		return m;
	}

	public PictureMessage toPictureMessage() {
		if (this instanceof PictureMessage) {
			return (PictureMessage) this;
		}
		PictureMessage m = new PictureMessage();
		copyTo(m);
		return m;
	}

	public VideoMessage toVideoMessage() {
		if (this instanceof VideoMessage) {
			return (VideoMessage) this;
		}
		VideoMessage m = new VideoMessage();
		copyTo(m);
		return m;
	}

	public MapMessage toMapMessage() {
		if (this instanceof MapMessage) {
			return (MapMessage) this;
		}
		MapMessage m = new MapMessage();
		copyTo(m);
		return m;
	}

	public MedicinalMessage toMedicinalMessage() {
		if (this instanceof MedicinalMessage) {
			return (MedicinalMessage) this;
		}
		MedicinalMessage m = new MedicinalMessage();
		copyTo(m);
		return m;
	}

	/**
	 * A revoke of this message: same mid, type REVOKE (the caller sets rmid).
	 */
	public RevokeMessage toRevokeMessage() {
		if (this instanceof RevokeMessage) {
			return (RevokeMessage) this;
		}
		RevokeMessage m = new RevokeMessage();
		copyTo(m);
		// Set after copyTo because copyTo restores the source message's type.
		m.setMessageType(MessageType.REVOKE);
		return m;
	}

	public String getMid() {
		return mid;
	}

	public void setMid(String mid) {
		this.mid = mid;
	}

	public MessageType getMessageType() {
		return messageType;
	}

	public void setMessageType(MessageType messageType) {
		this.messageType = messageType;
	}

	public ChatObjType getChatObjType() {
		return chatObjType;
	}

	public void setChatObjType(ChatObjType chatObjType) {
		this.chatObjType = chatObjType;
	}

	public String getFromUserId() {
		return fromUserId;
	}

	public void setFromUserId(String fromUserId) {
		this.fromUserId = fromUserId;
	}

	public String getFromUserName() {
		return fromUserName;
	}

	public void setFromUserName(String fromUserName) {
		this.fromUserName = fromUserName;
	}

	public String getToUserId() {
		return toUserId;
	}

	public void setToUserId(String toUserId) {
		this.toUserId = toUserId;
	}

	public String getToUserName() {
		return toUserName;
	}

	public void setToUserName(String toUserName) {
		this.toUserName = toUserName;
	}

	public String getGroupId() {
		return groupId;
	}

	public void setGroupId(String groupId) {
		this.groupId = groupId;
	}

	public String getGroupName() {
		return groupName;
	}

	public void setGroupName(String groupName) {
		this.groupName = groupName;
	}

	public String getContent() {
		return content;
	}

	/**
	 * Sets the content and reads the fields of this kind of message from it.
	 */
	public void setContent(String content) {
		this.content = content;
		// Fields are read only when content parses as a JSON object; plain text or null leaves
		// subclass fields as they were.
		JSONObject jo = contentJson();
		if (jo != null) {
			readContent(jo);
		}
	}

	public MessageState getState() {
		return state;
	}

	public void setState(MessageState state) {
		this.state = state;
	}

	public int getPragress() {
		return pragress;
	}

	public void setPragress(int pragress) {
		this.pragress = pragress;
	}

	public boolean isMy() {
		return isMy;
	}

	public void setMy(boolean isMy) {
		this.isMy = isMy;
	}

	public String getNativeUserId() {
		return nativeUserId;
	}

	public void setNativeUserId(String nativeUserId) {
		this.nativeUserId = nativeUserId;
	}

	public long getRankingDate() {
		return rankingDate;
	}

	public void setRankingDate(long rankingDate) {
		this.rankingDate = rankingDate;
	}

	public long getDisplayDate() {
		return displayDate;
	}

	public void setDisplayDate(long displayDate) {
		this.displayDate = displayDate;
	}

	public boolean isDisplayDate() {
		return isDisplayDate;
	}

	public void setIsDisplayDate(boolean isDisplayDate) {
		this.isDisplayDate = isDisplayDate;
	}

	public void setRetry(boolean retry) {
		this.retry = retry;
	}

	public Object getTag() {
		return tag;
	}

	public void setTag(Object tag) {
		this.tag = tag;
	}

	public Object getTag1() {
		return tag1;
	}

	public void setTag1(Object tag1) {
		this.tag1 = tag1;
	}
}
