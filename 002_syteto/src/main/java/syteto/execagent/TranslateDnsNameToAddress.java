package syteto.execagent;

import java.net.InetAddress;

/**
 * Resolves a DNS name on the exec agent. The result is the IP address, or null if the name could
 * not be resolved within the time out.
 */
public class TranslateDnsNameToAddress extends Thread
{
	private String dnsName;
	private int timeOutMillis;
	private volatile String result = null;

	public TranslateDnsNameToAddress(String dnsName, int timeOutMillis)
	{
		this.dnsName = dnsName;
		this.timeOutMillis = timeOutMillis;
		setDaemon(true);
	}

	public void run()
	{
		try
		{
			result = InetAddress.getByName(dnsName).getHostAddress();
		}
		catch (Exception e)
		{
			result = null;
		}
	}

	/**
	 * Waits for the lookup, at most the time out (a time out of 0 or less waits without limit).
	 */
	public void waitForResult()
	{
		try
		{
			join(Math.max(0, timeOutMillis));
		}
		catch (InterruptedException e)
		{
		}
	}

	public String getResult()
	{
		return result;
	}
}
