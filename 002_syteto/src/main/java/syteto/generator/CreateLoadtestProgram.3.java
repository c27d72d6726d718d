package syteto.generator;

import syteto.proxysniffer.ProxySnifferSettings;
import syteto.proxysniffer.ProxySnifferVar;
import syteto.proxysniffer.ProxySnifferVarAssignerLoadtestPlugin;
import syteto.proxysniffer.ProxySnifferVarExtractorDataInstance;
import syteto.proxysniffer.ProxySnifferVarExtractorInputFile;
import syteto.proxysniffer.ProxySnifferVarExtractorLoadtestPlugin;
import syteto.proxysniffer.ProxySnifferVarHandler;
import syteto.proxysniffer.ProxySnifferVarSourceHandler;
import syteto.proxysniffer.ProxySnifferVarSourceLoadtestPlugin;
import syteto.proxysniffer.ProxySnifferVarSourceTextfile;
import syteto.utils.NtlmConfig;
import java.io.PrintWriter;

/**
 * Writes Java source text for a load test program to a PrintWriter. The flags below choose which
 * optional sections go into the generated code, so they must be set before any write method runs.
 */
public class CreateLoadtestProgram 
{	
	private boolean useBasicAuthFile = false;
	private boolean addDigestSupport = false;
	private NtlmConfig ntlmConfig = null;			// for all ntlm authentications within scenario
	private int ntlmOption = 1;
	private String pkcs12String = null;
	private boolean pkcs12Option = false;
	private int codeStructureModel = 1;
	private boolean containsWebDavLocks = false;

	/**
	 * write end of class
	 */
	private void writeClassEnd(PrintWriter out)
	{
		// Closes the generated class, so this must be the last thing written.
		out.println("");
		out.println("}" + "\t\t// end of class");
		out.println("");
	}

	/**
	 * write execute() - start
	 */
	private void writeExecuteStart(ProxySnifferVarSourceHandler varSourceHandler, ProxySnifferVarHandler varHandler, PrintWriter out)
	{
		// get all variables
		ProxySnifferVar[] objectVarsUser = varHandler.getVars(2);
		// Scope 2 holds the vars that live per user and scope 1 the vars that are re-initialised
		// per loop. The plug-ins are fetched with construct scope 3 and execution scope 3, where
		// true selects the start of the loop.
		ProxySnifferVar[] objectVarsLoop = varHandler.getVars(1);
		ProxySnifferVarSourceTextfile[] objectVarSourceTextfiles = varSourceHandler.getVarSourceTextfiles(1);
		ProxySnifferVarSourceLoadtestPlugin[] objectLoadtestPluginsInitLoop = varSourceHandler.getPluginsByConstructScope(3);
		ProxySnifferVarSourceLoadtestPlugin[] objectLoadtestPluginsLoop = varSourceHandler.getPluginsByExecutionScope(3, true);
		
		// method header
		out.println("\t" + "/**");
		out.println("\t" + " * internal method: called when a user starts a loop.");
		out.println("\t" + " * contains the recorded web surf session which is called by threads x loops.");
		out.println("\t" + " * ");
		out.println("\t" + " * @param totalLoopCounter total number of loops (0..n-1) counted overall threads. This value is unique per loop.");
		out.println("\t" + " * ");
		out.println("\t" + " * @return  true:  loop successful completed.");
		out.println("\t" + " *          false: loop failed.");
		out.println("\t" + " */");
		out.println("\t" + "private boolean execute(int totalLoopCounter) throws Exception");
		out.println("\t" + "{");
		// threadStep is reset to 0 so each loop counts its steps from the start.
		out.println("\t\t" + "markStartOfLoop();");
		out.println("\t\t" + "threadStep = 0;                 // internal - start loop at thread step 0");
		out.println("\t\t" + "");
		
		// variable definitions
		out.println("\t\t" + "// debug http headers?");
		out.println("\t\t" + "Object httpLogVectorObject = null;");
		out.println("\t\t" + "if (debugHttp)");
		out.println("\t\t\t" + "httpLogVectorObject = this;");
		out.println("\t\t" + "");
		
		// create socket pool
		out.println("\t\t" + "// create socket pool per loop");
		// The SSL session cache reset is emitted only when SSL is enabled in the generator
		// settings. Otherwise the generated code never refers to sslcreset.
		if (ProxySnifferSettings.key.isSslEnabled())
		{
			out.println("\t\t" + "if (sslcreset)");
			out.println("\t\t\t" + "sslSessionCache = SSLInit.getNewSslSessionCache(sslSessionCacheTimeout);" + "\t\t" + "// reset SSL session cache to get new SSL session ID for loop");
		}	
		out.println("\t\t" + "socketPool = new HttpSocketPool(sslProtocolVersion, sslSessionCache, sslStatistic, sslcmode);");
		out.println("\t\t" + "if (debugKeepAlive)");
		out.println("\t\t" + "{");
		out.println("\t\t\t" + "socketPool.setlogVectorObject(this);");
		out.println("\t\t\t" + "if (debugSsl)");
		out.println("\t\t\t\t" + "socketPool.enableSslLog();");
		out.println("\t\t" + "}");
		
		// set user specific settings to socket pool
		out.println("\t\t" + "");
		out.println("\t\t" + "if (downlinkBandwidth > 0)");
		out.println("\t\t\t" + "socketPool.setDownlinkBandwidth(downlinkBandwidth);");
		out.println("\t\t" + "if (uplinkBandwidth > 0)");
		out.println("\t\t\t" + "socketPool.setUplinkBandwidth(uplinkBandwidth);");
		out.println("\t\t" + "");
		out.println("\t\t" + "if (isMultihomed())");
		out.println("\t\t" + "{");
		out.println("\t\t\t" + "socketPool.setClientIpAddress(localIpAddress);");
		out.println("\t\t\t" + "log();");
		out.println("\t\t\t" + "log(\"multihomed client ip address = \" + localIpAddress);");
		out.println("\t\t" + "}");
		
		// set cookie handler
		out.println("\t\t" + "");
		out.println("\t\t" + "// setup cookie handler per loop");
		out.println("\t\t" + "cookieHandler = new CookieHandler();");
	    out.println("\t\t" + "if (debugCookies)");
	    out.println("\t\t\t" + "cookieHandler.setLogVectorInterface(this);");
	    
	    // initialize webdav lock table
		if (containsWebDavLocks)
		{
			out.println("\t\t" + "");
			out.println("\t\t" + "// initialize webdav lock table");
			out.println("\t\t" + "webDavLockTokenTable = new WebDavLockTokenTable();");
		}
		
		// dump user vars
		if (objectVarsUser.length > 0)
		{
			out.println("\t\t" + "");
			out.println("\t\t" + "// customised vars from web admin var handler: scope = per user");
			out.println("\t\t" + "log();");
			for (int i = 0; i < objectVarsUser.length; i++)
				out.println("\t\t" + "log(\"<<< " + objectVarsUser[i].getName() + " = \" + " + objectVarsUser[i].getName() + ");");
		}		
		
		// define loop variables and reset each time (per loop: re-initialize custom vars)
		out.println("\t\t" + "");
		out.println("\t\t" + "// customised vars from web admin var handler: scope = per loop");
		// Model 1 declares the parsers and loop vars as locals. Model 2 assigns fields that must
		// be declared elsewhere in the generated class. Any other value emits neither, so nothing
		// is reset per loop.
		if (codeStructureModel == 1)
		{
			// declare local variables
			out.println("\t\t" + "HtmlContentParser htmlContentParser = null;");
			out.println("\t\t" + "XmlContentParser xmlContentParser = null;");
			for (int i = 0; i < objectVarsLoop.length; i++)		
				out.println("\t\t" + "String " + objectVarsLoop[i].getName() + " = " + getLoopInitialValue(objectVarsLoop[i]) + ";");		
		}
		if (codeStructureModel == 2)
		{
			// assign previously declared variables
			out.println("\t\t" + "htmlContentParser = null;");
			out.println("\t\t" + "xmlContentParser = null;");
			for (int i = 0; i < objectVarsLoop.length; i++)		
				out.println("\t\t" + objectVarsLoop[i].getName() + " = " + getLoopInitialValue(objectVarsLoop[i]) + ";");		
		}
		
		// define: host name variable
		for (int i = 0; i < objectVarsLoop.length; i++)
		{
			// Type 6 vars are overwritten only on a multihomed client. This must be emitted after
			// the declarations above so it replaces the initial value.
			if (objectVarsLoop[i].getInitialValueType() == 6)
			{
				out.println("\t\t" + "if (isMultihomed())");
				out.println("\t\t\t" + objectVarsLoop[i].getName() + " = Lib.getHostName(localIpAddress);" + "\t\t" + "// initialize load source host name var");
			}
		}
		
		// define: ip address variable
		for (int i = 0; i < objectVarsLoop.length; i++)
		{
			// Type 7 vars get the local IP address the same way, again only when multihomed.
			if (objectVarsLoop[i].getInitialValueType() == 7)
			{
				out.println("\t\t" + "if (isMultihomed())");
				out.println("\t\t\t" + objectVarsLoop[i].getName() + " = localIpAddress;" + "\t\t" + "// initialize load source ip address var");
			}
		}
		
		// dump loop vars
		if (objectVarsLoop.length > 0)
		{
			out.println("\t\t" + "log();");
			for (int i = 0; i < objectVarsLoop.length; i++)
				out.println("\t\t" + "log(\"<<< " + objectVarsLoop[i].getName() + " = \" + " + objectVarsLoop[i].getName() + ");");
		}
		
		// read next line from input file
		if (objectVarSourceTextfiles.length > 0)
		{
			out.println("\t\t" + "");
			out.println("\t\t" + "// read next line from input file: scope = loop");
			out.println("\t\t" + "try");
			out.println("\t\t" + "{");
			// getNextLine and the getLineVar reads below share one lock on inputFileLock. Another
			// thread therefore cannot advance a file between reading a line and copying its
			// columns.
			out.println("\t\t\t" + "synchronized (inputFileLock)");
			out.println("\t\t\t" + "{");
			for (int i = 0; i < objectVarSourceTextfiles.length; i++)
			{
				out.println("\t\t\t\t" + "if (!" + objectVarSourceTextfiles[i].getFilenameAsJavaVar() + ".getNextLine())");
				out.println("\t\t\t\t" + "{");
				out.println("\t\t\t\t\t" + "abortByEofInputFile();");
				// Running out of input lines ends the loop with true, so it is not counted as a
				// failed loop.
				out.println("\t\t\t\t\t" + "return true;" + "\t\t" + "// eof of input file - no error from web server");
				out.println("\t\t\t\t" + "}");
			}
			
			ProxySnifferVar[] objectVars = varHandler.getVars(1);
			ProxySnifferVarHandler.sortByName(objectVars);
			ProxySnifferVarExtractorInputFile objectInputFileExtractor = null;			
			for (int i = 0; i < objectVars.length; i++)
			{
				ProxySnifferVarExtractorDataInstance[] objectInputExtractors = objectVars[i].getVarExtractors(30);
				for (int k = 0; k < objectInputExtractors.length; k++)
				{
					// Every extractor of type 30 is cast to an input file extractor, and its
					// source to a textfile. Any other kind here would throw ClassCastException
					// during generation.
					objectInputFileExtractor = (ProxySnifferVarExtractorInputFile) objectInputExtractors[k];
					ProxySnifferVarSourceTextfile objectVarSource = (ProxySnifferVarSourceTextfile) varSourceHandler.getVarSource(objectInputFileExtractor.getVarSourceKey());
					out.println("\t\t\t\t" + objectVars[i].getName() + " = new String(" + objectVarSource.getFilenameAsJavaVar() + ".getLineVar(" + objectInputFileExtractor.getLineColumn() + "));");
				}								
			}	
			
			out.println("\t\t\t" + "}");	
			
			// dump loop vars
			out.println("\t\t\t" + "log();");
			for (int i = 0; i < objectVars.length; i++)
			{
				ProxySnifferVarExtractorDataInstance[] objectInputExtractors = objectVars[i].getVarExtractors(30);
				for (int k = 0; k < objectInputExtractors.length; k++)
					out.println("\t\t\t" + "log(\"<<< " + objectVars[i].getName() + " = \" + " + objectVars[i].getName() + ");");
			}
			
			out.println("\t\t" + "}");		
			// An IOException while reading the input files is handled the same way as end of file:
			// the loop aborts with true.
			out.println("\t\t" + "catch (IOException ie)");
			out.println("\t\t" + "{");
			out.println("\t\t\t" + "abortByEofInputFile();");
			out.println("\t\t\t" + "return true;" + "\t\t\t\t" + "// eof of input file - no error from web server");
			out.println("\t\t" + "}");
		
		}
	
		// basic auth: define the username and password
		if (useBasicAuthFile)
		{
			out.println("\t\t" + "");
			out.println("\t\t" + "// basic authentication per user");
			// The basic auth header is rebuilt each loop from the current user's credentials.
			out.println("\t\t" + "basicUserAuthorization = Base64Encoder.encode(basicAuthUsername + \":\" + basicAuthPassword);");
		}
		
		// digest auth: define the username and password 
		if (addDigestSupport)
		{
			out.println("\t\t" + "");
			out.println("\t\t" + "// digest authentication per user");
			out.println("\t\t" + "digestAuthContext = new DigestAuthContext(digestAuthUsername, digestAuthPassword);");
		}	
		
		// ntlm auth: define the username and password for worker user
		if (ntlmConfig != null)		// has scenario ntlm/iwa requests?
		{
			if (ntlmOption == 2)
			{
				out.println("\t\t" + "");
				out.println("\t\t" + "// NTLM authentication per user");
				// The protocol is taken from the scenario's ntlmConfig at generation time and
				// written in as a literal. Domain, username and password come from the worker user
				// at run time.
				out.println("\t\t" + "ntlmConfig = new NtlmConfig("  + ntlmConfig.getProtocol() + ", ntlmDomain, ntlmUsername, ntlmPassword, true);");
			}
		}
		
		// pkcs12 auth
		if ((pkcs12String != null) || pkcs12Option) 	
		{
			out.println("\t\t" + "");
			
			// A fixed pkcs12String takes precedence. The per-user certificate from the zip file is
			// used only when no pkcs12String is set.
			if (pkcs12String != null)
			{
				out.println("\t\t" + "// PKCS#12 authentication");
				out.println("\t\t" + "socketPool.setPKCS12Container(pkcs12Container);");	
			}
			else
				if (pkcs12Option)
				{
					out.println("\t\t" + "// PKCS#12 authentication per user");
					out.println("\t\t" + "byte[] pkcs12data = pkcs12auth_certs.getFileEntryData(pkcs12Filename);");
					out.println("\t\t" + "if (pkcs12data == null)");
					out.println("\t\t" + "{");
					// A missing zip entry for the user's certificate makes the generated execute()
					// throw instead of connecting without a certificate.
					out.println("\t\t\t" + "throw new IOException(\"no entry for \" + pkcs12Filename + \" in \" + pkcs12auth_certs.getZipFileName());");
					out.println("\t\t" + "}");
					out.println("\t\t" + "PKCS12ContainerItem pkcs12ContainerItem = new PKCS12ContainerItem(pkcs12data, pkcs12Filename, pkcs12Password, null);");
					out.println("\t\t" + "pkcs12Container = new PKCS12Container(pkcs12ContainerItem);");
					out.println("\t\t" + "socketPool.setPKCS12Container(pkcs12Container);");	
				}	
		}
		
		
		// define context for plug-ins which are executed per loop
		out.println("\t\t" + "");
		out.println("\t\t" + "// initialize context for plug-ins which are executed per loop");
		// loopPluginContext is declared here as a local of the generated execute(). The code
		// emitted by writeExecuteEnd uses it, and so does the call to endOfExecuteLoop, so that
		// code must land in the same method body after this line.
		out.println("\t\t" + "LoadtestPluginContext loopPluginContext = new LoadtestPluginContext(prxVersion, prxCharEncoding, this, threadNumber, socketPool, cookieHandler);");
		
		// construct all plugins marked as "per loop"
		if (objectLoadtestPluginsInitLoop.length > 0)
		{
			out.println("\t\t" + "");
			out.println("\t\t" + "// initialize all per loop constructed plug-ins");					
			out.println("\t\t" + "try");
			out.println("\t\t" + "{");
					
			for (int i = 0; i < objectLoadtestPluginsInitLoop.length; i++)
			{
				if (i > 0)
					out.println("\t\t\t" + "");
				out.println("\t\t\t" + "// define object for plug-in #" + objectLoadtestPluginsInitLoop[i].getPluginNr() + " and call plug-in constructor");
				// The index suffix keeps each Class local distinct, since all constructors share
				// one generated try block.
				out.println("\t\t\t" + "Class pluginClass" + i + " = Class.forName(" + "\"" + objectLoadtestPluginsInitLoop[i].getPluginClassName() + "\"" + ");");
				out.println("\t\t\t" + getLoadTestPluginObjectName(objectLoadtestPluginsInitLoop[i]) + " = pluginClass" + i + ".newInstance();");
				out.println("\t\t\t" + "((GenericPluginInterface) " + getLoadTestPluginObjectName(objectLoadtestPluginsInitLoop[i]) + ").construct(loopPluginContext);");		
			}		
							
			out.println("\t\t" + "}");
			out.println("\t\t" + "catch (Exception classException)");
			out.println("\t\t" + "{");
			out.println("\t\t\t" + "System.out.println(\"*** ERROR: UNABLE TO LOAD CLASS FOR PLUG-IN ***\");");
			out.println("\t\t\t" + "classException.printStackTrace();");
			// A failure to load or construct any per-loop plug-in stops the whole generated
			// program with exit code -2, not just the current loop.
			out.println("\t\t\t" + "System.exit(-2);");
			out.println("\t\t" + "}");	
		}
				
		// execute all plugins in the section "per loop"
		for (int i = 0; i < objectLoadtestPluginsLoop.length; i++)
		{
			out.println("\t\t" + "");
			out.println("\t\t" + "// execute plug-in #" + objectLoadtestPluginsLoop[i].getPluginNr() + " at start of loop");
			out.println("\t\t" + "log(\">>> execute plug-in #" + objectLoadtestPluginsLoop[i].getPluginNr() + ": " + objectLoadtestPluginsLoop[i].getPluginClassName() + "\");");		
			
			// Plug-ins with construct scope 3 are built inside this loop for this loop only. Only
			// objects of construct scope 1 or 2 get a lock, so that setting inputs, executing and
			// reading outputs happen as one step against other threads.
			String lockSign = "";									// extra indent inside the synchronized block
			if ((objectLoadtestPluginsLoop[i].getConstructScope() == 1) ||
				(objectLoadtestPluginsLoop[i].getConstructScope() == 2))
			{
				out.println("\t\t" + "synchronized (" + getLoadTestPluginObjectName(objectLoadtestPluginsLoop[i]) + ")");
				out.println("\t\t" + "{");
				lockSign = "\t";
			}
			
			// set input parameter to plug-in
			ProxySnifferVarAssignerLoadtestPlugin[] objectLoadtestPluginVarAssignerList = varHandler.getLoadtestPluginVarAssigners(objectLoadtestPluginsLoop[i].getUniqueKey());			
			for (int k = 0; k < objectLoadtestPluginVarAssignerList.length; k++)
				out.println("\t\t" + lockSign + "((GenericPluginInterface) " + getLoadTestPluginObjectName(objectLoadtestPluginsLoop[i]) + ").setInputParameter(" + objectLoadtestPluginVarAssignerList[k].getInputParamNr() + ", " + objectLoadtestPluginVarAssignerList[k].getVarName() +  ");" + "\t\t" + "// set plug-in input parameter");	
						
			// execute plug-in
			out.println("\t\t" + lockSign + "((GenericPluginInterface) " + getLoadTestPluginObjectName(objectLoadtestPluginsLoop[i]) + ").execute(loopPluginContext);" + "\t\t\t" + "// execute plug-in");							
			// The log is dumped only when the plug-in returns a log vector, because getLog() is
			// called on it.
			out.println("\t\t" + lockSign + "if (((GenericPluginInterface) " + getLoadTestPluginObjectName(objectLoadtestPluginsLoop[i]) + ").getLogVector() != null)" + "\t\t\t" + "// dump plug-in log");
			out.println("\t\t\t" + lockSign + "log(((GenericPluginInterface) " + getLoadTestPluginObjectName(objectLoadtestPluginsLoop[i]) + ").getLogVector().getLog());");
					
			// read output parameter from plug-in
			ProxySnifferVarExtractorLoadtestPlugin[] objectLoadtestPluginExtractorList = varHandler.getLoadtestPluginVarExtractors(objectLoadtestPluginsLoop[i].getUniqueKey());				
			for (int k = 0; k < objectLoadtestPluginExtractorList.length; k++)
			{
				out.println("\t\t" + lockSign + objectLoadtestPluginExtractorList[k].getVarName() + " = (String) ((GenericPluginInterface) " + getLoadTestPluginObjectName(objectLoadtestPluginsLoop[i]) + ").getOutputParameter(" + objectLoadtestPluginExtractorList[k].getOutputParameterNr() + ");" + "\t\t" +  "// get plug-in output parameter");
				out.println("\t\t" + lockSign + "log(\"<<< " + objectLoadtestPluginExtractorList[k].getVarName() + " = \" + " + objectLoadtestPluginExtractorList[k].getVarName() + ");");				
			}
			
			// This condition must stay identical to the one that opened the synchronized block, or
			// the generated braces will not balance.
			if ((objectLoadtestPluginsLoop[i].getConstructScope() == 1) ||
					(objectLoadtestPluginsLoop[i].getConstructScope() == 2))
			{
					
				out.println("\t\t" + "}");
			}							
		}
		
		out.println("\t\t" + "");	
	}	
	
	/**
	 * write execute() - ending
	 */
	private void writeExecuteEnd(ProxySnifferVarSourceHandler varSourceHandler, ProxySnifferVarHandler varHandler, PrintWriter out)
	{
		// method ending
		out.println("\t\t" + "");
		out.println("\t\t" + "");
		out.println("\t\t" + "// loop successful done");
		out.println("\t\t" + "// --------------------");
		out.println("\t\t" + "");
		out.println("\t\t" + "markEndOfPage(performanceData);");
		
		// execute all plugins in the section "per loop" at end of loop
		ProxySnifferVarSourceLoadtestPlugin[] objectLoadtestPlugins = varSourceHandler.getPluginsByExecutionScope(3, false);
		for (int i = 0; i < objectLoadtestPlugins.length; i++)
		{
			out.println("\t\t" + "");
			out.println("\t\t" + "// execute plug-in #" + objectLoadtestPlugins[i].getPluginNr() + " at end of loop");
			out.println("\t\t" + "log(\">>> execute plug-in #" + objectLoadtestPlugins[i].getPluginNr() + ": " + objectLoadtestPlugins[i].getPluginClassName() + "\");");		
			
			String lockSign = "";									// extra indent inside the synchronized block
			if ((objectLoadtestPlugins[i].getConstructScope() == 1) ||
				(objectLoadtestPlugins[i].getConstructScope() == 2))
			{
				out.println("\t\t" + "synchronized (" + getLoadTestPluginObjectName(objectLoadtestPlugins[i]) + ")");
				out.println("\t\t" + "{");
				lockSign = "\t";
			}
			
			// set input parameter to plug-in
			ProxySnifferVarAssignerLoadtestPlugin[] objectLoadtestPluginVarAssignerList = varHandler.getLoadtestPluginVarAssigners(objectLoadtestPlugins[i].getUniqueKey());			
			for (int k = 0; k < objectLoadtestPluginVarAssignerList.length; k++)
				out.println("\t\t" + lockSign + "((GenericPluginInterface) " + getLoadTestPluginObjectName(objectLoadtestPlugins[i]) + ").setInputParameter(" + objectLoadtestPluginVarAssignerList[k].getInputParamNr() + ", " + objectLoadtestPluginVarAssignerList[k].getVarName() +  ");" + "\t\t" + "// set plug-in input parameter");	
						
			// execute plug-in
			out.println("\t\t" + lockSign + "((GenericPluginInterface) " + getLoadTestPluginObjectName(objectLoadtestPlugins[i]) + ").execute(loopPluginContext);" + "\t\t\t" + "// execute plug-in");							
			out.println("\t\t" + lockSign + "if (((GenericPluginInterface) " + getLoadTestPluginObjectName(objectLoadtestPlugins[i]) + ").getLogVector() != null)" + "\t\t\t" + "// dump plug-in log");
			out.println("\t\t\t" + lockSign + "log(((GenericPluginInterface) " + getLoadTestPluginObjectName(objectLoadtestPlugins[i]) + ").getLogVector().getLog());");
					
			// read output parameter from plug-in
			ProxySnifferVarExtractorLoadtestPlugin[] objectLoadtestPluginExtractorList = varHandler.getLoadtestPluginVarExtractors(objectLoadtestPlugins[i].getUniqueKey());				
			for (int k = 0; k < objectLoadtestPluginExtractorList.length; k++)
			{
				out.println("\t\t" + lockSign + objectLoadtestPluginExtractorList[k].getVarName() + " = (String) ((GenericPluginInterface) " + getLoadTestPluginObjectName(objectLoadtestPlugins[i]) + ").getOutputParameter(" + objectLoadtestPluginExtractorList[k].getOutputParameterNr() + ");" + "\t\t" +  "// get plug-in output parameter");
				out.println("\t\t" + lockSign + "log(\"<<< " + objectLoadtestPluginExtractorList[k].getVarName() + " = \" + " + objectLoadtestPluginExtractorList[k].getVarName() + ");");				
			}
			
			if ((objectLoadtestPlugins[i].getConstructScope() == 1) ||
				(objectLoadtestPlugins[i].getConstructScope() == 2))
				out.println("\t\t" + "}");
		}
		
		// end of loop handling: deconstructs all per loop constructed plug-ins
		out.println("\t\t" + "");
		// On success no URL or step is known, so null and -1 are passed. The plug-in context keeps
		// whatever it already holds.
		out.println("\t\t" + "endOfExecuteLoop(true, null, -1, loopPluginContext);");
		
		// return from method
		out.println("\t\t" + "log();");
		out.println("\t\t" + "return true;");
		out.println("\t" + "}" + "\t\t" + "// end of execute()");
	}
	
	/**
	 * write end of loop handling
	 */
	private void writeEndOfExecuteLoop(ProxySnifferVarSourceHandler varSourceHandler, ProxySnifferVarHandler varHandler, PrintWriter out)
	{
		// get all variables
		ProxySnifferVarSourceLoadtestPlugin[] objectLoadtestPluginsInitLoop = varSourceHandler.getPluginsByConstructScope(3);
		
		// method header
		out.println("\t\t" + "");
		out.println("\t\t" + "");
		out.println("\t\t" + "");
		out.println("\t" + "/**");
		out.println("\t" + " * internal method: called when a user has completed a loop.");
		out.println("\t" + " */");
		out.println("\t" + "private void endOfExecuteLoop(boolean loopPassed, HttpTestURL testURL, int threadStep, LoadtestPluginContext loopPluginContext) throws Exception");
		out.println("\t" + "{");
		
		// log url eventually
		out.println("\t\t" + "// log URL if last call has failed");
		out.println("\t\t" + "if ((!loopPassed) && (testURL != null))");
		out.println("\t\t\t" + "log(testURL);");
		
		// update plugin context with vars of loop
		out.println("\t\t" + "");
		out.println("\t\t" + "// update plugin context");
		out.println("\t\t" + "loopPluginContext.setLoopPassed(loopPassed);");
		// Values are filled in only while the context is still empty, so the first URL and step
		// recorded during the loop are kept.
		out.println("\t\t" + "if ((testURL != null) && (loopPluginContext.getHttpTestURL() == null))");
		out.println("\t\t\t" + "loopPluginContext.setHttpTestURL(testURL);");
		out.println("\t\t" + "if ((threadStep != -1) && (loopPluginContext.getThreadStep() == -1))");
		out.println("\t\t\t" + "loopPluginContext.setThreadStep(threadStep);");
		
		// deconstruct all per loop constructed plug-ins
		if (objectLoadtestPluginsInitLoop.length > 0)
		{
			out.println("\t\t" + "");
			out.println("\t\t" + "// deconstruct all per loop constructed plug-ins");						
			// Deconstruction follows the same order as construction in writeExecuteStart.
			for (int i = 0; i < objectLoadtestPluginsInitLoop.length; i++)
				out.println("\t\t" + "((GenericPluginInterface) " + getLoadTestPluginObjectName(objectLoadtestPluginsInitLoop[i]) + ").deconstruct(loopPluginContext);");
		}
		out.println("\t" + "}");				
	}
}
