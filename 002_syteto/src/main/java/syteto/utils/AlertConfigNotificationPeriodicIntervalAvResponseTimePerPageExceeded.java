package syteto.utils;

import org.w3c.dom.Element;

/**
 * Alert condition: during the execution of a job, the average response time per page of an interval is greater than the limit (cancelled when it is no longer).
 */
public class AlertConfigNotificationPeriodicIntervalAvResponseTimePerPageExceeded extends AlertConfigGenericCancelableNotification
	{
	private int avResponseTimePerPageLimit = 5;

	public AlertConfigNotificationPeriodicIntervalAvResponseTimePerPageExceeded()
		{
		super(AlertConfig.NOTIFICATION_TYPE_LIMIT_EXCEEDED, "Job {$jobId} of {$loadTestProgram} on {$execAgent}: average response time per page {$avResponseTimePerPage} s", "Job {$jobId} of {$loadTestProgram} on {$execAgent}: average response time per page back to {$avResponseTimePerPage} s");
		}

	/**
	 * returns the limit: average response time per page in seconds.
	 */
	public int getAvResponseTimePerPageLimit()
		{
		return avResponseTimePerPageLimit;
		}

	public void setAvResponseTimePerPageLimit(int avResponseTimePerPageLimit)
		{
		this.avResponseTimePerPageLimit = avResponseTimePerPageLimit;
		}

	void writeXml(Element element)
		{
		super.writeXml(element);
		element.setAttribute("limit", String.valueOf(avResponseTimePerPageLimit));
		}

	void readXml(Element element)
		{
		super.readXml(element);
		avResponseTimePerPageLimit = readIntAttribute(element, "limit", avResponseTimePerPageLimit);
		}
	}
