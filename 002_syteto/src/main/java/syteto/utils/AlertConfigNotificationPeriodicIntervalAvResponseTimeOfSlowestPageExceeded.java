package syteto.utils;

import org.w3c.dom.Element;

/**
 * Alert condition: during the execution of a job, the average response time of the slowest page of an interval is greater than the limit (cancelled when it is no longer).
 */
public class AlertConfigNotificationPeriodicIntervalAvResponseTimeOfSlowestPageExceeded extends AlertConfigGenericCancelableNotification
	{
	private int avResponseTimeOfSlowestPageLimit = 10;

	public AlertConfigNotificationPeriodicIntervalAvResponseTimeOfSlowestPageExceeded()
		{
		super(AlertConfig.NOTIFICATION_TYPE_LIMIT_EXCEEDED, "Job {$jobId} of {$loadTestProgram} on {$execAgent}: average response time of the slowest page {$slowestPageName} {$avResponseTimeOfSlowestPage} s", "Job {$jobId} of {$loadTestProgram} on {$execAgent}: average response time of the slowest page {$slowestPageName} back to {$avResponseTimeOfSlowestPage} s");
		}

	/**
	 * returns the limit: average response time of the slowest page in seconds.
	 */
	public int getAvResponseTimeOfSlowestPageLimit()
		{
		return avResponseTimeOfSlowestPageLimit;
		}

	public void setAvResponseTimeOfSlowestPageLimit(int avResponseTimeOfSlowestPageLimit)
		{
		this.avResponseTimeOfSlowestPageLimit = avResponseTimeOfSlowestPageLimit;
		}

	void writeXml(Element element)
		{
		super.writeXml(element);
		element.setAttribute("limit", String.valueOf(avResponseTimeOfSlowestPageLimit));
		}

	void readXml(Element element)
		{
		super.readXml(element);
		avResponseTimeOfSlowestPageLimit = readIntAttribute(element, "limit", avResponseTimeOfSlowestPageLimit);
		}
	}
