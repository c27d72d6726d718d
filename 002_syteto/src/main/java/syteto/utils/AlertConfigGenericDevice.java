package syteto.utils;

import org.w3c.dom.Element;

/**
 * A device of the alert configuration through which notifications are sent (email, SMS).
 */
public abstract class AlertConfigGenericDevice
	{
	private boolean deviceEnabled = false;

	public boolean deviceEnabled()
		{
		return deviceEnabled;
		}

	public void setDeviceEnabled(boolean deviceEnabled)
		{
		this.deviceEnabled = deviceEnabled;
		}

	/**
	 * true if the device is configured completely, so that a notification can be sent through it.
	 */
	public abstract boolean deviceIsReady();

	/**
	 * returns the name of the device, by which AlertConfig.NotificationDevices.getAlertDevice() finds it.
	 */
	public abstract String getDeviceDescription();

	/**
	 * sends a notification through the device and returns the transcript of the transmission.
	 */
	public abstract AlertConfigGenericDeviceTransmissionTranscript sendNotification(AlertConfig alertConfig, AlertGenericNotificationInstance notification);

	/**
	 * returns the subject of a notification: generic prefix + prefix of the notification type + prefix of the notification + headline.
	 */
	protected static String getMessageSubject(AlertConfig alertConfig, AlertGenericNotificationInstance notification)
		{
		return alertConfig.getGenericMessagePrefix() + alertConfig.notificationTypeToMessagePrefix(notification.getNotificationType()) + notification.getMessagePrefix() + notification.getMessageHeadline();
		}

	void writeXml(Element element)
		{
		element.setAttribute("enabled", String.valueOf(deviceEnabled));
		}

	void readXml(Element element)
		{
		if (element.hasAttribute("enabled"))
			deviceEnabled = Boolean.valueOf(element.getAttribute("enabled")).booleanValue();
		}

	static String readAttribute(Element element, String name, String defaultValue)
		{
		return element.hasAttribute(name) ? element.getAttribute(name) : defaultValue;
		}
	}
