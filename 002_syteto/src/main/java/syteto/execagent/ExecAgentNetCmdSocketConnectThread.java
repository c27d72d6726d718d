package syteto.execagent;

import java.io.IOException;
import java.net.Socket;

/**
 * Opens the socket of a plain protocol command in a thread of its own, so that a connect that
 * hangs (also in the name lookup) is given up after CONNECT_TIMEOUT_MILLIS.
 */
public class ExecAgentNetCmdSocketConnectThread extends Thread
{
	static final int CONNECT_TIMEOUT_MILLIS = 30000;

	private String host;
	private int port;
	private Socket socket = null;
	private IOException failure = null;
	private boolean abandoned = false;

	private ExecAgentNetCmdSocketConnectThread(String host, int port)
	{
		this.host = host;
		this.port = port;
		setDaemon(true);
	}

	public void run()
	{
		Socket s = null;
		IOException f = null;
		try
		{
			s = new Socket(host, port);
		}
		catch (IOException e)
		{
			f = e;
		}
		synchronized (this)
		{
			if (abandoned)
			{
				if (s != null)
					try { s.close(); } catch (IOException e) { }
				return;
			}
			socket = s;
			failure = f;
		}
	}

	public static Socket connect(String host, int port) throws IOException
	{
		ExecAgentNetCmdSocketConnectThread thread = new ExecAgentNetCmdSocketConnectThread(host, port);
		thread.start();
		try
		{
			thread.join(CONNECT_TIMEOUT_MILLIS);
		}
		catch (InterruptedException e)
		{
		}
		synchronized (thread)
		{
			if (thread.socket != null)
				return thread.socket;
			if (thread.failure != null)
				throw thread.failure;
			thread.abandoned = true;
		}
		throw new IOException("connect to exec agent " + host + ":" + port + " timed out");
	}
}
