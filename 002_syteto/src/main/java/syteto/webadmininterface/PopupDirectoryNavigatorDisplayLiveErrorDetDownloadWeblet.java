package syteto.webadmininterface;

import syteto.execagent.ExecAgentConnectDataItem;
import syteto.execagent.ExecAgentFailureInfoListEntry;
import syteto.execagent.ExecAgentNetCmd;
import syteto.femtowebserver.httpd.HttpRequest;
import syteto.femtowebserver.httpd.HttpResponse;
import syteto.femtowebserver.httpd.HttpdProperties;
import syteto.femtowebserver.httpd.HttpdWebletInterface;
import syteto.utils.HttpTestURL;

import java.util.StringTokenizer;

/**
* Weblet for displaying response and request content of captured response errors.<p>
*/

public class PopupDirectoryNavigatorDisplayLiveErrorDetDownloadWeblet implements HttpdWebletInterface
{

/**
* execute weblet.<p>
*
* @param request HTTP request
* @param response HTTP response
* @param httpdProperties HTTP server properties
* @exception Exception if an error occurs
*/

	public void execute(HttpRequest request, HttpResponse response, HttpdProperties httpdProperties) throws Exception
	{

// get parameters

		long execAgentId = request.getParameterAsLong("execAgentId");
		int jobId = request.getParameterAsInt("jobId");
		int dataRecordIndex = request.getParameterAsInt("dataRecordIndex");
		int failureInfoIndex = request.getParameterAsInt("failureInfoIndex");
		boolean directDownload = false;
		// Any value other than 1 for "direct" serves the content as an attachment download.
		if(request.getParameterAsInt("direct") == 1) directDownload = true;

// generate exec agent objects

		ExecAgentConnectDataItem execAgentConnectDataItem = WebAdmin.getExecAgentConnectDataList().getDataItem(execAgentId);
		ExecAgentNetCmd execAgent = new ExecAgentNetCmd(execAgentConnectDataItem);

// get failure information

		ExecAgentFailureInfoListEntry execAgentFailureInfoListEntry = execAgent.getFailureInfo(jobId, dataRecordIndex, failureInfoIndex);
		execAgentFailureInfoListEntry.getFailureInfo();
		HttpTestURL httpTestURL = execAgentFailureInfoListEntry.getHttpTestURL();
		String contentType = httpTestURL.getContentType();

// response content

		if(directDownload == false)
		{

// get the file name

			String localFileName = "";

// support full URL path and remote file name

			String fullFileName = httpTestURL.getRequestFile();
			// A missing path, or one ending in a slash, gets a fixed placeholder name; otherwise
			// the last path segment is used, so "/a/b/report" gives "report".
			if(fullFileName == null) fullFileName = "UnknowFileName";

// no file name if the path ends with a slash

			if(fullFileName.endsWith("/")) fullFileName = "UnknowFileName";

// get the file name from the full file name

			java.util.StringTokenizer stringTokenizer = new java.util.StringTokenizer(new String(fullFileName), "/");
			while(stringTokenizer.hasMoreTokens()) localFileName = stringTokenizer.nextToken();

// add file extension (if not already defined) according to content type

			if(localFileName.indexOf(".") == -1 && contentType != null)
			{
				// Row 0 of the mapping is skipped. The first row whose second column matches the
				// content type (ignoring case) supplies the extension from its first column; this
				// only happens when the name has no dot.
				for(int i = 1; i < httpdProperties.EXTENDED_MIME_MAPPING.length; i++)
				{
					if(contentType.equalsIgnoreCase(httpdProperties.EXTENDED_MIME_MAPPING[i][1]))
					{
						localFileName += "." + httpdProperties.EXTENDED_MIME_MAPPING[i][0];
						break;
					}
				}
			}

// set content type

			response.setContentType("application/force-download; name=\"" + localFileName + "\"");
			response.setAdditionalHeaderField("Content-Transfer-Encoding", "binary");
			response.setAdditionalHeaderField("Content-Disposition", "attachment; filename=\"" + localFileName + "\"");

		}

// set original content type

		else
		{
			// Inline display uses the captured response's content type. The sandbox policy and
			// nosniff tell the browser to apply sandbox restrictions and not to guess a different
			// type.
			if(contentType != null) response.setContentType(contentType);
			response.setAdditionalHeaderField("Content-Security-Policy", "sandbox");
			response.setAdditionalHeaderField("X-Content-Type-Options", "nosniff");
		}
		// The no-cache headers are sent in both branches.
		response.setAdditionalHeaderField("Expires", "0");
		response.setAdditionalHeaderField("Cache-Control", "no-cache, must-revalidate");
		response.setAdditionalHeaderField("Pragma", "no-cache");

// set content

		response.setContent(httpTestURL.getDecompressedContent());

	}

}
