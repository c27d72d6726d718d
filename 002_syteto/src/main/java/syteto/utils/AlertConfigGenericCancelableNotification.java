package syteto.utils;

import org.w3c.dom.Element;

/**
 * An alert condition that is checked periodically: a notification is sent when the condition starts,
 * and a cancel notification (with its own type, prefix and headline) when it has ended.
 */
public class AlertConfigGenericCancelableNotification extends AlertConfigGenericNotification
	{
	private int cancelNotificationType = AlertConfig.NOTIFICATION_TYPE_CANCELLED;
	private String cancelMessagePrefix = "";
	private String cancelMessageHeadline;

	protected AlertConfigGenericCancelableNotification(int notificationType, String messageHeadline, String cancelMessageHeadline)
		{
		super(notificationType, messageHeadline);
		this.cancelMessageHeadline = cancelMessageHeadline;
		}

	public int getCancelNotificationType()
		{
		return cancelNotificationType;
		}

	public String getCancelMessagePrefix()
		{
		return cancelMessagePrefix;
		}

	public void setCancelMessagePrefix(String cancelMessagePrefix)
		{
		this.cancelMessagePrefix = (cancelMessagePrefix == null) ? "" : cancelMessagePrefix;
		}

	public String getCancelMessageHeadline()
		{
		return cancelMessageHeadline;
		}

	public void setCancelMessageHeadline(String cancelMessageHeadline)
		{
		this.cancelMessageHeadline = (cancelMessageHeadline == null) ? "" : cancelMessageHeadline;
		}

	void writeXml(Element element)
		{
		super.writeXml(element);
		element.setAttribute("cancelType", String.valueOf(cancelNotificationType));
		element.setAttribute("cancelPrefix", cancelMessagePrefix);
		element.setAttribute("cancelHeadline", cancelMessageHeadline);
		}

	void readXml(Element element)
		{
		super.readXml(element);
		cancelNotificationType = readIntAttribute(element, "cancelType", cancelNotificationType);
		if (element.hasAttribute("cancelPrefix"))
			cancelMessagePrefix = element.getAttribute("cancelPrefix");
		if (element.hasAttribute("cancelHeadline"))
			cancelMessageHeadline = element.getAttribute("cancelHeadline");
		}
	}
