package syteto.webadmininterface;

import syteto.execagent.ExecAgentConnectDataItem;
import syteto.execagent.ExecAgentFailureInfoListEntry;
import syteto.execagent.ExecAgentNetCmd;
import syteto.femtowebserver.httpd.HttpRequest;
import syteto.femtowebserver.httpd.HttpResponse;
import syteto.femtowebserver.httpd.HttpdProperties;
import syteto.femtowebserver.httpd.HttpdWebletInterface;
import syteto.generator.RequestDispositionBuffer;

/**
* Weblet for displaying response and request content of captured response errors.<p>
*/

public class PopupDirectoryNavigatorDisplayLiveErrorDetRequestWeblet implements HttpdWebletInterface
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
		// The content type comes from a request parameter, not from the captured data; it picks
		// both the file extension and the inline type.
		String contentType = request.getParameter("contentType");
		// -1 means the whole request body. Any other value picks that zero-based fragment of the
		// multipart body, and an index out of range throws.
		int multipartFragmentNr = request.getParameterAsInt("multipartFragmentNr");
		boolean directDownload = false;
		if(request.getParameterAsInt("direct") == 1) directDownload = true;

// generate exec agent objects

		ExecAgentConnectDataItem execAgentConnectDataItem = WebAdmin.getExecAgentConnectDataList().getDataItem(execAgentId);
		ExecAgentNetCmd execAgent = new ExecAgentNetCmd(execAgentConnectDataItem);

// get failure information

		ExecAgentFailureInfoListEntry execAgentFailureInfoListEntry = execAgent.getFailureInfo(jobId, dataRecordIndex, failureInfoIndex);
		execAgentFailureInfoListEntry.getFailureInfo();

// get full content

		byte byteArray[] = execAgentFailureInfoListEntry.getHttpTestURL().getRequestContent();

// fragment nr

		if(multipartFragmentNr != -1) byteArray = (byte[])new syteto.generator.RequestDispositionBuffer(byteArray).getFragmentVector().elementAt(multipartFragmentNr);

// direct download ?

		if(directDownload == false)
		{

// file name

			String localFileName = "download";

// add file extension (if not already defined) according to content type

			if(localFileName.indexOf(".") == -1 && contentType != null)
			{
				// The name is always "download", so an extension is added whenever the content
				// type matches a mapping row; the search starts at row 1.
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
			// Inline display applies the sandbox policy and nosniff so the browser uses the given
			// type without guessing another.
			if(contentType != null) response.setContentType(contentType);
			response.setAdditionalHeaderField("Content-Security-Policy", "sandbox");
			response.setAdditionalHeaderField("X-Content-Type-Options", "nosniff");
		}

		// The no-cache headers are sent for both download and inline display.
		response.setAdditionalHeaderField("Expires", "0");
		response.setAdditionalHeaderField("Cache-Control", "no-cache, must-revalidate");
		response.setAdditionalHeaderField("Pragma", "no-cache");

// set content

		response.setContent(byteArray);

	}

}
