package syteto.execagent;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.StringTokenizer;
import java.util.Vector;

/**
 * Runs the command of an ExecAgentOsCommandData on the exec agent and fills in its outcome.
 */
public class ExecAgentOsCommand extends Thread
{
	private ExecAgentOsCommandData data;

	public ExecAgentOsCommand(ExecAgentOsCommandData data)
	{
		this.data = data;
	}

	public void run()
	{
		if (data.getCommand() == null)
			return;
		try
		{
			Vector<String> args = new Vector<String>();
			StringTokenizer st = new StringTokenizer(data.getCommand());
			while (st.hasMoreTokens())
				args.addElement(st.nextToken());
			ProcessBuilder pb = new ProcessBuilder(args);
			Process process = pb.start();
			process.getOutputStream().close();
			final ByteArrayOutputStream err = new ByteArrayOutputStream();
			final InputStream errIn = process.getErrorStream();
			Thread errReader = new Thread()
			{
				public void run() { copy(errIn, err); }
			};
			errReader.start();
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			copy(process.getInputStream(), out);
			int exitCode = process.waitFor();
			errReader.join();
			data.setOutcome(exitCode, out.toString(), err.toString());
		}
		catch (Exception e)
		{
			data.setOutcome(-1, "", e.toString());
		}
	}

	private static void copy(InputStream in, ByteArrayOutputStream out)
	{
		try
		{
			byte[] buf = new byte[4096];
			int n;
			while ((n = in.read(buf)) != -1)
				out.write(buf, 0, n);
			in.close();
		}
		catch (Exception e)
		{
		}
	}

	public void waitForResult()
	{
		try
		{
			join();
		}
		catch (InterruptedException e)
		{
		}
	}

	public ExecAgentOsCommandData getResult()
	{
		return data;
	}
}
