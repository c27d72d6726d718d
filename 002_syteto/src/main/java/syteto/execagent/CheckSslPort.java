package syteto.execagent;

import java.net.InetSocketAddress;
import java.net.Socket;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;

/**
 * Opens an SSL connection to a host and port from the exec agent, optionally restricted to one
 * cipher suite, and records the outcome of the handshake.
 */
public class CheckSslPort extends Thread
{
	private String host;
	private int port;
	private String cipherSuite;
	private int timeOutMillis;
	private volatile CheckSslPortResult result = null;

	public CheckSslPort(String host, int port, String cipherSuite, int timeOutMillis)
	{
		this.host = host;
		this.port = port;
		this.cipherSuite = cipherSuite;
		this.timeOutMillis = timeOutMillis;
	}

	public void run()
	{
		long start = System.currentTimeMillis();
		Socket plain = new Socket();
		SSLSocket ssl = null;
		try
		{
			plain.connect(new InetSocketAddress(host, port), timeOutMillis);
			plain.setSoTimeout(timeOutMillis);
			ssl = (SSLSocket) ((SSLSocketFactory) SSLSocketFactory.getDefault()).createSocket(plain, host, port, true);
			if (cipherSuite != null && cipherSuite.length() > 0)
				ssl.setEnabledCipherSuites(new String[] { cipherSuite });
			ssl.startHandshake();
			result = new CheckSslPortResult(true, System.currentTimeMillis() - start, ssl.getSession().getProtocol(), ssl.getSession().getCipherSuite(), null);
		}
		catch (Exception e)
		{
			result = new CheckSslPortResult(false, -1, null, null, e.toString());
		}
		finally
		{
			try { if (ssl != null) ssl.close(); } catch (Exception e) { }
			try { plain.close(); } catch (Exception e) { }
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

	public CheckSslPortResult getResult()
	{
		return result != null ? result : new CheckSslPortResult(false, -1, null, null, "no result");
	}
}
