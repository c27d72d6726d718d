package syteto.webadmininterface;

import syteto.appserver.ServerImage;
import syteto.appserver.ServerImageColor;
import syteto.femtowebserver.httpd.HttpRequest;
import syteto.femtowebserver.httpd.HttpResponse;
import syteto.femtowebserver.httpd.HttpdProperties;
import syteto.femtowebserver.httpd.HttpdWebletInterface;
import syteto.utils.Base64Decoder;
import syteto.utils.PerformanceData;
import syteto.utils.PerformanceDataRecordBasicFailureMapPerPage;

/**
 * Rendert das Diagramm mit der zeitlichen Verteilung der Fehler einer Seite des geladenen Load Tests.<br>
 * <br>
 * Parameter 'pageNumber'.<br>
 * z.B. 1 fuer die 1. Seite.<br>
 * <br>
 * Parameter 'errorTypesDiagramType'. Optionales Feld.<br>
 * DIAGRAM_TYPE_ONLY_SESSION_FAILURES zeigt nur Session Failures.<br>
 */
public class AnalyseLoadtestResultErrorRateOnPageOverwiewImageWeblet extends GenericTimeDiagram implements HttpdWebletInterface {

  /** Zeigt alle Failures die Performance URL calls betreffen */
  public final static int DIAGRAM_TYPE_ALL_FAILED_URL_CALLS = 1;

  /** Zeigt nur Failures die einen Session Failure sind */
  public final static int DIAGRAM_TYPE_ONLY_SESSION_FAILURES = 2;

  public AnalyseLoadtestResultErrorRateOnPageOverwiewImageWeblet() {
  }

	public void execute(HttpRequest request, HttpResponse response, HttpdProperties context) throws Exception {

		// pageNumber is 1-based; it is used as getInfoTextPerPage()[pageNumber - 1] further down.
		int pageNumber = request.getParameterAsInt("pageNumber");
		if (pageNumber < 1)
			pageNumber = 1;

		// Any value other than DIAGRAM_TYPE_ONLY_SESSION_FAILURES leaves -1, which goes unchanged
		// to the failure map, and the title then reads "All failed URL Calls".
		int errorTypesDiagramType = -1;
		if (request.getParameterAsInt("errorTypesDiagramType") == DIAGRAM_TYPE_ONLY_SESSION_FAILURES)
			errorTypesDiagramType = DIAGRAM_TYPE_ONLY_SESSION_FAILURES;

		String test_tagging_text = null;
		if (request.getParameter("testTaggingTextB64") != null)
			test_tagging_text = Base64Decoder.decodeForCGI(request.getParameterString("testTaggingTextB64"));

		String test_tagging_bg_color = "000000";
		if (request.getParameter("testTaggingBgColor") != null)
			test_tagging_bg_color = request.getParameterString("testTaggingBgColor");

		// HTML Image Dimensionen
		resize(request);

		// Lade Performance Daten
		PerformanceData[] data = getPerformanceDataFromCache(request);

		// X Achsen Skalierung
		long x_ticks = Math.round(data[0].getTestDurationMillis() / 1000f) + 1;

		// Lade die Failure Record einer bestimmten Seite
		PerformanceDataRecordBasicFailureMapPerPage fm = new PerformanceDataRecordBasicFailureMapPerPage(data[0].getPerformanceDataRecord(), errorTypesDiagramType);

		// ServerImage erzeugen
		ServerImage image = new ServerImage("errorTypesTimeDiagram", getWidth(), getHeight(), ServerImageColor.prxLightgrey());

		// Standard Stuff
		long x_time_scale = drawXTimeScale(image, x_ticks);

		// Laenge einer Zeitscheibe auf der X-Achse in msec
		double x_slices = Math.round((float) (getW() * x_ticks) / x_time_scale) / 7.0;
		// Example: getW() 700, x_ticks 601, x_time_scale 600 give 701 / 7 ≈ 100.14 slices. A
		// duration of 600000 ms then gives a slice of about 5991 ms, a test of a few ms a slice of 1 ms.
		long delta_step = Math.max(1, Math.round(data[0].getTestDurationMillis() / x_slices));

		long[] failure_times = fm.getFailureTimesPerPage(pageNumber);

		int[] y_error_count = qantTimeValues(failure_times, data[0].getStartDate(), data[0].getEndDate(), delta_step);

		image.drawImageBorder(ServerImageColor.black());

		// Draw optional test tagging text
		if (test_tagging_text != null)
			drawTestTaggingLeft(image, test_tagging_text, test_tagging_bg_color);

		String type_text = " - All failed URL Calls";
		if (errorTypesDiagramType == DIAGRAM_TYPE_ONLY_SESSION_FAILURES)
			type_text = " - Session Failures";
		drawTitle(image, "Number of Errors on Page #" + pageNumber + type_text);
		String plural_text = "";
		if (failure_times.length != 1)
			plural_text = "s";
		// The subtitle uses the error count of this page only.
		drawSubTitleBold(image, fm.getInfoTextPerPage()[pageNumber - 1] + "   (" + failure_times.length + " Error" + plural_text + ")");

		drawInfo(image, data[0].getTestParameterInfoText());

		// Finde max. Error Count
		int max_error_count = 10;
		// The maximum is taken over every page, not just this one, so all page diagrams share one
		// Y scale. The scale never drops below 10.
		for (int i = 0; i < fm.getInfoTextPerPage().length; i++) {
			int[] pages_error_count = qantTimeValues(fm.getFailureTimesPerPage(i + 1), data[0].getStartDate(), data[0].getEndDate(), delta_step);
			for (int k = 0; k < pages_error_count.length; k++) {
				if (pages_error_count[k] > max_error_count)
					max_error_count = pages_error_count[k];
			}
		}
		drawYValueScaleVerySmall(image, "number of errors", max_error_count);

		// Zeichne Dots
		for (int i = 0; i < y_error_count.length; i++) {
			// Empty slices get no dot.
			if (y_error_count[i] > 0) {
				// Koordinaten umrechnen
				int x = transformX((i * Math.round((double) (data[0].getEndDate() - data[0].getStartDate()) / (y_error_count.length - 1))) / 1000f);
				int y = transformY(y_error_count[i]);

				// Dot
				image.setDefaultColor(ServerImageColor.black());
				// A black 7x7 square under a 5x5 colored square leaves a 1 px outline.
				image.fillRect(x - 3, y - 3, 7, 7);
				image.setDefaultColor(ServerImageColor.alternativeRed());
				image.fillRect(x - 2, y - 2, 5, 5);
			}
		}

		// Draw real time comment array
		drawRealTimeComments(image, data[0].getRealTimeComments());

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
			String key[] = getPerformanceDataKeysFromCache(request);
			String upload_file = AnalyseLoadtestResultCache.getItem(key[0]).getShortUploadFilename();
			int c = upload_file.lastIndexOf(".");
			String filename = (c < 0 ? upload_file : upload_file.substring(0, c)) + "_ErrorsOnPage" + pageNumber + ".gif";
			response.setContentType("application/force-download; name=\"" + filename + "\"");
			response.setAdditionalHeaderField("Content-Transfer-Encoding", "binary");
			response.setAdditionalHeaderField("Content-Disposition", "attachment; filename=\"" + filename + "\"");
		}

	}

	/**
	 * Erzeugt ein Array mit der Anzahl der Fehler pro Zeitscheibe
	 * ueber die gesamte Testdauer.<br>
	 * <br>
	 * @param delta_step Zeitscheibe in msec. 
	 */
	private int[] qantTimeValues(long failure_times[], long test_start_date, long test_end_date, long delta_step) {

		long test_duration = test_end_date - test_start_date;

		// Rounding plus one gives a bucket at each end of the test. A 10000 ms test with a 3000 ms
		// step has 4 buckets.
		int y_error_count[] = new int[Math.round(test_duration / (float) delta_step) + 1];

		// The step is recomputed so that length - 1 slices span exactly the duration. In the
		// example above it becomes 3333 ms.
		delta_step = Math.round((double) test_duration / (y_error_count.length - 1));

		for (int i = 0; i < y_error_count.length; i++)
			y_error_count[i] = 0;

		// Each failure goes to the nearest slice. Times beyond the last slice are counted in the
		// last bucket.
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
