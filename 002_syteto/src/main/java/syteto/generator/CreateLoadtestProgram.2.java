package syteto.generator;
import syteto.proxysniffer.ProxySnifferSettings;
import syteto.proxysniffer.ProxySnifferVar;
import syteto.proxysniffer.ProxySnifferVarAssignerLoadtestPlugin;
import syteto.proxysniffer.ProxySnifferVarExtractorDataInstance;
import syteto.proxysniffer.ProxySnifferVarExtractorInputFile;
import syteto.proxysniffer.ProxySnifferVarExtractorLoadtestPlugin;
import syteto.proxysniffer.ProxySnifferVarHandler;
import syteto.proxysniffer.ProxySnifferVarSourceDataInstance;
import syteto.proxysniffer.ProxySnifferVarSourceHandler;
import syteto.proxysniffer.ProxySnifferVarSourceLoadtestPlugin;
import syteto.proxysniffer.ProxySnifferVarSourceTextfile;
import syteto.proxysniffer.ProxySnifferVarSourceUserInputField;
import syteto.utils.Base64Encoder;
import syteto.utils.ExternalParamFile;
import syteto.utils.KerberosConfig;
import syteto.utils.NextProxyConfig;
import syteto.utils.NtlmConfig;
import syteto.utils.UserInputField;
import syteto.utils.ZoneTime;
import java.io.IOException;
import java.io.PrintWriter;

/**
 * JAVA Load Test Program Generator.
 */
public class CreateLoadtestProgram
{
	// *** input variables ***

	private ExternalParamFile externalParamFile = new ExternalParamFile();		// param files with large XML or SOAP or binary requests
	/**
	 * This name must be set before writeClassStart runs. It becomes the generated class name and
	 * the prefix of the external parameter file name, and its length drives the column padding.
	 */
	private String strippedFileName      = null;
	private NextProxyConfig nextProxyConfig = null;
	/**
	 * This value is copied unchanged into the generated prxCharEncoding constant.
	 */
	private int charEncoding             = 1;
	private int httpProtocolVersion      = 0;
	private boolean useBasicAuthFile     = false;
	private boolean addDigestSupport     = false;
	private int digestSupportOption      = 1;
	private String digestUsername        = null;
	private String digestPassword        = null;
	private NtlmConfig ntlmConfig        = null;
	private int ntlmOption               = 1;
	private KerberosConfig kerberosConfig = null;
	private int kerberosOption           = 1;
	private String pkcs12String          = null;
	private boolean pkcs12Option         = false;
	/**
	 * Value 2 adds per-loop and per-inner-loop var fields to the generated class. The value is
	 * also written into prxCodeModel as text.
	 */
	private int codeStructureModel       = 1;
	private String testDescription       = "";
	private boolean containsAmfData      = false;
	private boolean containsWebDavLocks  = false;
	private UserAgentMap userAgentMap    = null;


	/**
	 * Write the start of a generated load test class
	 *
	 * @param eventList  input var source handler - contains var sources and load test plug-ins
	 * @param varHandler input variable handler instance - contains vars, extractors and assigners
	 * @param writer     print writer instance
	 */
	private void writeClassStart(ProxySnifferVarSourceHandler eventList, ProxySnifferVarHandler varHandler, PrintWriter writer) throws IOException
	{
		writer.println();
		writer.println("// *********************************************************************************************");
		writer.println("//");
		writer.println("// Automatically Generated Load Test Program");
		writer.println("// -----------------------------------------");
		writer.println("//");
		writer.println("// Source: " + strippedFileName + ".java  (" + codeStructureModelToString(codeStructureModel) + " code model)");
		writer.println("// Date  : " + ZoneTime.dateToShortString(false) + " " + ZoneTime.getDefaultTimeZone());
		writer.println("// Author: Proxy Sniffer V4.6-Z / automatically generated");
		writer.println("//");
		writer.println("// Adapted by : ...add your name here!");
		writer.println("// Applied for: ...add your application/target system!");
		writer.println("// Revision   : ...add your own revision!");
		writer.println("// Adjustment : Copyright by ... add your company!");
		writer.println("//");
		writer.println("// Procedure Copyright by Example Tools Inc. - All Rights Reserved");
		writer.println("// http://www.loadtest-vendor.example");
		writer.println("// *********************************************************************************************");
		writer.println("");
		writer.println("");
		writer.println("import java.io.*;");
		writer.println("import java.util.*;");
		writer.println("import java.util.concurrent.atomic.*;");
		// Conditional imports here must follow the same flags as the field declarations further
		// down, such as AMF, WebDAV, NTLM, Kerberos and PKCS#12. An import without its use still
		// compiles, but a field without its import does not.
		if (containsAmfData)
		{
			writer.println("import syteto.utils.AmfRequestData;");
			writer.println("import syteto.utils.AmfResponseData;");
		}
		if (containsWebDavLocks)
		{
			writer.println("import syteto.utils.WebDavLockTokenTable;");
		}
		writer.println("import syteto.utils.AbstractInputFileReader;");
		writer.println("import syteto.utils.Base64Decoder;");
		writer.println("import syteto.utils.Base64Encoder;");
		writer.println("import syteto.utils.ConvertToDoubleNumber;");
		writer.println("import syteto.utils.Cookie;");
		writer.println("import syteto.utils.CookieHandler;");
		writer.println("import syteto.utils.DigestAuthContext;");
		writer.println("import syteto.utils.ExternalParamFile;");
		writer.println("import syteto.utils.FileCache;");
		writer.println("import syteto.utils.GenericPluginInterface;");
		writer.println("import syteto.utils.HtmlContentParser;");
		writer.println("import syteto.utils.HtmlHeaderCookieExtractor;");
		writer.println("import syteto.utils.HttpLoadTest;");
		writer.println("import syteto.utils.HttpSocketPool;");
		writer.println("import syteto.utils.HttpTestURL;");
		writer.println("import syteto.utils.InnerLoopContext;");
		writer.println("import syteto.utils.Lib;");
		writer.println("import syteto.utils.LoadtestPluginContext;");
		writer.println("import syteto.utils.NextProxyConfig;");
		writer.println("import syteto.utils.ParseArgs;");
		writer.println("import syteto.utils.ParseUrl;");
		writer.println("import syteto.utils.PerformanceData;");
		writer.println("import syteto.utils.PerformanceDataTickExtension;");
		writer.println("import syteto.utils.ScreenshotImage;");
		writer.println("import syteto.utils.SSLInit;");
		writer.println("import syteto.utils.SSLSessionCacheStatistic;");
		writer.println("import syteto.utils.TextLineTokenExtractor;");
		writer.println("import syteto.utils.TextLineTokenExtractorItem;");
		writer.println("import syteto.utils.ThreadStepInterface;");
		writer.println("import syteto.utils.UserInputField;");
		writer.println("import syteto.utils.VarInputFileReader;");
		writer.println("import syteto.utils.VarRandomInputFileReader;");
		writer.println("import syteto.utils.XmlContentParser;");
		writer.println("import syteto.utils.ZoneTime;");
		if (ntlmConfig != null)
		{
			writer.println("import syteto.utils.NtlmConfig;");
		}
		if (kerberosConfig != null)
		{
			writer.println("import syteto.utils.KerberosConfig;");
		}
		if (pkcs12String != null)	// pkcs#12 certificates included as hard coded string
		{
			// The same PKCS12Container import can be written twice when both PKCS#12 options are
			// active. Java ignores a repeated single-type import of the same type, so the
			// generated file still compiles.
			writer.println("import syteto.proxysniffer.PKCS12Container;");
		}
		if (pkcs12Option)			// external pkcs#12 certificates in input zip file
		{
			writer.println("import syteto.utils.VarInputFileZipTable;");
			writer.println("import syteto.proxysniffer.PKCS12Container;");
			writer.println("import syteto.proxysniffer.PKCS12ContainerItem;");
		}
		writer.println("");
		writer.println("");
		writer.println("/**");
		writer.println(" * Automatically generated load test program.");
		writer.println(" */");
		// The generated class is public and named after strippedFileName, so the generated file
		// must be saved as strippedFileName + ".java", and the name must be a valid Java
		// identifier, or the generated source will not compile.
		writer.println("public class " + strippedFileName + " extends HttpLoadTest implements Runnable, ThreadStepInterface");
		writer.println("{");
		writer.println("\tpublic static final String prxVersion = \"V4.6-Z\";");
		writer.println("\tpublic static final String prxCodeModel = \"" + codeStructureModelToString(codeStructureModel) + "\";");
		writer.println("\tpublic static final int    prxCharEncoding = " + charEncoding + ";                         // 1 = OS Default, 2 = ISO-8859-1, 3 = UTF-8");

		// write test description
		String[] testDescriptionArray = getTestDescriptionArray(testDescription);
		writer.print("\tpublic static final String testDescription = ");
		// For a description of three lines the output is "a\r\n" + "b\r\n" + "c". Every line
		// except the last ends with an escaped CRLF and a concatenation operator. An empty array
		// produces "".
		switch(testDescriptionArray.length)
		{
		case 0:
			writer.println("\"\";");
			break;

		case 1:
			writer.println("\"" + StringToJava.convert(testDescriptionArray[0]) + "\";");
			break;

		default:
			// The doubled backslashes write the escape sequence \r\n into the generated source
			// rather than a real line break.
			writer.println("\"" + StringToJava.convert(testDescriptionArray[0]) + "\\r\\n\" +");
			for (int i=1; i < (testDescriptionArray.length-1); i++)
			{
				writer.println("\t                                             \"" + StringToJava.convert(testDescriptionArray[i]) + "\\r\\n\" +");
			}
			writer.println("\t                                             \"" + StringToJava.convert(testDescriptionArray[testDescriptionArray.length-1]) + "\";");
			break;
		}

		// write internal user agent map
		UserAgentMapItem[] userAgentMapItems = userAgentMap.getSortedItems();
		if (userAgentMapItems.length > 0)
		{
			writer.println("");
			for (int i=0; i < userAgentMapItems.length; i++)
			{
				writer.println("\tprivate static final String USER_AGENT_" + userAgentMapItems[i].getItemNumber() + " = \"" + StringToJava.convert(userAgentMapItems[i].getUserAgent()) + "\";");
			}
		}

		// write user input fields
		ProxySnifferVarSourceDataInstance[] userInputFields = eventList.getVarSources(3);
		if (userInputFields.length > 0)
		{
			writer.println("");
			for (int i=0; i < userInputFields.length; i++)
			{
				// Every var source of kind 3 must be a user-input-field source, or the cast throws
				// ClassCastException.
				ProxySnifferVarSourceUserInputField varSourceUserInputField = (ProxySnifferVarSourceUserInputField) userInputFields[i];
				UserInputField userInputField = new UserInputField(varSourceUserInputField.getVarName(), varSourceUserInputField.getVarLabelText(), varSourceUserInputField.getDefaultValue());
				writer.println("\tpublic static final String " + userInputField.getMarkedVarName() + " = \"" + userInputField.writeToObjectString() + "\";\t\t// internal object-string representation of user input field '" + userInputField.getVarName() + "'");
			}
		}
		writer.println("");

		if (nextProxyConfig != null)
		{
			writer.println("\t// --- proxy configuration ---");
			writer.println("\tprivate static boolean proxyEnabled = true;                             // if false: do no use a proxy server");
			writer.println("\tprivate static boolean proxyCacheDisabled = " + nextProxyConfig.isDisabledHttpProxyCache() + ";");
			writer.println("\tprivate static String  proxyHttpHost = \"" + nextProxyConfig.getHttpHost() + "\";");
			writer.println("\tprivate static int     proxyHttpPort = " + nextProxyConfig.getHttpPort() + ";");
			writer.println("\tprivate static String  proxyHttpsHost = \"" + nextProxyConfig.getHttpsHost() + "\";");
			writer.println("\tprivate static int     proxyHttpsPort = " + nextProxyConfig.getHttpsPort() + ";");
			writer.println("\tprivate static String  noProxyFor = \"" + nextProxyConfig.getNoNextProxy() + "\";");
			String uaBase64 = "";
			if (nextProxyConfig.getAuthUsername() != null)
			{
				uaBase64 = nextProxyConfig.getAuthUsername() + ':';
				if (nextProxyConfig.getAuthPassword() != null)
				{
					uaBase64 += nextProxyConfig.getAuthPassword();
				}
			}
			// Proxy credentials are encoded only when more than the ':' separator is present. A
			// missing username gives "" and a null proxyAuthorization. An empty username with no
			// password gives ":", which is also skipped. An empty username with password "x" gives
			// ":x", which is encoded.
			if (uaBase64.length() > 1)
			{
				// The value written is the Base64 form of "username:password", the format of an
				// HTTP Basic credential.
				writer.println("\tprivate static String  proxyAuthorization = \"" + Base64Encoder.encode(uaBase64) + "\";\t\t// Base 64 encoded - used only for basic authentication, but not for kerberos authentication");
			}
			else
			{
				writer.println("\tprivate static String  proxyAuthorization = null;");
			}
			writer.println("\tprivate static NextProxyConfig commonNextProxyConfig = new NextProxyConfig(proxyEnabled, proxyCacheDisabled, proxyHttpHost, proxyHttpPort, proxyHttpsHost, proxyHttpsPort, proxyAuthorization, noProxyFor);");
			writer.println("\tprivate NextProxyConfig userNextProxyConfig = null;");
			writer.println("\t");
		}

		// Credentials are embedded only for digest option 1. The per-thread digestAuthContext
		// field below is declared for every option once digest support is on.
		if (addDigestSupport && (digestSupportOption == 1))
		{
			writer.println("\t// --- embedded digest authentication ---");
			writer.println("\tprivate static String digestAuthUsername = \"" + StringToJava.convertFull(digestUsername) + "\";");
			writer.println("\tprivate static String digestAuthPassword = \"" + StringToJava.convertFull(digestPassword) + "\";");
			writer.println("\t");
		}

		if (ntlmConfig != null)
		{
			// NTLM option 1 embeds one static config shared by all threads. Option 2 instead
			// declares a per-thread ntlmConfig field further down.
			if (ntlmOption == 1)
			{
				writer.println("\t// --- embedded NTLM authentication ---");
				writer.println("\tprivate static NtlmConfig ntlmConfig = new NtlmConfig(" + ntlmConfig.getProtocol() + ", \"" + ntlmConfig.getDomain() + "\", \"" + ntlmConfig.getUsername() + "\", \"" + StringToJava.convert(ntlmConfig.getPassword()) + "\", true);");
				writer.println("\t");
			}
		}

		if (kerberosConfig != null)
		{
			writer.println("\t// --- kerberos authentication ---");
			writer.println("\tprivate static final String KERBEROS_CONFIG_FILE = \"kerberos.conf\";");
			writer.println("\tprivate static KerberosConfig commonKerberosConfig = null;");
			writer.println("\tprivate KerberosConfig userKerberosConfig = null;");
			writer.println("\t");
		}

		if (pkcs12String != null)	// pkcs#12 certificates included as hard coded string
		{
			writer.println("\t// --- embedded PKCS#12 certificate ---");
			writer.println("\tprivate static String pkcs12String = \"" + pkcs12String + "\";");
			writer.println("\tprivate static PKCS12Container pkcs12Container = null;");
			writer.println("\t");
		}

		writer.println("\tprivate static int maxTestDuration = -1;                                // planned load test duration in seconds, see main argument \"-d\"");
		writer.println("\t");
		writer.println("\tprivate static String defaultTimeZone = \"" + ZoneTime.getDefaultTimeZone() + "\";                          // use main argument -tz <timezone> to alter");
		writer.println("\tprivate static char defaultNumberGroupingSeparator = '" + CharToJava.convert(ProxySnifferSettings.defaultNumberGroupingSeparator) + "';             " + CharToJava.getFillingSpaces(ProxySnifferSettings.defaultNumberGroupingSeparator, 2) + " // use main argument -dgs a|c to alter");
		writer.println("\tprivate static String sslProtocolVersion = \"all\";                       // applied ssl protocol version: \"all\" = v2/v3/tls,  use main argument -ssl to set a fixed protocol version");
		writer.println("\tprivate static boolean sslcreset = false;                               // true = reset ssl cache per loop, see main argument \"-sslcreset\"");
		writer.println("\tprivate static boolean sslcmode = false;                                // support of deficient ssl servers, use main argument -sslcmode for enabling");
		writer.print  ("\tprivate static volatile " + strippedFileName + "[] fLoadTest = null;");
		// This pads the trailing comment to a fixed column. A 10-character class name gets 27 - 10
		// = 17 spaces. A name of 27 characters or more gets none, because the loop does not run
		// for zero or negative counts.
		for (int i=(27-strippedFileName.length()); i > 0; i--)
		{
			writer.print(" ");
		}
		writer.println(" // load test threads (concurrent users), see main argument \"-u\"");
		writer.println("\tprivate static int loopErrorDelay = 1;                                  // error delay (in seconds) if a loop of a virtual user has failed");
		writer.println("\tprivate static final String THREAD_NAME = \"T000000\";                    // internal");
		writer.println("\tprivate static volatile boolean[] threadDone = null;                    // internal");
		writer.println("\tprivate static Integer dumpLock = new Integer(0);                       // internal");
		writer.println("\tprivate static Integer inputFileLock = new Integer(0);                  // internal");
		writer.println("\tprivate volatile int threadStep = ThreadStepInterface.THREAD_NO_STEP;   // internal");
		writer.println("\tprivate boolean urlCallPassed = false;                                  // internal");
		writer.println("\tprivate String localIpAddress = null;                                   // internal");
		writer.println("\tprivate static long downlinkBandwidth = 0;                              // max. downlink bandwidth per user. 0 = unlimited. use main argument -downlink <kbps> to alter");
		writer.println("\tprivate static long uplinkBandwidth = 0;                                // max. uplink bandwidth per user. 0 = unlimited. use main argument -uplink <kbps> to alter");
		writer.println("\t");

		writer.println("\tprivate static boolean debugLoops = false;                    // true if main argument \"-dl\" is set");
		writer.println("\tprivate static boolean debugHttp = false;                     // true if main argument \"-dh\" is set");
		writer.println("\tprivate static boolean debugContent = false;                  // true if main argument \"-dc\" is set");
		writer.println("\tprivate static boolean debugCookies = false;                  // true if main argument \"-dC\" is set");
		writer.println("\tprivate static boolean debugKeepAlive = false;                // true if main argument \"-dK\" is set");
		writer.println("\tprivate static boolean debugSsl = false;                      // true if main argument \"-dssl\" is set");
		writer.println("\tprivate static String resultFile = null;                      // name of binary test result file or null");
		writer.println("\tprivate static PrintStream logFile = null;                    // stream to log file or null, if no log file");
		writer.println("\t");
		// Only the value 1 selects HTTP 1.1. Every other value, including the default 0, yields
		// 1.0.
		if (httpProtocolVersion == 1)
		{
			writer.println("\tprivate final static String httpProtocolVersion = \"1.1\";      // applied HTTP protocol version V1.1");
		}
		else
		{
			writer.println("\tprivate final static String httpProtocolVersion = \"1.0\";      // applied HTTP protocol version V1.0");
		}
		writer.println("\t");
		// Besides emitting the constant, this records the same name on this generator's
		// externalParamFile, so both use one name. For example, "Foo" gives "FooExtParams.dat".
		String externalParamFilename = strippedFileName + "ExtParams.dat";
		externalParamFile.setFilename(externalParamFilename);
		writer.println("\tprivate static ExternalParamFile externalParamFile = null;                              // used only for very large parameter values (commonly unused)");
		writer.print  ("\tprivate static final String EXTERNAL_PARAM_FILE = \"" + externalParamFilename + "\";");
		// The padding count is 22 minus the name length. A 10-character name gets 12 spaces.
		for (int i=22-strippedFileName.length(); i > 0; i--)
		{
			writer.print(" ");
		}
		writer.println("// input file name for very large parameter values");
		writer.println("\tprivate static FileCache requestFileCache = new FileCache();  // file cache for large XML, SOAP and ASCII requests");
		writer.println("\t");
		writer.println("\tprivate int requestTimeout = -1;                              // thread input data from constructor, timeout per url request in seconds");
		writer.println("\tprivate int remainingLoops = -1;                              // thread input data from constructor, number of loops per thread (optional)");
		writer.println("\tprivate boolean checkLoopCount = false;                       // thread input data from constructor, number of loops per thread (optional)");
		writer.println("\tprivate int threadNumber = -1;                                // thread input data from constructor, internal thread number");
		writer.println("\tprivate int threadLoopCounter = 0;                            // internal loop counter per thread");
		writer.println("\tprivate static AtomicInteger totalLoopCounter = new AtomicInteger(0);    // internal overall loop counter");
		writer.println("");
		writer.println("\tprivate LoadtestPluginContext userPluginContext = null;       // plug-in context per user");
		writer.println("");
		writer.println("\tprivate Object sslSessionCache = null;                        // internal ssl session cache per thread");
		writer.println("\tprivate SSLSessionCacheStatistic sslStatistic = null;         // internal ssl session cache statistic per thread");
		writer.println("\tprivate static int sslSessionCacheTimeout = 300;              // timeout of ssl session cache in seconds, 0 = session cache disabled");
		writer.println("\tprivate HttpSocketPool socketPool = null;                     // re-used, scratch, internal socket pool per thread and loop");
		writer.println("\tprivate CookieHandler cookieHandler = null;                   // re-used, scratch, internal cookie handler per thread and loop");
		if (useBasicAuthFile)
		{
			writer.println("\tprivate String basicUserAuthorization = null;                 // basic authentication per thread");
		}
		if (addDigestSupport)
		{
			writer.println("\tprivate DigestAuthContext digestAuthContext = null;           // digest authentication per thread");
		}
		if (ntlmConfig != null)
		{
			if (ntlmOption == 2)
			{
				writer.println("\tprivate NtlmConfig ntlmConfig = null;                         // NTLM authentication per thread");
			}
		}
		if (pkcs12Option)			// external pkcs#12 certificates in input zip file
		{
			writer.println("\tprivate static VarInputFileZipTable pkcs12auth_certs = null;  // input file with zipped PKCS#12 client certificates");
			writer.println("\tprivate PKCS12Container pkcs12Container = null;               // PKCS#12 client certificate per thread");
		}
		writer.println("");
		writer.println("\tprivate HttpTestURL testURL = null;                           // re-used, scratch, http request and response");
		writer.println("\tprivate int httpStatus = -1;                                  // re-used, scratch, http response status code from webserver");
		writer.println("\tprivate HtmlContentParser htmlContentParser = null;           // re-used, scratch, used to extract vars from http response");
		writer.println("\tprivate XmlContentParser xmlContentParser = null;             // re-used, scratch, used to extract vars from http response");
		writer.println("\tprivate TextLineTokenExtractor textLineTokenExtractor = null; // re-used, scratch, used to extract vars from http response");
		if (containsAmfData)
		{
			writer.println("\tprivate AmfRequestData amfRequestData = null;                 // re-used, scratch, used to assign vars to AMF requests");
			writer.println("\tprivate byte[] amfRequestContent = null;                      // re-used, scratch, used to assign vars to AMF requests");
			writer.println("\tprivate AmfResponseData amfResponseData = null;               // re-used, scratch, used to extract vars from AMF responses");
		}
		if (containsWebDavLocks)
		{
			writer.println("\tprivate WebDavLockTokenTable webDavLockTokenTable = null;     // re-used, scratchs, used to release all WebDAV locks in case that a loop fails");
		}
		writer.println("\t");

		// write private input file objects
		ProxySnifferVarSourceDataInstance[] localInputFiles = eventList.getVarSources(2);
		if (localInputFiles.length > 0)
		{
			for (int i=0; i < localInputFiles.length; i++)
			{
				// Every var source of kind 2 must be a text-file source. Line order 1 declares a
				// sequential reader and line order 2 declares a random reader.
				ProxySnifferVarSourceTextfile varSourceTextfile = (ProxySnifferVarSourceTextfile) localInputFiles[i];
				if (varSourceTextfile.getLineOrder() == 1)
				{
					writer.print("\tprivate static VarInputFileReader " + varSourceTextfile.getFilenameAsJavaVar() + " = null;");
				}
				if (varSourceTextfile.getLineOrder() == 2)
				{
					writer.print("\tprivate static VarRandomInputFileReader " + varSourceTextfile.getFilenameAsJavaVar() + " = null;");
				}
				for (int j=22-varSourceTextfile.getFilenameAsJavaVar().length(); j > 0; j--)
				{
					writer.print(" ");
				}
				writer.print(" // input file " + varSourceTextfile.getFilename() + ", file scope: " + varSourceTextfile.getFileScopeText());
				writer.println("");
			}
			writer.println("");
		}

		// write global vars defined in GUI, scope = global
		ProxySnifferVar[] globalVars = varHandler.getVars(3);
		if (globalVars.length > 0)
		{
			for (int i=0; i < globalVars.length; i++)
			{
				// Initial value type 3 pairs a static counter with a per-instance String. Every
				// instance shares the counter but holds its own String value.
				if (globalVars[i].getInitialValueType() == 3)
				{
					// This declares the counter as <name>_AtomicLong. A var name that differs only
					// by that suffix would collide with it.
					writer.println("\tprivate static AtomicLong " + globalVars[i].getName() + "_AtomicLong = new AtomicLong(0);");	// the atomic long counter is always static, independent of the var scope
					writer.print("\tprivate String " + globalVars[i].getName() + " = " + getGlobalInitialValue(globalVars[i]) + "; ");
				}
				else
				{
					writer.print("\tprivate static String " + globalVars[i].getName() + " = " + getGlobalInitialValue(globalVars[i]) + "; ");
				}
				// This pads so that name plus initial value fill 50 columns. A 10-character name
				// with a 6-character initial value gets 34 spaces.
				for (int j=50-(globalVars[i].getName().length() + getGlobalInitialValue(globalVars[i]).length()); j > 0; j--)
				{
					writer.print(" ");
				}
				writer.println("// var declaration from web admin var handler: scope = global");
			}
			writer.println("");
		}

		// write global load test plug-ins, scope = global
		ProxySnifferVarSourceLoadtestPlugin[] globalPlugins = eventList.getPluginsByConstructScope(1);
		if (globalPlugins.length > 0)
		{
			for (int i=0; i < globalPlugins.length; i++)
			{
				writer.print("\tprivate static Object " + getLoadTestPluginObjectName(globalPlugins[i]) + " = null;");
				// The 14 is the length of "static Object ", and per-user and per-loop plug-ins use
				// 7 for "Object ". A 20-character object name therefore gets 46 - 34 = 12 spaces.
				for (int j=46-(14+getLoadTestPluginObjectName(globalPlugins[i]).length()); j > 0; j--)
				{
					writer.print(" ");
				}
				writer.println("// plug-in #" + globalPlugins[i].getPluginNr() + ": \"" + globalPlugins[i].getPluginClassName() + "\" - definition from web admin var handler: construction scope = global");
				// The object name is concatenated directly with the plug-in class name to form
				// this String field's name. That only compiles if the class name contains no dots.
				writer.print("\tprivate static String " + getLoadTestPluginObjectName(globalPlugins[i]) + globalPlugins[i].getPluginClassName() + " = null;");
				for (int j=46-(14+getLoadTestPluginObjectName(globalPlugins[i]).length()+globalPlugins[i].getPluginClassName().length()); j > 0; j--)
				{
					writer.print(" ");
				}
				writer.println("// internal - not used in this load test program, but used by the GUI - reflective information");
			}
			writer.println("");
		}

		// write user vars defined in GUI, scope = per user
		ProxySnifferVar[] userVars = varHandler.getVars(2);
		if (userVars.length > 0)
		{
			for (int i=0; i < userVars.length; i++)
			{
				writer.print("\tprivate String " + userVars[i].getName() + " = " + getUserInitialValue(userVars[i]) + "; ");
				for (int j=50-(userVars[i].getName().length() + getUserInitialValue(userVars[i]).length()); j > 0; j--)
				{
					writer.print(" ");
				}
				writer.println("// var declaration from web admin var handler: scope = per user");
			}
			writer.println("");
		}

		// write user load test plug-ins - scope = per user
		ProxySnifferVarSourceLoadtestPlugin[] userPlugins = eventList.getPluginsByConstructScope(2);
		if (userPlugins.length > 0)
		{
			for (int i=0; i < userPlugins.length; i++)
			{
				writer.print("\tprivate Object " + getLoadTestPluginObjectName(userPlugins[i]) + " = null;");
				for (int j=46-(7+getLoadTestPluginObjectName(userPlugins[i]).length()); j > 0; j--)
				{
					writer.print(" ");
				}
				writer.println("// plug-in #" + userPlugins[i].getPluginNr() + ": \"" + userPlugins[i].getPluginClassName() + "\" - definition from web admin var handler: construction scope = per user");
				writer.print("\tprivate static String " + getLoadTestPluginObjectName(userPlugins[i]) + userPlugins[i].getPluginClassName() + " = null;");
				for (int j=46-(14+getLoadTestPluginObjectName(userPlugins[i]).length()+userPlugins[i].getPluginClassName().length()); j > 0; j--)
				{
					writer.print(" ");
				}
				writer.println("// internal - not used in this load test program, but used by the GUI - reflective information");
			}
			writer.println("");
		}

		// write loop vars defined in GUI, scope = per loop
		if (codeStructureModel == 2)
		{
			ProxySnifferVar[] loopVars = varHandler.getVars(1);
			for (int i=0; i < loopVars.length; i++)
			{
				writer.print("\tprivate String " + loopVars[i].getName() + " = null;");
				for (int j=30-loopVars[i].getName().length(); j > 0; j--)
				{
					writer.print(" ");
				}
				writer.println("// var declaration from web admin var handler: scope = per loop");
			}
			if (loopVars.length > 0)
			{
				writer.println("\t");
			}
		}

		// write inner-loop vars defined in GUI, scope = per inner loop
		if (codeStructureModel == 2)
		{
			ProxySnifferVar[] innerLoopVars = varHandler.getVars(0);
			for (int i=0; i < innerLoopVars.length; i++)
			{
				writer.print("\tprivate String " + innerLoopVars[i].getName() + " = null;");
				for (int j=30-innerLoopVars[i].getName().length(); j > 0; j--)
				{
					writer.print(" ");
				}
				writer.println("// var declaration from web admin var handler: scope = per inner loop");
			}
			if (innerLoopVars.length > 0)
			{
				writer.println("\t");
			}
		}

		// write loop load test plug-ins, scope = per loop
		ProxySnifferVarSourceLoadtestPlugin[] loopPlugins = eventList.getPluginsByConstructScope(3);
		if (loopPlugins.length > 0)
		{
			for (int i=0; i < loopPlugins.length; i++)
			{
				writer.print("\tprivate Object " + getLoadTestPluginObjectName(loopPlugins[i]) + " = null;");
				for (int j=46-(7+getLoadTestPluginObjectName(loopPlugins[i]).length()); j > 0; j--)
				{
					writer.print(" ");
				}
				writer.println("// plug-in #" + loopPlugins[i].getPluginNr() + ": \"" + loopPlugins[i].getPluginClassName() + "\" - definition from web admin var handler: construction scope = per loop");
				writer.print("\tprivate static String " + getLoadTestPluginObjectName(loopPlugins[i]) + loopPlugins[i].getPluginClassName() + " = null;");
				for (int j=46-(14+getLoadTestPluginObjectName(loopPlugins[i]).length()+loopPlugins[i].getPluginClassName().length()); j > 0; j--)
				{
					writer.print(" ");
				}
				writer.println("// internal - not used in this load test program, but used by the GUI - reflective information");
			}
			writer.println("");
		}
		writer.println("");



		// --- constructors of the generated class ---
		writer.println("\t/**");
		writer.println("\t * constructor: called from load test plug-ins (scope = global).");
		writer.println("\t */");
		writer.println("\tpublic " + strippedFileName + "()");
		writer.println("\t{");
		writer.println("\t\tsuper();");
		writer.println("\t}");
		writer.println("");
		writer.println("");
		writer.println("\t/**");
		writer.println("\t * constructor: called when a user is created (per user).");
		writer.println("\t */");
		writer.println("\tpublic " + strippedFileName + "(int maxLoops, int requestTimeout, int threadNumber)");
		writer.println("\t{");
		writer.println("\t\tsuper();");
		writer.println("\t\tthis.requestTimeout = requestTimeout;");
		writer.println("\t\tthis.remainingLoops = maxLoops;");
		// In the generated constructor, a maxLoops of zero or less turns the loop-count check off.
		writer.println("\t\tthis.checkLoopCount = (maxLoops > 0);");
		writer.println("\t\tthis.threadNumber = threadNumber;");
		// The SSL session cache is created only when SSL is enabled at generation time. Otherwise
		// sslSessionCache stays null in every generated user, while the statistic object is always
		// created.
		if (ProxySnifferSettings.key.isSslEnabled())
		{
			writer.println("\t\tthis.sslSessionCache = SSLInit.getNewSslSessionCache(sslSessionCacheTimeout);");
		}
		writer.println("\t\tthis.sslStatistic = new SSLSessionCacheStatistic();");

		// initialize counters: scope = per user
		for (int i=0; i < userVars.length; i++)
		{
			// Initial value type 2 sets a per-user counter from the thread number. For thread 5
			// the var becomes "5".
			if (userVars[i].getInitialValueType() == 2)
			{
				writer.println("\t\t" + userVars[i].getName() + " = \"\" + threadNumber;" + "\t\t" + "// initialize current user counter");
			}
		}

		// localIpAddress has to be assigned before the hostname and IP vars below, because those
		// generated lines read it. When the host is not multihomed, those vars keep their declared
		// initial values.
		writer.println("\t\tif (isMultihomed())");
		writer.println("\t\t\tthis.localIpAddress = getNextMultihomedIpAddress();");

		// initialize load source hostname var
		for (int i=0; i < userVars.length; i++)
		{
			// Initial value type 6 receives the host name of the multihomed local address, and
			// type 7 further down receives the address itself.
			if (userVars[i].getInitialValueType() == 6)
			{
				writer.println("\t\tif (isMultihomed())");
				writer.println("\t\t\t" + userVars[i].getName() + " = Lib.getHostName(this.localIpAddress);" + "\t\t" + "// initialize load source hostname var");
			}
		}

		// initialize load source ip address var
		for (int i=0; i < userVars.length; i++)
		{
			if (userVars[i].getInitialValueType() == 7)
			{
				writer.println("\t\tif (isMultihomed())");
				writer.println("\t\t\t" + userVars[i].getName() + " = this.localIpAddress;" + "\t\t" + "// initialize load source ip address var");
			}
		}

		// read next lines from input files, scope = per user
		ProxySnifferVarSourceTextfile[] perUserInputFiles = eventList.getVarSourceTextfiles(2);
		if (perUserInputFiles.length > 0)
		{
			writer.println("\t\t");
			writer.println("\t\t// read next line from input file: scope = per user");
			writer.println("\t\ttry");
			writer.println("\t\t{");
			writer.println("\t\t\tsynchronized (inputFileLock)");
			writer.println("\t\t\t{");
			// Every per-user input file is advanced inside one synchronized block on the shared
			// inputFileLock. A user's lines from several files are therefore taken together, with
			// no other thread advancing a file in between. Reaching the end of any file aborts
			// through abortByEofInputFile().
			for (int i=0; i < perUserInputFiles.length; i++)
			{
				writer.println("\t\t\t\tif (!" + perUserInputFiles[i].getFilenameAsJavaVar()+ ".getNextLine())");
				writer.println("\t\t\t\t\tabortByEofInputFile();");
			}

			// extract vars from input file: scope = per user
			writer.println("\t\t\t\t// extract vars from input file: scope = per user");
			// The per-user vars are fetched again and sorted by name, so the generated extraction
			// assignments come out in name order.
			ProxySnifferVar[] userVars2= varHandler.getVars(2);	// get vars for a 2nd time
			ProxySnifferVarHandler.sortByName(userVars2);
			for (int i=0; i < userVars2.length; i++)
			{
				// Only extractors of kind 30 are taken here. Each one is cast to an input-file
				// extractor, and its var source to a text file, so any other type throws
				// ClassCastException while generating.
				ProxySnifferVarExtractorDataInstance[] inputFileExtractors = userVars2[i].getVarExtractors(30);
				for (int j=0; j < inputFileExtractors.length; j++)
				{
					ProxySnifferVarExtractorInputFile varExtractorInputFile = (ProxySnifferVarExtractorInputFile) inputFileExtractors[j];
					ProxySnifferVarSourceTextfile varSourceTextfile = 
						(ProxySnifferVarSourceTextfile) eventList.getVarSource(varExtractorInputFile.getVarSourceKey());
					writer.println("\t\t\t\t" + userVars2[i].getName() + " = new String(" + varSourceTextfile.getFilenameAsJavaVar() + ".getLineVar(" + varExtractorInputFile.getLineColumn() + "));");
				}
			}

			writer.println("\t\t\t}");
			writer.println("\t\t}");
			// Any exception thrown while reading or extracting, not just end of file, leads to the
			// same abortByEofInputFile() call in the generated code.
			writer.println("\t\tcatch (Exception ie)");
			writer.println("\t\t{");
			writer.println("\t\t\tabortByEofInputFile();");
			writer.println("\t\t}");
		}

		// set proxy configuration data per user
		if (nextProxyConfig != null)
		{
			writer.println("\t\t");
			writer.println("\t\t// set proxy configuration data per user ");
			writer.println("\t\tuserNextProxyConfig = new NextProxyConfig(commonNextProxyConfig);");
		}

		// set kerberos authentication and configuration data per user
		if (kerberosConfig != null)
		{
			writer.println("\t\t");
			writer.println("\t\t// set kerberos authentication and configuration data per user ");
			// With option 2, each user gets its own copy of the common config with per-user
			// credentials. The generated code names vKerberosUsername and vKerberosPassword, so
			// vars with those names must exist in the generated class for it to compile. With any
			// other option, all users share the one commonKerberosConfig object.
			if (kerberosOption == 2)
			{
				writer.println("\t\tuserKerberosConfig = new KerberosConfig(commonKerberosConfig);");
				writer.println("\t\tuserKerberosConfig.setUsernameAndPassword(vKerberosUsername, vKerberosPassword);");
			}
			else
			{
				writer.println("\t\tuserKerberosConfig = commonKerberosConfig;");
			}
			// userNextProxyConfig is created in the proxy block above only when nextProxyConfig is
			// set. That block must therefore stay before this one, and this line must stay under
			// the same null test.
			if (nextProxyConfig != null)
			{
				writer.println("\t\tuserNextProxyConfig.setTemporaryKerberosConfig(userKerberosConfig);");
			}
		}

		// initialize load test plug-in context
		writer.println("\t\t");
		writer.println("\t\t// initialize context for plug-ins which are executed per user");
		writer.println("\t\tuserPluginContext = new LoadtestPluginContext(prxVersion, prxCharEncoding, this, threadNumber);");

		// initialize all user-constructed plug-ins
		if (userPlugins.length > 0)
		{
			writer.println("\t\t");
			writer.println("\t\t// initialize all per user constructed plug-ins");
			writer.println("\t\ttry");
			writer.println("\t\t{");
			for (int i=0; i < userPlugins.length; i++)
			{
				if (i > 0)
				{
					writer.println("\t\t\t");
				}
				writer.println("\t\t\t// define object for plug-in #" + userPlugins[i].getPluginNr() + " and call plug-in constructor");
				// The index in pluginClass + i keeps the local variable names unique inside the
				// single try block. Any failure to load, instantiate or construct a plug-in ends
				// the whole generated program with exit code -2.
				writer.println("\t\t\tClass pluginClass" + i + " = Class.forName(\"" + userPlugins[i].getPluginClassName() + "\");");
				writer.println("\t\t\t" + getLoadTestPluginObjectName(userPlugins[i]) + " = pluginClass" + i + ".newInstance();");
				writer.println("\t\t\t((GenericPluginInterface) " + getLoadTestPluginObjectName(userPlugins[i]) + ").construct(userPluginContext);");
			}
			writer.println("\t\t}");
			writer.println("\t\tcatch (Exception classException)");
			writer.println("\t\t{");
			writer.println("\t\t\tSystem.out.println(\"*** ERROR: UNABLE TO LOAD CLASS FOR PLUG-IN ***\");");
			writer.println("\t\t\tclassException.printStackTrace();");
			writer.println("\t\t\tSystem.exit(-2);");
			writer.println("\t\t}");
		}

		// plug-ins executed at start of user
		ProxySnifferVarSourceLoadtestPlugin[] userPluginsBefore = eventList.getPluginsByExecutionScope(2, true);
		for (int i=0; i < userPluginsBefore.length; i++)
		{
			writer.println("\t\t");
			writer.println("\t\t// execute plug-in #" + userPluginsBefore[i].getPluginNr() + " at start of user");
			writer.println("\t\tlog(\">>> execute plug-in #" + userPluginsBefore[i].getPluginNr() + ": " + userPluginsBefore[i].getPluginClassName() + "\");");
			String indent = "";
			// Plug-ins with construction scope 1 are a single static object shared by all users.
			// Setting the inputs, executing and reading the outputs all happen inside one
			// synchronized block on that object, so one user's parameters cannot mix with
			// another's. The extra tab in indent keeps the nested lines aligned.
			if (userPluginsBefore[i].getConstructScope() == 1)
			{
				writer.println("\t\tsynchronized (" + getLoadTestPluginObjectName(userPluginsBefore[i]) + ")");
				writer.println("\t\t{");
				indent = "\t";
			}

			// set plug-in input parameters
			ProxySnifferVarAssignerLoadtestPlugin[] plugInputParams = varHandler.getLoadtestPluginVarAssigners(userPluginsBefore[i].getUniqueKey());
			for (int j=0; j < plugInputParams.length; j++)
			{
				writer.println("\t\t" + indent + "((GenericPluginInterface) " + getLoadTestPluginObjectName(userPluginsBefore[i]) + ").setInputParameter(" + plugInputParams[j].getInputParamNr() + ", " + plugInputParams[j].getVarName() + ");" + "\t\t// set plug-in input parameter");
			}
			
			writer.println("\t\t" + indent + "((GenericPluginInterface) " + getLoadTestPluginObjectName(userPluginsBefore[i]) + ").execute(userPluginContext);" + "\t\t\t// execute plug-in");
			// The log vector is null-checked before use. A plug-in that keeps no log therefore
			// adds nothing to the user's log.
			writer.println("\t\t" + indent + "if (((GenericPluginInterface) " + getLoadTestPluginObjectName(userPluginsBefore[i]) + ").getLogVector() != null)" + "\t\t\t// dump plug-in log");
			writer.println("\t\t\t" + indent + "log(((GenericPluginInterface) " + getLoadTestPluginObjectName(userPluginsBefore[i]) + ").getLogVector().getLog());");

			// get plug-in output parameters
			ProxySnifferVarExtractorLoadtestPlugin[] plugOutputParams = varHandler.getLoadtestPluginVarExtractors(userPluginsBefore[i].getUniqueKey());
			for (int j=0; j < plugOutputParams.length; j++)
			{
				// Output parameters are cast to String. A plug-in that returns any other type
				// makes the generated code throw ClassCastException at run time.
				writer.println("\t\t" + indent + plugOutputParams[j].getVarName() + " = (String) ((GenericPluginInterface) " + getLoadTestPluginObjectName(userPluginsBefore[i]) + ").getOutputParameter(" + plugOutputParams[j].getOutputParameterNr() + ");" + "\t\t// get plug-in output parameter");
				writer.println("\t\t" + indent + "log(\"<<< " + plugOutputParams[j].getVarName() + " = \" + " + plugOutputParams[j].getVarName() + ");");
			}

			// This closes the synchronized block opened above under the same construct-scope test.
			// The two tests must stay identical or the generated braces will not balance.
			if (userPluginsBefore[i].getConstructScope() == 1)
			{
				writer.println("\t\t}");
			}
		}

		writer.println("\t}");
		writer.println("");
		writer.println("");
	}

}
