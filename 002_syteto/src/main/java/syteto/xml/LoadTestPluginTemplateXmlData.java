package syteto.xml;

import java.io.File;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * A load test plug-in template (a file NAME_LT_PluginTemplate.xml): a LoadTestPluginTemplate
 * element that names the plug-in class in its className element.
 */
public class LoadTestPluginTemplateXmlData
{

private String className;


private LoadTestPluginTemplateXmlData ( String className )
{
	this.className = className;
}


/** the name of the plug-in class */
public String getClassName ()
{
	return( className );
}


/** Reads a plug-in template; throws if the file holds none. */
public static LoadTestPluginTemplateXmlData loadFromXml ( String fileName ) throws Exception
{
	Element		root = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse( new File( fileName ) ).getDocumentElement();
	NodeList	classNames = root.getElementsByTagName( "className" );
	if  ( !root.getTagName().equals( "LoadTestPluginTemplate" ) || classNames.getLength() == 0 )
		throw new Exception( fileName + " is no load test plug-in template" );
	return( new LoadTestPluginTemplateXmlData( classNames.item( 0 ).getTextContent().trim() ) );
}

}   // class LoadTestPluginTemplateXmlData
