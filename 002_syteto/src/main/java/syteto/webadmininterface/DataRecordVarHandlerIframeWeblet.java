/*
 * Renders and edits the var handler frame for one recorded item of a proxy recording. On each
 * request, execute reads the parameters and opens a ProxyAdminNetCmd to the admin host. It fetches
 * the var handler and the var source handler, applies the posted action to them and sends a
 * changed handler back with setVarHandler or setVarSourceHandler. It then writes HTML: a form or
 * warning, the vars of the item and the lists of all vars and sources. Vars get values from
 * extractors, each tied to a var source by its unique key (a recorded item, input file, user input
 * field or plug-in), and are written into requests by assigners tied to a record id. The
 * DisplayListCache kept in the session maps record ids to display indexes and supplies the items
 * that the "in all recorded requests" helpers scan.
 */
package syteto.webadmininterface;
import syteto.femtowebserver.httpd.HttpRequest;
import syteto.femtowebserver.httpd.HttpResponse;
import syteto.femtowebserver.httpd.HttpdProperties;
import syteto.femtowebserver.httpd.HttpdWebletInterface;
import syteto.proxysniffer.ProxyAdminNetCmd;
import syteto.proxysniffer.ProxyDataRecord;
import syteto.proxysniffer.ProxySnifferVarAssignerDataInstance;
import syteto.proxysniffer.ProxySnifferVar;
import syteto.proxysniffer.ProxySnifferVarHandler;
import syteto.utils.Lib;
import java.io.IOException;
import syteto.proxysniffer.ProxySnifferVarExtractorDataInstance;
import syteto.proxysniffer.ProxySnifferVarSourceDataInstance;
import syteto.proxysniffer.ProxySnifferVarSourceHandler;
import syteto.proxysniffer.ProxySnifferVarAssignerRequestContentBinaryPatternEncDec;
import syteto.proxysniffer.ProxySnifferVarAssignerRequestContentTextPattern;
import syteto.proxysniffer.ProxySnifferVarAssignerRequestFileTextPattern;
import syteto.proxysniffer.ProxySnifferVarAssignerRequestHeader;
import java.net.URLDecoder;
import java.net.URLEncoder;
import syteto.proxysniffer.ProxySnifferVarAssignerRequestHeaderTextPattern;
import syteto.proxysniffer.ProxySnifferVarSourceTextfile;
import syteto.utils.ZoneTime;
import java.io.File;
import java.util.Vector;
import syteto.proxysniffer.ProxySnifferVarExtractorInputFile;
import syteto.proxysniffer.ProxySnifferVarHandlerDupScopeException;
import syteto.proxysniffer.ProxySnifferVarHandlerInvNameException;
import syteto.proxysniffer.ProxySnifferVarHandlerKeywordException;
import syteto.proxysniffer.ProxySnifferVarSourceRecordedUrl;
import syteto.proxysniffer.ProxySnifferVarExtractorHttpStatusCode;
import syteto.proxysniffer.ProxySnifferVarExtractorRedirectionPattern;
import syteto.proxysniffer.ProxySnifferVarExtractorResponseContent;
import syteto.proxysniffer.ProxySnifferVarExtractorResponseHeader;
import syteto.proxysniffer.ProxySnifferVarExtractorTextLinePattern;
import syteto.proxysniffer.ProxySnifferVarExtractorUrlRedirection;
import syteto.proxysniffer.ProxySnifferVarExtractorXml;
import syteto.proxysniffer.ProxySnifferVarExtractorAmfDataByTreeKey;
import syteto.utils.ParseUrlCgi;
import syteto.utils.TextLineTokenExtractor;
import syteto.utils.TextLineTokenExtractorException;
import syteto.utils.TextLineTokenExtractorItem;
import syteto.utils.XmlContentParser;
import syteto.utils.Base64Encoder;
import syteto.utils.Base64Decoder;
import syteto.proxysniffer.ProxySnifferVarAssignerRequestTarget;
import syteto.proxysniffer.ProxySnifferVarAssignerRequestXml;
import syteto.proxysniffer.ProxySnifferVarExtractorUserInputField;
import syteto.proxysniffer.ProxySnifferVarSourceUserInputField;
import syteto.proxysniffer.ProxySnifferVarSourceLoadtestPlugin;

public class DataRecordVarHandlerIframeWeblet implements HttpdWebletInterface  {

	/**
	 * The var handler frame of a recorded item (index = position in the recording, or
	 * displayIndex = as the recorder view shows it). The action parameter selects the view:
	 * modifyExtractVarErrorHandling applies the error handling form of a var (javaVarName) and
	 * shows the vars again, extractVarErrorHandling shows that form, assignVarMenu and
	 * extractVarMenu show the vars that can be assigned to or extracted from the item (with the
	 * hints for the var extractor type varExtractorType). askCreateNewVar, setInputFile and
	 * assignVarMenu show their form above the vars, which posts back as createNewVar, addInputFile
	 * and assignVar, as extractVarMenu shows the form of its extractor, which posts back as
	 * extractVar (askCreateNewVar also defines an initial value, such as a date and time);
	 * askUrlRewriting is the assign menu of the URL path (varAssignerType 14), askUserInputField
	 * shows the form of a user input field (addUserInputField), askDeleteAllVars asks before
	 * deleteAllVars; deleteVar and deleteVarSource delete a var or an input file, user input field
	 * or plug-in, varExtractDetails and varAssignDetails list where a var is extracted and
	 * assigned. Below the vars of the item all vars, input files, user input fields and plug-ins
	 * are listed (askLoadtestPlugin and jumpToVarHandlerBottom scroll there). A var that a form
	 * defined, extracted or assigned is checked first: a var assigned before it is extracted,
	 * assigned but never extracted, or neither, shows a warning instead of the vars.
	 */
	public void execute(HttpRequest httpRequest, HttpResponse httpResponse, HttpdProperties httpdProperties) throws Exception {
		// An index of -1 is treated as "not given" by the record lookup below, so links that carry
		// only displayIndex still reach the item through the display list cache.
		int index = httpRequest.getParameterAsInt("index");
		int displayIndex = httpRequest.getParameterAsInt("displayIndex");
		String action = httpRequest.getParameterString("action");
		// For most actions this names one var. For addInputFile it holds the column var names
		// separated by spaces or commas. It is trimmed so a leading blank cannot produce an empty
		// first name when addInputFile splits it.
		String javaVarName = httpRequest.getParameterString("javaVarName").trim();

		// A new admin connection is opened for each request. Every action that changes vars or
		// sources sends the changed handler back through setVarHandler or setVarSourceHandler on
		// this same connection before the page is finished.
		ProxyAdminNetCmd proxyNetCmd = new ProxyAdminNetCmd(WebAdmin.adminHost, WebAdmin.adminPort);
		ProxySnifferVarHandler varHandler = proxyNetCmd.getVarHandler();
		ProxySnifferVarSourceHandler varSourceHandler = proxyNetCmd.getVarSourceHandler();

		// index takes precedence over displayIndex. When both are -1, or the display index is not
		// in the cache, record stays null and the page ends at the "no longer valid" message,
		// except for the paths that return earlier.
		ProxyDataRecord record = null;
		if (index != -1) {
			record = proxyNetCmd.getRecordVectorElement(index);
		}
		else if (displayIndex != -1) {
			// The display list cache is read from the session, so a displayIndex only works after
			// the recorder view has filled it. An unknown index yields a null item and so a null
			// record.
			DisplayListCache displayListCache = new DisplayListCache();
			displayListCache.getFromSession(httpRequest);
			DisplayListCacheItem item = displayListCache.get(displayIndex);
			if (item != null) record = item.getProxyDataRecord();
		}

		// The header goes out before any action runs, so that error forms written by addVar,
		// createNewVar or extractVar end up inside the page body and script block.
		htmlHeader(httpRequest, httpResponse);

		// Saving the error handling form comes first. The action is then cleared, so the rest of
		// execute renders the plain view, with the var highlighted through the
		// jumpToVarHandlerVarName field posted by that form.
		if (action.equalsIgnoreCase("modifyExtractVarErrorHandling")) {
			modifyExtractVarErrorHandling(httpRequest, httpResponse, index, displayIndex, proxyNetCmd, varHandler, javaVarName);
			action = "";
		}

		// The error handling form replaces the whole page. An unknown var name falls through to
		// the normal view instead of showing an empty form.
		if (action.equalsIgnoreCase("extractVarErrorHandling")) {
			ProxySnifferVar var = varHandler.getVar(javaVarName);
			if (var != null) {
				displayExtractVarErrorHandling(httpRequest, httpResponse, index, displayIndex, var);
				htmlFooter(httpResponse);
				return;
			}
		}

		// This sorted snapshot feeds the assign menu's var list, the "delete all" count and the
		// delete loop. It is read again at the end, because actions may add or remove vars in
		// between.
		ProxySnifferVar[] vars = varHandler.getVars();
		ProxySnifferVarHandler.sortByName(vars);

		// Both assign menus need a var to pick from. The check runs before the record check, so
		// with zero vars this error appears even when the recorded item is no longer valid.
		if ((action.equalsIgnoreCase("assignVarMenu") || action.equalsIgnoreCase("askUrlRewriting")) && (vars.length == 0)) {
			displayErrorNotEnoughVarsDefind(httpRequest, httpResponse, vars.length, index, displayIndex);
			htmlFooter(httpResponse);
			return;
		}

		// Every action below needs the record, either for its id or for its recorded request and
		// response. That includes pure deletes, which still stop here when the item has
		// disappeared.
		if (record == null) {
			response(httpResponse, "<B><FONT COLOR=\"RED\">Recorded item no longer valid !</FONT></B>");
			htmlFooter(httpResponse);
			return;
		}

		// Extractor type 21 (text line pattern) gets an explanatory example printed above its
		// form.
		if (action.equalsIgnoreCase("extractVarMenu") && (httpRequest.getParameterAsInt("varExtractorType") == 21)) {
			displayHintExtractVarFromTextLinePattern(httpResponse);
		}
		if (action.equalsIgnoreCase("extractVarMenu"))
			displayExtractVarForm(httpRequest, httpResponse, index, displayIndex, record);

		// the forms of the menus post back with the action that applies them; an input error ends the page
		if ((action.equalsIgnoreCase("createNewVar") && !createNewVar(httpRequest, httpResponse, proxyNetCmd, varHandler, javaVarName))
				|| (action.equalsIgnoreCase("extractVar") && !extractVar(httpRequest, httpResponse, proxyNetCmd, varHandler, varSourceHandler, record, javaVarName))
				|| (action.equalsIgnoreCase("addInputFile") && !addInputFile(httpRequest, httpResponse, proxyNetCmd, varHandler, varSourceHandler, javaVarName))) {
			// The equalsIgnoreCase test is evaluated first in each pair, so only the handler of
			// the posted action runs. A handler returns false after it has printed its own error
			// form, and the page then ends without the var lists.
			htmlFooter(httpResponse);
			return;
		}
		// A user input field needs a label and a valid var name. On failure the error form already
		// printed is the whole page.
		if (action.equalsIgnoreCase("addUserInputField") && !addUserInputField(httpRequest, httpResponse, proxyNetCmd, varHandler, varSourceHandler, javaVarName)) {
			htmlFooter(httpResponse);
			return;
		}
		// assignVar prints nothing on bad input; it returns without adding an assigner, and the
		// page continues as if nothing was posted.
		if (action.equalsIgnoreCase("assignVar"))
			assignVar(httpRequest, proxyNetCmd, varHandler, record, javaVarName);
		// deleteAllVars removes every var of the snapshot. deleteVar removes only the var whose
		// name equals javaVarName exactly, with case counting. An unknown name removes nothing,
		// but both handlers are still cleaned up and sent back.
		if (action.equalsIgnoreCase("deleteVar") || action.equalsIgnoreCase("deleteAllVars")) {
			for (int i = 0; i < vars.length; i++)
				if (action.equalsIgnoreCase("deleteAllVars") || vars[i].getName().equals(javaVarName))
					varHandler.removeVar(vars[i].getName());
			varSourceHandler.cleanup(varHandler);
			proxyNetCmd.setVarSourceHandler(varSourceHandler);
			proxyNetCmd.setVarHandler(varHandler);
		}
		if (action.equalsIgnoreCase("deleteVarSource")) {
			// varSourceKeyB64 carries the source's unique key, encoded with
			// Base64Encoder.encodeForCGI by displayAllVarsAndSources. It is decoded here to find
			// the source. An unknown key leaves both handlers untouched.
			ProxySnifferVarSourceDataInstance source = varSourceHandler.getVarSource(new Base64Decoder(httpRequest.getParameterString("varSourceKeyB64"), true).processString());
			if (source != null) {
				varSourceHandler.removeVarSource(source);
				// After the source is gone, the var handler is cleaned up against the remaining
				// sources, and both handlers are sent back in the same order used for the other
				// actions.
				varHandler.cleanupVarExtractors(varSourceHandler);
				proxyNetCmd.setVarSourceHandler(varSourceHandler);
				proxyNetCmd.setVarHandler(varHandler);
			}
		}
		// The check runs after the action has been applied, with the var looked up again so its
		// new extractor or assigner counts. When a warning is printed, its Continue form replaces
		// the var lists.
		if ((action.equalsIgnoreCase("createNewVar") || action.equalsIgnoreCase("extractVar") || action.equalsIgnoreCase("assignVar"))
				&& displayVarUsageWarning(httpRequest, httpResponse, varHandler.getVar(javaVarName), varSourceHandler)) {
			htmlFooter(httpResponse);
			return;
		}
		// URL rewriting always uses assigner type 14 (URL path pattern). The other menus take
		// varAssignerType from the link, and for the forms that do not assign, the value is not
		// used.
		if (action.equalsIgnoreCase("askCreateNewVar") || action.equalsIgnoreCase("setInputFile") || action.equalsIgnoreCase("assignVarMenu")
				|| action.equalsIgnoreCase("askUrlRewriting") || action.equalsIgnoreCase("askUserInputField") || action.equalsIgnoreCase("askDeleteAllVars"))
			displayMenuForm(httpRequest, httpResponse, index, displayIndex, action, vars, record, action.equalsIgnoreCase("askUrlRewriting") ? 14 : httpRequest.getParameterAsInt("varAssignerType"));
		if (action.equalsIgnoreCase("varExtractDetails") || action.equalsIgnoreCase("varAssignDetails"))
			displayVarDetails(httpRequest, httpResponse, varHandler.getVar(javaVarName), action.equalsIgnoreCase("varExtractDetails"), varSourceHandler);
		// The vars are read again so the lists show the effect of the create, extract, assign or
		// delete that just ran.
		vars = varHandler.getVars();
		ProxySnifferVarHandler.sortByName(vars);

		// The vars of this item come first, followed by the lists of all vars and sources, which
		// end at the varHandlerBottom anchor.
		displayVarsOfRecord(httpRequest, httpResponse, index, displayIndex, record, varHandler, vars, varSourceHandler);
		displayAllVarsAndSources(httpRequest, httpResponse, index, displayIndex, vars, varSourceHandler);
		// Setting location.hash scrolls the frame to the anchor that displayAllVarsAndSources
		// writes above its table.
		if (httpRequest.getParameterAsInt("jumpToVarHandlerBottom") == 1 || action.equalsIgnoreCase("askLoadtestPlugin"))
			httpResponse.println("<script type=\"text/javascript\">location.hash = 'varHandlerBottom';</script>");
		htmlFooter(httpResponse);
	}

	/**
	 * The warning for the var that a form defined, extracted or assigned, if it is assigned to an
	 * item before (or at) the first item it is extracted from, assigned but neither extracted nor
	 * given an initial value, or neither extracted, assigned nor given an initial value. Returns
	 * whether a warning was shown.
	 */
	private static boolean displayVarUsageWarning(HttpRequest req, HttpResponse resp, ProxySnifferVar var, ProxySnifferVarSourceHandler varSourceHandler) {
		// A var with any initial value type other than 0 has a value from the start, so neither
		// missing extractors nor assigner order can make it fail. Null (no such var) also shows no
		// warning.
		if (var == null || var.getInitialValueType() != 0)
			return false;
		ProxySnifferVarExtractorDataInstance[] extractors = var.getVarExtractors();
		ProxySnifferVarAssignerDataInstance[] assigners = var.getVarAssigners();
		// Without extractors there are two cases. No assigners either means the var is unused;
		// assigners alone mean the value assigned is never set.
		if (extractors.length == 0) {
			if (assigners.length == 0)
				displayVarHandlerUnusedVar(req, resp);
			else
				displayVarHandlerHasOnlyAssigner(req, resp);
			return true;
		}
		DisplayListCache displayListCache = new DisplayListCache();
		displayListCache.getFromSession(req);
		// firstExtract keeps the smallest display index of an item the var is extracted from.
		// Example: extracted at items 5 and 9, assigned at 3 gives 3 <= 5, so a warning. Assigned
		// at 5 also warns, because an item's request is sent before its response is extracted
		// from. If no extracting item is in the cache, firstExtract stays Integer.MAX_VALUE and
		// any listed assigner warns.
		int firstExtract = Integer.MAX_VALUE;
		for (int i = 0; i < extractors.length; i++) {
			ProxySnifferVarSourceDataInstance source = extractors[i].getVarSource(varSourceHandler);
			// Source type 1 is a recorded item, and the cast to ProxySnifferVarSourceRecordedUrl
			// below relies on that check.
			if (source == null || source.getSourceType() != 1)
				return false;     // an input file, user input field or plug-in gives the value before the first item
			DisplayListCacheItem item = displayListCache.getItem(((ProxySnifferVarSourceRecordedUrl) source).getDataRecordId());
			if (item != null)
				firstExtract = Math.min(firstExtract, item.getDisplayIndex());
		}
		// Assigners on items that are not in the display list cache are ignored, because they have
		// no display index to compare.
		for (int i = 0; i < assigners.length; i++) {
			DisplayListCacheItem item = displayListCache.getItem(assigners[i].getDataRecordId());
			if (item != null && item.getDisplayIndex() <= firstExtract) {
				displayVarHandlerWrongAssignerOrder(req, resp);
				return true;
			}
		}
		return false;
	}

	/** The extractors (or the assigners) of the var: their type, recorded value and item. */
	private static void displayVarDetails(HttpRequest req, HttpResponse resp, ProxySnifferVar var, boolean extractors, ProxySnifferVarSourceHandler varSourceHandler) {
		// Without a var there is nothing to list, and the page goes on to the var lists.
		if (var == null)
			return;
		// The cache turns the record ids of extractors and assigners into the item numbers the
		// recorder view shows.
		DisplayListCache displayListCache = new DisplayListCache();
		displayListCache.getFromSession(req);
		resp.println("<B>Var " + Lib.toHtmlText(var.getName()) + " [" + ProxySnifferVar.scopeToString(var.getScope()) + " var]: " + (extractors ? "Extracted from" : "Assigned to") + "</B><BR>");
		resp.println("<TABLE BORDER=0 CELLPADDING=1 CELLSPACING=1><TR BGCOLOR=\"#CCCCCC\"><TD NOWRAP><B>Item</B></TD><TD NOWRAP><B>" + (extractors ? "Extractor" : "Assigner") + "</B></TD><TD NOWRAP><B>Recorded Value</B></TD></TR>");
		if (extractors) {
			// An initial value is listed as an extra row with no item, before the extractors.
			if (var.getInitialValueType() != 0)
				resp.println("<TR BGCOLOR=\"#EEEEEE\"><TD NOWRAP>&nbsp;</TD><TD NOWRAP>Initial Value</TD><TD NOWRAP>" + Lib.toHtmlText(ProxySnifferVar.initialValueTypeToString(var.getInitialValueType())) + "</TD></TR>");
			ProxySnifferVarExtractorDataInstance[] list = var.getVarExtractors();
			for (int i = 0; i < list.length; i++) {
				ProxySnifferVarSourceDataInstance source = list[i].getVarSource(varSourceHandler);
				// Only recorded-item sources (type 1) have a record id. An input file, user input
				// field or plug-in source leaves the item column blank.
				DisplayListCacheItem item = (source != null && source.getSourceType() == 1) ? displayListCache.getItem(((ProxySnifferVarSourceRecordedUrl) source).getDataRecordId()) : null;
				resp.println("<TR BGCOLOR=\"#EEEEEE\"><TD NOWRAP>" + (item == null ? "&nbsp;" : "" + item.getDisplayIndex()) + "</TD><TD NOWRAP>" + list[i].extractorTypeToString() + "</TD><TD NOWRAP>" + Lib.toHtmlText(nullToBlank(list[i].getRecordedValue())) + "</TD></TR>");
			}
		}
		else {
			ProxySnifferVarAssignerDataInstance[] list = var.getVarAssigners();
			for (int i = 0; i < list.length; i++) {
				// Record ids no longer in the display list show a blank item number.
				DisplayListCacheItem item = displayListCache.getItem(list[i].getDataRecordId());
				resp.println("<TR BGCOLOR=\"#EEEEEE\"><TD NOWRAP>" + (item == null ? "&nbsp;" : "" + item.getDisplayIndex()) + "</TD><TD NOWRAP>" + assignerTypeToString(list[i].getAssignerType()) + "</TD><TD NOWRAP>" + Lib.toHtmlText(nullToBlank(list[i].getReordedValue())) + "</TD></TR>");
			}
		}
		resp.println("</TABLE><HR SIZE=1>");
	}

	/**
	 * Maps the numeric assigner type of an assigner to the label of the details table. Any code
	 * not listed here shows "Unknown".
	 */
	private static String assignerTypeToString(int assignerType) {
		switch (assignerType) {
			case 1:  return "Request Protocol";
			case 2:  return "Request Host";
			case 3:  return "Request Port";
			case 11: return "Request Content Text Line Pattern";
			case 12: return "Multipart Item";
			case 13: return "Request Content Text Pattern";
			case 14: return "URL Path Text Pattern";
			case 15: return "Request Content Binary Pattern";
			case 16: return "HTTP Header Field";
			case 17: return "HTTP Header Text Pattern";
			case 18: return "XML Data";
			case 20: return "URL Parameter";
			case 21: return "Request Content Item";
			case 30: return "AMF Data";
			case 70: return "Load Test Plug-In";
			default: return "Unknown";
		}
	}

	/**
	 * Below the vars of the item: all vars (their extract and assign details, delete), the input
	 * files (test, delete), the user input fields and the load test plug-ins (delete).
	 */
	private void displayAllVarsAndSources(HttpRequest req, HttpResponse resp, int index, int displayIndex, ProxySnifferVar[] vars, ProxySnifferVarSourceHandler varSourceHandler) {
		// Every link below reuses index and displayIndex, so it reopens the same item. The var
		// name is URL-encoded inside the query, and then the whole URL is HTML-escaped for the
		// HREF attribute.
		String url = req.getRequest() + "?index=" + index + "&displayIndex=" + displayIndex;
		resp.println("<A NAME=\"varHandlerBottom\"></A><HR SIZE=1>");
		resp.println("<TABLE BORDER=0 CELLPADDING=1 CELLSPACING=1>");
		resp.println("<TR BGCOLOR=\"#CCCCCC\"><TD NOWRAP COLSPAN=2><B>All Vars</B></TD><TD NOWRAP><B>Scope</B></TD></TR>");
		for (int i = 0; i < vars.length; i++) {
			String var = "&javaVarName=" + URLEncoder.encode(vars[i].getName());
			resp.println("<TR BGCOLOR=\"#EEEEEE\"><TD NOWRAP>" + deleteVarImg(Lib.toHtmlText(url + "&action=deleteVar" + var)) + "</TD><TD NOWRAP>" + Lib.toHtmlText(vars[i].getName())
				+ "&nbsp;" + varExtractDetails(Lib.toHtmlText(url + "&action=varExtractDetails" + var)) + "&nbsp;" + varAssignDetails(Lib.toHtmlText(url + "&action=varAssignDetails" + var))
				+ "</TD><TD NOWRAP>" + ProxySnifferVar.scopeToString(vars[i].getScope()) + "</TD></TR>");
		}
		// Source type 2 holds the input files. The cast below assumes every source of that type is
		// a ProxySnifferVarSourceTextfile.
		ProxySnifferVarSourceDataInstance[] files = varSourceHandler.getVarSources(2);
		resp.println("<TR BGCOLOR=\"#CCCCCC\"><TD NOWRAP COLSPAN=2><B>Input Files</B> <A HREF=\"" + Lib.toHtmlText(url + "&action=setInputFile") + "\" class=\"smallFormText\">Add</A></TD><TD NOWRAP><B>Scope</B></TD></TR>");
		for (int i = 0; i < files.length; i++) {
			ProxySnifferVarSourceTextfile file = (ProxySnifferVarSourceTextfile) files[i];
			// The unique key goes into both the delete link and the test popup in the CGI-safe
			// Base64 form that the deleteVarSource action decodes.
			String key = Base64Encoder.encodeForCGI(file.getUniqueKey());
			resp.println("<TR BGCOLOR=\"#EEEEEE\"><TD NOWRAP>" + deleteFileImg(Lib.toHtmlText(url + "&action=deleteVarSource&varSourceKeyB64=" + key)) + "</TD><TD NOWRAP>" + Lib.toHtmlText(file.getFilename())
				+ "&nbsp;" + fileTestIcon("javascript:PopupTestInputFile('?uniqueKeyB64=" + key + "')") + "</TD><TD NOWRAP>" + file.getFileScopeText() + "</TD></TR>");
		}
		// Source type 3 holds the user input fields, listed with their var name and label. Type 5
		// below holds the load test plug-ins.
		ProxySnifferVarSourceDataInstance[] fields = varSourceHandler.getVarSources(3);
		resp.println("<TR BGCOLOR=\"#CCCCCC\"><TD NOWRAP COLSPAN=2><B>User Input Fields</B> <A HREF=\"" + Lib.toHtmlText(url + "&action=askUserInputField") + "\" class=\"smallFormText\">Add</A></TD><TD NOWRAP><B>Label</B></TD></TR>");
		for (int i = 0; i < fields.length; i++) {
			ProxySnifferVarSourceUserInputField field = (ProxySnifferVarSourceUserInputField) fields[i];
			resp.println("<TR BGCOLOR=\"#EEEEEE\"><TD NOWRAP>" + deleteUserInputImg(Lib.toHtmlText(url + "&action=deleteVarSource&varSourceKeyB64=" + Base64Encoder.encodeForCGI(field.getUniqueKey())))
				+ "</TD><TD NOWRAP>" + Lib.toHtmlText(field.getVarName()) + "</TD><TD NOWRAP>" + Lib.toHtmlText(field.getVarLabelText()) + "</TD></TR>");
		}
		ProxySnifferVarSourceDataInstance[] plugins = varSourceHandler.getVarSources(5);
		resp.println("<TR BGCOLOR=\"#CCCCCC\"><TD NOWRAP COLSPAN=3><B>Load Test Plug-Ins</B> <A HREF=\"javascript:PopupHelpPlugins()\" class=\"smallFormText\">Help</A></TD></TR>");
		for (int i = 0; i < plugins.length; i++) {
			ProxySnifferVarSourceLoadtestPlugin plugin = (ProxySnifferVarSourceLoadtestPlugin) plugins[i];
			resp.println("<TR BGCOLOR=\"#EEEEEE\"><TD NOWRAP>" + deleteLoadtestPluginImg(Lib.toHtmlText(url + "&action=deleteVarSource&varSourceKeyB64=" + Base64Encoder.encodeForCGI(plugin.getUniqueKey())))
				+ "</TD><TD NOWRAP COLSPAN=2>" + Lib.toHtmlText(plugin.getPluginClassName()) + "</TD></TR>");
		}
		resp.println("</TABLE>");
	}

	/** The user input field becomes a global var, prompted for when the load test starts. */
	private boolean addUserInputField(HttpRequest req, HttpResponse resp, ProxyAdminNetCmd proxyNetCmd, ProxySnifferVarHandler varHandler, ProxySnifferVarSourceHandler varSourceHandler, String name) throws IOException {
		// The label is what the user is prompted with, so a blank label is rejected before any var
		// is created.
		String label = req.getParameterString("varLabelText").trim();
		if (label.length() == 0) {
			displayVarHandlerInputError(req, resp, "label text required.", req.getRequest());
			return false;
		}
		// Scope 3 (global) is fixed for user input fields, whatever the form posts.
		ProxySnifferVar var = addVar(req, resp, varHandler, 3, name);
		if (var == null)
			return false;
		// The source is added first because the extractor refers to it by the unique key that
		// addVarSource hands back. The default value is stored trimmed.
		ProxySnifferVarSourceDataInstance source = varSourceHandler.addVarSource(new ProxySnifferVarSourceUserInputField(name, label, req.getParameterString("defaultValue").trim()));
		var.addVarExtractor(new ProxySnifferVarExtractorUserInputField(name, source.getUniqueKey()));
		// The source handler is sent before the var handler, so the extractor's key already names
		// an existing source.
		proxyNetCmd.setVarSourceHandler(varSourceHandler);
		proxyNetCmd.setVarHandler(varHandler);
		return true;
	}

	/**
	 * Appends a line break so that successive messages stack vertically.
	 */
	private static void response(HttpResponse httpResponse, String html) {
		httpResponse.println(html + "<BR>");
	}

	/**
	 * Closes the BODY opened by htmlHeader; each return path of execute calls it once.
	 */
	private static void htmlFooter(HttpResponse httpResponse) {
		httpResponse.println("</BODY>");
		httpResponse.println("</HTML>");
	}

	/**
	 * Lists the vars extracted from the item and the vars assigned to it. A var whose extraction
	 * has an error handling to show links its form; the var named by jumpToVarHandlerVarName is
	 * marked.
	 */
	private void displayVarsOfRecord(HttpRequest httpRequest, HttpResponse httpResponse, int index, int displayIndex, ProxyDataRecord record,
			ProxySnifferVarHandler varHandler, ProxySnifferVar[] vars, ProxySnifferVarSourceHandler varSourceHandler) {
		// The var named here gets a highlighted row, for example after returning from its error
		// handling form or a warning.
		String jumpToVarName = httpRequest.getParameterString("jumpToVarHandlerVarName");

		ProxySnifferVar[] extractingVars = new ProxySnifferVar[0];
		ProxySnifferVarExtractorDataInstance[] extractors = new ProxySnifferVarExtractorDataInstance[0];
		// Extractors are found by the item's recorded-URL source. Without such a source nothing is
		// extracted from this item and the extractor arrays stay empty.
		ProxySnifferVarSourceDataInstance recordSource = varSourceHandler.getRecordedUrlVarSource(record.getId());
		if (recordSource != null) {
			// The selection fills two parallel arrays, so extractingVars[e] belongs to
			// extractors[e]. The name loop below pairs them by that index.
			varHandler.selectVarsAndExtractors(recordSource.getUniqueKey());
			extractingVars = varHandler.getSelectedVars();
			extractors = varHandler.getSelectedVarExtractors();
		}
		// Assigners are selected by record id directly; assignedVars[a] pairs with assigners[a] in
		// the same way.
		varHandler.selectVarsAndAssigners(record.getId());
		ProxySnifferVar[] assignedVars = varHandler.getSelectedVars();
		ProxySnifferVarAssignerDataInstance[] assigners = varHandler.getSelectedVarAssigners();

		httpResponse.println("<TABLE BORDER=0 CELLPADDING=1 CELLSPACING=1>");
		httpResponse.println("<TR BGCOLOR=\"#CCCCCC\"><TD NOWRAP><B>Var</B></TD><TD NOWRAP><B>Extracted from this Item</B></TD><TD NOWRAP><B>Assigned to this Item</B></TD><TD>&nbsp;</TD></TR>");
		// Counts the rows written, so an item without any var gets one explanatory row instead of
		// an empty table.
		int shown = 0;
		// For each var, in name order, the loops collect its extractor type labels and its
		// assigned recorded values for this item. For example, two text pattern assigners give "a,
		// b" in the assigned column.
		for (int v = 0; v < vars.length; v++) {
			Vector extracted = new Vector();
			for (int e = 0; e < extractingVars.length; e++) {
				if (extractingVars[e].getName().equals(vars[v].getName()))
					extracted.addElement(extractors[e].extractorTypeToString());
			}
			Vector assigned = new Vector();
			for (int a = 0; a < assignedVars.length; a++) {
				if (assignedVars[a].getName().equals(vars[v].getName()))
					assigned.addElement(Lib.toHtmlText(assigners[a].getReordedValue()));
			}
			// Vars that touch this item neither way are skipped, so the table lists only the
			// item's own vars.
			if ((extracted.size() == 0) && (assigned.size() == 0))
				continue;
			shown++;
			String bgColor = vars[v].getName().equals(jumpToVarName) ? "#F0C05E" : "#EEEEEE";
			httpResponse.print("<TR BGCOLOR=\"" + bgColor + "\">");
			// The anchor is named after the var, so a URL fragment with the var name can scroll to
			// the row.
			httpResponse.print("<TD NOWRAP><A NAME=\"" + htmlEncode(vars[v].getName()) + "\"></A><B>" + Lib.toHtmlText(vars[v].getName()) + "</B></TD>");
			httpResponse.print("<TD NOWRAP>" + join(extracted) + "</TD>");
			httpResponse.print("<TD NOWRAP>" + join(assigned) + "</TD>");
			httpResponse.print("<TD NOWRAP>");
			// The link appears only for vars extracted from this item and when
			// showExtractVarErrorHandlingIcon allows it, which it judges from all extractors of
			// the var, not only this item's.
			if ((extracted.size() > 0) && showExtractVarErrorHandlingIcon(vars[v], vars[v].getVarExtractors(), varSourceHandler)) {
				String url = httpRequest.getRequest() + "?index=" + index + "&displayIndex=" + displayIndex
					+ "&action=extractVarErrorHandling&javaVarName=" + URLEncoder.encode(vars[v].getName());
				httpResponse.print("<A HREF=\"" + Lib.toHtmlText(url) + "\" class=\"smallFormText\">Error Handling</A>");
			}
			httpResponse.println("&nbsp;</TD></TR>");
		}
		if (shown == 0)
			httpResponse.println("<TR><TD NOWRAP COLSPAN=4>No var is extracted from or assigned to this item.</TD></TR>");
		httpResponse.println("</TABLE>");
	}

	/**
	 * The form of a menu: askCreateNewVar defines a var (createNewVar), setInputFile reads the
	 * columns of an input file into vars (addInputFile), askUserInputField defines a user input
	 * field (addUserInputField), askDeleteAllVars asks before deleteAllVars, assignVarMenu and
	 * askUrlRewriting assign a var (assignVar) to this item's request: a text of its content
	 * (varAssignerType 13), of its URL path (14), of its header (22), its protocol, host or port
	 * (17), a header field (18) or a value of its XML content (23, at xmlPath).
	 */
	private void displayMenuForm(HttpRequest req, HttpResponse resp, int index, int displayIndex, String action, ProxySnifferVar[] vars, ProxyDataRecord record, int assignerType) {
		// The form names matter: the JavaScript written by htmlHeader and by the selects refers to
		// document.askInputFileForm, askCreateNewVarForm and assignVarForm. Any action not named
		// here falls through to the assign form.
		String formName = action.equalsIgnoreCase("askCreateNewVar") ? "askCreateNewVarForm" : action.equalsIgnoreCase("setInputFile") ? "askInputFileForm"
			: action.equalsIgnoreCase("askUserInputField") ? "askUserInputFieldForm" : action.equalsIgnoreCase("askDeleteAllVars") ? "askDeleteAllVarsForm" : "assignVarForm";
		resp.println("<FORM NAME=\"" + formName + "\" style=\"display:inline\" ACTION=\"" + req.getRequest() + "\" METHOD=\"POST\">");
		// The hidden index and displayIndex make the POST reopen the same recorded item.
		resp.println("<INPUT TYPE=HIDDEN NAME=\"index\" VALUE=\"" + index + "\"><INPUT TYPE=HIDDEN NAME=\"displayIndex\" VALUE=\"" + displayIndex + "\">");
		// Scope values run from 3 (global) down to 0 (inner loop), with loop preselected. The same
		// select is reused for input files by renaming the field.
		String scopes = "<SELECT NAME=\"varScope\" class=\"smallFormText\"><OPTION VALUE=\"3\">global</OPTION><OPTION VALUE=\"2\">user</OPTION><OPTION VALUE=\"1\" SELECTED>loop</OPTION><OPTION VALUE=\"0\">inner loop</OPTION></SELECT>";
		if (formName.equals("askCreateNewVarForm")) {
			// Type 1 gets its own text field for the constant, and type 8 (date and time) gets the
			// format, day offset and time zone fields written after the loop.
			resp.println("<INPUT TYPE=HIDDEN NAME=\"action\" VALUE=\"createNewVar\"><B>Define Var</B><BR>");
			resp.println("Var Name: <INPUT TYPE=TEXT NAME=\"javaVarName\" SIZE=20 class=\"smallFormText\"> Scope: " + scopes + "<BR>Initial Value:");
			// the radios keep the order of the types 1 to 8: selectDaysOffset checks the eighth (date and time)
			for (int type = 1; type <= 8; type++)
				resp.println("<BR><INPUT TYPE=RADIO NAME=\"initialValueType\" VALUE=\"" + type + "\"> " + ProxySnifferVar.initialValueTypeToString(type)
					+ (type == 1 ? " <INPUT TYPE=TEXT NAME=\"initialValueText\" SIZE=20 class=\"smallFormText\">" : ""));
			// The Test link passes the format and day offset currently typed into the form to the
			// date and time popup; the time zone is not passed.
			resp.println(" <INPUT TYPE=TEXT NAME=\"dateAndTimeFormat\" VALUE=\"yyyy-MM-dd HH:mm:ss\" SIZE=20 class=\"smallFormText\"> " + selectDaysOffset("dateAndTimeDayOffset") + " " + selectTimeZone("dateAndTimeTimeZone", ZoneTime.getDefaultTimeZone())
				+ " <A HREF=\"javascript:PopopVarHandlerTestStandAloneVarDateAndTime(document.askCreateNewVarForm.dateAndTimeFormat.value, document.askCreateNewVarForm.dateAndTimeDayOffset.value)\" class=\"smallFormText\">Test</A>");
			// The radio for type 0 is written last and checked by default. Being last keeps the
			// eighth radio, index 7, on type 8 for the onFocus handlers.
			resp.println("<BR><INPUT TYPE=RADIO NAME=\"initialValueType\" VALUE=\"0\" CHECKED> " + ProxySnifferVar.initialValueTypeToString(0) + "<BR>");
		}
		else if (formName.equals("askInputFileForm")) {
			// The choices are the files of the current project directory, as filtered by
			// doDirectoryLoopupForInputFiles. An empty list gives an empty select, which
			// addInputFile then rejects.
			String[] files = doDirectoryLoopupForInputFiles(req);
			resp.println("<INPUT TYPE=HIDDEN NAME=\"action\" VALUE=\"addInputFile\"><B>Add Input File</B><BR>");
			resp.print("File: <SELECT NAME=\"existingFileName\" class=\"smallFormText\">");
			for (int i = 0; i < files.length; i++)
				resp.print("<OPTION VALUE=\"" + htmlEncode(files[i]) + "\">" + Lib.toHtmlText(files[i]) + "</OPTION>");
			// Renaming the field to fileScope is what addInputFile reads. The option values stay 3
			// to 0.
			resp.println("</SELECT> Scope: " + scopes.replace("varScope", "fileScope") + "<BR>");
			// Each column of a data line goes to one var, in the order the names are typed. For
			// example, "user pass" with delimiter ";" sends column 1 to user and column 2 to pass.
			resp.println("Column Delimiter: <INPUT TYPE=TEXT NAME=\"varDelimiter\" VALUE=\";\" SIZE=2 class=\"smallFormText\"> Vars of the Columns: <INPUT TYPE=TEXT NAME=\"javaVarName\" SIZE=30 class=\"smallFormText\">");
		}
		else if (formName.equals("askUserInputFieldForm")) {
			// The var is always created global by addUserInputField, so the form states that
			// instead of offering a scope.
			resp.println("<INPUT TYPE=HIDDEN NAME=\"action\" VALUE=\"addUserInputField\"><B>Add User Input Field</B> [global var]<BR>");
			resp.println("Var Name: " + textField("javaVarName", "", 20) + "<BR>Label Text: " + textField("varLabelText", "", 20) + "<BR>Default Value: " + textField("defaultValue", "", 20) + "<BR>");
		}
		else if (formName.equals("askDeleteAllVarsForm")) {
			// The count comes from the sorted snapshot taken in execute before any action ran.
			resp.println("<INPUT TYPE=HIDDEN NAME=\"action\" VALUE=\"deleteAllVars\"><B>Delete all " + vars.length + " Vars?</B><BR>");
		}
		else {
			// The recorded request of this item supplies the current protocol, host, port and
			// header fields that the options show.
			syteto.proxysniffer.HttpRequest request = record.getHttpRequest();
			resp.println("<INPUT TYPE=HIDDEN NAME=\"action\" VALUE=\"assignVar\"><INPUT TYPE=HIDDEN NAME=\"varAssignerType\" VALUE=\"" + assignerType + "\"><B>Assign Var to " + assignMenuTitle(assignerType) + "</B><BR>");
			resp.print("Var: <SELECT NAME=\"javaVarName\" class=\"smallFormText\">");
			for (int i = 0; i < vars.length; i++)
				resp.print("<OPTION VALUE=\"" + htmlEncode(vars[i].getName()) + "\">" + Lib.toHtmlText(vars[i].getName()) + "</OPTION>");
			resp.println("</SELECT><BR>");
			// The three radios are the targets that assignVar accepts (1 to 3), with host
			// preselected.
			if (assignerType == 17) {
				resp.println("<INPUT TYPE=RADIO NAME=\"requestTarget\" VALUE=\"1\"> Protocol: " + Lib.toHtmlText(request.getProtocol())
					+ "<BR><INPUT TYPE=RADIO NAME=\"requestTarget\" VALUE=\"2\" CHECKED> Host: " + Lib.toHtmlText(request.getHost())
					+ "<BR><INPUT TYPE=RADIO NAME=\"requestTarget\" VALUE=\"3\"> Port: " + request.getPort() + "<BR>");
			}
			else {
				if (assignerType == 18) {
					// the fields that the load test program sets itself cannot take a var
					resp.print("Header Field: <SELECT NAME=\"fieldName\" class=\"smallFormText\">");
					// Element 0 of the header lines is skipped. A line gives a field name only
					// when its colon is after position 0, so lines without a name produce no
					// option.
					String[] fields = request.getRequestHeader();
					for (int i = 1; i < fields.length; i++) {
						int colon = fields[i].indexOf(':');
						String field = colon > 0 ? fields[i].substring(0, colon).trim() : "";
						if (field.length() > 0 && !ProxySnifferVarAssignerRequestHeader.fieldNameInBlackList(field))
							resp.print("<OPTION VALUE=\"" + htmlEncode(field) + "\">" + Lib.toHtmlText(field) + "</OPTION>");
					}
					resp.println("</SELECT> <A HREF=\"javascript:PopupHelpAssignVarToRequestHeaderField(document.assignVarForm.fieldName.value)\" class=\"smallFormText\">Help</A><BR>");
				}
				// The XML path, occurrence and attribute arrive with the link and travel on as
				// hidden fields, so assignVar can read the same value from the recorded request.
				if (assignerType == 23) {
					String attribute = req.getParameterString("xmlAttributeName");
					resp.println("<INPUT TYPE=HIDDEN NAME=\"xmlPath\" VALUE=\"" + htmlEncode(req.getParameterString("xmlPath")) + "\"><INPUT TYPE=HIDDEN NAME=\"xmlOccurrence\" VALUE=\"" + req.getParameterAsInt("xmlOccurrence")
						+ "\"><INPUT TYPE=HIDDEN NAME=\"xmlAttributeName\" VALUE=\"" + htmlEncode(attribute) + "\">XML Path: <B>" + Lib.toHtmlText(req.getParameterString("xmlPath")) + "</B> [" + req.getParameterAsInt("xmlOccurrence") + "]"
						+ (attribute.length() > 0 ? " Attribute: <B>" + Lib.toHtmlText(attribute) + "</B>" : "") + "<BR>");
				}
				// Only header fields and XML values offer whole-value assignment; the other types
				// always replace the replace text.
				if (assignerType == 18 || assignerType == 23)
					resp.println("<INPUT TYPE=RADIO NAME=\"assignMethod\" VALUE=\"1\" CHECKED> whole value <INPUT TYPE=RADIO NAME=\"assignMethod\" VALUE=\"2\"> replace text:<BR>");
				// The replace text is prefilled from the link. An occurrence of 0 means all
				// occurrences.
				resp.println("Replace Text: <INPUT TYPE=TEXT NAME=\"replaceText\" VALUE=\"" + htmlEncode(req.getParameterString("replaceText")) + "\" SIZE=30 class=\"smallFormText\"> Occurrence: " + selectReplacePosition("replacePosition", 0));
				if (assignerType == 18 || assignerType == 23)
					resp.println("<BR>Value: <SELECT NAME=\"valueAction\" class=\"smallFormText\"><OPTION VALUE=\"0\">as is</OPTION><OPTION VALUE=\"1\">URL-encoded</OPTION><OPTION VALUE=\"2\">URL-decoded</OPTION></SELECT>");
				// XML assigners offer CR/LF removal instead of "all requests", because assignVar
				// has no all-requests path for type 23.
				if (assignerType == 23)
					resp.println("<BR><INPUT TYPE=CHECKBOX NAME=\"removeAllCrLf\" VALUE=\"1\"> remove all CR/LF from the request content");
				else
					resp.println("<BR><INPUT TYPE=CHECKBOX NAME=\"assignToAll\" VALUE=\"1\"> in all recorded requests");
			}
		}
		resp.println("<INPUT TYPE=SUBMIT VALUE=\"Apply\" class=\"smallFormText\"></FORM><HR SIZE=1>");
	}

	/**
	 * Any type not listed, including 22, gets the header text pattern title, matching the default
	 * branch in assignVar.
	 */
	private static String assignMenuTitle(int varAssignerType) {
		switch (varAssignerType) {
			case 13: return "Request-Content Pattern";
			case 14: return "URL Path Pattern (URL Rewriting)";
			case 17: return "Protocol / Host / Port";
			case 18: return "HTTP Header Field";
			case 23: return "XML Data";
			default: return "HTTP Header Field Text Pattern";
		}
	}

	/** Adds the var, or shows why it cannot be added and returns null. */
	private static ProxySnifferVar addVar(HttpRequest req, HttpResponse resp, ProxySnifferVarHandler varHandler, int scope, String name) {
		// The checks run in order: empty name, then scope outside 0 to 3, then whatever
		// varHandler.addVar rejects. Each failure prints its own Continue form and falls through
		// to return null, so callers only need the null check.
		try {
			if (name.length() == 0)
				displayVarHandlerNoVarNameError(req, resp, req.getRequest());
			else if (scope < 0 || scope > 3)
				displayVarHandlerInputError(req, resp, "invalid var scope.", req.getRequest());
			else
				return varHandler.addVar(new ProxySnifferVar(scope, name));
		}
		catch (ProxySnifferVarHandlerDupScopeException e) { displayVarHandlerDupScopeException(req, resp, req.getRequest()); }
		catch (ProxySnifferVarHandlerInvNameException e) { displayVarHandlerInvNameException(req, resp, req.getRequest()); }
		catch (ProxySnifferVarHandlerKeywordException e) { displayVarHandlerKeywordException(req, resp, name, req.getRequest()); }
		// Reached on every failure path, after its message has been printed.
		return null;
	}

	private boolean createNewVar(HttpRequest req, HttpResponse resp, ProxyAdminNetCmd proxyNetCmd, ProxySnifferVarHandler varHandler, String name) throws IOException {
		// Negative values become 0, so a missing or invalid choice means type 0.
		int initialValueType = Math.max(0, req.getParameterAsInt("initialValueType"));
		String format = req.getParameterString("dateAndTimeFormat");
		// A date and time pattern is checked by building a SimpleDateFormat, which throws
		// IllegalArgumentException on an illegal pattern. The check comes before addVar, so a bad
		// pattern creates no var.
		if (initialValueType == 8) {
			try {
				new java.text.SimpleDateFormat(format);
			}
			catch (IllegalArgumentException e) {
				displayVarHandlerInvalidInitialValueError(req, resp, initialValueType);
				return false;
			}
		}
		// The scope comes from the form's select. A name already defined with another scope is
		// reported through the duplicate scope message of addVar.
		ProxySnifferVar var = addVar(req, resp, varHandler, req.getParameterAsInt("varScope"), name);
		if (var == null)
			return false;
		// The constant text is passed for every type; which types use it is left to
		// ProxySnifferVar.
		var.setInitialValue(initialValueType, req.getParameterString("initialValueText"));
		// The day offset ranges from -366 to 366 and the time zone is a value offered by
		// selectTimeZone.
		if (initialValueType == 8)
			var.setDateAndTime(format, req.getParameterAsInt("dateAndTimeDayOffset"), req.getParameterString("dateAndTimeTimeZone"));
		// Only the var handler changed, so only it is sent back.
		proxyNetCmd.setVarHandler(varHandler);
		return true;
	}

	/** The input file becomes a var source whose columns (from 1) are extracted into the vars named in order. */
	private boolean addInputFile(HttpRequest req, HttpResponse resp, ProxyAdminNetCmd proxyNetCmd, ProxySnifferVarHandler varHandler, ProxySnifferVarSourceHandler varSourceHandler, String names) throws IOException {
		// Only a file name that ProxySnifferVarSourceTextfile accepts is used; anything else ends
		// with an input error before a source is added.
		String fileName = req.getParameterString("existingFileName");
		int scope = req.getParameterAsInt("fileScope");
		if (!ProxySnifferVarSourceTextfile.isValidFileName(fileName)) {
			displayVarHandlerInputError(req, resp, "no valid input file selected.", req.getRequest());
			return false;
		}
		// Example: "id, name" splits into id and name for columns 1 and 2. No names gives one
		// empty name, which addVar rejects as "var name required".
		String[] varNames = names.length() == 0 ? new String[] { "" } : names.split("[\\s,]+");
		// The source is added before the vars. If a name is rejected, the method returns before
		// either handler is sent back.
		ProxySnifferVarSourceDataInstance source = varSourceHandler.addVarSource(new ProxySnifferVarSourceTextfile(fileName, scope, 1, "#", req.getParameterString("varDelimiter"), true, 1));
		for (int i = 0; i < varNames.length; i++) {
			ProxySnifferVar var = addVar(req, resp, varHandler, scope, varNames[i]);
			if (var == null)
				return false;
			// Columns are numbered from 1, so the i-th name extracts column i + 1.
			var.addVarExtractor(new ProxySnifferVarExtractorInputFile(varNames[i], source.getUniqueKey(), i + 1));
		}
		proxyNetCmd.setVarSourceHandler(varSourceHandler);
		proxyNetCmd.setVarHandler(varHandler);
		return true;
	}

	/**
	 * Adds the assigner of the posted assign menu form (varAssignerType) to the var: a text
	 * pattern of the request content (13), URL path (14) or header (22), the protocol, host or
	 * port (17), a header field (18) or an XML value (23), whole (assignMethod 1) or by replacing
	 * the replace text; nothing without a replace text where one is replaced.
	 */
	private void assignVar(HttpRequest req, ProxyAdminNetCmd proxyNetCmd, ProxySnifferVarHandler varHandler, ProxyDataRecord record, String varName) throws IOException {
		// The var must already exist; the assign form only offers defined vars.
		ProxySnifferVar var = varHandler.getVar(varName);
		String replaceText = req.getParameterString("replaceText");
		int type = req.getParameterAsInt("varAssignerType");
		// Only header fields (18) and XML values (23) choose between whole value (1) and replace
		// text (2), and a missing choice counts as whole value. Every other type replaces text.
		int method = (type == 18 || type == 23) ? Math.max(1, req.getParameterAsInt("assignMethod")) : 2;
		// Replacing needs a replace text, except for protocol/host/port (17), which always takes
		// the whole value. An unknown var also adds nothing.
		if (var == null || (replaceText.length() == 0 && method == 2 && type != 17))
			return;
		// Negative values become 0: replace all occurrences, and leave the value as is.
		int position = Math.max(0, req.getParameterAsInt("replacePosition"));
		int valueAction = Math.max(0, req.getParameterAsInt("valueAction"));
		// The cache is loaded only to list the recorded items for the "in all recorded requests"
		// helpers.
		boolean toAll = req.getParameterAsInt("assignToAll") == 1;
		DisplayListCache displayListCache = new DisplayListCache();
		displayListCache.getFromSession(req);
		syteto.proxysniffer.HttpRequest request = record.getHttpRequest();
		// For content patterns, the replace text is the recorded value, the search pattern and the
		// replace text at once. The all-requests helper adds an assigner to every item whose
		// content contains it, in text or binary form.
		if (type == 13) {
			if (toAll)
				assignVarToAllHttpRequestContentTextPattern(displayListCache, varHandler, varName, replaceText, replaceText, replaceText);
			else
				var.addVarAssigner(new ProxySnifferVarAssignerRequestContentTextPattern(varName, record.getId(), replaceText, replaceText, position));
		}
		else if (type == 14) {
			// URL path patterns search the request URI. With "all", each recorded request whose
			// URI matches at the chosen occurrence gets its own assigner.
			if (toAll)
				assignVarToAllHttpRequestFileTextPattern(displayListCache, varHandler, varName, replaceText, replaceText, position);
			else
				var.addVarAssigner(new ProxySnifferVarAssignerRequestFileTextPattern(varName, record.getId(), replaceText, replaceText, position));
		}
		else if (type == 17) {
			// Targets outside 1 to 3 add nothing.
			int target = req.getParameterAsInt("requestTarget");
			if (target < 1 || target > 3)
				return;
			// The recorded value is the current text of the chosen part. For example, target 3
			// with port 8080 stores "8080".
			var.addVarAssigner(new ProxySnifferVarAssignerRequestTarget(target, varName, record.getId(), target == 1 ? request.getProtocol() : target == 2 ? request.getHost() : "" + request.getPort()));
		}
		else if (type == 18) {
			// The field must exist in this recorded request and must not be one of the blacklisted
			// fields; otherwise nothing is added.
			String field = req.getParameterString("fieldName");
			String value = request.getHeaderField(field);
			if (value == null || ProxySnifferVarAssignerRequestHeader.fieldNameInBlackList(field))
				return;
			// With whole value, the recorded value is the field's value and the replace text is
			// null; with replace, both hold the replace text. This assigner is the template the
			// all-requests helper copies.
			ProxySnifferVarAssignerRequestHeader assigner = new ProxySnifferVarAssignerRequestHeader(varName, record.getId(), method == 1 ? value : replaceText, field, method, method == 1 ? null : replaceText, position, valueAction);
			if (toAll)
				assignVarToAllHttpRequestHeader(displayListCache, varHandler, assigner);
			else
				var.addVarAssigner(assigner);
		}
		else if (type == 23) {
			// An empty attribute name means the node value is used rather than an attribute.
			String attribute = req.getParameterString("xmlAttributeName");
			attribute = attribute.length() == 0 ? null : attribute;
			// The value is read from the request content as XML; there is no JSON conversion for
			// assigners. A null result adds nothing.
			String value = xmlValue(request.getContentString(), false, req.getParameterString("xmlPath"), req.getParameterAsInt("xmlOccurrence"), attribute);
			if (value == null)
				return;
			var.addVarAssigner(new ProxySnifferVarAssignerRequestXml(varName, record.getId(), method == 1 ? value : replaceText, req.getParameterString("xmlPath"), req.getParameterAsInt("xmlOccurrence"), attribute,
				method, method == 1 ? null : replaceText, position, valueAction, null, req.getParameterAsInt("removeAllCrLf") == 1));
		}
		else {
			// Any other type, 22 included, becomes a header text pattern with value action 0. It
			// also serves as the template for the all-requests helper.
			ProxySnifferVarAssignerRequestHeaderTextPattern assigner = new ProxySnifferVarAssignerRequestHeaderTextPattern(varName, record.getId(), replaceText, replaceText, position, 0);
			if (toAll)
				assignVarToAllHttpRequestHeaderTextPattern(displayListCache, varHandler, assigner);
			else
				var.addVarAssigner(assigner);
		}
		// The var handler is sent back even when no branch added an assigner.
		proxyNetCmd.setVarHandler(varHandler);
	}

	/**
	 * The form of the extract menu for the var extractor type varExtractorType: the var (a new one
	 * of the chosen scope, or an existing one) and the fields of that extractor, prefilled from the
	 * link (the XML path of the XML/JSON popups, the text selected in the response content).
	 */
	private void displayExtractVarForm(HttpRequest req, HttpResponse resp, int index, int displayIndex, ProxyDataRecord record) {
		// The extractor type decides which fields follow. Any type is echoed into the form, and
		// extractVar rejects the unsupported ones.
		int type = req.getParameterAsInt("varExtractorType");
		resp.println("<FORM NAME=\"extractVarForm\" style=\"display:inline\" ACTION=\"" + req.getRequest() + "\" METHOD=\"POST\">");
		resp.println("<INPUT TYPE=HIDDEN NAME=\"index\" VALUE=\"" + index + "\"><INPUT TYPE=HIDDEN NAME=\"displayIndex\" VALUE=\"" + displayIndex + "\">");
		resp.println("<INPUT TYPE=HIDDEN NAME=\"action\" VALUE=\"extractVar\"><INPUT TYPE=HIDDEN NAME=\"varExtractorType\" VALUE=\"" + type + "\">");
		// A throwaway anonymous subclass is built only to get the type's label from
		// extractorTypeToString.
		resp.println("<B>Extract Var from " + new ProxySnifferVarExtractorDataInstance(type, null, null, null) { }.extractorTypeToString() + "</B><BR>");
		// The scope only matters when the named var does not exist yet; extractVar reuses an
		// existing var with its own scope.
		resp.println("Var Name: " + textField("javaVarName", req.getParameterString("javaVarName"), 20) + " Scope (of a new var): <SELECT NAME=\"varScope\" class=\"smallFormText\"><OPTION VALUE=\"3\">global</OPTION><OPTION VALUE=\"2\">user</OPTION><OPTION VALUE=\"1\" SELECTED>loop</OPTION><OPTION VALUE=\"0\">inner loop</OPTION></SELECT><BR>");
		// Type 1 reads one CGI parameter out of the redirection Location URL.
		if (type == 1)
			resp.println("CGI Parameter of the Redirection: " + textField("cgiParamName", "", 20));
		// Type 21 searches the response lines. "In line" is listed first and so preselected, and
		// the line offset counts from the found line.
		if (type == 21)
			resp.println("Search Text: " + textField("searchPattern", req.getParameterString("searchPattern"), 30)
				+ " <SELECT NAME=\"searchPatternPosition\" class=\"smallFormText\"><OPTION VALUE=\"2\">in line</OPTION><OPTION VALUE=\"1\">at line start</OPTION><OPTION VALUE=\"3\">at line end</OPTION></SELECT>"
				+ "<BR>Line Offset: " + textField("lineOffset", "0", 3));
		// Type 23 keeps the JSON flag from the link, so extractVar parses JSON content after
		// converting it to XML.
		if (type == 23)
			resp.println("<INPUT TYPE=HIDDEN NAME=\"extractFromJsonData\" VALUE=\"" + req.getParameterAsInt("extractFromJsonData") + "\">XML Path: " + textField("xmlPath", req.getParameterString("xmlPath"), 40)
				+ " Occurrence: " + textField("xmlOccurrence", req.getParameterString("xmlOccurrence"), 3) + " Attribute: " + textField("xmlAttributeName", req.getParameterString("xmlAttributeName"), 15));
		if (type == 25)
			resp.println("Header Field: " + textField("fieldName", "", 20));
		// Type 60 carries the AMF id from the link along with the editable tree key.
		if (type == 60)
			resp.println("<INPUT TYPE=HIDDEN NAME=\"amfId\" VALUE=\"" + req.getParameterAsInt("amfId") + "\">AMF Tree Key: " + textField("amfTreeKey", req.getParameterString("amfTreeKey"), 40));
		// Type 27 takes the whole response content. Saving it to files is optional, with a
		// sampling rate counted in loops.
		if (type == 27)
			resp.println("Charset: " + selectCharset("charEncoding", null) + "<BR><INPUT TYPE=CHECKBOX NAME=\"saveContentInFile\" VALUE=\"1\"> save content in file "
				+ textField("filePrefix", "response", 10) + "_thread_loop." + textField("fileExtension", "html", 5) + " every " + textField("saveFileSamplingRate", "1", 4) + " loops");
		// Token extraction is offered for text line (21), redirection (22), XML (23) and header
		// (25). Whole-value mode exists only for 23 and 25.
		if (type == 21 || type == 22 || type == 23 || type == 25) {
			if (type != 21 && type != 22)
				resp.println("<BR><INPUT TYPE=RADIO NAME=\"extractMethod\" VALUE=\"1\" CHECKED> whole value <INPUT TYPE=RADIO NAME=\"extractMethod\" VALUE=\"2\"> token:");
			// the popup shows the tokens of the recorded line or value for the delimiters and sets the token number picked
			String f = "document.extractVarForm.";
			// The JavaScript expression reads the delimiters when the link is clicked, so the
			// popup shows tokens for what is typed at that moment, not what was typed when the
			// page was built.
			String params = "'?index=" + index + "&displayIndex=" + displayIndex + "&delimiterChars=' + encodeURIComponent(" + f + "delimiterChars.value)";
			if (type == 21)
				params = "PopupTextLineToken(" + params + " + '&searchPattern=' + encodeURIComponent(" + f + "searchPattern.value) + '&searchPatternPosition=' + " + f + "searchPatternPosition.value + '&lineOffset=' + " + f + "lineOffset.value)";
			else if (type == 22)
				params = "PopupRedirectToken(" + params + ")";
			else if (type == 23)
				params = "PopupContentLineToken(" + params + " + '&extractFromJsonData=' + " + f + "extractFromJsonData.value + '&xmlPath=' + encodeURIComponent(" + f + "xmlPath.value) + '&xmlOccurrence=' + " + f + "xmlOccurrence.value + '&xmlAttributeName=' + encodeURIComponent(" + f + "xmlAttributeName.value))";
			else
				params = "PopupContentLineToken(" + params + " + '&fieldName=' + encodeURIComponent(" + f + "fieldName.value))";
			// The token number defaults to 1. The javascript: URL is HTML-escaped because it
			// contains quotes and ampersands inside the HREF attribute.
			resp.println("<BR>Token Delimiters: " + textField("delimiterChars", "", 6) + " Token No.: " + textField("tokenNumber", "1", 3)
				+ " <A HREF=\"javascript:" + Lib.toHtmlText(params) + "\" class=\"smallFormText\">Tokens</A>"
				+ ((type == 23 || type == 25) ? " <INPUT TYPE=CHECKBOX NAME=\"tokenTrim\" VALUE=\"1\"> trim" : ""));
		}
		resp.println("<INPUT TYPE=SUBMIT VALUE=\"Extract\" class=\"smallFormText\"></FORM><HR SIZE=1>");
	}

	/**
	 * The value is HTML-encoded so quotes typed into a field cannot end the VALUE attribute.
	 */
	private static String textField(String name, String value, int size) {
		return "<INPUT TYPE=TEXT NAME=\"" + name + "\" VALUE=\"" + htmlEncode(value) + "\" SIZE=" + size + " class=\"smallFormText\">";
	}

	/**
	 * Adds the extractor of the posted extract menu form to the var (defined first if new), with
	 * the recorded item as its var source and the value it gives on the recorded response.
	 */
	private boolean extractVar(HttpRequest req, HttpResponse resp, ProxyAdminNetCmd proxyNetCmd, ProxySnifferVarHandler varHandler, ProxySnifferVarSourceHandler varSourceHandler, ProxyDataRecord record, String name) throws Exception {
		// An existing var is reused as is. Only a new one gets the posted scope, and a rejected
		// name ends the extraction with addVar's message.
		ProxySnifferVar var = varHandler.getVar(name);
		if (var == null && (var = addVar(req, resp, varHandler, req.getParameterAsInt("varScope"), name)) == null)
			return false;
		// Each extraction registers this item as a recorded-URL source, and the extractor refers
		// to it by the returned unique key.
		String key = varSourceHandler.addVarSource(new ProxySnifferVarSourceRecordedUrl(record.getId())).getUniqueKey();
		syteto.proxysniffer.HttpResponse recorded = record.getHttpResponse();
		// The Location header of the recorded response feeds the redirection extractors (1 and
		// 22); without one, type 1 records a null value.
		String location = recorded.getHeaderField("location");
		String delimiters = req.getParameterString("delimiterChars");
		int token = req.getParameterAsInt("tokenNumber");
		int method = req.getParameterAsInt("extractMethod");
		boolean trim = req.getParameterAsInt("tokenTrim") == 1;
		// Only types 21 and 23 set value here, so only they can spread the recorded value to later
		// requests below.
		String value = null;
		switch (req.getParameterAsInt("varExtractorType")) {
			// The recorded value is the named parameter of the Location URL, or null when the
			// response has no Location.
			case 1:
				String cgiParamName = req.getParameterString("cgiParamName");
				var.addVarExtractor(new ProxySnifferVarExtractorUrlRedirection(name, key, location == null ? null : new ParseUrlCgi(location).getParameter(cgiParamName), cgiParamName));
				break;
			// The extractor is run once on the recorded response lines to get the recorded value.
			// A search text that yields no token is reported and no extractor is added.
			case 21:
				int position = req.getParameterAsInt("searchPatternPosition");
				int lineOffset = req.getParameterAsInt("lineOffset");
				TextLineTokenExtractorItem item = new TextLineTokenExtractorItem(position, req.getParameterString("searchPattern"), lineOffset, delimiters, token);
				TextLineTokenExtractor lines = new TextLineTokenExtractor(recorded.getTrimmedContentStringVector());
				lines.addTokenExtractorItem(item);
				lines.extractTokens();
				try { value = item.getResultToken(); }
				catch (TextLineTokenExtractorException e) { displayVarHandlerInputError(req, resp, "the search text does not give a token in the recorded response.", req.getRequest()); return false; }
				var.addVarExtractor(new ProxySnifferVarExtractorTextLinePattern(name, key, value, req.getParameterString("searchPattern"), position, lineOffset, delimiters, token));
				break;
			// The recorded value is the chosen token of the Location header, split by the typed
			// delimiters.
			case 22:
				var.addVarExtractor(new ProxySnifferVarExtractorRedirectionPattern(name, key, Lib.extractTextToken(location, token, delimiters), delimiters, token));
				break;
			// In token mode the token is taken from the XML value. A path with no value, or a
			// missing token, ends with an input error.
			case 23:
				String attribute = req.getParameterString("xmlAttributeName");
				attribute = attribute.length() == 0 ? null : attribute;
				value = xmlValue(recorded.getContentString(), req.getParameterAsInt("extractFromJsonData") == 1, req.getParameterString("xmlPath"), req.getParameterAsInt("xmlOccurrence"), attribute);
				if (method == 2)
					value = Lib.extractTextToken(value, token, delimiters);
				if (value == null) {
					displayVarHandlerInputError(req, resp, "the XML path does not give a value in the recorded response.", req.getRequest());
					return false;
				}
				// Trimming applies to the stored recorded value; the trim flag is also kept for
				// run time.
				var.addVarExtractor(new ProxySnifferVarExtractorXml(name, key, trim ? value.trim() : value, req.getParameterAsInt("extractFromJsonData") == 1, req.getParameterString("xmlPath"), req.getParameterAsInt("xmlOccurrence"),
					attribute, method, delimiters, token, trim));
				break;
			// With token mode the recorded value is one token of the header value; otherwise the
			// whole value, which is null for a missing field.
			case 25:
				String field = req.getParameterString("fieldName");
				String header = recorded.getHeaderField(field);
				var.addVarExtractor(new ProxySnifferVarExtractorResponseHeader(name, key, method == 2 ? Lib.extractTextToken(header, token, delimiters) : header, field, method, delimiters, token, trim ? 1 : 0));
				break;
			// The recorded value is the status as text; for example, status 200 gives "200".
			case 26:
				var.addVarExtractor(new ProxySnifferVarExtractorHttpStatusCode(name, key, "" + recorded.getStatus()));
				break;
			// No recorded value is stored. An empty charset, the "OS default" option, becomes
			// null.
			case 27:
				String charset = req.getParameterString("charEncoding");
				var.addVarExtractor(new ProxySnifferVarExtractorResponseContent(name, key, null, charset.length() == 0 ? null : charset, req.getParameterAsInt("saveContentInFile") == 1,
					req.getParameterString("filePrefix"), req.getParameterString("fileExtension"), req.getParameterAsInt("saveFileSamplingRate")));
				break;
			case 60:
				// the response content shows the tree of the AMF bodies
				String treeKey = req.getParameterString("amfTreeKey");
				// The name passed last is the tree key's final segment. "a/b/c" gives "c", and a
				// key without '/' gives the whole key, because lastIndexOf returns -1.
				var.addVarExtractor(new ProxySnifferVarExtractorAmfDataByTreeKey(name, key, null, true, treeKey, req.getParameterAsInt("amfId"), treeKey.substring(treeKey.lastIndexOf('/') + 1)));
				break;
			// Any other type, including 0 when the parameter is missing, adds no extractor. The
			// recorded-URL source added above stays only in this request's handler, since neither
			// handler is sent back.
			default:
				displayVarHandlerInputError(req, resp, "unsupported var extractor type.", req.getRequest());
				return false;
		}
		// Spreading needs a recorded value, so it never runs for types whose value stays null
		// here.
		if (req.getParameterAsInt("assignToAll") == 1 && value != null)
			assignVarToLaterRequests(req, varHandler, name, record, value);
		// The source handler goes first, because the new extractor refers to the recorded-URL
		// source by key.
		proxyNetCmd.setVarSourceHandler(varSourceHandler);
		proxyNetCmd.setVarHandler(varHandler);
		return true;
	}

	/**
	 * Assigns the var, as a text pattern of its recorded value, to the URL path, the content and
	 * the header of each request recorded after the item that holds the value there.
	 */
	private static void assignVarToLaterRequests(HttpRequest req, ProxySnifferVarHandler varHandler, String varName, ProxyDataRecord record, String value) {
		// The later cache receives only the items after the record, in display list order. If the
		// record is not in the list, it stays empty and nothing is assigned.
		DisplayListCache displayListCache = new DisplayListCache();
		displayListCache.getFromSession(req);
		DisplayListCache later = new DisplayListCache();
		DisplayListCacheItem[] items = displayListCache.getItemList();
		boolean after = false;
		for (int i = 0; i < items.length; i++) {
			if (after)
				later.add(items[i].getProxyDataRecord(), items[i].getDisplayIndex(), items[i].getLoadTestIndex());
			// The flag is updated after the add, so the record itself is excluded. For example,
			// items with ids 4, 7 and 9 and record 7 give a later list of only 9.
			after = after || items[i].getProxyDataRecord().getId() == record.getId();
		}
		// The value is used as the recorded value, the search pattern and the replace text. The
		// URL path is searched for all occurrences (0).
		assignVarToAllHttpRequestFileTextPattern(later, varHandler, varName, value, value, 0);
		assignVarToAllHttpRequestContentTextPattern(later, varHandler, varName, value, value, value);
		assignVarToAllHttpRequestHeaderTextPattern(later, varHandler, varName, value, value);
	}

	/**
	 * The value at the XML path (and occurrence, and attribute if not null) of the XML content, or
	 * of the JSON content converted to XML; null if there is none.
	 */
	static String xmlValue(String content, boolean json, String xmlPath, int occurrence, String attributeName) {
		// For JSON, the content is first converted to XML and the same path applies. Any
		// exception, from parsing or conversion, turns into null, which callers treat as "no
		// value".
		try {
			XmlContentParser parser = new XmlContentParser(json ? Lib.convertJsonToXml(content) : content, null);
			return attributeName == null ? parser.getNodeValue(xmlPath, occurrence) : parser.getAttributeValue(xmlPath, occurrence, attributeName);
		}
		catch (Exception e) {
			return null;
		}
	}

	/**
	 * Joins the texts with ", ". An empty vector gives a non-breaking space, so the table cell
	 * still renders.
	 */
	private static String join(Vector texts) {
		StringBuffer joined = new StringBuffer();
		for (int i = 0; i < texts.size(); i++) {
			if (i > 0) joined.append(", ");
			joined.append(texts.elementAt(i));
		}
		return (joined.length() == 0) ? "&nbsp;" : joined.toString();
	}


	private void htmlHeader(HttpRequest requestInfo, HttpResponse response) throws IOException {
		response.println( "<HTML>" );
		response.println( "<HEAD>" );
		// The page declares ISO-8859-1 and is marked as already expired.
		response.println( "<META HTTP-EQUIV=\"CONTENT-TYPE\" CONTENT=\"text/html;charset=iso-8859-1\">" );
		response.println( "<META HTTP-EQUIV=\"EXPIRES\" CONTENT=\"0\">" );
		response.println( "<LINK REL=\"stylesheet\" TYPE=\"text/css\" HREF=\"/syteto/webadmininterface/htdocs/format.css\">" );
		response.println( "</HEAD>" );
		// The BODY tag comes from SssiGetHtmlBody with these margins and link colours.
		response.println( SssiGetHtmlBody.htmlBody("LINK=\"#0000FF\" VLINK=\"#0000FF\" MARGINWIDTH=\"2\" MARGINHEIGHT=\"2\" TOPMARGIN=\"2\" LEFTMARGIN=\"3\" ", requestInfo));
		
		// Javascript
		response.println("<script type=\"text/javascript\">");
		response.println("<!--");
		response.println("function PopupWindowManageItemDetail(params) {");
		response.println("F = window.open(\"/syteto/webadmininterface/PopupManageItemWeblet\" + params, \"ManageItem\", \"width=640,height=800,resizable=yes,scrollbars=yes\");");
		response.println("}");
		
		response.println("function PopupWindowSearchInsideRecordedData() {");
		response.println("F = window.open(\"/syteto/webadmininterface/PopupSearchRecordedDataWeblet\", \"SearchInsideRecordedData\", \"width=1010,height=520,resizable=yes,scrollbars=yes\");");
		response.println("}");
		
		response.println("function PopupWindowSearchInsideRecordedDataWithValue(params) {");
		response.println("F = window.open(\"/syteto/webadmininterface/PopupSearchRecordedDataWeblet\" + params, \"SearchInsideRecordedData\", \"width=1010,height=520,resizable=yes,scrollbars=yes\");");
		response.println("}");
		
		response.println("function PopupWindowVarFinder() {");
		response.println("F = window.open(\"/syteto/webadmininterface/DataRecordVarFinderPopupWeblet\", \"VarFinder\", \"width=1100,height=600,resizable=yes,scrollbars=yes\");");
		response.println("}");
		
		response.println("function PopupWindowTextFileWeblet(params, windowName) {");
		response.println("F = window.open(\"/syteto/webadmininterface/PopupDirectoryNavigatorTextFileWeblet\" + params, \"DirNavEditTextFile\", \"width=980,height=720,resizable=yes,scrollbars=yes\");");
		response.println("}");
				
		response.println("");	
		response.println("function AddInputFileNavigation() {");
		// Selects the first file of the input file form. It only works while that form is on the
		// page.
		response.println("document.askInputFileForm.existingFileName.options[0].selected = true;");
		response.println("}");
		// The popup receives the input file's key in the same Base64 form used by the delete
		// links.
		response.println("function PopupTestInputFile(params) {");
		response.println("F = window.open(\"/syteto/webadmininterface/DataRecordVarHandlerTestInputFileWeblet\" + params, \"VarHandlerTestInputFile\", \"width=950,height=590,resizable=yes,scrollbars=yes\");");
		response.println("}");
		// These three popups show the tokens for the extract form. They are opened by the Tokens
		// link that displayExtractVarForm builds.
		response.println("function PopupTextLineToken(params) {");
		response.println("F = window.open(\"/syteto/webadmininterface/DataRecordVarHandlerTextLineTokenWeblet\" + params, \"VarHandlerTextLineToken\", \"width=450,height=250,resizable=yes,scrollbars=yes,status=no\");");
		response.println("}");
		response.println("function PopupRedirectToken(params) {");
		response.println("F = window.open(\"/syteto/webadmininterface/DataRecordVarHandlerRedirectTokenWeblet\" + params, \"VarHandlerRedirectToken\", \"width=300,height=200,resizable=yes,scrollbars=yes,status=no\");");
		response.println("}");
		response.println("function PopupContentLineToken(params) {");
		response.println("F = window.open(\"/syteto/webadmininterface/DataRecordVarHandlerContentLineTokenWeblet\" + params, \"VarHandlerContentLineToken\", \"width=300,height=200,resizable=yes,scrollbars=yes,status=no\");");
		response.println("}");
		response.println("function PopupHelpAddInputFile() {");
		response.println("F = window.open(\"/syteto/webadmininterface/htdocs/helpAddInputFile.html\", \"Help\", \"width=530,height=590,resizable=yes,scrollbars=yes\");");
		response.println("}");
		response.println("function PopupHelpEnhancedHTTPStatusCodes() {");
		response.println("F = window.open(\"/syteto/webadmininterface/htdocs/helpAnalyseLoadtestError.html#enhancedHTTPStatusCodes\", \"Help\", \"width=530,height=590,resizable=yes,scrollbars=yes\");");
		response.println("}");
		response.println("function PopupHelpAddInputFileExtractVars() {");
		response.println("F = window.open(\"/syteto/webadmininterface/htdocs/helpAddInputFile.html#extractVars\", \"Help\", \"width=530,height=590,resizable=yes,scrollbars=yes\");");
		response.println("}");
		response.println("function PopupHelpPlugins() {");
		response.println("F = window.open(\"/syteto/webadmininterface/htdocs/helpLoadtestPlugins.html\", \"Help\", \"width=530,height=590,resizable=yes,scrollbars=yes\");");
		response.println("}");
		response.println("function PopupHelpExtractVarFromResponseHeaderField() {");
		response.println("F = window.open(\"/syteto/webadmininterface/htdocs/helpExtractVarFromResponseHeaderField.html\", \"Help\", \"width=530,height=590,resizable=yes,scrollbars=yes\");");
		response.println("}");		
		// The field name becomes the anchor of the help page, so the help jumps to the chosen
		// field.
		response.println("function PopupHelpAssignVarToRequestHeaderField(fieldname) {");
		response.println("F = window.open(\"/syteto/webadmininterface/htdocs/helpAssignVarToRequestHeaderField.html#\" + fieldname, \"Help\", \"width=530,height=590,resizable=yes,scrollbars=yes\");");
		response.println("}");

		// Lets the user pick a var for the substitute value. The var being edited is passed so the
		// popup can exclude it.
		response.println("function PopupExtractVarErrorHandlingFailoverTextVars(fieldName,disabledVarName) {");
		response.println("F = window.open(\"/syteto/webadmininterface/PopupExtractVarErrorHandlingFailoverTextDisplayVarWeblet?fieldName=\" + fieldName + \"&disabledVarName=\" + disabledVarName, \"ExtractVarErrorHandlingFailoverTextDisplayVarList\", \"width=500,height=400,resizable=yes,scrollbars=yes,status=no\");");
		response.println("}");
		
		// The format is URI-encoded because date patterns contain spaces and colons.
		response.println("function PopopVarHandlerTestStandAloneVarDateAndTime(dateAndTimeFormat, dateAndTimeDayOffset) {");
		response.println("F = window.open(\"/syteto/webadmininterface/PopopVarHandlerTestStandAloneVarDateAndTimeWeblet?dateAndTimeFormat=\" + encodeURIComponent(dateAndTimeFormat) + \"&dateAndTimeDayOffset=\" + dateAndTimeDayOffset, \"VarHandlerTestStandAloneVarDateAndTime\", \"width=650,height=620,resizable=yes,scrollbars=yes,status=no\");");
		response.println("}");
		
		response.println("// -->");
		response.println("</script>");
		
		// An image 1 wide and 4 high separates the script from the page content.
		response.println( xxxImg(1, 4) + "<BR>" );
	}
	
	private void displayErrorNotEnoughVarsDefind(HttpRequest requestInfo, HttpResponse response, int numberOfVars, int index, int displayIndex) {
		// "no" covers 0 or 1 vars and "not enough" any larger count. execute calls this only with
		// 0 vars.
		String notEnoughLabel = "no";
		if (numberOfVars > 1) notEnoughLabel = "not enough";
		
		String backUrl;
		// The back link returns to the same item without an action.
		backUrl = requestInfo.getRequest() + "?"
				+ "index=" + index 
				+ "&displayIndex=" + displayIndex;
		
		response.println( "<TABLE BORDER=0 CELLPADDING=1 CELLSPACING=1>" );
		
		response.println( "<TR>" );
		response.println( "<TD NOWRAP WIDTH=100%><B><FONT COLOR=\"RED\">Input Error: unable to assign var</FONT></B></TD>" );		
		response.println( "<TD ALIGN=RIGHT><A HREF=\"" + backUrl + "\"><IMG SRC=\"/syteto/webadmininterface/htdocs/arrowRedLeft13x15.gif\" WIDTH=13 HEIGHT=15 BORDER=0 TITLE=\"Back\"></A></TD>" );
		response.println( "<TD>" + "&nbsp;" + "</TD>" );
		response.println( "</TR><TR>" );
		response.println( "<TD NOWRAP COLSPAN=3><B>" + "Currently there are " + notEnoughLabel + " variables<BR>defined." + "</B></TD>");
				
		response.println( "</TR>" );
		response.println( "</TABLE>" );
		
		response.println( "<IMG SRC=\"/syteto/webadmininterface/htdocs/XXXXXX.gif\" WIDTH=1 HEIGHT=8><BR>" );
		response.print( "<SPAN class=\"smallFormText\">" );
		
		response.print( "<B>Hint:</B> Variables <B>must first be extracted or defined</B>.<BR>" );
		
		response.print( "<IMG SRC=\"/syteto/webadmininterface/htdocs/XXXXXX.gif\" WIDTH=1 HEIGHT=4><BR>" );
		response.print( "Variables can be extracted or defined:<BR>" );
		
		// These links carry only displayIndex, not index, so the item is found through the display
		// list cache.
		String askInputFieldUrl = requestInfo.getRequest() + "?"
				+ "displayIndex=" + displayIndex
				+ "&action=askUserInputField";
		
		String setInputFileUrl = requestInfo.getRequest() + "?"
				+ "displayIndex=" + displayIndex
				+ "&action=setInputFile";
		
		String askCreateVarUrl = requestInfo.getRequest() + "?"
				+ "displayIndex=" + displayIndex
				+ "&action=askCreateNewVar";
		
		String varFinderUrl = "javascript:PopupWindowVarFinder()";
		String searchUrl = "javascript:PopupWindowSearchInsideRecordedData()";
		
		// The plug-in link only makes execute scroll down to the list of plug-ins.
		String pluginUrl = requestInfo.getRequest() + "?"
				+ "displayIndex=" + displayIndex
				+ "&action=askLoadtestPlugin";
		
		response.println( "<TABLE BORDER=0 CELLPADDING=1 CELLSPACING=1>" );
		
		response.println( "<TR>" + "<TD NOWRAP VALIGN=TOP class=\"smallFormText\">" + "-&nbsp;" + "</TD>" + "<TD VALIGN=TOP class=\"smallFormText\">" + "by adding <A HREF=\"" + askInputFieldUrl + "\" class=\"smallFormText\">User Input Fields</A>." + "</TD>" + "</TR>" );
		
		response.println( "<TR>" + "<TD NOWRAP VALIGN=TOP class=\"smallFormText\">" + "-&nbsp;" + "</TD>" + "<TD VALIGN=TOP class=\"smallFormText\">" + "by adding <A HREF=\"" + setInputFileUrl + "\" class=\"smallFormText\">Input Files</A> and extracting variables from the data lines." + "</TD>" + "</TR>" );
		
		response.println( "<TR>" + "<TD NOWRAP VALIGN=TOP class=\"smallFormText\">" + "-&nbsp;" + "</TD>" + "<TD VALIGN=TOP class=\"smallFormText\">" + "by defining <A HREF=\"" + askCreateVarUrl + "\" class=\"smallFormText\">Stand Alone Variables</A> with an initial value." + "</TD>" + "</TR>" );
		
		response.println( "<TR>" + "<TD NOWRAP VALIGN=TOP class=\"smallFormText\">" + "-&nbsp;" + "</TD>" + "<TD VALIGN=TOP class=\"smallFormText\">" + "by extracting values from the response of a previous URL call - by clicking on a var extract icon <IMG SRC=\"/syteto/webadmininterface/htdocs/varHandlerExtract12x12.gif\" WIDTH=12 HEIGHT=12>. Note: to detect the first occurrence of a session-var - for example an order number - you can use the <A HREF=\"" + varFinderUrl + "\" class=\"smallFormText\">Var Finder</A> menu or the <A HREF=\"" + searchUrl + "\" class=\"smallFormText\">Search Overall</A> menu." + "</TD>" + "</TR>" );
		
		response.println( "<TR>" + "<TD NOWRAP VALIGN=TOP class=\"smallFormText\">" + "-&nbsp;" + "</TD>" + "<TD VALIGN=TOP class=\"smallFormText\">" + "by adding <A HREF=\"" + pluginUrl + "\" class=\"smallFormText\">Load Test Plug-Ins</A> which contain plug-in output parameter." + "</TD>" + "</TR>" );
		
		response.println( "</TABLE>" );
		
		response.println( "<IMG SRC=\"/syteto/webadmininterface/htdocs/XXXXXX.gif\" WIDTH=1 HEIGHT=12><BR>" );
		response.println( "<B>After that</B>, variables can be assigned to URL calls by clicking on a var assign icon <IMG SRC=\"/syteto/webadmininterface/htdocs/varHandler12x12.gif\" WIDTH=12 HEIGHT=12>." );
		
		response.print( "</SPAN>" );
	}
	
	// Var Extract Handling
	private void displayExtractVarErrorHandling(HttpRequest requestInfo, HttpResponse response, int index, int displayIndex, ProxySnifferVar var) {
		String backUrl;
		// The back link highlights this var in the item's var list.
		backUrl = requestInfo.getRequest() + "?"
				+ "index=" + index 
				+ "&displayIndex=" + displayIndex
				+ "&jumpToVarHandlerVarName=" + var.getName();
		
		response.println("<TABLE BORDER=0 CELLPADDING=0 CELLSPACING=0><TR>");
		response.println("<TD NOWRAP><B>Set Error Handling Configuration for the Var</B></TD>");
		response.println("<TD WIDTH=100% ALIGN=RIGHT><A HREF=\"" + Lib.toHtmlText(backUrl) + "\"><IMG SRC=\"/syteto/webadmininterface/htdocs/arrowRedLeft13x15.gif\" WIDTH=13 HEIGHT=15 BORDER=0 TITLE=\"Back\"></A></TD>");
        response.println("<TD>" + "&nbsp;" + "</TD>");
		response.println("</TR></TABLE>");
		
		response.println( "<B><FONT COLOR=\"BLUE\">" + Lib.toHtmlText(var.getName()) + "</FONT></B><BR>" );
		response.println( xxxImg(1, 8) + "<BR>" );
		response.println("If the <b>Extraction of a Value</B> from a <B>HTTP Response <FONT COLOR=\"RED\">fails</FONT></B> for this Var, perform the following action:<BR>");
		response.println( xxxImg(1, 10) + "<BR>" );
		
		// The form posts modifyExtractVarErrorHandling, which execute applies before rendering the
		// plain view.
		response.println("<FORM NAME=\"extractVarErrorHandlingForm\" style=\"display:inline\" ACTION=\"" + requestInfo.getRequest() + "\" METHOD=\"POST\">" );
		response.println("<INPUT TYPE=HIDDEN NAME=\"index\" VALUE=\"" + index + "\">" );
		response.println("<INPUT TYPE=HIDDEN NAME=\"displayIndex\" VALUE=\"" + displayIndex + "\">" );
		response.println("<INPUT TYPE=HIDDEN NAME=\"javaVarName\"" + " VALUE=\"" + Lib.toHtmlText(var.getName()) + "\">" );
		response.println("<INPUT TYPE=HIDDEN NAME=\"jumpToVarHandlerVarName\"" + " VALUE=\"" + Lib.toHtmlText(var.getName()) + "\">" );
		response.println("<INPUT TYPE=HIDDEN NAME=\"action\" VALUE=\"modifyExtractVarErrorHandling\">");
		
		response.println("<TABLE BORDER=0 CELLPADDING=0 CELLSPACING=0 class=\"blackBorderTable\" style=\"margin-bottom:12px\">");
		
		response.println("<TR>");
		// Action 1 aborts the loop. A var with action 1 and no recorded-item source hides the
		// Error Handling link.
		response.println("<TD NOWRAP VALIGN=TOP class=\"blackBorder2\"><INPUT TYPE=RADIO NAME=\"extractVarErrorHandlingAction\" VALUE=\"1\"" + checked(var.getExtractVarErrorHandlingAction() == 1) + "></TD>");
		response.println("<TD class=\"blackBorder2\" style=\"padding-top:3px;padding-bottom:3px\">" + "<B style=\"background-color:#EEA9A9\">Abort Loop &gt;&gt; Next Loop:</B> Recommended Configuration. Report an Error and Abort the Current Loop of the simulated user. After that start the Next Loop of the simulated user." + "</TD>");
		response.println("</TR>");
		
		response.println("<TR>");
		// Action 2 uses the substitute value typed below.
		response.println("<TD NOWRAP VALIGN=TOP class=\"blackBorder2\"><INPUT TYPE=RADIO NAME=\"extractVarErrorHandlingAction\" VALUE=\"2\"" + checked(var.getExtractVarErrorHandlingAction() == 2) + "></TD>");
		
		response.print("<TD class=\"blackBorder2\" style=\"padding-top:3px;padding-bottom:3px\"><TABLE BORDER=0 CELLPADDING=0 CELLSPACING=0>");
		response.print("<TR><TD COLSPAN=3 style=\"padding-bottom:6px\">" + "<B style=\"background-color:#FCF398\">Set a Substitute Value and Continue Loop:</B> Ignore such Errors and set a Substitute Value  for this Var. Continue the Current Loop of the simulated user." + "</TD></TR>");
		
		// The var name is escaped for a single-quoted JavaScript string inside the HREF.
		String failoverUrl = "javascript:PopupExtractVarErrorHandlingFailoverTextVars('extractVarErrorHandlingFailoverText','" + jsStringContent(var.getName()) + "')";
		
		response.print("<TR>");
		response.print("<TD NOWRAP>Substitute Value:</TD>");
		// Focusing the substitute value checks the second radio, index 1, which is action 2.
		response.print("<TD NOWRAP class=\"smallFormText\"><INPUT TYPE=TEXT NAME=\"extractVarErrorHandlingFailoverText\" SIZE=21 MAXLENGTH=16384" + " VALUE=\"" + Lib.toHtmlText(var.getExtractVarErrorHandlingFailoverText()) + "\" class=\"smallFormText\"" + " onFocus=\"document.extractVarErrorHandlingForm.extractVarErrorHandlingAction[1].checked=true\"" + "></TD>");
		response.print("<TD NOWRAP><A HREF=\"" + failoverUrl + "\"><IMG SRC=\"/syteto/webadmininterface/htdocs/varHandler12x12.gif\" WIDTH=12 HEIGHT=12 BORDER=0 TITLE=\"Use Var\"></A></TD>");
		response.print("</TR>");
		
		response.println("</TABLE></TD>");
		
		response.println("</TR>");
		
		response.println("</TABLE>");
		
		response.println("<INPUT TYPE=SUBMIT VALUE=\"Apply\" class=\"smallFormText\">");
		
		response.println("</FORM><BR>");
		
		response.println( xxxImg(1, 10) + "<BR>" );
		response.println( "<HR SIZE=1>" );
	}
	
	private static String jsStringContent(String text) {
		// A null text gives an empty string.
		if (text == null) return "";
		StringBuilder sb = new StringBuilder(text.length());
		for (int i = 0; i < text.length(); i++) {
			char c = text.charAt(i);
			if ((c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z') || (c >= '0' && c <= '9') || c == '_') {
				sb.append(c);
			} else {
				sb.append(String.format("\\u%04x", (int) c));
			}
		}
		return sb.toString();
	}
	
	private void modifyExtractVarErrorHandling(HttpRequest requestInfo, HttpResponse response, int index, int displayIndex, ProxyAdminNetCmd proxyNetCmd, ProxySnifferVarHandler varHandler, String varName) throws IOException {
		// The action number and substitute text are stored as posted; checking which values are
		// valid is left to the var.
		int extractVarErrorHandlingAction = requestInfo.getParameterAsInt("extractVarErrorHandlingAction");
		String extractVarErrorHandlingFailoverText= requestInfo.getParameterString("extractVarErrorHandlingFailoverText");
		
		ProxySnifferVar var = varHandler.getVar(varName);	
		// An unknown var saves nothing and prints nothing. The plain view follows, as for a known
		// var.
		if (var != null) {
			var.setExtractVarErrorHandlingAction(extractVarErrorHandlingAction);
			var.setExtractVarErrorHandlingFailoverText(extractVarErrorHandlingFailoverText);
			
			proxyNetCmd.setVarHandler(varHandler);
		}
	}


    // -- VAR HANDLER ERROR HANDLING (BEGIN) ----------------------------------------------

    private boolean showExtractVarErrorHandlingIcon(ProxySnifferVar pxVar, ProxySnifferVarExtractorDataInstance[] dataInstances, ProxySnifferVarSourceHandler varSourceHandler)
        {
        // Any action other than 1 shows the link, so a setting that differs from action 1 can
        // always be reviewed.
        if (pxVar.getExtractVarErrorHandlingAction()!=1) return true;

        // With action 1, the link appears only when some extractor reads from a recorded item
        // (source type 1). Input files, user input fields and plug-ins alone give no link.
        for(int i=0; i<dataInstances.length; i++)
            {
            ProxySnifferVarSourceDataInstance varSource = dataInstances[i].getVarSource(varSourceHandler);
            if (varSource == null) continue;
            if (varSource.getSourceType()==1)
                return true;
            }

        return false;
        }


    // -- VAR HANDLER ERROR HANDLING (END) ------------------------------------------------




    // -- CGI STRING (BEGIN) -----------------------------------------------------------------

    private static String allParamsToCGI(HttpRequest request)
        {
        // Builds "?a=1&b=2" from the request's parameters, or "" when there are none. Values are
        // URL-encoded; names are written as they are.
        StringBuffer paramBuf = new StringBuffer();
        String[] paramNames = request.getParameterNames();
        for(int i=0; i<paramNames.length; i++)
            {
            if (paramBuf.length()==0)
                paramBuf.append("?");
            else
                paramBuf.append("&");
            paramBuf.append(paramNames[i]);
            paramBuf.append("=");
            paramBuf.append(java.net.URLEncoder.encode(request.getParameterString(paramNames[i])));
            }

        return paramBuf.toString();
        }

    // -- CGI STRING (END) -------------------------------------------------------------------


    // -- HELPERS (BEGIN) -----------------------------------------------------------------

    private static String nullToBlank(String ns)
        {
        // Turns null into "" so the details table never prints "null".
        if (ns==null) return "";
        return ns;
        }

    private static String htmlEncode(String s)
        {
        // Null stays null. The five characters & < > " ' become entities, so the result is usable
        // both in element text and in quoted attributes; for example, it's becomes it&#39;s.
        if (s==null) return null;
        StringBuffer buf = new StringBuffer(s.length());
        for(int i=0; i<s.length(); i++)
            {
            char c = s.charAt(i);
            switch (c)
                {
                case '&': buf.append("&amp;"); break;
                case '<': buf.append("&lt;"); break;
                case '>': buf.append("&gt;"); break;
                case '"': buf.append("&quot;"); break;
                case '\'': buf.append("&#39;"); break;
                default: buf.append(c);
                }
            }
        return buf.toString();
        }

    private static String checked(boolean checked)
        {
        // Returns " CHECKED" with its leading space, so it can be appended straight after an INPUT
        // tag's other attributes.
        if (checked==true)
            return " CHECKED";
        else
            return "";
        }

    private static String selected(boolean selected)
        {
        // Same pattern as checked, for OPTION tags.
        if (selected==true)
            return " SELECTED";
        else
            return "";
        }

    private static String xxxImg(int w, int h)
        {
        // Builds an image of the given width and height with no border and an empty ALT text, used
        // only to add space.
        return "<IMG SRC=\"/syteto/webadmininterface/htdocs/XXXXXX.gif\" WIDTH="+w+" HEIGHT="+h+" BORDER=0 ALT=\"\">";
        }

    // -- HELPERS (END) -----------------------------------------------------------------


    // -- IMAGE HELPERS (BEGIN) -----------------------------------------------------------------

    private static String arrowBlackLeftImg(String title)
        {
        // The title is inserted into the attribute without escaping, so callers pass plain fixed
        // text.
        return "<IMG SRC=\"/syteto/webadmininterface/htdocs/arrowBlackLeft.gif\" WIDTH=11 HEIGHT=10 BORDER=0 TITLE=\"" + title + "\">";
        }

    private static String arrowBlueLeftImg(String title)
        {
        return "<IMG SRC=\"/syteto/webadmininterface/htdocs/arrowBlueLeft.gif\" WIDTH=11 HEIGHT=10 BORDER=0 TITLE=\"" + title + "\">";
        }

    private static String arrowBlueLeftImg(String url, String title)
        {
        return "<A HREF=\"" + url + "\"><IMG SRC=\"/syteto/webadmininterface/htdocs/arrowBlueLeft.gif\" WIDTH=11 HEIGHT=10 BORDER=0 TITLE=\"" + title + "\"></A>";
        }

    private static String arrowBlackRightImg(String title)
        {
        return "<IMG SRC=\"/syteto/webadmininterface/htdocs/arrowBlackRight.gif\" WIDTH=11 HEIGHT=10 BORDER=0 TITLE=\"" + title + "\">";
        }

    private static String arrowRedRightImg(String title)
        {
        return "<IMG SRC=\"/syteto/webadmininterface/htdocs/arrowRedRight.gif\" WIDTH=11 HEIGHT=10 BORDER=0 TITLE=\"" + title + "\">";
        }

    private static String arrowRedRightImg(String url, String title)
        {
        return "<A HREF=\"" + url + "\"><IMG SRC=\"/syteto/webadmininterface/htdocs/arrowRedRight.gif\" WIDTH=11 HEIGHT=10 BORDER=0 TITLE=\"" + title + "\"></A>";
        }

    /**
     * The URL is inserted as given. displayAllVarsAndSources passes it already escaped with
     * Lib.toHtmlText, which keeps the '&' separators valid inside the attribute.
     */
    private static String deleteVarImg(String url)
        {
        return "<A HREF=\"" + url + "\"><IMG SRC=\"/syteto/webadmininterface/htdocs/notOkRed.gif\" WIDTH=11 HEIGHT=10 BORDER=0 TITLE=\"Delete Var\"></A>";
        }

    private static String deleteFileImg(String url)
        {
        return "<A HREF=\"" + url + "\"><IMG SRC=\"/syteto/webadmininterface/htdocs/notOkRed.gif\" WIDTH=11 HEIGHT=10 BORDER=0 TITLE=\"Delete Input File Declaration\"></A>";
        }

    private static String deleteUserInputImg(String url)
        {
        return "<A HREF=\"" + url + "\"><IMG SRC=\"/syteto/webadmininterface/htdocs/notOkRed.gif\" WIDTH=11 HEIGHT=10 BORDER=0 TITLE=\"Delete User Input Field\"></A>";
        }

    private static String deleteLoadtestPluginImg(String url)
        {
        return "<A HREF=\"" + url + "\"><IMG SRC=\"/syteto/webadmininterface/htdocs/notOkRed.gif\" WIDTH=11 HEIGHT=10 BORDER=0 TITLE=\"Delete Load Test Plug-in\"></A>";
        }

    private static String varExtractDetails(String url)
        {
        return "<A HREF=\"" + url + "\"><IMG SRC=\"/syteto/webadmininterface/htdocs/smallDetails.gif\" WIDTH=11 HEIGHT=11 BORDER=0 TITLE=\"Var Extract Details\"></A>";
        }

    private static String varAssignDetails(String url)
        {
        return "<A HREF=\"" + url + "\"><IMG SRC=\"/syteto/webadmininterface/htdocs/smallDetails.gif\" WIDTH=11 HEIGHT=11 BORDER=0 TITLE=\"Var Assign Details\"></A>";
        }

    private static String fileDetails(String url)
        {
        return "<A HREF=\"" + url + "\"><IMG SRC=\"/syteto/webadmininterface/htdocs/smallDetails.gif\" WIDTH=11 HEIGHT=11 BORDER=0 TITLE=\"Modify Input File Properties\"></A>";
        }

    private static String userInputDetails(String url)
        {
        return "<A HREF=\"" + url + "\"><IMG SRC=\"/syteto/webadmininterface/htdocs/smallDetails.gif\" WIDTH=11 HEIGHT=11 BORDER=0 TITLE=\"Modify User Input Field\"></A>";
        }

    private static String loadtestPluginDetails(String url)
        {
        return "<A HREF=\"" + url + "\"><IMG SRC=\"/syteto/webadmininterface/htdocs/smallDetails.gif\" WIDTH=11 HEIGHT=11 BORDER=0 TITLE=\"View Load Test Plugin\"></A>";
        }

    /**
     * The link target here is a javascript: call to PopupTestInputFile, not a page URL.
     */
    private static String fileTestIcon(String url)
        {
        return "<A HREF=\"" + url + "\"><IMG SRC=\"/syteto/webadmininterface/htdocs/smallExecAgentTest.gif\" WIDTH=14 HEIGHT=11 BORDER=0 TITLE=\"Verify Input File Parsing\"></A>";
        }

    private static String smallDelete(String url, String title)
        {
        return "<A HREF=\"" + url + "\"><IMG SRC=\"/syteto/webadmininterface/htdocs/smallDelete.gif\" WIDTH=11 HEIGHT=11 BORDER=0 TITLE=\"" + title + "\"></A>";
        }

    private static String varIcon(String url, String title)
        {
        return "<A HREF=\"" + url + "\"><IMG SRC=\"/syteto/webadmininterface/htdocs/varHandler12x12.gif\" WIDTH=12 HEIGHT=12 BORDER=0 TITLE=\"" + title + "\"></A>";
        }

    private static String varIconExtract(String url, String title)
        {
        return "<A HREF=\"" + url + "\"><IMG SRC=\"/syteto/webadmininterface/htdocs/varHandlerExtract12x12.gif\" WIDTH=12 HEIGHT=12 BORDER=0 TITLE=\"" + title + "\"></A>";
        }

    // -- IMAGE HELPERS (END) -----------------------------------------------------------------

    // -- VAR HANDLER ERROR MESSAGES (BEGIN) -----------------------------------------------------------------

    private static void displayVarHandlerInputError(HttpRequest req, HttpResponse resp, String errorMsg, String formAction)
        {
        // errorMsg is inserted as HTML; the callers pass fixed texts. The form resubmits only
        // index and displayIndex, so Continue returns to the plain view of the same item.
        resp.println("<B><FONT COLOR=RED>Input Error:</B></FONT> "+errorMsg+"<P>");
        resp.println("<FORM style=\"display: inline\" ACTION=\""+formAction+"\" METHOD=\"POST\">");
        resp.println("<INPUT TYPE=\"HIDDEN\" NAME=\"index\" VALUE=\""+req.getParameterAsInt("index")+"\">");
        resp.println("<INPUT TYPE=\"HIDDEN\" NAME=\"displayIndex\" VALUE=\""+req.getParameterAsInt("displayIndex")+"\">");
        resp.println("<IMG SRC=\"/syteto/webadmininterface/htdocs/XXXXXX.gif\" WIDTH=1 HEIGHT=8><BR>");
        resp.println("<INPUT TYPE=\"SUBMIT\" VALUE=\"Continue\" class=\"smallFormText\">");
        resp.println("</FORM>");
        }


    private static void displayVarHandlerUnusedVar(HttpRequest req, HttpResponse resp)
        {
        // The name comes from the posted javaVarName, encoded for HTML. It is also sent back as
        // jumpToVarHandlerVarName, so the var is highlighted after Continue.
        String varName = htmlEncode(req.getParameterString("javaVarName"));
        resp.println("<B><FONT COLOR=\"RED\">Var Handler Warning - Unused Var:</B></FONT><BR>Var <FONT COLOR=\"RED\"><B>"+varName+"</B></FONT> never extracted and never assigned!<BR>");
        resp.println("&nbsp;<BR>");
        resp.println("<FORM style=\"display: inline\" ACTION=\""+req.getRequest()+"\" METHOD=\"POST\">");
        resp.println("<INPUT TYPE=\"HIDDEN\" NAME=\"index\" VALUE=\""+req.getParameterAsInt("index")+"\">");
        resp.println("<INPUT TYPE=\"HIDDEN\" NAME=\"displayIndex\" VALUE=\""+req.getParameterAsInt("displayIndex")+"\">");
        resp.println("<INPUT TYPE=\"HIDDEN\" NAME=\"jumpToVarHandlerVarName\" VALUE=\""+varName+"\">");
        resp.println("<IMG SRC=\"/syteto/webadmininterface/htdocs/XXXXXX.gif\" WIDTH=1 HEIGHT=8><BR>");
        resp.println("<INPUT TYPE=\"SUBMIT\" VALUE=\"Continue\">");
        resp.println("</FORM>");
        }

    private static void displayVarHandlerWrongAssignerOrder(HttpRequest req, HttpResponse resp)
        {
        // Shown by displayVarUsageWarning when an assigner sits at or before the first item the
        // var is extracted from.
        String varName = htmlEncode(req.getParameterString("javaVarName"));
        resp.println("<B><FONT COLOR=\"RED\">Warning - Invalid Var Handler Usage:</B></FONT><BR>Var <FONT COLOR=\"RED\"><B>"+varName+"</B></FONT> assigned before extracted! Load Test execution will fail. Please correct this situation.<BR>");
        resp.println("&nbsp;<BR>");
        resp.println("<FORM style=\"display: inline\" ACTION=\""+req.getRequest()+"\" METHOD=\"POST\">");
        resp.println("<INPUT TYPE=\"HIDDEN\" NAME=\"index\" VALUE=\""+req.getParameterAsInt("index")+"\">");
        resp.println("<INPUT TYPE=\"HIDDEN\" NAME=\"displayIndex\" VALUE=\""+req.getParameterAsInt("displayIndex")+"\">");
        resp.println("<INPUT TYPE=\"HIDDEN\" NAME=\"jumpToVarHandlerVarName\" VALUE=\""+varName+"\">");
        resp.println("<IMG SRC=\"/syteto/webadmininterface/htdocs/XXXXXX.gif\" WIDTH=1 HEIGHT=8><BR>");
        resp.println("<INPUT TYPE=\"SUBMIT\" VALUE=\"Continue\">");
        resp.println("</FORM>");
        }

    private static void displayVarHandlerHasOnlyAssigner(HttpRequest req, HttpResponse resp)
        {
        // Shown when the var has assigners but no extractor and no initial value.
        String varName = htmlEncode(req.getParameterString("javaVarName"));
        resp.println("<B><FONT COLOR=\"RED\">Warning - Invalid Var Handler Usage:</B></FONT><BR>Var <FONT COLOR=\"RED\"><B>"+varName+"</B></FONT> assigned but never extracted! Load Test execution will fail. Please correct this situation.<BR>");
        resp.println("&nbsp;<BR>");
        resp.println("<FORM style=\"display: inline\" ACTION=\""+req.getRequest()+"\" METHOD=\"POST\">");
        resp.println("<INPUT TYPE=\"HIDDEN\" NAME=\"index\" VALUE=\""+req.getParameterAsInt("index")+"\">");
        resp.println("<INPUT TYPE=\"HIDDEN\" NAME=\"displayIndex\" VALUE=\""+req.getParameterAsInt("displayIndex")+"\">");
        resp.println("<INPUT TYPE=\"HIDDEN\" NAME=\"jumpToVarHandlerVarName\" VALUE=\""+varName+"\">");
        resp.println("<IMG SRC=\"/syteto/webadmininterface/htdocs/XXXXXX.gif\" WIDTH=1 HEIGHT=8><BR>");
        resp.println("<INPUT TYPE=\"SUBMIT\" VALUE=\"Continue\">");
        resp.println("</FORM>");
        }

    private static void displayVarHandlerDupScopeException(HttpRequest req, HttpResponse resp, String formAction)
        {
        // Reported by addVar when varHandler.addVar throws
        // ProxySnifferVarHandlerDupScopeException.
        resp.println("<B><FONT COLOR=RED>Input Error:</B></FONT> duplicate var declaration with different scope.<P>");
        resp.println("<FORM style=\"display: inline\" ACTION=\""+formAction+"\" METHOD=\"POST\">");
        resp.println("<INPUT TYPE=\"HIDDEN\" NAME=\"index\" VALUE=\""+req.getParameterAsInt("index")+"\">");
        resp.println("<INPUT TYPE=\"HIDDEN\" NAME=\"displayIndex\" VALUE=\""+req.getParameterAsInt("displayIndex")+"\">");
        resp.println("<IMG SRC=\"/syteto/webadmininterface/htdocs/XXXXXX.gif\" WIDTH=1 HEIGHT=8><BR>");
        resp.println("<INPUT TYPE=\"SUBMIT\" VALUE=\"Continue\" class=\"smallFormText\">");
        resp.println("</FORM>");
        }

    private static void displayVarHandlerNoVarNameError(HttpRequest req, HttpResponse resp, String formAction)
        {
        // Reported by addVar for an empty name, before varHandler.addVar is tried.
        resp.println("<B><FONT COLOR=RED>Input Error:</B></FONT> var name required.<P>");
        resp.println("<FORM style=\"display: inline\" ACTION=\""+formAction+"\" METHOD=\"POST\">");
        resp.println("<INPUT TYPE=\"HIDDEN\" NAME=\"index\" VALUE=\""+req.getParameterAsInt("index")+"\">");
        resp.println("<INPUT TYPE=\"HIDDEN\" NAME=\"displayIndex\" VALUE=\""+req.getParameterAsInt("displayIndex")+"\">");
        resp.println("<IMG SRC=\"/syteto/webadmininterface/htdocs/XXXXXX.gif\" WIDTH=1 HEIGHT=8><BR>");
        resp.println("<INPUT TYPE=\"SUBMIT\" VALUE=\"Continue\" class=\"smallFormText\">");
        resp.println("</FORM>");
        }

    private static void displayVarHandlerInvNameException(HttpRequest req, HttpResponse resp, String formAction)
        {
        // The valid characters listed here only describe the rule; varHandler.addVar does the
        // actual check.
        resp.println("<B><FONT COLOR=RED>Input Error:</B></FONT> invalid var name.<BR>&nbsp;<BR>");
        resp.println("Valid characters for a var name are only '0'..'9', 'A'..'Z', 'a'..'z' and '_'. The first character must be a letter.<BR>&nbsp;<BR>");
        resp.println("Please choose another var name.<P>");
        resp.println("<FORM style=\"display: inline\" ACTION=\""+formAction+"\" METHOD=\"POST\">");
        resp.println("<INPUT TYPE=\"HIDDEN\" NAME=\"index\" VALUE=\""+req.getParameterAsInt("index")+"\">");
        resp.println("<INPUT TYPE=\"HIDDEN\" NAME=\"displayIndex\" VALUE=\""+req.getParameterAsInt("displayIndex")+"\">");
        resp.println("<IMG SRC=\"/syteto/webadmininterface/htdocs/XXXXXX.gif\" WIDTH=1 HEIGHT=8><BR>");
        resp.println("<INPUT TYPE=\"SUBMIT\" VALUE=\"Continue\" class=\"smallFormText\">");
        resp.println("</FORM>");
        }

    private static void displayVarHandlerKeywordException(HttpRequest req, HttpResponse resp, String javaKW, String formAction)
        {
        // The rejected name is shown encoded for HTML, so markup in it is displayed as text.
        resp.println("<B><FONT COLOR=RED>Input Error:</B></FONT> \"<FONT COLOR=\"blue\"><B>"+htmlEncode(javaKW)+"</B></FONT>\" is a reserved keyword.<BR>&nbsp;<BR>");
        resp.println("Please choose another var name.<P>");
        resp.println("<FORM style=\"display: inline\" ACTION=\""+formAction+"\" METHOD=\"POST\">");
        resp.println("<INPUT TYPE=\"HIDDEN\" NAME=\"index\" VALUE=\""+req.getParameterAsInt("index")+"\">");
        resp.println("<INPUT TYPE=\"HIDDEN\" NAME=\"displayIndex\" VALUE=\""+req.getParameterAsInt("displayIndex")+"\">");
        resp.println("<IMG SRC=\"/syteto/webadmininterface/htdocs/XXXXXX.gif\" WIDTH=1 HEIGHT=8><BR>");
        resp.println("<INPUT TYPE=\"SUBMIT\" VALUE=\"Continue\" class=\"smallFormText\">");
        resp.println("</FORM>");
        }


    // -- VAR HANDLER ERROR MESSAGES (END) -----------------------------------------------------------------



	/**
	 * Escapes '&' first so the entities added by the later replacements are not escaped again; for
	 * example, a"<b becomes a&quot;&lt;b. A null input is returned as null, which string
	 * concatenation prints as the text "null".
	 */
	private static String escapeHtmlAttribute(String value) {
		if (value == null) {
			return null;
		}
		return value.replace("&", "&amp;").replace("\"", "&quot;").replace("<", "&lt;").replace(">", "&gt;");
	}

	private static void displayVarHandlerInvalidInitialValueTypeError(HttpRequest httpRequest, HttpResponse httpResponse, int varScope, int initialValueType) {
		// The Continue form reopens the define-var form (askCreateNewVar) and carries the name
		// over, after the table of supported combinations.
		httpResponse.println("<B><FONT COLOR=RED>Input Error:</FONT></B> initial value<BR>");
		httpResponse.println("<B>" + ProxySnifferVar.initialValueTypeToString(initialValueType) + "</B><BR>");
		httpResponse.println("not supported for <B>[" + ProxySnifferVar.scopeToString(varScope) + " var]</B><BR>&nbsp;<BR>");
		displayVarHandlerInvalidInitialValueTypeInfo(httpResponse);
		httpResponse.println("&nbsp;<BR>");
		httpResponse.println("<FORM style=\"display: inline\" ACTION=\"" + escapeHtmlAttribute(httpRequest.getRequest()) + "\" METHOD=\"POST\">");
		httpResponse.println("<INPUT TYPE=\"HIDDEN\" NAME=\"index\" VALUE=\"" + httpRequest.getParameterAsInt("index") + "\">");
		httpResponse.println("<INPUT TYPE=\"HIDDEN\" NAME=\"displayIndex\" VALUE=\"" + httpRequest.getParameterAsInt("displayIndex") + "\">");
		httpResponse.println("<INPUT TYPE=\"HIDDEN\" NAME=\"action\" VALUE=\"askCreateNewVar\">");
		// escape the reflected parameter for the HTML attribute
		String javaVarName = httpRequest.getParameterString("javaVarName");
		// Escapes the same four characters as escapeHtmlAttribute; the apostrophe is left as is
		// because the attribute is double-quoted.
		if (javaVarName != null) {
			javaVarName = javaVarName.replace("&", "&amp;").replace("\"", "&quot;").replace("<", "&lt;").replace(">", "&gt;");
		}
		httpResponse.println("<INPUT TYPE=\"HIDDEN\" NAME=\"javaVarName\" VALUE=\"" + javaVarName + "\">");
		httpResponse.println("<IMG SRC=\"/syteto/webadmininterface/htdocs/XXXXXX.gif\" WIDTH=1 HEIGHT=8><BR>");
		httpResponse.println("<INPUT TYPE=\"SUBMIT\" VALUE=\"Continue\" class=\"smallFormText\">");
		httpResponse.println("</FORM>");
	}

	private static void displayVarHandlerInvalidInitialValueError(HttpRequest httpRequest, HttpResponse httpResponse, int initialValueType) {
		// createNewVar uses this for a date and time pattern that SimpleDateFormat rejects.
		// Continue goes back to the define-var form.
		httpResponse.println("<B><FONT COLOR=RED>Input Error:</FONT></B> invalid initial value for<BR>");
		httpResponse.println("<B>" + ProxySnifferVar.initialValueTypeToString(initialValueType) + "</B><BR>&nbsp;<BR>");
		httpResponse.println("<FORM style=\"display: inline\" ACTION=\"" + escapeHtmlAttribute(httpRequest.getRequest()) + "\" METHOD=\"POST\">");
		httpResponse.println("<INPUT TYPE=\"HIDDEN\" NAME=\"index\" VALUE=\"" + httpRequest.getParameterAsInt("index") + "\">");
		httpResponse.println("<INPUT TYPE=\"HIDDEN\" NAME=\"displayIndex\" VALUE=\"" + httpRequest.getParameterAsInt("displayIndex") + "\">");
		httpResponse.println("<INPUT TYPE=\"HIDDEN\" NAME=\"action\" VALUE=\"askCreateNewVar\">");
		// escape the reflected parameter for the HTML attribute
		String javaVarName = httpRequest.getParameterString("javaVarName");
		if (javaVarName != null) {
			javaVarName = javaVarName.replace("&", "&amp;").replace("\"", "&quot;").replace("<", "&lt;").replace(">", "&gt;");
		}
		httpResponse.println("<INPUT TYPE=\"HIDDEN\" NAME=\"javaVarName\" VALUE=\"" + javaVarName + "\">");
		httpResponse.println("<IMG SRC=\"/syteto/webadmininterface/htdocs/XXXXXX.gif\" WIDTH=1 HEIGHT=8><BR>");
		httpResponse.println("<INPUT TYPE=\"SUBMIT\" VALUE=\"Continue\" class=\"smallFormText\">");
		httpResponse.println("</FORM>");
	}

	private static void displayVarHandlerInvalidInitialValueTypeInfo(HttpResponse httpResponse) {
		String strOkCell;
		String strOkCellSup1;
		String strOkCellSup2;
		String strOkCellSup3;
		String strDashCell;
		
	    // The columns follow the scope select from global down to inner loop. A check mark means
	    // the combination is supported and a dash that it is not; the superscript notes are
	    // explained under the table.
	    httpResponse.println("<SPAN class=\"smallFormText\">Supported combinations of var scope and initial values are:</SPAN><BR>");
	    httpResponse.println("<IMG SRC=\"/syteto/webadmininterface/htdocs/XXXXXX.gif\" WIDTH=1 HEIGHT=4><BR>");
	    strOkCell = "<TD NOWRAP>&nbsp;<IMG SRC=\"/syteto/webadmininterface/htdocs/okBlack.gif\" WIDTH=12 HEIGHT=10>&nbsp;</TD>";
	    strOkCellSup1 = "<TD NOWRAP>&nbsp;<IMG SRC=\"/syteto/webadmininterface/htdocs/okBlack.gif\" WIDTH=12 HEIGHT=10>&sup1;&nbsp;</TD>";
	    strOkCellSup2 = "<TD NOWRAP>&nbsp;<IMG SRC=\"/syteto/webadmininterface/htdocs/okBlack.gif\" WIDTH=12 HEIGHT=10>&sup2;&nbsp;</TD>";
	    strOkCellSup3 = "<TD NOWRAP>&nbsp;<IMG SRC=\"/syteto/webadmininterface/htdocs/okBlack.gif\" WIDTH=12 HEIGHT=10>&sup3;&nbsp;</TD>";
	    // The dash cell marks the combinations that are not supported.
	    strDashCell = "<TD ALIGN=CENTER>-</TD>";
	    httpResponse.println("<TABLE BORDER=1 CELLPADDING=0 CELLSPACING=0>");
		httpResponse.println("<TR>");
		httpResponse.println("<TD NOWRAP class=\"smallFormText\" BGCOLOR=\"#CCCCCC\">&nbsp;<B>Initial Value</B>&nbsp;</TD>");
		httpResponse.println("<TD NOWRAP ALIGN=CENTER class=\"smallFormText\" BGCOLOR=\"#CCCCCC\">&nbsp;<B>G</B>&nbsp;</TD>");
		httpResponse.println("<TD NOWRAP ALIGN=CENTER class=\"smallFormText\" BGCOLOR=\"#CCCCCC\">&nbsp;<B>U</B>&nbsp;</TD>");
		httpResponse.println("<TD NOWRAP ALIGN=CENTER class=\"smallFormText\" BGCOLOR=\"#CCCCCC\">&nbsp;<B>L</B>&nbsp;</TD>");
		httpResponse.println("<TD NOWRAP ALIGN=CENTER class=\"smallFormText\" BGCOLOR=\"#CCCCCC\">&nbsp;<B>IL</B>&nbsp;</TD>");
		httpResponse.println("</TR>");
		httpResponse.println("<TR>");
		httpResponse.println("<TD NOWRAP class=\"smallFormText\">&nbsp;constant value&nbsp;</TD>");
		httpResponse.println(strOkCell);
		httpResponse.println(strOkCell);
		httpResponse.println(strOkCell);
		httpResponse.println(strOkCell);
		httpResponse.println("</TR>");
		httpResponse.println("<TR>");
		httpResponse.println("<TD NOWRAP class=\"smallFormText\">&nbsp;null&nbsp;</TD>");
		httpResponse.println(strOkCell);
		httpResponse.println(strOkCell);
		httpResponse.println(strOkCell);
		httpResponse.println(strOkCell);
		httpResponse.println("</TR>");
		httpResponse.println("<TR>");
		httpResponse.println("<TD NOWRAP class=\"smallFormText\">&nbsp;current user counter&nbsp;</TD>");
		httpResponse.println(strDashCell);
		httpResponse.println(strOkCell);
		httpResponse.println(strOkCell);
		httpResponse.println(strOkCell);
		httpResponse.println("</TR>");
		httpResponse.println("<TR>");
		httpResponse.println("<TD NOWRAP class=\"smallFormText\">&nbsp;loop counter&nbsp;</TD>");
		httpResponse.println(strOkCellSup1);
		httpResponse.println(strOkCellSup2);
		httpResponse.println(strDashCell);
		httpResponse.println(strDashCell);
		httpResponse.println("</TR>");
		httpResponse.println("<TR>");
		httpResponse.println("<TD NOWRAP class=\"smallFormText\">&nbsp;inner loop counter&nbsp;</TD>");
		httpResponse.println(strDashCell);
		httpResponse.println(strDashCell);
		httpResponse.println(strDashCell);
		httpResponse.println(strOkCell);
		httpResponse.println("</TR>");
		httpResponse.println("<TR>");
		httpResponse.println("<TD NOWRAP class=\"smallFormText\">&nbsp;system time milliseconds&nbsp;</TD>");
		httpResponse.println(strOkCell);
		httpResponse.println(strOkCell);
		httpResponse.println(strOkCell);
		httpResponse.println(strOkCell);
		httpResponse.println("</TR>");
		httpResponse.println("<TR>");
		httpResponse.println("<TD NOWRAP class=\"smallFormText\">&nbsp;load source IP host name&nbsp;</TD>");
		httpResponse.println(strOkCell);
		httpResponse.println(strOkCellSup3);
		httpResponse.println(strOkCellSup3);
		httpResponse.println(strDashCell);
		httpResponse.println("</TR>");
		httpResponse.println("<TR>");
		httpResponse.println("<TD NOWRAP class=\"smallFormText\">&nbsp;load source IP address&nbsp;</TD>");
		httpResponse.println(strOkCell);
		httpResponse.println(strOkCellSup3);
		httpResponse.println(strOkCellSup3);
		httpResponse.println(strDashCell);
		httpResponse.println("</TR>");
		httpResponse.println("<TR>");
		httpResponse.println("<TD NOWRAP class=\"smallFormText\">&nbsp;current date and time&nbsp;</TD>");
		httpResponse.println(strOkCell);
		httpResponse.println(strOkCell);
		httpResponse.println(strOkCell);
		httpResponse.println(strOkCell);
		httpResponse.println("</TR>");
		httpResponse.println("<TR>");
		httpResponse.println("<TD NOWRAP class=\"smallFormText\">&nbsp;random number&nbsp;</TD>");
		httpResponse.println(strOkCell);
		httpResponse.println(strOkCell);
		httpResponse.println(strOkCell);
		httpResponse.println(strOkCell);
		httpResponse.println("</TR>");
	    httpResponse.println("</TABLE>");
		httpResponse.println("<IMG SRC=\"/syteto/webadmininterface/htdocs/XXXXXX.gif\" WIDTH=1 HEIGHT=8><BR>");
	    httpResponse.println("<TABLE BORDER=0 CELLPADDING=0 CELLSPACING=0>");
	    httpResponse.println("<TR><TD class=\"smallFormText\"><B>G</B></TD><TD NOWRAP class=\"smallFormText\">&nbsp;=&nbsp;[global var]</TD></TR>");
	    httpResponse.println("<TR><TD class=\"smallFormText\"><B>U</B></TD><TD NOWRAP class=\"smallFormText\">&nbsp;=&nbsp;[user var]</TD></TR>");
	    httpResponse.println("<TR><TD class=\"smallFormText\"><B>L</B></TD><TD NOWRAP class=\"smallFormText\">&nbsp;=&nbsp;[loop var]</TD></TR>");
	    httpResponse.println("<TR><TD class=\"smallFormText\"><B>IL</B></TD><TD NOWRAP class=\"smallFormText\">&nbsp;=&nbsp;[inner loop var]</TD></TR>");
	    httpResponse.println("</TABLE>");
		httpResponse.println("<IMG SRC=\"/syteto/webadmininterface/htdocs/XXXXXX.gif\" WIDTH=1 HEIGHT=8><BR>");
	    httpResponse.println("<TABLE BORDER=0 CELLPADDING=0 CELLSPACING=0>");
	    httpResponse.println("<TR><TD>&sup1;</TD><TD NOWRAP class=\"smallFormText\">&nbsp;=&nbsp;loop counter over all users</TD></TR>");
	    httpResponse.println("<TR><TD>&sup2;</TD><TD NOWRAP class=\"smallFormText\">&nbsp;=&nbsp;loop counter per user</TD></TR>");
	    httpResponse.println("<TR><TD>&sup3;</TD><TD NOWRAP class=\"smallFormText\">&nbsp;=&nbsp;multihomed support included</TD></TR>");
	    httpResponse.println("</TABLE>");
	}
	
	/**
	 * Adds one assigner to each item of the given cache whose HTTP request contains patternText.
	 * Only items that are HTTP data and have a request are checked. The var is looked up by name,
	 * and items without a match get nothing.
	 */
	private static void assignVarToAllHttpRequestContentTextPattern(
		DisplayListCache displayListCache,
        ProxySnifferVarHandler varHandler,
        String varName,
        String reorderedValue,
        String patternText,
        String replaceText) {
        
	    // get the var to assign
        ProxySnifferVar var = varHandler.getVar(varName);
		
        // check all proxyData/httpRequests for string match
	    DisplayListCacheItem[] displayListCacheItemList = displayListCache.getItemList();
        for (int idxDisplayListCacheItem = 0; idxDisplayListCacheItem<displayListCacheItemList.length; idxDisplayListCacheItem++)  {
            // check for data type of proxyData record
            if (displayListCacheItemList[idxDisplayListCacheItem].getProxyDataRecord().isDataTypeHttpData() == true) {
                // check if proxyData record has HTTP Request
                if (displayListCacheItemList[idxDisplayListCacheItem].getProxyDataRecord().hasHttpRequest() == true) {
                    // The flag stops the binary tries once an assigner has been added for this
                    // item, so each item gets at most one assigner.
                    boolean blnStringFound = false;
                    syteto.proxysniffer.HttpRequest httpRequest = displayListCacheItemList[idxDisplayListCacheItem].getProxyDataRecord().getHttpRequest();
                    
                    // text matching only for non-empty, non-multipart ASCII content
                    String strContentType = httpRequest.getContentType();
                    // Text matching needs a content type, non-empty content, no multipart form
                    // data and ASCII content. Anything else goes straight to the binary tries.
                    if ((strContentType != null) &&
                        (httpRequest.getContentLength() > 0) &&
                        (strContentType.equalsIgnoreCase("multipart/form-data") == false) &&
                        ((httpRequest.isAsciiContent() == true))) {
                        // check string match
                        if (ProxySnifferVarAssignerRequestContentTextPattern.findMatchTextIndex(httpRequest.getContentString(), patternText, 0) != -1) {
                            // subscribe for this proxyData record
                            var.addVarAssigner(new ProxySnifferVarAssignerRequestContentTextPattern(varName, displayListCacheItemList[idxDisplayListCacheItem].getProxyDataRecord().getId(), reorderedValue, patternText, 0));
                            blnStringFound = true;
                        }
                    }
                    // try to match inside binary content
                    if (blnStringFound == false) {
                        // The binary tries run in order: the raw pattern bytes, then the
                        // URL-encoded pattern, then the URL-decoded pattern. The first one found
                        // in the content wins. An empty pattern is never searched.
                        byte[] binaryContent = httpRequest.getContent();
                        if ((binaryContent != null) && (binaryContent.length > 0) && (patternText.length() > 0)) {
                            // try to match pattern text inside binary content
                            byte[] binaryPattern = patternText.getBytes();
                            if (Lib.binaryIndex(binaryContent, 0, binaryPattern) >= 0) {
                                var.addVarAssigner(new ProxySnifferVarAssignerRequestContentBinaryPatternEncDec(varName, displayListCacheItemList[idxDisplayListCacheItem].getProxyDataRecord().getId(), reorderedValue, binaryPattern, 0, 0, null));
                                blnStringFound = true;
                            }
                            // try to match URLEncoded pattern text inside binary content
                            if (blnStringFound == false) {
                                // For example, "a b" encodes to "a+b". A pattern that does not
                                // change under encoding is skipped, since the raw try already
                                // failed with the same bytes.
                                String strEncodedPatternText = URLEncoder.encode(patternText);
                                if (strEncodedPatternText.compareTo(patternText) != 0) {
                                    binaryPattern = strEncodedPatternText.getBytes();
                                    if (Lib.binaryIndex(binaryContent, 0, binaryPattern) >= 0) {
                                        var.addVarAssigner(new ProxySnifferVarAssignerRequestContentBinaryPatternEncDec(varName, displayListCacheItemList[idxDisplayListCacheItem].getProxyDataRecord().getId(), reorderedValue, binaryPattern, 0, 1, replaceText));
                                        blnStringFound = true;
                                    }
                                }
                            }
                            // try to match URL-decoded pattern text inside binary content
                            if (blnStringFound == false) {
                                String strDecodedPatternText = null;
                                try {
                                    // An invalid escape such as "100%" makes URLDecoder throw, and
                                    // the try is then skipped. "%41" decodes to "A" and is
                                    // searched as that text.
                                    strDecodedPatternText = URLDecoder.decode(patternText);
                                }
                                catch (Exception e) {
                                    strDecodedPatternText = null;
                                }
                                // The decoded form is only searched when it is non-empty and
                                // differs from the pattern, for the same reason as the encoded
                                // check.
                                if ((strDecodedPatternText != null) && (strDecodedPatternText.length() > 0) && (strDecodedPatternText.compareTo(patternText) != 0)) {
                                    byte[] binaryPatternDecoded = strDecodedPatternText.getBytes();
                                    if (Lib.binaryIndex(binaryContent, 0, binaryPatternDecoded) >= 0) {
                                        var.addVarAssigner(new ProxySnifferVarAssignerRequestContentBinaryPatternEncDec(varName, displayListCacheItemList[idxDisplayListCacheItem].getProxyDataRecord().getId(), reorderedValue, binaryPatternDecoded, 0, 2, replaceText));
                                        blnStringFound = true;
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
	}

	/**
	 * Adds one URL path assigner to each HTTP item of the cache whose request URI contains the
	 * pattern at the given occurrence, where 0 means any.
	 */
	private static void assignVarToAllHttpRequestFileTextPattern(
		DisplayListCache displayListCache,
        ProxySnifferVarHandler varHandler,
        String varName,
        String reorderedValue,
        String patternText,
        int occurrencePosition) {
        
	    // get the var to assign
        ProxySnifferVar var = varHandler.getVar(varName);
		
        // check all proxyData/httpRequests for string match
	    DisplayListCacheItem[] displayListCacheItemList = displayListCache.getItemList();
        for (int idxDisplayListCacheItem = 0; idxDisplayListCacheItem<displayListCacheItemList.length; idxDisplayListCacheItem++)  {
            // check for data type of proxyData record
            if (displayListCacheItemList[idxDisplayListCacheItem].getProxyDataRecord().isDataTypeHttpData() == true) {
                // check if proxyData record has HTTP Request
                if (displayListCacheItemList[idxDisplayListCacheItem].getProxyDataRecord().hasHttpRequest() == true) {
                    syteto.proxysniffer.HttpRequest httpRequest = displayListCacheItemList[idxDisplayListCacheItem].getProxyDataRecord().getHttpRequest();
                
                    // check string match
                    if (ProxySnifferVarAssignerRequestFileTextPattern.findMatchTextIndex(httpRequest.getUri(), patternText, occurrencePosition) != -1) {
                        // subscribe for this proxyData record
                        var.addVarAssigner(new ProxySnifferVarAssignerRequestFileTextPattern(varName, displayListCacheItemList[idxDisplayListCacheItem].getProxyDataRecord().getId(), reorderedValue, patternText, occurrencePosition));
                    }
                }
            }
        }
	}

	/**
	 * Copies the template assigner to every HTTP item of the cache whose request has the
	 * template's header field, changing only the record id.
	 */
	private static void assignVarToAllHttpRequestHeader(
		DisplayListCache displayListCache,
        ProxySnifferVarHandler varHandler,
        ProxySnifferVarAssignerRequestHeader orgAssignerRequestHeader) {
        
	    // get the var to assign
        ProxySnifferVar var = varHandler.getVar(orgAssignerRequestHeader.getVarName());
		
        // check all proxyData/httpRequests for string match
	    DisplayListCacheItem[] displayListCacheItemList = displayListCache.getItemList();
        for (int idxDisplayListCacheItem = 0; idxDisplayListCacheItem<displayListCacheItemList.length; idxDisplayListCacheItem++)  {
            // check for data type of proxyData record
            if (displayListCacheItemList[idxDisplayListCacheItem].getProxyDataRecord().isDataTypeHttpData() == true) {
                // check if proxyData record has HTTP Request
                if (displayListCacheItemList[idxDisplayListCacheItem].getProxyDataRecord().hasHttpRequest() == true) {
                    syteto.proxysniffer.HttpRequest httpRequest = displayListCacheItemList[idxDisplayListCacheItem].getProxyDataRecord().getHttpRequest();
                
                    // get header field value
                    String strHeaderFieldValue = httpRequest.getHeaderField(orgAssignerRequestHeader.getFieldName());
                    // Requests without the field are skipped in both methods.
                    if (strHeaderFieldValue != null) {
                        // assign method 1: assign whenever the header field is present
                        if (orgAssignerRequestHeader.getAssignMethod() == 1) {
                            // subscribe for this proxyData record
                            ProxySnifferVarAssignerRequestHeader assignerHeader = (ProxySnifferVarAssignerRequestHeader) var.addVarAssigner(new ProxySnifferVarAssignerRequestHeader(orgAssignerRequestHeader.getVarName(), displayListCacheItemList[idxDisplayListCacheItem].getProxyDataRecord().getId(), orgAssignerRequestHeader.getReordedValue(), orgAssignerRequestHeader.getFieldName(), orgAssignerRequestHeader.getAssignMethod(), orgAssignerRequestHeader.getReplaceText(), orgAssignerRequestHeader.getReplaceOccurrencePosition(), orgAssignerRequestHeader.getValueAction()));
                        }
                        // assign method 2: assign only if the replace text matches in the header field
                        if (orgAssignerRequestHeader.getAssignMethod() == 2) {
                            // check string match
                            boolean blnStringFound = false;
                            // The replace text is searched in the field value at the template's
                            // occurrence. Whatever the occurrence, a non-negative index counts as
                            // found.
                            int patternPosition = ProxySnifferVarAssignerRequestHeader.findMatchTextIndex(strHeaderFieldValue, orgAssignerRequestHeader.getReplaceText(), orgAssignerRequestHeader.getReplaceOccurrencePosition());
                            if (orgAssignerRequestHeader.getReplaceOccurrencePosition() == 0) {
                                if (patternPosition >= 0) {
                                    blnStringFound = true;
                                }
                            }
                            else {
                                if (patternPosition >= 0) {
                                    blnStringFound = true;
                                }
                            }
                            if (blnStringFound == true) {
                                // subscribe for this proxyData record
                                ProxySnifferVarAssignerRequestHeader assignerHeader = (ProxySnifferVarAssignerRequestHeader) var.addVarAssigner(new ProxySnifferVarAssignerRequestHeader(orgAssignerRequestHeader.getVarName(), displayListCacheItemList[idxDisplayListCacheItem].getProxyDataRecord().getId(), orgAssignerRequestHeader.getReordedValue(), orgAssignerRequestHeader.getFieldName(), orgAssignerRequestHeader.getAssignMethod(), orgAssignerRequestHeader.getReplaceText(), orgAssignerRequestHeader.getReplaceOccurrencePosition(), orgAssignerRequestHeader.getValueAction()));
                            }
                        }
                    }
                }
            }
        }
	}


  
  /**
   * Copies the template header text pattern assigner, with its occurrence and value action, to
   * every HTTP item whose request headers contain the replace text.
   */
  private static void assignVarToAllHttpRequestHeaderTextPattern( DisplayListCache displayListCache, ProxySnifferVarHandler proxySnifferVarHandler, ProxySnifferVarAssignerRequestHeaderTextPattern newVarAssigner)
  {
     ProxySnifferVar item;
     item = proxySnifferVarHandler.getVar(newVarAssigner.getVarName());
     
     DisplayListCacheItem[] itemList = displayListCache.getItemList();
     
     for (int n=0; n<itemList.length; n++)
     {
       if (itemList[n].getProxyDataRecord().isDataTypeHttpData())
          if (itemList[n].getProxyDataRecord().hasHttpRequest())
            if (itemList[n].getProxyDataRecord().getHttpRequest().hasHeaderFieldTextPattern(newVarAssigner.getReplaceText()))
            {
               item.addVarAssigner( new ProxySnifferVarAssignerRequestHeaderTextPattern(newVarAssigner.getVarName(), itemList[n].getProxyDataRecord().getId(), newVarAssigner.getReordedValue(), 
                                                                                                            newVarAssigner.getReplaceText(), newVarAssigner.getReplaceOccurrencePosition(), newVarAssigner.getValueAction()) );
            }
     }
  }
  
  /**
   * Like the template version, but built from plain values with occurrence 0 and value action 0.
   * assignVarToLaterRequests and assignVar's type 13 path use it.
   */
  private static void assignVarToAllHttpRequestHeaderTextPattern( DisplayListCache displayListCache, ProxySnifferVarHandler proxySnifferVarHandler, String varname, String reordedValue, String replaceText)
  {
     ProxySnifferVar item;
     
     item = proxySnifferVarHandler.getVar(varname);
     
     DisplayListCacheItem[] itemList = displayListCache.getItemList();
     
     for (int n=0; n<itemList.length; n++)
     {
       if (itemList[n].getProxyDataRecord().isDataTypeHttpData())
         if (itemList[n].getProxyDataRecord().hasHttpRequest())
            if (itemList[n].getProxyDataRecord().getHttpRequest().hasHeaderFieldTextPattern(replaceText))
            {
               item.addVarAssigner( new ProxySnifferVarAssignerRequestHeaderTextPattern(varname, itemList[n].getProxyDataRecord().getId(), reordedValue, replaceText, 0, 0) );
            }
     }
  }
  
  /**
   * Builds a var name from any text. Only ASCII letters and digits are kept, "v" is prefixed and
   * the second character is uppercased. For example, "session-id" becomes "vSessionid". Empty or
   * all-symbol input gives just "v".
   */
  public static String proposeUniqueVarName(String varname, ProxySnifferVarHandler proxySnifferVarHandler)
  {
    StringBuffer result = new StringBuffer();
    
    char c;
    
    for(int n=0; n<varname.length(); n++)
    {
      c = varname.charAt(n);
      
      if ((c>='A') && (c<='Z')) result.append(c);
      else if ((c>='a') && (c<='z')) result.append(c);
      else if ((c>='0') && (c<='9')) result.append(c);
    }
    
    String varName = result.toString();
    
    String baseName = "v"+varName;
    if (baseName.length()>=2)
      baseName = baseName.substring(0, 1) + baseName.toUpperCase().charAt(1) + baseName.substring(2);
    
    // When the name is taken or is a Java keyword, suffixes _1, _2, … are tried until one is not
    // taken. Those suffixed candidates are only checked against existing vars.
    if ((proxySnifferVarHandler.getVar(baseName) != null) || (ProxySnifferVarHandler.isJavaKeyword(baseName)))
    {
      int i = 1;
      while(true)
      {
        String newName = baseName + "_" + i;
        
        if (proxySnifferVarHandler.getVar(newName) == null)
        {
          baseName = newName;
          break;
        } else i++;
      }
    }
    
    return baseName;
  }
  
  private static String getNewVarName(ProxySnifferVarHandler proxySnifferVarHandler, String baseName)
  {
    // Returns baseName when it is free. Otherwise the suffixes start at _2, because i is raised
    // before the first suffix. For example, a taken "vId" gives "vId_2".
    String varName = baseName;
    
    int i = 1;
    while (true)
    {
      if (proxySnifferVarHandler.getVar(varName) != null)
      {
        i++;
        varName = baseName + "_" + i;
      } else return varName;
    }
  }
  
  
  private String[] doDirectoryLoopupForInputFiles(HttpRequest httpRequest)
  {
    // Files come from the current project directory of the web user's context. A missing or
    // non-directory path gives an empty list.
    Vector<String> result = new Vector<String>();
    String filenameLc;
    
    String inputFileDirectory = WebUserContextFilter.getWebUserContext(httpRequest).getCurrentProjectDirectory();
    if (inputFileDirectory == null) return new String[0];
    
    File inputFileDir = new File(inputFileDirectory);
    if (!(inputFileDir.exists())) return new String[0];
    if (!(inputFileDir.isDirectory())) return new String[0];
    
    File[] list = inputFileDir.listFiles();
    
    for (int fc=0; fc<list.length; fc++)
    {
      // A name must pass isValidFileName and must not end in any of the listed extensions,
      // compared in lower case. So "DATA.CSV" is kept and "Lib.JAR" is dropped. The order is
      // whatever listFiles returns.
      if (ProxySnifferVarSourceTextfile.isValidFileName(list[fc].getName()))
      {
        filenameLc = list[fc].getName().toLowerCase();
        
        if ((!(filenameLc.endsWith(".class"))) && (!(filenameLc.endsWith(".java"))) && (!(filenameLc.endsWith(".zip"))) && (!(filenameLc.endsWith(".xml"))) &&
            (!(filenameLc.endsWith(".prxres"))) && (!(filenameLc.endsWith(".prxdat"))) && (!(filenameLc.endsWith(".prxscn"))) &&
            (!(filenameLc.endsWith(".exe"))) && (!(filenameLc.endsWith(".bat"))) && (!(filenameLc.endsWith(".pdf"))) && (!(filenameLc.endsWith(".doc"))) && (!(filenameLc.endsWith(".docx"))) && 
            (!(filenameLc.endsWith(".gif"))) && (!(filenameLc.endsWith(".jpg"))) && (!(filenameLc.endsWith(".bmp"))) && (!(filenameLc.endsWith(".dll"))) && (!(filenameLc.endsWith(".jar"))) )
          result.addElement(list[fc].getName());
      }
    }
    
    // Copies the vector into an array of exactly its size.
    String[] r = new String[result.size()];
    for(int n=0; n<result.size(); n++)
      r[n] = result.elementAt(n);
    
    return r;
  }
  
  
  private static void displayHintExtractVarFromTextLinePattern(HttpResponse httpResponse)
  {
    httpResponse.println("<SPAN class=\"smallFormText\"><B>Hint:</B> this Var Extractor searches a unique text pattern inside the HTTP response content. The retrieved line will divided into fragments (tokens) which are separated by the token delimiter characters. The value of the extracted variable is determined by the token number.</SPAN><BR>");
    httpResponse.println("<IMG SRC=\""+"/syteto/webadmininterface/htdocs/XXXXXX.gif\" WIDTH=1 HEIGHT=16><BR>");
    httpResponse.println("<CENTER><TABLE BORDER=1 CELLPADDING=4 CELLSPACING=0 style=\"border-collapse: collapse; border-color: #505050;\"><TR><TD>");
    // The style is shared by the grey parameter cells of the example table.
    String fs = "border-width: 1px; border-color: #707070; border-style: solid; padding-top: 0px; padding-bottom: 0px; padding-left: 4px; padding-right: 4px; white-space:nowrap;";
    httpResponse.println("<TABLE BORDER=0 CELLPADDING=0 CELLSPACING=0 style=\"border-collapse: collapse; color: #000000;\">");
    httpResponse.println("<TR>");
    httpResponse.println("<TD COLSPAN=3 class=\"smallFormText\"><FONT COLOR=\"#303030\"><B>Example:</B></FONT></TD>");
    httpResponse.println("</TR>");
    httpResponse.println("<TR>");
    httpResponse.println("<TD COLSPAN=3 class=\"smallFormText\">Line 46 of the HTTP Response Content contains:&nbsp;</TD>");
    httpResponse.println("</TR>");
    httpResponse.println("<TR>");
    httpResponse.println("<TD COLSPAN=3 class=\"smallFormText\"><FONT COLOR=\"RED\">... call(&quot;listener?sessID=5668BC9D&quot;, ...</FONT></TD>");
    httpResponse.println("</TR>");
    httpResponse.println("<TR>");
    httpResponse.println("<TD COLSPAN=3><IMG SRC=\""+"/syteto/webadmininterface/htdocs/XXXXXX.gif\" WIDTH=1 HEIGHT=10></TD>");
    httpResponse.println("</TR>");
    httpResponse.println("<TR>");
    httpResponse.println("<TD COLSPAN=3 class=\"smallFormText\">Extract Parameters:</TD>");
    httpResponse.println("</TR>");
    httpResponse.println("<TR>");
    httpResponse.println("<TD COLSPAN=3><IMG SRC=\""+"/syteto/webadmininterface/htdocs/XXXXXX.gif\" WIDTH=1 HEIGHT=2></TD>");
    httpResponse.println("</TR>");
    httpResponse.println("<TR>");
    httpResponse.println("<TD NOWRAP class=\"smallFormText\" BGCOLOR=\"#F0F0F0\" style=\""+fs+"\">Text Line:</TD>");
    httpResponse.println("<TD NOWRAP class=\"smallFormText\" BGCOLOR=\"#F0F0F0\" style=\""+fs+"\">contains text</TD>");
    httpResponse.println("<TD NOWRAP class=\"smallFormText\" WIDTH=100%>&nbsp;</TD>");
    httpResponse.println("</TR>");
    httpResponse.println("<TR>");
    httpResponse.println("<TD NOWRAP class=\"smallFormText\" BGCOLOR=\"#F0F0F0\" style=\""+fs+"\">Search Text:</TD>");
    httpResponse.println("<TD NOWRAP class=\"smallFormText\" BGCOLOR=\"#F0F0F0\" style=\""+fs+"\">(&quot;listener?sessID</TD>");
    httpResponse.println("<TD NOWRAP class=\"smallFormText\">&nbsp;</TD>");
    httpResponse.println("</TR>");
    httpResponse.println("<TR>");
    httpResponse.println("<TD NOWRAP class=\"smallFormText\" BGCOLOR=\"#F0F0F0\" style=\""+fs+"\">Extract Var on:</TD>");
    httpResponse.println("<TD NOWRAP class=\"smallFormText\" BGCOLOR=\"#F0F0F0\" style=\""+fs+"\">located line</TD>");
    httpResponse.println("<TD NOWRAP class=\"smallFormText\">&nbsp;</TD>");
    httpResponse.println("</TR>");
    httpResponse.println("<TR>");
    httpResponse.println("<TD NOWRAP class=\"smallFormText\" BGCOLOR=\"#F0F0F0\" style=\""+fs+"\">Token Delimiters:</TD>");
    httpResponse.println("<TD NOWRAP class=\"smallFormText\" BGCOLOR=\"#F0F0F0\" style=\""+fs+"\">=&quot;</TD>");
    httpResponse.println("<TD NOWRAP class=\"smallFormText\">&nbsp;</TD>");
    httpResponse.println("</TR>");
    httpResponse.println("<TR>");
    httpResponse.println("<TD NOWRAP class=\"smallFormText\" BGCOLOR=\"#F0F0F0\" style=\""+fs+"\">Extract Token No.:</TD>");
    httpResponse.println("<TD NOWRAP class=\"smallFormText\" BGCOLOR=\"#F0F0F0\" style=\""+fs+"\">3</TD>");
    httpResponse.println("<TD NOWRAP class=\"smallFormText\">&nbsp;</TD>");
    httpResponse.println("</TR>");
    httpResponse.println("<TR>");
    httpResponse.println("<TD COLSPAN=3><IMG SRC=\""+"/syteto/webadmininterface/htdocs/XXXXXX.gif\" WIDTH=1 HEIGHT=10></TD>");
    httpResponse.println("</TR>");
    httpResponse.println("<TR>");
    httpResponse.println("<TD COLSPAN=3 class=\"smallFormText\">Result:</TD>");
    httpResponse.println("</TR>");
    httpResponse.println("<TR>");
    httpResponse.println("<TD NOWRAP class=\"smallFormText\">Recorded Value:</TD>");
    httpResponse.println("<TD NOWRAP class=\"smallFormText\"><FONT COLOR=\"BLUE\">5668BC9D</FONT></TD>");
    httpResponse.println("<TD NOWRAP class=\"smallFormText\">&nbsp;</TD>");
    httpResponse.println("</TR>");
    httpResponse.println("<TR>");
    httpResponse.println("<TD NOWRAP class=\"smallFormText\">Extracted on Line:</TD>");
    httpResponse.println("<TD NOWRAP class=\"smallFormText\"><FONT COLOR=\"BLUE\">46</FONT></TD>");
    httpResponse.println("<TD NOWRAP class=\"smallFormText\">&nbsp;</TD>");
    httpResponse.println("</TR>");
    httpResponse.println("</TABLE>");
    httpResponse.println("</TD></TR></TABLE></CENTER>");
  } // displayHintExtractVarFromTextLinePattern
  
  /**
   * Option 0 means all occurrences and 1 to 9 a single occurrence. displayMenuForm always
   * preselects 0.
   */
  private String selectReplacePosition(String name, int selected)
  {
    StringBuffer sb = new StringBuffer();
    sb.append("<SELECT class=\"smallFormText\" NAME=\""+name+"\" SIZE=\"1\">");
    sb.append("<OPTION class=\"smallFormText\" VALUE=\"0\""+selected(selected==0)+">all</OPTION>");
    sb.append("<OPTION class=\"smallFormText\" VALUE=\"1\""+selected(selected==1)+">1</OPTION>");
    sb.append("<OPTION class=\"smallFormText\" VALUE=\"2\""+selected(selected==2)+">2</OPTION>");
    sb.append("<OPTION class=\"smallFormText\" VALUE=\"3\""+selected(selected==3)+">3</OPTION>");
    sb.append("<OPTION class=\"smallFormText\" VALUE=\"4\""+selected(selected==4)+">4</OPTION>");
    sb.append("<OPTION class=\"smallFormText\" VALUE=\"5\""+selected(selected==5)+">5</OPTION>");
    sb.append("<OPTION class=\"smallFormText\" VALUE=\"6\""+selected(selected==6)+">6</OPTION>");
    sb.append("<OPTION class=\"smallFormText\" VALUE=\"7\""+selected(selected==7)+">7</OPTION>");
    sb.append("<OPTION class=\"smallFormText\" VALUE=\"8\""+selected(selected==8)+">8</OPTION>");
    sb.append("<OPTION class=\"smallFormText\" VALUE=\"9\""+selected(selected==9)+">9</OPTION>");
    sb.append("</SELECT>");
    return sb.toString();
  }
  
  
  /**
   * Offers day offsets from -366 to 366, which is 733 options, with 0 preselected. Labels are like
   * "+1 day" and "-2 days". Focusing the select checks the eighth initialValueType radio, which is
   * the date and time type.
   */
  private String selectDaysOffset(String name)
  {
    StringBuffer sb = new StringBuffer();
    
    sb.append("<SELECT NAME=\""+name+"\" SIZE=\"1\" class=\"smallFormText\" onFocus=\"document.askCreateNewVarForm.initialValueType[7].checked=true;\">");
    for(int n=-366; n<=366; n++)
       if (n==0) sb.append("<OPTION VALUE=\"0\" class=\"smallFormText\" SELECTED>0 [none]</OPTION>");
       else
       {
         String unit = "days";
         if ((n==-1) || (n==1)) unit = "day";
         String displayName = ((n>0)?"+":"") + (n+" "+unit);
         sb.append("<OPTION VALUE=\""+n+"\" class=\"smallFormText\">"+displayName+"</OPTION>");
       }  
    sb.append("</SELECT>");
    
    return sb.toString();
  }
  
  
  /**
   * Values and labels are the second column of ZoneTime.timeZoneArray. The selected zone is
   * matched ignoring case, and focusing the select checks the date and time radio.
   */
  private String selectTimeZone(String name, String selected)
  {
    StringBuffer sb = new StringBuffer();
    
    sb.append("<SELECT NAME=\""+name+"\" SIZE=\"1\" class=\"smallFormText\" onFocus=\"document.askCreateNewVarForm.initialValueType[7].checked=true;\">");
    for(int n=0; n<ZoneTime.timeZoneArray.length; n++)
       sb.append("<OPTION VALUE=\""+ZoneTime.timeZoneArray[n][1]+"\" class=\"smallFormText\""+selected(selected.equalsIgnoreCase(ZoneTime.timeZoneArray[n][1]))+">"+ZoneTime.timeZoneArray[n][1]+"</OPTION>");
    sb.append("</SELECT>");
    
    return sb.toString();
  }
  
  
  /**
   * The first option has an empty value and stands for the OS default; extractVar turns that empty
   * value into null. The system's default charset is offered again by name, followed by a disabled
   * separator and the full charset list.
   */
  private String selectCharset(String name, String selected)
  {
    StringBuffer sb = new StringBuffer();
    
    if (selected==null) selected = "";
    
    sb.append("<SELECT NAME=\""+name+"\" SIZE=\"1\" class=\"smallFormText\">");
    sb.append("<OPTION VALUE=\""+""+"\" class=\"smallFormText\""+selected(selected.length()==0)+">[OS default: "+Lib.getDefaultCharset()+" on this system]</OPTION>");
    sb.append("<OPTION VALUE=\""+"ISO-8859-1"+"\" class=\"smallFormText\""+selected(selected.equalsIgnoreCase("ISO-8859-1"))+">ISO-8859-1</OPTION>");
    sb.append("<OPTION VALUE=\""+"UTF-8"+"\" class=\"smallFormText\""+selected(selected.equalsIgnoreCase("UTF-8"))+">UTF-8</OPTION>");
    sb.append("<OPTION VALUE=\""+Lib.getDefaultCharset()+"\" class=\"smallFormText\""+selected(selected.equalsIgnoreCase(Lib.getDefaultCharset()))+">"+Lib.getDefaultCharset()+"</OPTION>");
    sb.append("<OPTION VALUE=\""+""+"\" disabled class=\"smallFormText\">----------</OPTION>");
    
    String[] charsetList = Lib.getCharsetList();
    
    for (int n=0; n<charsetList.length; n++)
      sb.append("<OPTION VALUE=\""+charsetList[n]+"\" class=\"smallFormText\""+selected(selected.equalsIgnoreCase(charsetList[n]))+">"+charsetList[n]+"</OPTION>");
      
    sb.append("</SELECT>");
    
    return sb.toString();
  }
  
  
  /**
   * A null selection preselects UTF-8 if the charset list contains it; an empty selection
   * preselects the OS default option.
   */
  private String selectXMLCharset(String name, String selected)
  {
    StringBuffer sb = new StringBuffer();
    
    if (selected==null) selected = "UTF-8";
    
    sb.append("<SELECT NAME=\""+name+"\" SIZE=\"1\" class=\"smallFormText\">");
    sb.append("<OPTION VALUE=\""+""+"\" class=\"smallFormText\""+selected(selected.length()==0)+">[OS default: "+Lib.getDefaultCharset()+" on this system]</OPTION>");
    sb.append("<OPTION VALUE=\""+""+"\" disabled class=\"smallFormText\">----------</OPTION>");
    
    String[] charsetList = Lib.getCharsetList();
    
    for (int n=0; n<charsetList.length; n++)
      sb.append("<OPTION VALUE=\""+charsetList[n]+"\" class=\"smallFormText\""+selected(selected.equalsIgnoreCase(charsetList[n]))+">"+charsetList[n]+"</OPTION>");
      
    sb.append("</SELECT>");
    
    return sb.toString();
  }
}
