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
import syteto.utils.ExternalParamFile;
import syteto.utils.FileCache;
import syteto.utils.KerberosConfig;
import syteto.utils.NextProxyConfig;
import java.io.PrintWriter;

/**
 * Create the loadtest program class.
 */
public class CreateLoadtestProgram
{
	/**
	 * external param file
	 */
	private ExternalParamFile externalParamFile = new ExternalParamFile();


	/**
	 * stripped test script file name without postfix, e.g. FlightReservation
	 */
	private String strippedFileName = null;

	/**
	 * next proxy configuration (in some cases we need to know if we are using a proxy)
	 */
	private NextProxyConfig nextProxyConfig = null;
	
	
	/**
	 * HTTP content test algorithm
	 */
	private int contentTestAlgorithm = 0;
	
	
	/**
	 * kerberos config (or null if not used)
	 */
	private KerberosConfig kerberosConfig = null;
	
	
	/**
	 * embedded PKCS#12 client certificate (may be null - no embedded client certificate at all)
	 */
	private String pkcs12String = null;
	
	
	/**
	 * PKCS#12 option: read the client certificates from an input zip-file
	 */
	private boolean pkcs12Option = false;
	
	
	/**
	 * FileCache object for large ASCII or XML requests
	 */
	private FileCache largeASCIIrequestFileCache = new FileCache();
	




	/**
	 * Write load test program entry point "main()".
	 *
	 * @param sourceHandler var source handler.
	 * @param varHandler var handler.
	 * @param writer print writer for load test program class.
	 * @param pageBreakCount page break count.
	 * @param maxThreadSteps maximum number of thread steps per loop (per user).
	 * @param innerLoopStackStatistic inner loop stack statistics (start-, end-page, pacing details).
	 */
	private void writeMain(ProxySnifferVarSourceHandler sourceHandler, ProxySnifferVarHandler varHandler,
		PrintWriter writer, int pageBreakCount, int maxThreadSteps, InnerLoopStackStatistic innerLoopStackStatistic)
	{
		/*
		 * get array of all user input fields
		*/
		ProxySnifferVarSourceDataInstance varSources[] = sourceHandler.getVarSources(3);


		/*
		 * print main program entry point
		*/
		writer.println("");
		writer.println("");
		writer.println("");
		writer.println("\t/**");
		writer.println("\t * Main program. Starts the test and waits until all have been done.");
		writer.println("\t */");
		writer.println("\tpublic static void main(String[] args)");
		writer.println("\t{");


		/*
		 * check command line argument -h or -help
		*/
		writer.println("\t\t// check command line argument -h or -help");
		writer.println("\t\tif ((ParseArgs.hasOption(args, \"-h\")) || (ParseArgs.hasOption(args, \"-help\")))");
		writer.println("\t\t{");
		writer.println("\t\t\tSystem.out.println();");
		writer.println("\t\t\tSystem.out.println(\"Help - Proxy Sniffer Load Test Program:\");");
		writer.println("\t\t\tSystem.out.println();");


		/*
		 * list user input fields
		*/
		// write source code
		if (varSources.length > 0)
		{
			for (int i = 0; i < varSources.length; ++i)
			{
				// All four loops over varSources use the same array from getVarSources(3). The
				// help text, prompts, console listing and performance data therefore show the
				// input fields in the same order. Each entry is cast to a user input field.
				ProxySnifferVarSourceUserInputField varSource = (ProxySnifferVarSourceUserInputField) varSources[i];
				String varName = varSource.getVarName();
				String varLabelText = varSource.getVarLabelText();
				String defaultValue = varSource.getDefaultValue();


				writer.print("\t\t\tSystem.out.println(\"-" + varName + " <user-input-field>");


				// Pads the help column so the arrows line up: a name of length n < 20 gets 20 - n
				// spaces. For example, "host" gets 16. Names of 20 characters or more get no
				// padding and push the arrow right.
				for (int j = 20; j > varName.length(); --j)
				writer.print(" ");


				// Label text goes through StringToJava.convert because it ends up inside a
				// generated string literal. The var name is inserted raw, since it must already be
				// a valid Java identifier to be assigned at the input prompt.
				writer.println(" ->> required argument: " + StringToJava.convert(varLabelText) + "\");");
			}
			writer.println("\t\t\tSystem.out.println();");
		}


		/*
		 * list common arguments
		*/
		writer.println("\t\t\tSystem.out.println(\"-u <number>              " +
			"->> required argument: number of concurrent users\");");
		writer.println("\t\t\tSystem.out.println(\"-d <seconds>             " +
			"->> required argument: planned test duration in seconds (default: 30, 0 = unlimited)\");");
		writer.println("\t\t\tSystem.out.println(\"-t <seconds>             " +
			"->> required argument: request timeout per url in seconds\");");
		writer.println("\t\t\tSystem.out.println(\"-log | -nolog            " +
			"->> required argument: enable/disable log output to additional log file\");");
		writer.println("\t\t\tSystem.out.println();");
		writer.println("\t\t\tSystem.out.println(\"-sdelay <milliseconds>   " +
			"->> startup delay time between concurrent users in milliseconds (default: 200)\");");
		writer.println("\t\t\tSystem.out.println(\"-maxloops <number>       " +
			"->> maximum number of loops per user (default: 0 = unlimited)\");");
		writer.println("\t\t\tSystem.out.println(\"-downlink <kbps>         " +
			"->> maximum downlink network bandwidth per user in kilobits per second " +
			"(default: 0 = unlimited)\");");
		writer.println("\t\t\tSystem.out.println(\"-uplink <kbps>           " +
			"->> maximum uplink network bandwidth per user in kilobits per second " +
			"(default: 0 = unlimited)\");");
		writer.println("\t\t\tSystem.out.println(\"-multihomed <filename>   " +
			"->> use serveral client ip addresses - file format: <addr1>, <addr2>, ... (all on the same line)\");");
		writer.println("\t\t\tSystem.out.println(\"-sampling <seconds>      " +
			"->> statistic sampling interval in seconds (default: 15)\");");
		writer.println("\t\t\tSystem.out.println(\"-percpage <percent>      " +
			"->> additional sampling rate per web page call in percent (default: 100)\");");
		writer.println("\t\t\tSystem.out.println(\"-percurl <percent>       " +
			"->> additional sampling rate per url call in percent (default: 0)\");");
		writer.println("\t\t\tSystem.out.println(\"-percurlopt <level>      " +
			"->> extended sampling level per url call, see application reference manual (default: 0 = disabled)\");");
		writer.println("\t\t\tSystem.out.println(\"-maxerrsnap <number>     " +
			"->> maximum number of error snapshots per url (default: 0 = unlimited)\");");
		writer.println("\t\t\tSystem.out.println(\"-maxerrmem <megabytes>   " +
			"->> maximum size of memory in megabytes which can be used for error snapshots " +
			"(default: 20, -1 = unlimited)\");");
		writer.println("\t\t\tSystem.out.println(\"-nosdelayCluster         " +
			"->> apply startup delay time between concurrent users per exec agent, but not per cluster job " +
			"(default: apply per cluster job)\");");
		writer.println("\t\t\tSystem.out.println(\"-collect <host>[:<port>] " +
			"->> collect additional data from external measuring agents (data collectors)\");");
		writer.println("\t\t\tSystem.out.println(\"-res <filename>          " +
			"->> overrides the default name of the binary output file\");");
		writer.println("\t\t\tSystem.out.println(\"-nores                   " +
			"->> disables to create the binary output file\");");
		writer.println("\t\t\tSystem.out.println();");
		writer.println("\t\t\tSystem.out.println(\"-ssl <version>           " +
			"->> set SSL version: possible options are \\\"all\\\" (default), \\\"v2\\\", \\\"v3\\\" or \\\"tls\\\"\");");
		writer.println("\t\t\tSystem.out.println(\"-sslcache <seconds>      " +
			"->> timeout of user-related SSL session cache (default: 300, 0 = cache disabled)\");");
		writer.println("\t\t\tSystem.out.println(\"-sslcreset               " +
			"->> reset user-related SSL session cache per loop\");");
		writer.println("\t\t\tSystem.out.println(\"-sslcmode                " +
			"->> apply SSL/HTTPS compatibility workarounds for deficient SSL servers\");");
		writer.println("\t\t\tSystem.out.println();");
		writer.println("\t\t\tSystem.out.println(\"-dl                      " +
			"->> debug common data of all loops (web surfing sessions) to standard output\");");
		writer.println("\t\t\tSystem.out.println(\"-dh                      " +
			"->> debug HTTP protocol headers to standard output, includes the -dl option\");");
		writer.println("\t\t\tSystem.out.println(\"-dc                      " +
			"->> debug HTTP content data to standard output, includes the -dl option\");");
		writer.println("\t\t\tSystem.out.println(\"-dhc                     " +
			"->> debug HTTP protocol headers and HTTP content data to standard output, includes the -dl option\");");
		writer.println("\t\t\tSystem.out.println(\"-dC                      " +
			"->> debug cookies to standard output, includes the -dl option\");");
		writer.println("\t\t\tSystem.out.println(\"-dK                      " +
			"->> debug keep-alive (socket pool) to standard output, includes the -dl option\");");
		writer.println("\t\t\tSystem.out.println(\"-dssl                    " +
			"->> debug SSL handshake (https) to standard output, includes the -dl and the -dK option\");");
		writer.println("\t\t\tSystem.out.println();");
		writer.println("\t\t\tSystem.out.println(\"-tz <timezone>           " +
			"->> set time zone (see Application Reference Manual: supported time zones)\");");
		writer.println("\t\t\tSystem.out.println(\"-dgs a|c                 " +
			"->> set number format (decimal group separator) a = '  c = ,\");");
		writer.println("\t\t\tSystem.out.println(\"-annotation <text>       " +
			"->> adds an annotation for this test run\");");
		writer.println("\t\t\tSystem.out.println();");
		writer.println("\t\t\tSystem.out.println(\"-execAgentHost <ip address or dns name>      ->> set the " +
			"ip address or the dns name of the exec agent from which the license is used " +
			"(default: 127.0.0.1)\");");
		writer.println("\t\t\tSystem.out.println(\"-execAgentPort <port>                        ->> set the " +
			"tcp/ip port of the exec agent (default: 7993)\");");
		writer.println("\t\t\tSystem.out.println(\"-execAgentProtocol <plain | http | https>    ->> set the " +
			"protocol of the exec agent (default: plain)\");");
		writer.println("\t\t\tSystem.out.println(\"-execAgentUsername <string>                  ->> set the " +
			"auth. username for the exec agent (default: [no username])\");");
		writer.println("\t\t\tSystem.out.println(\"-execAgentPassword <string>                  ->> set the " +
			"auth. password for the exec agent (default: [no password])\");");
		writer.println("\t\t\tSystem.out.println();");
		writer.println("\t\t\tSystem.out.println(\"-h                       ->> display this help text\");");
		writer.println("\t\t\tSystem.out.println(\"-help                    ->> display this help text\");");
		writer.println("\t\t\tSystem.out.println();");
		// Showing help exits with -1 before the banner is printed or any argument is parsed.
		writer.println("\t\t\tSystem.exit(-1);");
		writer.println("\t\t}");
		writer.println("\t\t");


		/*
		 * print hello message
		*/
		writer.println("\t\tSystem.out.println(\"+----------------------------------------------------------------+\");");
		writer.println("\t\tSystem.out.println(\"| Welcome to the Proxy Sniffer Load Test Program.                |\");");
		writer.println("\t\tSystem.out.println(\"| Additional help available with program argument \\\"-help\\\"        |\");");
		writer.println("\t\tSystem.out.println(\"| Procedure Copyright by Example Software Ltd.                   |\");");
		writer.println("\t\tSystem.out.println(\"| All rights reserved                                            |\");");
		writer.println("\t\tSystem.out.println(\"+----------------------------------------------------------------+\");");
		writer.println("\t\t");


		/*
		 * warn if test is running over http(s) proxy
		*/
		if (nextProxyConfig != null)
		{
			writer.println("\t\t");
			writer.println("\t\tSystem.out.println();");
			writer.println("\t\tSystem.out.println(\"*** warning: loadtest over http(s) proxy ***\");");
			writer.println("\t\t");
		}


		/*
		 * warn if url content test is disabled
		*/
		if (contentTestAlgorithm == 2)
		{
			writer.println("\t\t");
			writer.println("\t\tSystem.out.println();");
			writer.println("\t\tSystem.out.println(\"*** warning: url content test disabled ***\");");
			writer.println("\t\t");
		}


		/*
		 * initialize ssl/https support
		*/
		if (ProxySnifferSettings.key.isSslEnabled() == true)
		{
			writer.println("\t\t// initialize ssl/https support");
			// SSL init is emitted only when SSL was enabled at generation time. Otherwise the
			// generated program has no call to it at all.
			writer.println("\t\tSSLInit.execute();");
			writer.println("\t\t");
		}


		/*
		 * set default character set
		*/
		writer.println("\t\t// set default character set for response content tests");
		writer.println("\t\tsetCharEncoding(prxCharEncoding);");
		writer.println("\t\t");


		/*
		 * set default time zone
		*/
		writer.println("\t\t// check command line argument -tz <timezone>");
		writer.println("\t\tString timeZoneString = ParseArgs.getString(args, \"-tz\");");
		writer.println("\t\tif (timeZoneString != null)");
		// The time zone name is upper-cased. Without -tz the class default is still applied
		// through ZoneTime.
		writer.println("\t\t\tdefaultTimeZone = timeZoneString.toUpperCase(); // set time zone?");
		writer.println("\t\tZoneTime.setDefaultTimeZone(defaultTimeZone);");
		writer.println("\t\t");
		
		
		/*
		 * set default decimal format characters
		*/
		writer.println("\t\t// check command line argument -dgs a|c");
		writer.println("\t\tString dgs = ParseArgs.getString(args, \"-dgs\");");
		writer.println("\t\tif (dgs != null)");
		writer.println("\t\t{");
		// a selects an apostrophe and c a comma as the group separator. Any other value leaves the
		// default unchanged, and the default is applied either way.
		writer.println("\t\t\tif (dgs.equalsIgnoreCase(\"a\"))");
		writer.println("\t\t\t\tdefaultNumberGroupingSeparator = '\\'';");
		writer.println("\t\t\tif (dgs.equalsIgnoreCase(\"c\"))");
		writer.println("\t\t\t\tdefaultNumberGroupingSeparator = ',';");
		writer.println("\t\t}");
		writer.println("\t\tLib.setDefaultNumberGroupingSeparator(defaultNumberGroupingSeparator);");
		writer.println("\t\t");
		
		
		/*
		 * check command line argument -annotation <text>
		*/
		writer.println("\t\t// check command line argument -annotation <text>");
		writer.println("\t\tString testRunAnnotation = ParseArgs.getString(args, \"-annotation\");");
		writer.println("\t\tif (testRunAnnotation != null)");
		writer.println("\t\t{");
		// Removes one pair of enclosing quotes from the annotation. Without the option,
		// testRunAnnotation stays null and is passed on as null.
		writer.println("\t\t\tif (testRunAnnotation.startsWith(\"\\\"\") && testRunAnnotation.endsWith(\"\\\"\"))");
		writer.println("\t\t\t\ttestRunAnnotation = testRunAnnotation.substring(1, testRunAnnotation.length() - 1);");
		writer.println("\t\t}");
		writer.println("\t\t");


		/*
		 * check command line argument -ssl
		*/
		writer.println("\t\t// check command line argument -ssl");
		writer.println("\t\tString newSslProtocolVersion = ParseArgs.getString(args, \"-ssl\");");
		writer.println("\t\tif (newSslProtocolVersion != null)");
		writer.println("\t\t{");
		// Matching ignores case but stores the lower-case name. An unknown value keeps the current
		// sslProtocolVersion.
		writer.println("\t\t\tif (newSslProtocolVersion.equalsIgnoreCase(\"v2\"))");
		writer.println("\t\t\t\tsslProtocolVersion = \"v2\";");
		writer.println("\t\t\tif (newSslProtocolVersion.equalsIgnoreCase(\"v3\"))");
		writer.println("\t\t\t\tsslProtocolVersion = \"v3\";");
		writer.println("\t\t\tif (newSslProtocolVersion.equalsIgnoreCase(\"tls\"))");
		writer.println("\t\t\t\tsslProtocolVersion = \"tls\";");
		writer.println("\t\t}");
		writer.println("\t\t");


		/*
		 * check command line argument -sslcache <seconds>
		*/
		writer.println("\t\t// check command line argument -sslcache <seconds>");
		writer.println("\t\tInteger newSslSessionCacheTimeout = ParseArgs.getInteger(args, \"-sslcache\");");
		writer.println("\t\tif (newSslSessionCacheTimeout != null)");
		writer.println("\t\t\tsslSessionCacheTimeout = newSslSessionCacheTimeout.intValue();");
		writer.println("\t\t");


		/*
		 * check command line argument -sslcreset
		*/
		writer.println("\t\t// check command line argument -sslcreset");
		writer.println("\t\tsslcreset = ParseArgs.hasOption(args, \"-sslcreset\");// reset " +
			"ssl session cache at start of each loop?");
		writer.println("\t\t");


		/*
		 * check command line argument -sslcmode
		*/
		writer.println("\t\t// check command line argument -sslcmode");
		writer.println("\t\tsslcmode = ParseArgs.hasOption(args, \"-sslcmode\");  // enable ssl/https " +
			"compatibility workarounds?");
		writer.println("\t\t");


		/*
		 * check command line argument -dl
		*/
		writer.println("\t\t// check command line argument -dl");
		// -dl is read first with a plain assignment. The later debug options only ever set
		// debugLoops to true, so they can add to it but never clear it. Moving this line below
		// them would undo their effect.
		writer.println("\t\tdebugLoops = ParseArgs.hasOption(args, \"-dl\");      // debug loops?");
		writer.println("\t\t");


		/*
		 * check command line argument -dh
		*/
		writer.println("\t\t// check command line argument -dh");
		writer.println("\t\tdebugHttp = ParseArgs.hasOption(args, \"-dh\");       // debug http?");
		writer.println("\t\tif (debugHttp)");
		writer.println("\t\t\tdebugLoops = true;");
		writer.println("\t\t");


		/*
		 * check command line argument -dc
		*/
		writer.println("\t\t// check command line argument -dc");
		writer.println("\t\tdebugContent = ParseArgs.hasOption(args, \"-dc\");    // debug content?");
		writer.println("\t\tif (debugContent)");
		writer.println("\t\t\tdebugLoops = true;");
		writer.println("\t\t");


		/*
		 * check command line argument -dhc
		*/
		writer.println("\t\t// check command line argument -dhc");
		// -dhc comes after -dh and -dc for the same reason: those lines assign debugHttp and
		// debugContent outright, and this one only forces them to true.
		writer.println("\t\tif (ParseArgs.hasOption(args, \"-dhc\"))\t\t\t\t// debug http and content");
		writer.println("\t\t{");
		writer.println("\t\t\tdebugLoops = true;");
		writer.println("\t\t\tdebugHttp = true;");
		writer.println("\t\t\tdebugContent = true;");
		writer.println("\t\t}");
		writer.println("\t\t");


		/*
		 * check command line argument -dC
		*/
		writer.println("\t\t// check command line argument -dC");
		writer.println("\t\tdebugCookies = ParseArgs.hasOption(args, \"-dC\");    // debug cookies?");
		writer.println("\t\tif (debugCookies)");
		writer.println("\t\t\tdebugLoops = true;");
		writer.println("\t\t");


		/*
		 * check command line argument -dK
		*/
		writer.println("\t\t// check command line argument -dK");
		writer.println("\t\tdebugKeepAlive = ParseArgs.hasOption(args, \"-dK\");  // debug keep.alive " +
			"(socket pool)?");
		writer.println("\t\tif (debugKeepAlive)");
		writer.println("\t\t\tdebugLoops = true;");
		writer.println("\t\t");


		/*
		 * check command line argument -dssl
		*/
		writer.println("\t\t// check command line argument -dssl");
		// -dssl must come after -dK. The -dK line assigns debugKeepAlive outright, so it would
		// overwrite the true set here if it ran later.
		writer.println("\t\tdebugSsl = ParseArgs.hasOption(args, \"-dssl\");      // debug keep.alive " +
			"(socket pool)?");
		writer.println("\t\tif (debugSsl)");
		writer.println("\t\t{");
		writer.println("\t\t\tdebugLoops = true;");
		writer.println("\t\t\tdebugKeepAlive = true;");
		writer.println("\t\t}");
		writer.println("\t\t");


		/*
		 * get startup delay
		*/

		writer.println("\t\t// get startup delay");
		writer.println("\t\tlong startupDelay = 200;    " +
			"// startup delay time between concurrent users in milliseconds");
		writer.println("\t\tInteger newStartupDelay = ParseArgs.getInteger(args, \"-sdelay\");");
		writer.println("\t\tif (newStartupDelay != null)");
		writer.println("\t\t\tstartupDelay = newStartupDelay.intValue();");
		writer.println("\t\t");


		/*
		 * get maximum loops per user (default = 0, unlimited)
		*/
		writer.println("\t\t// get maximum loops per user");
		writer.println("\t\tint maxLoops = 0;  // maximum loops per user, 0 = unlimited");
		writer.println("\t\tInteger newLoops = ParseArgs.getInteger(args, \"-maxloops\");");
		writer.println("\t\tif (newLoops != null)");
		writer.println("\t\t\tmaxLoops = newLoops.intValue();");
		writer.println("\t\t");
		

		/*
		 * get maximum downlink network bandwidth per user (default = unlimited)
		*/
		writer.println("\t\t// get maximum downlink network bandwidth per user (default = unlimited)");
		writer.println("\t\tInteger newDownlinkBandwidth = ParseArgs.getInteger(args, \"-downlink\");");
		writer.println("\t\tif (newDownlinkBandwidth != null)");
		writer.println("\t\t\tdownlinkBandwidth = newDownlinkBandwidth.intValue();");
		writer.println("\t\t");
		
		
		/*
		 * get maximum uplink network bandwidth per user (default = unlimited)
		*/
		writer.println("\t\t// get maximum uplink network bandwidth per user (default = unlimited)");
		writer.println("\t\tInteger newUplinkBandwidth = ParseArgs.getInteger(args, \"-uplink\");");
		writer.println("\t\tif (newUplinkBandwidth != null)");
		writer.println("\t\t\tuplinkBandwidth = newUplinkBandwidth.intValue();");
		writer.println("\t\t");


		/*
		 * get statistic sampling interval
		*/
		writer.println("\t\t// get statistic sampling interval");
		writer.println("\t\tint samplingInterval = 15;  " +
			"// statistic sampling interval in seconds");
		writer.println("\t\tInteger newSamplingInterval = ParseArgs.getInteger(args, \"-sampling\");");
		writer.println("\t\tif (newSamplingInterval != null)");
		writer.println("\t\t\tsamplingInterval = newSamplingInterval.intValue();");
		writer.println("\t\t");


		/*
		 * get additonal sampling rate per web page call
		*/
		writer.println("\t\t// get additional sampling rate per web page call");
		writer.println("\t\tint percentilePageSampling = 100;  " +
			"// additional sampling rate per web page call in percent");
		writer.println("\t\tInteger newPercentilePageSampling = ParseArgs.getInteger(args, \"-percpage\");");
		writer.println("\t\tif (newPercentilePageSampling != null)");
		writer.println("\t\t\tpercentilePageSampling = newPercentilePageSampling.intValue();");
		writer.println("\t\t");


		/*
		 * get additonal sampling rate per url call
		*/
		writer.println("\t\t// get additional sampling rate per url call");
		writer.println("\t\tint percentileUrlSampling = 0;  " +
			"// additional sampling rate per url call in percent");
		writer.println("\t\tInteger newPercentileUrlSampling = ParseArgs.getInteger(args, \"-percurl\");");
		writer.println("\t\tif (newPercentileUrlSampling != null)");
		writer.println("\t\t\tpercentileUrlSampling = newPercentileUrlSampling.intValue();");
		writer.println("\t\t");
		
		
		/*
		 * get extended sampling level per url call
		*/
		writer.println("\t\t// get extended sampling level per url call");
		writer.println("\t\tint percentileUrlSamplingAddOption = " +
			"0;  // extended sampling level per url call, 0 = disabled");
		writer.println("\t\tInteger newPercentileUrlSamplingAddOption = " +
			"ParseArgs.getInteger(args, \"-percurlopt\");");
		writer.println("\t\tif (newPercentileUrlSamplingAddOption != null)");
		writer.println("\t\t\tpercentileUrlSamplingAddOption = " +
			"newPercentileUrlSamplingAddOption.intValue();");
		writer.println("\t\t");
		
		
		/*
		 * get maximum number of error snapshots per URL (default: 0 = unlimited)
		*/
		writer.println("\t\t// get maximum number of error snapshots per URL (0 = unlimited)");
		writer.println("\t\tint maxErrorSnapshots = 0;");
		writer.println("\t\tInteger newMaxErrorSnapshots = ParseArgs.getInteger(args, \"-maxerrsnap\");");
		writer.println("\t\tif (newMaxErrorSnapshots != null)");
		writer.println("\t\t\tmaxErrorSnapshots = newMaxErrorSnapshots.intValue();");
		writer.println("\t\t");
		
		
		/*
		 * get maximum memory in megabytes which can be used for error snapshots (default: 20)
		*/
		writer.println("\t\t// get maximum memory in megabytes which can be used for error snapshots " +
			"(-1 = unlimited, default = 10)");
		writer.println("\t\tlong maxErrorSnapshotMemory = 20;");
		writer.println("\t\tLong newMaxErrorSnapshotMemory = ParseArgs.getLong(args, \"-maxerrmem\");");
		writer.println("\t\tif (newMaxErrorSnapshotMemory != null)");
		writer.println("\t\t\tmaxErrorSnapshotMemory = newMaxErrorSnapshotMemory.longValue();");
		writer.println("\t\t");


		/*
		 * check argument -singleuser
		 */
		writer.println("\t\t// single user mode ?");
		writer.println("\t\tboolean singleUserMode = ParseArgs.hasOption(args, \"-singleuser\");");
		writer.println("\t\t");


		/*
		 * get required input arguments
		*/
		writer.println("\t\t// get required input arguments");
		writer.println("\t\tint parallelThreads = 0;     // number of concurrent users");
		writer.println("\t\tint requestTimeout = 0;      // request timeout in seconds");
		writer.println("\t\t");
		writer.println("\t\tSystem.out.println();");


		/*
		 * ask user input fields
		*/
		writer.println("\t\t");


		// write source code for each user input field
		if (varSources.length > 0)
		{
			for (int i = 0; i < varSources.length; ++i)
			{
				ProxySnifferVarSourceUserInputField varSource = (ProxySnifferVarSourceUserInputField) varSources[i];
				String varName = varSource.getVarName();
				String varLabelText = varSource.getVarLabelText();
				String defaultValue = varSource.getDefaultValue();


				writer.println("\t\t// parse -" + varName +
					" argument or ask --> <user-input-field>: proposed value = \"" +
					StringToJava.convert(defaultValue) + "\"");
				writer.println("\t\ttry");
				writer.println("\t\t{");
				// Reads the value from the -<varName> argument or asks for it. The field's
				// declaration comes from the generated constant USER_INPUT_FIELD_<varName>. A
				// broken declaration throws IOException, which is reported as an internal error
				// with exit code -2.
				writer.println("\t\t\t" + varName +
					" = UserInputField.readFromObjectString(" +
					"USER_INPUT_FIELD_" + varName + ").readUserInputValue(args);");


				/*
				 * remove enclosing double quotes from the value
				*/
				writer.println("\t\t\tif (" + varName + ".startsWith(\"\\\"\") && " + varName +
					".endsWith(\"\\\"\"))");
				// Strips one pair of enclosing double quotes, so "\"abc\"" becomes abc. Quotes
				// inside the value are kept.
				writer.println("\t\t\t\t" + varName + " = " + varName + ".substring(1, " + varName +
					".length() - 1);");
				writer.println("\t\t}");
				writer.println("\t\tcatch (IOException ie)");
				writer.println("\t\t{");
				writer.println("\t\t\tSystem.out.println(\"*** INTERNAL ERROR: invalid " +
					"user input field object-string declaration for \'" + varName + "\' ***\");");
				writer.println("\t\t\tie.printStackTrace();");
				writer.println("\t\t\tSystem.exit(-2);");
				writer.println("\t\t}");
				writer.println("\t\t");
			}
		}


		/*
		 * ask concurrent users
		*/
		writer.println("\t\t// parse -" + "u argument or ask --> <number of concurrent users>");
		// A null answer exits with -1. The variable i is reused for the -d and -t answers below.
		writer.println("\t\tInteger i = ParseArgs.getIntegerOrAsk(args, \"-u\", " +
			"\"Concurrent Users, <RETURN>=1 : \", new Integer(1));");
		writer.println("\t\tif (i == null)");
		writer.println("\t\t\tSystem.exit(-1);");
		writer.println("\t\telse");
		writer.println("\t\t\tparallelThreads = i.intValue();");
		writer.println("\t\t");


		/*
		 * ask test duration
		*/
		writer.println("\t\t// parse -d argument or ask --> <test duration in seconds>");
		writer.println("\t\ti = ParseArgs.getIntegerOrAsk(args, \"-d\", " +
			"\"Test Duration in Seconds, <RETURN>=30 : \", new Integer(30));");
		writer.println("\t\tif (i == null)");
		writer.println("\t\t\tSystem.exit(-1);");
		writer.println("\t\telse");
		writer.println("\t\t\tmaxTestDuration = i.intValue();");
		writer.println("\t\t");


		/*
		 * ask http request timeout
		*/
		writer.println("\t\t// parse -t argument or ask --> <request timeout in seconds>");
		writer.println("\t\ti = ParseArgs.getIntegerOrAsk(args, \"-t\", " +
			"\"HTTP Request Timeout per URL in Seconds, <RETURN>=60 : \", new Integer(60));");
		writer.println("\t\tif (i == null)");
		writer.println("\t\t\tSystem.exit(-1);");
		writer.println("\t\telse");
		writer.println("\t\t\trequestTimeout = i.intValue();");
		writer.println("\t\t");


		/*
		 * get a proposed name for the log and the result file
		*/
		writer.println("\t\tString genericFileName = PerformanceData.proposeFileName(\"" +
			strippedFileName + "\", parallelThreads);");
		writer.println("\t\t");


		/*
		 * auto configure name of binary result file
		*/
		writer.println("\t\t// auto-configure binary result file");
		// The default result name comes from genericFileName, which includes parallelThreads, so
		// this must follow the -u step. With -nores, resultFile keeps its initial value, and a
		// null there later prints "no result file".
		writer.println("\t\tif (!ParseArgs.hasOption(args, \"-nores\"))");
		writer.println("\t\t{");
		writer.println("\t\t\tString newResultFile = ParseArgs.getString(args, \"-res\");");
		writer.println("\t\t\tif (newResultFile == null)");
		writer.println("\t\t\t\tresultFile = genericFileName + \".prxres\";");
		writer.println("\t\t\telse");
		writer.println("\t\t\t\tresultFile = newResultFile;");
		writer.println("\t\t\tSystem.out.println(\"Result File : \" + resultFile);");
		writer.println("\t\t}");
		writer.println("\t\t");


		/*
		 * ask or autoconfigure name of log file
		*/
		writer.println("\t\t// check if log file desired");
		writer.println("\t\tString logFileName = null;");
		// -nolog takes priority over -log. With neither option the user is asked, and an empty
		// answer means no log file.
		writer.println("\t\tif (!ParseArgs.hasOption(args, \"-nolog\"))");
		writer.println("\t\t{");
		writer.println("\t\t\tif (ParseArgs.hasOption(args, \"-log\"))");
		writer.println("\t\t\t\tlogFileName = genericFileName + \".log\";");
		writer.println("\t\t\telse");
		writer.println("\t\t\t{");
		writer.println("\t\t\t\tString[] yes = { \"yes\", \"y\", \"1\", \"+\" };");
		writer.println("\t\t\t\tString[] no = { \"no\", \"n\", \"0\", \"-\" };");
		writer.println("\t\t\t\tif (ParseArgs.askBoolean(\"Create Log File [y/n], <RETURN>=no : \", " +
			"yes, no, false))");
		writer.println("\t\t\t\t\tlogFileName = genericFileName + \".log\";");
		writer.println("\t\t\t}");
		writer.println("\t\t}");
		writer.println("\t\tif (logFileName != null)");
		writer.println("\t\t{");
		writer.println("\t\t\tSystem.out.println(\"Log File Name  : \" + logFileName);");
		writer.println("\t\t\tlogFile = openLogFile(logFileName);");
		writer.println("\t\t}");
		writer.println("\t\t");


		/*
		 * load embedded PKCS#12 client certificate if available
		*/
		if (pkcs12String != null)
		{
			writer.println("\t\t// load embedded PKCS#12 client certificate");
			writer.println("\t\ttry");
			writer.println("\t\t{");
			writer.println("\t\t\tSystem.out.println();");
			writer.println("\t\t\tSystem.out.println(\"-- embedded PKCS#12 client certificate --\");");


			/*
			 * assign the embedded client certificate string to the new pkcs12Container
			*/
			writer.println("\t\t\tpkcs12Container = new PKCS12Container(pkcs12String);");
			writer.println("\t\t\tSystem.out.println(pkcs12Container.getActiveItem().dump());");
			writer.println("\t\t}");
			writer.println("\t\tcatch (Exception e)");
			writer.println("\t\t{");
			writer.println("\t\t\tSystem.out.println();");
			writer.println("\t\t\tSystem.out.println(\"*** error: unable to load embedded " +
				"PKCS#12 client certificate ***\");");
			writer.println("\t\t\te.printStackTrace();");
			writer.println("\t\t\treturn;");
			writer.println("\t\t}");
			writer.println("\t\t");
		}



		/*
		 * initialize large file cache for XML, SOAP or ASCII requests
		*/
		if (largeASCIIrequestFileCache.getAllFileNames().length > 0)
		{
			writer.println("\t\t// initialize file cache for large XML, SOAP and ASCII requests");
			writer.println("\t\ttry");
			writer.println("\t\t{");


			String[] allFileNames = largeASCIIrequestFileCache.getAllFileNames();


			for (int x = 0; x < allFileNames.length; ++x)
				{
					// Cache constants are numbered from 1: file index 0 reads
					// REQUEST_FILE_CACHE_FILE_1. The trailing comment carries the original file
					// name.
					writer.println("\t\t\trequestFileCache.readFile(REQUEST_FILE_CACHE_FILE_" + (x + 1) + ");\t\t// " + allFileNames[x]);
				}


			writer.println("\t\t}");
			writer.println("\t\tcatch (IOException ie)");
			writer.println("\t\t{");
			writer.println("\t\t\tSystem.out.println(\"*** ERROR: " +
				"UNABLE TO OPEN DATA FILE FOR LARGE ASCII OR XML REQUEST ***\");");
			writer.println("\t\t\tie.printStackTrace();");
			writer.println("\t\t\tSystem.exit(-2);");
			writer.println("\t\t}");
			writer.println("\t\t");
		}



		/*
		 * open readers for all input files
		 */
		ProxySnifferVarSourceDataInstance[] varSourcesTextFile = sourceHandler.getVarSources(2);


		if (varSourcesTextFile.length > 0)
		{
			writer.println("\t\t// initialize input files");
			writer.println("\t\ttry");
			writer.println("\t\t{");


			for (int i = 0; i < varSourcesTextFile.length; ++i)
			{
				ProxySnifferVarSourceTextfile varSource = (ProxySnifferVarSourceTextfile) varSourcesTextFile[i];


				String eofAction = "AbstractInputFileReader.EOF_STOP_READ";


				// An EOF action of 1 reopens the file at its end. Every other value stops reading.
				if (varSource.getEofAction() == 1)
					eofAction = "AbstractInputFileReader.EOF_REOPEN_FILE";


				// sequential line order
				if (varSource.getLineOrder() == 1)
				{
					// Line order 1 writes a sequential reader and 2 a random reader. Any other
					// value writes no reader for this file.
					writer.println("\t\t\t" + varSource.getFilenameAsJavaVar() +
						" = new VarInputFileReader(\""
						+ varSource.getFilename() + "\", \""
						+ StringToJava.convert(varSource.getCommentTag()) + "\", \""
						+ StringToJava.convert(varSource.getVarDelimiter()) + "\", "
						+ eofAction
						+ ", prxCharEncoding);");
					writer.println("\t\t\t" + varSource.getFilenameAsJavaVar() +
						".setTrimValues(" + varSource.trimExtractedVars() + ");");
				}


				// random line order
				if (varSource.getLineOrder() == 2)
				{
					writer.println("\t\t\t" + varSource.getFilenameAsJavaVar() +
						" = new VarRandomInputFileReader(\""
						+ varSource.getFilename() + "\", \""
						+ StringToJava.convert(varSource.getCommentTag()) + "\", \""
						+ StringToJava.convert(varSource.getVarDelimiter()) + "\", "
						+ eofAction
						+ ", prxCharEncoding);");
					writer.println("\t\t\t" + varSource.getFilenameAsJavaVar() +
						".setTrimValues(" + varSource.trimExtractedVars() + ");");
				}
			}


			/*
			 * get lines from global input files
			*/
			ProxySnifferVarSourceTextfile[] varSourcesGlobalScope = sourceHandler.getVarSourceTextfiles(3);


			// Global-scope files are read exactly once, before any user starts, so all users share
			// the same line. Running out of lines at this point is fatal.
			if (varSourcesGlobalScope.length > 0)
			{
				writer.println("\t\t\t");
				writer.println("\t\t\t// read next line from input file: scope = global");

				for (int i = 0; i < varSourcesGlobalScope.length; ++i)
				{
					writer.println("\t\t\tif (!" + varSourcesGlobalScope[i].getFilenameAsJavaVar() +
						".getNextLine())");
					writer.println("\t\t\t{");
					writer.println("\t\t\t\tSystem.out.println(\"*** ERROR: EOF OF GLOBAL INPUT FILE ***\");");
					writer.println("\t\t\t\tSystem.exit(-2);");
					writer.println("\t\t\t}");
				}


				ProxySnifferVar[] vars = varHandler.getVars(3);


				// Sorting by name gives the generated assignments a stable order from one run of
				// the generator to the next.
				ProxySnifferVarHandler.sortByName(vars);


				/*
				 * for each global var
				*/
				for (int i = 0; i < vars.length; ++i)
				{
					ProxySnifferVarExtractorDataInstance[] varExtractorsGlobalScope = vars[i].getVarExtractors(30);


					/*
					 * process all input file extractors
					*/
					for (int j = 0; j < varExtractorsGlobalScope.length; ++j)
					{
						// Each extractor returned here is cast to an input file extractor, and its
						// source key must name a text file source.
						ProxySnifferVarExtractorInputFile varExtractorInputFile = (ProxySnifferVarExtractorInputFile) varExtractorsGlobalScope[j];
						ProxySnifferVarSourceTextfile varSourceTextfile = (ProxySnifferVarSourceTextfile) sourceHandler.getVarSource(varExtractorInputFile.getVarSourceKey());


						// Assigns the given column of the line just read to the global var.
						writer.println("\t\t\t" + vars[i].getName() + " = " +
							varSourceTextfile.getFilenameAsJavaVar() + ".getLineVar(" +
							varExtractorInputFile.getLineColumn() + ");");
					}
				}
			}


			writer.println("\t\t}");
			writer.println("\t\tcatch (IOException ie)");
			writer.println("\t\t{");
			writer.println("\t\t\tSystem.out.println(\"*** ERROR: UNABLE TO OPEN INPUT FILE ***\");");
			writer.println("\t\t\tie.printStackTrace();");
			writer.println("\t\t\tSystem.exit(-2);");
			writer.println("\t\t}");
			writer.println("\t\t");
		}


		/*
		 * read and parse pkcs12auth certificate table
		*/
		if (pkcs12Option == true)
		{
			writer.println("\t\t// pkcs#12 certificate input zip-file");
			writer.println("\t\ttry");
			writer.println("\t\t{");
			// The certificate zip name is fixed, and a missing or unreadable file exits with -2.
			writer.println("\t\t\tpkcs12auth_certs = new VarInputFileZipTable(\"pkcs12certs.zip\");");
			writer.println("\t\t}");
			writer.println("\t\t");
			writer.println("\t\tcatch (IOException ie)");
			writer.println("\t\t{");
			writer.println("\t\t\tSystem.out.println(\"*** ERROR: UNABLE TO OPEN INPUT FILE \" + " +
				"\"pkcs12certs.zip\" + \" ***\");");
			writer.println("\t\t\tSystem.out.println(\"Hint: please zip pkcs12certs.zip, pkcs12auth.txt and " +
				"the class file to one zip.\");");
			writer.println("\t\t\tie.printStackTrace();");
			writer.println("\t\t\tSystem.exit(-2);");
			writer.println("\t\t}");
			writer.println("\t\t");
		}
		
		
		/*
		 * add code to read kerberos server entries from config file
		*/
		if (kerberosConfig != null)
		{
			writer.println("\t\t// load and verify kerberos configuration");
			writer.println("\t\ttry");
			writer.println("\t\t{");
			// The configuration is loaded and activated first. Then krb5.conf and
			// krb5LoginModule.conf must both exist in the working directory, or the program exits
			// with -2.
			writer.println("\t\t\tcommonKerberosConfig = new KerberosConfig();");
			writer.println("\t\t\tcommonKerberosConfig.readObjectFromFile(new File(KERBEROS_CONFIG_FILE));");  
			writer.println("\t\t\tcommonKerberosConfig.setActive(true);");
			writer.println("\t\t}");
			writer.println("\t\tcatch (IOException ie)");
			writer.println("\t\t{");
			writer.println("\t\t\tSystem.out.println(\"*** ERROR: UNABLE TO READ KERBEROS CONFIGURATION " +
				"FILE \" + KERBEROS_CONFIG_FILE + \" ***\");");
			writer.println("\t\t\tie.printStackTrace();");
			writer.println("\t\t\tSystem.exit(-2);");
			writer.println("\t\t}");
			
			
			/*
			 * add code to ensure that krb5.conf & krb5LoginModule.conf exist in the working directory
			*/
			writer.println("\t\tFile krb5File = new File(\"krb5.conf\");");
			writer.println("\t\tif (!krb5File.exists())");
			writer.println("\t\t{");
			writer.println("\t\t\tSystem.out.println(\"*** ERROR: KERBEROS FILE krb5.conf NOT FOUND " +
				"IN WORKING DIRECTORY ***\");");
			writer.println("\t\t\tSystem.exit(-2);");
			writer.println("\t\t}");
			writer.println("\t\tFile krb5LoginModuleFile = new File(\"krb5LoginModule.conf\");");
			writer.println("\t\tif (!krb5LoginModuleFile.exists())");
			writer.println("\t\t{");
			writer.println("\t\t\tSystem.out.println(\"*** ERROR: KERBEROS FILE krb5LoginModule.conf " +
				"NOT FOUND IN WORKING DIRECTORY ***\");");
			writer.println("\t\t\tSystem.exit(-2);");
			writer.println("\t\t}");
			writer.println("\t\t");
		}
		
		
		/*
		 * print some information about given program arguments to standard output device
		*/
		writer.println("\t\t// display common arguments at console output");
		writer.println("\t\tSystem.out.println();");


		/*
		 * display user input fields
		*/

		// write source code
		if (varSources.length > 0)
		{
			for (int i = 0; i < varSources.length; ++i)
			{
				ProxySnifferVarSourceUserInputField varSource = (ProxySnifferVarSourceUserInputField) varSources[i];
				String varName = varSource.getVarName();
				String varLabelText = varSource.getVarLabelText();
				String defaultValue = varSource.getDefaultValue();


				writer.println("\t\tSystem.out.println(\"# " + StringToJava.convert(varLabelText) +
					" = \" + " + varName + ");");
			}
		}


		/*
		 * continue to display common arguments
		*/
		writer.println("\t\tSystem.out.println(\"# concurrent users = \" + parallelThreads);");
		writer.println("\t\tSystem.out.print(\"# planned test duration = \");");
		// A duration of 0 is shown as unlimited, matching the help text.
		writer.println("\t\tif (maxTestDuration == 0)");
		writer.println("\t\t\tSystem.out.println(\"unlimited\");");
		writer.println("\t\telse");
		writer.println("\t\t\tSystem.out.println(\"\" + maxTestDuration + \" seconds\");");
		writer.println("\t\tSystem.out.println(\"# http request timeout = \" + requestTimeout + \" seconds\");");
		writer.println("\t\tSystem.out.println(\"# startup delay = \" + startupDelay + \" milliseconds\");");
		writer.println("\t\tSystem.out.println(\"# statistic sampling interval = \" + samplingInterval + \" seconds\");");
		writer.println("\t\tSystem.out.println(\"# additional sampling rate per web page call = \" + percentilePageSampling + \" %\");");
		writer.println("\t\tSystem.out.println(\"# additional sampling rate per url call = \" + percentileUrlSampling + \" %\");");
		writer.println("\t\tSystem.out.println(\"# extended sampling level per url call = \" + PerformanceDataTickExtension.extTypeToString(percentileUrlSamplingAddOption).toLowerCase());");
		writer.println("\t\tSystem.out.print(\"# max loops per user = \");");
		writer.println("\t\tif (maxLoops == 0)");
		writer.println("\t\t\tSystem.out.println(\"unlimited\");");
		writer.println("\t\telse");
		writer.println("\t\t\tSystem.out.println(\"\" + maxLoops + \" loops\");");
		writer.println("\t\tif (downlinkBandwidth > 0)");
		writer.println("\t\t\tSystem.out.println(\"# max downlink bandwidth per user = \" + downlinkBandwidth + \" kbps\");");
		writer.println("\t\tif (uplinkBandwidth > 0)");
		writer.println("\t\t\tSystem.out.println(\"# max uplink bandwidth per user = \" + uplinkBandwidth + \" kbps\");");
		writer.println("\t\tSystem.out.println(\"# http protocol version = v\" + httpProtocolVersion);");
		writer.println("\t\tSystem.out.println(\"# ssl protocol version = \" + sslProtocolVersion);");
		// A cache timeout of 0 means the SSL session cache is disabled.
		writer.println("\t\tif (sslSessionCacheTimeout != 0)");
		writer.println("\t\t\tSystem.out.println(\"# ssl session cache timeout = \" + sslSessionCacheTimeout + \" seconds\");");
		writer.println("\t\telse");
		writer.println("\t\t\tSystem.out.println(\"# ssl session cache disabled\");");
		writer.println("\t\tif (resultFile != null)");
		writer.println("\t\t\tSystem.out.println(\"# result file = \" + resultFile);");
		writer.println("\t\telse");
		writer.println("\t\t\tSystem.out.println(\"# no result file\");");
		writer.println("\t\tif (logFile != null)");
		writer.println("\t\t\tSystem.out.println(\"# log file = \" + getLogFileName());");
		writer.println("\t\telse");
		writer.println("\t\t\tSystem.out.println(\"# no log file\");");
		writer.println("\t\tif (debugLoops)");
		writer.println("\t\t\tSystem.out.println(\"# debug loops\");");
		writer.println("\t\tif (debugHttp)");
		writer.println("\t\t\tSystem.out.println(\"# debug http protocol headers\");");
		writer.println("\t\tif (debugContent)");
		writer.println("\t\t\tSystem.out.println(\"# debug http content data\");");
		writer.println("\t\tif (debugCookies)");
		writer.println("\t\t\tSystem.out.println(\"# debug cookies\");");
		writer.println("\t\tif (debugKeepAlive)");
		writer.println("\t\t\tSystem.out.println(\"# debug keep-alive (socket pool)\");");
		writer.println("\t\tif (debugSsl)");
		writer.println("\t\t\tSystem.out.println(\"# debug ssl (https)\");");


		/*
		 * display the names of all input files
		*/
		for (int i = 0; i < varSourcesTextFile.length; ++i)
		{
			ProxySnifferVarSourceTextfile varSource = (ProxySnifferVarSourceTextfile) varSourcesTextFile[i];


			writer.println("\t\tSystem.out.println(\"# input file = " + varSource.getFilename() +
				", file scope = " + varSource.getFileScopeText() + "\");");
		}


		/*
		 * display all global vars
		*/
		ProxySnifferVar[] vars = varHandler.getVars(3);


		ProxySnifferVarHandler.sortByName(vars);


		// for each global var
		for (int i = 0; i < vars.length; ++i)
		{
			// Vars with initial value type 3 are held in a companion field named <var>_AtomicLong,
			// which is printed through longValue(). All others are printed directly.
			if (vars[i].getInitialValueType() == 3)
				writer.println("\t\tSystem.out.println(\"# global var " +
					vars[i].getName() + " = \" + " + vars[i].getName() +
					"_AtomicLong.longValue());");
			else
				writer.println("\t\tSystem.out.println(\"# global var " +
					vars[i].getName() + " = \" + " + vars[i].getName() + ");");
		}


		writer.println("\t\tSystem.out.println();");


		/*
		 * read external param file
		*/
		if (externalParamFile.getParamCount() > 0)
		{
			writer.println("");
			writer.println("");
			writer.println("\t\t// read external param file");
			writer.println("\t\ttry");
			writer.println("\t\t{");
			// The param file is read only if the generator had external params. A read failure
			// exits with -1.
			writer.println("\t\t\texternalParamFile = new ExternalParamFile(EXTERNAL_PARAM_FILE);");
			writer.println("\t\t\texternalParamFile.read();");
			writer.println("\t\t}");
			writer.println("\t\tcatch (Exception e)");
			writer.println("\t\t{");
			writer.println("\t\t\tSystem.out.println(\"*** error - unable to read external param file \'\" + EXTERNAL_PARAM_FILE + \"\'\");");
			writer.println("\t\t\tSystem.out.println(\"make sure that this file is zipped together with the compiled class\");");
			writer.println("\t\t\te.printStackTrace();");
			writer.println("\t\t\tSystem.exit(-1);");
			writer.println("\t\t}");
		}



		/*
		 * The load test program is ready to start.
		*/
		writer.println("\t\t");
		writer.println("\t\t");
		writer.println("\t\t");
		writer.println("\t\t// --------------------------");
		writer.println("\t\t// *** start of load test ***");
		writer.println("\t\t// --------------------------");
		writer.println("\t\t");
		writer.println("\t\t");


		/*
		 * init performance data
		*/
		writer.println("\t\t// initialize performance data");
		writer.println("\t\t// ---------------------------");
		// These counts are fixed into the generated program when it is created. Changing execute()
		// by hand means changing them too, as the emitted comments say.
		writer.println("\t\tfinal int PAGE_BREAKS = " + pageBreakCount + ";" +
			"  // number of page breaks in execute()  - modify " +
			"this value if you add or delete some page breaks");
		writer.println("\t\tfinal int MAX_THREAD_STEPS = " + maxThreadSteps + ";" +
			"  // number of URL requests in execute() - modify " +
			"this value if you add or delete some requests");


		/*
		 * create new performance data
		*/
		writer.println("\t\tperformanceData = new PerformanceData(PAGE_BREAKS," +
			" MAX_THREAD_STEPS, parallelThreads, " +
			"maxTestDuration, maxLoops, httpProtocolVersion, startupDelay, " +
			"requestTimeout, samplingInterval, percentilePageSampling, " +
			"percentileUrlSampling, percentileUrlSamplingAddOption);");
		// The stripped script name becomes the info text of the result.
		writer.println("\t\tperformanceData.setInfoText(\"" + strippedFileName + "\");");
		writer.println("\t\tperformanceData.setExecutorsAnnotation(testRunAnnotation);");


		/*
		 * display proxy information together with a warning
		*/
		if (nextProxyConfig != null)
		{
			// Proxy details and the proxy warning are added only when a next proxy was configured
			// at generation time.
			writer.println("\t\tperformanceData.setProxyInfo(proxyHttpHost, proxyHttpPort, " +
				"proxyHttpsHost, proxyHttpsPort);");
			writer.println("\t\tperformanceData.addTestDescription(\"*** warning: loadtest via proxy ***\");");
		}


		/*
		 * display content checking info w/warning
		*/
		if (contentTestAlgorithm == 2)
			writer.println("\t\tperformanceData.addTestDescription(\"*** warning: url content test disabled ***\");");


		/*
		 * Add test description for all inner loops
		*/
		InnerLoopStackStatisticItem[] stackStatisticItems = innerLoopStackStatistic.getStatistic();


		for (int i = 0; i < stackStatisticItems.length; ++i)
		{
			if (stackStatisticItems[i].getInnerLoop().isEnablePacing() == true)
			{
				// The description is escaped with StringToJava.convert because it is placed inside
				// a generated string literal. The page numbers are inserted as plain numbers.
				String pacingText = "in inner loop - page #" + stackStatisticItems[i].getStartPageNumber() +
					" to page #" + stackStatisticItems[i].getEndPageNumber();


				/*
				 * use optional loop description when available
				*/
				if (stackStatisticItems[i].getInnerLoop().getLoopDescription().length() > 0)
					pacingText += " (" + StringToJava.convert(
						stackStatisticItems[i].getInnerLoop().getLoopDescription()) + ")";


				pacingText += " ***";


				// fixed pacing time
				if (stackStatisticItems[i].getInnerLoop().getPacingType() == 1)
				{
					int pacingTime = stackStatisticItems[i].getInnerLoop().getFixedPacingTime();


					writer.println("\t\tperformanceData.addTestDescription(\"*** " +
						pacingTime + " sec. pacing " + pacingText + "\");");
				}


				// pacing time taken from a var
				if (stackStatisticItems[i].getInnerLoop().getPacingType() == 2)
				{
					String varPacingTimeVarName = stackStatisticItems[i].getInnerLoop().getVarPacingTimeVarName();
						boolean isGlobalVar = false;
						// A var the handler does not know counts as non-global.
						ProxySnifferVar var = varHandler.getVar(varPacingTimeVarName);


						if (var != null)
							isGlobalVar = (var.getScope() == 3);


					// A global var's pacing value can be printed at run time. For any other var
					// the description shows the literal placeholder {$name} instead.
					if (isGlobalVar == true)
						writer.println("\t\tperformanceData.addTestDescription(\"*** \" + " + varPacingTimeVarName +
							" + \" sec. pacing " + pacingText + "\");");
					else
						writer.println("\t\tperformanceData.addTestDescription(\"*** {$" +
							varPacingTimeVarName + "} sec. pacing " + pacingText + "\");");
				}
			}
			else
			{
				/*
				 * inner loop without pacing
				*/


				String pacingText = "*** inner loop - page #" + stackStatisticItems[i].getStartPageNumber() + " to page #" +
					stackStatisticItems[i].getEndPageNumber();


				/*
				 * use optional loop description when available
				*/


				if (stackStatisticItems[i].getInnerLoop().getLoopDescription().length() > 0)
					pacingText += " (" + StringToJava.convert(stackStatisticItems[i].getInnerLoop().getLoopDescription()) + ")";


				pacingText += " ***";			// append enough asterisks


				writer.println("\t\tperformanceData.addTestDescription(\"" + pacingText + "\");");
			}
		}


		writer.println("\t\tperformanceData.setResultFileName(resultFile);");
		writer.println("\t\tperformanceData.setDumpStream(System.out, \"# \");");
		
		
		/*
		 * set maximum number of error snapshots per URL
		*/
		writer.println("\t\tperformanceData.setMaxErrorSnapshots(maxErrorSnapshots);\t\t" +
			"// 0 = unlimited");
		
		
		/*
		 * set maximum memory for error snapshots
		*/
		writer.println("\t\tif (maxErrorSnapshotMemory >= 0)");
		// Converts megabytes to bytes, for example 20 * 1048576 = 20971520. A negative value such
		// as -1 skips the call entirely.
		writer.println("\t\t\tperformanceData.setMaxErrorSnapshotsMemory" +
			"(maxErrorSnapshotMemory * 1048576l);\t\t// value in bytes");


		/*
		 * display warning if network bandwidth per user in kbps is limited
		*/
		writer.println("\t\t");
		// The warning appears when either direction is non-zero. The console listing above only
		// prints values greater than zero.
		writer.println("\t\tif ((downlinkBandwidth != 0) || (uplinkBandwidth != 0))");
		writer.println("\t\t{");
		writer.println("\t\t\tString downlinkBandwidthStr = \"unlimited\";");
		writer.println("\t\t\tString uplinkBandwidthStr = \"unlimited\";");
		writer.println("\t\t\t");
		writer.println("\t\t\tif (downlinkBandwidth != 0)");
		writer.println("\t\t\t\tdownlinkBandwidthStr = \"\" + downlinkBandwidth + \" kbps\";");
		writer.println("\t\t\tif (uplinkBandwidth != 0)");
		writer.println("\t\t\t\tuplinkBandwidthStr = \"\" + uplinkBandwidth + \" kbps\";");
		writer.println("\t\t\t");
		writer.println("\t\t\tperformanceData.addTestDescription(\"*** warning: " +
			"max. network bandwidth per user limited. downlink = \" + downlinkBandwidthStr + " +
			"\", uplink = \" + uplinkBandwidthStr + \" ***\");");
		writer.println("\t\t}");
		writer.println("\t\t");


		/*
		 * display warning if additional sampling rate per url call and extended option is used
		*/
		writer.println("\t\tif ((percentileUrlSamplingAddOption != PerformanceDataTickExtension.EXT_TYPE_NOTYPE) && " +
			"(percentileUrlSampling > 0))");
		// This warns only when an extended option is set and URL sampling is also above 0 percent.
		writer.println("\t\t\tperformanceData.addTestDescription(\"*** warning: option \\\"\" + " +
			"PerformanceDataTickExtension.extTypeToString(percentileUrlSamplingAddOption).toLowerCase() + " +
			"\"\\\" enabled for additional sampling rate per URL call ***\");");


		/*
		 * display warnings for debug loops|http|content|cookies... enabled
		*/
		writer.println("\t\tif (debugLoops)");
		writer.println("\t\t\tperformanceData.addTestDescription(\"*** warning: debug loops enabled ***\");");
		writer.println("\t\tif (debugHttp)");
		writer.println("\t\t\tperformanceData.addTestDescription(\"*** warning: debug http " +
			"protocol headers enabled ***\");");
		writer.println("\t\tif (debugContent)");
		writer.println("\t\t\tperformanceData.addTestDescription(\"*** warning: debug http " +
			"content data enabled ***\");");
		writer.println("\t\tif (debugCookies)");
		writer.println("\t\t\tperformanceData.addTestDescription(\"*** warning: debug cookies enabled ***\");");
		writer.println("\t\tif (debugKeepAlive)");
		writer.println("\t\t\tperformanceData.addTestDescription(\"*** warning: debug keep-alive enabled ***\");");
		writer.println("\t\tif (debugSsl)");
		writer.println("\t\t\tperformanceData.addTestDescription(\"*** warning: debug ssl (https) enabled ***\");");


		/*
		 * display warning if ssl protocol version is fixed
		*/
		writer.println("\t\tif (!sslProtocolVersion.equalsIgnoreCase(\"all\"))");
		writer.println("\t\t\tperformanceData.addTestDescription(\"*** warning: ssl protocol version fixed " +
			"to \" + sslProtocolVersion + \" ***\");");


		/*
		 * display warning if SSL session cache is disabled
		*/
		writer.println("\t\tif (sslSessionCacheTimeout == 0)");
		writer.println("\t\t\tperformanceData.addTestDescription(\"*** warning: ssl session cache disabled ***\");");


		/*
		 * display warning if single user mode is enabled
		*/
		writer.println("\t\tif (singleUserMode)");
		writer.println("\t\t{");
		// The single user warning goes both to the console and into the test description.
		writer.println("\t\t\tString singleUserModeWarning = \"*** warning: single user mode enabled ***\";");
		writer.println("\t\t\tSystem.out.println(singleUserModeWarning);");
		writer.println("\t\t\tperformanceData.addTestDescription(singleUserModeWarning);");
		writer.println("\t\t}");


		/*
		 * add all user input fields
		*/
		if (varSources.length > 0)
		{
			for (int i = 0; i < varSources.length; ++i)
			{
				ProxySnifferVarSourceUserInputField varSource = (ProxySnifferVarSourceUserInputField) varSources[i];
				String varName = varSource.getVarName();
				String varLabelText = varSource.getVarLabelText();
				String defaultValue = varSource.getDefaultValue();


				// User input fields are recorded under their label text together with the value
				// actually used.
				writer.println("\t\tperformanceData.addUserInputField(\""
					+ StringToJava.convert(varLabelText) + "\", " + varName + ");" + "\t\t" +
					"// add user input field name and value to performance data");
			}
		}


		writer.println("\t\t");
		writer.println("\t\t");


		/*
		 * ready to start the load test...
		*/
		writer.println("\t\t// ready to start load test...");
		// Both arrays are created and filled with null and false before initRemote and
		// setThreadStepObjects receive them. Those receivers hold the same arrays that the start
		// loop fills in later.
		writer.println("\t\tfLoadTest = new " + strippedFileName + "[parallelThreads];");
		writer.println("\t\tfor (int x = 0; x < parallelThreads; x++)");
		writer.println("\t\t\tfLoadTest[x] = null;");
		writer.println("\t\tperformanceData.setThreadStepObjects(fLoadTest);");
		// A slot becomes true only when its thread reports done. The wait loop below ends normally
		// only after every slot is true.
		writer.println("\t\tthreadDone = new boolean[parallelThreads];");
		writer.println("\t\tfor (int x = 0; x < parallelThreads; x++)");
		writer.println("\t\t\tthreadDone[x] = false;");
		writer.println("\t\t");
		writer.println("\t\t// ... but init first remote interface ...");
		writer.println("\t\tinitRemote(args, fLoadTest, threadDone, performanceData);");


		/*
		 * init multihomed
		*/
		writer.println("\t\t");
		writer.println("\t\t// ... and check multihomed option ...");
		writer.println("\t\tinitMultihomed(args);");
		writer.println("\t\t");


		/*
		 * add dynaTrace session ID
		*/
		writer.println("\t\t// ... and add dynaTrace session ID to load test result - if available ...");
		writer.println("\t\tinitDynaTrace();");
		writer.println("\t\t");


		/*
		 * start collecting external measuring agent data
		*/
		writer.println("\t\t// ... and start collecting external data from measuring agents  ...");
		writer.println("\t\tstartCollectExternalMeasuringAgents(args, samplingInterval, debugLoops);");
		writer.println("\t\t");
		writer.println("\t\t");


		/*
		 * calculate sampling offset for cluster jobs (time shift per cluster member)
		*/
		writer.println("\t\t// calculate sampling offset and virtual user startup offset for cluster jobs " +
			"(time shift per cluster member)");
		writer.println("\t\tint samplingTimeshift = 0;\t// value in seconds");
		// -nosdelayCluster turns off both the sampling shift and the startup offset. A single
		// member, or a negative local id, gets neither.
		writer.println("\t\tif (!ParseArgs.hasOption(args, \"-nosdelayCluster\"))");
		writer.println("\t\t{");
		writer.println("\t\t\tif ((getClusterTotalMemberCount() > 1) && (getClusterMemberLocalId() >= 0))");
		writer.println("\t\t\t{");
		// The cluster sampling shift spreads this member's snapshots evenly over one sampling
		// interval. It divides in float so the fraction survives until Math.round. For example, an
		// interval of 15 s with 4 members gives local id 3 a shift of round(3.75 * 3) =
		// round(11.25) = 11 seconds.
		writer.println("\t\t\t\tsamplingTimeshift = Math.round(((float) samplingInterval / " +
			"(float) getClusterTotalMemberCount()) * (float) getClusterMemberLocalId());");
		writer.println("\t\t\t\tSystem.out.println(\"# samplingTimeshift = \" + samplingTimeshift + " +
			"\" seconds\");");
		writer.println("\t\t\t\t");


		/*
		 * calculate timeshift offset for load test startup
		*/
		writer.println("\t\t\t\tlong startupDelayOffset = (startupDelay / ((long) getClusterTotalMemberCount()))" +
			" * ((long) getClusterMemberLocalId());");
		// The startup offset printed here uses long arithmetic and divides before it multiplies,
		// so the remainder is dropped first. With 200 ms and 4 members, id 3 waits 50 * 3 = 150
		// ms. With 200 ms and 3 members, id 2 waits 66 * 2 = 132 ms, not 133.
		writer.println("\t\t\t\tSystem.out.println(\"# startupDelayTimeshift = \" + startupDelayOffset + " +
			"\" milliseconds\");");
		writer.println("\t\t\t\tSystem.out.println();");


		/*
		 * wait for offset time calculated by cluster member local id
		*/
		writer.println("\t\t\t\tif (startupDelayOffset > 0)");
		writer.println("\t\t\t\t{");
		writer.println("\t\t\t\t\ttry");
		writer.println("\t\t\t\t\t{");
		// Waits of up to 3000 ms are one plain sleep. Longer waits poll in 100 ms steps, so a
		// remote abort ends the wait within about 100 ms instead of after the full offset.
		writer.println("\t\t\t\t\t\tif (startupDelayOffset <= 3000)");
		writer.println("\t\t\t\t\t\t\tThread.currentThread().sleep(startupDelayOffset);");
		writer.println("\t\t\t\t\t\telse");
		writer.println("\t\t\t\t\t\t{");
		writer.println("\t\t\t\t\t\t\tlong startupDelayOffsetStarted = System.currentTimeMillis();");
		writer.println("\t\t\t\t\t\t\twhile (true)");
		writer.println("\t\t\t\t\t\t\t{");
		writer.println("\t\t\t\t\t\t\t\tif (abortedByRemote())");
		writer.println("\t\t\t\t\t\t\t\t\tbreak;");
		writer.println("\t\t\t\t\t\t\t\tif ((System.currentTimeMillis() - startupDelayOffsetStarted) " +
			">= startupDelayOffset)");
		writer.println("\t\t\t\t\t\t\t\t\tbreak;");
		writer.println("\t\t\t\t\t\t\t\tThread.currentThread().sleep(100);");
		writer.println("\t\t\t\t\t\t\t}");
		writer.println("\t\t\t\t\t\t}");
		writer.println("\t\t\t\t\t}");
		writer.println("\t\t\t\t\tcatch (InterruptedException ie) {}");
		writer.println("\t\t\t\t}");
		writer.println("\t\t\t}");
		writer.println("\t\t}");
		writer.println("\t\t");
		writer.println("\t\t");
		writer.println("\t\t// start virtual users as threads");
		writer.println("\t\t// ------------------------------");
		// The start time, first snapshot and snapshot shift are set before any user thread starts.
		// The shift is applied after that first snapshot.
		writer.println("\t\ttestDurationStart = System.currentTimeMillis();");
		writer.println("\t\tperformanceData.setStartDate();");
		writer.println("\t\tperformanceData.addSnapshot();");
		writer.println("\t\tperformanceData.setSnapshotsTimeshift(samplingTimeshift);");
		writer.println("\t\tperformanceData.setEndDate();");


		/*
		 * get and initialize all global constructed plug-ins
		*/
		ProxySnifferVarSourceLoadtestPlugin[] pluginsByConstructScope = sourceHandler.getPluginsByConstructScope(1);


		if (pluginsByConstructScope.length > 0)
		{
			writer.println("\t\t");
			writer.println("\t\t// initialize all global constructed plug-ins");
			// globalPluginContext is declared in main's outer block and only when global
			// constructed plug-ins exist. The end-of-test plug-in code in the abort branch and
			// after the wait loop is emitted under the same condition, so every reference to it
			// compiles. The context gets its own instance of the generated class, built with the
			// no-argument constructor.
			writer.println("\t\tLoadtestPluginContext globalPluginContext = new LoadtestPluginContext(prxVersion, prxCharEncoding, new " + strippedFileName + "());");
			writer.println("\t\ttry");
			writer.println("\t\t{");


			for (int i = 0; i < pluginsByConstructScope.length; ++i)
			{
				if (i > 0)
					writer.println("\t\t\t");


				writer.println("\t\t\t// define object for plug-in #" + pluginsByConstructScope[i].getPluginNr() + " and call plug-in constructor");
				// The loop index is added to the local name so several plug-ins can be loaded
				// inside one try block without clashing names.
				writer.println("\t\t\tClass pluginClass" + i + " = Class.forName(\"" + pluginsByConstructScope[i].getPluginClassName() + "\");");
				writer.println("\t\t\t" + getLoadTestPluginObjectName(pluginsByConstructScope[i]) + " = pluginClass" + i + ".newInstance();");
				// Every globally constructed plug-in is constructed here. Only those with exec
				// scope 1 and "executed before" set also run now. Those with exec scope 1 and the
				// flag cleared run at test end. Any other exec scope is constructed but not
				// executed by main.
				writer.println("\t\t\t((GenericPluginInterface) " + getLoadTestPluginObjectName(pluginsByConstructScope[i]) + ").construct(globalPluginContext);");


				// Input parameters are set from vars just before execute, and output parameters
				// are copied back to vars just after. The values therefore exist before any user
				// thread starts.
				if (pluginsByConstructScope[i].getExecScope() == 1)
				{
					if (pluginsByConstructScope[i].isExecutedBefore() == true)
					{
						writer.println("\t\t\t");
						writer.println("\t\t\t// execute plug-in #" + pluginsByConstructScope[i].getPluginNr() + " at start of load test");


						ProxySnifferVarAssignerLoadtestPlugin[] varAssigners = varHandler.getLoadtestPluginVarAssigners(pluginsByConstructScope[i].getUniqueKey());


						// assign input parameters
						for (int j = 0; j < varAssigners.length; ++j)
							writer.println("\t\t\t((GenericPluginInterface) " + getLoadTestPluginObjectName(pluginsByConstructScope[i]) + ").setInputParameter(" + varAssigners[j].getInputParamNr() + ", " + varAssigners[j].getVarName() + ");" + "\t\t// set plug-in input parameter");


						writer.println("\t\t\t((GenericPluginInterface) " + getLoadTestPluginObjectName(pluginsByConstructScope[i]) + ").execute(globalPluginContext);" + "\t\t\t// execute plug-in");
						writer.println("\t\t\tif (((GenericPluginInterface) " + getLoadTestPluginObjectName(pluginsByConstructScope[i]) + ").getLogVector() != null)" + "\t\t\t// dump plug-in log");
						writer.println("\t\t\t\t((GenericPluginInterface) " + getLoadTestPluginObjectName(pluginsByConstructScope[i]) + ").getLogVector().dumpLog(System.out);");


						ProxySnifferVarExtractorLoadtestPlugin[] varExtractors = varHandler.getLoadtestPluginVarExtractors(pluginsByConstructScope[i].getUniqueKey());


						for (int j = 0; j < varExtractors.length; ++j)
							writer.println("\t\t\t" + varExtractors[j].getVarName() + " = (String) ((GenericPluginInterface) " + getLoadTestPluginObjectName(pluginsByConstructScope[i]) + ").getOutputParameter(" + varExtractors[j].getOutputParameterNr() + ");" + "\t\t// get plug-in output parameter");
					}
				}
			}


			writer.println("\t\t}");


			// Any exception from loading, constructing or executing a plug-in at test start lands
			// here. It is reported as a class load failure and exits with -2.
			writer.println("\t\tcatch (Exception classException)");
			writer.println("\t\t{");
			writer.println("\t\t\tSystem.out.println(\"*** ERROR: UNABLE TO LOAD CLASS FOR PLUG-IN ***\");");
			writer.println("\t\t\tclassException.printStackTrace();");
			writer.println("\t\t\tSystem.exit(-2);");
			writer.println("\t\t}");
			writer.println("\t\t");
		}


		writer.println("\t\tfor (int x = 0; x < parallelThreads; x++)");
		writer.println("\t\t{");
		writer.println("\t\t\t// set thread name");
		writer.println("\t\t\tString threadName = \"\" + x;");
		// Builds a fixed seven-character thread name: the decimal index is right-aligned and the
		// front is filled from THREAD_NAME. For example, x = 42 takes the first 5 characters of
		// THREAD_NAME and appends "42". This only works while the index has at most 7 digits and
		// THREAD_NAME has at least 7 - digits characters.
		writer.println("\t\t\tthreadName = THREAD_NAME.substring(0, 7 - threadName.length()) + threadName;");
		writer.println("\t\t\t");
		writer.println("\t\t\t");
		writer.println("\t\t\t// start load test thread");
		writer.println("\t\t\t// ----------------------");
		writer.println("\t\t\tfLoadTest[x] = new " + strippedFileName + "(maxLoops, requestTimeout, x);");
		writer.println("\t\t\tThread t = new Thread(fLoadTest[x]);");
		writer.println("\t\t\tt.setName(threadName);");
		writer.println("\t\t\tt.start();");
		writer.println("\t\t\tSystem.out.println(\"# --- thread \" + x + " +
			"\" created --- \" + ZoneTime.dateToShortString() + \" ---\");");
		// Aborts are checked after each thread starts and again after each delay, so no further
		// users are created once an abort is seen.
		writer.println("\t\t\tif (abortedByRemote() || abortedByEofInputFile())");
		writer.println("\t\t\t\tbreak;");
		writer.println("\t\t\t");
		writer.println("\t\t\t");
		writer.println("\t\t\t// startup delay for next thread");
		writer.println("\t\t\t// -----------------------------");
		writer.println("\t\t\ttry");
		writer.println("\t\t\t{");
		writer.println("\t\t\t\tif (!singleUserMode)   // create concurrent users");
		writer.println("\t\t\t\t{");
		// This is the same split as the cluster offset. Delays up to 3000 ms are one sleep. Longer
		// delays poll every 100 ms so a remote or end-of-input-file abort stops the ramp-up early,
		// and they also keep taking snapshots while they wait.
		writer.println("\t\t\t\t\tif (startupDelay <= 3000)");
		writer.println("\t\t\t\t\t\tThread.currentThread().sleep(startupDelay);");
		writer.println("\t\t\t\t\telse");
		writer.println("\t\t\t\t\t{");
		writer.println("\t\t\t\t\t\tlong startupDelayStartTime = System.currentTimeMillis();");
		writer.println("\t\t\t\t\t\twhile (true)");
		writer.println("\t\t\t\t\t\t{");
		writer.println("\t\t\t\t\t\t\tif (abortedByRemote() || abortedByEofInputFile())");
		writer.println("\t\t\t\t\t\t\t\tbreak;");
		writer.println("\t\t\t\t\t\t\tif ((System.currentTimeMillis() - startupDelayStartTime) >= startupDelay)");
		writer.println("\t\t\t\t\t\t\t\tbreak;");
		writer.println("\t\t\t\t\t\t\t");
		writer.println("\t\t\t\t\t\t\tThread.currentThread().sleep(100);");
		writer.println("\t\t\t\t\t\t\t");


		/*
		 * update statistic all "sampling interval" seconds
		*/


		writer.println("\t\t\t\t\t\t\t// display and sample temporary performance data all \"sampling interval\" seconds");
		// Elapsed time is cut to whole seconds before the compare. With samplingInterval = 15,
		// 14999 ms counts as 14 and takes no snapshot; 15000 ms counts as 15 and takes one.
		writer.println("\t\t\t\t\t\t\tif (((System.currentTimeMillis() - performanceData.getLastSnapshotTime()) / 1000) >= samplingInterval)");
		writer.println("\t\t\t\t\t\t\t{");
		writer.println("\t\t\t\t\t\t\t\tperformanceData.addSnapshot();");
		writer.println("\t\t\t\t\t\t\t\tperformanceData.setEndDate();");
		writer.println("\t\t\t\t\t\t\t}");
		writer.println("\t\t\t\t\t\t}");
		writer.println("\t\t\t\t\t}");
		writer.println("\t\t\t\t}");
		writer.println("\t\t\t\telse");
		// In single user mode the loop joins each thread before it starts the next one. Users
		// therefore run one after another, and the startup delay and the snapshots in the delay
		// loop are skipped.
		writer.println("\t\t\t\t\tt.join();   // single user mode");
		writer.println("\t\t\t}");
		// An interrupt during the startup delay stops creating users, and the program goes
		// straight to the wait loop.
		writer.println("\t\t\tcatch (InterruptedException ie) { break; }");
		writer.println("\t\t\tif (abortedByRemote() || abortedByEofInputFile())");
		writer.println("\t\t\t\tbreak;");
		writer.println("\t\t\t");
		writer.println("\t\t\t");
		writer.println("\t\t\t// display and sample temporary performance data all \"sampling interval\" seconds");
		writer.println("\t\t\tif (((System.currentTimeMillis() - performanceData.getLastSnapshotTime()) / 1000) >= samplingInterval)");
		writer.println("\t\t\t{");
		writer.println("\t\t\t\tperformanceData.addSnapshot();");
		writer.println("\t\t\t\tperformanceData.setEndDate();");
		// When run remotely, periodic snapshots are still taken but not dumped to the console or
		// the log. The dump runs under dumpLock so it cannot interleave with other dumps.
		writer.println("\t\t\t\tif (!isRemote())");
		writer.println("\t\t\t\t{");
		writer.println("\t\t\t\t\tsynchronized (dumpLock)");
		writer.println("\t\t\t\t\t{");
		writer.println("\t\t\t\t\t\tperformanceData.dump(false);");
		writer.println("\t\t\t\t\t\tif (logFile != null)");
		writer.println("\t\t\t\t\t\t\tperformanceData.dumpTo(logFile, false);");
		writer.println("\t\t\t\t\t}");
		writer.println("\t\t\t\t}");
		writer.println("\t\t\t}");
		writer.println("\t\t}");
		writer.println("\t\t");
		writer.println("\t\t");
		writer.println("\t\t// wait for test-end in a loop");
		writer.println("\t\t// ---------------------------");
		writer.println("\t\tboolean allDone = false;");
		writer.println("\t\twhile (!allDone)");
		writer.println("\t\t{");
		writer.println("\t\t\t// test aborted ?");
		// This abort branch is the only way the wait loop ends while threads may still be
		// unfinished. It writes a complete result, including statistics and end-of-test plug-ins,
		// and then exits the process itself. The normal end code after the loop never runs in this
		// case.
		writer.println("\t\t\tif (abortedByRemote() || abortedByEofInputFile())");
		writer.println("\t\t\t{");
		writer.println("\t\t\t\tnearRemoteEnd();");
		writer.println("\t\t\t\tString abort = \"\";");
		writer.println("\t\t\t\tif (abortedByRemote())");
		writer.println("\t\t\t\t\tabort = \"*** test aborted by remote command ***\";");
		// If both abort conditions hold, the end-of-input-file text wins because it is assigned
		// last.
		writer.println("\t\t\t\tif (abortedByEofInputFile())");
		writer.println("\t\t\t\t\tabort = \"*** test aborted at eof of input file ***\";");
		writer.println("\t\t\t\tperformanceData.addTestDescription(abort);");
		writer.println("\t\t\t\tsynchronized (dumpLock)");
		writer.println("\t\t\t\t{");
		writer.println("\t\t\t\t\tfor (int x = 0; x < parallelThreads; x++)");
		writer.println("\t\t\t\t\t{");
		// Entries stay null for users that had not been created when the abort came during
		// ramp-up, so they have to be skipped.
		writer.println("\t\t\t\t\t\tif (fLoadTest[x] != null)");
		writer.println("\t\t\t\t\t\t{");
		writer.println("\t\t\t\t\t\t\tif (fLoadTest[x].sslStatistic != null)");
		writer.println("\t\t\t\t\t\t\t{");
		// Each thread's SSL statistic is merged while holding that object's own lock. dumpLock is
		// held around the whole merge and the final dump.
		writer.println("\t\t\t\t\t\t\t\tsynchronized (fLoadTest[x].sslStatistic)");
		writer.println("\t\t\t\t\t\t\t\t{");
		writer.println("\t\t\t\t\t\t\t\t\tperformanceData.addSSLCacheStatistic(fLoadTest[x].sslStatistic);");
		writer.println("\t\t\t\t\t\t\t\t}");
		writer.println("\t\t\t\t\t\t\t}");
		writer.println("\t\t\t\t\t\t}");
		writer.println("\t\t\t\t\t}");


		/*
		 * add final statistic which may includes collected data measuring agent data
		*/
		writer.println("\t\t\t\t\tstopCollectExternalMeasuringAgents(samplingInterval, performanceData, true, debugLoops);");
		// The last snapshot is taken only after the external agents are stopped, so it can include
		// their collected data.
		writer.println("\t\t\t\t\tperformanceData.addSnapshot();");
		writer.println("\t\t\t\t\tperformanceData.setEndDate();");


		/*
		 * execute all global plug-ins which needs to be executed at the end of the load test
		*/
		if (pluginsByConstructScope.length > 0)
		{
			for (int i = 0; i < pluginsByConstructScope.length; ++i)
			{
				if (pluginsByConstructScope[i].getExecScope() == 1)
				{
					if (pluginsByConstructScope[i].isExecutedBefore() == false)
					{
						writer.println("\t\t\t\t\t");
						writer.println("\t\t\t\t\t// execute plug-in #" + pluginsByConstructScope[i].getPluginNr() + " at end of load test");


						ProxySnifferVarAssignerLoadtestPlugin[] varAssigners = varHandler.getLoadtestPluginVarAssigners(pluginsByConstructScope[i].getUniqueKey());


						// assign input parameters
						for (int j = 0; j < varAssigners.length; ++j)
							writer.println("\t\t\t\t\t((GenericPluginInterface) " + getLoadTestPluginObjectName(pluginsByConstructScope[i]) + ").setInputParameter(" + varAssigners[j].getInputParamNr() + ", " + varAssigners[j].getVarName() + ");" + "\t\t// set plug-in input parameter");


						// This runs inside the abort branch. It is the same end-of-test sequence
						// as after the wait loop, emitted a second time because the abort branch
						// exits before reaching that code.
						writer.println("\t\t\t\t\t((GenericPluginInterface) " + getLoadTestPluginObjectName(pluginsByConstructScope[i]) + ").execute(globalPluginContext);" + "\t\t\t// execute plug-in");
						writer.println("\t\t\t\t\tif (((GenericPluginInterface) " + getLoadTestPluginObjectName(pluginsByConstructScope[i]) + ").getLogVector() != null)" + "\t\t\t// dump plug-in log");
						writer.println("\t\t\t\t\t\t((GenericPluginInterface) " + getLoadTestPluginObjectName(pluginsByConstructScope[i]) + ").getLogVector().dumpLog(System.out);");


						ProxySnifferVarExtractorLoadtestPlugin[] varExtractors = varHandler.getLoadtestPluginVarExtractors(pluginsByConstructScope[i].getUniqueKey());


						for (int j = 0; j < varExtractors.length; ++j)
							writer.println("\t\t\t\t\t" + varExtractors[j].getVarName() + " = (String) ((GenericPluginInterface) " + getLoadTestPluginObjectName(pluginsByConstructScope[i]) + ").getOutputParameter(" + varExtractors[j].getOutputParameterNr() + ");" + "\t\t// get plug-in output parameter");
					}
				}
			}


			/*
			 * deconstruct all global constructed plug-ins
			*/
			writer.println("\t\t\t\t\t");
			writer.println("\t\t\t\t\t// deconstruct all global constructed plug-ins");


			// Deconstruct is called for every global plug-in, in list order, and only after all
			// end-of-test executes have finished.
			for (int i = 0; i < pluginsByConstructScope.length; ++i)
				writer.println("\t\t\t\t\t((GenericPluginInterface) " + getLoadTestPluginObjectName(pluginsByConstructScope[i]) + ").deconstruct(globalPluginContext);");
		}


		writer.println("\t\t\t\t\t");
		writer.println("\t\t\t\t\tperformanceData.dump(false);");
		writer.println("\t\t\t\t\tif (resultFile != null)");
		writer.println("\t\t\t\t\t\ttry { performanceData.writeObjectToFile(resultFile); } catch (IOException ie) { ie.printStackTrace(); }");
		writer.println("\t\t\t\t\tif (logFile != null)");
		writer.println("\t\t\t\t\t{");
		writer.println("\t\t\t\t\t\tperformanceData.dumpTo(logFile, false);");
		writer.println("\t\t\t\t\t\taddLogFile(\"\");");
		writer.println("\t\t\t\t\t\taddLogFile(abort);");
		writer.println("\t\t\t\t\t\taddLogFile(\"\");");
		writer.println("\t\t\t\t\t\tcloseLogFile();");
		writer.println("\t\t\t\t\t}");
		writer.println("\t\t\t\t\t");
		writer.println("\t\t\t\t\tSystem.out.println();");
		writer.println("\t\t\t\t\tSystem.out.println(abort);");
		writer.println("\t\t\t\t\tSystem.out.println();");
		writer.println("\t\t\t\t\tSystem.out.flush();");
		// Waits 10 seconds after the final output and then calls System.exit(0). That exit also
		// ends every user thread still running.
		writer.println("\t\t\t\t\ttry { Thread.currentThread().sleep(10000); } catch (InterruptedException ie) {}");
		writer.println("\t\t\t\t\tSystem.exit(0);");
		writer.println("\t\t\t\t}");
		writer.println("\t\t\t}");
		writer.println("\t\t\t");
		writer.println("\t\t\t// display and sample temporary performance data all \"sampling interval\" seconds");
		writer.println("\t\t\tif (((System.currentTimeMillis() - performanceData.getLastSnapshotTime()) / 1000) >= samplingInterval)");
		writer.println("\t\t\t{");
		writer.println("\t\t\t\tperformanceData.addSnapshot();");
		writer.println("\t\t\t\tperformanceData.setEndDate();");
		writer.println("\t\t\t\tif (!isRemote())");
		writer.println("\t\t\t\t{");
		writer.println("\t\t\t\t\tsynchronized (dumpLock)");
		writer.println("\t\t\t\t\t{");
		writer.println("\t\t\t\t\t\tperformanceData.dump(false);");
		writer.println("\t\t\t\t\t\tif (logFile != null)");
		writer.println("\t\t\t\t\t\t\tperformanceData.dumpTo(logFile, false);");
		writer.println("\t\t\t\t\t}");
		writer.println("\t\t\t\t}");
		writer.println("\t\t\t}");
		writer.println("\t\t\t");
		writer.println("\t\t\t// check if test has been done");
		writer.println("\t\t\tallDone = true;");
		// The test counts as finished only when every threadDone slot is true. Otherwise the loop
		// sleeps one second, and an interrupt leaves the loop at once.
		writer.println("\t\t\tfor (int x = 0; x < parallelThreads; x++)");
		writer.println("\t\t\t\tif (!threadDone[x])");
		writer.println("\t\t\t\t{");
		writer.println("\t\t\t\t\tallDone = false;   // still running threads");
		writer.println("\t\t\t\t\tbreak;");
		writer.println("\t\t\t\t}");
		writer.println("\t\t\t");
		writer.println("\t\t\t// if not all is done: sleep one second");
		writer.println("\t\t\tif (!allDone)");
		writer.println("\t\t\t\ttry { Thread.currentThread().sleep(1000); } catch (InterruptedException ie) { break; }");
		writer.println("\t\t} // end of wait loop");
		writer.println("\t\t");
		writer.println("\t\t");
		writer.println("\t\t// mark near end of test - only if a remote interface has been used");
		// The normal end order is: mark near end, stop the agents, take the final snapshot, run
		// the end plug-ins, save the result, then wait for the remote end.
		writer.println("\t\tnearRemoteEnd();");
		writer.println("\t\t");
		writer.println("\t\t// stop collecting external data from measuring agents");
		writer.println("\t\tstopCollectExternalMeasuringAgents(samplingInterval, performanceData, false, debugLoops);");
		writer.println("\t\t");
		writer.println("\t\t");
		writer.println("\t\t");
		writer.println("\t\t// final test result - test completed");
		writer.println("\t\t// ----------------------------------");
		writer.println("\t\tperformanceData.addSnapshot();");
		writer.println("\t\tperformanceData.setEndDate();");


		/*
		 * execute all global plug-ins which needs to be executed at the end of the load test
		*/
		if (pluginsByConstructScope.length > 0)
		{
			for (int i = 0; i < pluginsByConstructScope.length; ++i)
			{
				if (pluginsByConstructScope[i].getExecScope() == 1)
				{
					if (pluginsByConstructScope[i].isExecutedBefore() == false)
					{
						writer.println("\t\t");
						writer.println("\t\t// execute plug-in #" + pluginsByConstructScope[i].getPluginNr() + " at end of load test");


						ProxySnifferVarAssignerLoadtestPlugin[] varAssigners = varHandler.getLoadtestPluginVarAssigners(pluginsByConstructScope[i].getUniqueKey());


						// assign input parameters
						for (int j = 0; j < varAssigners.length; ++j)
							writer.println("\t\t((GenericPluginInterface) " + getLoadTestPluginObjectName(pluginsByConstructScope[i]) + ").setInputParameter(" + varAssigners[j].getInputParamNr() + ", " + varAssigners[j].getVarName() + ");" + "\t\t// set plug-in input parameter");


						// This is the normal-end copy of the end-of-test plug-in run. It comes
						// after the final snapshot and before the result is saved.
						writer.println("\t\t((GenericPluginInterface) " + getLoadTestPluginObjectName(pluginsByConstructScope[i]) + ").execute(globalPluginContext);" + "\t\t\t// execute plug-in");
						writer.println("\t\tif (((GenericPluginInterface) " + getLoadTestPluginObjectName(pluginsByConstructScope[i]) + ").getLogVector() != null)" + "\t\t\t// dump plug-in log");
						writer.println("\t\t\t((GenericPluginInterface) " + getLoadTestPluginObjectName(pluginsByConstructScope[i]) + ").getLogVector().dumpLog(System.out);");


						ProxySnifferVarExtractorLoadtestPlugin[] varExtractors = varHandler.getLoadtestPluginVarExtractors(pluginsByConstructScope[i].getUniqueKey());


						for (int j = 0; j < varExtractors.length; ++j)
							writer.println("\t\t" + varExtractors[j].getVarName() + " = (String) ((GenericPluginInterface) " + getLoadTestPluginObjectName(pluginsByConstructScope[i]) + ").getOutputParameter(" + varExtractors[j].getOutputParameterNr() + ");" + "\t\t// get plug-in output parameter");
					}
				}
			}


			/*
			 * deconstruct all global constructed plug-ins
			*/
			writer.println("\t\t");
			writer.println("\t\t// deconstruct all global constructed plug-ins");


			for (int i = 0; i < pluginsByConstructScope.length; ++i)
				writer.println("\t\t((GenericPluginInterface) " + getLoadTestPluginObjectName(pluginsByConstructScope[i]) + ").deconstruct(globalPluginContext);");
		}


		writer.println("\t\t");
		writer.println("\t\t// save test result");
		// dump(true) writes the final form of the result, unlike the periodic dump(false) calls.
		writer.println("\t\tperformanceData.dump(true);");
		writer.println("\t\tif (resultFile != null)");
		writer.println("\t\t\ttry { performanceData.writeObjectToFile(resultFile); } catch (IOException ie) { ie.printStackTrace(); }");
		writer.println("\t\tif (logFile != null)");
		writer.println("\t\t{");
		writer.println("\t\t\tperformanceData.dumpTo(logFile, true);");
		writer.println("\t\t\tcloseLogFile();");
		writer.println("\t\t}");
		writer.println("\t\t");
		writer.println("\t\t// all done");
		writer.println("\t\tSystem.out.flush();");
		writer.println("\t\t");
		writer.println("\t\t// wait for official end of test - only if a remote interface has been used");
		// The final "Result File" line and exit(0) come only after waitRemoteEnd returns.
		writer.println("\t\twaitRemoteEnd();");
		writer.println("\t\t");
		writer.println("\t\tSystem.out.println();");
		writer.println("\t\tSystem.out.println(\"Result File: \" + resultFile);");
		writer.println("\t\t");
		writer.println("\t\t// now dead");
		writer.println("\t\tSystem.exit(0);");
		writer.println("\t}");
		writer.println("");
		writer.println("");


	} // eof writer main
	
	
}
