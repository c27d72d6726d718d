package syteto.xml;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.Vector;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import syteto.femtowebserver.httpd.HttpRequest;
import syteto.utils.Base64Decoder;

/**
 * A load test template: the load test program, the exec agent or cluster it runs on, and the
 * inputs of the start load test form (users, duration, loops, timeouts, options, ...), saved as
 * XML so that the test can be started again with the same settings:
 * <pre>
 * &lt;LoadTestTemplate&gt;
 *   &lt;loadTestProgram&gt;/path/MyTest.class&lt;/loadTestProgram&gt;
 *   &lt;execAgent&gt;Local Exec Agent&lt;/execAgent&gt;
 *   &lt;cluster&gt;&lt;/cluster&gt;
 *   &lt;parameter name="concurrentUsers"&gt;10&lt;/parameter&gt; ...
 * &lt;/LoadTestTemplate&gt;
 * </pre>
 */
public class LoadTestTemplateXmlData
{

static final String ROOT_ELEMENT = "LoadTestTemplate";

/** the request parameters that navigate the form, not part of the template */
private static final String[] NOT_SAVED_PARAMETERS = { "selectDirB64", "filePathB64", "action", "saveTemplate", "templateFileName", "execAgentId" };

private String loadTestProgram = "";

private String execAgent = "";

private String cluster = "";

/** the form inputs, name and value (String[2]), in form order */
private Vector parameters = new Vector();


/**
 * A template of the start load test form of the request (the program named by filePathB64 and
 * the form's inputs) for the exec agent or cluster (the other one empty).
 */
public LoadTestTemplateXmlData ( HttpRequest request, String execAgentDescription, String clusterName )
{
	if  ( request.getParameter( "filePathB64" ) != null )
		loadTestProgram = Base64Decoder.decodeForCGI( request.getParameter( "filePathB64" ) );
	execAgent = execAgentDescription;
	cluster = clusterName;
	String[]	names = request.getParameterNames();
	for  ( int i = 0; i < names.length; i++ )
		{
		boolean		saved = true;
		for  ( int j = 0; j < NOT_SAVED_PARAMETERS.length; j++ )
			if  ( NOT_SAVED_PARAMETERS[j].equals( names[i] ) )
				saved = false;
		if  ( saved )
			parameters.addElement( new String[] { names[i], request.getParameterString( names[i] ) } );
		}
}


private LoadTestTemplateXmlData ()
{
}


/** the path of the load test program */
public String getLoadTestProgram ()
{
	return( loadTestProgram );
}


/** the description of the exec agent, empty for a cluster */
public String getExecAgent ()
{
	return( execAgent );
}


/** the name of the cluster, empty for an exec agent */
public String getCluster ()
{
	return( cluster );
}


/** the form inputs, name and value (String[2]), in form order */
public String[][] getParameters ()
{
	String[][]	parameterArray = new String[parameters.size()][];
	parameters.copyInto( parameterArray );
	return( parameterArray );
}


/** the number of concurrent users, 0 if not set */
public int getConcurrentUsers ()
{
	return( getIntParameter( "concurrentUsers" ) );
}


/** the test duration in seconds, 0 for unlimited */
public int getTestDuration ()
{
	return( getIntParameter( "testDuration" ) );
}


/** the maximum number of loops per user, 0 for unlimited */
public int getLoopsPerUser ()
{
	return( getIntParameter( "loopsPerUser" ) );
}


private int getIntParameter ( String name )
{
	for  ( int i = 0; i < parameters.size(); i++ )
		{
		String[]	parameter = (String[]) parameters.elementAt( i );
		if  ( parameter[0].equals( name ) )
			{
			try
				{
				return( Integer.parseInt( parameter[1].trim() ) );
				}
			catch ( NumberFormatException e )
				{
				return( 0 );
				}
			}
		}
	return( 0 );
}


/** Saves the template as an XML file; false if it could not be written. */
public boolean saveToXml ( String fileName )
{
	try
		{
		Document	document = newDocument();
		document.appendChild( toElement( document ) );
		writeDocument( document, fileName );
		return( true );
		}
	catch ( Exception e )
		{
		return( false );
		}
}


/** Reads a template saved by saveToXml; null if the file holds no load test template. */
public static LoadTestTemplateXmlData loadFromXml ( File file ) throws Exception
{
	Element		root = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse( file ).getDocumentElement();
	if  ( !root.getTagName().equals( ROOT_ELEMENT ) )
		return( null );
	return( fromElement( root ) );
}


/** the template as a LoadTestTemplate element of the document */
Element toElement ( Document document )
{
	Element		root = document.createElement( ROOT_ELEMENT );
	appendTextElement( document, root, "loadTestProgram", loadTestProgram );
	appendTextElement( document, root, "execAgent", execAgent );
	appendTextElement( document, root, "cluster", cluster );
	for  ( int i = 0; i < parameters.size(); i++ )
		{
		String[]	parameter = (String[]) parameters.elementAt( i );
		appendTextElement( document, root, "parameter", parameter[1] ).setAttribute( "name", parameter[0] );
		}
	return( root );
}


/** the template of a LoadTestTemplate element */
static LoadTestTemplateXmlData fromElement ( Element root )
{
	LoadTestTemplateXmlData		template = new LoadTestTemplateXmlData();
	NodeList					children = root.getChildNodes();
	for  ( int i = 0; i < children.getLength(); i++ )
		{
		if  ( children.item( i ).getNodeType() != Node.ELEMENT_NODE )
			continue;
		Element		child = (Element) children.item( i );
		if  ( child.getTagName().equals( "loadTestProgram" ) )
			template.loadTestProgram = child.getTextContent();
		else if  ( child.getTagName().equals( "execAgent" ) )
			template.execAgent = child.getTextContent();
		else if  ( child.getTagName().equals( "cluster" ) )
			template.cluster = child.getTextContent();
		else if  ( child.getTagName().equals( "parameter" ) )
			template.parameters.addElement( new String[] { child.getAttribute( "name" ), child.getTextContent() } );
		}
	return( template );
}


static Document newDocument () throws Exception
{
	return( DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument() );
}


static Element appendTextElement ( Document document, Element parent, String name, String text )
{
	Element		element = document.createElement( name );
	element.setTextContent( text );
	parent.appendChild( element );
	return( element );
}


/** Writes the document as indented UTF-8 XML. */
static void writeDocument ( Document document, String fileName ) throws Exception
{
	Transformer		transformer = TransformerFactory.newInstance().newTransformer();
	transformer.setOutputProperty( OutputKeys.INDENT, "yes" );
	transformer.setOutputProperty( OutputKeys.ENCODING, "UTF-8" );
	OutputStream	out = new FileOutputStream( fileName );
	try
		{
		transformer.transform( new DOMSource( document ), new StreamResult( out ) );
		}
	finally
		{
		out.close();
		}
}

}   // class LoadTestTemplateXmlData
