package syteto.utils;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * An image embedded in the HTML text of a notification, referred to in the HTML as "cid:" + content ID.
 */
public class AlertConfigGenericNotificationEmbeddedHtmlImage
	{
	private byte[] imageData;
	private String mimeType;
	private String fileName;
	private String contentId;

	/**
	 * @param mimeType for example "image/gif"
	 * @param contentId the ID the HTML text refers to as "cid:" + contentId
	 */
	public AlertConfigGenericNotificationEmbeddedHtmlImage(byte[] imageData, String mimeType, String fileName, String contentId)
		{
		this.imageData = imageData;
		this.mimeType = mimeType;
		this.fileName = fileName;
		this.contentId = contentId;
		}

	public byte[] getImageData()
		{
		return imageData;
		}

	public String getMimeType()
		{
		return mimeType;
		}

	public String getFileName()
		{
		return fileName;
		}

	public String getContentId()
		{
		return contentId;
		}

	void writeObject(DataOutputStream out) throws IOException
		{
		out.writeInt(imageData.length);
		out.write(imageData);
		out.writeUTF(mimeType);
		out.writeUTF(fileName);
		out.writeUTF(contentId);
		}

	static AlertConfigGenericNotificationEmbeddedHtmlImage readObject(DataInputStream in) throws IOException
		{
		byte[] data = new byte[in.readInt()];
		in.readFully(data);
		return new AlertConfigGenericNotificationEmbeddedHtmlImage(data, in.readUTF(), in.readUTF(), in.readUTF());
		}
	}
