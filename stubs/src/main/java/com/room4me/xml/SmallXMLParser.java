// Stand-in for outside code: the small XML parser of com.room4me, which no package registry serves.
// It parses with the JDK's XML parser (and throws on text that is not XML); getXMLAsText gives the
// document indented, one element a line.
package com.room4me.xml;

import java.io.StringReader;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Attr;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

public class SmallXMLParser
{
	private final Element root;

	public SmallXMLParser(String xml) throws Exception
	{
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		factory.setExpandEntityReferences(false);
		factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
		root = factory.newDocumentBuilder().parse(new InputSource(new StringReader(xml))).getDocumentElement();
	}

	public String getXMLAsText()
	{
		StringBuilder out = new StringBuilder();
		write(out, root, 0, "/" + root.getTagName(), new java.util.HashMap<String, Integer>());
		return out.toString();
	}

	private void write(StringBuilder out, Element element, int depth, String path, java.util.Map<String, Integer> occurrences)
	{
		Integer n = occurrences.get(path);
		int occurrence = (n == null) ? 1 : n + 1;
		occurrences.put(path, occurrence);

		StringBuilder tag = new StringBuilder();
		tag.append(startTag(element.getTagName(), path, occurrence));
		NamedNodeMap attributes = element.getAttributes();
		for (int i = 0; i < attributes.getLength(); i++)
		{
			Attr attr = (Attr) attributes.item(i);
			tag.append(' ').append(attribute(attr.getName(), attr.getValue(), path, occurrence));
		}
		NodeList children = element.getChildNodes();
		boolean hasElements = false;
		StringBuilder text = new StringBuilder();
		for (int i = 0; i < children.getLength(); i++)
		{
			Node child = children.item(i);
			if (child.getNodeType() == Node.ELEMENT_NODE)
				hasElements = true;
			else if (child.getNodeType() == Node.TEXT_NODE || child.getNodeType() == Node.CDATA_SECTION_NODE)
				text.append(child.getNodeValue());
		}
		String name = element.getTagName();
		if (!hasElements)
		{
			String value = text.toString().trim();
			if (value.length() == 0)
				line(out, depth, tag + closeEmpty());
			else
				line(out, depth, tag + close() + text(value) + endTag(name));
			return;
		}
		line(out, depth, tag + close());
		for (int i = 0; i < children.getLength(); i++)
		{
			Node child = children.item(i);
			if (child.getNodeType() == Node.ELEMENT_NODE)
				write(out, (Element) child, depth + 1, path + "/" + ((Element) child).getTagName(), occurrences);
			else if (child.getNodeType() == Node.TEXT_NODE || child.getNodeType() == Node.CDATA_SECTION_NODE)
			{
				String value = child.getNodeValue().trim();
				if (value.length() > 0)
					line(out, depth + 1, text(value));
			}
		}
		line(out, depth, endTag(name));
	}

	// -- how one piece is written; SmallXMLParserHTML writes HTML instead of text --

	protected void line(StringBuilder out, int depth, String content)
	{
		for (int i = 0; i < depth; i++)
			out.append("  ");
		out.append(content).append("\r\n");
	}

	protected String startTag(String name, String path, int occurrence)
	{
		return "<" + name;
	}

	protected String attribute(String name, String value, String path, int occurrence)
	{
		return name + "=\"" + value.replace("&", "&amp;").replace("\"", "&quot;") + "\"";
	}

	protected String close()
	{
		return ">";
	}

	protected String closeEmpty()
	{
		return "/>";
	}

	protected String text(String value)
	{
		return value.replace("&", "&amp;").replace("<", "&lt;");
	}

	protected String endTag(String name)
	{
		return "</" + name + ">";
	}
}
