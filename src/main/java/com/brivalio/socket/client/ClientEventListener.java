/*
 * Listener for decoded chat messages and connection changes. Each message class has its own
 * receiveMessage overload. Java picks the overload from the argument's declared type, not its
 * runtime class, and responses and status changes use their own methods.
 */
package com.brivalio.socket.client;

import com.brivalio.brivalio2c.chat.AudioMessage;
import com.brivalio.brivalio2c.chat.MapMessage;
import com.brivalio.brivalio2c.chat.MedicinalMessage;
import com.brivalio.brivalio2c.chat.MessageBase;
import com.brivalio.brivalio2c.chat.PictureMessage;
import com.brivalio.brivalio2c.chat.ResponseMessage;
import com.brivalio.brivalio2c.chat.RevokeMessage;
import com.brivalio.brivalio2c.chat.VideoMessage;

/**
 * Decoded chat messages and connection changes, as ClientWorker hands them on.
 */
public interface ClientEventListener {

	/**
	 * Takes any argument whose declared type is MessageBase, whatever its runtime class.
	 */
	void receiveMessage(MessageBase message);

	void receiveMessage(AudioMessage message);

	void receiveMessage(MapMessage message);

	void receiveMessage(MedicinalMessage message);

	void receiveMessage(PictureMessage message);

	void receiveMessage(VideoMessage message);

	void receiveMessage(RevokeMessage message);

	void receiveResponseMessage(ResponseMessage message);

	void onConnectStatusChange(ClientStatus status);
}
