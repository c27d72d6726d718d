package syteto.utils;

import org.w3c.dom.Element;

/**
 * Alert condition: at the end of a job, the average response time of the slowest page is greater than the limit.
 */
public class AlertConfigNotificationJobEndAvResponseTimeOfSlowestPageExceeded extends AlertConfigGenericNotification
	{
	private int avResponseTimeOfSlowestPageLimit = 10;

	public AlertConfigNotificationJobEndAvResponseTimeOfSlowestPageExceeded()
		{
		super(AlertConfig.NOTIFICATION_TYPE_LIMIT_EXCEEDED, "Job {$jobId} of {$loadTestProgram} on {$execAgent} completed: average response time of the slowest page {$slowestPageName} {$avResponseTimeOfSlowestPage} s");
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
