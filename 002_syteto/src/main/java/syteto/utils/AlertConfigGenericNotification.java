package syteto.utils;

import org.w3c.dom.Element;

/**
 * An alert condition of the alert configuration: whether a notification is sent when the condition occurs,
 * its notification type (see AlertConfig.NOTIFICATION_TYPE_...) and the own prefix and headline of the message.
 * The subject of a message is: generic prefix + prefix of the notification type + own prefix + headline.
 */
public class AlertConfigGenericNotification
	{
	private boolean notificationEnabled = false;
	private int notificationType;
	private String messagePrefix = "";
	private String messageHeadline;

	protected AlertConfigGenericNotification(int notificationType, String messageHeadline)
		{
		this.notificationType = notificationType;
		this.messageHeadline = messageHeadline;
		}

	public boolean notificationEnabled()
		{
		return notificationEnabled;
		}

	public void setNotificationEnabled(boolean notificationEnabled)
		{
		this.notificationEnabled = notificationEnabled;
		}

	public int getNotificationType()
		{
		return notificationType;
		}

	public void setNotificationType(int notificationType)
		{
		this.notificationType = notificationType;
		}

	public String getMessagePrefix()
		{
		return messagePrefix;
		}

	public void setMessagePrefix(String messagePrefix)
		{
		this.messagePrefix = (messagePrefix == null) ? "" : messagePrefix;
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
	 * stores the settings as attributes of an XML element (read back by readXml).
	 */
	void writeXml(Element element)
		{
		element.setAttribute("enabled", String.valueOf(notificationEnabled));
		element.setAttribute("type", String.valueOf(notificationType));
		element.setAttribute("prefix", messagePrefix);
		element.setAttribute("headline", messageHeadline);
		}

	/**
	 * reads the settings stored by writeXml; missing attributes keep their values.
	 */
	void readXml(Element element)
		{
		if (element.hasAttribute("enabled"))
			notificationEnabled = Boolean.valueOf(element.getAttribute("enabled")).booleanValue();
		if (element.hasAttribute("type"))
			notificationType = Integer.parseInt(element.getAttribute("type"));
		if (element.hasAttribute("prefix"))
			messagePrefix = element.getAttribute("prefix");
		if (element.hasAttribute("headline"))
			messageHeadline = element.getAttribute("headline");
		}

	static int readIntAttribute(Element element, String name, int defaultValue)
		{
		if (!element.hasAttribute(name))
			return defaultValue;
		return Integer.parseInt(element.getAttribute(name));
		}
	}
