package syteto.xml;

import java.io.File;
import java.util.Vector;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * A set of load test templates that are started together, with a label, saved as XML:
 * a LoadTestTemplateSet element with a label attribute that holds LoadTestTemplate elements.
 */
public class LoadTestTemplateSetXmlData
{

private static final String ROOT_ELEMENT = "LoadTestTemplateSet";

private String setLabel;

private Vector templates = new Vector();


public LoadTestTemplateSetXmlData ( String setLabel )
{
	this.setLabel = setLabel;
}


public String getSetLabel ()
{
	return( setLabel );
}


public void addTemplate ( LoadTestTemplateXmlData template )
{
	templates.addElement( template );
}


public LoadTestTemplateXmlData[] getTemplates ()
{
	LoadTestTemplateXmlData[]	templateArray = new LoadTestTemplateXmlData[templates.size()];
	templates.copyInto( templateArray );
	return( templateArray );
}


/** Saves the set as an XML file; false if it could not be written. */
public boolean saveToXml ( String fileName )
{
	try
		{
		Document	document = LoadTestTemplateXmlData.newDocument();
		Element		root = document.createElement( ROOT_ELEMENT );
		root.setAttribute( "label", setLabel );
		for  ( int i = 0; i < templates.size(); i++ )
			root.appendChild( ( (LoadTestTemplateXmlData) templates.elementAt( i ) ).toElement( document ) );
		document.appendChild( root );
		LoadTestTemplateXmlData.writeDocument( document, fileName );
		return( true );
		}
	catch ( Exception e )
		{
		return( false );
		}
}


/** Reads a set saved by saveToXml; null if the file holds no template set. */
public static LoadTestTemplateSetXmlData loadFromXml ( File file ) throws Exception
{
	Element		root = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse( file ).getDocumentElement();
	if  ( !root.getTagName().equals( ROOT_ELEMENT ) )
		return( null );
	LoadTestTemplateSetXmlData		set = new LoadTestTemplateSetXmlData( root.getAttribute( "label" ) );
	NodeList						children = root.getChildNodes();
	for  ( int i = 0; i < children.getLength(); i++ )
		{
		Node	child = children.item( i );
		if  ( child.getNodeType() == Node.ELEMENT_NODE && ( (Element) child ).getTagName().equals( LoadTestTemplateXmlData.ROOT_ELEMENT ) )
			set.addTemplate( LoadTestTemplateXmlData.fromElement( (Element) child ) );
		}
	return( set );
}

}   // class LoadTestTemplateSetXmlData
