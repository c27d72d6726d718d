/*
 * Returns the configured first-page report footer, with the {$prxVersion} placeholder replaced by
 * fixed version text and the result passed through Lib.htmlToUnicode.
 */
package syteto.report;

import syteto.femtowebserver.httpd.HttpRequest;
import syteto.femtowebserver.httpd.HttpdProperties;
import syteto.femtowebserver.httpd.HttpdSssiInterface;
import syteto.utils.Lib;
import syteto.webadmininterface.WebAdmin;

public class FirstPageFooterSSSI implements HttpdSssiInterface {

	public FirstPageFooterSSSI() {
	}

	public String execute(String[] args, HttpRequest request, HttpdProperties httpdProperties) throws Exception {

		String pageFooter = WebAdmin.getWebAdminJavaSetup().reportFirstPageFooter;
 
		String pageFooterFinal = null;

		pageFooterFinal = Lib.replaceTextPattern(pageFooter,"{$prxVersion}","V4.6-Z",0);
		pageFooterFinal = Lib.htmlToUnicode(pageFooterFinal);

		return pageFooterFinal;
	}

}
