package syteto.alert;

import java.io.IOException;
import java.util.Date;
import java.util.LinkedList;
import java.util.Locale;
import java.util.Vector;

import syteto.execagent.ExecAgentJob;
import syteto.proxysniffer.Stdout;
import syteto.utils.AlertConfig;
import syteto.utils.AlertConfigGenericCancelableNotification;
import syteto.utils.AlertConfigGenericDevice;
import syteto.utils.AlertConfigGenericDeviceTransmissionTranscript;
import syteto.utils.AlertConfigGenericNotification;
import syteto.utils.AlertGenericNotificationInstance;
import syteto.utils.PerformanceData;
import syteto.utils.ZoneTime;

/**
 * Creates the notifications of a job from the alert conditions of an alert configuration and sends them
 * through the enabled devices. Each device has its own transmit queue (a thread), so a slow device does not
 * hold up the job or the other devices; stopAlertTransmitQueues() sends what is queued and ends the queues.
 *
 * The headlines of the alert conditions may contain these placeholders: {$jobId}, {$loadTestProgram}, {$execAgent},
 * {$timestamp}, {$sessionFailureRate}, {$avResponseTimePerPage}, {$slowestPageName}, {$avResponseTimeOfSlowestPage}.
 */
public class AlertDispatcher
	{
	private static final long STOP_WAIT_MILLIS = 300000;

	private AlertConfig alertConfig;
	private Vector transmitQueues = new Vector();		// TransmitQueue, one per device

	/**
	 * @param alertConfig the alert configuration, or null if no alerts are sent
	 */
	public AlertDispatcher(AlertConfig alertConfig)
		{
		this.alertConfig = alertConfig;
		}

	/**
	 * returns the alert configuration, or null.
	 */
	public AlertConfig getAlertConfig()
		{
		return alertConfig;
		}

	/**
	 * queues a notification for transmission through every enabled and ready device; null is ignored
	 * (the getInstance... methods return null if no notification is to be sent).
	 */
	public synchronized void sendNotification(AlertGenericNotificationInstance notification)
		{
		if ((notification == null) || (alertConfig == null))
			return;
		AlertConfigGenericDevice[] devices = alertConfig.getNotificationDevices().getAlertDevices();
		for (int i = 0; i < devices.length; i++)
			{
			if (!devices[i].deviceEnabled() || !devices[i].deviceIsReady())
				continue;
			TransmitQueue queue = null;
			for (int q = 0; q < transmitQueues.size(); q++)
				if (((TransmitQueue) transmitQueues.elementAt(q)).device == devices[i])
					queue = (TransmitQueue) transmitQueues.elementAt(q);
			if (queue == null)
				{
				queue = new TransmitQueue(devices[i]);
				transmitQueues.addElement(queue);
				queue.start();
				}
			queue.add(notification);
			}
		}

	/**
	 * sends the queued notifications and ends the transmit queues (waits at most 5 minutes for them).
	 */
	public void stopAlertTransmitQueues()
		{
		Vector queues;
		synchronized (this)
			{
			queues = transmitQueues;
			transmitQueues = new Vector();
			}
		long deadline = System.currentTimeMillis() + STOP_WAIT_MILLIS;
		for (int i = 0; i < queues.size(); i++)
			((TransmitQueue) queues.elementAt(i)).stopWhenEmpty();
		for (int i = 0; i < queues.size(); i++)
			{
			long wait = deadline - System.currentTimeMillis();
			if (wait <= 0)
				break;
			try
				{
				((TransmitQueue) queues.elementAt(i)).join(wait);
				}
			catch (InterruptedException e)
				{
				Thread.currentThread().interrupt();
				return;
				}
			}
		}

	public AlertGenericNotificationInstance getInstanceExecAgentJobStartFailed(ExecAgentJob job, String reason, IOException exception)
		{
		if (!proposed(alertConfig == null ? null : alertConfig.getNotificationConditions().getAlertConfigJobStartFailed()))
			return null;
		StringBuilder details = new StringBuilder();
		details.append(row("Reason", reason));
		if (exception != null)
			details.append(row("Error", exception.toString()));
		return createInstance(alertConfig.getNotificationConditions().getAlertConfigJobStartFailed(), false, job, null, details.toString());
		}

	public AlertGenericNotificationInstance getInstanceExecAgentJobStartInfo(ExecAgentJob job)
		{
		if (!proposed(alertConfig == null ? null : alertConfig.getNotificationConditions().getAlertConfigJobStartInfo()))
			return null;
		return createInstance(alertConfig.getNotificationConditions().getAlertConfigJobStartInfo(), false, job, null, "");
		}

	/**
	 * @param stderrLines the lines of the job's error output, or null
	 */
	public AlertGenericNotificationInstance getInstanceExecAgentJobInternalError(ExecAgentJob job, Vector stderrLines)
		{
		if (!proposed(alertConfig == null ? null : alertConfig.getNotificationConditions().getAlertConfigJobInternalError()))
			return null;
		StringBuilder details = new StringBuilder();
		if ((stderrLines != null) && (stderrLines.size() > 0))
			{
			StringBuilder err = new StringBuilder();
			for (int i = 0; i < stderrLines.size(); i++)
				err.append(escapeHtml(String.valueOf(stderrLines.elementAt(i)))).append("<br>");
			details.append("<tr><td valign=\"top\"><b>Error Output:</b></td><td><tt>").append(err).append("</tt></td></tr>");
			}
		return createInstance(alertConfig.getNotificationConditions().getAlertConfigJobInternalError(), false, job, null, details.toString());
		}

	/**
	 * @param performanceData the result of the job, or null if there is none
	 */
	public AlertGenericNotificationInstance getInstanceExecAgentJobEndInfo(ExecAgentJob job, PerformanceData performanceData)
		{
		if (!proposed(alertConfig == null ? null : alertConfig.getNotificationConditions().getAlertConfigJobEndInfo()))
			return null;
		return createInstance(alertConfig.getNotificationConditions().getAlertConfigJobEndInfo(), false, job, performanceData, "");
		}

	public AlertGenericNotificationInstance getInstanceJobEndSessionFailureRateExceeded(ExecAgentJob job, PerformanceData performanceData)
		{
		if (!proposed(alertConfig == null ? null : alertConfig.getNotificationConditions().getAlertConfigJobEndSessionFailureRateExceeded()))
			return null;
		return createInstance(alertConfig.getNotificationConditions().getAlertConfigJobEndSessionFailureRateExceeded(), false, job, performanceData,
			row("Limit", alertConfig.getNotificationConditions().getAlertConfigJobEndSessionFailureRateExceeded().getSessionFailureRateLimit() + " %"));
		}

	public AlertGenericNotificationInstance getInstanceJobEndAvResponseTimePerPageExceeded(ExecAgentJob job, PerformanceData performanceData)
		{
		if (!proposed(alertConfig == null ? null : alertConfig.getNotificationConditions().getAlertConfigJobEndAvResponseTimePerPageExceeded()))
			return null;
		return createInstance(alertConfig.getNotificationConditions().getAlertConfigJobEndAvResponseTimePerPageExceeded(), false, job, performanceData,
			row("Limit", alertConfig.getNotificationConditions().getAlertConfigJobEndAvResponseTimePerPageExceeded().getAvResponseTimePerPageLimit() + " s"));
		}

	public AlertGenericNotificationInstance getInstanceJobEndAvResponseTimeOfSlowestPageExceeded(ExecAgentJob job, PerformanceData performanceData)
		{
		if (!proposed(alertConfig == null ? null : alertConfig.getNotificationConditions().getAlertConfigJobEndAvResponseTimeOfSlowestPageExceeded()))
			return null;
		return createInstance(alertConfig.getNotificationConditions().getAlertConfigJobEndAvResponseTimeOfSlowestPageExceeded(), false, job, performanceData,
			row("Limit", alertConfig.getNotificationConditions().getAlertConfigJobEndAvResponseTimeOfSlowestPageExceeded().getAvResponseTimeOfSlowestPageLimit() + " s"));
		}

	/**
	 * notification of an interval during the execution of a job.
	 * @param performanceData the data of the job so far
	 */
	public AlertGenericNotificationInstance getInstancePeriodicIntervalInfo(ExecAgentJob job, PerformanceData performanceData)
		{
		if (!proposed(alertConfig == null ? null : alertConfig.getNotificationConditions().getAlertConfigPeriodicIntervalInfo()))
			return null;
		return createInstance(alertConfig.getNotificationConditions().getAlertConfigPeriodicIntervalInfo(), false, job, performanceData, "");
		}

	/**
	 * @param cancel true: the notification that the limit is no longer exceeded
	 */
	public AlertGenericNotificationInstance getInstancePeriodicIntervalSessionFailureRateExceeded(ExecAgentJob job, PerformanceData performanceData, boolean cancel)
		{
		if (!proposed(alertConfig == null ? null : alertConfig.getNotificationConditions().getAlertConfigPeriodicIntervalSessionFailureRateExceeded()))
			return null;
		return createInstance(alertConfig.getNotificationConditions().getAlertConfigPeriodicIntervalSessionFailureRateExceeded(), cancel, job, performanceData,
			row("Limit", alertConfig.getNotificationConditions().getAlertConfigPeriodicIntervalSessionFailureRateExceeded().getSessionFailureRateLimit() + " %"));
		}

	/**
	 * @param cancel true: the notification that the limit is no longer exceeded
	 */
	public AlertGenericNotificationInstance getInstancePeriodicIntervalAvResponseTimePerPageExceeded(ExecAgentJob job, PerformanceData performanceData, boolean cancel)
		{
		if (!proposed(alertConfig == null ? null : alertConfig.getNotificationConditions().getAlertConfigPeriodicIntervalAvResponseTimePerPageExceeded()))
			return null;
		return createInstance(alertConfig.getNotificationConditions().getAlertConfigPeriodicIntervalAvResponseTimePerPageExceeded(), cancel, job, performanceData,
			row("Limit", alertConfig.getNotificationConditions().getAlertConfigPeriodicIntervalAvResponseTimePerPageExceeded().getAvResponseTimePerPageLimit() + " s"));
		}

	/**
	 * @param cancel true: the notification that the limit is no longer exceeded
	 */
	public AlertGenericNotificationInstance getInstancePeriodicIntervalAvResponseTimeOfSlowestPageExceeded(ExecAgentJob job, PerformanceData performanceData, boolean cancel)
		{
		if (!proposed(alertConfig == null ? null : alertConfig.getNotificationConditions().getAlertConfigPeriodicIntervalAvResponseTimeOfSlowestPageExceeded()))
			return null;
		return createInstance(alertConfig.getNotificationConditions().getAlertConfigPeriodicIntervalAvResponseTimeOfSlowestPageExceeded(), cancel, job, performanceData,
			row("Limit", alertConfig.getNotificationConditions().getAlertConfigPeriodicIntervalAvResponseTimeOfSlowestPageExceeded().getAvResponseTimeOfSlowestPageLimit() + " s"));
		}

	/**
	 * returns the page break index of the page with the longest average response time,
	 * or -1 if no page has one (or the first page without page break record is the slowest).
	 */
	public static int getPageBreakIndexOfSlowestPage(PerformanceData performanceData)
		{
		int[] pageBreakIndexes = performanceData.getPageBreakIndexes();
		int slowestIndex = -1;
		long slowestTime = -1;
		for (int i = 0; i < pageBreakIndexes.length; i++)
			{
			long time = performanceData.getPageTime(pageBreakIndexes[i]);
			if (time > slowestTime)
				{
				slowestTime = time;
				slowestIndex = pageBreakIndexes[i];
				}
			}
		return slowestIndex;
		}

	private boolean proposed(AlertConfigGenericNotification condition)
		{
		return (condition != null) && alertConfig.alertTransmissionProposed(condition);
		}

	/**
	 * creates the notification of an alert condition: headline with the placeholders replaced, and an HTML text
	 * with the data of the job, the measured values (if performanceData is not null) and the given detail rows.
	 */
	private AlertGenericNotificationInstance createInstance(AlertConfigGenericNotification condition, boolean cancel, ExecAgentJob job, PerformanceData performanceData, String detailRows)
		{
		int type = condition.getNotificationType();
		String prefix = condition.getMessagePrefix();
		String headline = condition.getMessageHeadline();
		if (cancel)
			{
			AlertConfigGenericCancelableNotification cancelable = (AlertConfigGenericCancelableNotification) condition;
			type = cancelable.getCancelNotificationType();
			prefix = cancelable.getCancelMessagePrefix();
			headline = cancelable.getCancelMessageHeadline();
			}
		long now = System.currentTimeMillis();
		String timestamp = ZoneTime.dateToShortString(new Date(now), false) + " " + ZoneTime.getDefaultTimeZone();

		String sessionFailureRate = "n/a";
		String avResponseTimePerPage = "n/a";
		String slowestPageName = "n/a";
		String avResponseTimeOfSlowestPage = "n/a";
		if (performanceData != null)
			{
			float rate = performanceData.getSessionErrorRate();
			if (rate >= 0)
				sessionFailureRate = String.format(Locale.US, "%.1f", rate);
			long avPageTime = performanceData.getAveragePageTime();
			if (avPageTime >= 0)
				avResponseTimePerPage = String.format(Locale.US, "%.3f", avPageTime / 1000f);
			int slowest = getPageBreakIndexOfSlowestPage(performanceData);
			if (slowest != -1)
				{
				slowestPageName = "\"" + performanceData.getPerformanceDataRecord(slowest).getInfoText() + "\"";
				avResponseTimeOfSlowestPage = String.format(Locale.US, "%.3f", performanceData.getPageTime(slowest) / 1000f);
				}
			}

		String[][] placeholders =
			{
			{"{$jobId}", String.valueOf(job.getJobId())},
			{"{$loadTestProgram}", String.valueOf(job.getLoadTestFilename())},
			{"{$execAgent}", String.valueOf(job.getExecAgentDescription())},
			{"{$timestamp}", timestamp},
			{"{$sessionFailureRate}", sessionFailureRate},
			{"{$avResponseTimePerPage}", avResponseTimePerPage},
			{"{$slowestPageName}", slowestPageName},
			{"{$avResponseTimeOfSlowestPage}", avResponseTimeOfSlowestPage},
			};
		for (int i = 0; i < placeholders.length; i++)
			headline = headline.replace(placeholders[i][0], placeholders[i][1]);

		StringBuilder html = new StringBuilder();
		html.append("<html><body>");
		html.append("<b>").append(escapeHtml(headline)).append("</b><br>&nbsp;<br>");
		html.append("<table border=\"0\" cellspacing=\"0\" cellpadding=\"2\">");
		html.append(row("Timestamp", timestamp));
		html.append(row("Exec Agent", job.getExecAgentDescription()));
		html.append(row("Job ID", String.valueOf(job.getJobId())));
		html.append(row("Load Test Program", job.getLoadTestFilename()));
		html.append(row("Arguments", job.getLoadTestArgs()));
		if (performanceData != null)
			{
			html.append(row("Passed Loops", String.valueOf(performanceData.getPassedLoops())));
			html.append(row("Failed Loops", String.valueOf(performanceData.getFailedLoops())));
			html.append(row("Session Failure Rate", sessionFailureRate + " %"));
			html.append(row("Average Response Time per Page", avResponseTimePerPage + " s"));
			html.append(row("Slowest Page", slowestPageName + ": " + avResponseTimeOfSlowestPage + " s"));
			}
		html.append(detailRows);
		html.append("</table></body></html>");

		AlertGenericNotificationInstance instance = new AlertGenericNotificationInstance(type, prefix, headline);
		instance.setCreationTimeStamp(now);
		instance.setMessageTextHTML(html.toString());
		return instance;
		}

	private static String row(String label, String value)
		{
		return "<tr><td valign=\"top\"><b>" + escapeHtml(label) + ":</b></td><td>" + escapeHtml(String.valueOf(value)) + "</td></tr>";
		}

	private static String escapeHtml(String text)
		{
		StringBuilder sb = new StringBuilder(text.length());
		for (int i = 0; i < text.length(); i++)
			{
			char c = text.charAt(i);
			switch (c)
				{
				case '<':
					sb.append("&lt;");
					break;
				case '>':
					sb.append("&gt;");
					break;
				case '&':
					sb.append("&amp;");
					break;
				case '"':
					sb.append("&quot;");
					break;
				default:
					sb.append(c);
				}
			}
		return sb.toString();
		}

	/**
	 * The transmit queue of one device: sends the queued notifications one after the other.
	 */
	private class TransmitQueue extends Thread
		{
		private final AlertConfigGenericDevice device;
		private final LinkedList queue = new LinkedList();
		private boolean stopWhenEmpty = false;

		TransmitQueue(AlertConfigGenericDevice device)
			{
			super("AlertTransmitQueue " + device.getDeviceDescription());
			this.device = device;
			setDaemon(true);
			}

		synchronized void add(AlertGenericNotificationInstance notification)
			{
			queue.addLast(notification);
			notifyAll();
			}

		synchronized void stopWhenEmpty()
			{
			stopWhenEmpty = true;
			notifyAll();
			}

		private synchronized AlertGenericNotificationInstance next() throws InterruptedException
			{
			while (queue.isEmpty() && !stopWhenEmpty)
				wait();
			if (queue.isEmpty())
				return null;
			return (AlertGenericNotificationInstance) queue.removeFirst();
			}

		public void run()
			{
			try
				{
				AlertGenericNotificationInstance notification;
				while ((notification = next()) != null)
					{
					AlertConfigGenericDeviceTransmissionTranscript transcript = device.sendNotification(alertConfig, notification);
					Stdout.log("alert sent to " + device.getDeviceDescription() + ": " + AlertConfigGenericDeviceTransmissionTranscript.transmissionStatusToString(transcript.getTransmissionStatus()) + " - " + notification.getMessageHeadline());
					if (transcript.getTransmissionStatus() != AlertConfigGenericDeviceTransmissionTranscript.TRANSMISSION_STATUS_OK)
						{
						String[] lines = transcript.getTranscriptLog();
						for (int i = 0; i < lines.length; i++)
							Stdout.log(lines[i]);
						}
					}
				}
			catch (InterruptedException e)
				{
				}
			}
		}
	}
