package syteto.webadmininterface;

import syteto.femtowebserver.httpd.HttpRequest;
import syteto.femtowebserver.httpd.HttpResponse;
import syteto.femtowebserver.httpd.HttpdProperties;
import syteto.femtowebserver.httpd.HttpdWebletInterface;
import syteto.proxysniffer.ProxyDataRecord;

/**
 * Popup of the var handler's "Extract Var from Redirection Pattern" form (PopupRedirectToken):
 * the redirection (Location) of the recorded response split into its tokens by delimiterChars.
 * Picking a token sets its number in the form of the opener.
 */
public class DataRecordVarHandlerRedirectTokenWeblet implements HttpdWebletInterface {

	public void execute(HttpRequest req, HttpResponse res, HttpdProperties props) throws Exception {
		ProxyDataRecord record = DataRecordVarHandlerTextLineTokenWeblet.record(req);
		String location = (record == null || record.getHttpResponse() == null) ? null : record.getHttpResponse().getHeaderField("location");
		DataRecordVarHandlerTextLineTokenWeblet.printTokens(req, res, "Redirection", location, false);
	}
}
