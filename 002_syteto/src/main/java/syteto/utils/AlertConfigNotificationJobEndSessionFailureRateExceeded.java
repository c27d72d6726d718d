package syteto.utils;

import org.w3c.dom.Element;

/**
 * Alert condition: at the end of a job, the session failure rate is greater than the limit.
 */
public class AlertConfigNotificationJobEndSessionFailureRateExceeded extends AlertConfigGenericNotification
	{
	private int sessionFailureRateLimit = 5;

	public AlertConfigNotificationJobEndSessionFailureRateExceeded()
		{
		super(AlertConfig.NOTIFICATION_TYPE_LIMIT_EXCEEDED, "Job {$jobId} of {$loadTestProgram} on {$execAgent} completed: session failure rate {$sessionFailureRate} %");
		}

	/**
	 * returns the limit: session failure rate in percent.
	 */
	public int getSessionFailureRateLimit()
		{
		return sessionFailureRateLimit;
		}

	public void setSessionFailureRateLimit(int sessionFailureRateLimit)
		{
		this.sessionFailureRateLimit = sessionFailureRateLimit;
		}

	void writeXml(Element element)
		{
		super.writeXml(element);
		element.setAttribute("limit", String.valueOf(sessionFailureRateLimit));
		}

	void readXml(Element element)
		{
		super.readXml(element);
		sessionFailureRateLimit = readIntAttribute(element, "limit", sessionFailureRateLimit);
		}
	}
