package syteto.utils;

import org.w3c.dom.Element;

/**
 * Alert condition: during the execution of a job, the session failure rate of an interval is greater than the limit (cancelled when it is no longer).
 */
public class AlertConfigNotificationPeriodicIntervalSessionFailureRateExceeded extends AlertConfigGenericCancelableNotification
	{
	private int sessionFailureRateLimit = 5;

	public AlertConfigNotificationPeriodicIntervalSessionFailureRateExceeded()
		{
		super(AlertConfig.NOTIFICATION_TYPE_LIMIT_EXCEEDED, "Job {$jobId} of {$loadTestProgram} on {$execAgent}: session failure rate {$sessionFailureRate} %", "Job {$jobId} of {$loadTestProgram} on {$execAgent}: session failure rate back to {$sessionFailureRate} %");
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
