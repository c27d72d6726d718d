package syteto.execagent;

import syteto.proxysniffer.Stdout;
import syteto.utils.Base64Decoder;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.util.StringTokenizer;

/**
 * Watches the file ExecAgentAuthUsrPwd.dat (base64 "username:password" on its first non-blank
 * line): when it is created, changed or deleted by hand, the exec agent's access protection is set
 * or cleared accordingly. Code that writes the file itself holds synchLock and then calls
 * updateThreadToLastState().
 */
public class ExecAgentAuthorizationWatchdogThread extends Thread
{
	static final long CHECK_INTERVAL_MILLIS = 5000;

	public final Object synchLock = new Object();
	private String lastState;

	public ExecAgentAuthorizationWatchdogThread()
	{
		setName("ExecAgentAuthorizationWatchdogThread");
		setDaemon(true);
		lastState = currentState();
	}

	private static File getFile()
	{
		return new File(ExecAgent.AUTH_USERPWD_FILE);
	}

	private static String currentState()
	{
		File file = getFile();
		return file.exists() ? file.lastModified() + "/" + file.length() : "-";
	}

	public void updateThreadToLastState()
	{
		synchronized (synchLock)
		{
			lastState = currentState();
		}
	}

	public void run()
	{
		while (true)
		{
			try
			{
				Thread.sleep(CHECK_INTERVAL_MILLIS);
			}
			catch (InterruptedException e)
			{
				return;
			}
			synchronized (synchLock)
			{
				String state = currentState();
				if (state.equals(lastState))
					continue;
				lastState = state;
				apply();
			}
		}
	}

	private void apply()
	{
		File file = getFile();
		if (!file.exists())
		{
			ExecAgent.setAuthorization(null, null);
			Stdout.log("access protection disabled: file " + file.getPath() + " removed");
			return;
		}
		try
		{
			BufferedReader in = new BufferedReader(new FileReader(file));
			String line = in.readLine();
			while (line != null && line.trim().length() == 0)
				line = in.readLine();
			in.close();
			if (line == null)
				return;
			StringTokenizer st = new StringTokenizer(new Base64Decoder(line.trim()).processString(), ":");
			String user = st.hasMoreTokens() ? st.nextToken() : "";
			String pwd = st.hasMoreTokens() ? st.nextToken() : "";
			if (user.length() == 0 || pwd.length() == 0)
			{
				Stdout.log("*** error: B64 user name AND password in file " + file.getPath() + " required - access protection unchanged ***");
				return;
			}
			ExecAgent.setAuthorization(user, pwd);
			Stdout.log("access protection updated from file " + file.getPath());
		}
		catch (Exception e)
		{
			Stdout.log(e);
		}
	}
}
