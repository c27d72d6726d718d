package syteto.utils;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Date;

/**
 * External measurements read from an uploaded data file by the rules of a template, as preview before they are added to
 * a load test result. Lines that cannot be read are skipped and reported in the import log.
 */
public class ExternalMeasuringData {

	private ExternalMeasuringDataTemplate template;
	private PerformanceData performanceData;
	private ArrayList<ExternalMeasuringDataItem> items = new ArrayList<ExternalMeasuringDataItem>();

	public ExternalMeasuringData(ExternalMeasuringDataTemplate template, byte[] data, PerformanceData performanceData, ArrayList<String> importLog) throws IOException {
		this.template = template;
		this.performanceData = performanceData;
		SimpleDateFormat dateFormat = null;
		if (template.getTimeFormat() == ExternalMeasuringDataTemplate.TIME_FORMAT_TEXT) {
			dateFormat = new SimpleDateFormat(template.getTimeTextFormat());
			dateFormat.setTimeZone(ZoneTime.getTimeZone(template.getImportTimeZone()));
		}
		char separator = (char) template.getTimeValueCharSeparatorDecimal();
		BufferedReader reader = new BufferedReader(new InputStreamReader(new ByteArrayInputStream(data), "ISO-8859-1"));
		String line;
		int lineNumber = 0;
		int skipped = 0;
		while ((line = reader.readLine()) != null) {
			lineNumber++;
			if (line.trim().length() == 0)
				continue;
			int separatorIndex = line.lastIndexOf(separator);
			if (separatorIndex <= 0) {
				importLog.add("line " + lineNumber + ": separator not found - line skipped");
				skipped++;
				continue;
			}
			String timeText = line.substring(0, separatorIndex).trim();
			String valueText = line.substring(separatorIndex + 1).trim();
			long timeStamp;
			float value;
			try {
				value = Float.parseFloat(valueText);
			} catch (NumberFormatException e) {
				importLog.add("line " + lineNumber + ": invalid value '" + valueText + "' - line skipped");
				skipped++;
				continue;
			}
			if (dateFormat == null) {
				try {
					timeStamp = Long.parseLong(timeText);
				} catch (NumberFormatException e) {
					importLog.add("line " + lineNumber + ": invalid time stamp '" + timeText + "' - line skipped");
					skipped++;
					continue;
				}
			} else {
				ParsePosition position = new ParsePosition(0);
				Date date = dateFormat.parse(timeText, position);
				if (date == null || position.getIndex() != timeText.length()) {
					importLog.add("line " + lineNumber + ": time '" + timeText + "' does not match the time text format - line skipped");
					skipped++;
					continue;
				}
				timeStamp = date.getTime();
			}
			items.add(new ExternalMeasuringDataItem(timeStamp, value));
		}
		importLog.add(items.size() + " values imported, " + skipped + " lines skipped");
	}

	public ExternalMeasuringDataTemplate getTemplate() {
		return template;
	}

	public ExternalMeasuringDataItem[] getExternalMeasuringDataItemsSortByTimeStamp() {
		ExternalMeasuringDataItem[] sorted = items.toArray(new ExternalMeasuringDataItem[0]);
		Arrays.sort(sorted, new Comparator<ExternalMeasuringDataItem>() {
			public int compare(ExternalMeasuringDataItem i1, ExternalMeasuringDataItem i2) {
				return Long.compare(i1.getGmtTimeStamp(), i2.getGmtTimeStamp());
			}
		});
		return sorted;
	}

	// the largest imported value, 0 if there is none
	public float getMaxValue() {
		float max = 0;
		for (int a = 0; a < items.size(); a++)
			if (a == 0 || items.get(a).getValue() > max)
				max = items.get(a).getValue();
		return max;
	}

	// adds the values as a new data collection sequence (a diagram) to the load test result
	public void addToLoadTestResult() {
		DataCollectionSequence sequence = new DataCollectionSequence(0, template.getDiagramCaption(), template.getDiagramSubCaption(), 0, template.getYAxisLabel(), null, null);
		ExternalMeasuringDataItem[] sorted = getExternalMeasuringDataItemsSortByTimeStamp();
		for (int a = 0; a < sorted.length; a++)
			sequence.addItem(new DataCollectionFloatItem(sorted[a].getGmtTimeStamp(), sorted[a].getValue()));
		performanceData.addDataCollectionSequence(sequence);
	}
}
