package syteto.utils;

import syteto.proxysniffer.ObjectTransfer;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

// a screenshot of a web page, stored with a page break: the encoded image, its MIME type, size and a description text
public class ScreenshotImage {

	private byte[] imageData = null;
	private String mimeType = null;
	private int width = 0;
	private int height = 0;
	private String textDescription = "";

	// an empty object, to be filled by readObject()
	public ScreenshotImage() {
	}

	// mimeType: for example "IMAGE/PNG"
	public ScreenshotImage(byte[] imageData, String mimeType, int width, int height) {
		this.imageData = imageData;
		this.mimeType = mimeType;
		this.width = width;
		this.height = height;
	}

	public byte[] getImageData() {
		return imageData;
	}

	public String getMimeType() {
		return mimeType;
	}

	public int getWidth() {
		return width;
	}

	public int getHeight() {
		return height;
	}

	// the width of the image scaled to newHeight, keeping its aspect ratio
	public int calcNewWidth(int newHeight) {
		if (height <= 0)
			return 0;
		return Math.round((float) width * newHeight / height);
	}

	public String getTextDescription() {
		return textDescription;
	}

	public void setTextDescription(String textDescription) {
		this.textDescription = textDescription == null ? "" : textDescription;
	}

	// the MD5 hash of the image data as 32 lower case hex digits; it identifies the image
	public String calcMD5() {
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest(imageData == null ? new byte[0] : imageData);
			StringBuffer hex = new StringBuffer(32);
			for (int a = 0; a < digest.length; a++)
				hex.append(Integer.toHexString((digest[a] & 0xFF) | 0x100).substring(1));
			return hex.toString();
		} catch (NoSuchAlgorithmException e) {
			throw new RuntimeException(e.toString());
		}
	}

	public void writeObject(DataOutputStream dos) throws IOException {
		ObjectTransfer.writeObjectByteArray(dos, imageData);
		ObjectTransfer.writeObjectString(dos, mimeType);
		dos.writeInt(width);
		dos.writeInt(height);
		ObjectTransfer.writeObjectString(dos, textDescription);
	}

	public void readObject(DataInputStream dis) throws IOException {
		imageData = ObjectTransfer.readObjectByteArray(dis);
		mimeType = ObjectTransfer.readObjectString(dis);
		width = dis.readInt();
		height = dis.readInt();
		setTextDescription(ObjectTransfer.readObjectString(dis));
	}
}
