package syteto.webadmininterface;

import syteto.femtowebserver.httpd.HttpRequest;
import syteto.femtowebserver.httpd.HttpResponse;
import syteto.femtowebserver.httpd.HttpdProperties;
import syteto.femtowebserver.httpd.HttpdWebletInterface;
import syteto.utils.HttpTestURL;
import syteto.utils.PerformanceDataRecord;

import java.io.IOException;
import java.util.StringTokenizer;

/**
 * The response content of an error snapshot of a loaded result (key, dataRecordIndex,
 * failureInfoIndex): with direct=1 shown inline in its own content type, else a download.
 */
public class AnalyseLoadtestDownloadContentWeblet implements HttpdWebletInterface
{

	public void execute(HttpRequest request, HttpResponse response, HttpdProperties httpdProperties) throws Exception
	{
		HttpTestURL httpTestURL = getFailedUrl(request);
		if (httpTestURL == null)
		{
			response.println("[no content available]");
			return;
		}

		// the file name: the last segment of the URL path
		String localFileName = "UnknowFileName";
		String fullFileName = httpTestURL.getRequestFile();
		if (fullFileName != null && !fullFileName.endsWith("/"))
		{
			StringTokenizer stringTokenizer = new StringTokenizer(fullFileName, "/");
			while (stringTokenizer.hasMoreTokens())
				localFileName = stringTokenizer.nextToken();
		}
		sendContent(response, httpTestURL.getDecompressedContent(), localFileName, httpTestURL.getContentType(), request.getParameterAsInt("direct") == 1);
	}

	/** the failed call of the error snapshot that the parameters key, dataRecordIndex and failureInfoIndex name; null if the result is not loaded */
	static HttpTestURL getFailedUrl(HttpRequest request) throws IOException
	{
		AnalyseLoadtestResultCacheItem item = AnalyseLoadtestResultCache.getItem(request.getParameter("key"));
		if (item == null)
			return null;
		PerformanceDataRecord dataRecord = item.getPerformanceData().getPerformanceDataRecord()[request.getParameterAsInt("dataRecordIndex")];
		return dataRecord.getFailedUrl(dataRecord.getFailureInfo()[request.getParameterAsInt("failureInfoIndex")]);
	}

	/**
	 * Sends the content: inline in its content type (sandboxed) if direct, else as download under
	 * the file name, which gets the extension of the content type if it has none.
	 */
	static void sendContent(HttpResponse response, byte[] content, String localFileName, String contentType, boolean direct)
	{
		if (!direct)
		{
			if (localFileName.indexOf(".") == -1 && contentType != null)
			{
				for (int i = 1; i < HttpdProperties.EXTENDED_MIME_MAPPING.length; i++)
				{
					if (contentType.equalsIgnoreCase(HttpdProperties.EXTENDED_MIME_MAPPING[i][1]))
					{
						localFileName += "." + HttpdProperties.EXTENDED_MIME_MAPPING[i][0];
						break;
					}
				}
			}
			response.setContentType("application/force-download; name=\"" + localFileName + "\"");
			response.setAdditionalHeaderField("Content-Transfer-Encoding", "binary");
			response.setAdditionalHeaderField("Content-Disposition", "attachment; filename=\"" + localFileName + "\"");
		}
		else
		{
			if (contentType != null)
				response.setContentType(contentType);
			response.setAdditionalHeaderField("Content-Security-Policy", "sandbox");
			response.setAdditionalHeaderField("X-Content-Type-Options", "nosniff");
		}
		response.setAdditionalHeaderField("Expires", "0");
		response.setAdditionalHeaderField("Cache-Control", "no-cache, must-revalidate");
		response.setAdditionalHeaderField("Pragma", "no-cache");
		response.setContent(content);
	}

}
