package syteto.utils;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Vector;

/**
 * One notification to be sent: its notification type, its message prefix (the own prefix of the alert condition),
 * headline, HTML text with embedded images, and its creation time.
 */
public class AlertGenericNotificationInstance
	{
	private int notificationType = AlertConfig.NOTIFICATION_TYPE_INFO;
	private String messagePrefix = "";
	private String messageHeadline = "";
	private String messageTextHTML = null;
	private long creationTimeStamp = System.currentTimeMillis();
	private Vector embeddedHtmlImages = new Vector();		// AlertConfigGenericNotificationEmbeddedHtmlImage

	/**
	 * creates an empty instance, to be filled by readObject().
	 */
	public AlertGenericNotificationInstance()
		{
		}

	public AlertGenericNotificationInstance(int notificationType, String messagePrefix, String messageHeadline)
		{
		this.notificationType = notificationType;
		this.messagePrefix = (messagePrefix == null) ? "" : messagePrefix;
		this.messageHeadline = (messageHeadline == null) ? "" : messageHeadline;
		}

	public int getNotificationType()
		{
		return notificationType;
		}

	public String getMessagePrefix()
		{
		return messagePrefix;
		}

	public String getMessageHeadline()
		{
		return messageHeadline;
		}

	public void setMessageHeadline(String messageHeadline)
		{
		this.messageHeadline = (messageHeadline == null) ? "" : messageHeadline;
		}

	/**
	 * returns the HTML text of the message, or null if the message has a headline only.
	 */
	public String getMessageTextHTML()
		{
		return messageTextHTML;
		}

	public void setMessageTextHTML(String messageTextHTML)
		{
		this.messageTextHTML = messageTextHTML;
		}

	public long getCreationTimeStamp()
		{
		return creationTimeStamp;
		}

	public void setCreationTimeStamp(long creationTimeStamp)
		{
		this.creationTimeStamp = creationTimeStamp;
		}

	public void addEmbeddedHtmlImage(AlertConfigGenericNotificationEmbeddedHtmlImage image)
		{
		embeddedHtmlImages.addElement(image);
		}

	public AlertConfigGenericNotificationEmbeddedHtmlImage[] getEmbeddedHtmlImages()
		{
		AlertConfigGenericNotificationEmbeddedHtmlImage[] result = new AlertConfigGenericNotificationEmbeddedHtmlImage[embeddedHtmlImages.size()];
		embeddedHtmlImages.copyInto(result);
		return result;
		}

	/**
	 * writes the instance to a stream; read it with readObject().
	 */
	public void writeObject(DataOutputStream out) throws IOException
		{
		out.writeInt(notificationType);
		writeLongString(out, messagePrefix);
		writeLongString(out, messageHeadline);
		out.writeBoolean(messageTextHTML != null);
		if (messageTextHTML != null)
			writeLongString(out, messageTextHTML);
		out.writeLong(creationTimeStamp);
		out.writeInt(embeddedHtmlImages.size());
		for (int i = 0; i < embeddedHtmlImages.size(); i++)
			((AlertConfigGenericNotificationEmbeddedHtmlImage) embeddedHtmlImages.elementAt(i)).writeObject(out);
		}

	/**
	 * reads an instance written by writeObject().
	 */
	public void readObject(DataInputStream in) throws IOException
		{
		notificationType = in.readInt();
		messagePrefix = readLongString(in);
		messageHeadline = readLongString(in);
		messageTextHTML = in.readBoolean() ? readLongString(in) : null;
		creationTimeStamp = in.readLong();
		int images = in.readInt();
		embeddedHtmlImages = new Vector();
		for (int i = 0; i < images; i++)
			embeddedHtmlImages.addElement(AlertConfigGenericNotificationEmbeddedHtmlImage.readObject(in));
		}

	static void writeLongString(DataOutputStream out, String text) throws IOException
		{
		byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
		out.writeInt(bytes.length);
		out.write(bytes);
		}

	static String readLongString(DataInputStream in) throws IOException
		{
		byte[] bytes = new byte[in.readInt()];
		in.readFully(bytes);
		return new String(bytes, StandardCharsets.UTF_8);
		}
	}
