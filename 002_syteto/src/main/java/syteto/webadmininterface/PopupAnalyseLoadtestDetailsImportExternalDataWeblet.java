/*
 * Renders the popup page where a user defines a template for importing external measuring data
 * into a cached load test result, uploads a data file that the template describes, previews the
 * import and adds it to the result. The execute method reads the form parameters and applies
 * defaults, then looks up the cached result by key. It then acts on the action parameter:
 * loadTemplate, loadDataFile and addToLoadTestResult reload settings from a .exttpl XML file;
 * saveTemplate validates the form and writes such a file; loadDataFile builds an
 * ExternalMeasuringData preview and stores it in WebAdminHashtable; addToLoadTestResult uses that
 * stored preview. So adding needs an earlier loadDataFile request. Private helpers write the page
 * frame and small HTML and JavaScript fragments.
 */
package syteto.webadmininterface;

import syteto.femtowebserver.httpd.HttpRequest;
import syteto.femtowebserver.httpd.HttpResponse;
import syteto.femtowebserver.httpd.HttpUploadFile;
import syteto.femtowebserver.httpd.HttpdProperties;
import syteto.femtowebserver.httpd.HttpdWebletInterface;
import syteto.utils.ExternalMeasuringData;
import syteto.utils.ExternalMeasuringDataTemplate;
import syteto.utils.Lib;
import syteto.utils.PerformanceData;
import syteto.utils.ZoneTime;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

/**
 * Keeps no fields, so all per-request state lives in locals of execute. State that outlives one
 * request is kept only in AnalyseLoadtestResultCache, in WebAdminHashtable and in the template
 * files on disk.
 */
public class PopupAnalyseLoadtestDetailsImportExternalDataWeblet implements HttpdWebletInterface {

	// Executes a called URL.
	// Web parameter can be used to render parameterized html output.

	public void execute( HttpRequest request, HttpResponse response, HttpdProperties props ) throws Exception {

		// The key selects the cached load test result. It is echoed into the hidden fields of
		// every form below, so each post keeps addressing the same result.
		String key = request.getParameter("key");

		String action = request.getParameterString("action");

		// template variables
		String templateFileName = request.getParameterString("templateFileName").trim();
		String templateDescription = request.getParameterString("templateDescription").trim();
		String diagramCaption = request.getParameterString("diagramCaption").trim();
		String diagramSubCaption = request.getParameterString("diagramSubCaption").trim();
		String yAxisLabel = request.getParameterString("yAxisLabel").trim();
		// Time format 1 means numeric time stamps and 2 means text parsed with a SimpleDateFormat
		// pattern. Any other value, such as an absent parameter, falls back to 1.
		int timeFormat = request.getParameterAsInt("timeFormat");
		    if( timeFormat != 1 && timeFormat != 2 ) timeFormat=1;
		String timeTextFormat = request.getParameterString("timeTextFormat").trim();
		    // The default pattern is used only when there is no action, that is on first opening.
		    // On a post with an empty field the value stays empty, so saveTemplate can report it
		    // as missing when time format 2 is chosen.
		    if( timeTextFormat.length()==0  &&  action.length()==0 ) timeTextFormat="dd/MMM/yyyy:HH:mm:ss";
		String importTimeZone = request.getParameterString("importTimeZone").trim();
		    // An empty time zone falls back to the web admin's default zone, which is also the
		    // zone of the dates shown in the info line.
		    if( importTimeZone.length()==0 ) importTimeZone=ZoneTime.getDefaultTimeZone();
		// The separator travels as a decimal character code, as in the select options further
		// down. A value of -1 is taken as absent and becomes ';' (code 59), the first option.
		int timeValueSeparator = request.getParameterAsInt("timeValueCharSeparatorDecimal");
		    if( timeValueSeparator == -1 ) timeValueSeparator=';';

		// A non-breaking space keeps the message cell from collapsing when there is nothing to
		// report.
		String currentTemplateMessage = "&nbsp;";

		// The header is written before the cache lookup, so even the not-found message below
		// arrives inside a complete page.
		htmlHeader(request, response);

		//
		// load load test result of cache
		//

		AnalyseLoadtestResultCacheItem cacheItem = AnalyseLoadtestResultCache.getItem(key);

		// Without a cached result nothing else is processed: no template is loaded or saved and no
		// upload is read.
		if( cacheItem == null ) {
			response.println("[no loadtest result detail]");
			htmlFooter(response);
			return;
		}

		PerformanceData performanceData = cacheItem.getPerformanceData();

          String executorsAnnotationText = performanceData.getExecutorsAnnotation();

          // An empty annotation is shown as "---" so the info cell never looks truncated.
          if( executorsAnnotationText.length() == 0 ) executorsAnnotationText = "---";

		//
		// Load Test Info Line
		//
		response.println("<TABLE BORDER=0 CELLPADDING=0 CELLSPACING=1 style=\"margin-bottom:12px\"><TR BGCOLOR=\"#FDD963\" style=\"background-image:url(/syteto/webadmininterface/htdocs/resultBackground.gif)\">"+
		"<TD style=\"border-width: 1px; border-color: black; border-style: solid;\">");

		response.println("<TABLE BORDER=0 CELLPADDING=2 CELLSPACING=0><TR>");
		response.println("<TD NOWRAP>&nbsp;<B>Load Test:</B> "+Lib.toHtmlText(performanceData.getInfoText())+"</TD>");
		response.println("<TD NOWRAP>&nbsp;&nbsp;&nbsp;<B>Start Date:</B> "+ZoneTime.dateToShortString( new Date(performanceData.getStartDate()), false)+"</TD>"); // in webAdmin time zone
		response.println("<TD NOWRAP>&nbsp;&nbsp;&nbsp;<B>User:</B> "+performanceData.getParallelUsers()+"</TD>");
		// Milliseconds are turned into rounded whole seconds before formatting. For example, 90500
		// ms becomes 90.5, which Math.round makes 91.
		response.println("<TD NOWRAP>&nbsp;&nbsp;&nbsp;<B>Test Duration:</B> "+Lib.formatElapsedSeconds( Math.round(performanceData.getTestDurationMillis() / 1000.0F) )+" </TD>");
		response.println("<TD NOWRAP>&nbsp;&nbsp;&nbsp;<B>Annotation:</B> "+Lib.toHtmlText(executorsAnnotationText)+"&nbsp;</TD>");
		response.println("</TR></TABLE>");

		response.println("</TD></TR></TABLE>");

		//
		// read template file & init template parameters
		//

		if( action.equalsIgnoreCase("loadTemplate")  ||  action.equalsIgnoreCase("loadDataFile")  ||  action.equalsIgnoreCase("addToLoadTestResult") ) {

			// For these three actions the template file named in the request is read again, and
			// its values replace whatever the form sent. The suffix is added only if missing, so
			// "cpu" becomes "cpu.exttpl" and "cpu.EXTTPL" is kept. If the file is missing or
			// invalid, the form values stay as they were.
			String templateFileNameWithExt = templateFileName;

			if( templateFileNameWithExt.toLowerCase().endsWith(".exttpl") == false ) templateFileNameWithExt = templateFileNameWithExt + ".exttpl";

			// A relative name resolves against the working directory of the Java process, the same
			// place where saveTemplate writes its files.
			File templateFile = new File(templateFileNameWithExt);

			if( templateFile.exists() ) {
				ExternalMeasuringDataTemplate template = ExternalMeasuringDataTemplate.readFromXmlFile(templateFile);

				if( template.isValidTemplate() ) {

					// The suffix length (7) is cut off, so "cpu.exttpl" shows as "cpu". The form
					// must show the plain name, because the save check rejects the '.'.
					templateFileName = templateFileNameWithExt.substring( 0, templateFileNameWithExt.length()-".exttpl".length() );

					templateDescription = template.getTemplateDescription();
					diagramCaption = template.getDiagramCaption();
					diagramSubCaption = template.getDiagramSubCaption();
					yAxisLabel = template.getYAxisLabel();
					timeFormat = template.getTimeFormat();
					timeTextFormat = template.getTimeTextFormat();
					importTimeZone = template.getImportTimeZone();
					timeValueSeparator = template.getTimeValueCharSeparatorDecimal();
				}
			}
		}

		//
		// save template settings
		//

		if( action.equalsIgnoreCase("saveTemplate") ) {

			// Checks run in order (file name, caption, then time text pattern for format 2), and
			// only the first failure is reported. Clearing the action makes every later action
			// test in this method fail, so nothing further acts on the request.
			if( isValidFileNameWithoutExtension(templateFileName) == false ) {
				currentTemplateMessage = "<B><FONT COLOR=\"RED\">Input Error:</FONT> Invalid File Name</B>&nbsp;&nbsp;&nbsp;<I>Note: allowed characters for file names are only 'A'..'Z', 'a'..'z', '0'..'9' and '_'</I>";

				action = "";
			}
			else if( diagramCaption.length() == 0 ) {
				currentTemplateMessage = "<B><FONT COLOR=\"RED\">Input Error:</FONT> Missing Value for Diagram Caption</B>";

				action = "";
			}
			else if( timeFormat==2  &&  timeTextFormat.length() == 0 ) {
				currentTemplateMessage = "<B><FONT COLOR=\"RED\">Input Error:</FONT> Missing Value for Time Text Format</B>";

				action = "";
			}
			else {

				// A fresh template is filled only from the form values, so the saved file reflects
				// exactly what the user sees.
				ExternalMeasuringDataTemplate template = new ExternalMeasuringDataTemplate();

				template.setTemplateDescription(templateDescription);
				template.setDiagramCaption(diagramCaption);
				template.setDiagramSubCaption(diagramSubCaption);
				template.setYAxisLabel(yAxisLabel);
				template.setTimeFormat(timeFormat);
				template.setTimeTextFormat(timeTextFormat);
				template.setImportTimeZone(importTimeZone);
				template.setTimeValueCharSeparatorDecimal(timeValueSeparator);

				// The template's own validity check is the last gate before anything is written to
				// disk.
				if( template.isValidTemplate() == false ) {
					currentTemplateMessage = "<B><FONT COLOR=\"RED\">Input Error:</FONT> Invalid Template Data</B>";

					action = "";
				}
				else {

					// The name here has passed isValidFileNameWithoutExtension, so it holds only
					// digits, ASCII letters and '_' before the suffix is added.
					File templateFile = new File(templateFileName+".exttpl");

					// Whether the file exists must be read before writing, because after the write
					// it would always exist and the message could not tell a new file from an
					// updated one.
					boolean newFile =  templateFile.exists() == false;

					// The file paths in the messages below are escaped, while the message markup
					// itself is not. That is why currentTemplateMessage is later inserted without
					// escaping.
					template.writeToXmlFile( templateFile );

					if( newFile == true ) {
						currentTemplateMessage = "<FONT COLOR=\"RED\">Ok - New File Created: "+Lib.toHtmlText(templateFile.getAbsolutePath())+"</FONT>";
					}
					else {
						currentTemplateMessage = "<FONT COLOR=\"RED\">Ok - Existing File Updated: "+Lib.toHtmlText(templateFile.getAbsolutePath())+"</FONT>";
					}
				}
			}
		}

		// Adding needs the preview stored at the fixed attribute "ExternalMeasuringDataPreview" by
		// an earlier loadDataFile request. Without it the user gets an error and the action is
		// cleared.
		if( action.equalsIgnoreCase("addToLoadTestResult")  &&  WebAdminHashtable.getAttribute("ExternalMeasuringDataPreview") == null ) {
			currentTemplateMessage = "<B><FONT COLOR=\"RED\">Input Error:</FONT> No Data File Uploaded</B>";

			action = "";
		}

		if( action.equalsIgnoreCase("addToLoadTestResult") ) {
			ExternalMeasuringData extPreview = (ExternalMeasuringData)WebAdminHashtable.getAttribute("ExternalMeasuringDataPreview");

			// The stored preview is added to the result. The script that follows then makes the
			// opener window reload its detail view for the same key.
			extPreview.addToLoadTestResult();

			response.println("<script type=\"text/javascript\">");
			response.println("<!--");

			// The key is escaped with toJavaScriptString, so it can sit inside the single-quoted
			// JavaScript literal without ending it.
			response.println("UpdateLoadTestResultDetailWindow('"+toJavaScriptString(key)+"');");

			response.println("// -->");
			response.println("</script>");

		}

		//
		// show existing templates
		//

		response.println("<B>Existing Templates:</B><BR>");

		// The list of existing templates is rendered by a separate weblet inside an iframe, which
		// gets the same key. The URL is HTML-escaped because it goes into an attribute.
		String iframeUrl = "/syteto/webadmininterface/PopupAnalyseLoadtestDetailsImportExternalDataIframeWeblet?key="+key;
		String iframeHtml = "<IFRAME SRC=\""+Lib.toHtmlText(iframeUrl)+"\" WIDTH=\"800\" HEIGHT=\"170\" SCROLLING=\"yes\" marginheight=\"0\" marginwidth=\"0\" frameborder=\"0\" NAME=\"selectTemplateIframe\" style=\"margin-top:1px; margin-bottom:14px; border-width:1px; border-color:#000000; border-style:solid\"></IFRAME>";
		response.println(iframeHtml+"<BR>");

		//
		// show submit form for template
		//

		response.println("<FORM NAME=\"templateForm\" style=\"display:inline\" ACTION=\""+request.getRequest()+"\" METHOD=POST>");

		// This form always posts with action saveTemplate, so submitting it never loads a template
		// or a data file.
		response.println("<INPUT TYPE=\"HIDDEN\" NAME=\"key\" VALUE=\""+Lib.toHtmlText(key)+"\">");

		response.println("<INPUT TYPE=\"HIDDEN\" NAME=\"action\" VALUE=\"saveTemplate\">");

		response.println("<TABLE BORDER=0 CELLPADDING=0 CELLSPACING=0 style=\"margin-top:0px; margin-bottom:10px;  border-width:0px; border-spacing:0px; border-collapse:collapse;\">");

		String tdStyle1 = "padding-top: 1px; padding-bottom: 1px; padding-left: 0px; padding-right: 8px;";
		// The second style adds top padding and is used only for the submit row, to set it apart
		// from the input rows.
		String tdStyle2 = "padding-top: 10px; padding-bottom: 1px; padding-left: 0px; padding-right: 8px;";

		response.println("<TR>");
		response.println("<TD NOWRAP style=\""+tdStyle1+"\"><B>Current Template:</B></TD>");
		response.println("<TD NOWRAP style=\""+tdStyle1+"\" COLSPAN=4 ID=\"currentTemplateIdHtmlText\">"+currentTemplateMessage+"</TD>");
		response.println("</TR>");

		response.println("<TR>");
		response.println("<TD NOWRAP style=\""+tdStyle1+"\">Template File Name *</TD>");
		response.println("<TD NOWRAP style=\""+tdStyle1+"\" COLSPAN=2><INPUT TYPE=TEXT NAME=\"templateFileName\" SIZE=32 MAXLENGTH=64 VALUE=\""+Lib.toHtmlText(templateFileName)+"\"></TD>");
		response.println("<TD NOWRAP style=\""+tdStyle1+"\" COLSPAN=2><I>Enter a plain file name without file extension (w/o *.exttpl)</I></TD>");
		response.println("</TR>");

		response.println("<TR>");
		response.println("<TD NOWRAP style=\""+tdStyle1+"\">Template Description</TD>");
		response.println("<TD NOWRAP style=\""+tdStyle1+"\" COLSPAN=4><INPUT TYPE=TEXT NAME=\"templateDescription\" SIZE=108 MAXLENGTH=128 VALUE=\""+Lib.toHtmlText(templateDescription)+"\"></TD>");
		response.println("</TR>");

		response.println("<TR>");
		response.println("<TD NOWRAP style=\""+tdStyle1+"\">Diagram Caption *</TD>");
		response.println("<TD NOWRAP style=\""+tdStyle1+"\" COLSPAN=4><INPUT TYPE=TEXT NAME=\"diagramCaption\" SIZE=108 MAXLENGTH=128 VALUE=\""+Lib.toHtmlText(diagramCaption)+"\"></TD>");
		response.println("</TR>");

		response.println("<TR>");
		response.println("<TD NOWRAP style=\""+tdStyle1+"\">Diagram Sub-Caption</TD>");
		response.println("<TD NOWRAP style=\""+tdStyle1+"\" COLSPAN=4><INPUT TYPE=TEXT NAME=\"diagramSubCaption\" SIZE=108 MAXLENGTH=128 VALUE=\""+Lib.toHtmlText(diagramSubCaption)+"\"></TD>");
		response.println("</TR>");

		response.println("<TR>");
		response.println("<TD NOWRAP style=\""+tdStyle1+"\">Y-Axis Label (measurement unit)</TD>");
		response.println("<TD NOWRAP style=\""+tdStyle1+"\" COLSPAN=4><INPUT TYPE=TEXT NAME=\"yAxisLabel\" SIZE=64 MAXLENGTH=128 VALUE=\""+Lib.toHtmlText(yAxisLabel)+"\"></TD>");
		response.println("</TR>");

		response.println("<TR>");
		response.println("<TD NOWRAP style=\""+tdStyle1+"\">Time Format</TD>");
		// The checked helper marks the radio button that matches the current time format, whether
		// it came from the defaults, the form or a loaded template.
		response.println("<TD NOWRAP><INPUT TYPE=RADIO NAME=\"timeFormat\" VALUE=\"1\""+checked(timeFormat==1)+">GMT Time Stamp&nbsp;&nbsp;&nbsp;&nbsp;</TD>");
		response.println("<TD NOWRAP><INPUT TYPE=RADIO NAME=\"timeFormat\" VALUE=\"2\""+checked(timeFormat==2)+">Text Format <A HREF=\"javascript:PopupHelpTemplate()\"><IMG SRC=\"/syteto/webadmininterface/htdocs/helpSmall.gif\" WIDTH=23 HEIGHT=14 BORDER=0 TITLE=\"Help\"></A>&nbsp;</TD>");
		response.println("<TD NOWRAP style=\""+tdStyle1+"\"><INPUT TYPE=TEXT NAME=\"timeTextFormat\" SIZE=26 MAXLENGTH=64 VALUE=\""+Lib.toHtmlText(timeTextFormat)+"\"></TD>");
		response.print("<TD NOWRAP style=\""+tdStyle1+"\"><SELECT NAME=\"importTimeZone\" SIZE=\"1\">");
		// Each entry of ZoneTime.timeZoneArray gives column 1 as the option value and label prefix
		// and column 0 as its description. The option whose column 1 matches importTimeZone,
		// ignoring case, is preselected.
		for( int i=0; i < ZoneTime.timeZoneArray.length; i++ ) {
			response.print("<OPTION VALUE=\""+ZoneTime.timeZoneArray[i][1]+"\""+selected(ZoneTime.timeZoneArray[i][1].equalsIgnoreCase(importTimeZone))+">"+ZoneTime.timeZoneArray[i][1]+": "+ZoneTime.timeZoneArray[i][0]+"</OPTION>" );
		}
		response.println("</SELECT>");
		response.println("</TR>");

		response.println("<TR>");
		response.println("<TD NOWRAP style=\""+tdStyle1+"\">Value Format</TD>");
		// Values are always shown in this one fixed decimal format; there is no input for it.
		response.println("<TD NOWRAP style=\""+tdStyle1+"\" COLSPAN=4>999999999.999</TD>");
		response.println("</TR>");

		response.println("<TR>");
		response.println("<TD NOWRAP style=\""+tdStyle1+"\">Time Separated by Value (char)</TD>");
		response.print("<TD NOWRAP style=\""+tdStyle1+"\" COLSPAN=4><SELECT NAME=\"timeValueCharSeparatorDecimal\" SIZE=\"1\">");
		// The option values are decimal character codes: 59 is ';', 44 is ',', 32 is space and 9
		// is tab. They match the parameter read at the top, and the current separator is
		// preselected.
		response.print("<OPTION VALUE=\"59\""+selected(timeValueSeparator==59)+">; (semicolon)</OPTION>");
		response.print("<OPTION VALUE=\"44\""+selected(timeValueSeparator==44)+">, (comma)</OPTION>");
		response.print("<OPTION VALUE=\"32\""+selected(timeValueSeparator==32)+">&lt;SPACE&gt;</OPTION>");
		response.print("<OPTION VALUE=\"9\""+selected(timeValueSeparator==9)+">&lt;TAB&gt;</OPTION>");
		response.println("</SELECT></TD>");
		response.println("</TR>");

		response.println("<TR>");
		response.println("<TD NOWRAP style=\""+tdStyle2+"\"><INPUT TYPE=\"SUBMIT\" VALUE=\"Save Template\"></TD>");
		response.println("<TD NOWRAP style=\""+tdStyle2+"\" COLSPAN=4>* mandatory</TD>");
		response.println("</TR>");

		response.println("</TABLE>");

		response.println("</FORM>");

		//
		// show submit form for data file
		//

		if( templateFileName != null  &&  templateFileName.trim().length() > 0 ) {

			// The upload section appears only for a non-empty template name whose .exttpl file
			// exists, using the same suffix rule as the loading step above.
			String templateFileNameWithExt = templateFileName;

			if( templateFileNameWithExt.toLowerCase().endsWith(".exttpl") == false ) templateFileNameWithExt = templateFileNameWithExt + ".exttpl";

			File templateFile = new File(templateFileNameWithExt);

			if( templateFile.exists() ) {

				response.println("<HR SIZE=1>");

				response.println("<TABLE BORDER=0 CELLPADDING=0 CELLSPACING=0><TR><TD NOWRAP>");

				response.println("<B>Upload Data File</B> by Using Template <B>"+Lib.toHtmlText(templateFileName)+"</B>: "+Lib.toHtmlText(templateDescription)+"");

				response.println("</TD></TR></TABLE>");

				// Multipart encoding is needed so that the file field reaches the server and can
				// be read with getUploadFile.
				response.println( "<FORM style=\"display: inline\" ACTION=\""+request.getRequest()+"\" METHOD=POST ENCTYPE=\"multipart/form-data\">" );

				response.println("<INPUT TYPE=\"HIDDEN\" NAME=\"key\" VALUE=\""+Lib.toHtmlText(key)+"\">");
				// The name is posted with its suffix. On the next request the loading step then
				// does not add it again and strips it for display.
				response.println("<INPUT TYPE=\"HIDDEN\" NAME=\"templateFileName\" VALUE=\""+Lib.toHtmlText(templateFileNameWithExt)+"\">");

				response.println("<INPUT TYPE=\"HIDDEN\" NAME=\"action\" VALUE=\"loadDataFile\">");

				response.println("<TABLE BORDER=0 CELLPADDING=0 CELLSPACING=0 style=\"margin-top:2px; margin-bottom:2px\"><TR>");
				  response.println("<TD NOWRAP><INPUT TYPE=FILE SIZE=120 MAXLENGTH=52428800 NAME=\"uploadFileData\" accept=\"*/*\"></TD>");
				  response.println("<TD NOWRAP style=\"padding-left:20px\"><INPUT TYPE=\"SUBMIT\" VALUE=\"Upload\"></TD>");
				response.println("</TR></TABLE>");

				response.println( "</FORM>" );

				// This flag decides whether the preview or the template detail table follows the
				// upload form. The two are never shown together.
				boolean previewShown=false;

				//
				// import data file
				//

				if( action.equalsIgnoreCase("loadDataFile") ) {

					// If no file came with the post, uploadFile is null and the page falls through
					// to the template detail table.
					HttpUploadFile uploadFile = request.getUploadFile("uploadFileData");

					if( uploadFile != null ) {

						byte[] uploadData = uploadFile.getData();

						// The import uses the template as saved on disk, not the form values, so
						// unsaved edits do not affect the preview.
						ExternalMeasuringDataTemplate template = ExternalMeasuringDataTemplate.readFromXmlFile(templateFile);

						ArrayList<String> importLog = new ArrayList<String>();

						// The constructor receives the template, the raw bytes, the load test's
						// performance data and an empty log list, and it fills that list. The list
						// is printed below. The object is stored so that a later
						// addToLoadTestResult request can use it.
						WebAdminHashtable.setAttribute("ExternalMeasuringDataPreview", new ExternalMeasuringData( template, uploadData, performanceData, importLog ) );

						previewShown=true;

						//
						//show preview
						//

						response.println("<TABLE BORDER=0 CELLPADDING=0 CELLSPACING=0 class=\"blackBorderTable\" style=\"margin-top:10px; margin-bottom:0px\">");

						response.println("<TR>");
						response.println("<TD NOWRAP COLSPAN=2 style=\"padding-bottom:2px\"><B>Preview:</B></TD>");
						response.println("</TR>");

						//
						// show preview diagram
						//

						response.println("<TR>");

						String previewImageUrl = "/syteto/webadmininterface/PopupAnalyseLoadtestDetailsImportExternalDataPreviewImageWeblet?key_0="+key;

						// The preview image is shown at 80% of the image weblet's default size.
						// For example, a default width of 1000 gives Math.round(800.0) = 800.
						int width = Math.round( PopupAnalyseLoadtestDetailsImportExternalDataPreviewImageWeblet.getDefaultWidth()*0.8F );
						int height = Math.round( PopupAnalyseLoadtestDetailsImportExternalDataPreviewImageWeblet.getDefaultHeight()*0.8F );

						response.println( "<TD NOWRAP><IMG SRC=\""+Lib.toHtmlText(previewImageUrl)+"\" WIDTH="+width+" HEIGHT="+height+" BORDER=0></TD>" );

						response.println("<TD NOWRAP VALIGN=TOP>");

						// This form has no file field. Its addToLoadTestResult post relies
						// entirely on the preview stored in WebAdminHashtable.
						response.println( "<FORM style=\"display: inline\" ACTION=\""+request.getRequest()+"\" METHOD=POST ENCTYPE=\"multipart/form-data\">" );

						response.println("<INPUT TYPE=\"HIDDEN\" NAME=\"key\" VALUE=\""+Lib.toHtmlText(key)+"\">");
						response.println("<INPUT TYPE=\"HIDDEN\" NAME=\"templateFileName\" VALUE=\""+Lib.toHtmlText(templateFileNameWithExt)+"\">");

						response.println("<INPUT TYPE=\"HIDDEN\" NAME=\"action\" VALUE=\"addToLoadTestResult\">");

						response.println("<INPUT TYPE=\"SUBMIT\" VALUE=\"Add to Load Test Result\" style=\"margin-left:20px;margin-top:5px\">");

						response.println( "</FORM>" );

						response.println("</TD>");

						response.println("</TR>");

						//
						// show import log
						//

						response.println("<TR>");
						response.println("<TD NOWRAP COLSPAN=2 style=\"padding-top:8px; padding-bottom:2px\"><B>Import Log:</B></TD>");
						response.println("</TR>");

						response.println("<TR>");
						response.print("<TD NOWRAP COLSPAN=2 class=\"blackBorder2\">");

						// Each log line is HTML-escaped and shown on its own line, in the order
						// the import wrote it.
						for( String line : importLog ) {
							response.println(Lib.toHtmlText(line)+"<BR>");
						}
						response.println("</TD>");
						response.println("</TR>");

						response.println("</TABLE>");
					}
				}

				//
				// show template detail and data file example
				//

				if( previewShown == false ) {

					// Without a preview, this table shows the test's start and end times in the
					// form the data file must use, which helps the user write matching data.
					response.println("<TABLE BORDER=0 CELLPADDING=0 CELLSPACING=0 class=\"blackBorderTable\" style=\"margin-top:10px; margin-bottom:0px\">");

					response.println("<TR>");
					response.println("<TD>&nbsp;</TD>");
					response.println("<TD>&nbsp;&nbsp;<B>Test Start Time</B></TD>");
					response.println("<TD>&nbsp;&nbsp;<B>Test End Time</B></TD>");
					response.println("</TR>");

					String testStartTimeText = "---";

					// A start or end date of -1 is treated as unknown and shown as "---".
					if( performanceData.getStartDate() != -1 ) {
						testStartTimeText = ZoneTime.dateToShortString( new Date(performanceData.getStartDate()), false);
					}

					String testEndTimeText = "---";

					if( performanceData.getEndDate() != -1 ) {
						testEndTimeText = ZoneTime.dateToShortString( new Date(performanceData.getEndDate()), false);
					}

					response.println("<TR>");
					response.println("<TD>Web Admin Time ("+ZoneTime.getDefaultTimeZone()+")&nbsp;&nbsp;&nbsp;</TD>");
					response.println("<TD class=\"blackBorderBgOrange\">"+Lib.toHtmlText(testStartTimeText)+"</TD>");
					response.println("<TD class=\"blackBorderBgOrange\">"+Lib.toHtmlText(testEndTimeText)+"</TD>");
					response.println("</TR>");

					// For text format, start and end are formatted with the user's pattern in the
					// import time zone. An invalid pattern makes the SimpleDateFormat constructor
					// throw an IllegalArgumentException. That exception is caught, so all three
					// cells keep the red error text.
					if( timeFormat == 2 ) {

						String timeFormatDescr = "<FONT COLOR=\"RED\"><B>Input Error: Invalid Time Text Format</B> '"+Lib.toHtmlText(timeTextFormat)+"'</FONT>";
						String timeFormatExample = timeFormatDescr;

						String timeFormatStart = timeFormatDescr;
						String timeFormatEnd = timeFormatDescr;

						try {
							SimpleDateFormat sdf = new SimpleDateFormat(timeTextFormat);

							sdf.setTimeZone( ZoneTime.getTimeZone( importTimeZone ) );

							timeFormatStart = sdf.format( new Date(performanceData.getStartDate()) );
							timeFormatEnd = sdf.format( new Date(performanceData.getEndDate()) );

							// Values are escaped only after formatting, because a pattern can
							// contain literal text such as quotes or '<'.
							timeFormatStart = "<B>"+Lib.toHtmlText(timeFormatStart)+"</B>";
							timeFormatEnd = "<B>"+Lib.toHtmlText(timeFormatEnd)+"</B>";

							timeFormatExample = sdf.format( new Date(performanceData.getStartDate()) );

							timeFormatExample = Lib.toHtmlText(timeFormatExample);

						}
						catch( Exception ex ) {}

						response.println("<TR>");
						response.println("<TD><B>Time Text Format</B> ("+Lib.toHtmlText(importTimeZone)+")&nbsp;&nbsp;&nbsp;</TD>");
						response.println("<TD ALIGN=RIGHT class=\"blackBorderBgOrange\">"+timeFormatStart+"</TD>");
						response.println("<TD ALIGN=RIGHT class=\"blackBorderBgOrange\">"+timeFormatEnd+"</TD>");
						response.println("</TR>");

						response.println("<TR>");
						response.println("<TD><B>Example Line of Data File</B>&nbsp;&nbsp;</TD>");
						// The example line is time, separator and a value placeholder. The
						// separator code is cast back to a character, so 59 prints ';'. A tab (9)
						// shows only as whitespace in HTML.
						response.println("<TD class=\"blackBorderBgBlue\" COLSPAN=2>"+timeFormatExample+" "+(char)timeValueSeparator+" "+"999999999.999</TD>");
						response.println("</TR>");
					}

					// For time stamp format, the raw millisecond values of start and end are
					// printed, which is the number form a data file line must begin with.
					if( timeFormat == 1 ) {
						response.println("<TR>");
						response.println("<TD>Time Stamp (GMT)&nbsp;&nbsp;&nbsp;</TD>");
						response.println("<TD ALIGN=RIGHT class=\"blackBorderBgOrange\"><B>"+performanceData.getStartDate()+"</B></TD>");
						response.println("<TD ALIGN=RIGHT class=\"blackBorderBgOrange\"><B>"+performanceData.getEndDate()+"</B></TD>");
						response.println("</TR>");

						response.println("<TR>");
						response.println("<TD><B>Example Line of Data File</B>&nbsp;&nbsp;</TD>");
						response.println("<TD class=\"blackBorderBgBlue\" COLSPAN=2>"+performanceData.getStartDate()+" "+(char)timeValueSeparator+" "+"999999999.999</TD>");
						response.println("</TR>");
					}

					response.println("</TABLE>");
				}
			}
		}

		// Every path that reaches the end of execute closes the page here. The not-found path
		// closes it earlier and returns.
		htmlFooter(response);
	}

	/**
	 * Writes the document head, the body tag from SssiGetHtmlBody and the script functions used by
	 * the page. PopupHelpTemplate is called from the time format row and
	 * UpdateLoadTestResultDetailWindow from the addToLoadTestResult script. It ends with the title
	 * bar holding the logo, help and close icons.
	 */
	private void htmlHeader(HttpRequest request, HttpResponse response) throws IOException {

		response.println("<!DOCTYPE html PUBLIC \"-//W3C//DTD HTML 4.01 Transitional//EN\">");
		response.println("<HTML>");
		response.println("<HEAD>");
		response.println("<META HTTP-EQUIV=\"CONTENT-TYPE\" CONTENT=\"text/html;charset=iso-8859-1\">");
		response.println("<META HTTP-EQUIV=\"EXPIRES\" CONTENT=\"0\">");
		response.println("<TITLE>PRX: Import External Data</TITLE>");
		response.println("<LINK REL=\"stylesheet\" TYPE=\"text/css\" HREF=\"/syteto/webadmininterface/htdocs/format.css\">");
		response.println("</HEAD>");
		response.println( SssiGetHtmlBody.htmlBody( "LINK=\"#0000FF\" VLINK=\"#0000FF\"", request ) );

		response.println("<script type=\"text/javascript\">");
		response.println("<!--");
		response.println("window.focus();");

		response.println("function PopupWindowAboutProxySniffer() {");
		response.println("F = window.open(\"/syteto/webadmininterface/PopupAboutProxySniffer\", \"About\", \"width=620,height=680,resizable=yes,scrollbars=yes\");");
		response.println("}");

		response.println("function PopupHelp() {");
		response.println("F = window.open(\"/syteto/webadmininterface/htdocs/helpAnalyseLoadtestDetailsImportExternalData.html\", \"Help\", \"width=530,height=590,resizable=yes,scrollbars=yes\");");
		response.println("}");

		response.println("function PopupHelpTemplate() {");
		response.println("F = window.open(\"/syteto/webadmininterface/htdocs/helpAnalyseLoadtestDetailsImportExternalData.html#template\", \"Help\", \"width=530,height=590,resizable=yes,scrollbars=yes\");");
		response.println("}");

		response.println("function PopupNotImplemented() {");
		response.println("F = window.open(\"/syteto/webadmininterface/htdocs/PopupNotImplemented.html\", \"NotImplemented\", \"width=400,height=200,resizable=yes\");");
		response.println("}");

		response.println("function PopupWindowClose() {");
		// Focus moves to the opener first, so closing the popup returns the user to the detail
		// window.
		response.println("if (window.opener && !window.opener.closed) window.opener.focus();"); // jump on opener before child window closes
		response.println("window.close();");
		response.println("}");

		response.println("function UpdateLoadTestResultDetailWindow(key) {");
		response.println("if (window.opener && !window.opener.closed)");
		// Reloads the opener with the detail weblet for the same key and the
		// dataCollectionSequence action. Nothing happens if the popup has no open opener.
		response.println( "  window.opener.location.href='/syteto/webadmininterface/PopupAnalyseLoadtestDetailsWeblet?key=' + key + '&action=dataCollectionSequence';"); // refresh parent window
		response.println("}");

		response.println("// -->");
		response.println("</script>");

		//   (1)Icon (2)Title (3)Help (4)Close
		response.println("<TABLE BORDER=0 CELLPADDING=0 CELLSPACING=0><TR>");
		response.println("<TD NOWRAP>" +
		      "<A HREF=\"javascript:PopupWindowAboutProxySniffer()\"><IMG SRC=\"/syteto/webadmininterface/htdocs/ProxySnifferWebAdminLogo.gif\" WIDTH=135 HEIGHT=35 BORDER=0 TITLE=\"About Manufacturer, Version and License ...\"></A>" +
		      "</TD>");
		response.println("<TD NOWRAP><IMG SRC=\"/syteto/webadmininterface/htdocs/XXXXXX.gif\" WIDTH=40 HEIGHT=1 BORDER=0></TD>"); // space
		response.println("<TD NOWRAP VALIGN=BOTTOM><FONT SIZE=+2 style=\"font-size: 15pt; font-family: Arial, Helvetica\"><B>Import External Measuring Data</B></FONT></TD>");
		response.println("<TD NOWRAP WIDTH=100% ALIGN=RIGHT>");
		response.println("<TABLE BORDER=0 CELLPADDING=0 CELLSPACING=0>");
		response.println("<TR>" +
		      "<TD ALIGN=CENTER><A HREF=\"javascript:PopupHelp()\"><IMG SRC=\"/syteto/webadmininterface/htdocs/help.gif\" WIDTH=31 HEIGHT=19 BORDER=0 TITLE=\"Help\"></A></TD>" +
		      "<TD><IMG SRC=\"/syteto/webadmininterface/htdocs/XXXXXX.gif\" WIDTH=16 HEIGHT=1></TD>" + // space
		      "<TD ALIGN=CENTER><A HREF=\"javascript:PopupWindowClose()\"><IMG SRC=\"/syteto/webadmininterface/htdocs/close.gif\" TITLE=\"Close\" WIDTH=18 HEIGHT=18 BORDER=0></A></TD>" +
		      "<TD><IMG SRC=\"/syteto/webadmininterface/htdocs/XXXXXX.gif\" WIDTH=8 HEIGHT=1></TD>" + // space
		      "</TR>");
		response.println("<TR><TD COLSPAN=4><IMG SRC=\"/syteto/webadmininterface/htdocs/XXXXXX.gif\" WIDTH=1 HEIGHT=2></TD></TR>"); // empty space
		response.println("<TR>" +
		      "<TD ALIGN=CENTER><SPAN CLASS=\"icontext\">Help</SPAN></TD>" +
		      "<TD><IMG SRC=\"/syteto/webadmininterface/htdocs/XXXXXX.gif\" WIDTH=16 HEIGHT=1></TD>" + // space
		      "<TD ALIGN=CENTER><SPAN CLASS=\"icontext\">Close</SPAN></TD>" +
		      "<TD><IMG SRC=\"/syteto/webadmininterface/htdocs/XXXXXX.gif\" WIDTH=8 HEIGHT=1></TD>" + // space
		      "</TR>");
		response.println("</TABLE>");
		response.println("</TD>");
		response.println("</TR></TABLE>");

		response.println("<HR SIZE=1>");

		response.println( "<IMG SRC=\"/syteto/webadmininterface/htdocs/XXXXXX.gif\" WIDTH=1 HEIGHT=3 BORDER=0><BR>" ); // space
	}
	
	/**
	 * Closes only body and html. Callers must have finished any open table or form first.
	 */
	private void htmlFooter(HttpResponse response) {
		response.println("</BODY>");
		response.println("</HTML>");
	}

	/**
	 * The attribute comes with a leading space, so it can be appended right after a quoted VALUE.
	 * A false state gives an empty string.
	 */
	private static String checked(boolean state) {
		if( state ) return( " CHECKED" );
		return( "" );
	}

	/**
	 * Works like checked, but for OPTION elements in a select list.
	 */
	private static String selected(boolean state) {
		if( state ) return( " SELECTED" );
		return( "" );
	}

	private static String toJavaScriptString(String text) {
		if( text == null ) return( "" );
		StringBuilder sb = new StringBuilder();
		for( int i=0; i < text.length(); i++ ) {
			char ch = text.charAt(i);
			if( (ch >= '0' && ch <= '9') || (ch >= 'a' && ch <= 'z') || (ch >= 'A' && ch <= 'Z') ) sb.append(ch);
			else sb.append(String.format("\\u%04x", (int)ch));
		}
		return( sb.toString() );
	}

	/**
	 * Rejects null, empty and whitespace-only names. Each character is tested after lowercasing,
	 * so one letter range covers both cases. Any character whose lowercase form is not a digit,
	 * 'a'..'z' or '_' rejects the name. For example, "cpu_load1" passes, while "cpu.load" and "cpu
	 * load" fail.
	 */
	public static boolean isValidFileNameWithoutExtension(String fileNameWithoutExt) {

		if( fileNameWithoutExt == null ) return(false);

		if( fileNameWithoutExt.trim().length() == 0 ) return(false);

		String fileNameWithoutExtLower = fileNameWithoutExt.toLowerCase();

		for( int i=0; i < fileNameWithoutExtLower.length(); i++ ) {

			char ch = fileNameWithoutExtLower.charAt(i);

			if( ch >= '0' && ch <= '9' ) continue;
			if( ch >= 'a' && ch <= 'z' ) continue;
			if( ch == '_' ) continue;

			return(false);
		}

		return(true);
	}

}
