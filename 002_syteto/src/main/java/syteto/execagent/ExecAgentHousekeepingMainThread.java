package syteto.execagent;

import syteto.proxysniffer.Stdout;

import java.io.File;

/**
 * In service provider mode, deletes once an hour the finished jobs whose service provider ticket
 * has expired.
 */
public class ExecAgentHousekeepingMainThread extends Thread
{
	static final long INTERVAL_MILLIS = 3600000;

	public ExecAgentHousekeepingMainThread()
	{
		setName("ExecAgentHousekeepingMainThread");
	}

	public void run()
	{
		while (true)
		{
			try
			{
				Thread.sleep(INTERVAL_MILLIS);
			}
			catch (InterruptedException e)
			{
				return;
			}
			File[] dirs = new File(ExecAgent.getWorkingDirectory()).listFiles();
			for (int i = 0; dirs != null && i < dirs.length; i++)
			{
				if (!dirs[i].isDirectory() || !dirs[i].getName().startsWith("job_"))
					continue;
				try
				{
					int jobId = Integer.parseInt(dirs[i].getName().substring(4));
					ExecAgentJob job = ExecAgentJob.readJobDataFromDisk(jobId);
					if (job.getTicketId() == -1 || !ExecAgent.ticketHousekeepingTable.isTicketExpired(job.getTicketId()))
						continue;
					if (ExecAgentClientThread.getJobStatus(jobId) != 1)
						continue;		// not completed
					if (ExecAgentJob.deleteJob(jobId))
						Stdout.log("housekeeping: job " + jobId + " of expired ticket id " + job.getTicketId() + " deleted");
				}
				catch (Exception e)
				{
				}
			}
		}
	}
}
