package syteto.utils;

import org.w3c.dom.Element;

/**
 * Alert condition: at the end of a job, the average response time per page is greater than the limit.
 */
public class AlertConfigNotificationJobEndAvResponseTimePerPageExceeded extends AlertConfigGenericNotification
	{
	private int avResponseTimePerPageLimit = 5;

	public AlertConfigNotificationJobEndAvResponseTimePerPageExceeded()
		{
		super(AlertConfig.NOTIFICATION_TYPE_LIMIT_EXCEEDED, "Job {$jobId} of {$loadTestProgram} on {$execAgent} completed: average response time per page {$avResponseTimePerPage} s");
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
