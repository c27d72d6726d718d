package syteto.utils;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.StringWriter;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;
import org.w3c.dom.Document;

/**
 * Parses the XML content of an HTTP response.
 */
public class XmlContentParser
	{
	private Document document;

	/**
	 * @param testURL the executed HTTP request whose response content is parsed
	 * @param logObject a LogVectorInterface that receives a line about the parsing, or null
	 * @throws IOException if the content is not well-formed XML
	 */
	public XmlContentParser(HttpTestURL testURL, Object logObject) throws IOException
		{
		try
			{
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			factory.setExpandEntityReferences(false);
			factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
			document = factory.newDocumentBuilder().parse(new ByteArrayInputStream(testURL.getDecompressedContent()));
			}
		catch (Exception e)
			{
			throw new IOException("response content is not XML: " + e, e);
			}
		if (logObject != null)
			((LogVectorInterface) logObject).log("<<< xml content parsed: root element = " + document.getDocumentElement().getNodeName());
		}

	/**
	 * returns the XML document as indented text.
	 */
	public String getXMLAsText() throws IOException
		{
		try
			{
			Transformer transformer = TransformerFactory.newInstance().newTransformer();
			transformer.setOutputProperty(OutputKeys.INDENT, "yes");
			transformer.setOutputProperty("{http://xml.apache.org/xslt}indent-amount", "2");
			StringWriter out = new StringWriter();
			transformer.transform(new DOMSource(document), new StreamResult(out));
			return out.toString();
			}
		catch (Exception e)
			{
			throw new IOException("unable to format XML: " + e, e);
			}
		}
	}
