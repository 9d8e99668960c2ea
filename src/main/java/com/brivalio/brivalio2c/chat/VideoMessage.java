package com.brivalio.brivalio2c.chat;

import android.graphics.Bitmap;

/**
 * Video: the file part is the first frame, fileUrl the uploaded video.
 */
public class VideoMessage extends BinaryMessage {
	private static final long serialVersionUID = 1L;

	// first frame shown in the row, made on this device
	private transient Bitmap thumbnailphoto;

	public VideoMessage() {
		setMessageType(MessageType.VIDEO);
	}

	public Bitmap getThumbnailphoto() {
		return thumbnailphoto;
	}

	public void setThumbnailphoto(Bitmap thumbnailphoto) {
		this.thumbnailphoto = thumbnailphoto;
	}
}
