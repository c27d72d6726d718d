package syteto.xml;

import java.io.File;

import java.util.Vector;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * A load test plug-in template (a file NAME_LT_PluginTemplate.xml): a LoadTestPluginTemplate
 * element that names the plug-in class in its className element, describes it, and names its
 * input and output parameters (numbered from 0 in their order):
 * <pre>
 * &lt;LoadTestPluginTemplate&gt;
 *   &lt;className&gt;MyPlugin&lt;/className&gt;
 *   &lt;description&gt;...&lt;/description&gt;
 *   &lt;inputParameter&gt;userName&lt;/inputParameter&gt; ...
 *   &lt;outputParameter&gt;token&lt;/outputParameter&gt; ...
 * &lt;/LoadTestPluginTemplate&gt;
 * </pre>
 * The plug-in code generated from it implements syteto.utils.GenericPluginInterface.
 */
public class LoadTestPluginTemplateXmlData
{

private String className;

private String description;

private String[] inputParameters;

private String[] outputParameters;


public LoadTestPluginTemplateXmlData ( String className, String description, String[] inputParameters, String[] outputParameters )
{
	this.className = className;
	this.description = description;
	this.inputParameters = inputParameters;
	this.outputParameters = outputParameters;
}


/** the name of the plug-in class */
public String getClassName ()
{
	return( className );
}


public String getDescription ()
{
	return( description );
}


public String[] getInputParameters ()
{
	return( inputParameters );
}


public String[] getOutputParameters ()
{
	return( outputParameters );
}


/** Reads a plug-in template; throws if the file holds none. */
public static LoadTestPluginTemplateXmlData loadFromXml ( String fileName ) throws Exception
{
	Element		root = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse( new File( fileName ) ).getDocumentElement();
	NodeList	classNames = root.getElementsByTagName( "className" );
	if  ( !root.getTagName().equals( "LoadTestPluginTemplate" ) || classNames.getLength() == 0 )
		throw new Exception( fileName + " is no load test plug-in template" );
	NodeList	descriptions = root.getElementsByTagName( "description" );
	return( new LoadTestPluginTemplateXmlData( classNames.item( 0 ).getTextContent().trim(),
		( descriptions.getLength() == 0 ) ? "" : descriptions.item( 0 ).getTextContent(),
		texts( root.getElementsByTagName( "inputParameter" ) ), texts( root.getElementsByTagName( "outputParameter" ) ) ) );
}


private static String[] texts ( NodeList elements )
{
	String[]	texts = new String[elements.getLength()];
	for  ( int i = 0; i < texts.length; i++ )
		texts[i] = elements.item( i ).getTextContent().trim();
	return( texts );
}


/** Saves the template as an XML file. */
public void saveToXml ( String fileName ) throws Exception
{
	Document	document = LoadTestTemplateXmlData.newDocument();
	Element		root = document.createElement( "LoadTestPluginTemplate" );
	document.appendChild( root );
	LoadTestTemplateXmlData.appendTextElement( document, root, "className", className );
	LoadTestTemplateXmlData.appendTextElement( document, root, "description", description );
	for  ( int i = 0; i < inputParameters.length; i++ )
		LoadTestTemplateXmlData.appendTextElement( document, root, "inputParameter", inputParameters[i] );
	for  ( int i = 0; i < outputParameters.length; i++ )
		LoadTestTemplateXmlData.appendTextElement( document, root, "outputParameter", outputParameters[i] );
	LoadTestTemplateXmlData.writeDocument( document, fileName );
}


/**
 * The Java code of the plug-in class of this name: a class that implements GenericPluginInterface
 * with a field per parameter (named by the parameter, made a Java name), set and read by the
 * parameter's number, and an execute method for the plug-in's own work.
 */
public String generateCode ( String pluginClassName )
{
	StringBuffer	code = new StringBuffer();
	String			nl = "\r\n";
	code.append( "// Load test plug-in " + pluginClassName + nl );
	String[]	descriptionLines = description.split( "\r?\n" );
	for  ( int i = 0; i < descriptionLines.length; i++ )
		if  ( descriptionLines[i].trim().length() > 0 )
			code.append( "// " + descriptionLines[i] + nl );
	code.append( nl );
	code.append( "import syteto.utils.GenericPluginInterface;" + nl );
	code.append( "import syteto.utils.LoadtestPluginContext;" + nl );
	code.append( "import syteto.utils.LogVector;" + nl );
	code.append( nl );
	code.append( "public class " + pluginClassName + " implements GenericPluginInterface" + nl );
	code.append( "{" + nl );
	for  ( int i = 0; i < inputParameters.length; i++ )
		code.append( "\tprivate String " + fieldName( "input", inputParameters[i], i ) + " = null;\t\t// input parameter " + i + ": " + inputParameters[i] + nl );
	for  ( int i = 0; i < outputParameters.length; i++ )
		code.append( "\tprivate String " + fieldName( "output", outputParameters[i], i ) + " = null;\t\t// output parameter " + i + ": " + outputParameters[i] + nl );
	code.append( "\tprivate LogVector logVector = null;" + nl );
	code.append( nl );
	code.append( "\tpublic void construct(LoadtestPluginContext context)" + nl + "\t{" + nl + "\t}" + nl );
	code.append( nl );
	code.append( "\tpublic void execute(LoadtestPluginContext context)" + nl + "\t{" + nl );
	code.append( "\t\tlogVector = new LogVector();" + nl );
	code.append( "\t\t// set the output parameters from the input parameters here" + nl );
	code.append( "\t}" + nl );
	code.append( nl );
	code.append( "\tpublic void deconstruct(LoadtestPluginContext context)" + nl + "\t{" + nl + "\t}" + nl );
	code.append( nl );
	code.append( "\tpublic void setInputParameter(int parameterNumber, Object value)" + nl + "\t{" + nl );
	code.append( "\t\tswitch (parameterNumber)" + nl + "\t\t{" + nl );
	for  ( int i = 0; i < inputParameters.length; i++ )
		code.append( "\t\t\tcase " + i + ": " + fieldName( "input", inputParameters[i], i ) + " = (String) value; break;" + nl );
	code.append( "\t\t}" + nl + "\t}" + nl );
	code.append( nl );
	code.append( "\tpublic Object getOutputParameter(int parameterNumber)" + nl + "\t{" + nl );
	code.append( "\t\tswitch (parameterNumber)" + nl + "\t\t{" + nl );
	for  ( int i = 0; i < outputParameters.length; i++ )
		code.append( "\t\t\tcase " + i + ": return " + fieldName( "output", outputParameters[i], i ) + ";" + nl );
	code.append( "\t\t}" + nl + "\t\treturn null;" + nl + "\t}" + nl );
	code.append( nl );
	code.append( "\tpublic LogVector getLogVector()" + nl + "\t{" + nl + "\t\treturn logVector;" + nl + "\t}" + nl );
	code.append( "}" + nl );
	return( code.toString() );
}


/** The parameter's name as a Java field name: letters, digits and _ kept, after the prefix. */
private static String fieldName ( String prefix, String parameterName, int parameterNumber )
{
	StringBuffer	name = new StringBuffer( prefix );
	for  ( int i = 0; i < parameterName.length(); i++ )
		{
		char	c = parameterName.charAt( i );
		if  ( ( c < 128 ) && Character.isLetterOrDigit( c ) )
			name.append( ( name.length() == prefix.length() ) ? Character.toUpperCase( c ) : c );
		}
	return( name.toString() + "_" + parameterNumber );
}

}   // class LoadTestPluginTemplateXmlData
