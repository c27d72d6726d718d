package syteto.generator;
import syteto.proxysniffer.ProxyAdminNetCmd;
import syteto.proxysniffer.ProxySnifferVar;
import syteto.proxysniffer.ProxySnifferVarExtractorInputFile;
import syteto.proxysniffer.ProxySnifferVarHandler;
import syteto.proxysniffer.ProxySnifferVarHandlerDupScopeException;
import syteto.proxysniffer.ProxySnifferVarHandlerInvNameException;
import syteto.proxysniffer.ProxySnifferVarHandlerKeywordException;
import syteto.proxysniffer.ProxySnifferVarSourceHandler;
import syteto.proxysniffer.ProxySnifferVarSourceLoadtestPlugin;
import syteto.proxysniffer.ProxySnifferVarSourceTextfile;
import syteto.utils.Base64Encoder;
import syteto.utils.FileCache;
import syteto.utils.Lib;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.StringTokenizer;
import java.util.Vector;


public class CreateLoadtestProgram
{

	/**
	 * Holds ScreenshotImageElement entries, which writePageBreakScreenshots emits in this order.
	 */
	private Vector   /*(ScreenshotImageElement)*/  pageBreakScreenshotImageVector    = new Vector();
	private LargeRequestContentHandler             largeRequestContentHandler         = new LargeRequestContentHandler();
	private FileCache                              largeASCIIrequestFileCache         = new FileCache();


	private void writePageBreakScreenshots(PrintWriter out)
	{
		// Nothing is written when there are no screenshots. The page-number array lists pages in
		// vector order and is written before any image fields.
		if (pageBreakScreenshotImageVector.size() > 0)
		{
			out.println("\t// static data of captured screenshot images");
			out.println("\t// -----------------------------------------");
			int x;
			StringBuffer str = new StringBuffer();
			for (x = 0; x < pageBreakScreenshotImageVector.size(); x++)
			{
				ScreenshotImageElement element = (ScreenshotImageElement) pageBreakScreenshotImageVector.elementAt(x);
				if (x > 0)
				{
					str.append(", ");
				}
				str.append(element.getPageNumber());
			}

			out.println("	public final static int[] pageScreenshots = {" + str.toString() + "};");

			for (x = 0; x < pageBreakScreenshotImageVector.size(); x++)
			{
				ScreenshotImageElement element = (ScreenshotImageElement) pageBreakScreenshotImageVector.elementAt(x);
				try
				{
					// 65536 is only the initial capacity; the stream grows for larger images.
					ByteArrayOutputStream byteStream = new ByteArrayOutputStream(65536);
					DataOutputStream dataStream = new DataOutputStream(byteStream);
					element.getScreenshotImage().writeObject(dataStream);

					// cleanup
					dataStream.close();
					dataStream = null;
					byteStream.close();

					// Each fragment becomes its own string literal. A Java class file limits one
					// string constant to 65535 bytes, and 49152 stays under that limit. Because
					// 49152 is a multiple of 4, fragment borders fall on whole Base64 groups. For
					// example, 100000 Base64 chars give fragments of 49152, 49152 and 1696.
					String[] lines = Lib.splitString(Base64Encoder.encode(byteStream.toByteArray()), 49152);	// size of each block must be ...*4 and must be < 65536, e.g. 49152
					out.println("	");

					out.println("	// captured screenshot image of page #" + element.getPageNumber());
					out.println("	public final static ScreenshotImage page" + element.getPageNumber() + "Screenshot = ScreenshotImage.getFromBase64Object(getPage" + element.getPageNumber() + "Screenshot());");

					out.println("	private static String getPage" + element.getPageNumber() + "Screenshot()");
					out.println("	{");

					// str is reused for the getter body, which concatenates the fragment getters
					// from 0 upward.
					str = new StringBuffer("return ");
					for (int y = 0; y < lines.length; y++)
					{
						if (y > 0)
						{
							str.append(" + ");
						}
						str.append("getPage" + element.getPageNumber() + "ScreenshotFragment" + y + "()");
					}
					str.append(";");
					out.println("		" + str.toString());

					out.println("	}");

					for (int y = 0; y < lines.length; y++)
					{
						out.println("	private static String getPage" + element.getPageNumber() + "ScreenshotFragment" + y + "()");
						out.println("	{");
						out.println("		return \"" + lines[y] + "\";");
						out.println("	}");
					}
				}

				catch (Exception e)
				{
					e.printStackTrace();
				}
			}
			out.println("	");
		}
	}


	// write base64 encoded binary content to loadtest program
	//
	public void writeLargeRequestContent(PrintWriter out)
	{
		LargeRequestContentItem[] contentItems;
		contentItems = largeRequestContentHandler.getLargeRequestContentItems();
		if (contentItems.length > 0)
		{
			out.println("	// static data of long request content");
			out.println("	// -----------------------------------");
			for (int x = 0; x < contentItems.length; x++)
			{
				// Same split as for the screenshots. The generated code joins the fragments before
				// Lib.base64ToByteArray decodes them, and the fragments are numbered from 1 here,
				// not from 0.
				String[] lines = Lib.splitString(Base64Encoder.encode(contentItems[x].getContent()), 49152);	// size of each block must be ...*4 and must be < 65536, e.g. 49152

				// getTestIndexString becomes part of method names, so each item needs a distinct
				// value that is legal in a Java identifier.
				out.println("	private static byte[] getLargeRequestContent" + contentItems[x].getTestIndexString() + "()");
				out.println("	{");
				out.print("		return Lib.base64ToByteArray(");
				for (int y = 0; y < lines.length; y++)
				{
					if (y > 0)
					{
						out.print(" + ");
					}
					out.print("getLargeRequestContentFragmentB64_" + contentItems[x].getTestIndexString() + "_" + (y+1) + "()");
				}
				out.println(");");
				out.println("	}");

				for (int y = 0; y < lines.length; y++)
				{
					out.println("	private static String getLargeRequestContentFragmentB64_" + contentItems[x].getTestIndexString() + "_" + (y+1) + "()");
					out.println("	{");
					out.println("		return \"" + lines[y] + "\";");
					out.println("	}");
				}
				out.println("	");
			}
		}
	}


	// write definitions for filecache (external files used by the generated load test program)
	//
	public void writeLargeASCIIrequestFileCacheDefinitions(PrintWriter out)
	{
		if (largeASCIIrequestFileCache.getAllFileNames().length > 0)
		{
			out.println("	// definition for external files used to support large XML, SOAP and ASCII requests");
			out.println("	// --------------------------------------------------------------------------------");
			String[] filenames = largeASCIIrequestFileCache.getAllFileNames();
			for (int x = 0; x < filenames.length; x++)
			{
				// Constants are numbered from 1 in the order getAllFileNames returns, and file
				// names are inserted without escaping.
				out.println("	" + "public static final String REQUEST_FILE_CACHE_FILE_" + (x + 1) + " = \"" + filenames[x] + "\";" + "\t\t" + "// must be zipped together with the compiled class of this load test program");
			}
			out.println("	");
		}
	}


	// check if the path carries a ";<sessionIdName>=..." suffix
	private static boolean hasJsessionId(String path, String sessionIdName)
	{
		// A path ending in ';' never counts, even if an earlier ';' is followed by the name.
		if (path.endsWith(";"))
		{
			return false;
		}
		if (sessionIdName == null)
		{
			return false;
		}
		if (sessionIdName.length() == 0)
		{
			return false;
		}
		int pos = path.indexOf(";");
		// A ';' at index 0 or 1 is not treated as the start of a session id.
		if (pos <= 1)
		{
			return false;
		}
		// The name match is case-insensitive and looks only at the parameter right after the first
		// ';'. "/a.jsp;JSESSIONID=x" matches the name "jsessionid".
		if (path.substring(pos + 1).toLowerCase().startsWith(sessionIdName.toLowerCase() + "="))
		{
			return true;
		}
		return false;
	}


	// get the part of the path up to and including the '=' of the session id
	private static String getJsessionIdHeadFile(String path)
	{
		// Expects a path that hasJsessionId accepted. It returns everything up to and including
		// the first '=' after the first ';', so "/cart.jsp;jsessionid=ABC" gives
		// "/cart.jsp;jsessionid=". With no '=' after the ';', the result is the empty string.
		return path.substring(0, path.indexOf("=", path.indexOf(";")) + 1);
	}


	// remove a ";jsessionid=..." suffix from the path
	private static String stripJsessionId(String path)
	{
		// These are the same guards as in hasJsessionId, but the name matched below is always the
		// literal "jsessionid". "/a.jsp;jsessionid=x" becomes "/a.jsp", and any other parameter
		// leaves the path unchanged.
		if (path.endsWith(";"))
		{
			return path;
		}
		int pos = path.indexOf(";");
		if (pos <= 1)
		{
			return path;
		}
		String strippedPath = path.substring(0, pos);
		if (path.substring(pos + 1).toLowerCase().startsWith("jsessionid="))
		{
			return strippedPath;
		}
		return path;
	}


	// convert integer to hex
	private static String toHex(int x)
	{
		String hexString = "";
		for (int y = 0; y < 1; y++)
		{
			// The loop runs once, so only the lowest byte is emitted, always as exactly two
			// lowercase digits. For example, 0x1A3 gives "a3" and 5 gives "05".
			hexString = hexString + Integer.toString((x >> 4) & 0x0f, 16);
			hexString = hexString + Integer.toString((x >> 0) & 0x0f, 16);
			x >>= 8;
		}
		return hexString;
	}


	// internal method to convert code structure model value to human readable string
	//
	public static String codeStructureModelToString(int models)
	{
		switch (models)
		{
			case 2: return "large";
			case 1: return "small";
			default: return "???";
		}
	}


	// get test description in array format
	//
	private static String[] getTestDescriptionArray(String testDescription)
	{
		Vector vec = new Vector();
		// CR and LF are both delimiters, and StringTokenizer merges runs of them. So blank lines
		// vanish, CRLF yields no empty entries, and each line is trimmed.
		StringTokenizer stk = new StringTokenizer(testDescription, "\r" + "\n");

		while (stk.hasMoreTokens())
		{
			vec.addElement(stk.nextToken().trim());
		}

		String[] lines = new String[vec.size()];
		for (int x = 0; x < vec.size(); x++)
		{
			lines[x] = (String) vec.elementAt(x);
		}

		return  lines;
	}


	/**
	 * Adds basicauth.txt as an input-file source, with the username in column 1 and the password
	 * in column 2. This happens only if no source of that name (in any case) exists yet, so
	 * repeated calls add nothing twice. Only in that case are the updated handlers set on netCmd.
	 */
	private void addBasicAuthInputFileToVarHandler(ProxyAdminNetCmd netCmd, ProxySnifferVarSourceHandler varSourceHandler, ProxySnifferVarHandler varHandler)
		throws IOException
	{
		ProxySnifferVarSourceTextfile[] varSourceTextfiles;
		varSourceTextfiles = varSourceHandler.getVarSourceTextfiles(2);
		boolean isFound = false;
		for (int x = 0; x < varSourceTextfiles.length; x++)
		{
			if (varSourceTextfiles[x].getFilename().equalsIgnoreCase("basicauth.txt"))
			{
				isFound = true;
				break;
			}
		}

		if (!isFound)
		{
			ProxySnifferVarSourceTextfile txtSrc = new ProxySnifferVarSourceTextfile("basicauth.txt", 2, 1, "~", ";", true, 1);
			varSourceHandler.addVarSource(txtSrc);
			netCmd.setVarSourceHandler(varSourceHandler);

			addBasicAuthInputFileVar(varHandler, txtSrc, "basicAuthUsername", 1);
			addBasicAuthInputFileVar(varHandler, txtSrc, "basicAuthPassword", 2);

			netCmd.setVarHandler(varHandler);
		}
	}


	/**
	 * If addVar rejects the variable (duplicate scope, invalid name or keyword), this returns
	 * quietly with no extractor. Otherwise the extractor ties the variable to the given column of
	 * the source through its unique key.
	 */
	private void addBasicAuthInputFileVar(ProxySnifferVarHandler varHandler, ProxySnifferVarSourceTextfile txtSrc, String name, int fileColumn)
		throws IOException
	{
		ProxySnifferVar var = null;
		try
		{
			var = varHandler.addVar(new ProxySnifferVar(txtSrc.getFileScope(), name));
		}
		catch (ProxySnifferVarHandlerDupScopeException e)
		{
			return;
		}
		catch (ProxySnifferVarHandlerInvNameException e)
		{
			return;
		}
		catch (ProxySnifferVarHandlerKeywordException e)
		{
			return;
		}
		var.addVarExtractor(new ProxySnifferVarExtractorInputFile(name, txtSrc.getUniqueKey(), fileColumn));
	}


	/**
	 * Same pattern as basic auth, using digestauth.txt with the username in column 1 and the
	 * password in column 2.
	 */
	private void addDigestInputFileToVarHandler(ProxyAdminNetCmd netCmd, ProxySnifferVarSourceHandler varSourceHandler, ProxySnifferVarHandler varHandler)
		throws IOException
	{
		ProxySnifferVarSourceTextfile[] varSourceTextfiles;
		varSourceTextfiles = varSourceHandler.getVarSourceTextfiles(2);
		boolean isFound = false;
		for (int x = 0; x < varSourceTextfiles.length; x++)
		{
			if (varSourceTextfiles[x].getFilename().equalsIgnoreCase("digestauth.txt"))
			{
				isFound = true;
				break;
			}
		}

		if (!isFound)
		{
			ProxySnifferVarSourceTextfile txtSrc = new ProxySnifferVarSourceTextfile("digestauth.txt", 2, 1, "~", ";", true, 1);
			varSourceHandler.addVarSource(txtSrc);
			netCmd.setVarSourceHandler(varSourceHandler);

			addDigestInputFileVar(varHandler, txtSrc, "digestAuthUsername", 1);
			addDigestInputFileVar(varHandler, txtSrc, "digestAuthPassword", 2);

			netCmd.setVarHandler(varHandler);
		}
	}


	private void addDigestInputFileVar(ProxySnifferVarHandler varHandler, ProxySnifferVarSourceTextfile txtSrc, String name, int fileColumn)
		throws IOException
	{
		ProxySnifferVar var = null;
		try
		{
			var = varHandler.addVar(new ProxySnifferVar(txtSrc.getFileScope(), name));
		}
		catch (ProxySnifferVarHandlerDupScopeException e)
		{
			return;
		}
		catch (ProxySnifferVarHandlerInvNameException e)
		{
			return;
		}
		catch (ProxySnifferVarHandlerKeywordException e)
		{
			return;
		}
		var.addVarExtractor(new ProxySnifferVarExtractorInputFile(name, txtSrc.getUniqueKey(), fileColumn));
	}


	/**
	 * Same pattern, but ntlmauth.txt has three columns: domain, username and password.
	 */
	private void addNtlmInputFileToVarHandler(ProxyAdminNetCmd netCmd, ProxySnifferVarSourceHandler varSourceHandler, ProxySnifferVarHandler varHandler)
		throws IOException
	{
		ProxySnifferVarSourceTextfile[] varSourceTextfiles;
		varSourceTextfiles = varSourceHandler.getVarSourceTextfiles(2);
		boolean isFound = false;
		for (int x = 0; x < varSourceTextfiles.length; x++)
		{
			if (varSourceTextfiles[x].getFilename().equalsIgnoreCase("ntlmauth.txt"))
			{
				isFound = true;
				break;
			}
		}

		if (!isFound)
		{
			ProxySnifferVarSourceTextfile txtSrc = new ProxySnifferVarSourceTextfile("ntlmauth.txt", 2, 1, "~", ";", true, 1);
			varSourceHandler.addVarSource(txtSrc);
			netCmd.setVarSourceHandler(varSourceHandler);

			addNtlmInputFileVar(varHandler, txtSrc, "ntlmDomain", 1);
			addNtlmInputFileVar(varHandler, txtSrc, "ntlmUsername", 2);
			addNtlmInputFileVar(varHandler, txtSrc, "ntlmPassword", 3);

			netCmd.setVarHandler(varHandler);
		}
	}


	private void addNtlmInputFileVar(ProxySnifferVarHandler varHandler, ProxySnifferVarSourceTextfile txtSrc, String name, int fileColumn)
		throws IOException
	{
		ProxySnifferVar var = null;
		try
		{
			var = varHandler.addVar(new ProxySnifferVar(txtSrc.getFileScope(), name));
		}
		catch (ProxySnifferVarHandlerDupScopeException e)
		{
			return;
		}
		catch (ProxySnifferVarHandlerInvNameException e)
		{
			return;
		}
		catch (ProxySnifferVarHandlerKeywordException e)
		{
			return;
		}
		var.addVarExtractor(new ProxySnifferVarExtractorInputFile(name, txtSrc.getUniqueKey(), fileColumn));
	}


	/**
	 * Same pattern, using kerberosauth.txt with the username in column 1 and the password in
	 * column 2.
	 */
	private void addKerberosInputFileToVarHandler(ProxyAdminNetCmd netCmd, ProxySnifferVarSourceHandler varSourceHandler, ProxySnifferVarHandler varHandler)
		throws IOException
	{
		ProxySnifferVarSourceTextfile[] varSourceTextfiles;
		varSourceTextfiles = varSourceHandler.getVarSourceTextfiles(2);
		boolean isFound = false;
		for (int x = 0; x < varSourceTextfiles.length; x++)
		{
			if (varSourceTextfiles[x].getFilename().equalsIgnoreCase("kerberosauth.txt"))
			{
				isFound = true;
				break;
			}
		}

		if (!isFound)
		{
			ProxySnifferVarSourceTextfile txtSrc = new ProxySnifferVarSourceTextfile("kerberosauth.txt", 2, 1, "~", ";", true, 1);
			varSourceHandler.addVarSource(txtSrc);
			netCmd.setVarSourceHandler(varSourceHandler);

			addKerberosInputFileVar(varHandler, txtSrc, "vKerberosUsername", 1);
			addKerberosInputFileVar(varHandler, txtSrc, "vKerberosPassword", 2);

			netCmd.setVarHandler(varHandler);
		}
	}


	private void addKerberosInputFileVar(ProxySnifferVarHandler varHandler, ProxySnifferVarSourceTextfile txtSrc, String name, int fileColumn)
		throws IOException
	{
		ProxySnifferVar var = null;
		try
		{
			var = varHandler.addVar(new ProxySnifferVar(txtSrc.getFileScope(), name));
		}
		catch (ProxySnifferVarHandlerDupScopeException e)
		{
			return;
		}
		catch (ProxySnifferVarHandlerInvNameException e)
		{
			return;
		}
		catch (ProxySnifferVarHandlerKeywordException e)
		{
			return;
		}
		var.addVarExtractor(new ProxySnifferVarExtractorInputFile(name, txtSrc.getUniqueKey(), fileColumn));
	}


	/**
	 * Same pattern, using pkcs12auth.txt, except the last constructor argument is 2 here and 1 for
	 * the other auth files.
	 */
	private void addPkcs12InputFileToVarHandler(ProxyAdminNetCmd netCmd, ProxySnifferVarSourceHandler varSourceHandler, ProxySnifferVarHandler varHandler)
		throws IOException
	{
		ProxySnifferVarSourceTextfile[] varSourceTextfiles;
		varSourceTextfiles = varSourceHandler.getVarSourceTextfiles(2);
		boolean isFound = false;
		for (int x = 0; x < varSourceTextfiles.length; x++)
		{
			if (varSourceTextfiles[x].getFilename().equalsIgnoreCase("pkcs12auth.txt"))
			{
				isFound = true;
				break;
			}
		}

		if (!isFound)
		{
			ProxySnifferVarSourceTextfile txtSrc = new ProxySnifferVarSourceTextfile("pkcs12auth.txt", 2, 1, "~", ";", true, 2);
			varSourceHandler.addVarSource(txtSrc);
			netCmd.setVarSourceHandler(varSourceHandler);

			addPkcs12InputFileVar(varHandler, txtSrc, "pkcs12Filename", 1);
			addPkcs12InputFileVar(varHandler, txtSrc, "pkcs12Password", 2);

			netCmd.setVarHandler(varHandler);
		}
	}


	/**
	 * The variables are removed first, so the following cleanup runs without them. The source file
	 * is removed only if present, and cleanupVarExtractors then runs against the reduced source
	 * set. Both handlers are set on netCmd even when no pkcs12auth.txt was found.
	 */
	private void removePkcs12InputFileFromVarHandler(ProxyAdminNetCmd netCmd, ProxySnifferVarSourceHandler varSourceHandler, ProxySnifferVarHandler varHandler)
		throws IOException
	{
		varHandler.removeVar("pkcs12Filename");
		varHandler.removeVar("pkcs12Password");

		// cleanup unused inputfiles
		varSourceHandler.cleanup(varHandler);

		// cleanup unused input-file columns
		ProxySnifferVarSourceTextfile[] varSourceTextfiles;
		varSourceTextfiles = varSourceHandler.getVarSourceTextfiles(2);
		for (int x = 0; x < varSourceTextfiles.length; x++)
		{
			if (varSourceTextfiles[x].getFilename().equalsIgnoreCase("pkcs12auth.txt"))
			{
				varSourceHandler.removeVarSource(varSourceTextfiles[x]);

				// cleanup columns in input file
				varHandler.cleanupVarExtractors(varSourceHandler);
				break;
			}
		}
		netCmd.setVarSourceHandler(varSourceHandler);
		netCmd.setVarHandler(varHandler);
	}


	private void addPkcs12InputFileVar(ProxySnifferVarHandler varHandler, ProxySnifferVarSourceTextfile txtSrc, String name, int fileColumn)
		throws IOException
	{
		ProxySnifferVar var = null;
		try
		{
			var = varHandler.addVar(new ProxySnifferVar(txtSrc.getFileScope(), name));
		}
		catch (ProxySnifferVarHandlerDupScopeException e)
		{
			return;
		}
		catch (ProxySnifferVarHandlerInvNameException e)
		{
			return;
		}
		catch (ProxySnifferVarHandlerKeywordException e)
		{
			return;
		}
		var.addVarExtractor(new ProxySnifferVarExtractorInputFile(name, txtSrc.getUniqueKey(), fileColumn));
	}


	/**
	 * Returns Java source text for the initializer, not the value itself. Unlisted types,
	 * including 2 and 4 here, yield the literal "null".
	 */
	private String getGlobalInitialValue(ProxySnifferVar var)
	{
		String retStr = "null";

		switch(var.getInitialValueType())
		{
			case 1 : retStr = "\"" + StringToJava.convert(var.getInitialValueText()) + "\""; break;
			case 3 : retStr = "\"0\""; break;
			// The leading "" makes the generated expression a String instead of a long.
			case 5 : retStr = "\"" + "\"" + " + System.currentTimeMillis()"; break;
			case 6 : retStr = "Lib.getLocalHostName()"; break;
		 	case 7 : retStr = "Lib.getLocalHostIpAddress()"; break;
			// The format passes through StringToJava, but the time zone is inserted as is, so it
			// must contain no quote or backslash.
			case 8 : retStr = "Lib.getFormattedCurrentDateAndTime(\"" + StringToJava.convert(var.getDateAndTimeFormat()) + "\", " + var.getDateAndTimeDayOffset() + ", \"" + var.getDateAndTimeTimeZone() + "\")"; break;
			// The 'l' suffix makes the range bounds long literals. A range of 1 to 100 with zero
			// fill gives Lib.getNaturalRandomNumberInRangeAsString(1l, 100l, true).
			case 9 : String fillLeadingZeros = "false"; if (var.getRandomNumberFillLeadingZeros()) fillLeadingZeros = "true"; retStr = "Lib.getNaturalRandomNumberInRangeAsString(" + var.getRandomNumberStartRange() + "l, " + var.getRandomNumberEndRange() + "l, " + fillLeadingZeros + ")"; break;
		}
		return retStr;
	}


	/**
	 * Unlike the global form, type 2 gives "0" here. Type 4 and unlisted types give "null".
	 */
	private String getUserInitialValue(ProxySnifferVar var)
	{
		String retStr = "null";

		switch(var.getInitialValueType())
		{
			case 1 : retStr = "\"" + StringToJava.convert(var.getInitialValueText()) + "\""; break;
			case 2 : retStr = "\"0\""; break;
			case 3 : retStr = "\"0\""; break;
			case 5 : retStr = "\"" + "\"" + " + System.currentTimeMillis()"; break;
			case 6 : retStr = "Lib.getLocalHostName()"; break;
		 	case 7 : retStr = "Lib.getLocalHostIpAddress()"; break;
			case 8 : retStr = "Lib.getFormattedCurrentDateAndTime(\"" + StringToJava.convert(var.getDateAndTimeFormat()) + "\", " + var.getDateAndTimeDayOffset() + ", \"" + var.getDateAndTimeTimeZone() + "\")"; break;
			case 9 : String fillLeadingZeros = "false"; if (var.getRandomNumberFillLeadingZeros()) fillLeadingZeros = "true"; retStr = "Lib.getNaturalRandomNumberInRangeAsString(" + var.getRandomNumberStartRange() + "l, " + var.getRandomNumberEndRange() + "l, " + fillLeadingZeros + ")"; break;
		}
		return retStr;
	}


	/**
	 * In this scope, type 2 refers to threadNumber in the generated code, and type 3 gives "null".
	 */
	private String getLoopInitialValue(ProxySnifferVar var)
	{
		String retStr = "null";

		switch(var.getInitialValueType())
		{
			case 1 : retStr = "\"" + StringToJava.convert(var.getInitialValueText()) + "\""; break;
			case 2 : retStr = "\"\" + threadNumber"; break;
			case 5 : retStr = "\"" + "\"" + " + System.currentTimeMillis()"; break;
			case 6 : retStr = "Lib.getLocalHostName()"; break;
			case 7 : retStr = "Lib.getLocalHostIpAddress()"; break;
			case 8 : retStr = "Lib.getFormattedCurrentDateAndTime(\"" + StringToJava.convert(var.getDateAndTimeFormat()) + "\", " + var.getDateAndTimeDayOffset() + ", \"" + var.getDateAndTimeTimeZone() + "\")"; break;
			case 9 : String fillLeadingZeros = "false"; if (var.getRandomNumberFillLeadingZeros()) fillLeadingZeros = "true"; retStr = "Lib.getNaturalRandomNumberInRangeAsString(" + var.getRandomNumberStartRange() + "l, " + var.getRandomNumberEndRange() + "l, " + fillLeadingZeros + ")"; break;
		}
		return retStr;
	}


	/**
	 * innerLoopCode is pasted verbatim for type 4, which only this scope handles. Types 6 and 7
	 * give "null".
	 */
	private String getInnerLoopInitialValue(ProxySnifferVar var, String innerLoopCode)
	{
		String retStr = "null";

		switch(var.getInitialValueType())
		{
			case 1 : retStr = "\"" + StringToJava.convert(var.getInitialValueText()) + "\""; break;
			case 2 : retStr = "\"" + "\"" + " + threadNumber"; break;
			case 4 : retStr = "\"" + "\"" + " + " + innerLoopCode; break;
			case 5 : retStr = "\"" + "\"" + " + System.currentTimeMillis()"; break;
			case 6 : break;	// host name and IP address are not initialized in the inner loop
			case 7 : break;
			case 8 : retStr = "Lib.getFormattedCurrentDateAndTime(\"" + StringToJava.convert(var.getDateAndTimeFormat()) + "\", " + var.getDateAndTimeDayOffset() + ", \"" + var.getDateAndTimeTimeZone() + "\")"; break;
			case 9 : String fillLeadingZeros = "false"; if (var.getRandomNumberFillLeadingZeros()) fillLeadingZeros = "true"; retStr = "Lib.getNaturalRandomNumberInRangeAsString(" + var.getRandomNumberStartRange() + "l, " + var.getRandomNumberEndRange() + "l, " + fillLeadingZeros + ")"; break;
		}
		return retStr;
	}


	// get plugin-object name, the plugin number padded to four digits
	//
	private static String getLoadTestPluginObjectName(ProxySnifferVarSourceLoadtestPlugin plugin)
	{
		// Pads to at least four digits, so 7 gives "plugin0007". Longer numbers are not truncated:
		// 12345 gives "plugin12345".
		String pluginStatObjectName = "" + plugin.getPluginNr();
		while (pluginStatObjectName.length() < 4) pluginStatObjectName = "0" + pluginStatObjectName;
		pluginStatObjectName = "plugin" + pluginStatObjectName;
		return pluginStatObjectName;
	}


	// generate code expression for altering static variable value
	//
	private static String generateVarCodeForValueAction(String varCode, int valueAction, String encoding)
	{
		// Returns Java source text. A null encoding emits the one-argument URLEncoder/URLDecoder
		// call, which uses the platform default charset. A non-null encoding is inserted without
		// escaping.
		String retStr = "";

		switch (valueAction)
		{
			case 1:	// URL encode
			{
				if (encoding == null)
				{
	                retStr = "java.net.URLEncoder.encode(" + varCode + ")";
				}
				else
				{
	                retStr = "java.net.URLEncoder.encode(" + varCode + ", \"" + encoding + "\")";
				}
                break;
			}

			case 2:	// URL decode
			{
				if (encoding == null)
				{
	                retStr = "java.net.URLDecoder.decode(" + varCode + ")";
				}
				else
				{
					retStr = "java.net.URLDecoder.decode(" + varCode + ", \"" + encoding + "\")";
				}
                break;
			}

			case 0:	retStr = varCode; break;

			default:
	            // This text is not valid Java, so an unknown action shows up as a compile error in
	            // the generated program.
	            retStr = " *** internal error: invalid value action for var " + varCode + " ***";
		}

		return retStr;
	}

}
