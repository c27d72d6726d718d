package syteto.execagent;

import java.net.InetSocketAddress;
import java.net.Socket;

/**
 * Opens a TCP connection to a host and port from the exec agent and records the outcome.
 */
public class CheckTcpPort extends Thread
{
	private String host;
	private int port;
	private int timeOutMillis;
	private volatile CheckTcpPortResult result = null;

	public CheckTcpPort(String host, int port, int timeOutMillis)
	{
		this.host = host;
		this.port = port;
		this.timeOutMillis = timeOutMillis;
	}

	public void run()
	{
		long start = System.currentTimeMillis();
		Socket socket = new Socket();
		try
		{
			socket.connect(new InetSocketAddress(host, port), timeOutMillis);
			result = new CheckTcpPortResult(true, System.currentTimeMillis() - start, null);
		}
		catch (Exception e)
		{
			result = new CheckTcpPortResult(false, -1, e.toString());
		}
		finally
		{
			try { socket.close(); } catch (Exception e) { }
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

	public CheckTcpPortResult getResult()
	{
		return result != null ? result : new CheckTcpPortResult(false, -1, "no result");
	}
}
