package syteto.execagent;

import syteto.utils.ZoneTime;

import java.io.File;
import java.io.FileWriter;
import java.io.PrintWriter;
import java.util.Date;

/**
 * The log of jobs run in service provider mode: one line per job start and per job end, appended
 * to ExecAgentServiceProvider.log in the exec agent's working directory.
 */
public class ExecAgentServiceProviderLog
{
	static final String LOG_FILE = "ExecAgentServiceProvider.log";

	public static void appendStartJobLog(String remoteIp, int jobId, int ticketId, String command)
	{
		append("start job " + jobId + ", ticket id = " + ticketId + ", from " + remoteIp + ": " + command);
	}

	public static void appendEndJobLog(String remoteIp, int jobId, int ticketId, long trafficBytes)
	{
		append("end job " + jobId + ", ticket id = " + ticketId + ", from " + remoteIp + ", traffic = " + trafficBytes + " bytes");
	}

	private static synchronized void append(String line)
	{
		PrintWriter out = null;
		try
		{
			out = new PrintWriter(new FileWriter(new File(ExecAgent.getWorkingDirectory(), LOG_FILE), true));
			out.println(ZoneTime.dateToShortString(new Date(), false) + " " + line);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		finally
		{
			if (out != null)
				out.close();
		}
	}
}
