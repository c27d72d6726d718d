package syteto.execagent.checkurl;

import syteto.proxysniffer.PKCS12ContainerItem;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Vector;

/**
 * Calls a URL from the exec agent: GET, or POST when post data is given, with the first of the
 * given user agent strings. The input parameters are checked at construction: an input status
 * other than 0 means the call is not made (1 = invalid URL, 2 = neither http nor https).
 */
public class CheckUrlThread extends Thread
{
	/**
	 * The checked input of a URL check.
	 */
	public static class InputParameter
	{
		private int inputStatus = 0;

		public int getInputStatus() { return inputStatus; }
	}

	private InputParameter inputParameter = new InputParameter();
	private URL url = null;
	private byte[] postData;
	private Vector userAgentStringList;
	private volatile CheckUrlResult result = null;

	public CheckUrlThread(String destinationUrl, byte[] postData, PKCS12ContainerItem clientCertificate, Vector userAgentStringList, boolean sendIeReducedUserAgent)
	{
		this.postData = postData;
		this.userAgentStringList = userAgentStringList;
		try
		{
			url = new URL(destinationUrl);
		}
		catch (Exception e)
		{
			inputParameter.inputStatus = 1;
			return;
		}
		String protocol = url.getProtocol().toLowerCase();
		if (!protocol.equals("http") && !protocol.equals("https"))
			inputParameter.inputStatus = 2;
		setDaemon(true);
	}

	public InputParameter getInputParameter()
	{
		return inputParameter;
	}

	public void run()
	{
		HttpURLConnection connection = null;
		try
		{
			connection = (HttpURLConnection) url.openConnection();
			connection.setConnectTimeout(60000);
			connection.setReadTimeout(300000);
			if (userAgentStringList != null && userAgentStringList.size() > 0)
				connection.setRequestProperty("User-Agent", String.valueOf(userAgentStringList.elementAt(0)));
			if (postData != null)
			{
				connection.setRequestMethod("POST");
				connection.setDoOutput(true);
				OutputStream out = connection.getOutputStream();
				out.write(postData);
				out.close();
			}
			int status = connection.getResponseCode();
			InputStream in = status >= 400 ? connection.getErrorStream() : connection.getInputStream();
			ByteArrayOutputStream content = new ByteArrayOutputStream();
			if (in != null)
			{
				byte[] buf = new byte[8192];
				int n;
				while ((n = in.read(buf)) != -1)
					content.write(buf, 0, n);
				in.close();
			}
			result = new CheckUrlResult(status, null, content.toByteArray());
		}
		catch (Exception e)
		{
			result = new CheckUrlResult(-1, e.toString(), null);
		}
		finally
		{
			if (connection != null)
				connection.disconnect();
		}
	}

	public CheckUrlResult getResult()
	{
		return result;
	}
}
