package syteto.execagent;

import syteto.proxysniffer.Stdout;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.util.StringTokenizer;

/**
 * Watches a job of a service provider ticket: every CHECK_INTERVAL_MILLIS it adds the traffic
 * the job has written so far (first number in job_traffic.out of the job directory) to the
 * ticket's cumulated traffic and aborts the job when the ticket's maximum is exceeded.
 */
public class ExecAgentJobMaxTrafficThread extends Thread
{
	static final long CHECK_INTERVAL_MILLIS = 10000;

	private int jobId;
	private ExecAgentTicket ticket;
	private volatile boolean stopped = false;

	public ExecAgentJobMaxTrafficThread(int jobId, ExecAgentTicket ticket)
	{
		this.jobId = jobId;
		this.ticket = ticket;
		setDaemon(true);
	}

	public void stopThread()
	{
		stopped = true;
		interrupt();
	}

	public void run()
	{
		File trafficFile = new File(ExecAgentJob.getJobDirectory(jobId), "job_traffic.out");
		while (!stopped)
		{
			try
			{
				Thread.sleep(CHECK_INTERVAL_MILLIS);
			}
			catch (InterruptedException e)
			{
				return;
			}
			long jobBytes = 0;
			if (trafficFile.exists())
			{
				try
				{
					BufferedReader in = new BufferedReader(new FileReader(trafficFile));
					String line = in.readLine();
					in.close();
					if (line != null)
						jobBytes = Long.parseLong(new StringTokenizer(line, " ").nextToken());
				}
				catch (Exception e)
				{
					continue;
				}
			}
			float totalMb = ExecAgent.maxTrafficTable.getTrafficMb(ticket.getTicketNumber()) + jobBytes / (1024f * 1024f);
			if (totalMb > ticket.getMaxCumulatedTraffic())
			{
				Stdout.log("job " + jobId + " aborted: max. cumulated traffic of ticket id " + ticket.getTicketNumber() + " exceeded (" + totalMb + " MB)");
				try
				{
					ExecAgentJob.abortRunningJob(jobId);
				}
				catch (Exception e)
				{
					Stdout.log(e);
				}
				return;
			}
		}
	}
}
