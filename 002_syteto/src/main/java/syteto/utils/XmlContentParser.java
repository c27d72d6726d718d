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
import java.util.StringTokenizer;
import java.util.Vector;
import org.w3c.dom.Attr;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * Parses the XML content of an HTTP response (or an XML request content) and reads or replaces
 * values of its elements and attributes by XML path.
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
		this(testURL.getDecompressedContent(), logObject);
		}

	/**
	 * Parses an XML text (a request content, or JSON converted to XML).
	 *
	 * @param logObject a LogVectorInterface that receives a line about the parsing, or null
	 * @throws IOException if the text is not well-formed XML
	 */
	public XmlContentParser(String xmlText, Object logObject) throws IOException
		{
		this(xmlText.getBytes("UTF-8"), logObject);
		}

	private XmlContentParser(byte[] content, Object logObject) throws IOException
		{
		try
			{
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			factory.setExpandEntityReferences(false);
			factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
			document = factory.newDocumentBuilder().parse(new ByteArrayInputStream(content));
			}
		catch (Exception e)
			{
			throw new IOException("content is not XML: " + e, e);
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
	
	// ---- values by XML path ----
	// An XML path names the elements from the root down, separated by '/' ("/order/item/price");
	// the occurrence counts the elements that match the path in document order, from 1.

	/**
	 * The element at the path and occurrence.
	 *
	 * @throws IOException if the document has none
	 */
	private Element getElement(String xmlPath, int occurrence) throws IOException
		{
		Vector<String> names = new Vector<String>();
		StringTokenizer tokens = new StringTokenizer(xmlPath, "/");
		while (tokens.hasMoreTokens())
			names.addElement(tokens.nextToken());
		Vector<Element> found = new Vector<Element>();
		Element root = document.getDocumentElement();
		if (names.size() > 0 && root.getNodeName().equals(names.elementAt(0)))
			collect(root, names, 1, found);
		if (occurrence < 1 || occurrence > found.size())
			throw new IOException("no XML element " + xmlPath + " [" + occurrence + "] (" + found.size() + " found)");
		return found.elementAt(occurrence - 1);
		}

	private static void collect(Element element, Vector<String> names, int depth, Vector<Element> found)
		{
		if (depth == names.size())
			{
			found.addElement(element);
			return;
			}
		for (Node child = element.getFirstChild(); child != null; child = child.getNextSibling())
			{
			if (child.getNodeType() == Node.ELEMENT_NODE && child.getNodeName().equals(names.elementAt(depth)))
				collect((Element) child, names, depth + 1, found);
			}
		}

	private Attr getAttribute(String xmlPath, int occurrence, String attributeName) throws IOException
		{
		Attr attribute = getElement(xmlPath, occurrence).getAttributeNode(attributeName);
		if (attribute == null)
			throw new IOException("no attribute " + attributeName + " at XML element " + xmlPath + " [" + occurrence + "]");
		return attribute;
		}

	private static String token(String value, int tokenNumber, String delimiters, boolean trim) throws IOException
		{
		String token = Lib.extractTextToken(value, tokenNumber, delimiters);
		if (token == null)
			throw new IOException("no token " + tokenNumber + " in \"" + value + "\"");
		return trim ? token.trim() : token;
		}

	/** the text of the element */
	public String getNodeValue(String xmlPath, int occurrence) throws IOException
		{
		return getElement(xmlPath, occurrence).getTextContent();
		}

	public String getAttributeValue(String xmlPath, int occurrence, String attributeName) throws IOException
		{
		return getAttribute(xmlPath, occurrence, attributeName).getValue();
		}

	/** the token (from 1, separated by the delimiters) of the text of the element */
	public String getNodeValueToken(String xmlPath, int occurrence, int tokenNumber, String delimiters, boolean trim) throws IOException
		{
		return token(getNodeValue(xmlPath, occurrence), tokenNumber, delimiters, trim);
		}

	public String getAttributeValueToken(String xmlPath, int occurrence, String attributeName, int tokenNumber, String delimiters, boolean trim) throws IOException
		{
		return token(getAttributeValue(xmlPath, occurrence, attributeName), tokenNumber, delimiters, trim);
		}

	/** replaces the text of the element */
	public void setNodeValue(String xmlPath, int occurrence, String value) throws IOException
		{
		getElement(xmlPath, occurrence).setTextContent(value);
		}

	/** replaces the pattern in the text of the element: its occurrence (from 1), or all with 0 */
	public void setNodeValuePattern(String xmlPath, int occurrence, String pattern, int patternOccurrence, String value) throws IOException
		{
		Element element = getElement(xmlPath, occurrence);
		element.setTextContent(Lib.replaceTextPattern(element.getTextContent(), pattern, value, patternOccurrence));
		}

	public void setAttributeValue(String xmlPath, int occurrence, String attributeName, String value) throws IOException
		{
		getAttribute(xmlPath, occurrence, attributeName).setValue(value);
		}

	public void setAttributeValuePattern(String xmlPath, int occurrence, String attributeName, String pattern, int patternOccurrence, String value) throws IOException
		{
		Attr attribute = getAttribute(xmlPath, occurrence, attributeName);
		attribute.setValue(Lib.replaceTextPattern(attribute.getValue(), pattern, value, patternOccurrence));
		}
	}
