package syteto.execagent;

import syteto.alert.AlertDispatcher;
import syteto.proxysniffer.Stdout;
import syteto.utils.AlertConfig;
import syteto.utils.PerformanceData;

import java.io.File;

/**
 * Sends the periodic alerts of a running job: every interval of the alert configuration it asks
 * the job for its current result, sends the interval info and, when a limit is exceeded (or no
 * longer exceeded), the exceeded (or cancel) notification. It ends with the job's process thread
 * or when it is interrupted.
 */
public class ExecAgentJobAlertThread extends Thread
{
	private AlertDispatcher alertDispatcher;
	private ExecAgentJob job;
	private int jobId;
	private Thread procThread;

	public ExecAgentJobAlertThread(AlertDispatcher alertDispatcher, ExecAgentJob job, int jobId, Thread procThread)
	{
		this.alertDispatcher = alertDispatcher;
		this.job = job;
		this.jobId = jobId;
		this.procThread = procThread;
		setDaemon(true);
	}

	public void run()
	{
		AlertConfig config = alertDispatcher.getAlertConfig();
		long intervalMillis = Math.max(1, config.getNotificationConditions().getPeriodicIntervalMinutes()) * 60000L;
		boolean failureRateExceeded = false;
		boolean perPageExceeded = false;
		boolean slowestPageExceeded = false;
		while (procThread.isAlive())
		{
			try
			{
				Thread.sleep(intervalMillis);
			}
			catch (InterruptedException e)
			{
				return;
			}
			if (!procThread.isAlive())
				return;
			PerformanceData pd = readCurrentResult();
			if (pd == null)
				continue;
			send(alertDispatcher.getInstancePeriodicIntervalInfo(job, pd));

			boolean exceeded = pd.getSessionErrorRate() > config.getNotificationConditions().getAlertConfigPeriodicIntervalSessionFailureRateExceeded().getSessionFailureRateLimit();
			if (exceeded != failureRateExceeded)
				send(alertDispatcher.getInstancePeriodicIntervalSessionFailureRateExceeded(job, pd, !exceeded));
			failureRateExceeded = exceeded;

			float averagePageSeconds = Math.max(0, pd.getAveragePageTime()) / 1000f;
			exceeded = averagePageSeconds > config.getNotificationConditions().getAlertConfigPeriodicIntervalAvResponseTimePerPageExceeded().getAvResponseTimePerPageLimit();
			if (exceeded != perPageExceeded)
				send(alertDispatcher.getInstancePeriodicIntervalAvResponseTimePerPageExceeded(job, pd, !exceeded));
			perPageExceeded = exceeded;

			int slowest = AlertDispatcher.getPageBreakIndexOfSlowestPage(pd);
			exceeded = slowest != -1 && pd.getPageTime(slowest) / 1000f > config.getNotificationConditions().getAlertConfigPeriodicIntervalAvResponseTimeOfSlowestPageExceeded().getAvResponseTimeOfSlowestPageLimit();
			if (exceeded != slowestPageExceeded)
				send(alertDispatcher.getInstancePeriodicIntervalAvResponseTimeOfSlowestPageExceeded(job, pd, !exceeded));
			slowestPageExceeded = exceeded;
		}
	}

	private void send(syteto.utils.AlertGenericNotificationInstance instance)
	{
		if (instance != null)
			alertDispatcher.sendNotification(instance);
	}

	/**
	 * Has the job write its current result file and reads the newest result file of its
	 * directory; null if there is none.
	 */
	private PerformanceData readCurrentResult()
	{
		try
		{
			ExecAgentJob.getJobPerformanceSnapshot(jobId, true);
			File[] files = ExecAgentJob.getJobDirectory(jobId).listFiles();
			File newest = null;
			for (int i = 0; files != null && i < files.length; i++)
				if (files[i].getName().indexOf(".prxres") != -1 && (newest == null || files[i].lastModified() > newest.lastModified()))
					newest = files[i];
			if (newest == null)
				return null;
			PerformanceData pd = new PerformanceData();
			pd.readObjectFromFile(newest.getPath());
			return pd;
		}
		catch (Exception e)
		{
			Stdout.log("*** alert thread of job " + jobId + ": unable to read the current result - " + e + " ***");
			return null;
		}
	}
}
