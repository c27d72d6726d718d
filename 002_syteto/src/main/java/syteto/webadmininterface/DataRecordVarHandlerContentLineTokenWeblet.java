package syteto.webadmininterface;

import syteto.femtowebserver.httpd.HttpRequest;
import syteto.femtowebserver.httpd.HttpResponse;
import syteto.femtowebserver.httpd.HttpdProperties;
import syteto.femtowebserver.httpd.HttpdWebletInterface;
import syteto.proxysniffer.ProxyDataRecord;

/**
 * Popup of the var handler's "Extract Var from XML data" and "Extract Var from HTTP Header Field"
 * forms (PopupContentLineToken): the recorded value at the XML path (xmlPath, xmlOccurrence,
 * xmlAttributeName; of JSON data with extractFromJsonData=1) or of the response header field
 * fieldName, split into its tokens by delimiterChars. Picking a token sets its number in the form
 * of the opener and chooses token extraction.
 */
public class DataRecordVarHandlerContentLineTokenWeblet implements HttpdWebletInterface {

	public void execute(HttpRequest req, HttpResponse res, HttpdProperties props) throws Exception {
		ProxyDataRecord record = DataRecordVarHandlerTextLineTokenWeblet.record(req);
		syteto.proxysniffer.HttpResponse response = record == null ? null : record.getHttpResponse();
		String value = null;
		String title = "Header Field";
		if (response != null && req.getParameterString("xmlPath").length() > 0) {
			String attribute = req.getParameterString("xmlAttributeName");
			value = DataRecordVarHandlerIframeWeblet.xmlValue(response.getContentString(), req.getParameterAsInt("extractFromJsonData") == 1, req.getParameterString("xmlPath"),
				req.getParameterAsInt("xmlOccurrence"), attribute.length() == 0 ? null : attribute);
			title = "XML Value";
		}
		else if (response != null)
			value = response.getHeaderField(req.getParameterString("fieldName"));
		DataRecordVarHandlerTextLineTokenWeblet.printTokens(req, res, title, value, true);
	}
}
