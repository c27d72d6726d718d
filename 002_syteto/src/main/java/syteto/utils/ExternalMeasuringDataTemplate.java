package syteto.utils;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Describes how a text file of external measurements is imported into a load test result, and how its diagram is
 * labelled. Each line of such a file holds a time and a value, divided by a separator character. The time is a GMT time
 * stamp in milliseconds (time format 1) or a text in the time text format of java.text.SimpleDateFormat in the import
 * time zone (time format 2). Templates are stored as XML files (*.exttpl).
 */
public class ExternalMeasuringDataTemplate {

	public static final int TIME_FORMAT_GMT_TIME_STAMP = 1;
	public static final int TIME_FORMAT_TEXT = 2;

	private String templateDescription = "";
	private String diagramCaption = "";
	private String diagramSubCaption = "";
	private String yAxisLabel = "";
	private int timeFormat = TIME_FORMAT_GMT_TIME_STAMP;
	private String timeTextFormat = "";
	private String importTimeZone = "GMT";
	private int timeValueCharSeparatorDecimal = ';'; // the separator character as decimal code

	// a template that is read from an XML file; an unreadable file gives a template that is not valid
	public static ExternalMeasuringDataTemplate readFromXmlFile(File file) {
		ExternalMeasuringDataTemplate template = new ExternalMeasuringDataTemplate();
		try {
			Document document = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(file);
			Element root = document.getDocumentElement();
			template.templateDescription = text(root, "templateDescription");
			template.diagramCaption = text(root, "diagramCaption");
			template.diagramSubCaption = text(root, "diagramSubCaption");
			template.yAxisLabel = text(root, "yAxisLabel");
			template.timeFormat = Integer.parseInt(text(root, "timeFormat").trim());
			template.timeTextFormat = text(root, "timeTextFormat");
			template.importTimeZone = text(root, "importTimeZone");
			template.timeValueCharSeparatorDecimal = Integer.parseInt(text(root, "timeValueCharSeparatorDecimal").trim());
		} catch (Exception e) {
			template.diagramCaption = ""; // not valid
		}
		return template;
	}

	private static String text(Element root, String name) {
		NodeList nodes = root.getElementsByTagName(name);
		if (nodes.getLength() == 0)
			return "";
		return nodes.item(0).getTextContent();
	}

	public void writeToXmlFile(File file) throws IOException {
		try {
			Document document = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
			Element root = document.createElement("externalMeasuringDataTemplate");
			document.appendChild(root);
			add(document, root, "templateDescription", templateDescription);
			add(document, root, "diagramCaption", diagramCaption);
			add(document, root, "diagramSubCaption", diagramSubCaption);
			add(document, root, "yAxisLabel", yAxisLabel);
			add(document, root, "timeFormat", "" + timeFormat);
			add(document, root, "timeTextFormat", timeTextFormat);
			add(document, root, "importTimeZone", importTimeZone);
			add(document, root, "timeValueCharSeparatorDecimal", "" + timeValueCharSeparatorDecimal);
			Transformer transformer = TransformerFactory.newInstance().newTransformer();
			transformer.setOutputProperty(OutputKeys.INDENT, "yes");
			transformer.transform(new DOMSource(document), new StreamResult(file));
		} catch (Exception e) {
			throw new IOException("unable to write template file " + file + ": " + e);
		}
	}

	private static void add(Document document, Element root, String name, String value) {
		Element element = document.createElement(name);
		element.setTextContent(value == null ? "" : value);
		root.appendChild(element);
	}

	// a valid template has a diagram caption, a known time format with a usable time text format, and a separator of
	// ';', ',', blank or tab
	public boolean isValidTemplate() {
		if (diagramCaption == null || diagramCaption.length() == 0)
			return false;
		if (timeFormat != TIME_FORMAT_GMT_TIME_STAMP && timeFormat != TIME_FORMAT_TEXT)
			return false;
		if (timeFormat == TIME_FORMAT_TEXT) {
			try {
				new SimpleDateFormat(timeTextFormat);
			} catch (IllegalArgumentException e) {
				return false;
			}
			if (timeTextFormat.length() == 0)
				return false;
		}
		return timeValueCharSeparatorDecimal == ';' || timeValueCharSeparatorDecimal == ',' || timeValueCharSeparatorDecimal == ' ' || timeValueCharSeparatorDecimal == '\t';
	}

	public String getTemplateDescription() {
		return templateDescription;
	}

	public void setTemplateDescription(String templateDescription) {
		this.templateDescription = templateDescription;
	}

	public String getDiagramCaption() {
		return diagramCaption;
	}

	public void setDiagramCaption(String diagramCaption) {
		this.diagramCaption = diagramCaption;
	}

	public String getDiagramSubCaption() {
		return diagramSubCaption;
	}

	public void setDiagramSubCaption(String diagramSubCaption) {
		this.diagramSubCaption = diagramSubCaption;
	}

	public String getYAxisLabel() {
		return yAxisLabel;
	}

	public void setYAxisLabel(String yAxisLabel) {
		this.yAxisLabel = yAxisLabel;
	}

	public int getTimeFormat() {
		return timeFormat;
	}

	public void setTimeFormat(int timeFormat) {
		this.timeFormat = timeFormat;
	}

	public String getTimeTextFormat() {
		return timeTextFormat;
	}

	public void setTimeTextFormat(String timeTextFormat) {
		this.timeTextFormat = timeTextFormat;
	}

	public String getImportTimeZone() {
		return importTimeZone;
	}

	public void setImportTimeZone(String importTimeZone) {
		this.importTimeZone = importTimeZone;
	}

	public int getTimeValueCharSeparatorDecimal() {
		return timeValueCharSeparatorDecimal;
	}

	public void setTimeValueCharSeparatorDecimal(int timeValueCharSeparatorDecimal) {
		this.timeValueCharSeparatorDecimal = timeValueCharSeparatorDecimal;
	}
}
