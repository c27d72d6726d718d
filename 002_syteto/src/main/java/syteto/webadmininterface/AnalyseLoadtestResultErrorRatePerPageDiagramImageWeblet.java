/*
 * Renders, for one page of the cached load test, a GIF time diagram with one dot series per error
 * type. mergeData merges the failure maps of that page's records, optionally leaving out records
 * with failure action type 1, and collapses them by status type. Each key, taken in descending
 * failure count, has its failure times bucketed by qantTimeValues into about 100 time slices. The
 * largest bucket, at least 10, sets the y scale. As many keys as COLOR_LIST has colours are drawn
 * and listed in the legend. A verySmallImage variant swaps in smaller titles, scales and comments,
 * and the image is sent uncached, inline or as a named download.
 */
package syteto.webadmininterface;

import syteto.appserver.ServerImage;
import syteto.appserver.ServerImageColor;
import syteto.appserver.ServerImagePieChartItemList;
import syteto.femtowebserver.httpd.HttpRequest;
import syteto.femtowebserver.httpd.HttpResponse;
import syteto.femtowebserver.httpd.HttpdProperties;
import syteto.femtowebserver.httpd.HttpdWebletInterface;
import syteto.utils.Base64Decoder;
import syteto.utils.HttpTestURL;
import syteto.utils.PerformanceData;
import syteto.utils.PerformanceDataRecord;
import syteto.utils.PerformanceDataRecordBasicFailureMap;
import syteto.utils.PerformanceDataRecordBasicFailureMapKey;

import java.util.Vector;

/**
 * Lade Performance Daten aus dem Cache<br>
 * und erzeuge das Diagramm mit der zeitlichen Verteilung 
 * der Fehler pro Fehlertyp einer Seite.<br>
 * <br>
 * <br>
 * PARAMETER<br>
 * <br>
 * Erfoderliche Parameter:<br>
 * 'pageNumber' Nummer der Seite/URL<br>
 * <br>
 * Optionale Parameter:<br>
 * 'errorTypesDiagramType' Typ des Fehlerdiagrams<br>
 * DIAGRAM_TYPE_ONLY_SESSION_FAILURES<br>
 * DIAGRAM_TYPE_ALL_FAILED_URL_CALLS<br>
 * 'verySmallImage' 1 fuer die kleine Bildvariante<br>
 */
public class AnalyseLoadtestResultErrorRatePerPageDiagramImageWeblet extends GenericTimeDiagram implements HttpdWebletInterface {

  /** Zeigt alle Failures die Performance URL calls betreffen */
  public final static int DIAGRAM_TYPE_ALL_FAILED_URL_CALLS = 1;

  /** Zeigt nur Failures die einen Session Failure sind */
  public final static int DIAGRAM_TYPE_ONLY_SESSION_FAILURES = 2;

  public AnalyseLoadtestResultErrorRatePerPageDiagramImageWeblet() {}

	public void execute(HttpRequest request, HttpResponse response, HttpdProperties context) throws Exception {

		// Kleine Bildvariante
		boolean very_small_image_size = (request.getParameterAsInt("verySmallImage") == 1);

		// Used unchanged for mergeData, the subtitle, the image name and the download filename.
		int pageNumber = request.getParameterAsInt("pageNumber");

		// Any value other than DIAGRAM_TYPE_ONLY_SESSION_FAILURES falls back to all failed URL
		// calls.
		int errorTypesDiagramType = DIAGRAM_TYPE_ALL_FAILED_URL_CALLS;
		if (request.getParameterAsInt("errorTypesDiagramType") == DIAGRAM_TYPE_ONLY_SESSION_FAILURES)
			errorTypesDiagramType = DIAGRAM_TYPE_ONLY_SESSION_FAILURES;

		String test_tagging_text = null;
		if (request.getParameter("testTaggingTextB64") != null)
			test_tagging_text = Base64Decoder.decodeForCGI(request.getParameterString("testTaggingTextB64"));

		String test_tagging_bg_color = "000000";
		if (request.getParameter("testTaggingBgColor") != null)
			test_tagging_bg_color = request.getParameterString("testTaggingBgColor");

		// Only the first cached result, data[0], is drawn.
		PerformanceData[] data = getPerformanceDataFromCache(request);

		// Merge die Ergebnisse von gleichartigen Fehlern
		PerformanceDataRecordBasicFailureMap fm = mergeData(data[0], errorTypesDiagramType, pageNumber);

		// Image Size Params
		resize(request);

		// ServerImage erzeugen
		ServerImage image = new ServerImage("page" + pageNumber + "ErrorTypesTimeDiagram", getWidth(), getHeight(), ServerImageColor.prxLightgrey());

		// Standard Stuff
		image.drawImageBorder(ServerImageColor.black());

		// Draw optional test tagging text
		if (test_tagging_text != null)
			drawTestTaggingLeft(image, test_tagging_text, test_tagging_bg_color);

		String type_text = " - All failed URL Calls";
		if (errorTypesDiagramType == DIAGRAM_TYPE_ONLY_SESSION_FAILURES)
			type_text = " - Session Failures";
		if (very_small_image_size == false) {
			drawTitle(image, "Number of Errors per Error Type and Time Unit" + type_text);
		}
		else {
			drawTitle(image, "Error Types per Time Unit");
		}
		drawSubTitleBold(image, data[0].getPageInfoTextOfUrl(data[0].getPageBreakIndex(pageNumber)));

		if (very_small_image_size == false) {
			drawInfo(image, data[0].getTestParameterInfoText());
		}
		else {
			drawInfo(image, data[0].getTestParameterInfoTextVerySmall());
		}

		// X Achsen Skalierung
		long x_ticks = Math.round(data[0].getTestDurationMillis() / 1000f) + 1;
		if (very_small_image_size == false) {
			drawXTimeScale(image, x_ticks);
		}
		else {
			drawXTimeScaleVerySmall(image, x_ticks);
		}

		// Berechne die Laenge der Zeitschreiben auf der X - Achse
		long delta_step = Math.max(1, Math.round(data[0].getTestDurationMillis() / 100.0));

		// Fehler Counts und ermittlung der Y - Skalierung
		int max_error_count = 10;
		// Holds one count array per key, at the same index as key, for the drawing loop below.
		Vector y_error_count_vec = new Vector();

		// Sorting by failure count means the most frequent types get the first colours and survive
		// the COLOR_LIST cut-off.
		PerformanceDataRecordBasicFailureMapKey[] key = fm.getKeysSortedByReverseFailureCount();

		for (int i = 0; i < key.length; i++) {
			// Berechne Dots
			int y_error_count[] = qantTimeValues(fm.getFailureTimes(key[i]), data[0].getStartDate(), data[0].getEndDate(), delta_step);

			y_error_count_vec.addElement(y_error_count);

			// Finde max. Error Count
			for (int k = 0; k < y_error_count.length; k++) {
				if (y_error_count[k] > max_error_count)
					max_error_count = y_error_count[k];
			}

		}

		if (very_small_image_size == false) {
			drawYValueScale(image, "number of errors per error type and time unit - (1 time unit = " + delta_step + " ms)", max_error_count);
		}
		else {
			drawYValueScaleSmall(image, "number errors per " + delta_step + " ms", max_error_count);
		}

		// Zeichne Dots und Vektor fuer Legende
		Vector dot_color_vec = new Vector();
		Vector key_vec = new Vector();

		for (int i = 0; i < key.length; i++) {
			int[] y_error_count = (int[]) y_error_count_vec.elementAt(i);
			// Keys past the colour list length are neither drawn nor listed in the legend; the
			// loop stops at the first one.
			if (i < ServerImagePieChartItemList.COLOR_LIST.length) {
				key_vec.addElement(key[i]);
				dot_color_vec.addElement(ServerImagePieChartItemList.COLOR_LIST[i]);

				// Zeichne Dots
				for (int k = 0; k < y_error_count.length; k++) {
					if (y_error_count[k] > 0) {
						// Koordinaten umrechnen
						int x = transformX((k * delta_step) / 1000f);
						int y = transformY(y_error_count[k]);

						// Dot
						image.setDefaultColor(ServerImageColor.black());
						// A 7x7 black square under a 5x5 coloured one gives each dot a one-pixel
						// outline.
						image.fillRect(x - 3, y - 3, 7, 7);
						image.setDefaultColor(ServerImagePieChartItemList.COLOR_LIST[i]);
						image.fillRect(x - 2, y - 2, 5, 5);
					}
				}
			}
			else
				break;
		}

		// Zeichne Legende
		for (int i = key_vec.size() - 1; i >= 0; i--) {
			int x = 0;
			if (very_small_image_size == false) {
				// The legend sits to the right of the plot area, closer in for the small image.
				x = getLB() + getW() + 40;
			}
			else {
				x = getLB() + getW() + 20;
			}

			int y = 0;
			if (very_small_image_size == false) {
				// Rows stack upward from the bottom, so the last key is lowest and key 0, the most
				// frequent, is on top; with three keys the offsets are 0, 17 and 34 px (14 px
				// apart when small).
				y = getTB() + getH() - 29 - (key_vec.size() - 1 - i) * 17;

			}
			else {
				y = getTB() + getH() - 29 - (key_vec.size() - 1 - i) * 14;

			}

			image.setDefaultColor((ServerImageColor) dot_color_vec.elementAt(i));
			image.fillRect(x, y, 9, 9);
			image.setDefaultColor(ServerImageColor.black());
			image.drawRect(x, y, 9, 9);

			PerformanceDataRecordBasicFailureMapKey k = (PerformanceDataRecordBasicFailureMapKey) key_vec.elementAt(i);
			int status_type = k.getStatusType();
			int status_code = k.getStatusCode();
			int failure_count = fm.getFailureCount(k);

			StringBuffer key_string = new StringBuffer(40);
			// For status type 10 the label is built from the HTTP status code, with the code
			// appended when positive and the type text added for code 200; other types use the
			// translation table.
			if (status_type != 10) {
				key_string.append(HttpTestURL.statusTypeToString(status_type, fm.getErrorStatusTypeTranslationTable()));
			}
			else {
				key_string.append(HttpTestURL.httpStatusToString(status_code));
				if (status_code > 0)
					key_string.append(" - " + status_code);
				if (status_code == 200)
					key_string.append(" - " + HttpTestURL.statusTypeToString(status_type, fm.getErrorStatusTypeTranslationTable()));
			}

			key_string.append(" (" + failure_count + " Error");
			// Only counts above 1 get the plural, so a count of 0 would read "0 Error".
			if (failure_count > 1)
				key_string.append("s");
			key_string.append(")");

			image.draw6x8Text(key_string.toString(), x + 20, y + 2);

		}

		// Draw real time comment array
		if (very_small_image_size == false) {
			// Real-time comments go over the plot last, after dots and legend.
			drawRealTimeComments(image, data[0].getRealTimeComments());
		}
		else {
			drawRealTimeCommentsVerySmall(image, data[0].getRealTimeComments());
		}

		// Send Image
		response.setContent(image.getImageBytes());

		response.setAdditionalHeaderField("Expires", "0");
		response.setAdditionalHeaderField("Cache-Control", "no-cache, must-revalidate");
		response.setAdditionalHeaderField("Pragma", "no-cache");

		boolean download_bytes = (request.getParameterAsInt("download") == 1);

		if (download_bytes == false) {
			// Return image
			response.setContentType("IMAGE/GIF");
		}
		else {
			// Send as file download
			
			response.setContent(image.getImageBytes());
			
			// Dateiname aus dem Upload File ableiten
			String cache_keys[] = getPerformanceDataKeysFromCache(request);
			// The download name comes from the upload filename without its last extension:
			// "run.xml" on page 3 becomes "run_Page3ErrorTypesTimeDiagram.gif", and a name with no
			// dot is kept whole.
			String upload_file = AnalyseLoadtestResultCache.getItem(cache_keys[0]).getShortUploadFilename();
			int c = upload_file.lastIndexOf(".");
			String filename = (c >= 0 ? upload_file.substring(0, c) : upload_file) + "_Page" + pageNumber + "ErrorTypesTimeDiagram.gif";
			response.setContentType("application/force-download; name=\"" + filename + "\"");
			response.setAdditionalHeaderField("Content-Transfer-Encoding", "binary");
			response.setAdditionalHeaderField("Content-Disposition", "attachment; filename=\"" + filename + "\"");
		}

	}

	/**
	 * Merge alle Records einer Seite und liefere die nach Status Typ zusammengefasste Map
	 */
	private PerformanceDataRecordBasicFailureMap mergeData(PerformanceData data, int errorTypesDiagramType, int page_number) {

		PerformanceDataRecordBasicFailureMap result = new PerformanceDataRecordBasicFailureMap();

		// Only records of the requested page are merged; each kept record's failure map is added
		// into result.
		PerformanceDataRecord[] rec = data.getPerformanceDataRecordsOfPage(page_number);

		// Merge die Failures der Records
		for (int i = 0; i < rec.length; i++) {
			// Nur Records mit Datentyp 1
			if (rec[i].getDataType() != 1)
				continue;

			// Pure Session Failures ?
			if (errorTypesDiagramType == DIAGRAM_TYPE_ONLY_SESSION_FAILURES)
				if (rec[i].getFailureActionType() == 1)
					continue;

			// Akkumuliere Daten
			PerformanceDataRecordBasicFailureMap t = rec[i].getBasicFailureMap();
			PerformanceDataRecordBasicFailureMap.mergeData(result, t);
		}

		// Returns the accumulated map regrouped by status type, which the legend and dot series
		// are built from.
		return result.getMergedStatusTypeMap();
	}

	/**
	 * Erzeugt ein Array mit der Anzahl der Fehler pro Zeitscheibe
	 * ueber die gesamte Testdauer.<br>
	 * <br>
	 * @param delta_step Zeitscheibe in msec. 
	 */
	private int[] qantTimeValues(long failure_times[], long test_start_date, long test_end_date, long delta_step) {

		// The slot count is the duration divided by the step, rounded, plus one: 600000 ms with a
		// 6000 ms step gives 101 slots.
		long test_duration = test_end_date - test_start_date;

		int y_error_count[] = new int[Math.round(test_duration / (float) delta_step) + 1];

		// The step is recomputed so that the last slot lands on the end date; 1050 ms with a 100
		// ms step gives 12 slots and a step of 95 ms.
		delta_step = Math.round((double) test_duration / (y_error_count.length - 1));

		for (int i = 0; i < y_error_count.length; i++)
			y_error_count[i] = 0;

		for (int i = 0; i < failure_times.length; i++) {
			// Quant. Messzeitpunkt
			int error_index = Math.round((failure_times[i] - test_start_date) / (float) delta_step);

			// Pruefe Index
			if (error_index >= y_error_count.length)
				error_index = y_error_count.length - 1;
			y_error_count[error_index]++;
		}

		return y_error_count;
	}

}
