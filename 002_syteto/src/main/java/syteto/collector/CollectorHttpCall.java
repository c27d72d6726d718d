package syteto.collector;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Posts an XML data request to a data collector and keeps its answer.
 */
public class CollectorHttpCall
{
	private CollectorConnectDataItem connectData;
	private String request;
	private String content = null;

	public CollectorHttpCall(CollectorConnectDataItem connectData, String request)
	{
		this.connectData = connectData;
		this.request = request;
	}

	public void execute() throws IOException
	{
		URL url = new URL(connectData.isHttps() ? "https" : "http", connectData.getHost(), connectData.getPort(), connectData.getPath());
		HttpURLConnection connection = (HttpURLConnection) url.openConnection();
		try
		{
			connection.setConnectTimeout(60000);
			connection.setReadTimeout(300000);
			connection.setRequestMethod("POST");
			connection.setDoOutput(true);
			connection.setRequestProperty("Content-Type", "text/xml; charset=UTF-8");
			if (connectData.getAuthorization() != null)
				connection.setRequestProperty("Authorization", "Basic " + connectData.getAuthorization());
			OutputStream out = connection.getOutputStream();
			out.write(request == null ? new byte[0] : request.getBytes("UTF-8"));
			out.close();
			int status = connection.getResponseCode();
			if (status != 200)
				throw new IOException("data collector answered with HTTP status " + status);
			InputStream in = connection.getInputStream();
			ByteArrayOutputStream data = new ByteArrayOutputStream();
			byte[] buf = new byte[8192];
			int n;
			while ((n = in.read(buf)) != -1)
				data.write(buf, 0, n);
			in.close();
			content = data.toString("UTF-8");
		}
		finally
		{
			connection.disconnect();
		}
	}

	public String getContent()
	{
		return content;
	}
}
