package syteto.utils;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.FileInputStream;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * The alert configuration: whether alerts are enabled, the message prefixes, the notification devices
 * (SMTP server, Clickatell HTTP SMS gateway) and the alert conditions. It is stored as XML: the web admin's
 * own configuration in the file LOCAL_CONFIG_FILE (readFromDisk / writeToDisk), an exec agent's in AlertConfig.xml,
 * and it travels between them as XML byte array.
 */
public class AlertConfig
	{
	public static final int NOTIFICATION_TYPE_INTERNAL_ERROR = 0;
	public static final int NOTIFICATION_TYPE_ERROR = 1;
	public static final int NOTIFICATION_TYPE_LIMIT_EXCEEDED = 5;
	public static final int NOTIFICATION_TYPE_INFO = 10;
	public static final int NOTIFICATION_TYPE_CANCELLED = 20;

	/**
	 * the file (in the working directory) of the web admin's own alert configuration.
	 */
	public static final String LOCAL_CONFIG_FILE = "prxsniff.alertconfig.xml";

	private static final String XML_ROOT = "AlertConfig";

	private boolean alertsEnabled = false;
	private String genericMessagePrefix = "[Load Test] ";
	private String messagePrefixInternalError = "INTERNAL ERROR: ";
	private String messagePrefixError = "ERROR: ";
	private String messagePrefixLimitExceeded = "LIMIT EXCEEDED: ";
	private String messagePrefixInfo = "INFO: ";
	private String messagePrefixCancelled = "CANCELLED: ";
	private NotificationDevices notificationDevices = new NotificationDevices();
	private NotificationConditions notificationConditions = new NotificationConditions();

	/**
	 * The notification devices of an alert configuration.
	 */
	public static class NotificationDevices
		{
		private AlertConfigSMTPServerDevice smtpServerDevice = new AlertConfigSMTPServerDevice();
		private AlertConfigClickatellHTTPSMSServerDevice clickatellDevice = new AlertConfigClickatellHTTPSMSServerDevice();

		public AlertConfigSMTPServerDevice getSMTPServerDevice()
			{
			return smtpServerDevice;
			}

		public AlertConfigClickatellHTTPSMSServerDevice getClickatellHTTPSMSServerDevice()
			{
			return clickatellDevice;
			}

		/**
		 * returns all devices.
		 */
		public AlertConfigGenericDevice[] getAlertDevices()
			{
			return new AlertConfigGenericDevice[] {smtpServerDevice, clickatellDevice};
			}

		/**
		 * returns the device of the given description (see AlertConfigGenericDevice.getDeviceDescription()), or null.
		 */
		public AlertConfigGenericDevice getAlertDevice(String deviceDescription)
			{
			AlertConfigGenericDevice[] devices = getAlertDevices();
			for (int i = 0; i < devices.length; i++)
				if (devices[i].getDeviceDescription().equals(deviceDescription))
					return devices[i];
			return null;
			}
		}

	/**
	 * The alert conditions of an alert configuration, and the interval of the periodic conditions.
	 */
	public static class NotificationConditions
		{
		private int periodicIntervalMinutes = 15;
		private AlertConfigNotificationJobStartFailed jobStartFailed = new AlertConfigNotificationJobStartFailed();
		private AlertConfigNotificationJobStartInfo jobStartInfo = new AlertConfigNotificationJobStartInfo();
		private AlertConfigNotificationJobInternalError jobInternalError = new AlertConfigNotificationJobInternalError();
		private AlertConfigNotificationPeriodicIntervalInfo periodicIntervalInfo = new AlertConfigNotificationPeriodicIntervalInfo();
		private AlertConfigNotificationPeriodicIntervalSessionFailureRateExceeded periodicIntervalSessionFailureRateExceeded = new AlertConfigNotificationPeriodicIntervalSessionFailureRateExceeded();
		private AlertConfigNotificationPeriodicIntervalAvResponseTimePerPageExceeded periodicIntervalAvResponseTimePerPageExceeded = new AlertConfigNotificationPeriodicIntervalAvResponseTimePerPageExceeded();
		private AlertConfigNotificationPeriodicIntervalAvResponseTimeOfSlowestPageExceeded periodicIntervalAvResponseTimeOfSlowestPageExceeded = new AlertConfigNotificationPeriodicIntervalAvResponseTimeOfSlowestPageExceeded();
		private AlertConfigNotificationJobEndInfo jobEndInfo = new AlertConfigNotificationJobEndInfo();
		private AlertConfigNotificationJobEndSessionFailureRateExceeded jobEndSessionFailureRateExceeded = new AlertConfigNotificationJobEndSessionFailureRateExceeded();
		private AlertConfigNotificationJobEndAvResponseTimePerPageExceeded jobEndAvResponseTimePerPageExceeded = new AlertConfigNotificationJobEndAvResponseTimePerPageExceeded();
		private AlertConfigNotificationJobEndAvResponseTimeOfSlowestPageExceeded jobEndAvResponseTimeOfSlowestPageExceeded = new AlertConfigNotificationJobEndAvResponseTimeOfSlowestPageExceeded();

		public int getPeriodicIntervalMinutes()
			{
			return periodicIntervalMinutes;
			}

		public void setPeriodicIntervalMinutes(int periodicIntervalMinutes)
			{
			this.periodicIntervalMinutes = periodicIntervalMinutes;
			}

		public AlertConfigNotificationJobStartFailed getAlertConfigJobStartFailed()
			{
			return jobStartFailed;
			}

		public AlertConfigNotificationJobStartInfo getAlertConfigJobStartInfo()
			{
			return jobStartInfo;
			}

		public AlertConfigNotificationJobInternalError getAlertConfigJobInternalError()
			{
			return jobInternalError;
			}

		public AlertConfigNotificationPeriodicIntervalInfo getAlertConfigPeriodicIntervalInfo()
			{
			return periodicIntervalInfo;
			}

		public AlertConfigNotificationPeriodicIntervalSessionFailureRateExceeded getAlertConfigPeriodicIntervalSessionFailureRateExceeded()
			{
			return periodicIntervalSessionFailureRateExceeded;
			}

		public AlertConfigNotificationPeriodicIntervalAvResponseTimePerPageExceeded getAlertConfigPeriodicIntervalAvResponseTimePerPageExceeded()
			{
			return periodicIntervalAvResponseTimePerPageExceeded;
			}

		public AlertConfigNotificationPeriodicIntervalAvResponseTimeOfSlowestPageExceeded getAlertConfigPeriodicIntervalAvResponseTimeOfSlowestPageExceeded()
			{
			return periodicIntervalAvResponseTimeOfSlowestPageExceeded;
			}

		public AlertConfigNotificationJobEndInfo getAlertConfigJobEndInfo()
			{
			return jobEndInfo;
			}

		public AlertConfigNotificationJobEndSessionFailureRateExceeded getAlertConfigJobEndSessionFailureRateExceeded()
			{
			return jobEndSessionFailureRateExceeded;
			}

		public AlertConfigNotificationJobEndAvResponseTimePerPageExceeded getAlertConfigJobEndAvResponseTimePerPageExceeded()
			{
			return jobEndAvResponseTimePerPageExceeded;
			}

		public AlertConfigNotificationJobEndAvResponseTimeOfSlowestPageExceeded getAlertConfigJobEndAvResponseTimeOfSlowestPageExceeded()
			{
			return jobEndAvResponseTimeOfSlowestPageExceeded;
			}

		AlertConfigGenericNotification[] getAll()
			{
			return new AlertConfigGenericNotification[] {jobStartFailed, jobStartInfo, jobInternalError, periodicIntervalInfo,
				periodicIntervalSessionFailureRateExceeded, periodicIntervalAvResponseTimePerPageExceeded, periodicIntervalAvResponseTimeOfSlowestPageExceeded,
				jobEndInfo, jobEndSessionFailureRateExceeded, jobEndAvResponseTimePerPageExceeded, jobEndAvResponseTimeOfSlowestPageExceeded};
			}
		}

	public boolean alertsEnabled()
		{
		return alertsEnabled;
		}

	public void setAlertsEnabled(boolean alertsEnabled)
		{
		this.alertsEnabled = alertsEnabled;
		}

	public NotificationDevices getNotificationDevices()
		{
		return notificationDevices;
		}

	public NotificationConditions getNotificationConditions()
		{
		return notificationConditions;
		}

	/**
	 * true if a notification of the condition is to be sent: alerts and the condition are enabled, and at least one
	 * device is enabled and ready.
	 */
	public boolean alertTransmissionProposed(AlertConfigGenericNotification notification)
		{
		if (!alertsEnabled || !notification.notificationEnabled())
			return false;
		AlertConfigGenericDevice[] devices = notificationDevices.getAlertDevices();
		for (int i = 0; i < devices.length; i++)
			if (devices[i].deviceEnabled() && devices[i].deviceIsReady())
				return true;
		return false;
		}

	/**
	 * returns the message prefix of a notification type (see NOTIFICATION_TYPE_...); "" for an unknown type.
	 */
	public String notificationTypeToMessagePrefix(int notificationType)
		{
		switch (notificationType)
			{
			case NOTIFICATION_TYPE_INTERNAL_ERROR:
				return messagePrefixInternalError;
			case NOTIFICATION_TYPE_ERROR:
				return messagePrefixError;
			case NOTIFICATION_TYPE_LIMIT_EXCEEDED:
				return messagePrefixLimitExceeded;
			case NOTIFICATION_TYPE_INFO:
				return messagePrefixInfo;
			case NOTIFICATION_TYPE_CANCELLED:
				return messagePrefixCancelled;
			default:
				return "";
			}
		}

	public String getGenericMessagePrefix()
		{
		return genericMessagePrefix;
		}

	public void setGenericMessagePrefix(String prefix)
		{
		genericMessagePrefix = (prefix == null) ? "" : prefix;
		}

	public String getMessagePrefixInternalError()
		{
		return messagePrefixInternalError;
		}

	public void setMessagePrefixInternalError(String prefix)
		{
		messagePrefixInternalError = (prefix == null) ? "" : prefix;
		}

	public String getMessagePrefixError()
		{
		return messagePrefixError;
		}

	public void setMessagePrefixError(String prefix)
		{
		messagePrefixError = (prefix == null) ? "" : prefix;
		}

	public String getMessagePrefixLimitExceeded()
		{
		return messagePrefixLimitExceeded;
		}

	public void setMessagePrefixLimitExceeded(String prefix)
		{
		messagePrefixLimitExceeded = (prefix == null) ? "" : prefix;
		}

	public String getMessagePrefixInfo()
		{
		return messagePrefixInfo;
		}

	public void setMessagePrefixInfo(String prefix)
		{
		messagePrefixInfo = (prefix == null) ? "" : prefix;
		}

	public String getMessagePrefixCancelled()
		{
		return messagePrefixCancelled;
		}

	public void setMessagePrefixCancelled(String prefix)
		{
		messagePrefixCancelled = (prefix == null) ? "" : prefix;
		}

	/**
	 * reads the web admin's own alert configuration; the default configuration if none is stored yet.
	 */
	public static AlertConfig readFromDisk() throws IOException
		{
		File file = new File(LOCAL_CONFIG_FILE);
		if (!file.exists())
			return new AlertConfig();
		return readFromXmlFile(file);
		}

	/**
	 * stores the web admin's own alert configuration.
	 */
	public void writeToDisk() throws IOException
		{
		writeToXmlFile(new File(LOCAL_CONFIG_FILE));
		}

	public static AlertConfig readFromXmlFile(File file) throws IOException
		{
		InputStream in = new FileInputStream(file);
		try
			{
			return readFromXml(in);
			}
		finally
			{
			in.close();
			}
		}

	public void writeToXmlFile(File file) throws IOException
		{
		OutputStream out = new FileOutputStream(file);
		try
			{
			writeToXml(out);
			}
		finally
			{
			out.close();
			}
		}

	public static AlertConfig readFromXmlByteArray(byte[] xmlData) throws IOException
		{
		return readFromXml(new ByteArrayInputStream(xmlData));
		}

	public byte[] writeToXmlByteArray() throws IOException
		{
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		writeToXml(out);
		return out.toByteArray();
		}

	private void writeToXml(OutputStream out) throws IOException
		{
		try
			{
			Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
			Element root = doc.createElement(XML_ROOT);
			doc.appendChild(root);
			root.setAttribute("version", "1");
			root.setAttribute("alertsEnabled", String.valueOf(alertsEnabled));

			Element prefixes = doc.createElement("MessagePrefixes");
			prefixes.setAttribute("generic", genericMessagePrefix);
			prefixes.setAttribute("internalError", messagePrefixInternalError);
			prefixes.setAttribute("error", messagePrefixError);
			prefixes.setAttribute("limitExceeded", messagePrefixLimitExceeded);
			prefixes.setAttribute("info", messagePrefixInfo);
			prefixes.setAttribute("cancelled", messagePrefixCancelled);
			root.appendChild(prefixes);

			Element devices = doc.createElement("Devices");
			AlertConfigGenericDevice[] deviceList = notificationDevices.getAlertDevices();
			for (int i = 0; i < deviceList.length; i++)
				{
				Element device = doc.createElement(xmlName(deviceList[i], "AlertConfig"));
				deviceList[i].writeXml(device);
				devices.appendChild(device);
				}
			root.appendChild(devices);

			Element conditions = doc.createElement("Conditions");
			conditions.setAttribute("periodicIntervalMinutes", String.valueOf(notificationConditions.getPeriodicIntervalMinutes()));
			AlertConfigGenericNotification[] conditionList = notificationConditions.getAll();
			for (int i = 0; i < conditionList.length; i++)
				{
				Element condition = doc.createElement(xmlName(conditionList[i], "AlertConfigNotification"));
				conditionList[i].writeXml(condition);
				conditions.appendChild(condition);
				}
			root.appendChild(conditions);

			Transformer transformer = TransformerFactory.newInstance().newTransformer();
			transformer.setOutputProperty(OutputKeys.ENCODING, "UTF-8");
			transformer.setOutputProperty(OutputKeys.INDENT, "yes");
			transformer.transform(new DOMSource(doc), new StreamResult(out));
			}
		catch (Exception e)
			{
			throw new IOException("unable to write alert configuration as XML: " + e, e);
			}
		}

	private static AlertConfig readFromXml(InputStream in) throws IOException
		{
		Document doc;
		try
			{
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
			factory.setXIncludeAware(false);
			factory.setExpandEntityReferences(false);
			doc = factory.newDocumentBuilder().parse(in);
			}
		catch (Exception e)
			{
			throw new IOException("unable to read alert configuration from XML: " + e, e);
			}
		Element root = doc.getDocumentElement();
		if (!root.getNodeName().equals(XML_ROOT))
			throw new IOException("no alert configuration: XML root element is " + root.getNodeName());
		AlertConfig config = new AlertConfig();
		config.alertsEnabled = Boolean.valueOf(root.getAttribute("alertsEnabled")).booleanValue();
		Element prefixes = childElement(root, "MessagePrefixes");
		if (prefixes != null)
			{
			config.genericMessagePrefix = AlertConfigGenericDevice.readAttribute(prefixes, "generic", config.genericMessagePrefix);
			config.messagePrefixInternalError = AlertConfigGenericDevice.readAttribute(prefixes, "internalError", config.messagePrefixInternalError);
			config.messagePrefixError = AlertConfigGenericDevice.readAttribute(prefixes, "error", config.messagePrefixError);
			config.messagePrefixLimitExceeded = AlertConfigGenericDevice.readAttribute(prefixes, "limitExceeded", config.messagePrefixLimitExceeded);
			config.messagePrefixInfo = AlertConfigGenericDevice.readAttribute(prefixes, "info", config.messagePrefixInfo);
			config.messagePrefixCancelled = AlertConfigGenericDevice.readAttribute(prefixes, "cancelled", config.messagePrefixCancelled);
			}
		Element devices = childElement(root, "Devices");
		if (devices != null)
			{
			AlertConfigGenericDevice[] deviceList = config.notificationDevices.getAlertDevices();
			for (int i = 0; i < deviceList.length; i++)
				{
				Element device = childElement(devices, xmlName(deviceList[i], "AlertConfig"));
				if (device != null)
					deviceList[i].readXml(device);
				}
			}
		Element conditions = childElement(root, "Conditions");
		if (conditions != null)
			{
			config.notificationConditions.setPeriodicIntervalMinutes(AlertConfigGenericNotification.readIntAttribute(conditions, "periodicIntervalMinutes", config.notificationConditions.getPeriodicIntervalMinutes()));
			AlertConfigGenericNotification[] conditionList = config.notificationConditions.getAll();
			for (int i = 0; i < conditionList.length; i++)
				{
				Element condition = childElement(conditions, xmlName(conditionList[i], "AlertConfigNotification"));
				if (condition != null)
					conditionList[i].readXml(condition);
				}
			}
		return config;
		}

	private static String xmlName(Object o, String classNamePrefix)
		{
		return o.getClass().getSimpleName().substring(classNamePrefix.length());
		}

	private static Element childElement(Element parent, String name)
		{
		NodeList children = parent.getChildNodes();
		for (int i = 0; i < children.getLength(); i++)
			{
			Node child = children.item(i);
			if ((child.getNodeType() == Node.ELEMENT_NODE) && child.getNodeName().equals(name))
				return (Element) child;
			}
		return null;
		}
	}
