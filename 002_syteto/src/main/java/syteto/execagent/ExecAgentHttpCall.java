package syteto.execagent;

import syteto.utils.Base64Encoder;
import syteto.utils.LogVector;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.URL;
import java.util.Vector;

/**
 * One command to an exec agent over http(s): the caller writes the request into getDout(),
 * execute() posts it to the agent's weblet ExecAgentHttpCallWeblet (through the proxy of the
 * connect data, if any, and with the agent's username/password as basic authorization), and the
 * caller reads the answer from getDin(). When the agent does not answer with status 200,
 * execute() throws, getContent() holds the lines of the answer and getFailureException() the
 * cause.
 */
public class ExecAgentHttpCall
{
	static final String CALL_PATH = "/syteto/execagent/ExecAgentHttpCallWeblet";

	private ExecAgentConnectDataItem connectData;
	private ByteArrayOutputStream requestBuffer = new ByteArrayOutputStream();
	private DataOutputStream dout = new DataOutputStream(requestBuffer);
	private DataInputStream din = null;
	private int requestTimeoutSecs = 300;
	private LogVector logVector = new LogVector();
	private Vector content = null;
	private Exception failureException = null;

	public ExecAgentHttpCall(ExecAgentConnectDataItem connectData)
	{
		this.connectData = connectData;
	}

	public DataOutputStream getDout() { return dout; }
	public DataInputStream getDin() { return din; }
	public void setRequestTimeout(Integer timeOutSecs) { requestTimeoutSecs = timeOutSecs.intValue(); }
	public LogVector getLogVector() { return logVector; }
	public Vector getContent() { return content; }
	public Exception getFailureException() { return failureException; }

	public void execute() throws IOException
	{
		dout.flush();
		String scheme = connectData.getProtocol() == 3 ? "https" : "http";
		URL url = new URL(scheme, connectData.getAgentHost(), connectData.getAgentPort(), CALL_PATH);
		logVector.log("POST " + url);
		HttpURLConnection connection = null;
		try
		{
			if (connectData.hasProxy())
			{
				logVector.log("via proxy " + connectData.getProxyHost() + ":" + connectData.getProxyPort());
				connection = (HttpURLConnection) url.openConnection(new Proxy(Proxy.Type.HTTP, new InetSocketAddress(connectData.getProxyHost(), connectData.getProxyPort())));
				if (connectData.getProxyAuthUsername().length() > 0)
					connection.setRequestProperty("Proxy-Authorization", "Basic " + Base64Encoder.encode(connectData.getProxyAuthUsername() + ":" + connectData.getProxyAuthPassword()));
			}
			else
				connection = (HttpURLConnection) url.openConnection();
			connection.setConnectTimeout(requestTimeoutSecs * 1000);
			connection.setReadTimeout(requestTimeoutSecs * 1000);
			connection.setRequestMethod("POST");
			connection.setDoOutput(true);
			connection.setRequestProperty("Content-Type", "application/octet-stream");
			if (connectData.getAgentAuthorization() != null)
				connection.setRequestProperty("Authorization", "Basic " + connectData.getAgentAuthorization());
			byte[] request = requestBuffer.toByteArray();
			connection.setFixedLengthStreamingMode(request.length);
			OutputStream out = connection.getOutputStream();
			out.write(request);
			out.close();
			int status = connection.getResponseCode();
			logVector.log("HTTP status " + status);
			if (status != 200)
			{
				content = readLines(connection.getErrorStream());
				throw new IOException("exec agent answered with HTTP status " + status);
			}
			din = new DataInputStream(new ByteArrayInputStream(readAll(connection.getInputStream())));
		}
		catch (IOException e)
		{
			failureException = e;
			logVector.log("*** error: " + e + " ***");
			throw e;
		}
		finally
		{
			if (connection != null)
				connection.disconnect();
		}
	}

	private static byte[] readAll(InputStream in) throws IOException
	{
		ByteArrayOutputStream data = new ByteArrayOutputStream();
		byte[] buf = new byte[8192];
		int n;
		while ((n = in.read(buf)) != -1)
			data.write(buf, 0, n);
		in.close();
		return data.toByteArray();
	}

	private static Vector readLines(InputStream in)
	{
		Vector lines = new Vector();
		if (in == null)
			return lines;
		try
		{
			BufferedReader reader = new BufferedReader(new InputStreamReader(in, "UTF-8"));
			String line;
			while ((line = reader.readLine()) != null)
				lines.addElement(line);
			reader.close();
		}
		catch (IOException e)
		{
		}
		return lines;
	}

	/**
	 * Releases the request and answer buffers; the log, content and failure stay readable.
	 */
	public void cleanup()
	{
		requestBuffer = new ByteArrayOutputStream();
		dout = new DataOutputStream(requestBuffer);
		din = null;
	}
}
