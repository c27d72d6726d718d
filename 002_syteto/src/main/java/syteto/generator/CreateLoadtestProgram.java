package syteto.generator;
import syteto.proxysniffer.HttpPageBreak;
import syteto.proxysniffer.ProxyAdminNetCmd;
import syteto.proxysniffer.ProxyDataRecord;
import syteto.proxysniffer.ProxySnifferVar;
import syteto.proxysniffer.ProxySnifferVarExtractorDataInstance;
import syteto.proxysniffer.ProxySnifferVarExtractorJsessionId;
import syteto.proxysniffer.ProxySnifferVarHandler;
import syteto.proxysniffer.ProxySnifferVarSourceHandler;
import syteto.utils.ExternalParamFile;
import syteto.utils.FileCache;
import syteto.utils.KerberosConfig;
import syteto.utils.NextProxyConfig;
import syteto.utils.NtlmConfig;
import syteto.webadmininterface.DisplayListCache;
import syteto.webadmininterface.DisplayListCacheItem;
import syteto.webadmininterface.InnerLoopStack;
import syteto.webadmininterface.WebAdminHashtable;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.HashMap;
import java.util.StringTokenizer;
import java.util.Vector;
import syteto.proxysniffer.ProxySnifferSettings;
import syteto.proxysniffer.ProxySnifferVarAssignerLoadtestPlugin;
import syteto.proxysniffer.ProxySnifferVarExtractorInputFile;
import syteto.proxysniffer.ProxySnifferVarExtractorLoadtestPlugin;
import syteto.proxysniffer.ProxySnifferVarSourceDataInstance;
import syteto.proxysniffer.ProxySnifferVarSourceLoadtestPlugin;
import syteto.proxysniffer.ProxySnifferVarSourceTextfile;
import syteto.proxysniffer.ProxySnifferVarSourceUserInputField;
import syteto.utils.Base64Encoder;
import syteto.utils.UserInputField;
import syteto.utils.ZoneTime;
import syteto.proxysniffer.PageBreakActionInnerLoop;
import syteto.proxysniffer.PageBreakActionSortWithDisplayCache;
import syteto.proxysniffer.HttpContentTest;
import syteto.proxysniffer.HttpRequest;
import syteto.proxysniffer.HttpResponse;
import syteto.proxysniffer.ProxySnifferVarAssignerDataInstance;
import syteto.proxysniffer.ProxySnifferVarAssignerRequestAmfDataById;
import syteto.proxysniffer.ProxySnifferVarAssignerRequestContentBinaryPatternEncDec;
import syteto.proxysniffer.ProxySnifferVarAssignerRequestContentTextLinePattern;
import syteto.proxysniffer.ProxySnifferVarAssignerRequestContentTextPattern;
import syteto.proxysniffer.ProxySnifferVarAssignerRequestFileTextPattern;
import syteto.proxysniffer.ProxySnifferVarAssignerRequestHeader;
import syteto.proxysniffer.ProxySnifferVarAssignerRequestHeaderTextPattern;
import syteto.proxysniffer.ProxySnifferVarAssignerRequestXml;
import syteto.proxysniffer.ProxySnifferVarExtractorAmfDataByTreeKey;
import syteto.proxysniffer.ProxySnifferVarExtractorFormAction;
import syteto.proxysniffer.ProxySnifferVarExtractorFormItem;
import syteto.proxysniffer.ProxySnifferVarExtractorFormTarget;
import syteto.proxysniffer.ProxySnifferVarExtractorHttpStatusCode;
import syteto.proxysniffer.ProxySnifferVarExtractorRedirectionHostOrFilePath;
import syteto.proxysniffer.ProxySnifferVarExtractorRedirectionPattern;
import syteto.proxysniffer.ProxySnifferVarExtractorResponseContent;
import syteto.proxysniffer.ProxySnifferVarExtractorResponseHeader;
import syteto.proxysniffer.ProxySnifferVarExtractorTextLinePattern;
import syteto.proxysniffer.ProxySnifferVarExtractorUniqueHyperlink;
import syteto.proxysniffer.ProxySnifferVarExtractorUrlRedirection;
import syteto.proxysniffer.ProxySnifferVarExtractorXml;
import syteto.utils.FileCacheElement;
import syteto.utils.HtmlHeaderCookieExtractor;
import syteto.utils.Lib;
import syteto.utils.TextLineTokenExtractorItem;
import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.InputStreamReader;
import java.net.URLDecoder;
import syteto.proxysniffer.BreakInnerLoopCondition;
import syteto.proxysniffer.BreakInnerLoopConditionSortWithDisplayCache;
import syteto.proxysniffer.ProxySnifferVarHandlerDupScopeException;
import syteto.proxysniffer.ProxySnifferVarHandlerInvNameException;
import syteto.proxysniffer.ProxySnifferVarHandlerKeywordException;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;

/**
 * Generates the source of a load test program from recorded display-list items. Configure it with
 * the setters, then call write once per output.
 */
public class CreateLoadtestProgram {

  public static final int SELF_REFERENCE_CLASS_COUNT = 9;
  public static final String BASIC_AUTH_INPUT_FILE = "basicauth.txt";
  public static final String DIGEST_AUTH_INPUT_FILE = "digestauth.txt";
  public static final String NTLM_AUTH_INPUT_FILE = "ntlmauth.txt";
  public static final String KERBEROS_AUTH_INPUT_FILE = "kerberosauth.txt";
  public static final String PKCS12_AUTH_INPUT_FILE = "pkcs12auth.txt";

  public static final int CONTENT_TEST_HEURISTIC = 0;
  public static final int CONTENT_TEST_SIZE = 1;
  public static final int CONTENT_TEST_NONE = 2;

  public static final int ADD_SINGLE_DIGEST_AUTH = 1;
  public static final int ADD_MULTIPLE_DIGEST_AUTH = 2;
  
  public static final int ADD_SINGLE_NTLM_AUTH = 1;
  public static final int ADD_MULTIPLE_NTLM_AUTH = 2;
  public static final int ADD_SINGLE_KERBEROS_AUTH = 1;
  public static final int ADD_MULTIPLE_KERBEROS_AUTH = 2;
  public static final int ADD_PKCS12_CERT = 1;
  public static final int ADD_PKCS12_OPTION = 2;

  public static final int CODE_STRUCTURE_MODEL_SMALL = 1;
  public static final int CODE_STRUCTURE_MODEL_LARGE = 2;
  public static final int MAX_EMBEDDED_PARAM_LENGTH = 16384;
  private ExternalParamFile externalParamFile = new ExternalParamFile();

  /**
   * Printed after every request in the large model, so the boundary between requests survives in
   * the buffered per-page text. It starts with CRLF and "//", so if it were emitted as is it would
   * be a line comment in the generated source.
   */
  private static final String SUBPAGE_END_OF_URL_TOKEN = "\r\n// {#$!+&*&+!$#}";

  private String strippedFileName = null;
  private NextProxyConfig nextProxyConfig = null;
  private int contentTestAlgorithm = CONTENT_TEST_HEURISTIC;
  private int charEncoding = 1;
  private int httpProtocolVersion = 0;
  private boolean allowKeepAlive = true;
  private boolean stripReferer = true;
  private boolean acceptAll = true;
  private boolean useBasicAuthFile = false;

  private boolean addDigestSupport = false;
  private int digestSupportOption = ADD_SINGLE_DIGEST_AUTH;
  private String digestUsername = null;
  private String digestPassword = null;

  private NtlmConfig ntlmConfig = null;
  private int ntlmOption = ADD_SINGLE_NTLM_AUTH;

  private KerberosConfig kerberosConfig = null;
  private int kerberosOption = ADD_SINGLE_KERBEROS_AUTH;

  private String pkcs12String = null;
  private boolean pkcs12Option = false;

  private int codeStructureModel = CODE_STRUCTURE_MODEL_SMALL;
  private String testDescription = "";
  
  private boolean stripJ2EEsessionId = true;
  private String urlRewriteParameterName = null;
  private String urlRewriteVarName = null;
  
  private boolean containsAmfData = false;
  private boolean containsWebDavLocks = false;

  private UserAgentMap userAgentMap = null;
  private InnerLoopStack innerLoopStack = null;
  private Vector pageBreakScreenshotImageVector = new Vector();
  private LargeRequestContentHandler largeRequestContentHandler = new LargeRequestContentHandler();
  private FileCache largeASCIIrequestFileCache = new FileCache();
  private int extXMLandSOAPrequestSize = 4096;
  private HashMap<String,String> responseContentExtractAsStringCodeGeneratedMap = new HashMap<String,String>();

  public CreateLoadtestProgram(NextProxyConfig nextProxyConfig, int contentTestAlgorithm, String fileName) {
    // Keeps the text before the first '.': "Test1.prxdat" gives "Test1", and ".x" gives "x". A
    // name that is empty or only dots throws NoSuchElementException.
    StringTokenizer tokenizer = new StringTokenizer(fileName, ".");
    this.strippedFileName = tokenizer.nextToken();
    this.nextProxyConfig = nextProxyConfig;
    this.contentTestAlgorithm = contentTestAlgorithm;
  }

  public void setCharEncoding(int charEncoding) {
    this.charEncoding = charEncoding;
  }
  
  public void setExtXMLandSOAPrequestSize(int extXMLandSOAPrequestSize) {
    this.extXMLandSOAPrequestSize = extXMLandSOAPrequestSize;
  }

  public void setHttpProtocolVersion(int httpProtocolVersion) {
    this.httpProtocolVersion = httpProtocolVersion;
  }

  public void allowKeepAlive(boolean allowKeepAlive) {
    this.allowKeepAlive = allowKeepAlive;
  }

  public void stripReferer(boolean stripReferer) {
    this.stripReferer = stripReferer;
  }

  public void acceptAll(boolean acceptAll) {
    this.acceptAll = acceptAll;
  }

  public void useBasicAuthFile() {
    this.useBasicAuthFile = true;
  }

  public void setDigestAuthentication(int digestSupportOption, String username, String password) {
    this.addDigestSupport = true;
    this.digestSupportOption = digestSupportOption;
    // Credentials are stored only in single mode and must then be non-null. In multiple mode they
    // are added as input-file variables during write.
    if (digestSupportOption == ADD_SINGLE_DIGEST_AUTH) {
      this.digestUsername = new String(username);
      this.digestPassword = new String(password);
    }
  }

  public void setNtlmAuthentication(NtlmConfig ntlmConfig, int ntlmOption) {
    this.ntlmConfig = ntlmConfig;
    this.ntlmOption = ntlmOption;
  }

  public void setKerbeosAuthentication(KerberosConfig kerberosConfig, int kerberosOption) {
    this.kerberosConfig = kerberosConfig;
    this.kerberosOption = kerberosOption;
  }

  public void embedPKCS12certificate(String pkcs12String) {
    this.pkcs12String = pkcs12String;
  }

  public void addPKCS12option() {
    this.pkcs12Option = true;
  }

  public void setCodeStructureModel(int codeStructureModel) {
    // Any other value is ignored and the previous model stays.
    if (codeStructureModel == CODE_STRUCTURE_MODEL_SMALL ||
        codeStructureModel == CODE_STRUCTURE_MODEL_LARGE) {
      this.codeStructureModel = codeStructureModel;
    }
  }

  public void setTestDescription(String description) {
    // A null description keeps the previous one, initially "".
    if (description != null) {
      this.testDescription = new String(description);
    }
  }

  public ExternalParamFile getExternalParamFile() {
    return externalParamFile;
  }

  public FileCache getLargeASCIIrequestFileCache() {
    return largeASCIIrequestFileCache;
  }
  
  public void write(DisplayListCache cache, ProxyAdminNetCmd proxyAdminNetCmd, 
      ProxySnifferVarSourceHandler proxySnifferVarSourceHandler, ProxySnifferVarHandler proxySnifferVarHandler, 
      PrintWriter writer) throws IOException {
    DisplayListCacheItem[] itemList = null;
    ProxyDataRecord proxyDataRecord = null;
    HttpPageBreak httpPageBreak = null;
    int pageBreakCount = 0;
    int httpRequestCount = 0;
    int displayIndex = 0;
    Vector methodBodies = null;
    StringWriter stepWriter = null;
    PrintWriter stepPrinter = null;
    String pendingText = "";

    userAgentMap = new UserAgentMap(cache);
    
    // Reset on every call so a reused instance recomputes it. Only the first variable with a
    // type-50 extractor counts. That extractor is cast to ProxySnifferVarExtractorJsessionId, and
    // its rewrite parameter name and the variable name are kept instead of stripping the session
    // id.
    stripJ2EEsessionId = true;
    ProxySnifferVar[] proxySnifferVarArr = proxySnifferVarHandler.getVars();
    for (int i = 0; i < proxySnifferVarArr.length; i++) {
      ProxySnifferVarExtractorDataInstance[] extArr = proxySnifferVarArr[i].getVarExtractors(50);
      if (extArr.length > 0) {
        stripJ2EEsessionId = false;
        urlRewriteParameterName = ((ProxySnifferVarExtractorJsessionId)extArr[0]).getRewriteParamName();
        urlRewriteVarName = proxySnifferVarArr[i].getName();
        break;
      }
    }
    
    containsAmfData = cache.containsAmfData();
    containsWebDavLocks = cache.containsWebDavLocks();
    
    // Input-file variables are registered before writeClassStart, which receives the same
    // handlers.
    if (this.useBasicAuthFile == true) {
      addBasicAuthInputFileToVarHandler(proxyAdminNetCmd, proxySnifferVarSourceHandler, proxySnifferVarHandler);
    }
    if (this.addDigestSupport == true && this.digestSupportOption == ADD_MULTIPLE_DIGEST_AUTH) {
      addDigestInputFileToVarHandler(proxyAdminNetCmd, proxySnifferVarSourceHandler, proxySnifferVarHandler);
    }
    if (this.ntlmConfig != null && this.ntlmOption == ADD_MULTIPLE_NTLM_AUTH) {
      addNtlmInputFileToVarHandler(proxyAdminNetCmd, proxySnifferVarSourceHandler, proxySnifferVarHandler);
    }
    if (this.kerberosConfig != null && this.kerberosOption == ADD_MULTIPLE_KERBEROS_AUTH) {
      addKerberosInputFileToVarHandler(proxyAdminNetCmd, proxySnifferVarSourceHandler, proxySnifferVarHandler);
    }
    // PKCS12 variables are added or removed only when a net command is given. With null they stay
    // as they are.
    if (proxyAdminNetCmd != null) {
      if (this.pkcs12Option == true) {
        addPkcs12InputFileToVarHandler(proxyAdminNetCmd, proxySnifferVarSourceHandler, proxySnifferVarHandler);
      } else {
        removePkcs12InputFileFromVarHandler(proxyAdminNetCmd, proxySnifferVarSourceHandler, proxySnifferVarHandler);
      }
    }
    
    writeClassStart(proxySnifferVarSourceHandler, proxySnifferVarHandler, writer);
    writeExecuteStart(proxySnifferVarSourceHandler, proxySnifferVarHandler, writer);
    
    itemList = cache.getItemList();
    innerLoopStack = new InnerLoopStack(cache);
    // In the large model each page's code is buffered in stepWriter and saved to methodBodies at
    // the next page break. Entry 0 holds the requests before the first real page break, so
    // methodBodies ends with pageBreakCount + 1 entries.
    if (codeStructureModel == CODE_STRUCTURE_MODEL_LARGE) {
      methodBodies = new Vector();
      stepWriter = new StringWriter();
      stepPrinter = new PrintWriter(stepWriter); 
      writeVirtualFirstPageBreak(writer, pageBreakCount);
      writeRecordPageBreakMethodComment(stepPrinter, pageBreakCount, null);
    }
    for (int i = 0; i < itemList.length; i++) {
      proxyDataRecord = itemList[i].getProxyDataRecord();
      displayIndex = itemList[i].getDisplayIndex();
      switch (proxyDataRecord.getDataType()) {
        case 2: // page break
          httpPageBreak = proxyDataRecord.getHttpPageBreak();
          pageBreakCount++;
          // Inner-loop end text from the previous page is flushed to the main writer before the
          // next inner loop starts, which keeps loop starts and ends properly nested.
          if (pendingText.length() > 0) {
            writer.print(pendingText);
            pendingText = "";
          }
          this.writeRecordStartOfInnerLoop(cache, proxySnifferVarSourceHandler, proxySnifferVarHandler, writer, proxyDataRecord.getId(), httpPageBreak, pageBreakCount);
          this.writeRecordPageBreak(writer, i, pageBreakCount, proxyDataRecord, httpPageBreak, countUrlsOfPage(itemList, i));
          pendingText = markRecordEndOfInnerLoop(proxyDataRecord, pageBreakCount);
          if (codeStructureModel == CODE_STRUCTURE_MODEL_LARGE) {
            stepPrinter.close();
            methodBodies.addElement(new String(stepWriter.toString()));
            stepWriter = new StringWriter();
            stepPrinter = new PrintWriter(stepWriter); 
            writeRecordPageBreakMethodComment(stepPrinter, pageBreakCount,httpPageBreak);
          }
          break;
        case 10: // HTTP record
          // Records lacking a request or a response produce no code and are not counted.
          if (proxyDataRecord.hasHttpRequest() && proxyDataRecord.hasHttpResponse()) {
            if (codeStructureModel == CODE_STRUCTURE_MODEL_SMALL) {
              writeHttpRequest(writer, cache, displayIndex, i, proxyDataRecord, contentTestAlgorithm, proxySnifferVarSourceHandler, proxySnifferVarHandler, codeStructureModel);
            }
            if (codeStructureModel == CODE_STRUCTURE_MODEL_LARGE) {
              writeHttpRequest(stepPrinter, cache, displayIndex, i, proxyDataRecord, contentTestAlgorithm, proxySnifferVarSourceHandler, proxySnifferVarHandler, codeStructureModel);
              stepPrinter.print(SUBPAGE_END_OF_URL_TOKEN);
            }
            // In the large model the request code goes to the page buffer, but loop-end text is
            // held for the main writer. Each later record overwrites it, so only the text from the
            // record just before the next page break or the end is written.
            pendingText = markRecordEndOfInnerLoop(proxyDataRecord, pageBreakCount);
            if (codeStructureModel == CODE_STRUCTURE_MODEL_SMALL && pendingText.length() > 0) {
              writer.print(pendingText);
              pendingText = "";
            }
            httpRequestCount++;
          }
          break;
      }
    }
    // Closes the buffer of the last page, which no further page break would save.
    if (codeStructureModel == CODE_STRUCTURE_MODEL_LARGE) {
      stepPrinter.close();
      methodBodies.addElement(new String(stepWriter.toString()));
    }
    if (pendingText.length() > 0) {
      writer.print(pendingText);
      pendingText = "";
    }
    writeExecuteEnd(proxySnifferVarSourceHandler, proxySnifferVarHandler, writer);
    writeEndOfExecuteLoop(proxySnifferVarSourceHandler, proxySnifferVarHandler, writer);
    
    if (codeStructureModel == CODE_STRUCTURE_MODEL_LARGE) {
      writeLargeMethods(writer, methodBodies);
    }
    
    writeThreadStepMethod(writer);
    writeRun(proxySnifferVarHandler, writer);
    writeEndOfRun(proxySnifferVarSourceHandler, proxySnifferVarHandler, writer);
    
    writeMain(proxySnifferVarSourceHandler, proxySnifferVarHandler, writer, pageBreakCount, httpRequestCount, innerLoopStack.getStatistic());
    writePageBreakScreenshots(writer);
    
    writeLargeRequestContent(writer);
    writeLargeASCIIrequestFileCacheDefinitions(writer);
    
    writeClassEnd(writer);
    
    // Caches filled while writing are published under these keys once generation is complete.
    WebAdminHashtable.setAttribute("createLoadtestLargeASCIIrequestFileCache", largeASCIIrequestFileCache);
    WebAdminHashtable.setAttribute("createLoadtesteExternalParamFile", externalParamFile);
    writer.flush();
  }

  /**
   * Counts complete HTTP records (type 10 with both request and response) after index, up to but
   * not including the next page break. For the list [break, http, http without response, http,
   * break] and index 0 the result is 2. It is 0 if the next record is a page break or index is
   * last.
   */
  int countUrlsOfPage(DisplayListCacheItem[] itemList, int index) {
    ProxyDataRecord proxyDataRecord = null;
    int urls = 0;
    for (int i = index + 1; i < itemList.length; i++) {
      proxyDataRecord = itemList[i].getProxyDataRecord();
      if (proxyDataRecord.getDataType() == 2) {
        break;
      } else if (proxyDataRecord.getDataType() == 10 &&
        proxyDataRecord.hasHttpRequest() && proxyDataRecord.hasHttpResponse()) {
        urls++;
      }
    }
    return urls;
  }


	// *** input variables ***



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



	private void writeRecordComment(PrintWriter out, String recordComment)
	{
		out.println("");
		out.println("");
		out.println("\t\t// recorded comment");
		out.println("\t\tlog();");
		// The text goes through StringToJava.convert because it ends up inside a generated string
		// literal.
		out.println("\t\tlog(\"# " + (StringToJava.convert(recordComment)) + "\");");
		out.println("\t\tlog();");
	}


	private void writeRecordStartOfInnerLoop(DisplayListCache displayListCache, ProxySnifferVarSourceHandler varSourceHandler, ProxySnifferVarHandler varHandler, PrintWriter out, long recordStartTime, HttpPageBreak httpPageBreak, int pageNumber)
	{

		PageBreakActionInnerLoop[] innerLoops = httpPageBreak.getPageBreakActionHandler().getPageBreakActionsInnerLoops();
		PageBreakActionSortWithDisplayCache pageBreakActionSort = new PageBreakActionSortWithDisplayCache(displayListCache);
		// Loops are opened and pushed in this sorted order, so the order decides which generated
		// for block encloses which.
		pageBreakActionSort.sortByStartPageEndPageNumberReverse(innerLoops);

		for (int i = 0; i < innerLoops.length; i++)
		{

			// All names are taken before this loop is pushed at the end of this pass, and the
			// pacing start-time name further down is taken the same way.
			String threadStepStartLoop = this.innerLoopStack.getNextThreadStepStartLoopVarName();
			String threadStepEndLoop = this.innerLoopStack.getNextThreadStepEndLoopVarName();
			String innerLoopContextVar = this.innerLoopStack.getNextInnerLoopContextVarName();
			String loopIterationVar = this.innerLoopStack.getNextLoopIterationVarName();

			out.println();
			out.println();
			out.println();
			out.println(this.innerLoopStack.getTabs() + "\t\t// start of inner loop: \"" + innerLoops[i].getLoopDescription() + "\"");
			out.print(this.innerLoopStack.getTabs() + "\t\t// ----------------------");
			// One dash per description character, so the underline grows with the heading.
			for (int c = 0; c < innerLoops[i].getLoopDescription().length(); c++)
			{
				out.print("-");
			}
			out.println();


			// Step distance from the loop start to its end. Every iteration resets threadStep to
			// the start value, and the end value is restored once the loop closes, so later steps
			// keep their numbering no matter how many iterations run.
			int diffThreadStep = InnerLoopStack.getInnerLoopEndThreadStepOffset(displayListCache, recordStartTime, innerLoops[i]);

			// write loop counter initialization
			out.println(this.innerLoopStack.getTabs() + "\t\t" + "int " + threadStepStartLoop + " = threadStep;" + "\t\t// save threadStep counter for start of this inner loop");
			out.println(this.innerLoopStack.getTabs() + "\t\t" + "int " + threadStepEndLoop + " = threadStep + " + diffThreadStep + ";" + "\t\t// save threadStep counter for end of this inner loop");
			// The iteration variable is declared outside the for statement so it can still be read
			// after the loop closes. The all-iterations-done check compares it with the count:
			// with 5 iterations, a completed loop leaves it at 5 and 5 >= 5 reports the error,
			// while a break during the third iteration leaves it at 2 and reports nothing.
			out.println(this.innerLoopStack.getTabs() + "\t\t" + "int " + loopIterationVar + " = -1;");
			// Model 2 also emits a context object per loop. Model 1 declares inner loop vars as
			// new locals, while model 2 assigns to names declared elsewhere.
			if (this.codeStructureModel == 2)
			{
				out.println(this.innerLoopStack.getTabs() + "\t\t" + "InnerLoopContext " + innerLoopContextVar + " = new InnerLoopContext();" + "\t\t// flag used to continue or break this inner loop");
			}

			// start of for loop
			out.print(this.innerLoopStack.getTabs() + "\t\t" + "for (" + loopIterationVar + " = 0; " + loopIterationVar + " < ");
			// loop type 1: fixed iterations count
			if (innerLoops[i].getLoopType() == PageBreakActionInnerLoop.LOOP_TYPE_FIXED)
			{
				out.print((innerLoops[i].getFixedIterationsCount()));
			}

			// loop type 2: iterations count taken from a variable
			if (innerLoops[i].getLoopType() == PageBreakActionInnerLoop.LOOP_TYPE_VAR)
			{
				// Parsed at run time; a value that is not a number throws NumberFormatException
				// inside the generated program.
				out.print("Integer.valueOf(" + innerLoops[i].getVarIterationsVarName() + ").intValue()");
			}
			out.println("; " + loopIterationVar + "++)");
			out.println(this.innerLoopStack.getTabs() + "\t\t" + "{");

			out.println(this.innerLoopStack.getTabs() + "\t\t\t" + "threadStep = " + threadStepStartLoop + ";" + "\t\t// reset thread step counter for this loop");
			out.println(this.innerLoopStack.getTabs() + "\t\t\t" + "log(\"   - inner loop \\\"" + StringToJava.convert(innerLoops[i].getLoopDescription()) + "\\\" iteration[\" + (" + loopIterationVar + " + 1) + \"] started\");");

			ProxySnifferVar[] innerLoopVars = varHandler.getInnerLoopVars(innerLoops[i]);
			if (innerLoopVars.length > 0)
			{
				out.println();
				out.println(this.innerLoopStack.getTabs() + "\t\t\t" + "// customised vars from web admin var handler: scope = per inner loop");
				for (int v = 0; v < innerLoopVars.length; v++)
				{
					if (this.codeStructureModel == 1)
					{
						out.println(this.innerLoopStack.getTabs() + "\t\t\t" + "String " + innerLoopVars[v].getName() + " = " + getInnerLoopInitialValue(innerLoopVars[v], loopIterationVar) + ";");
					} else
					{
						out.println(this.innerLoopStack.getTabs() + "\t\t\t" + innerLoopVars[v].getName() + " = " + getInnerLoopInitialValue(innerLoopVars[v], loopIterationVar) + ";");
					}
				}
				out.println();
				out.println(this.innerLoopStack.getTabs() + "\t\t\t" + "log();");
				for (int v = 0; v < innerLoopVars.length; v++)
				{
					out.println(this.innerLoopStack.getTabs() + "\t\t\t" + "log(\"<<< " + innerLoopVars[v].getName() + " = \" + " + innerLoopVars[v].getName() + ");");
				}
				out.println(this.innerLoopStack.getTabs() + "\t\t\t" + "log();");
			}

			// add code to assign next var lines from input files
			ProxySnifferVarSourceTextfile[] varSourceTextfiles = varSourceHandler.getVarSourceTextfiles(innerLoops[i].getUniqueKey());
			if (varSourceTextfiles.length > 0)
			{

				out.println(this.innerLoopStack.getTabs() + "\t\t\t" + "");
				out.println(this.innerLoopStack.getTabs() + "\t\t\t" + "// read next line from input file: scope = inner loop");
				out.println(this.innerLoopStack.getTabs() + "\t\t\t" + "try");
				out.println(this.innerLoopStack.getTabs() + "\t\t\t" + "{");
				// One lock covers every file of this loop, so a thread advances all of its files
				// by one line together. End of file, or an IOException, aborts with return true,
				// which is not counted as a web server error.
				out.println(this.innerLoopStack.getTabs() + "\t\t\t\t" + "synchronized (inputFileLock)");
				out.println(this.innerLoopStack.getTabs() + "\t\t\t\t" + "{");

				for (int v = 0; v < varSourceTextfiles.length; v++)
				{
					// check if we reached eof of input file
					out.println(this.innerLoopStack.getTabs() + "\t\t\t\t\t" + "if (!" + varSourceTextfiles[v].getFilenameAsJavaVar() + ".getNextLine())");
					out.println(this.innerLoopStack.getTabs() + "\t\t\t\t\t" + "{");
					out.println(this.innerLoopStack.getTabs() + "\t\t\t\t\t\t" + "abortByEofInputFile();");
					out.println(this.innerLoopStack.getTabs() + "\t\t\t\t\t\t" + "return true;\t\t" + "// eof of input file - no error from web server");
					out.println(this.innerLoopStack.getTabs() + "\t\t\t\t\t" + "}");
				}

				// Sorted by name so the assignments always come out in the same order. Only type
				// 30 extractors, the input file extractors, are emitted, and their var source is
				// cast to a text file source.
				ProxySnifferVar[] innerLoopVars2 = varHandler.getInnerLoopVars(innerLoops[i]);
				ProxySnifferVarHandler.sortByName(innerLoopVars2); // sort vars by name

				for (int v = 0; v < innerLoopVars2.length; v++)
				{
					// extractor type 30: input file extractor
					ProxySnifferVarExtractorDataInstance[] varExtractors = innerLoopVars2[v].getVarExtractors(30);
					for (int r = 0; r < varExtractors.length; r++)
					{
						ProxySnifferVarExtractorInputFile varExtractor = (ProxySnifferVarExtractorInputFile) varExtractors[r];
						ProxySnifferVarSourceTextfile varSource = (ProxySnifferVarSourceTextfile) varSourceHandler.getVarSource(varExtractor.getVarSourceKey());
						out.println(this.innerLoopStack.getTabs() + "\t\t\t\t\t" + innerLoopVars2[v].getName() + " = new String(" + varSource.getFilenameAsJavaVar() + ".getLineVar(" + varExtractor.getLineColumn() + "));");
					}
				}

				out.println(this.innerLoopStack.getTabs() + "\t\t\t\t" + "}");

				out.println(this.innerLoopStack.getTabs() + "\t\t\t\t" + "log();");
				for (int v = 0; v < innerLoopVars2.length; v++)
				{
					ProxySnifferVarExtractorDataInstance[] varExtractors = innerLoopVars2[v].getVarExtractors(30);
					for (int r = 0; r < varExtractors.length; r++)
					{
						out.println(this.innerLoopStack.getTabs() + "\t\t\t\t" + "log(\"<<< " + innerLoopVars2[v].getName() + " = \" + " + innerLoopVars2[v].getName() + ");");
					}
				}

				out.println(this.innerLoopStack.getTabs() + "\t\t\t" + "}");
				out.println(this.innerLoopStack.getTabs() + "\t\t\t" + "catch (IOException ie)");
				out.println(this.innerLoopStack.getTabs() + "\t\t\t" + "{");
				out.println(this.innerLoopStack.getTabs() + "\t\t\t\t" + "abortByEofInputFile();");
				out.println(this.innerLoopStack.getTabs() + "\t\t\t\t" + "return true;\t\t\t\t" + "// eof of input file - no error from web server");
				out.println(this.innerLoopStack.getTabs() + "\t\t\t" + "}");
			}

			// mark if pacing is enabled
			if (innerLoops[i].isEnablePacing())
			{
				out.println(this.innerLoopStack.getTabs() + "\t\t\t" + "log();");
				// The start-time variable exists only when pacing is enabled; the end-of-loop code
				// reads it under the same condition.
				out.println(this.innerLoopStack.getTabs() + "\t\t\t" + "long " + this.innerLoopStack.getNextLoopStartTimeVarName() + " = System.currentTimeMillis();" + "\t\t// mark start time of loop - used for pacing");
			}
			this.innerLoopStack.push(innerLoops[i], pageNumber);
		}
	}


	/**
	 * Returns the generated text instead of writing it. It closes every inner loop that ends at
	 * this record, one per pass, until the stack reports no further end.
	 */
	private String markRecordEndOfInnerLoop(ProxyDataRecord proxyDataRecord, int pageNumber) throws IOException
	{
		StringWriter sw = new StringWriter();
		PrintWriter out = new PrintWriter(sw);

		boolean endLoop = false;

		endLoop = this.innerLoopStack.hasNextEndLoop(proxyDataRecord, pageNumber);
		while (endLoop)
		{
			PageBreakActionInnerLoop innerLoop = this.innerLoopStack.getNextEndInnerLoop();
			if (innerLoop.isEnablePacing())
			{
				out.println();
				out.println();
				out.println(this.innerLoopStack.getTabs() + "\t\t\t" + "// apply pacing");
				out.println(this.innerLoopStack.getTabs() + "\t\t\t" + "markEndOfPage(performanceData);");
				out.println(this.innerLoopStack.getTabs() + "\t\t\t" + "long " + this.innerLoopStack.getNextEndLoopTimeElapsedVar() + " = System.currentTimeMillis() - " + this.innerLoopStack.getNextEndStartTimeVar() + ";");

				// pacing type 1: fixed pacing time
				if (innerLoop.getPacingType() == PageBreakActionInnerLoop.PACING_TYPE_FIXED)
				{
					// Pacing time is in seconds and is converted to ms, so 30 becomes 30000. Type
					// 2 parses the variable at run time with Long.valueOf.
					out.println(this.innerLoopStack.getTabs() + "\t\t\t" + "long " + this.innerLoopStack.getNextEndLoopTimePacingVar() + " = " + innerLoop.getFixedPacingTime() + " * 1000;");
				}
				// pacing type 2: pacing time taken from a variable
				if (innerLoop.getPacingType() == PageBreakActionInnerLoop.PACING_TYPE_VAR)
				{
					out.println(this.innerLoopStack.getTabs() + "\t\t\t" + "long " + this.innerLoopStack.getNextEndLoopTimePacingVar() + " = Long.valueOf(" + innerLoop.getVarPacingTimeVarName() + ").longValue() * 1000;");
				}

				out.println(this.innerLoopStack.getTabs() + "\t\t\t" + "log(\"   - inner loop \\\"" + StringToJava.convert(innerLoop.getLoopDescription()) + "\\\" pacing: elapsed loop time = \" + " + this.innerLoopStack.getNextEndLoopTimeElapsedVar() + " + \"ms, pacing demand=\" + " + this.innerLoopStack.getNextEndLoopTimePacingVar() + " + \"ms\");");
				out.println(this.innerLoopStack.getTabs() + "\t\t\t" + "if (" + this.innerLoopStack.getNextEndLoopTimeElapsedVar() + " < " + this.innerLoopStack.getNextEndLoopTimePacingVar() + ")");
				out.println(this.innerLoopStack.getTabs() + "\t\t\t" + "{");

				// threadStep is one step back while the thread sleeps and is then incremented
				// again, so the net change is zero.
				out.println(this.innerLoopStack.getTabs() + "\t\t\t\t" + "threadStep = threadStep - 1;");
				out.println(this.innerLoopStack.getTabs() + "\t\t\t\t" + "log(\"   - inner loop \\\"" + StringToJava.convert(innerLoop.getLoopDescription()) + "\\\" pacing: sleeping for \" + (" + this.innerLoopStack.getNextEndLoopTimePacingVar() + " - " + this.innerLoopStack.getNextEndLoopTimeElapsedVar() + ") + \"ms ...\");");
				out.println(this.innerLoopStack.getTabs() + "\t\t\t\t" + "Thread.currentThread().sleep(" + this.innerLoopStack.getNextEndLoopTimePacingVar() + " - " + this.innerLoopStack.getNextEndLoopTimeElapsedVar() + ");");
				out.println(this.innerLoopStack.getTabs() + "\t\t\t\t" + "threadStep++;");

				out.println(this.innerLoopStack.getTabs() + "\t\t\t" + "}");
				out.println(this.innerLoopStack.getTabs() + "\t\t\t" + "else");
				out.println(this.innerLoopStack.getTabs() + "\t\t\t\t" + "log(\"   - inner loop \\\"" + StringToJava.convert(innerLoop.getLoopDescription()) + "\\\" pacing: [no pacing delay applied]\");");
			}
			out.println();
			out.println();
			out.println(this.innerLoopStack.getTabs() + "\t\t\t" + "log(\"   - inner loop \\\"" + StringToJava.convert(innerLoop.getLoopDescription()) + "\\\" iteration[\" + (" + this.innerLoopStack.getNextEndIterationVar() + " + 1) + \"] done\");");


			// add check for max test duration
			if (innerLoop.getOnTestTimeExceededAction() == PageBreakActionInnerLoop.ON_TEST_TIME_EXCEEDED_ABORT)
			{
				out.println(this.innerLoopStack.getTabs() + "\t\t\t" + "");
				out.println(this.innerLoopStack.getTabs() + "\t\t\t" + "// check if max. test duration reached");
				// maxTestDuration is in seconds and 0 or less turns the check off. With 125000 ms
				// elapsed, 125 >= 120 breaks; the break leaves only the innermost generated loop.
				out.println(this.innerLoopStack.getTabs() + "\t\t\t" + "if ((maxTestDuration > 0) && (((System.currentTimeMillis() - testDurationStart) / 1000) >= maxTestDuration))");
				out.println(this.innerLoopStack.getTabs() + "\t\t\t\t" + "break;");
			}

			out.println(this.innerLoopStack.getTabs() + "\t\t" + "}" + "\t\t" + "// end of inner loop: \"" + innerLoop.getLoopDescription() + "\"");

			if (innerLoop.getReportErrorIfAllIterationsDone())
			{
				String iterations = "???";

				if (innerLoop.getLoopType() == PageBreakActionInnerLoop.LOOP_TYPE_FIXED)
				{
					iterations = (innerLoop.getFixedIterationsCount()) + "";
				}
				if (innerLoop.getLoopType() == PageBreakActionInnerLoop.LOOP_TYPE_VAR)
				{
					iterations = "Integer.valueOf(" + innerLoop.getVarIterationsVarName() + ").intValue()";
				}

				String errorMessage = "error: all iterations of inner loop \"" + innerLoop.getLoopDescription() + "\" have been executed";
				// The configured message replaces the default only when it is not blank.
				if ((innerLoop.getAllIterationsDoneErrorMessage() != null) && (innerLoop.getAllIterationsDoneErrorMessage().trim().length() > 0))
				{
					errorMessage = innerLoop.getAllIterationsDoneErrorMessage();
				}

				out.println();
				out.println(this.innerLoopStack.getTabs() + "\t\t" + "// break outer loop of simulated user if all iterations of inner loop \"" + innerLoop.getLoopDescription() + "\" have been executed");
				out.println(this.innerLoopStack.getTabs() + "\t\t" + "if (" + this.innerLoopStack.getNextEndLoopIterationVarName() + " >= " + iterations + ")");
				out.println(this.innerLoopStack.getTabs() + "\t\t" + "{");
				out.println(this.innerLoopStack.getTabs() + "\t\t\t" + "testURL.setFailureActionType(HttpTestURL.FAILURE_ACTION_HANDLE_AS_ERROR);");
				// Steps back so the failure is written to the performance record of the last
				// executed step. Return false ends the generated method as failed, unlike the true
				// returned at end of input file.
				out.println(this.innerLoopStack.getTabs() + "\t\t\t" + "threadStep--;");
				out.println(this.innerLoopStack.getTabs() + "\t\t\t" + "log(\"" + StringToJava.convert(errorMessage) + "\");");
				out.println(this.innerLoopStack.getTabs() + "\t\t\t" + "performanceData.getPerformanceDataRecord(threadStep).modifyFailureActionType(HttpTestURL.FAILURE_ACTION_HANDLE_AS_ERROR);");
				out.println(this.innerLoopStack.getTabs() + "\t\t\t" + "performanceData.setFailed(threadStep, HttpTestURL.STATUS_TYPE_USER_SPECIFIC_TEST_FAILED, \"" + StringToJava.convert(errorMessage) + "\", testURL, this);");
				out.println(this.innerLoopStack.getTabs() + "\t\t\t" + "endOfExecuteLoop(false, testURL, threadStep, loopPluginContext);");
				out.println(this.innerLoopStack.getTabs() + "\t\t\t" + "return false;");
				out.println(this.innerLoopStack.getTabs() + "\t\t" + "}");
			}

			// restore of thread step
			out.println(this.innerLoopStack.getTabs() + "\t\t" + "threadStep = " + this.innerLoopStack.getThreadStepEndLoopVarName() + ";" + "\t\t// adjust threadStep counter after end of this inner loop");

			// check if another end loop is ready
			endLoop = this.innerLoopStack.hasNextEndLoop(proxyDataRecord, pageNumber);
		}

		// Closing a StringWriter has no effect, so toString still returns the collected text.
		sw.close();
		out.close();

		return sw.toString();
	}

	private void writeRecordPageBreakMethodComment(PrintWriter out, int pageNumberToMarkNext, HttpPageBreak nextHttpPageBreak)
	{
		String comment = null;

		// A null page break stands for virtual page 0; a null comment becomes empty text.
		if (nextHttpPageBreak != null)
		{
			comment = nextHttpPageBreak.getComment();
		} else
		{
			comment = "virtual page 0 for http requests before first real page - normally empty";
		}

		if (comment == null)
		{
			comment = "";
		}

		String commentLineUnmod = "# Page #" + pageNumberToMarkNext + ": " + comment;
		String commentLine = "# ";

		// The underline is sized from the unconverted line, so it matches the raw text length even
		// if conversion lengthens the string. "# Page #3: login" has 16 characters, so the
		// underline is "# " plus 14 dashes.
		for (int c = 0; commentLine.length() < commentLineUnmod.length(); c++)
		{
			commentLine += "-";
		}

		String commentUnmod = commentLineUnmod;

		commentUnmod = StringToJava.convert(commentUnmod);

		out.println("\t\t// " + (commentUnmod));
		out.println("\t\t// " + (commentLine));
	}


	// ------------------------
	// --- primitive values ---
	// ------------------------
	
	// URL code structure model number
	// 2 => always call sub-methods for a page code

	// ----------------------------
	// --- inner loop structure ---
	// ----------------------------
	
	// inner loop stack

	// -------------------------
	// --- screenshot images ---
	// -------------------------
	
	// collection of ScreenshotImageElement objects
	
	// -------------------------------
	// --- write virtual first page break ---
	// -------------------------------
	
	private void writeVirtualFirstPageBreak(PrintWriter writerTestCase,
                                            int pagecount)
	{
		// create single empty lines for better readability of loadtest program code
		writerTestCase.println("");
		writerTestCase.println("");
		writerTestCase.println("");

		// write code
		writerTestCase.println(innerLoopStack.getTabs()+"\t\t" + "// --- VIRTUAL PAGE #0 ---");
		    // At depth 0 no loop context variable exists in the generated code, so a fresh
		    // InnerLoopContext is passed.
		    if(innerLoopStack.getDepth() == 0)
		    {
		    	writerTestCase.println(innerLoopStack.getTabs()+"\t\t" + "if (!executePage_" + pagecount + "(totalLoopCounter, loopPluginContext, new InnerLoopContext(), httpLogVectorObject))");
		    }
		    else
		    {
		    	writerTestCase.println(innerLoopStack.getTabs()+"\t\t" + "if (!executePage_" + pagecount + "(totalLoopCounter, loopPluginContext, " + innerLoopStack.getInnerLoopContextVarVame() + ", httpLogVectorObject))");
		    }
		    writerTestCase.println(innerLoopStack.getTabs()+"\t\t\t" + "return false;");
		    
		    // continue and break are emitted only inside an inner loop, since outside a loop they
		    // would not compile. The continue flag is cleared first, so the next iteration does
		    // not skip again.
		    if(innerLoopStack.getDepth() > 0)
		    {
				writerTestCase.println(innerLoopStack.getTabs()+"\t\t" + "if (" + innerLoopStack.getInnerLoopContextVarVame() + ".getContinueLoopFlag())");
				writerTestCase.println(innerLoopStack.getTabs()+"\t\t" + "{");
				writerTestCase.println(innerLoopStack.getTabs()+"\t\t\t" + "" + innerLoopStack.getInnerLoopContextVarVame() + ".setContinueLoopFlag(false);");
				writerTestCase.println(innerLoopStack.getTabs()+"\t\t\t" + "continue;");
				writerTestCase.println(innerLoopStack.getTabs()+"\t\t" + "}");
				writerTestCase.println(innerLoopStack.getTabs()+"\t\t" + "if (" + innerLoopStack.getInnerLoopContextVarVame() + ".getBreakLoopFlag())");
				writerTestCase.println(innerLoopStack.getTabs()+"\t\t\t" + "break;");
		    }
	}
	
	// ------------------------------
	// --- write page break record ---
	// ------------------------------
	
	private void writeRecordPageBreak(PrintWriter writerTestCase,
                                      int recordIndex,
                                      int pagecounter,
                                      ProxyDataRecord dataRecord,
                                      HttpPageBreak httpPageBreak,
                                      int urlcount)
	{
		// remember screenshot image
		if(httpPageBreak.getScreenshotImage() != null)
		{
			pageBreakScreenshotImageVector.addElement(new ScreenshotImageElement(pagecounter, httpPageBreak.getScreenshotImage()));
		}
		
		// create page title
		String currPageBreakStartComment = httpPageBreak.getComment();
		// A null comment becomes empty, so the title never contains "null".
		if(currPageBreakStartComment == null)
		{
			currPageBreakStartComment = "";
		}
		String tempPageTitle = "# Page #" + pagecounter + ": " + currPageBreakStartComment;
		
		// The underline grows to the unescaped title length. For example, "# Page #3: " is 11
		// chars, giving "# " plus 9 dashes.
		String decoString = "# ";
		while(decoString.length() < tempPageTitle.length()) decoString = decoString + "-";
		
		String javaPageTitle = StringToJava.convert(tempPageTitle);
		
		// create single empty lines for better readability of loadtest program code
		writerTestCase.println("");
		writerTestCase.println("");
		writerTestCase.println("");
		
		// write code
		writerTestCase.println(innerLoopStack.getTabs()+"\t\t" + "// --- PAGE BREAK: " + "Test [" + recordIndex + "] ---");
		writerTestCase.println(innerLoopStack.getTabs()+"\t\t" + "log();");
		writerTestCase.println(innerLoopStack.getTabs()+"\t\t" + "log();");
		writerTestCase.println(innerLoopStack.getTabs()+"\t\t" + "log(\"" + javaPageTitle + "\");");
		writerTestCase.println(innerLoopStack.getTabs()+"\t\t" + "log(\"" + decoString + "\");");
		
		String delaySecondsString = "";
		// A literal think time is already in milliseconds. A variable holds seconds, so the
		// generated code multiplies by 1000, because param #4 of setPageBreak is milliseconds.
		if(httpPageBreak.getDelaySecondsVarName() == null)
		{
			// thinktime not configured as variable
			delaySecondsString = "" + httpPageBreak.getDelayMillis(); 
		}
		else
		{
			// thinktime configured as variable
			delaySecondsString = "Long.valueOf(" + httpPageBreak.getDelaySecondsVarName() + ").longValue() * 1000";
		}
		
		String screenshotParameter = "";
		if(httpPageBreak.getScreenshotImage() != null)
		{
			// This names a generated screenshot variable by page number, matching the element
			// stored for the same pagecounter above.
			screenshotParameter = ", page" + pagecounter + "Screenshot";
		}		
		// substring(2) drops the "# " prefix added to the title above.
		writerTestCase.println(
				innerLoopStack.getTabs()+"\t\t" + "threadStep = setPageBreak(performanceData, threadStep, \"" +
				javaPageTitle.substring(2) + "\", " +
				delaySecondsString + ", " +
				httpPageBreak.getRandomization() + ", " +
				dataRecord.getMaxAcceptableResponseTime() +
				screenshotParameter + ");" +
				"\t\t" + "// hint: param #4 is the user's think time in milliseconds" +
				", param #5 is randomness of the user's think time in percent (+/- 0..100%)" +
				", param #6 is the maximum acceptable response time in milliseconds (-1 = not configured)");
		writerTestCase.println(innerLoopStack.getTabs()+"\t\t" + "log();");
		
		// always: use URL sub-methods for page code
		if(codeStructureModel == 2)
		{
			// lets add common sub-method calls
			int subpage = urlcount / ProxySnifferSettings.MAX_URL_CALLS_PER_SUBPAGE;          // without modulo!
			// Same ceiling division as in writeLargeMethods. For example, 120 URLs with a limit of
			// 50 give 3 calls. With zero URLs, one call is still made, matching the single empty
			// method written there.
			if((urlcount%ProxySnifferSettings.MAX_URL_CALLS_PER_SUBPAGE) > 0) subpage++; 	  // one more sub-method for the remaining urls
			if(subpage == 0) subpage = 1;                                                     // paranoia, even no urls should work
			
			// create single empty lines for better readability of loadtest program code
			writerTestCase.println("");
			
			// write code
			for(int i=0; i<subpage; i++)
			{
				String subMethodCounter = "";
				if(i > 0) subMethodCounter = "_" + i;
				
				if(innerLoopStack.getDepth() == 0)
			    {
			    	writerTestCase.println(innerLoopStack.getTabs()+"\t\t" + "if (!executePage_" + pagecounter + subMethodCounter + "(totalLoopCounter, loopPluginContext, new InnerLoopContext(), httpLogVectorObject))");
			    }
			    else
			    {
				    writerTestCase.println(innerLoopStack.getTabs()+"\t\t" + "if (!executePage_" + pagecounter + subMethodCounter + "(totalLoopCounter, loopPluginContext, " + innerLoopStack.getInnerLoopContextVarVame() + ", httpLogVectorObject))");
			    }
			    writerTestCase.println(innerLoopStack.getTabs()+"\t\t\t" + "return false;");

			    if(innerLoopStack.getDepth() > 0)
			    {
				    writerTestCase.println(innerLoopStack.getTabs()+"\t\t" + "if (" + innerLoopStack.getInnerLoopContextVarVame() + ".getContinueLoopFlag())");
				    writerTestCase.println(innerLoopStack.getTabs()+"\t\t" + "{");
				    writerTestCase.println(innerLoopStack.getTabs()+"\t\t\t" + "" + innerLoopStack.getInnerLoopContextVarVame() + ".setContinueLoopFlag(false);");
				    writerTestCase.println(innerLoopStack.getTabs()+"\t\t\t" + "continue;");
				    writerTestCase.println(innerLoopStack.getTabs()+"\t\t" + "}");
				    writerTestCase.println(innerLoopStack.getTabs()+"\t\t" + "if (" + innerLoopStack.getInnerLoopContextVarVame() + ".getBreakLoopFlag())");
				    writerTestCase.println(innerLoopStack.getTabs()+"\t\t\t" + "break;");
			    }
			}
		}
	}	

	// --------------------------------
	// --- write large record method ---
	// --------------------------------
	
	private void writeLargeMethods(PrintWriter writerTestCase,
	                              Vector urlVector)
	{
		// Element i must hold the code of page i, because the methods are named executePage_i and
		// the page break writers call them by page counter, page 0 included.
		for(int i=0;i<urlVector.size();i++)
		{
			String methodCode = (String)urlVector.elementAt(i);
			String[] urlCalls = splitUrlsInCode(methodCode);
			// Ceiling division. If MAX_URL_CALLS_PER_SUBPAGE is 50, 120 calls give 2, plus 1 for
			// the remaining 20, so 3 methods. This count must match the one computed from urlcount
			// in writeRecordPageBreak, or the generated calls name methods that don't exist.
			int submethodCount = urlCalls.length / ProxySnifferSettings.MAX_URL_CALLS_PER_SUBPAGE;   // without modulo!
			if((urlCalls.length%ProxySnifferSettings.MAX_URL_CALLS_PER_SUBPAGE) > 0) submethodCount++; 		 // one more sub-method for the remaining urls
			if(submethodCount == 0) submethodCount = 1;                                          // paranoia, even no urls should work

			for(int k=0; k<submethodCount;k++)
			{
				String subMethodCounter = "";
				// The first fragment has no suffix and later ones get "_1", "_2"…, the same names
				// writeRecordPageBreak emits.
				if(k > 0) subMethodCounter = "_" + k;
				
				// create single empty lines for better readability of loadtest program code
				writerTestCase.println("");
				writerTestCase.println("");
				writerTestCase.println("\t/**");
				writerTestCase.println("\t * Recorded http requests of page #" + i + subMethodCounter + ".");   
				writerTestCase.println("\t *");
				writerTestCase.println("\t * @return  true:  method successful completed.");
				writerTestCase.println("\t *          false: method/loop failed.");
				writerTestCase.println("\t */");
				writerTestCase.println("\tboolean executePage_" + i + subMethodCounter + "(int totalLoopCounter, LoadtestPluginContext loopPluginContext, InnerLoopContext innerLoopContext, Object httpLogVectorObject) throws Exception");
				writerTestCase.println("\t{");
				if(k > 0)
				{
					// The fragment number is 1-based while the suffix uses k. For example, k=1
					// gives "_1" and "fragment 2 of 3".
					String comment = "// ... continuing page #" + i + " (fragment " + (k+1) + " of " + submethodCount + ")";
					String decoString = "// ";
					while(decoString.length() < comment.length()) decoString = decoString + "-";
					writerTestCase.println("\t\t" + comment);
					writerTestCase.println("\t\t" + decoString);  
				}
				// Fragment k takes calls k*MAX up to (k+1)*MAX exclusive. The break ends the last,
				// partial fragment early.
				for(int m=k*ProxySnifferSettings.MAX_URL_CALLS_PER_SUBPAGE;m<(k*ProxySnifferSettings.MAX_URL_CALLS_PER_SUBPAGE)+ProxySnifferSettings.MAX_URL_CALLS_PER_SUBPAGE;m++)
				{
					if(m >= urlCalls.length)
					{
						break;
					}
					writerTestCase.println(urlCalls[m]);
				}
				writerTestCase.println("");
				writerTestCase.println("\t\t// all http requests of page #" + i + subMethodCounter + " successful done");
				writerTestCase.println("\t\treturn true;");
				writerTestCase.println("\t}");
			}
		}
	}
	
	// split methodCode in a String array of single URL request commands
	// hint: the code of every single URL request is terminated by the tag "\r\n// {#$!+&*&+!$#}" ...
	//       this tag splits the code in a String array of single URL request commands without analyzing the code;
	//       text after the last tag is not returned
	private String[] splitUrlsInCode(String methodCode)
	{
		Vector urlCodeElements = new Vector();
		
		int startIndex = 0;
		// Text after the last tag is never returned, so a fragment without a trailing tag is
		// dropped, and code with no tag at all gives an empty array. Two adjacent tags yield an
		// empty string element.
		int index = methodCode.indexOf("\r\n// {#$!+&*&+!$#}", startIndex);
		while(index != -1)
		{
			urlCodeElements.addElement(methodCode.substring(startIndex, index));
			
			startIndex = index + "\r\n// {#$!+&*&+!$#}".length();
			index = methodCode.indexOf("\r\n// {#$!+&*&+!$#}", startIndex);
		}
		String[] result = new String[urlCodeElements.size()];
		for(int i=0; i<urlCodeElements.size(); i++)
		{
			result[i] = (String) urlCodeElements.elementAt(i);
		}
		return result;
	}
























    // ### write a single HTTP request ###
    private void writeHttpRequest (PrintWriter loadtestProgram,
                                   DisplayListCache cache,
                                   int webAdminIndex,
                                   int testNumber,
                                   ProxyDataRecord dataRecord,
                                   int contentTestAlgorithm,
                                   ProxySnifferVarSourceHandler varSources,
                                   ProxySnifferVarHandler varList,
                                   int innerLoopMode)
            throws IOException
    {
        int i, j;
        HttpRequest request = dataRecord.getHttpRequest();
        HttpResponse response = dataRecord.getHttpResponse();
        HttpContentTest contentTest = dataRecord.getHttpContentTest();
        String commentOnOff = "";
        String nonexecutableBlockStart = "";
        String nonexecutableBlockEnd = "";

        // For non-executable records, only the setInfoText line is commented out line by line. The
        // execute section is wrapped in one block comment using the start and end markers.
        if (dataRecord.isMarkedAsNonexecutable() == true)
        {
            commentOnOff = " // ";
            nonexecutableBlockStart = " /* [non-executable URL - commented-out lines start] ";
            nonexecutableBlockEnd = " [non-executable URL - commented-out lines end] */ ";
        }

        // The test number is zero-padded to at least four digits, so 7 becomes "0007" while 12345
        // stays as it is. This suffix keeps the local names of many requests apart within one
        // generated method.
        String httpStreamNr = testNumber + "";                      // zero-padded test number

        while (httpStreamNr.length() < 4)
            httpStreamNr = "0" + httpStreamNr;

        // All output except the multipart buffer goes through tab, which uses innerLoopMode and
        // innerLoopStack to lay out code inside inner loops.
        Tab tab = new Tab (loadtestProgram, innerLoopMode, this.innerLoopStack);

        tab.println ("");
        tab.println ("");
        tab.println ("");
        tab.println ("\t\t// --- HTTP REQUEST: Test [" + testNumber + "] <- WEB ADMIN Index " +
                     webAdminIndex + " ---");

        // ### "break inner loop" conditions before URL call ###

        writeHttpRequestBreakInnerLoopConditionsBeforeHttpRequest (tab, 1, cache, webAdminIndex,
                                                                   testNumber, httpStreamNr, dataRecord, varSources,
                                                                   varList, innerLoopMode);

        // ### write title information ###

        String htmlTitle = response.getHtmlTitle();

        if (htmlTitle != null)
        {
            tab.println ("\t\tlog();");
            tab.println ("\t\tlog(\"# title: " + StringToJava.convert (htmlTitle) + "\");");
        }

        // ### write request protocol, host, port and file ###

        boolean requestTargetFromVar = false;
        String requestProtocol;

        requestProtocol = "http";

        if (request.useSSL() == true)
            requestProtocol = "https";

        // Only the first selected var is used. If protocol, host or port comes from a var,
        // requestTargetFromVar makes the Host header be rebuilt at runtime from all three.
        if (varList.selectRequestProtocolVarsAndAssigners (dataRecord.getId()) >= 1)
        {
            // use the first selected request protocol var

            ProxySnifferVar[] selectedVars = varList.getSelectedVars();

            tab.println ("\t\tString requestProt" + httpStreamNr + " = " + selectedVars[0].getName() + ";");

            requestTargetFromVar = true;
        }
        else
            tab.println ("\t\tString requestProt" + httpStreamNr + " = \"" + requestProtocol + "\";");

        if (varList.selectRequestHostVarsAndAssigners (dataRecord.getId()) >= 1)
        {
            // use the first selected request host var

            ProxySnifferVar[] selectedVars = varList.getSelectedVars();

            tab.println ("\t\tString requestHost" + httpStreamNr + " = " + selectedVars[0].getName() + ";");

            requestTargetFromVar = true;
        }
        else
            tab.println ("\t\tString requestHost" + httpStreamNr + " = \"" + request.getHost() + "\";");

        if (varList.selectRequestPortVarsAndAssigners (dataRecord.getId()) >= 1)
        {
            // use the first selected request port var

            ProxySnifferVar[] selectedVars = varList.getSelectedVars();

            // The port var holds a string, and the generated Integer.valueOf throws at runtime if
            // its value is not numeric.
            tab.println ("\t\tint    requestPort" + httpStreamNr + " = Integer.valueOf(" + selectedVars[0].getName() +
                         ").intValue();");

            requestTargetFromVar = true;
        }
        else
            tab.println ("\t\tint    requestPort" + httpStreamNr + " = " + request.getPort() + ";");

        // write HTTP URI to program - for possible URI modifications we will convert the request into Java code

        String requestFileJava = StringToJava.convert (request.getUri());
        String tempRequestFile;
        String varInjectionDescription;

        // indexOf must be greater than zero, not just non-negative. A URI that starts with "?" or
        // ends with "?" is therefore written whole as a single literal, for example "/a?" stays
        // "/a?".
        if ((requestFileJava.indexOf ("?") > 0) && (requestFileJava.endsWith ("?") == false))
        {
            // request file object contains CGI parameters - extract filename and CGI parameter part

            int questionMarkPos = requestFileJava.indexOf ("?");
            // The split happens at the first '?' only. Any later '?' stays inside the parameter
            // part.
            String fileNamePart = requestFileJava.substring (0, questionMarkPos);
            String cgiParameterPart = requestFileJava.substring (questionMarkPos + 1);

            // Stripping the session id takes precedence. When stripJ2EEsessionId is true,
            // urlRewriteParameterName is never consulted.
            if (stripJ2EEsessionId == true)
            {
                tempRequestFile = stripJsessionId (fileNamePart);

                tab.println ("\t\tString requestFile" + httpStreamNr + " = \"" + tempRequestFile + "\" +");
            }
            else if ((urlRewriteParameterName != null) && (hasJsessionId (fileNamePart, urlRewriteParameterName) == true))
            {
                tempRequestFile = getJsessionIdHeadFile (fileNamePart);

                tab.println ("\t\tString requestFile" + httpStreamNr + " = \"" + tempRequestFile + "\" + " +
                             urlRewriteVarName + " +");
            }
            else
                tab.println ("\t\tString requestFile" + httpStreamNr + " = \"" + fileNamePart + "\" +");

            // write CGI parameters of URI request object as a multiple line code sequence

            HttpCgiParamHandler cgiParamHandler = new HttpCgiParamHandler (cgiParameterPart);

            Vector cgiParamNameVector = cgiParamHandler.getParamNameVector();
            Vector cgiParamEqualVector = cgiParamHandler.getParamEqualVector();
            Vector cgiParamValueVector = cgiParamHandler.getParamValueVector();

            // The parameters become a multi-line concatenation. The first segment starts with "?",
            // later segments start with "&", and only the last ends with ";". For example: "/x" +
            // "?a=1" + "&b=2";
            for (j=0; j<cgiParamNameVector.size(); j++)
            {
                // The equal-sign vector keeps track of whether a parameter was recorded with "=",
                // so a bare flag such as ?debug is written back without one.
                String equalSign = (String) cgiParamEqualVector.elementAt (j);
                String cgiParamName = (String) cgiParamNameVector.elementAt (j);
                String cgiParamValue = (String) cgiParamValueVector.elementAt (j);
                boolean encodeCgiParam = false;

                // The select call both reports a count and sets the selection read below. Only the
                // first selected var and value action are used for the parameter.
                if (varList.selectUrlCgiVarsAndAssignersEncDec (dataRecord.getId(), cgiParamName) > 0)
                    encodeCgiParam = true;

                tab.print ("\t\t\t\t\"");

                if (j > 0)
                    tab.print ("&");
                else
                    tab.print ("?");

                tab.print (cgiParamName + equalSign);

                if (encodeCgiParam == false)
                {
                    // Longer values go to the external parameter file. Capping inline literals at
                    // 16384 chars keeps them, even at three bytes per char, at 49152 bytes, which
                    // is below the 65535-byte limit for a Java string constant.
                    if (cgiParamValue.length() <= MAX_EMBEDDED_PARAM_LENGTH)
                        tab.print (cgiParamValue + "\"");
                    else
                    {
                        String varName = "extVar" + httpStreamNr + "_" + j;

                        externalParamFile.putParam (varName, cgiParamValue);

                        tab.print ("\" + externalParamFile.getParamValue(\"" + varName + "\")");
                    }
                }
                else
                {
                    ProxySnifferVar[] selectedVars = varList.getSelectedVars();

                    int[] selectedValueActions = varList.getSelectedValueActions();
                    String[] selectedValueActionsCharset = varList.getSelectedValueActionsCharset();

                    // Value action 0 inserts the var as it is, 1 URL-encodes it, and 2 URL-decodes
                    // it. Without a charset, the one-argument URLEncoder and URLDecoder methods
                    // are emitted.
                    switch (selectedValueActions[0])
                    {
                        case 0:     // assign var as-is

                            tab.print ("\" + " + selectedVars[0].getName());
                            break;

                        case 1:     // URL-encode var

                            if (selectedValueActionsCharset[0] == null)
                                tab.print ("\" + java.net.URLEncoder.encode(" + selectedVars[0].getName() + ")");
                            else
                                tab.print ("\" + java.net.URLEncoder.encode(" + selectedVars[0].getName() + ", \"" +
                                           selectedValueActionsCharset[0] + "\")");
                            break;

                        case 2:     // URL-decode var

                            if (selectedValueActionsCharset[0] == null)
                                tab.print ("\" + java.net.URLDecoder.decode(" + selectedVars[0].getName() + ")");
                            else
                                tab.print ("\" + java.net.URLDecoder.decode(" + selectedVars[0].getName() + ", \"" +
                                           selectedValueActionsCharset[0] + "\")");
                            break;
                    }
                }

                if (j == (cgiParamNameVector.size() - 1))
                    tab.print (";");
                else
                    tab.print (" +");

                // The recorded value is kept as a trailing comment so that the generated source
                // shows what the var replaced.
                if (encodeCgiParam == true)
                    tab.print ("\t\t// recorded value = " + cgiParamValue);

                tab.println();
            }
        }
        else
        {
            // request file has no CGI parameters

            if (stripJ2EEsessionId == true)
            {
                tab.println ("\t\tString requestFile" + httpStreamNr + " = \"" + stripJsessionId (requestFileJava) + "\";");
            }
            else if ((urlRewriteParameterName != null) && (hasJsessionId (requestFileJava, urlRewriteParameterName)))
            {
                tab.println ("\t\tString requestFile" + httpStreamNr + " = \"" +
                             getJsessionIdHeadFile (requestFileJava) + "\" + " + urlRewriteVarName + ";");
            }
            else
                tab.println ("\t\tString requestFile" + httpStreamNr + " = \"" + requestFileJava + "\";");
        }

        // ### write search+replace string patterns for request URL var injection ###

        varList.selectRequestFileTextPatternVarsAndAssigners (dataRecord.getId());

        // File text pattern assigners run after requestFile is fully built, in assigner order, and
        // each one reassigns it. Occurrence position 0 means all occurrences.
        ProxySnifferVar[] selectedVars = varList.getSelectedVars();
        ProxySnifferVarAssignerDataInstance[] selectedVarAssigners = varList.getSelectedVarAssigners();

        for (j=0; j<selectedVarAssigners.length; j++)
        {
            ProxySnifferVarAssignerRequestFileTextPattern assigner =
                    (ProxySnifferVarAssignerRequestFileTextPattern) selectedVarAssigners[j];

            varInjectionDescription = "search and replace request file fragment \"" +
                                      StringToJava.convert (assigner.getReplaceText()) + "\" with variable '" +
                                      selectedVars[j].getName() + "' ";

            if (assigner.getReplaceOccurrencePosition() != 0)
                varInjectionDescription += "at occurrence position " + assigner.getReplaceOccurrencePosition();
            else
                varInjectionDescription += "on all occurrences";

            tab.println (
                    "\t\trequestFile" + httpStreamNr +
                    " = Lib.replaceTextPattern(requestFile" + httpStreamNr + ", " + "\"" +
                    StringToJava.convertFull (assigner.getReplaceText()) + "\"" + ", " +
                    selectedVars[j].getName() + ", " +
                    assigner.getReplaceOccurrencePosition() + ");" + "\t\t// " + varInjectionDescription
                    );
        }

        if (selectedVarAssigners.length > 0)
            tab.println ("");

        // ### write request content ###

        boolean writeBinaryRequestContent = false;
        boolean multipartFormData = false;
        boolean urlEncodedForm = false;
        boolean generateAmf = false;

        if (request.getContentLength() > 0)
        {
            String requestContentType = request.getContentType();

            if (requestContentType != null)
            {
                if (requestContentType.equalsIgnoreCase ("multipart/form-data") == true)
                {
                    // this request has the header field "Content-Type: multipart/form-data"

                    // search variable assigners

                    varList.selectRequestMultipartFormVarsAndAssigners (dataRecord.getId());

                    selectedVars = varList.getSelectedVars();
                    selectedVarAssigners = varList.getSelectedVarAssigners();

                    // extract boundary

                    String boundary = null;
                    String contentTypeLine = request.getHeaderField ("Content-Type");
                    if (contentTypeLine != null)
                    {
                        // The search for "boundary" is done on a lowercase copy, but the substring
                        // is cut from the original, so the case of the boundary value is kept. For
                        // example, boundary="Ab12" splits on '=', ';' and '"' into the tokens
                        // boundary and Ab12. If no value follows the keyword, boundary stays null.
                        int pos = contentTypeLine.toLowerCase().indexOf ("boundary");
                        if (pos != -1)
                        {
                            String boundaryToken = contentTypeLine.substring (pos);
                            StringTokenizer boundaryStrtok = new StringTokenizer (boundaryToken, "=;\"");
                            boundaryStrtok.nextToken();                                         // skip "boundary"
                            if (boundaryStrtok.hasMoreTokens() == true)
                                boundary = boundaryStrtok.nextToken().trim();
                        }
                    }

                    // The multipart buffer code writes straight to loadtestProgram, not through
                    // tab. It declares binaryRequestContent<stream>, which the binary pattern
                    // code, the Content-Length header and HttpTestURL below all refer to by that
                    // name.
                    RequestDispositionBuffer dispBuffer = new RequestDispositionBuffer (request.getContent());
                    dispBuffer.generate (loadtestProgram, httpStreamNr, boundary, selectedVars, selectedVarAssigners);

                    if (varList.selectRequestContentBinaryPatternEncDecVarsAndAssigners (dataRecord.getId()) > 0)
                    {
                        // search binary pattern search&replace var assigners

                        tab.println ("");

                        selectedVars = varList.getSelectedVars();
                        selectedVarAssigners = varList.getSelectedVarAssigners();

                        for (int varIndex=0; varIndex<selectedVars.length; varIndex++)
                        {
                            ProxySnifferVarAssignerRequestContentBinaryPatternEncDec assigner =
                                    (ProxySnifferVarAssignerRequestContentBinaryPatternEncDec) selectedVarAssigners[varIndex];

                            tab.println ("\t\tbyte[] binarySearchPattern" + httpStreamNr + "_" + varIndex +
                                         " = Base64Decoder.decodeToBytes(" +
                                         "\"" + Base64Encoder.encode (assigner.getReplacePattern()) + "\"" +
                                         ");" + "\t\t" +
                                         "// note: the search pattern value is base 64 encoded. decoded value = " +
                                         StringToJava.convertFull (assigner.getReplacePattern())
                                         );

                            tab.println ("\t\tbinaryRequestContent" + httpStreamNr +
                                         " = Lib.binaryReplace(binaryRequestContent" + httpStreamNr + ", " +
                                         "binarySearchPattern" + httpStreamNr + "_" + varIndex + ", " +
                                         generateVarCodeForValueAction (assigner.getVarName(), assigner.getValueAction(), assigner.getValueActionCharset()) +
                                         ".getBytes(), " + assigner.getReplaceOccurrencePosition() + ");" + "\t\t" +
                                         "// search within the request content for a binary pattern and replace it with a variable value"
                                         );
                        }

                        tab.println ("");
                    }

                    // This flag suppresses the generic body branch and the later binary pattern
                    // pass. It also makes the Content-Length header and HttpTestURL use
                    // binaryRequestContent.
                    multipartFormData = true;
                }

                // This is a case-sensitive substring match, so a type such as
                // application/x-www-form-urlencoded; charset=UTF-8 also matches.
                if (requestContentType.indexOf ("x-www-form-urlencoded") >= 0)
                {
                    // HttpCgiParamHandler is used to extract the http parameters, so we need an escaped ascii copy

                    byte[] sourceByteArray = request.getContent();
                    StringBuffer asciiContent = new StringBuffer();

                    for (i=0; i<sourceByteArray.length; i++)
                    {
                        switch (sourceByteArray[i])
                        {
                            case '\n': asciiContent.append ("\\n");     break;
                            case '\r': asciiContent.append ("\\r");     break;
                            case '"':  asciiContent.append ('\\');
                                       asciiContent.append ('"');       break;
                            case '\\': asciiContent.append ('\\');
                                       asciiContent.append ('\\');      break;
                            default:

                                if ((sourceByteArray[i] >= 32) && (sourceByteArray[i] <= 126))
                                    asciiContent.append ((char) sourceByteArray[i]);
                                else
                                {
                                    // non-printable byte: write it as unicode escape

                                    int x = sourceByteArray[i];
                                    if (x < 0)
                                        x += 256;

                                    asciiContent.append ("\\u00");
                                    asciiContent.append (toHex (x));
                                }
                                break;
                        }
                    }

                    // ### parse request content object ###

                    HttpCgiParamHandler cgiParamHandler = new HttpCgiParamHandler (asciiContent.toString());

                    tab.println ("\t\tString requestContent" + httpStreamNr + " = ");                     // POST url body

                    Vector cgiParamNameVector = cgiParamHandler.getParamNameVector();
                    Vector cgiParamValueVector = cgiParamHandler.getParamValueVector();

                    for (j=0; j<cgiParamNameVector.size(); j++)
                    {
                        String cgiParamName = (String) cgiParamNameVector.elementAt (j);
                        String cgiParamValue = (String) cgiParamValueVector.elementAt (j);
                        boolean encodeCgiParam = false;

                        // The parameter name is URL-decoded only for the assigner lookup, while
                        // the raw recorded name is what gets written into the generated body.
                        if (varList.selectRequestContentVarsAndAssignersEncDec (dataRecord.getId(), URLDecoder.decode (cgiParamName)) > 0)
                            encodeCgiParam = true;

                        tab.print ("\t\t\t\t\"");

                        if (j > 0)
                            tab.print ("&");

                        tab.print (cgiParamName + "=");

                        if (encodeCgiParam == false)
                        {
                            if (cgiParamValue.length() <= MAX_EMBEDDED_PARAM_LENGTH)
                                tab.print (cgiParamValue + "\"");
                            else
                            {
                                String varName = "extVar" + httpStreamNr + "_" + j;

                                externalParamFile.putParam (varName, cgiParamValue);

                                tab.print ("\" + externalParamFile.getParamValue(\"" + varName + "\")");
                            }
                        }
                        else
                        {
                            selectedVars = varList.getSelectedVars();

                            int[] selectedValueActions = varList.getSelectedValueActions();
                            String[] selectedValueActionsCharset = varList.getSelectedValueActionsCharset();

                            switch (selectedValueActions[0])
                            {
                                case 0:     // assign var as-is

                                    tab.print ("\" + " + selectedVars[0].getName());
                                    break;

                                case 1:     // URL-encode var

                                    if (selectedValueActionsCharset[0] == null)
                                        tab.print ("\" + java.net.URLEncoder.encode(" + selectedVars[0].getName() + ")");
                                    else
                                        tab.print ("\" + java.net.URLEncoder.encode(" + selectedVars[0].getName() + ", \"" + selectedValueActionsCharset[0] + "\")");
                                    break;

                                case 2:     // URL-decode var

                                    if (selectedValueActionsCharset[0] == null)
                                        tab.print ("\" + java.net.URLDecoder.decode(" + selectedVars[0].getName() + ")");
                                    else
                                        tab.print ("\" + java.net.URLDecoder.decode(" + selectedVars[0].getName() + ", \"" + selectedValueActionsCharset[0] + "\")");
                                    break;
                            }
                        }

                        if (j == (cgiParamNameVector.size() - 1))
                            tab.print (";");
                        else
                            tab.print (" +");

                        if (encodeCgiParam == true)
                            tab.print ("\t\t// recorded value = " + cgiParamValue);

                        tab.println();
                    }

                    // For url-encoded bodies, the binary replacement works on
                    // requestContent.getBytes() and turns the result back into a String, because
                    // this body is always sent from requestContent.
                    if (varList.selectRequestContentBinaryPatternEncDecVarsAndAssigners (dataRecord.getId()) > 0)
                    {
                        // search binary pattern search&replace var assigners

                        selectedVars = varList.getSelectedVars();
                        selectedVarAssigners = varList.getSelectedVarAssigners();

                        for (int varIndex=0; varIndex<selectedVars.length; varIndex++)
                        {
                            ProxySnifferVarAssignerRequestContentBinaryPatternEncDec assigner =
                                    (ProxySnifferVarAssignerRequestContentBinaryPatternEncDec) selectedVarAssigners[varIndex];

                            tab.println ("\t\tbyte[] binarySearchPattern" + httpStreamNr + "_" + varIndex +
                                         " = Base64Decoder.decodeToBytes(" +
                                         "\"" + Base64Encoder.encode (assigner.getReplacePattern()) + "\"" +
                                         ");" + "\t\t" +
                                         "// note: the search pattern value is base 64 encoded. decoded value = " +
                                         StringToJava.convertFull (assigner.getReplacePattern())
                                         );

                            tab.println ("\t\trequestContent" + httpStreamNr +
                                         " = new String(Lib.binaryReplace(requestContent" + httpStreamNr + ".getBytes(), binarySearchPattern" + httpStreamNr + "_" + varIndex + ", " +
                                         generateVarCodeForValueAction (assigner.getVarName(), assigner.getValueAction(), assigner.getValueActionCharset()) +
                                         ".getBytes(), " + assigner.getReplaceOccurrencePosition() + "));" + "\t\t" +
                                         "// search within the request content for a binary pattern and replace it with a variable value"
                                         );
                        }
                    }

                    urlEncodedForm = true;
                }

                // Reached only when neither the multipart code nor the url-encoded code has
                // written the body. The two checks above are separate ifs, but a type equal to
                // multipart/form-data cannot also contain x-www-form-urlencoded.
                if ((multipartFormData == false) &&
                    (urlEncodedForm == false))                                          // request content has not been written by any of the methods above
                {
                    boolean asciiContent = request.isAsciiContent();

                    // AMF and application/x-apple-ubiquity bodies are always written as binary,
                    // even when the recorded bytes look like ASCII.
                    if ((asciiContent == true) &&
                        (requestContentType.equalsIgnoreCase ("APPLICATION/X-AMF") == false) &&
                        (requestContentType.equalsIgnoreCase ("application/x-apple-ubiquity") == false)
                       )
                    {
                        // ### write ASCII request body ###

                        tab.println ("\t\tString requestContent" + httpStreamNr + " = ");

                        // test if there is a request body text line pattern assigner

                        boolean lineTokenAssignersFound = false;

                        // Besides returning a count, this call sets the selection that
                        // getSelectedVars and getSelectedVarAssigners return later in the
                        // line-pattern branch. No other varList select call may run between here
                        // and there, or that branch would read another request's assigners.
                        if (varList.selectRequestContentTextLinePatternVarsAndAssigners (dataRecord.getId()) > 0)
                        {
                            // we found line token pattern assigners

                            lineTokenAssignersFound = true;
                        }

                        // A large body is moved to an external file only when no line pattern
                        // assigners exist. Those assigners need the body written inline so they
                        // can splice vars into individual lines.
                        if (lineTokenAssignersFound == false)
                        {
                            // The comparison is strict. With the default 4096, a body of exactly
                            // 4096 bytes is still written inline, while one of 4097 bytes goes to
                            // an external file.
                            if (request.getContentLength() > extXMLandSOAPrequestSize)
                            {
                                String extension = ".txt";

                                boolean xmlRequestContent = request.isXmlRequest();

                                if (xmlRequestContent)
                                    extension = ".xml";

                                // The generated program must declare this exact name a second time
                                // near its end, for the ZIP dialogue. For example a stripped file
                                // name MyTest, stream 0007 and an XML body give
                                // MyTest_RequestContent0007.xml.
                                String externalRequestFileName = strippedFileName + "_RequestContent" + httpStreamNr + extension;
                                FileCacheElement cacheElement = new FileCacheElement (
                                        externalRequestFileName, request.getContent(), System.currentTimeMillis());

                                this.largeASCIIrequestFileCache.addElement (cacheElement);

                                // A charset that Lib does not support is dropped. XML without a
                                // usable charset is read as UTF-8, and any other body without one
                                // uses the no-argument getFileDataAsString.
                                String charset = request.getContentSubtypeCharset();
                                if ((charset != null) && (Lib.isSupportedCharset (charset) == false))
                                    charset = null;

                                if ((charset == null) && (xmlRequestContent == true))
                                    charset = "UTF-8";

                                if (charset == null)
                                    tab.println ("\t\t\t\trequestFileCache.readFile(\"" + externalRequestFileName + "\").getFileDataAsString();" +
                                                 "\t\t// note: consider duplicated definition of this file name near end of the load test program - used for ZIP-dialogue in Project Navigator");
                                else
                                    tab.println ("\t\t\t\trequestFileCache.readFile(\"" + externalRequestFileName + "\").getFileDataAsString(\"" + charset + "\");" +
                                                 "\t\t// note: consider duplicated definition of this file name near end of the load test program - used for ZIP-dialogue in Project Navigator");
                            }
                            else
                            {
                                BufferedReader reader;
                                // The body is decoded with the platform default charset and split
                                // by readLine, which accepts LF, CRLF or CR line ends. Every line
                                // is re-emitted with CRLF, so for example the 3-byte body a LF b
                                // becomes the 6-byte a CR LF b CR LF. Content-Length follows this
                                // change because it is computed at runtime from requestContent.
                                // Because the content length is above zero, at least one line
                                // exists.
                                reader = new BufferedReader (new InputStreamReader (
                                        new ByteArrayInputStream (request.getContent())));

                                String requestContentLine = reader.readLine();

                                while (requestContentLine != null)
                                {
                                    tab.print ("\t\t\t\t" + "\"" + StringToJava.convertFull (requestContentLine) + "\\r\\n\"");

                                    requestContentLine = reader.readLine();

                                    if (requestContentLine != null)
                                        tab.println (" +");
                                    else
                                        tab.println (";");
                                }

                                reader.close();
                            }
                        }
                        else
                        {
                            // apply the line pattern var assigners to the request content

                            TextLineTokenAssigner assigner = new TextLineTokenAssigner (request.getContentString());

                            selectedVars = varList.getSelectedVars();
                            selectedVarAssigners = varList.getSelectedVarAssigners();

                            for (j=0; j<selectedVarAssigners.length; j++)
                            {
                                ProxySnifferVarAssignerRequestContentTextLinePattern assignerItem =
                                        (ProxySnifferVarAssignerRequestContentTextLinePattern) selectedVarAssigners[j];

                                TextLineTokenAssignerItem item = new TextLineTokenAssignerItem (
                                        assignerItem.getSearchPatternPosition(),
                                        assignerItem.getSearchPattern(),
                                        assignerItem.getVarAssignLineOffset(),
                                        assignerItem.getDelimiterChars(),
                                        assignerItem.getTokenNumber(),
                                        selectedVars[j].getName(),
                                        null);

                                assigner.applyAssignerItem (item, false);
                            }

                            // write text fragments

                            Vector[] result = assigner.getLineFragments();

                            for (int lineNr=0; lineNr<result.length; lineNr++)
                            {
                                tab.print ("\t\t\t\t");

                                // check if this vector contains a single text const fragment - this is the typical case

                                boolean singleTextConstFragment = false;

                                // A line made of one text constant is written as a single literal
                                // with CRLF inside the quotes, for example "abc\r\n". A line with
                                // several fragments joins them as "abc" + var + "\r\n". Fragment
                                // type 1 is a text constant, and any other type is written as a
                                // raw var name.
                                if (result[lineNr].size() == 1)
                                    if (((TextLineTokenAssignerFragment) result[lineNr].elementAt (0)).getFragmentType() == 1)
                                        singleTextConstFragment = true;

                                if (singleTextConstFragment == false)
                                {
                                    for (i=0; i<result[lineNr].size(); i++)
                                    {
                                        if (i > 0)
                                            tab.print (" + ");

                                        TextLineTokenAssignerFragment item = (TextLineTokenAssignerFragment) result[lineNr].elementAt (i);

                                        if (item.getFragmentType() == 1)     // text const
                                            tab.print ("\"" + StringToJava.convertFull (item.getFragmentValue()) + "\"");
                                        else
                                            tab.print (item.getFragmentValue());
                                    }

                                    tab.print (" + " + "\"" + "\\r\\n" + "\"");                 // CR LF line end
                                }
                                else
                                {
                                    // single fragment, text const type

                                    tab.print (
                                            "\"" +
                                            StringToJava.convertFull (((TextLineTokenAssignerFragment) result[lineNr].elementAt (0)).getFragmentValue()) + "\\r\\n" + "\"");
                                }

                                if (lineNr < (result.length - 1))
                                    tab.print (" +");
                                else
                                    tab.print (";");

                                tab.println();
                            }
                        }
                    }
                    else
                    {
                        // ### write binary content ###

                        if (LargeRequestContentHandler.isLargeContent (request.getContent()) == false)
                        {
                            // write binary data as code

                            writeBinaryRequestContent = true;

                            tab.println ("\t\tbyte[] requestContentBinary" + httpStreamNr + " = Lib.base64ToByteArray(" +
                                         "\"" + Base64Encoder.encode (request.getContent()) + "\"" + ");");

                            tab.println ("\t\tString requestContent" + httpStreamNr + " = " +
                                         "new String(requestContentBinary" + httpStreamNr + ");" + "\t\t" +
                                         "// normally unused - old code for compatibility and for unexpected XML var assigners for this binary content");
                        }
                        else
                        {
                            // large content: read it from a generated method

                            writeBinaryRequestContent = true;

                            tab.println ("\t\tbyte[] requestContentBinary" + httpStreamNr + " = " +
                                         "getLargeRequestContent" + httpStreamNr + "();");

                            tab.println ("\t\tString requestContent" + httpStreamNr + " = " +
                                         "new String(requestContentBinary" + httpStreamNr + ");" + "\t\t" +
                                         "// normally unused - old code for compatibility and for unexpected XML var assigners for this binary content");

                            // generate private method which returns the large request content as byte array

                            largeRequestContentHandler.addLargeRequestContent (httpStreamNr, request.getContent());
                        }

                        // ### write special AMF content ###

                        varList.selectRequestAmfDataVarsAndAssigners (dataRecord.getId());                       // get AMF assigners for this url record

                        // AMF assigners rebuild the body from requestContentBinary into
                        // amfRequestContent. The emitted lines assign amfRequestData and
                        // amfRequestContent without declaring them.
                        selectedVars = varList.getSelectedVars();
                        selectedVarAssigners = varList.getSelectedVarAssigners();

                        if (selectedVars.length > 0)
                        {
                            generateAmf = true;

                            tab.println ("\t\t");
                            tab.println ("\t\t// assign vars to AMF request");
                            tab.println ("\t\tamfRequestData = new AmfRequestData(requestContentBinary" + httpStreamNr + ");");

                            for (j=0; j<selectedVars.length; j++)
                            {
                                ProxySnifferVarAssignerRequestAmfDataById amfVarAssigner =
                                        (ProxySnifferVarAssignerRequestAmfDataById) selectedVarAssigners[j];

                                if (amfVarAssigner.assignToBodies() == true)
                                    tab.println ("\t\tamfRequestData.replaceValueInAmfBodies(" +
                                                 amfVarAssigner.getUniqueAmfId() + ", " + selectedVars[j].getName() + ");");
                                else
                                    tab.println ("\t\tamfRequestData.replaceValueInAmfHeaders(" +
                                                 amfVarAssigner.getUniqueAmfId() + ", " + selectedVars[j].getName() + ");");
                            }

                            tab.println ("\t\tamfRequestContent = amfRequestData.toByteArray();");
                            tab.println ("\t\t");
                        }
                    }
                }

                // search content text pattern var assigners

                varList.selectRequestContentTextPatternVarsAndAssigners (dataRecord.getId());

                selectedVars = varList.getSelectedVars();
                selectedVarAssigners = varList.getSelectedVarAssigners();

                for (j=0; j<selectedVarAssigners.length; j++)
                {
                    ProxySnifferVarAssignerRequestContentTextPattern assigner =
                            (ProxySnifferVarAssignerRequestContentTextPattern) selectedVarAssigners[j];

                    varInjectionDescription = "search and replace content fragment \"" +
                                              StringToJava.convert (assigner.getReplaceText()) + "\" with variable '" +
                                              selectedVars[j].getName() + "' ";

                    if (assigner.getReplaceOccurrencePosition() != 0)
                        varInjectionDescription += "at occurrence position " + assigner.getReplaceOccurrencePosition();
                    else
                        varInjectionDescription += "on all occurrences";

                    tab.println (
                            "\t\trequestContent" + httpStreamNr +
                            " = Lib.replaceTextPattern(requestContent" + httpStreamNr + ", " + "\"" +
                            StringToJava.convertFull (assigner.getReplaceText()) + "\"" + ", " + selectedVars[j].getName() + ", " +
                            assigner.getReplaceOccurrencePosition() + ");" + "\t\t// " + varInjectionDescription
                            );

                    // While the body is sent as bytes, the String copy is not what goes out. The
                    // same text replacement is therefore repeated on requestContentBinary, using
                    // the bytes of the search text and of the var value.
                    if (writeBinaryRequestContent == true)
                        tab.println (
                                "\t\trequestContentBinary" + httpStreamNr +
                                " = Lib.binaryReplace(requestContentBinary" + httpStreamNr + ", " + "\"" +
                                StringToJava.convertFull (assigner.getReplaceText()) + "\"" + ".getBytes(), " +
                                selectedVars[j].getName() + ".getBytes(), " +
                                assigner.getReplaceOccurrencePosition() + ");" + "\t\t// " + varInjectionDescription
                                );
                }

                if (selectedVarAssigners.length > 0)
                    tab.println ("");

                // search XML content var assigners

                varList.selectRequestContentXmlVarsAndAssigners (dataRecord.getId());

                selectedVars = varList.getSelectedVars();
                selectedVarAssigners = varList.getSelectedVarAssigners();

                if (selectedVarAssigners.length > 0)
                {
                    tab.println ("\t\t// assign vars to XML request");
                    tab.println ("\t\tXmlContentParser xmlRequestContent" + httpStreamNr +
                                 "parser = new XmlContentParser(requestContent" + httpStreamNr + ", this);");
                }

                // The CR/LF removal applies to the whole XML body as soon as any one assigner
                // requests it. The generated code splits on CR and LF, trims each piece and joins
                // the pieces. For example, <a> CR LF two spaces <b/> CR LF </a> becomes
                // <a><b/></a>.
                boolean removeAllCrLfFromRequest = false;

                for (j=0; j<selectedVarAssigners.length; j++)
                {
                    String xmlVarItem;
                    ProxySnifferVarAssignerRequestXml assigner =
                            (ProxySnifferVarAssignerRequestXml) selectedVarAssigners[j];

                    if (assigner.getRemoveAllCrLfFromRequest() == true)
                        removeAllCrLfFromRequest = true;

                    xmlVarItem = selectedVars[j].getName();

                    if (assigner.getValueAction() == 1)         // URL-encode
                    {
                        if (assigner.getValueActionCharset() == null)
                            xmlVarItem = "java.net.URLEncoder.encode(" + xmlVarItem + ")";
                        else
                            xmlVarItem = "java.net.URLEncoder.encode(" + xmlVarItem + ", \"" + assigner.getValueActionCharset() + "\")";
                    }

                    if (assigner.getValueAction() == 2)         // URL-decode
                    {
                        if (assigner.getValueActionCharset() == null)
                            xmlVarItem = "java.net.URLDecoder.decode(" + xmlVarItem + ")";
                        else
                            xmlVarItem = "java.net.URLDecoder.decode(" + xmlVarItem + ", \"" + assigner.getValueActionCharset() + "\")";
                    }

                    if (assigner.assignAttribute() == false)
                    {
                        // replace the node value - not a single xml attribute

                        if (assigner.getAssignMethod() == 1)
                        {
                            varInjectionDescription = "recorded value = \"" + assigner.getReordedValue() +
                                                      "\" - replaced with value of var '" + selectedVars[j].getName() + "'";

                            tab.println ("\t\txmlRequestContent" + httpStreamNr + "parser.setNodeValue(" +
                                         "\"" + StringToJava.convertFull (assigner.getXmlPath()) +
                                         "\"" + ", " + assigner.getOccurrenceCount() + ", " +
                                         xmlVarItem + ");" + "\t\t" + "// " + varInjectionDescription
                                         );
                        }
                        else
                        {
                            // find and replace a text pattern within the node data

                            varInjectionDescription = "recorded value pattern = \"" + assigner.getReplaceText() +
                                                      "\" - replaced with value of var '" + selectedVars[j].getName() + "'";

                            tab.println ("\t\txmlRequestContent" + httpStreamNr + "parser.setNodeValuePattern(" +
                                         "\"" + StringToJava.convertFull (assigner.getXmlPath()) +
                                         "\"" + ", " + assigner.getOccurrenceCount() + ", " +
                                         "\"" + StringToJava.convertFull (assigner.getReplaceText()) +
                                         "\"" + ", " + assigner.getReplaceOccurrencePosition() + ", " +
                                         xmlVarItem + ");" + "\t\t" + "// " + varInjectionDescription
                                         );
                        }
                    }
                    else
                    {
                        // an xml attribute must be replaced

                        if (assigner.getAssignMethod() == 1)
                        {
                            varInjectionDescription = "recorded value = \"" + assigner.getReordedValue() +
                                                      "\" - replaced with value of var '" + selectedVars[j].getName() + "'";

                            tab.println ("\t\txmlRequestContent" + httpStreamNr + "parser.setAttributeValue(" +
                                         "\"" + StringToJava.convertFull (assigner.getXmlPath()) +
                                         "\"" + ", " + assigner.getOccurrenceCount() + ", " +
                                         "\"" + StringToJava.convertFull (assigner.getAttributeName()) +
                                         "\"" + ", " + xmlVarItem + ");" + "\t\t" +
                                         "// " + varInjectionDescription
                                         );
                        }
                        else
                        {
                            // find and replace a text pattern within the xml attribute

                            varInjectionDescription = "recorded value pattern = \"" + assigner.getReplaceText() +
                                                      "\" - replaced with value of var '" + selectedVars[j].getName() + "'";

                            tab.println ("\t\txmlRequestContent" + httpStreamNr + "parser.setAttributeValuePattern(" +
                                         "\"" + StringToJava.convertFull (assigner.getXmlPath()) +
                                         "\"" + ", " + assigner.getOccurrenceCount() + ", " +
                                         "\"" + StringToJava.convertFull (assigner.getAttributeName()) + "\"" + ", " +
                                         "\"" + StringToJava.convertFull (assigner.getReplaceText()) + "\"" + ", " + assigner.getReplaceOccurrencePosition() + ", " +
                                         xmlVarItem + ");" + "\t\t" +
                                         "// " + varInjectionDescription
                                         );
                        }
                    }
                }

                if (selectedVarAssigners.length > 0)
                {
                    tab.println ("\t\t" + "requestContent" + httpStreamNr + 
                                 " = xmlRequestContent" + httpStreamNr + "parser.getXMLAsText();");

                    if (removeAllCrLfFromRequest == true)
                    {
                        tab.println ("\t\t// workaround: remove <CR><NL> from XML request");
                        tab.println ("\t\tStringBuffer trimmedRequestContent" + httpStreamNr + " = new StringBuffer(" +
                        "requestContent" + httpStreamNr + ".length());");
                        tab.println ("\t\tStringTokenizer xmlStrtok" + httpStreamNr + " = new StringTokenizer(" +
                        "requestContent" + httpStreamNr + ", \"" + "\\r\\n" + "\");");
                        tab.println ("\t\twhile (xmlStrtok" + httpStreamNr + ".hasMoreTokens())");
                        tab.println ("\t\t\t" + "trimmedRequestContent" + httpStreamNr + 
                                     ".append(xmlStrtok" + httpStreamNr + ".nextToken().trim());");

                        tab.println ("\t\t" + "requestContent" + httpStreamNr + 
                                     " = trimmedRequestContent" + httpStreamNr + ".toString();");
                    }

                    tab.println ("");

                    // After the XML assigners, the body exists only as parser output in
                    // requestContent. From here on the request is sent as
                    // requestContent.getBytes() and its length is taken from that String.
                    // Replacements that were applied to requestContentBinary earlier are no longer
                    // sent.
                    writeBinaryRequestContent = false;  // content has been changed by the xml parser
                }
            }
            else
            {
                // request has content but no content type

                if (LargeRequestContentHandler.isLargeContent (request.getContent()) == false)
                {
                    // write binary data as code

                    tab.println ("\t\tbyte[] requestContentBinary" + httpStreamNr + " = Lib.base64ToByteArray(" +
                                 "\"" + Base64Encoder.encode (request.getContent()) + "\"" + ");");

                    tab.println ("\t\tString requestContent" + httpStreamNr + " = " +
                                 "new String(requestContentBinary" + httpStreamNr + ");");

                    writeBinaryRequestContent = true;
                }
                else
                {
                    // large content: read it from a generated method

                    tab.println ("\t\tString requestContent" + httpStreamNr +
                                 " = new String(" + "getLargeRequestContent" + httpStreamNr + "());" + "\t\t" +
                                 "// special handling for large content: " + request.getContent().length + " bytes");

                    // generate private method which returns the large request content as byte array

                    largeRequestContentHandler.addLargeRequestContent (httpStreamNr, request.getContent());
                }

                // search content text pattern var assigners

                varList.selectRequestContentTextPatternVarsAndAssigners (dataRecord.getId());

                selectedVars = varList.getSelectedVars();
                selectedVarAssigners = varList.getSelectedVarAssigners();

                for (j=0; j<selectedVarAssigners.length; j++)
                {
                    ProxySnifferVarAssignerRequestContentTextPattern assigner =
                            (ProxySnifferVarAssignerRequestContentTextPattern) selectedVarAssigners[j];

                    varInjectionDescription = "search and replace content fragment \"" +
                                              StringToJava.convert (assigner.getReplaceText()) + "\" with variable '" +
                                              selectedVars[j].getName() + "' ";

                    if (assigner.getReplaceOccurrencePosition() != 0)
                        varInjectionDescription += "at occurrence position " + assigner.getReplaceOccurrencePosition();
                    else
                        varInjectionDescription += "on all occurrences";

                    tab.println (
                            "\t\trequestContent" + httpStreamNr +
                            " = Lib.replaceTextPattern(requestContent" + httpStreamNr + ", " + "\"" +
                            StringToJava.convertFull (assigner.getReplaceText()) + "\"" + ", " + selectedVars[j].getName() + ", " +
                            assigner.getReplaceOccurrencePosition() + ");" + "\t\t// " + varInjectionDescription
                            );

                    if (writeBinaryRequestContent == true)
                        tab.println (
                                "\t\trequestContentBinary" + httpStreamNr +
                                " = Lib.binaryReplace(requestContentBinary" + httpStreamNr + ", " + "\"" +
                                StringToJava.convertFull (assigner.getReplaceText()) + "\"" + ".getBytes(), " +
                                selectedVars[j].getName() + ".getBytes(), " +
                                assigner.getReplaceOccurrencePosition() + ");" + "\t\t// " + varInjectionDescription
                                );
                }

                if (selectedVarAssigners.length > 0)
                    tab.println ("");

                // search XML content var assigners

                varList.selectRequestContentXmlVarsAndAssigners (dataRecord.getId());

                selectedVars = varList.getSelectedVars();
                selectedVarAssigners = varList.getSelectedVarAssigners();

                if (selectedVarAssigners.length > 0)
                {
                    tab.println ("\t\t// assign vars to XML request");
                    tab.println ("\t\tXmlContentParser xmlRequestContent" + httpStreamNr +
                                 "parser = new XmlContentParser(requestContent" + httpStreamNr + ", this);");
                }

                boolean removeAllCrLfFromRequest = false;

                for (j=0; j<selectedVarAssigners.length; j++)
                {
                    String xmlVarItem;
                    ProxySnifferVarAssignerRequestXml assigner =
                            (ProxySnifferVarAssignerRequestXml) selectedVarAssigners[j];

                    if (assigner.getRemoveAllCrLfFromRequest() == true)
                        removeAllCrLfFromRequest = true;

                    xmlVarItem = selectedVars[j].getName();

                    if (assigner.getValueAction() == 1)         // URL-encode
                        xmlVarItem = "java.net.URLEncoder.encode(" + xmlVarItem + ")";

                    if (assigner.getValueAction() == 2)         // URL-decode
                        xmlVarItem = "java.net.URLDecoder.decode(" + xmlVarItem + ")";

                    if (assigner.assignAttribute() == false)
                    {
                        // replace the node value - not a single xml attribute

                        if (assigner.getAssignMethod() == 1)
                        {
                            varInjectionDescription = "recorded value = \"" + assigner.getReordedValue() +
                                                      "\" - replaced with value of var '" + selectedVars[j].getName() + "'";

                            tab.println ("\t\txmlRequestContent" + httpStreamNr + "parser.setNodeValue(" +
                                         "\"" + StringToJava.convertFull (assigner.getXmlPath()) +
                                         "\"" + ", " + assigner.getOccurrenceCount() + ", " +
                                         xmlVarItem + ");" + "\t\t" + "// " + varInjectionDescription
                                         );
                        }
                        else
                        {
                            // find and replace a text pattern within the node data

                            varInjectionDescription = "recorded value pattern = \"" + assigner.getReplaceText() +
                                                      "\" - replaced with value of var '" + selectedVars[j].getName() + "'";

                            tab.println ("\t\txmlRequestContent" + httpStreamNr + "parser.setNodeValuePattern(" +
                                         "\"" + StringToJava.convertFull (assigner.getXmlPath()) +
                                         "\"" + ", " + assigner.getOccurrenceCount() + ", " +
                                         "\"" + StringToJava.convertFull (assigner.getReplaceText()) +
                                         "\"" + ", " + assigner.getReplaceOccurrencePosition() + ", " +
                                         xmlVarItem + ");" + "\t\t" + "// " + varInjectionDescription
                                         );
                        }
                    }
                    else
                    {
                        // an xml attribute must be replaced

                        if (assigner.getAssignMethod() == 1)
                        {
                            varInjectionDescription = "recorded value = \"" + assigner.getReordedValue() +
                                                      "\" - replaced with value of var '" + selectedVars[j].getName() + "'";

                            tab.println ("\t\txmlRequestContent" + httpStreamNr + "parser.setAttributeValue(" +
                                         "\"" + StringToJava.convertFull (assigner.getXmlPath()) +
                                         "\"" + ", " + assigner.getOccurrenceCount() + ", " +
                                         "\"" + StringToJava.convertFull (assigner.getAttributeName()) +
                                         "\"" + ", " + xmlVarItem + ");" + "\t\t" +
                                         "// " + varInjectionDescription
                                         );
                        }
                        else
                        {
                            // find and replace a text pattern within the xml attribute

                            varInjectionDescription = "recorded value pattern = \"" + assigner.getReplaceText() +
                                                      "\" - replaced with value of var '" + selectedVars[j].getName() + "'";

                            tab.println ("\t\txmlRequestContent" + httpStreamNr + "parser.setAttributeValuePattern(" +
                                         "\"" + StringToJava.convertFull (assigner.getXmlPath()) +
                                         "\"" + ", " + assigner.getOccurrenceCount() + ", " +
                                         "\"" + StringToJava.convertFull (assigner.getAttributeName()) + "\"" + ", " +
                                         "\"" + StringToJava.convertFull (assigner.getReplaceText()) + "\"" + ", " +
                                         assigner.getReplaceOccurrencePosition() + ", " +
                                         xmlVarItem + ");" + "\t\t" +
                                         "// " + varInjectionDescription
                                         );
                        }
                    }
                }

                if (selectedVarAssigners.length > 0)
                {
                    tab.println ("\t\t" + "requestContent" + httpStreamNr +
                                 " = xmlRequestContent" + httpStreamNr + "parser.getXMLAsText();");

                    if (removeAllCrLfFromRequest == true)
                    {
                        tab.println ("\t\t// workaround: remove <CR><NL> from XML request");
                        tab.println ("\t\tStringBuffer trimmedRequestContent" + httpStreamNr + 
                        " = new StringBuffer(requestContent" + httpStreamNr + ".length());");
                        tab.println ("\t\tStringTokenizer xmlStrtok" + httpStreamNr + 
                                     " = new StringTokenizer(requestContent" + httpStreamNr + ", \"" + "\\r\\n" + "\");");
                        tab.println ("\t\twhile (xmlStrtok" + httpStreamNr + ".hasMoreTokens())");
                        tab.println ("\t\t\t" + "trimmedRequestContent" + httpStreamNr + 
                                     ".append(xmlStrtok" + httpStreamNr + ".nextToken().trim());");

                        tab.println ("\t\t" + "requestContent" + httpStreamNr + 
                                     " = trimmedRequestContent" + httpStreamNr + ".toString();");
                    }

                    tab.println ("");

                    // As in the content-type branch, the XML parser output in requestContent
                    // becomes the body that is sent, and its length is what the Content-Length
                    // header reports.
                    writeBinaryRequestContent = false;  // content has been changed by the xml parser
                }
            }

            // search binary pattern search&replace var assigners

            if ((multipartFormData == false) &&     // multipart form data has been handled above
                (urlEncodedForm == false))          // urlencoded form data has been handled above
            {
                // Multipart and url-encoded bodies already emitted their own binary pattern code,
                // so this pass covers only generic bodies and bodies without a content type. It
                // runs after the text and XML assigners and so works on their output.
                if (varList.selectRequestContentBinaryPatternEncDecVarsAndAssigners (dataRecord.getId()) > 0)
                {
                    selectedVars = varList.getSelectedVars();
                    selectedVarAssigners = varList.getSelectedVarAssigners();

                    for (int varIndex=0; varIndex<selectedVars.length; varIndex++)
                    {
                        ProxySnifferVarAssignerRequestContentBinaryPatternEncDec assigner =
                                (ProxySnifferVarAssignerRequestContentBinaryPatternEncDec) selectedVarAssigners[varIndex];

                        tab.println ("\t\tbyte[] binarySearchPattern" + httpStreamNr + "_" + varIndex +
                                     " = Base64Decoder.decodeToBytes(" +
                                     "\"" + Base64Encoder.encode (assigner.getReplacePattern()) + "\"" +
                                     ");" + "\t\t" +
                                     "// note: the search pattern value is base 64 encoded. decoded value = " +
                                     StringToJava.convertFull (assigner.getReplacePattern())
                                     );

                        tab.println ("\t\trequestContent" + httpStreamNr +
                                     " = new String(Lib.binaryReplace(requestContent" + httpStreamNr + ".getBytes(), binarySearchPattern" + httpStreamNr + "_" + varIndex + ", " +
                                     generateVarCodeForValueAction (assigner.getVarName(), assigner.getValueAction(), assigner.getValueActionCharset()) +
                                     ".getBytes(), " + assigner.getReplaceOccurrencePosition() + "));" + "\t\t" +
                                     "// search within the request content for a binary pattern and replace it with a variable value"
                                     );
                        
                        // Mirrors the String replacement onto requestContentBinary whenever that
                        // byte array is still the buffer being sent, so both copies carry the
                        // substituted value.
                        if (writeBinaryRequestContent == true)
                            tab.println ("\t\trequestContentBinary" + httpStreamNr + " = Lib.binaryReplace(requestContentBinary" + httpStreamNr + ", " + 
                                         "binarySearchPattern" + httpStreamNr + "_" + varIndex + ", " +
                                         generateVarCodeForValueAction (assigner.getVarName(), assigner.getValueAction(), assigner.getValueActionCharset()) +
                                         ".getBytes(), " + assigner.getReplaceOccurrencePosition() + ");" + "\t\t" +
                                         "// search within the request content for a binary pattern and replace it with a variable value"
                                         );
                    }
                }
            }
        }

        // ### modify request header ###

        String headerField;

        Vector requestHeader = request.getHeader();

        // The request line refers to runtime variables of the generated program,
        // requestFile<stream> and its own httpProtocolVersion, not to the field of this class. For
        // example: "GET " + requestFile0007 + " HTTP/" + httpProtocolVersion + "\r\n".
        headerField = request.getHttpMethod() + " \" + requestFile" + httpStreamNr + " + \" HTTP/\" + httpProtocolVersion + \"";       // http method etc

        tab.println ("\t\tString requestHeader" + httpStreamNr + " = \"" + headerField + "\\r\\n\" + ");

        boolean connectionHeaderProcessed = false;
        boolean authorizationHeaderProcessed = false;

        // Each recorded header line goes through a chain of rules, and the first rule that matches
        // wins by calling continue. Every surviving field is emitted as one concatenation line
        // that ends in CRLF and "+". The empty CRLF line written after the loop closes the header
        // block.
        for (i=0; i<requestHeader.size(); i++)
        {
            headerField = ((String) requestHeader.elementAt (i)).trim();
            String headerFieldLC = headerField.toLowerCase();

            // The colon position is taken from the untrimmed line, and the name and value are
            // trimmed afterwards. A line without a colon gets an empty name and value, but is
            // still copied verbatim unless a prefix rule matches.
            int colonPos = ((String) requestHeader.elementAt (i)).indexOf (":");

            String headerFieldName = "";
            String headerFieldValue = "";

            if (colonPos != -1)
            {
                headerFieldName = ((String) requestHeader.elementAt (i)).substring (0, colonPos).trim();
                headerFieldValue = ((String) requestHeader.elementAt (i)).substring (colonPos + 1).trim();
            }

            // All prefix tests run on the lowercased, trimmed line. Proxy credentials and
            // Proxy-Connection are never passed on. Proxy-Connection does not reach the Connection
            // rule, because the prefix tests are anchored at the start of the line.
            if (headerFieldLC.startsWith ("proxy-authorization") == true)
                continue;                               // note: don't copy proxy authentication headers to modified request

            if (headerFieldLC.startsWith ("proxy-connection") == true)
                continue;

            if ((headerFieldLC.startsWith ("authorization") == true) &&
                (useBasicAuthFile == true))
            {
                StringTokenizer strtok = new StringTokenizer (headerFieldLC, ": \t\r\n");

                // The first token is the field name. The second token is the scheme, which is
                // already lowercase because the tokenizer runs on headerFieldLC.
                strtok.nextToken();                                 // "authorization"
                if (strtok.hasMoreTokens() == true)
                {
                    String authType = strtok.nextToken();            // "basic", "ntlm" etc

                    if (authType.equalsIgnoreCase ("basic") == true)
                    {
                        tab.println ("\t\t\t\t\"Authorization: Basic \" + basicUserAuthorization + \"\\r\\n\" + ");
                        authorizationHeaderProcessed = true;
                        continue;
                    }
                }
            }

            // Recorded Digest and Negotiate credentials are always dropped. NTLM credentials, and
            // Basic credentials when no auth file is used, are copied verbatim by the general path
            // below.
            if (headerFieldLC.startsWith ("authorization") == true)
            {
                StringTokenizer strtok = new StringTokenizer (headerFieldLC, ": \t\r\n");

                strtok.nextToken();                                 // "authorization"
                if (strtok.hasMoreTokens() == true)
                {
                    String authType = strtok.nextToken();            // "basic", "ntlm" etc

                    if ((authType.equalsIgnoreCase ("digest") == true) ||
                        (authType.equalsIgnoreCase ("negotiate") == true))
                    {
                        continue;
                    }
                }
            }

            // The "cookie" prefix also matches fields such as Cookie2.
            if (headerFieldLC.startsWith ("cookie") == true)
                continue;       // cookies are handled by the cookie handler at runtime

            if ((headerFieldLC.startsWith ("referer") == true) && (stripReferer == true))
                continue;

            // The prefix includes the colon, so Accept-Encoding and Accept-Language are not
            // affected by acceptAll.
            if ((headerFieldLC.startsWith ("accept:") == true) && (acceptAll == true))
            {
                headerField = "*/*";
                tab.println ("\t\t\t\t\"Accept: " + headerField + "\\r\\n\" + ");
                continue;
            }

            // Cache-Control is kept only when the line ends with no-cache. For example,
            // Cache-Control: max-age=0 is dropped, while Cache-Control: no-cache is kept.
            if ((headerFieldLC.startsWith ("if-modified-since") == true) ||
                (headerFieldLC.startsWith ("if-none-match") == true) ||
                (headerFieldLC.startsWith ("etag") == true) ||
                ((headerFieldLC.startsWith ("cache-control") == true) && (headerFieldLC.endsWith ("no-cache") == false)))
            {
                // skip cache-related header fields (with exception of no-cache)

                continue;
            }

            // Host header field

            if ((headerFieldLC.startsWith ("host:") == true) && (requestTargetFromVar == true))
            {
                // request protocol, host or port is assigned from a var

                tab.println ("\t\t\t\t\"Host: \" + " +
                             "ParseUrl.reconstructHostHeaderField(requestProt" + httpStreamNr + ", requestHost" + httpStreamNr + ", requestPort" + httpStreamNr + ")" +
                             " + \"\\r\\n\" + " + "\t\t// recorded value = " + (String) requestHeader.elementAt (i));

                // The Host line above is rebuilt only when protocol, host or port comes from a
                // var. Otherwise the recorded Host field is copied verbatim by the general path.
                continue;
            }

            // Connection header field

            if (headerFieldLC.startsWith ("connection") == true)
            {
                // The recorded value is ignored and replaced by the configured policy. If no
                // Connection field was recorded, one is added after the loop, so every generated
                // request carries one.
                connectionHeaderProcessed = true;

                if (httpProtocolVersion != 1)
                    tab.println ("\t\t\t\t\"Connection: close\\r\\n\" + ");
                else
                {
                    // HTTP 1.1

                    if (allowKeepAlive == true)
                        tab.println ("\t\t\t\t\"Connection: Keep-Alive\\r\\n\" + ");
                    else
                        tab.println ("\t\t\t\t\"Connection: close\\r\\n\" + ");
                }

                continue;
            }

            // Content-Length header field

            if ((headerFieldLC.startsWith ("content-length") == true) && (request.getContentLength() > 0))
            {
                // Content-Length is never copied from the recording. It is recomputed at runtime
                // from whichever buffer is actually sent, so var substitutions that change the
                // body length still give a correct header. The buffer named here must match the
                // one passed to HttpTestURL further down: binaryRequestContent for multipart,
                // amfRequestContent when AMF assigners exist, requestContentBinary while
                // writeBinaryRequestContent is true, and requestContent otherwise. A recorded
                // "Content-Length: 0" never enters this branch and is copied like any other field.
                if (multipartFormData == false)
                {
                    if (generateAmf == false)
                    {
                        if (writeBinaryRequestContent == false)
                            tab.print (
                                    "\t\t\t\t" + "\"Content-Length: \" + requestContent" + httpStreamNr + ".length() + \"\\r\\n\" + ");
                        else
                            tab.print (
                                    "\t\t\t\t" + "\"Content-Length: \" + requestContentBinary" + httpStreamNr + ".length + \"\\r\\n\" + ");

                        tab.println ("\t\t// " + StringToJava.convert ((String) requestHeader.elementAt (i)));
                    }
                    else
                    {
                        tab.println ("\t\t\t\t" + "\"Content-Length: \" + amfRequestContent.length + \"\\r\\n\" + ");
                    }
                }
                else
                {
                    // request type is "multipart/form-data" - binary request content

                    tab.print ("\t\t\t\t" + "\"Content-Length: \" + binaryRequestContent" + httpStreamNr + ".length + \"\\r\\n\" + ");
                    tab.println ("\t\t// " + StringToJava.convert ((String) requestHeader.elementAt (i)));
                }

                continue;
            }

            // ### check out all var assigners for this request header field ###

            ProxySnifferVarAssignerRequestHeader[] varAssigners = varList.getRequestHeaderVarAssigners (dataRecord.getId(), headerFieldName);

            // Header assigners are looked up by field name. When there is no assigner, only
            // User-Agent can be mapped to a constant, which requires userAgentMap to be non-null.
            // A result of -1 means the value is not mapped, and the recorded line is then copied.
            if (varAssigners.length == 0)
            {
                // use the User-Agent constant if the value is mapped

                int userAgentScriptRef = -1;

                if (headerFieldName.equalsIgnoreCase ("User-Agent") == true)
                    userAgentScriptRef = userAgentMap.getItemNumber (headerFieldValue);

                if (userAgentScriptRef != -1)
                    tab.println ("\t\t\t\t\"User-Agent: \" + USER_AGENT_" + userAgentScriptRef + " + \"\\r\\n\" + ");
                else
                    tab.println ("\t\t\t\t\"" + StringToJava.convert ((String) requestHeader.elementAt (i)) + "\\r\\n\" + ");
            }
            else
            {
                // process var assigners

                if (varAssigners[0].getAssignMethod() == 1)             // whole header field value
                {
                    // Assign method 1 replaces the whole value and uses only the first assigner.
                    // The field is rewritten as the name plus ": ", so the recorded spacing is not
                    // kept.
                    String varName = varAssigners[0].getVarName();

                    if (varAssigners[0].getValueAction() == 1)
                        varName = "java.net.URLEncoder.encode(" + varName + ")";

                    if (varAssigners[0].getValueAction() == 2)
                        varName = "java.net.URLDecoder.decode(" + varName + ")";

                    tab.println ("\t\t\t\t\"" + StringToJava.convert (headerFieldName) + ": " + "\" + " + varName + " + \"\\r\\n\" + ");
                }

                // Method 2 chains all assigners, each one wrapping the previous expression. With
                // two assigners the result is
                // Lib.replaceTextPattern(Lib.replaceTextPattern("recorded", "t1", v1, 0), "t2",
                // v2, 0). The method is read from the first assigner only.
                if (varAssigners[0].getAssignMethod() == 2)             // text pattern substitution
                {
                    String headerLine = "\"" + StringToJava.convert (headerFieldValue) + "\"";

                    for (j=0; j<varAssigners.length; j++)
                    {
                        String varName = varAssigners[j].getVarName();

                        if (varAssigners[j].getValueAction() == 1)
                            varName = "java.net.URLEncoder.encode(" + varName + ")";

                        if (varAssigners[j].getValueAction() == 2)
                            varName = "java.net.URLDecoder.decode(" + varName + ")";

                        headerLine = "Lib.replaceTextPattern(" +
                                headerLine + ", " +
                                "\"" + StringToJava.convert (varAssigners[j].getReplaceText()) + "\"" + ", " +
                                varName + ", " + varAssigners[j].getReplaceOccurrencePosition() + ")";
                    }

                    tab.println ("\t\t\t\t\"" + StringToJava.convert (headerFieldName) + ": " + "\" + " + headerLine + " + \"\\r\\n\" + ");
                }
            }
        }

        // With an auth file, a Basic Authorization field is sent even when the recorded request
        // had none.
        if ((useBasicAuthFile == true) && (authorizationHeaderProcessed == false))
            tab.println ("\t\t\t\t\"Authorization: Basic \" + basicUserAuthorization + \"\\r\\n\" + ");

        if (connectionHeaderProcessed == false)
        {
            // generate new Connection header field

            if (httpProtocolVersion != 1)
                tab.println ("\t\t\t\t\"Connection: close\\r\\n\" + ");
            else
            {
                // HTTP 1.1

                if (allowKeepAlive == true)
                    tab.println ("\t\t\t\t\"Connection: Keep-Alive\\r\\n\" + ");
                else
                    tab.println ("\t\t\t\t\"Connection: close\\r\\n\" + ");
            }
        }

        tab.println ("\t\t\t\t\"\\r\\n\";");

        tab.println ("");
        tab.println ("\t\t// execute request");

        tab.print (
                "\t\ttestURL = new HttpTestURL(" +  
                "requestProt" + httpStreamNr + ", " +
                "requestHost" + httpStreamNr + ", " +
                "requestPort" + httpStreamNr + ", " +
                "requestHeader" + httpStreamNr + ", "
                );

        // This is the same four-way choice as the Content-Length header above: multipart, AMF,
        // binary, or String content. Both places read the same flags, so a change to one must be
        // made to the other, or the sent length and the sent bytes will disagree.
        if (request.getContentLength() > 0)
        {
            if (multipartFormData == false)
            {
                if (generateAmf == false)
                {
                    if (!writeBinaryRequestContent)
                        tab.print ("requestContent" + httpStreamNr + ".getBytes(), ");
                    else
                        tab.print ("requestContentBinary" + httpStreamNr + ", ");
                }
                else
                    tab.print ("amfRequestContent, ");
            }
            else
            {
                // request type is "multipart/form-data" - this request has attached binary files

                tab.print ("binaryRequestContent" + httpStreamNr + ", ");
            }
        }
        else
            tab.print ("null, ");       // no request content

        // requestTimeout, socketPool, cookieHandler and httpLogVectorObject must be in scope at
        // this point in the generated program.
        tab.println ("requestTimeout, socketPool, cookieHandler, " + "httpLogVectorObject" + ");");

        // ### write header line var assigners in search and replace mode ###

        ProxySnifferVarAssignerRequestHeaderTextPattern[] textPattenVarAssigners =
                varList.getRequestHeaderTextPatternVarAssigners (dataRecord.getId());

        // These assigners work on the HttpTestURL object after it is built, and search every
        // request header field for the text.
        for (i=0; i<textPattenVarAssigners.length; i++)
        {
            tab.println (
                    "\t\ttestURL.replaceRequestHeaderFieldTextPattern(" +
                    "\"" + StringToJava.convertFull (textPattenVarAssigners[i].getReplaceText()) + "\"" +
                    ", " + textPattenVarAssigners[i].getVarName() + ");" +
                    "\t\t// " + "search within all request header fields a text pattern and replace it with a variable value"
                    );
        }

        // ### limit the stored response content size ###

        if (contentTest.getMaxStoredResponseContentSize() >= 0L)
            tab.println ("\t\ttestURL.setStoreMaxReceivedContentSize(" +
                         contentTest.getMaxStoredResponseContentSize() + ");");

        // ### set next proxy for this url ###

        if (nextProxyConfig != null)
            tab.println ("\t\ttestURL.setProxy(userNextProxyConfig);");

        // ### write digest, NTLM and Kerberos authentication code parts ###

        if (addDigestSupport == true)
        {
            // Requests whose recorded response was 401 do not get the digest context. All other
            // requests do, whenever digest support is on.
            int responseStatus = response.getStatus();

            if (responseStatus != 401)          // Unauthorized
                tab.println ("\t\ttestURL.setDigestAuthentication(digestAuthContext);");
        }

        if (ntlmConfig != null)
            tab.println ("\t\ttestURL.setNtlmAuthentication" + "(" + "ntlmConfig" + ");");

        if (kerberosConfig != null)
            tab.println ("\t\ttestURL.setKerberosConfiguration(userKerberosConfig);");

        // ### write WebDAV lock configuration code ###

        if (containsWebDavLocks == true)
        {
            // Only LOCK and UNLOCK requests receive the lock token table.
            String webDavMethod = request.getHttpMethod();

            if (((webDavMethod.equalsIgnoreCase ("LOCK")) == true) ||
                ((webDavMethod.equalsIgnoreCase ("UNLOCK")) == true))
            {
                tab.println ("\t\ttestURL.setWebDavLockTokenTable(webDavLockTokenTable);");
            }
        }

        // ### write option: ignore http test failure ###

        if (contentTest.getFailureAction() == 1)
            tab.println ("\t\ttestURL.setFailureActionType(HttpTestURL.FAILURE_ACTION_IGNORE_ERROR);");

        // ### update performance data - set info text ###

        tab.println ("\t\t" + commentOnOff + "performanceData.setInfoText(threadStep, testURL, " +
                     dataRecord.getMaxAcceptableResponseTime() + ");" + "\t\t" +
                     "// hint: param #3 is the maximum acceptable response time in milliseconds (-1 = not configured)"
                     );

        // non-executable URL: set info text and data type

        if (dataRecord.isMarkedAsNonexecutable() == true)
        {
            // For non-executable records, commentOnOff comments out the setInfoText line above.
            // This call takes its place outside the commented block.
            tab.println (
                "\t\tperformanceData.setInfoTextAndDataType(threadStep, testURL, " +
                dataRecord.getMaxAcceptableResponseTime() + ");" + "\t\t" +
                "// hint: param #3 is the maximum acceptable response time in milliseconds (-1 = not configured)"
                );
        }

        // ### log request info ###

        tab.println ("\t\t" + "log(\"[\" + threadStep + \"] \" + testURL.getRequestInfoText() + \" ...\");");

        // ### execute plug-in before url call ###

        ProxySnifferVarSourceLoadtestPlugin[] preUrlPlugins =
                varSources.getPluginsByUrlExecutionScope (dataRecord.getId(), true);
        // The context below is created if either list is non-empty, because both pre-URL and
        // post-URL plug-ins use it.
        ProxySnifferVarSourceLoadtestPlugin[] postUrlPlugins =
                varSources.getPluginsByUrlExecutionScope (dataRecord.getId(), false);

        if ((preUrlPlugins.length > 0) || (postUrlPlugins.length > 0))
        {
            tab.println ("\t\t");
            // This context is declared before the non-executable block starts. That way the
            // post-URL plug-in code, which is emitted after the block ends, still compiles when
            // the URL call itself is commented out. Pre-URL and post-URL plug-ins share this one
            // context object.
            tab.println ("\t\t" + "LoadtestPluginContext urlPluginContext" + httpStreamNr +
                         " = new LoadtestPluginContext(prxVersion, prxCharEncoding, this, threadNumber, socketPool, cookieHandler, testURL, threadStep);");
        }

        String synchronizedIndent;
        ProxySnifferVarAssignerLoadtestPlugin[] pluginVarAssigners;
        ProxySnifferVarExtractorLoadtestPlugin[] pluginVarExtractors;

        for (i=0; i<preUrlPlugins.length; i++)
        {
            tab.println ("\t\t");
            tab.println ("\t\t" + "// execute plug-in " + "#" + preUrlPlugins[i].getPluginNr() + " before url call");
            tab.println ("\t\t" + "log(\">>> execute plug-in " + "#" + preUrlPlugins[i].getPluginNr() +
                         ": " + preUrlPlugins[i].getPluginClassName() + "\");");
            synchronizedIndent = "";

            // Construct scopes 1 and 2 wrap all calls on the plug-in object in a synchronized
            // block on that object. The closing brace further down tests the same condition and
            // must stay in step with this one.
            if ((preUrlPlugins[i].getConstructScope() == 1) || (preUrlPlugins[i].getConstructScope() == 2))
            {
                tab.println ("\t\t" + "synchronized (" + getLoadTestPluginObjectName (preUrlPlugins[i]) + ")");
                tab.println ("\t\t" + "{");
                synchronizedIndent = "\t";
            }

            pluginVarAssigners = varList.getLoadtestPluginVarAssigners (preUrlPlugins[i].getUniqueKey());
            for (j=0; j<pluginVarAssigners.length; j++)
                tab.println ("\t\t" + synchronizedIndent +
                             "((GenericPluginInterface) " + getLoadTestPluginObjectName (preUrlPlugins[i]) +
                             ").setInputParameter(" + pluginVarAssigners[j].getInputParamNr() + ", " +
                             pluginVarAssigners[j].getVarName() +
                             ");" + "\t\t" + "// set plug-in input parameter"
                             );

            tab.println ("\t\t" + synchronizedIndent +
                         "((GenericPluginInterface) " + getLoadTestPluginObjectName (preUrlPlugins[i]) +
                         ").execute(" + "urlPluginContext" + httpStreamNr + ");" + "\t\t\t" + "// execute plug-in"
                         );
            tab.println ("\t\t" + synchronizedIndent + "if (((GenericPluginInterface) " +
                         getLoadTestPluginObjectName (preUrlPlugins[i]) +
                         ").getLogVector() != null)" + "\t\t\t" + "// dump plug-in log"
                         );
            tab.println ("\t\t\t" + synchronizedIndent +
                         "log(((GenericPluginInterface) " + getLoadTestPluginObjectName (preUrlPlugins[i]) +
                         ").getLogVector().getLog());"
                         );

            pluginVarExtractors = varList.getLoadtestPluginVarExtractors (preUrlPlugins[i].getUniqueKey());
            for (j=0; j<pluginVarExtractors.length; j++)
            {
                tab.println ("\t\t" + synchronizedIndent +
                             pluginVarExtractors[j].getVarName() + " = " +
                             "(String) ((GenericPluginInterface) " + getLoadTestPluginObjectName (preUrlPlugins[i]) +
                             ").getOutputParameter(" + pluginVarExtractors[j].getOutputParameterNr() + ");" + "\t\t" +
                             "// get plug-in output parameter"
                             );

                tab.println ("\t\t" + synchronizedIndent +
                             "log(" + "\"" + "<<< " + pluginVarExtractors[j].getVarName() + " = " + "\" + " + pluginVarExtractors[j].getVarName() + ");");
            }

            // ### process loadtest plugin inner loop continue and break conditions ###

            if (innerLoopStack.getInnerLoopStack().size() > 0)
            {
                // Continue and break code is emitted only inside an inner loop. In innerLoopMode 1
                // the loop is inline, so plain continue and break work. In any other mode the code
                // signals through innerLoopContext and returns true.
                tab.println ("\t\t" + synchronizedIndent + "if (urlPluginContext" + httpStreamNr + ".getContinueInnerLoopFlag() == true)");
                tab.println ("\t\t" + synchronizedIndent + "{");
                tab.println ("\t\t\t" + synchronizedIndent + "log(\"   - continue of inner loop\");");

                if (innerLoopMode == 1)
                    tab.println ("\t\t\t" + synchronizedIndent + "continue;" + "\t\t" + "// note: the threadStep counter will be updated after the end of this inner loop");
                else
                {
                    tab.println ("\t\t\t" + synchronizedIndent + "innerLoopContext.setContinueLoopFlag(true);");
                    tab.println ("\t\t\t" + synchronizedIndent + "return true;");
                }

                tab.println ("\t\t" + synchronizedIndent + "}");
                tab.println ("\t\t" + synchronizedIndent + "if (urlPluginContext" + httpStreamNr + ".getBreakInnerLoopFlag() == true)");
                tab.println ("\t\t" + synchronizedIndent + "{");
                tab.println ("\t\t\t" + synchronizedIndent + "log(\"   - break of inner loop\");");

                if (innerLoopMode == 1)
                    tab.println ("\t\t\t" + synchronizedIndent + "break;" + "\t\t" + "// note: the threadStep counter will be updated after the end of this inner loop");
                else
                {
                    tab.println ("\t\t\t" + synchronizedIndent + "innerLoopContext.setBreakLoopFlag(true);");
                    tab.println ("\t\t\t" + synchronizedIndent + "return true;");
                }

                tab.println ("\t\t" + synchronizedIndent + "}");
            }

            if ((preUrlPlugins[i].getConstructScope() == 1) || (preUrlPlugins[i].getConstructScope() == 2))
                tab.println ("\t\t}");
        }

        // ### "break inner loop" conditions before URL call, second pass ###

        writeHttpRequestBreakInnerLoopConditionsBeforeHttpRequest (tab, 2, cache, webAdminIndex,
                                                                   testNumber, httpStreamNr, dataRecord, varSources,
                                                                   varList, innerLoopMode);

        // ### dump request content to debug output ###

        if (request.getContentLength() > 0)
        {
            // Multipart bodies are never dumped, only flagged with a marker. Other bodies are
            // logged as text only if Lib.isAsciiContent accepts them.
            if (multipartFormData == false)
            {
                tab.println ("\t\t" + "if (debugLoops)");
                tab.println ("\t\t" + "{");
                tab.println ("\t\t\t" + "if (Lib.isAsciiContent(testURL.getRequestContent(), 256" + "))");
                tab.println ("\t\t\t\t" + "log(\">>> \" + new String(testURL.getRequestContent()));");
                tab.println ("\t\t\t" + "else");
                tab.println ("\t\t\t\t" + "log(\">>> [binary data]\");");
                tab.println ("\t\t" + "}");
            }
            else
            {
                // request type is "multipart/form-data" - this request has attached binary files

                tab.println ("\t\t" + "if (debugLoops)");
                tab.println ("\t\t\t" + "log(\">>> [multipart data]\");");
            }
        }

        // ### execute URL ###

        tab.println (nonexecutableBlockStart);
        // For a non-executable record, everything printed from here up to nonexecutableBlockEnd
        // ends up inside one block comment. Code that must stay live is emitted outside this
        // range: the plug-in context declared above, the threadStep correction, and the post-URL
        // plug-in section.
        tab.println ("\t\t" + "testURL.execute(performanceData);");
        tab.println ("\t\t" + "log(\"   \" + testURL.getShortResultText());");

        // ### check if response may contain header cookies -> if true, extract them and save them in the url cookie table ###

        boolean checkForCookies = false;
        // Header cookies are searched for only when the recorded response looks like HTML.
        // TEXT/HTML matches in any case. A type starting with uppercase IMAGE is skipped, and
        // every other type, or a missing type, is checked by content heuristics. The extraction
        // code is emitted only if the recorded page actually had header cookies.
        if (response.getContentLength() > 0)
        {
            if (response.getContentType() != null)
            {
                checkForCookies = response.getContentType().equalsIgnoreCase ("TEXT/HTML");

                if (checkForCookies == false)
                    if (response.getContentType().startsWith ("IMAGE") == true)
                        checkForCookies = false;
                    else
                        checkForCookies = Lib.isHeuristicHtmlContent (response.getDecompressedContent());
            }
            else
                checkForCookies = Lib.isHeuristicHtmlContent (response.getDecompressedContent());
        }

        if ((checkForCookies == true) &&
            (HtmlHeaderCookieExtractor.hasHtmlHeaderCookies (
                    response.getTrimmedContentStringVector (HtmlHeaderCookieExtractor.MAX_HTML_HEADER_LINES, true)) == true))
        {
            tab.println ("\t\t" + "HtmlHeaderCookieExtractor.extractAndSetCookies(testURL, cookieHandler, debugCookies, this);" +
                         "\t\t" + "// extract and set HTML header cookies"
                         );
        }

        // ### "break inner loop" conditions after URL call ###

        writeHttpRequestBreakInnerLoopConditionsAfterHttpRequest (tab, 1, cache, webAdminIndex,
                                                                  testNumber, httpStreamNr, dataRecord, varSources,
                                                                  varList, innerLoopMode);

        // ### process http test data ###

        tab.println ("");
        tab.print ("\t\t" + "// compare response with recorded data: ");
        tab.print ("status code = " + response.getStatus());

        if (contentTest.getAlternateHttpStatusCode() != null)
            tab.print (" or " + contentTest.getAlternateHttpStatusCode().intValue());

        tab.print (", content type = ");

        if (response.getContentType() != null)
            tab.print ("\"" + response.getContentType() + "\"");
        else
            tab.print ("--- none ---");

        tab.println (", recorded content size = " + response.getContentLength());

        // select the content test method: 1 = search text, 2 = check size, 3 = none

        int contentTestMethod;
        // The defaults of 5 percent and the recorded size are what algorithm 1 uses. Algorithm 0
        // overwrites them with the record's own settings.
        int testSizeDeviation = 5;
        long testSizeValue = response.getContentLength();
        String testSizeVarName = null;

        // Algorithm 0 takes the test method from the record, 1 forces a size check, and 2 disables
        // the content check. Any other value throws before anything from the verification call has
        // been printed.
        switch (contentTestAlgorithm)
        {
            case 0:

                contentTestMethod = contentTest.getTestMethod();
                testSizeDeviation = contentTest.getTestSizeDeviation();
                testSizeValue = contentTest.getTestSizeSize();
                testSizeVarName = contentTest.getTestSizeVarName();
                break;

            case 1:

                contentTestMethod = 2;
                testSizeDeviation = 5;
                testSizeValue = response.getContentLength();
                testSizeVarName = null;
                break;

            case 2:

                contentTestMethod = 3;
                break;

            default:

                throw new IOException ("Internal Proxy Sniffer Error: invalid contentTestAlgorithm == " + contentTestAlgorithm);
        }

        switch (contentTestMethod)
        {
            case 3:

                tab.println ("\t\t" + "// content test algorithm: none - no content check");
                break;

            case 2:

                tab.print ("\t\t" +
                "// content test algorithm: check size +/- " + testSizeDeviation + "%, defined content size = ");

                if (testSizeVarName != null)
                    tab.println ("{$" + testSizeVarName + "}");
                else
                    tab.println (testSizeValue + "");
                break;

            case 1:

                tab.println ("\t\t" + "// content test algorithm: search text");
                break;
        }

        String testHttpStatusCode;

        // Without a configured status code, the constant that disables the status check is
        // emitted.
        if (contentTest.getTestHttpStatusCode() == null)
            testHttpStatusCode = "HttpTestURL.STATUS_CODE_NOT_VERIFIED";
        else
            testHttpStatusCode = contentTest.getTestHttpStatusCode().intValue() + "";      // 200, 405 etc

        // The argument list depends on the configuration. The alternate status code is present
        // only when it is set, and the MIME type is either a string or null. The last argument
        // depends on the test method.
        tab.print ("\t\t" + "urlCallPassed = httpResponseOk(" + "testURL" + ", threadStep, " + testHttpStatusCode + ", ");

        if (contentTest.getAlternateHttpStatusCode() != null)
            tab.print (contentTest.getAlternateHttpStatusCode().intValue() + ", ");

        if (contentTest.getTestMimeType() != null)
            tab.print ("\"" + contentTest.getTestMimeType() + "\"" + ", ");
        else
            tab.print ("null, ");

        switch (contentTestMethod)
        {
            case 2:

                if (testSizeVarName == null)
                    tab.print (testSizeValue + ", " + testSizeDeviation + ");");
                else
                    tab.print ("Integer.valueOf(" + testSizeVarName + ").intValue(), " + testSizeDeviation + ");");
                break;

            case 3:

                tab.print ("null);");
                break;

            case 1:

                // Search text without a test string falls back to passing the recorded content
                // length.
                if (contentTest.getTestString() == null)
                    tab.print (response.getContentLength() + ");");
                else
                {
                    // HTTP test section: search text

                    String testString = StringToJava.convert (contentTest.getTestString());
                    ProxySnifferVar[] allVars = varList.getVars();

                    // ### replace var patterns until no more replacement is made ###

                    boolean repeatReplace = true;
                    ReplaceVarPattern replaceVarPattern;

                    // Expansion repeats until a pass makes no replacement, so var values that
                    // themselves contain var patterns are expanded as well.
                    while (repeatReplace) {
                        replaceVarPattern = new ReplaceVarPattern (testString, allVars);
                        testString = replaceVarPattern.getResult();
                        repeatReplace = replaceVarPattern.varReplaced();
                    }

                    // ### write result to loadtest program ###

                    tab.print ("\"" + testString + "\"");

                    // getTestString2 must not be null, because its length is read. Operator 1 is
                    // OR and 2 is AND, and any other value throws.
                    if (contentTest.getTestString2().length() > 0)
                    {
                        switch (contentTest.getTestStringOp1())
                        {
                            case 1:

                                tab.print (", \"OR\", ");
                                break;

                            case 2:

                                tab.print (", \"AND\", ");
                                break;

                            default:

                                throw new RuntimeException (
                                        "*** internal error in CreateLoadtestProgram() / invalid operator of two test strings ***");
                        }

                        String testString2 = StringToJava.convert (contentTest.getTestString2());

                        // ### replace var patterns until no more replacement is made ###

                        boolean repeatReplace2 = true;
                        ReplaceVarPattern replaceVarPattern2;

                        while (repeatReplace2) {
                            replaceVarPattern2 = new ReplaceVarPattern (testString2, allVars);
                            testString2 = replaceVarPattern2.getResult();
                            repeatReplace2 = replaceVarPattern2.varReplaced();
                        }

                        // ### write result to loadtest program ###

                        tab.print ("\"" + testString2 + "\"");
                    }

                    tab.print (");");
                }
                break;

            default:

                throw new IOException ("Internal Proxy Sniffer Error: contentTestAlgorithm = " + contentTestAlgorithm);
        }

        tab.println ("\t\t// Test [" + testNumber + "] <- Index " + testNumber);

        tab.println ("\t\tif (!urlCallPassed)");
        tab.println ("\t\t" + "{");

        // failure action: 1 = ignore error, 2 = handle as error

        if ((contentTest.getFailureAction() != 1) &&
            (contentTest.getFailureAction() != 2))
        {
            // Only failure actions 1 and 2 are accepted. The check runs after the opening of the
            // failure block has been printed, so output is already partial when it throws.
            throw new IOException ("Internal Proxy Sniffer Error: contentTest.getFailureAction() = " + contentTest.getFailureAction());
        }

        // ### handle test failure on default setting ###

        if (contentTest.getFailureAction() == 2)
        {
            // Failure action 2 ends the current loop through endOfExecuteLoop and return false.
            // That skips variable extraction and everything else emitted for this URL.
            tab.println ("\t\t\t// failure - dump wrong content to thread log and abort current loop");

            // The same reason applies as on the extraction abort path. The generated "return
            // false" would skip the regular post-URL plug-ins, so they run here with the URL
            // marked as failed.
            for (int k=0; k<postUrlPlugins.length; k++)
            {
                if (k == 0)
                    tab.println ("\t\t");

                // ### execute plug-in after url call, called here because the loop is aborted ###

                tab.println ("\t\t\t// execute plug-in " + "#" + postUrlPlugins[k].getPluginNr() + " after url call");
                tab.println ("\t\t\t" + "urlPluginContext" + httpStreamNr + ".setUrlPassed(" + false + ");");
                tab.println ("\t\t\t" + "log(\">>> execute plug-in " + "#" + postUrlPlugins[k].getPluginNr() +
                                          ": " + postUrlPlugins[k].getPluginClassName() + "\");");
                synchronizedIndent = "";

                if ((postUrlPlugins[k].getConstructScope() == 1) || (postUrlPlugins[k].getConstructScope() == 2))
                {
                    tab.println ("\t\t\t" + "synchronized (" + getLoadTestPluginObjectName (postUrlPlugins[k]) + ")");
                    tab.println ("\t\t\t" + "{");
                    synchronizedIndent = "\t";
                }

                pluginVarAssigners = varList.getLoadtestPluginVarAssigners (postUrlPlugins[k].getUniqueKey());
                for (j=0; j<pluginVarAssigners.length; j++)
                    tab.println ("\t\t\t" + synchronizedIndent +
                                 "((GenericPluginInterface) " + getLoadTestPluginObjectName (postUrlPlugins[k]) +
                                 ").setInputParameter(" + pluginVarAssigners[j].getInputParamNr() + ", " +
                                 pluginVarAssigners[j].getVarName() +
                                 ");" + "\t\t" + "// set plug-in input parameter"
                                 );

                tab.println ("\t\t\t" + synchronizedIndent +
                             "((GenericPluginInterface) " + getLoadTestPluginObjectName (postUrlPlugins[k]) +
                             ").execute(" + "urlPluginContext" + httpStreamNr + ");" + "\t\t\t" +
                             "// execute plug-in"
                             );
                tab.println ("\t\t\t" + synchronizedIndent + "if (((GenericPluginInterface) " +
                             getLoadTestPluginObjectName (postUrlPlugins[k]) +
                             ").getLogVector() != null)" + "\t\t\t" +
                             "// dump plug-in log"
                             );
                tab.println ("\t\t\t\t" + synchronizedIndent +
                             "log(((GenericPluginInterface) " + getLoadTestPluginObjectName (postUrlPlugins[k]) +
                             ").getLogVector().getLog());"
                             );

                pluginVarExtractors = varList.getLoadtestPluginVarExtractors (postUrlPlugins[k].getUniqueKey());
                for (j=0; j<pluginVarExtractors.length; j++)
                {
                    tab.println ("\t\t\t" + synchronizedIndent +
                                 pluginVarExtractors[j].getVarName() + " = " +
                                 "(String) ((GenericPluginInterface) " + getLoadTestPluginObjectName (postUrlPlugins[k]) +
                                 ").getOutputParameter(" + pluginVarExtractors[j].getOutputParameterNr() + ");" +
                                 "\t\t" + "// get plug-in output parameter"
                                 );

                    tab.println ("\t\t\t" + synchronizedIndent +
                                 "log(" + "\"" + "<<< " + pluginVarExtractors[j].getVarName() + " = " + "\" + " +
                                 pluginVarExtractors[j].getVarName() + ");");
                }

                if ((postUrlPlugins[k].getConstructScope() == 1) || (postUrlPlugins[k].getConstructScope() == 2))
                    tab.println ("\t\t\t" + "}");

                tab.println ("\t\t");
            }

            tab.println ("\t\t\t" + "endOfExecuteLoop(false, testURL, threadStep, loopPluginContext);");
            tab.println ("\t\t\t" + "return false;");
        }

        // ### handle test failure custom override ###

        if (contentTest.getFailureAction() == 1)
        {
            // Failure action 1 only logs and goes on. Extraction below then runs against the
            // failed response.
            tab.println ("\t\t\t// failure - dump wrong content to thread log but continue current loop");
            tab.println ("\t\t\t" + "log(" + "testURL" + ");");
        }

        tab.println ("\t\t" + "}");

        // Failed calls were already logged in the failure block, so this debug dump covers passed
        // calls only.
        tab.println ("\t\t" + "if (debugContent" + " && urlCallPassed)");
        tab.println ("\t\t\t" + "log(" + "testURL" + ");");

        // ### find var extractors ###

        ProxySnifferVarSourceDataInstance item = varSources.getRecordedUrlVarSource (dataRecord.getId());

        // Extraction code is emitted only for records that are a var source.
        if (item != null)
        {
            ProxySnifferVar[] vars;
            ProxySnifferVarExtractorDataInstance[] varExtractors;

            varList.selectVarsAndExtractors (item.getUniqueKey());

            vars = varList.getSelectedVars();
            varExtractors = varList.getSelectedVarExtractors();

            // create initialization setup code for var extractors

            boolean setupHtmlParser = false;
            boolean setupXmlParser = false;
            boolean setupXmlParserForJsonData = false;
            boolean setupTextLineParser = false;
            boolean setupAmfDataParser = false;
            Vector textLineExtractorVector = new Vector();

            // vars and varExtractors are parallel arrays and are indexed together. This first pass
            // only decides which parsers are built once, before any extraction runs. The HTML
            // parser is built for every type not listed here and for jsessionid with source 2. The
            // XML parser is built for type 23, the text line extractor for 21, and the AMF parser
            // for 60. Types 26 and 27 need no parser. If any XML extractor of this record reads
            // JSON, the single XML parser is built from the converted JSON and serves all XML
            // extractors of the record.
            for (i=0; i<vars.length; i++)
            {
                switch (varExtractors[i].getExtractorType())
                {
                    case 26:    // http status code
                    case 27:    // http response content

                        break;

                    case 21:    // text line pattern

                        textLineExtractorVector.addElement (varExtractors[i]);
                        setupTextLineParser = true;
                        break;

                    case 23:    // xml

                        setupXmlParser = true;

                        if (((ProxySnifferVarExtractorXml) varExtractors[i]).doExtractFromJsonData() == true)
                            setupXmlParserForJsonData = true;

                        break;

                    case 60:    // amf data by tree key

                        setupAmfDataParser = true;
                        break;

                    case 50:    // jsessionid

                        if (((ProxySnifferVarExtractorJsessionId) varExtractors[i]).getExtractSource() == 2)
                        {
                            setupHtmlParser = true;
                        }
                        break;

                    default:

                        setupHtmlParser = true;
                }
            }

            // write setup code for html parser, xml parser and text line token extractors

            tab.println ("");
            tab.println ("\t\t// extract variable(s) from response");
            if (setupHtmlParser == true)
            {
                tab.println ("\t\t" + "htmlContentParser" + " = new HtmlContentParser(" + "testURL" + ", " + "this);");
            }

            if (setupXmlParser == true)
            {
                if (setupXmlParserForJsonData == false)
                    tab.println ("\t\t" + "xmlContentParser" + " = new XmlContentParser(" + "testURL" + ", " + "this);");
                else
                    tab.println ("\t\t" + "xmlContentParser" + " = new XmlContentParser(" +
                                 "Lib.convertJsonToXml(testURL.getContentString())" + ", " + "this);");
            }

            if (setupTextLineParser == true)
            {
                tab.println ("\t\t" + "textLineTokenExtractor" + " = new TextLineTokenExtractor(" +
                             "testURL.getTrimmedContentStringVector()" +
                             ");");

                // Items are named lineTokenExtractorItem<stream>_1, _2 and so on, in vector order.
                // The extraction loop below counts its case 21 hits in the same array order. Both
                // loops must keep visiting the extractors in the same sequence, or a var would
                // read another item's token.
                for (j=0; j<textLineExtractorVector.size(); j++)
                {
                    ProxySnifferVarExtractorTextLinePattern extractor =
                            (ProxySnifferVarExtractorTextLinePattern) textLineExtractorVector.elementAt (j);

                    tab.println ("");
                    tab.println ("\t\t// setup var extractor for '" + extractor.getVarName() + "'");
                    tab.println ("\t\t" + "TextLineTokenExtractorItem" + " lineTokenExtractorItem" + httpStreamNr + "_" + (j + 1) + " = new TextLineTokenExtractorItem" + "(" +
                                 TextLineTokenExtractorItem.searchPatternPositionToJavaVar (extractor.getSearchPatternPosition()) + ", " + "\"" +
                                 StringToJava.convert (extractor.getSearchPattern()) + "\"" + ", " +
                                 extractor.getVarExtractLineOffset() + ", " + "\"" +
                                 StringToJava.convert (extractor.getDelimiterChars()) + "\"" + ", " +
                                 extractor.getTokenNumber() + ");");

                    tab.println ("\t\t" + "textLineTokenExtractor" + ".addTokenExtractorItem(lineTokenExtractorItem" + httpStreamNr + "_" + (j + 1) + ");");
                }

                tab.println ("");
                tab.println ("\t\t" + "textLineTokenExtractor" + ".extractTokens();");
            }

            if (setupAmfDataParser == true)
                tab.println ("\t\t" + "amfResponseData = new AmfResponseData(" + "testURL" + ".getDecompressedContent());");

            // ### extract vars ###

            int textLineTokenExtractorItemNr = 0;

            // Each extraction is emitted as an open try block. Its catch clause is written by the
            // error-handling switch after the extractor switch. A new error-handling action
            // therefore has to emit its own catch, and an invalid action throws after the try has
            // already been printed.
            for (int n=0; n<vars.length; n++)
            {
                tab.println ("\t\t" + "try");
                tab.println ("\t\t" + "{");
                tab.println ("\t\t\t" + "// extract var " + "'" + vars[n].getName() + "'");
                tab.print ("\t\t\t" + vars[n].getName() + " = ");
                switch (varExtractors[n].getExtractorType())
                {
                    case 1:     // url redirection

                        ProxySnifferVarExtractorUrlRedirection redirectionExtractor =
                                (ProxySnifferVarExtractorUrlRedirection) varExtractors[n];

                        tab.print ("testURL.getRedirectLocation().getParameter(\"" +
                                   redirectionExtractor.getCgiParamName() + "\");" + "\t\t// recorded value = " +
                                   redirectionExtractor.getRecordedValue()
                                   );
                        break;

                    case 22:    // redirection pattern

                        ProxySnifferVarExtractorRedirectionPattern redirectionPatternExtractor =
                                (ProxySnifferVarExtractorRedirectionPattern) varExtractors[n];

                        tab.print (
                                "Lib." + "extractTextToken(" + "testURL.getHeaderField(\"location\"), " +
                                redirectionPatternExtractor.getTokenNumber() + ", " +
                                "\"" + StringToJava.convert (redirectionPatternExtractor.getDelimiterChars()) + "\"" + ");" + "\t\t// recorded value = " +
                                redirectionPatternExtractor.getRecordedValue()
                                );
                        break;

                    case 24:    // redirection host name or file path

                        ProxySnifferVarExtractorRedirectionHostOrFilePath redirectionHostOrFileExtractor =
                                (ProxySnifferVarExtractorRedirectionHostOrFilePath) varExtractors[n];

                        // Component 2 reads the host and component 4 reads the file of the
                        // redirect location.
                        if (redirectionHostOrFileExtractor.getExtractUrlComponent() == 2)
                            tab.print (
                                    "new ParseUrl(testURL.getHeaderField(\"location\")).getHost();" + "\t\t" +
                                    "// recorded value = " + redirectionHostOrFileExtractor.getRecordedValue()
                                    );

                        if (redirectionHostOrFileExtractor.getExtractUrlComponent() == 4)
                            tab.print (
                                    "new ParseUrl(testURL.getHeaderField(\"location\")).getFile();" + "\t\t" +
                                    "// recorded value = " + redirectionHostOrFileExtractor.getRecordedValue()
                                    );
                        break;

                    case 20:    // unique cgi hyperlink

                        ProxySnifferVarExtractorUniqueHyperlink uniqueHyperlinkExtractor =
                                (ProxySnifferVarExtractorUniqueHyperlink) varExtractors[n];

                        tab.print (
                                "htmlContentParser.getHyperlinkTable().getUniqueHttpCgiHyperlink(\"" +
                                uniqueHyperlinkExtractor.getFileAndParameterNameKey() + "\")" + ".getCgiParameter" + "(" + "\"" + uniqueHyperlinkExtractor.getCgiParamName() + "\"" + ");" +
                                "\t\t" + "// recorded value = " + uniqueHyperlinkExtractor.getRecordedValue()
                                );
                        break;

                    case 25:    // response header field

                        ProxySnifferVarExtractorResponseHeader responseHeaderExtractor =
                                (ProxySnifferVarExtractorResponseHeader) varExtractors[n];

                        if (responseHeaderExtractor.getExtractMethod() == 1)
                            tab.print (
                                    "testURL.getHeaderField(" + "\"" + responseHeaderExtractor.getFieldName() + "\");" + "\t\t// recorded value = "
                                    + responseHeaderExtractor.getRecordedValue());

                        if (responseHeaderExtractor.getExtractMethod() == 2)
                        {
                            if (responseHeaderExtractor.getTokenTrim() == 1)
                            {
                                tab.print ("Lib." +
                                           "trimString(" +
                                           "Lib." + "extractTextToken(" +
                                           "testURL.getHeaderField(\"" + responseHeaderExtractor.getFieldName() + "\")" + ", " +
                                           responseHeaderExtractor.getTokenNumber() + ", " +
                                           "\"" + StringToJava.convert (responseHeaderExtractor.getDelimiterChars()) + "\"" + ")" +
                                           ");" + "\t\t// recorded value = " + responseHeaderExtractor.getRecordedValue());
                            }
                            else
                            {
                                tab.print (
                                        "Lib." + "extractTextToken(" +
                                        "testURL.getHeaderField(\"" + responseHeaderExtractor.getFieldName() + "\")" + ", " +
                                        responseHeaderExtractor.getTokenNumber() + ", " +
                                        "\"" + StringToJava.convert (responseHeaderExtractor.getDelimiterChars()) + "\"" + ");" +
                                        "\t\t// recorded value = " + responseHeaderExtractor.getRecordedValue());
                            }
                        }
                        break;

                    case 26:    // http status code

                        ProxySnifferVarExtractorHttpStatusCode statusCodeExtractor =
                                (ProxySnifferVarExtractorHttpStatusCode) varExtractors[n];

                        tab.print ("\"\" + testURL.getStatus();" + "\t\t// recorded value = " +
                                   statusCodeExtractor.getRecordedValue()
                                   );
                        break;

                    case 21:    // text line pattern

                        textLineTokenExtractorItemNr++;
                        tab.print ("lineTokenExtractorItem" + httpStreamNr + "_" + textLineTokenExtractorItemNr + ".getResultToken();");
                        break;

                    case 23:    // xml

                        ProxySnifferVarExtractorXml xmlExtractor =
                                (ProxySnifferVarExtractorXml) varExtractors[n];

                        if (xmlExtractor.getExtractMethod() == 1)
                        {
                            if (xmlExtractor.getAttributeName() == null)
                                tab.print (
                                        "xmlContentParser.getNodeValue(" + "\"" +
                                        StringToJava.convert (xmlExtractor.getXmlPath()) + "\"" + ", " + xmlExtractor.getOccurrenceCount() + ");" +
                                        "\t\t" + "// recorded value = " + xmlExtractor.getRecordedValue()
                                        );
                            else
                                tab.print (
                                        "xmlContentParser.getAttributeValue(" + "\"" +
                                        StringToJava.convert (xmlExtractor.getXmlPath()) + "\"" + ", " + xmlExtractor.getOccurrenceCount() + ", " + "\"" +
                                        StringToJava.convert (xmlExtractor.getAttributeName()) + "\"" + ");" + "\t\t" +
                                        "// recorded value = " + xmlExtractor.getRecordedValue()
                                        );
                        }
                        if (xmlExtractor.getExtractMethod() == 2)
                        {
                            if (xmlExtractor.getAttributeName() == null)
                                tab.print (
                                        "xmlContentParser.getNodeValueToken(" +
                                        "\"" + StringToJava.convert (xmlExtractor.getXmlPath()) + "\"" + ", " + xmlExtractor.getOccurrenceCount() + ", " +
                                        xmlExtractor.getTokenNumber() + ", " + "\"" + StringToJava.convert (xmlExtractor.getDelimiterChars()) + "\"" + ", " +
                                        xmlExtractor.isTokenTrim() + ");" + "\t\t" + "// recorded value = " + xmlExtractor.getRecordedValue()
                                        );
                            else
                                tab.print (
                                        "xmlContentParser.getAttributeValueToken(" +
                                        "\"" + StringToJava.convert (xmlExtractor.getXmlPath()) + "\"" + ", " + xmlExtractor.getOccurrenceCount() + ", " +
                                        "\"" + StringToJava.convert (xmlExtractor.getAttributeName()) + "\"" + ", " + xmlExtractor.getTokenNumber() + ", " +
                                        "\"" + StringToJava.convert (xmlExtractor.getDelimiterChars()) + "\"" + ", " + xmlExtractor.isTokenTrim() + ");" +
                                        "\t\t" + "// recorded value = " + xmlExtractor.getRecordedValue()
                                        );
                        }
                        break;

                    case 27:    // http response content

                        ProxySnifferVarExtractorResponseContent extHttpResponseRecordedContent =
                                (ProxySnifferVarExtractorResponseContent) varExtractors[n];

                        if (extHttpResponseRecordedContent.getVarExtractCharEncoding() == null)
                            tab.print ("testURL.getContentString();");
                        else
                            tab.print ("testURL.getContentString(" + "\"" + extHttpResponseRecordedContent.getVarExtractCharEncoding() + "\"" + ");");

                        // The file name is prefix_thread_loop.extension, for example
                        // resp_3_17.html for thread 3 and loop 17 with prefix resp. The file is
                        // written on every loop whose total loop counter is a multiple of the
                        // sampling rate.
                        if ((extHttpResponseRecordedContent.saveContentInFile() == true) &&
                            (extHttpResponseRecordedContent.getSaveFileSamplingRate() >= 0))
                        {
                            tab.println ();
                            tab.println ("\t\t\t" + "if ((totalLoopCounter % " + extHttpResponseRecordedContent.getSaveFileSamplingRate() + ") == 0)");
                            tab.print (
                                    "\t\t\t\t" + "contentToDiskFile(testURL, \"" +
                                    extHttpResponseRecordedContent.getFilePrefix() +
                                    "_\" + threadNumber + \"_\" + threadLoopCounter + \"." +
                                    extHttpResponseRecordedContent.getFileExtension() + "\");"
                                    );
                        }
                        break;

                    case 10:    // form action

                        ProxySnifferVarExtractorFormAction formActionExtractor =
                                (ProxySnifferVarExtractorFormAction) varExtractors[n];

                        if (formActionExtractor.getFormSelectorType() == 0)       // by form index
                            tab.print ("htmlContentParser.getFormTable().getForm(" + formActionExtractor.getFormIndex() + ").getActionParam(\"" +
                                       formActionExtractor.getCgiParamName() + "\");" + "\t\t// recorded value = " + formActionExtractor.getRecordedValue()
                                       );

                        if (formActionExtractor.getFormSelectorType() == 1)       // by form name
                            tab.print ("htmlContentParser.getFormTable().getForm(\"" + StringToJava.convertFull (formActionExtractor.getFormName()) + "\")" +
                                       ".getActionParam(\"" + formActionExtractor.getCgiParamName() + "\");" + "\t\t// recorded value = " + formActionExtractor.getRecordedValue()
                                       );
                        break;

                    case 11:    // form target

                        ProxySnifferVarExtractorFormTarget formTargetExtractor =
                                (ProxySnifferVarExtractorFormTarget) varExtractors[n];

                        if (formTargetExtractor.getFormSelectorType() == 0)       // by form index
                            tab.print ("htmlContentParser.getFormTable().getForm(" + formTargetExtractor.getFormIndex() + ").getTargetParam(\"" +
                                       formTargetExtractor.getCgiParamName() + "\");" + "\t\t// recorded value = " + formTargetExtractor.getRecordedValue()
                                       );

                        if (formTargetExtractor.getFormSelectorType() == 1)       // by form name
                            tab.print ("htmlContentParser.getFormTable().getForm(\"" + StringToJava.convertFull (formTargetExtractor.getFormName()) + "\")" +
                                       ".getTargetParam(\"" + formTargetExtractor.getCgiParamName() + "\");" + "\t\t// recorded value = " + formTargetExtractor.getRecordedValue()
                                       );
                        break;

                    case 12:    // form item

                        ProxySnifferVarExtractorFormItem formItemExtractor =
                                (ProxySnifferVarExtractorFormItem) varExtractors[n];

                        if (formItemExtractor.useFormOption() == false)
                        {
                            // use the value of a html form item - for example the value of <input type="text" ...>

                            if (formItemExtractor.getFormSelectorType() == 0)     // by form index
                                tab.print ("htmlContentParser.getFormTable().getForm(" + formItemExtractor.getFormIndex() + ").getFormItemValue(\"" +
                                           formItemExtractor.getFormParamName() + "\");" + "\t\t// recorded value = " + StringToJava.convertFull (formItemExtractor.getRecordedValue())
                                           );

                            if (formItemExtractor.getFormSelectorType() == 1)     // by form name
                                tab.print ("htmlContentParser.getFormTable().getForm(" + "\"" + StringToJava.convertFull (formItemExtractor.getFormName()) + "\"" + ").getFormItemValue(\"" +
                                           formItemExtractor.getFormParamName() + "\");" + "\t\t// recorded value = " + StringToJava.convertFull (formItemExtractor.getRecordedValue())
                                           );
                        }
                        else
                        {
                            // use the value of a html form item option - for example the value of a list option <select><option...></select>

                            if (formItemExtractor.getFormSelectorType() == 0)     // by form index
                            {
                                if (formItemExtractor.getFormOptionExtractType() == 0)    // by option index
                                    tab.print ("htmlContentParser.getFormTable().getForm(" + formItemExtractor.getFormIndex() + ").getFormItemTable().getFormItem(\"" + formItemExtractor.getFormParamName() + "\").getOptionValue(" + formItemExtractor.getFormOptionIndex() + ");" +
                                               "\t\t" + "// recorded value = " + formItemExtractor.getRecordedValue()
                                               );

                                if (formItemExtractor.getFormOptionExtractType() == 1)    // by option text
                                    tab.print ("htmlContentParser.getFormTable().getForm(" + formItemExtractor.getFormIndex() + ").getFormItemTable().getFormItem(\"" + formItemExtractor.getFormParamName() + "\").getOptionValue(\"" + StringToJava.convertFull (formItemExtractor.getFormOptionText()) + "\");" +
                                               "\t\t" + "// recorded value = " + formItemExtractor.getRecordedValue()
                                               );
                            }

                            if (formItemExtractor.getFormSelectorType() == 1)     // by form name
                            {
                                if (formItemExtractor.getFormOptionExtractType() == 0)    // by option index
                                    tab.print ("htmlContentParser.getFormTable().getForm(\"" + StringToJava.convertFull (formItemExtractor.getFormName()) + "\").getFormItemTable().getFormItem(\"" + formItemExtractor.getFormParamName() + "\").getOptionValue(" + formItemExtractor.getFormOptionIndex() + ");" +
                                               "\t\t" + "// recorded value = " + formItemExtractor.getRecordedValue()
                                               );

                                if (formItemExtractor.getFormOptionExtractType() == 1)    // by option text
                                    tab.print ("htmlContentParser.getFormTable().getForm(\"" + StringToJava.convertFull (formItemExtractor.getFormName()) + "\").getFormItemTable().getFormItem(\"" + formItemExtractor.getFormParamName() + "\").getOptionValue(\"" + StringToJava.convertFull (formItemExtractor.getFormOptionText()) + "\");" +
                                               "\t\t" + "// recorded value = " + formItemExtractor.getRecordedValue()
                                               );
                            }
                        }
                        break;

                    case 50:    // jsessionid

                        ProxySnifferVarExtractorJsessionId jsessionIdExtractor =
                                (ProxySnifferVarExtractorJsessionId) varExtractors[n];

                        if (jsessionIdExtractor.getExtractSource() == 2)           // url rewrite parameter in html code
                            tab.print ("htmlContentParser.extractUrlRewriteParamValue(" + "\"" + jsessionIdExtractor.getRewriteParamName() + "\"" + ");" +
                                       "\t\t" + "// recorded value = " + jsessionIdExtractor.getRecordedValue()
                                       );
                        else
                            tab.print ("testURL.getRedirectLocation().getRewriteParameterValue();" +
                                       "\t\t" + "// recorded value = " + jsessionIdExtractor.getRecordedValue()
                                       );
                        break;

                    case 60:    // amf data by tree key

                        ProxySnifferVarExtractorAmfDataByTreeKey amfDataExtractor =
                                (ProxySnifferVarExtractorAmfDataByTreeKey) varExtractors[n];

                        if (amfDataExtractor.extractFromBodies() == true)
                            tab.print ("amfResponseData.extractValueFromAmfBodies" + "(" +
                                       "\"" + StringToJava.convert (amfDataExtractor.getAmfTreeKey()) + "\"" + ");");
                        else
                            tab.print ("amfResponseData.extractValueFromAmfHeaders" + "(" +
                                       "\"" + StringToJava.convert (amfDataExtractor.getAmfTreeKey()) + "\"" + ");");
                        break;

                    default:

                        break;
                }

                tab.println();
                tab.println ("\t\t\t" + "log(\"<<< " + vars[n].getName() + " = \" + " + vars[n].getName() + ");");
                tab.println ("\t\t" + "}");

                switch (vars[n].getExtractVarErrorHandlingAction())
                {
                    case 1:     // abort loop

                        // The catch sets the var to null, and the check that follows tests for
                        // null. An extractor that returns null without throwing therefore also
                        // aborts the loop.
                        tab.println ("\t\t" + "catch (Exception e) { " + vars[n].getName() + " = null; log(e); }");
                        tab.println ("\t\t" + "if (" + vars[n].getName() + " == null)");
                        tab.println ("\t\t" + "{");
                        tab.println ("\t\t\t" + "// failure - dump wrong response content and abort current outer loop - after that start next loop");
                        String errorMessageText = "*** error: unable to extract var " + "'" + vars[n].getName() + "'" +
                                                  " from " + varExtractors[n].extractorTypeToString().toLowerCase();

                        tab.println ("\t\t\t" + "String errorText = " + "\"" + errorMessageText + "\";");
                        tab.println ("\t\t\t" + "log(errorText);");
                        tab.println ("\t\t\t" + "threadStep = performanceData.setFailed(threadStep, HttpTestURL.STATUS_TYPE_USER_SPECIFIC_TEST_FAILED, errorText, " +
                                "testURL" + ", " + "this" + ");");

                        // The generated "return false" below skips the regular post-URL plug-in
                        // section near the end of this method. For that reason the post-URL
                        // plug-ins run here, with setUrlPassed(false), so they still see this
                        // call. No inner-loop continue or break code is emitted on this path.
                        for (i=0; i<postUrlPlugins.length; i++)
                        {
                            // ### execute plug-in after url call, called here because the loop is aborted ###

                            tab.println ("\t\t");
                            tab.println ("\t\t\t" + "// execute plug-in " + "#" + postUrlPlugins[i].getPluginNr() + " after url call");
                            tab.println ("\t\t\t" + "urlPluginContext" + httpStreamNr + ".setUrlPassed(" + false + ");");
                            tab.println ("\t\t\t" + "log(\">>> execute plug-in " + "#" + postUrlPlugins[i].getPluginNr() +
                                                      ": " + postUrlPlugins[i].getPluginClassName() + "\");");
                            synchronizedIndent = "";

                            if ((postUrlPlugins[i].getConstructScope() == 1) || (postUrlPlugins[i].getConstructScope() == 2))
                            {
                                tab.println ("\t\t\t" + "synchronized (" + getLoadTestPluginObjectName (postUrlPlugins[i]) + ")");
                                tab.println ("\t\t\t" + "{");
                                synchronizedIndent = "\t";
                            }

                            pluginVarAssigners = varList.getLoadtestPluginVarAssigners (postUrlPlugins[i].getUniqueKey());
                            for (j=0; j<pluginVarAssigners.length; j++)
                                tab.println ("\t\t\t" + synchronizedIndent +
                                             "((GenericPluginInterface) " + getLoadTestPluginObjectName (postUrlPlugins[i]) +
                                             ").setInputParameter(" + pluginVarAssigners[j].getInputParamNr() + ", " +
                                             pluginVarAssigners[j].getVarName() +
                                             ");" + "\t\t" + "// set plug-in input parameter"
                                             );

                            tab.println ("\t\t\t" + synchronizedIndent +
                                         "((GenericPluginInterface) " + getLoadTestPluginObjectName (postUrlPlugins[i]) +
                                         ").execute(" + "urlPluginContext" + httpStreamNr + ");" + "\t\t\t" +
                                         "// execute plug-in"
                                         );
                            tab.println ("\t\t\t" + synchronizedIndent + "if (((GenericPluginInterface) " +
                                         getLoadTestPluginObjectName (postUrlPlugins[i]) +
                                         ").getLogVector() != null)" + "\t\t\t" +
                                         "// dump plug-in log"
                                         );
                            tab.println ("\t\t\t\t" + synchronizedIndent +
                                         "log(((GenericPluginInterface) " + getLoadTestPluginObjectName (postUrlPlugins[i]) +
                                         ").getLogVector().getLog());"
                                         );

                            pluginVarExtractors = varList.getLoadtestPluginVarExtractors (postUrlPlugins[i].getUniqueKey());
                            for (j=0; j<pluginVarExtractors.length; j++)
                            {
                                tab.println ("\t\t\t" + synchronizedIndent +
                                             pluginVarExtractors[j].getVarName() + " = " +
                                             "(String) ((GenericPluginInterface) " + getLoadTestPluginObjectName (postUrlPlugins[i]) +
                                             ").getOutputParameter(" + pluginVarExtractors[j].getOutputParameterNr() + ");" +
                                             "\t\t" + "// get plug-in output parameter"
                                             );

                                tab.println ("\t\t\t" + synchronizedIndent +
                                             "log(" + "\"" + "<<< " + pluginVarExtractors[j].getVarName() + " = " + "\" + " +
                                             pluginVarExtractors[j].getVarName() + ");");
                            }

                            if ((postUrlPlugins[i].getConstructScope() == 1) || (postUrlPlugins[i].getConstructScope() == 2))
                                tab.println ("\t\t\t}");
                        }

                        tab.println ("\t\t");
                        tab.println ("\t\t\t" + "endOfExecuteLoop(false, testURL, threadStep, loopPluginContext);");
                        tab.println ("\t\t\t" + "return false;");
                        tab.println ("\t\t" + "}");
                        break;

                    // On failure the var gets the failover text, with var patterns expanded, and
                    // the loop continues.
                    case 2:     // failover text
                        tab.println ("\t\t" + "catch (Exception e) { " + vars[n].getName() + " = null; }" +
                                     "\t\t// failover error handling for this var is enabled - ignore any var assignment error");

                        String failoverText = StringToJava.convert (vars[n].getExtractVarErrorHandlingFailoverText());

                        // ### replace var patterns until no more replacement is made ###

                        boolean repeatReplace = true;
                        ReplaceVarPattern replaceVarPattern;

                        while (repeatReplace) {
                            replaceVarPattern = new ReplaceVarPattern (failoverText, varList.getVars());
                            failoverText = replaceVarPattern.getResult();
                            repeatReplace = replaceVarPattern.varReplaced();
                        }

                        // ### write result to loadtest program ###

                        tab.println ("\t\t" + "if (" + vars[n].getName() + " == null)");
                        tab.println ("\t\t" + "{");
                        tab.println ("\t\t\t" + vars[n].getName() + " = \"" + failoverText + "\";");
                        tab.println ("\t\t\t" +
                                     "log(" + "\"" + "runtime note: the extraction of a new value for the variable " + "'" + vars[n].getName() + "'" +
                                     " has failed - a substitute value was set" + "\"" + ");");
                        tab.println ("\t\t\t" + "log(" + "\"" + "<<< " + vars[n].getName() + " = " + "\" + " + vars[n].getName() + ");");
                        tab.println ("\t\t" + "}");
                        break;

                    default:

                        throw new RuntimeException (
                                "*** Internal Error: invalid value of vars[x].getExtractVarErrorHandlingAction(), value = " +
                                vars[n].getExtractVarErrorHandlingAction() + " ***");
                }
            }
        }

        // ### update performance data after url call ###

        tab.println ("");
        // setPassed returns the next step. A failed call had its performance data recorded already
        // in the failure path, so only the counter is advanced.
        tab.println ("\t\t// update performance data if url call passed");
        tab.println ("\t\t" + "if (urlCallPassed)");
        tab.println ("\t\t\t" + "threadStep = setPassed(performanceData, threadStep, testURL);");
        tab.println ("\t\t" + "else");
        tab.println ("\t\t\t" + "threadStep = threadStep + 1;\t\t" + "// url call failed - performance data already updated");
        tab.println (nonexecutableBlockEnd);

        // This keeps the threadStep numbering of all later URLs the same whether or not this call
        // is commented out. The emitted hint tells the user to remove the line when re-enabling
        // the block.
        if (dataRecord.isMarkedAsNonexecutable())
            tab.println ("\t\t" + "\t" + "threadStep = threadStep + 1;" + "\t\t" + "// only used for non-executable URL calls - remove this line of code if you uncomment the non-executable code sequence");

        // ### execute plug-ins after url call ###

        for (i=0; i<postUrlPlugins.length; i++)
        {
            tab.println ("\t\t");
            tab.println ("\t\t" + "// execute plug-in " + "#" + postUrlPlugins[i].getPluginNr() + " after url call");
            // This is the normal post-URL path, which reports the real pass flag. The failure
            // paths above call the same plug-ins with false and then return.
            tab.println ("\t\t" + "urlPluginContext" + httpStreamNr + ".setUrlPassed(" + "urlCallPassed" + ");");
            tab.println ("\t\t" + "log(\">>> execute plug-in " + "#" + postUrlPlugins[i].getPluginNr() +
                                   ": " + postUrlPlugins[i].getPluginClassName() + "\");");
            synchronizedIndent = "";

            if ((postUrlPlugins[i].getConstructScope() == 1) || (postUrlPlugins[i].getConstructScope() == 2))
            {
                tab.println ("\t\t" + "synchronized (" + getLoadTestPluginObjectName (postUrlPlugins[i]) + ")");
                tab.println ("\t\t" + "{");
                synchronizedIndent = "\t";
            }

            pluginVarAssigners = varList.getLoadtestPluginVarAssigners (postUrlPlugins[i].getUniqueKey());
            for (j=0; j<pluginVarAssigners.length; j++)
                tab.println ("\t\t" + synchronizedIndent +
                             "((GenericPluginInterface) " + getLoadTestPluginObjectName (postUrlPlugins[i]) +
                             ").setInputParameter(" + pluginVarAssigners[j].getInputParamNr() + ", " +
                             pluginVarAssigners[j].getVarName() +
                             ");" + "\t\t" + "// set plug-in input parameter"
                             );

            tab.println ("\t\t" + synchronizedIndent +
                         "((GenericPluginInterface) " + getLoadTestPluginObjectName (postUrlPlugins[i]) +
                         ").execute(" + "urlPluginContext" + httpStreamNr + ");" + "\t\t\t" + "// execute plug-in"
                         );
            tab.println ("\t\t" + synchronizedIndent + "if (((GenericPluginInterface) " +
                         getLoadTestPluginObjectName (postUrlPlugins[i]) +
                         ").getLogVector() != null)" + "\t\t\t" + "// dump plug-in log"
                         );
            tab.println ("\t\t\t" + synchronizedIndent +
                         "log(((GenericPluginInterface) " + getLoadTestPluginObjectName (postUrlPlugins[i]) +
                         ").getLogVector().getLog());"
                         );

            // ### handle plug-in error after url call ###

            tab.println ("\t\t" + synchronizedIndent + "if (urlPluginContext" + httpStreamNr + ".getSpecificErrorMessage() != null)");
            tab.println ("\t\t" + synchronizedIndent + "{");
            tab.println ("\t\t\t" + synchronizedIndent + "// special case: url call passed but plug-in specific error released - abort loop");
            // threadStep was already advanced after the call, so the generated code steps it back
            // by one to address this URL's record. The pass or fail tally is then adjusted by -1,
            // and setFailed records the plug-in error against that same step before the loop is
            // ended.
            tab.println ("\t\t\t" + synchronizedIndent + "testURL.setFailureActionType(HttpTestURL.FAILURE_ACTION_HANDLE_AS_ERROR);");

            // note: the threadStep counter has already been increased above

            tab.println ("\t\t\t" + synchronizedIndent + "threadStep--;");
            tab.println ("\t\t\t" + synchronizedIndent + "if (urlCallPassed)");
            tab.println ("\t\t\t\t" + synchronizedIndent + "modPassed(performanceData, threadStep, -1);");
            tab.println ("\t\t\t" + synchronizedIndent + "else");
            tab.println ("\t\t\t\t" + synchronizedIndent + "modFailed(performanceData, threadStep, -1);");

            tab.println ("\t\t\t" + synchronizedIndent + "log(" + "urlPluginContext" + httpStreamNr + ".getSpecificErrorMessage());");
            tab.println ("\t\t\t" + synchronizedIndent + "performanceData.getPerformanceDataRecord(threadStep).modifyFailureActionType(HttpTestURL.FAILURE_ACTION_HANDLE_AS_ERROR);");
            tab.println ("\t\t\t" + synchronizedIndent + "performanceData.setFailed(threadStep, " +
                         "urlPluginContext" + httpStreamNr + ".getSpecificErrorStatusType(), " +
                         "urlPluginContext" + httpStreamNr + ".getSpecificErrorMessage(), testURL, this);");
            tab.println ("\t\t\t" + synchronizedIndent + "endOfExecuteLoop(false, testURL, threadStep, loopPluginContext);");
            tab.println ("\t\t\t" + synchronizedIndent + "return false;");

            tab.println ("\t\t" + synchronizedIndent + "}");

            pluginVarExtractors = varList.getLoadtestPluginVarExtractors (postUrlPlugins[i].getUniqueKey());
            for (j=0; j<pluginVarExtractors.length; j++)
            {
                tab.println ("\t\t" + synchronizedIndent +
                             pluginVarExtractors[j].getVarName() + " = " +
                             "(String) ((GenericPluginInterface) " + getLoadTestPluginObjectName (postUrlPlugins[i]) +
                             ").getOutputParameter(" + pluginVarExtractors[j].getOutputParameterNr() + ");" +
                             "\t\t" + "// get plug-in output parameter"
                             );

                tab.println ("\t\t" + synchronizedIndent +
                             "log(" + "\"" + "<<< " + pluginVarExtractors[j].getVarName() + " = " + "\" + " +
                             pluginVarExtractors[j].getVarName() + ");");
            }

            // ### process loadtest plugin inner loop continue and break conditions ###

            if (innerLoopStack.getInnerLoopStack().size() > 0)
            {
                tab.println ("\t\t" + synchronizedIndent + "if (urlPluginContext" + httpStreamNr + ".getContinueInnerLoopFlag() == true)");
                tab.println ("\t\t" + synchronizedIndent + "{");
                tab.println ("\t\t\t" + synchronizedIndent + "log(\"   - continue of inner loop\");");

                if (innerLoopMode == 1)
                    tab.println ("\t\t\t" + synchronizedIndent + "continue;" + "\t\t" + "// note: the threadStep counter will be updated after the end of this inner loop");
                else
                {
                    tab.println ("\t\t\t" + synchronizedIndent + "innerLoopContext.setContinueLoopFlag(true);");
                    tab.println ("\t\t\t" + synchronizedIndent + "return true;");
                }

                tab.println ("\t\t" + synchronizedIndent + "}");
                tab.println ("\t\t" + synchronizedIndent + "if (urlPluginContext" + httpStreamNr + ".getBreakInnerLoopFlag() == true)");
                tab.println ("\t\t" + synchronizedIndent + "{");
                tab.println ("\t\t\t" + synchronizedIndent + "log(\"   - break of inner loop\");");

                if (innerLoopMode == 1)
                    tab.println ("\t\t\t" + synchronizedIndent + "break;" + "\t\t" + "// note: the threadStep counter will be updated after the end of this inner loop");
                else
                {
                    tab.println ("\t\t\t" + synchronizedIndent + "innerLoopContext.setBreakLoopFlag(true);");
                    tab.println ("\t\t\t" + synchronizedIndent + "return true;");
                }

                tab.println ("\t\t" + synchronizedIndent + "}");
            }

            if ((postUrlPlugins[i].getConstructScope() == 1) || (postUrlPlugins[i].getConstructScope() == 2))
                tab.println ("\t\t}");
        }

        // ### "break inner loop" conditions after URL call, second pass ###

        writeHttpRequestBreakInnerLoopConditionsAfterHttpRequest (tab, 2, cache, webAdminIndex,
                                                                  testNumber, httpStreamNr, dataRecord, varSources,
                                                                  varList, innerLoopMode);
    }



	/**
	 * Emits generated Java that checks this record's inner-loop break conditions for the given
	 * exec type; only condition type 3 produces any output.
	 */
	private void writeHttpRequestBreakInnerLoopConditionsBeforeHttpRequest(Tab arg, int snapTimeIndex, DisplayListCache cache, 
			   				int relativeSnapTime, int loopCounter, String threadStepString, ProxyDataRecord testData,
			   				ProxySnifferVarSourceHandler testDataHandler, ProxySnifferVarHandler varHandler, int threadStepCounterValue)
	{
		// With no open inner loops nothing is emitted.
		if(this.innerLoopStack.getInnerLoopStack().size() > 0)		// run through all inner loops
		{
			for(int x=0; x<this.innerLoopStack.getInnerLoopStack().size(); x++)
			{
				// first get all conditions of this inner loop and sort them by the display index on the main screen
				BreakInnerLoopCondition[] breakInnerLoopConditions = ((PageBreakActionInnerLoop)this.innerLoopStack.getInnerLoopStack().elementAt(x)).getBreakInnerLoopConditions();
				// Sorts in place so the generated checks follow the record order shown on the main
				// screen.
				new BreakInnerLoopConditionSortWithDisplayCache(cache).sortByDisplayIndexOfTestDataRecord(breakInnerLoopConditions);
				
				for(int y=0; y<breakInnerLoopConditions.length; y++)
				{
					// A condition applies only to its own test data record and only when its exec
					// type equals snapTimeIndex.
					if(breakInnerLoopConditions[y].getTestDataRecordId() == testData.getId() && breakInnerLoopConditions[y].getExecType() == snapTimeIndex)		// is this test data record the test data record of this PageBreakAction ?
					{
						switch(breakInnerLoopConditions[y].getConditionType())
						{
							case 3:
								arg.println("\t\t");
								arg.println("\t\t// check for "+BreakInnerLoopCondition.conditionActionToString(breakInnerLoopConditions[y].getConditionAction()).toLowerCase()+" of inner loop");
								// In the generated code the whole check is skipped while the
								// variable is null.
								arg.println("\t\tif ("+breakInnerLoopConditions[y].getCheckVarName()+" != null)");
								arg.println("\t\t{");
								// The text is made safe for a Java string literal first, because
								// every use below places it inside quotes.
								String javaCheckValue = StringToJava.convert(breakInnerLoopConditions[y].getCheckVarValueText());
								boolean again = true;
								ProxySnifferVar[] proxySnifferVars = varHandler.getVars();
								// Repeats until a pass replaces nothing, so values that themselves
								// contain variable patterns are also resolved.
								while(again)		// work through it repeatedly until all was replaced !!!
								{
									ReplaceVarPattern replaceVarPattern = new ReplaceVarPattern(javaCheckValue, proxySnifferVars);
									javaCheckValue = replaceVarPattern.getResult();
									
									if(replaceVarPattern.varReplaced() == false)		// was the last string unchanged ?
										again = false;
								}
								
								// Value 10 means a plain containment test on fixed text. Any other
								// value compares numerically when both sides parse as numbers, and
								// lexically otherwise.
								if(breakInnerLoopConditions[y].getCheckVarValueCondition() != BreakInnerLoopCondition.CHECK_VAR_VALUE_CONTAINS)		// it's a different checkVarValue option than a simple fixed text ?
								{
									arg.println("\t\t\tString checkVarValueText = \""+javaCheckValue+"\";");
									arg.println("\t\t\tConvertToDoubleNumber testDoubleNumber1 = new ConvertToDoubleNumber("+breakInnerLoopConditions[y].getCheckVarName()+");");
									arg.println("\t\t\tConvertToDoubleNumber testDoubleNumber2 = new ConvertToDoubleNumber(checkVarValueText);");
									arg.println("\t\t\tif (testDoubleNumber1.isNumber() && testDoubleNumber2.isNumber())");
									arg.println("\t\t\t{");
									arg.println("\t\t\t\t// perform a number check");
									arg.println("\t\t\t\tdouble doubleValue1 = testDoubleNumber1.getValue();");
									arg.println("\t\t\t\tdouble doubleValue2 = testDoubleNumber2.getValue();");
									// The same operator is reused by the string check against
									// compareTo's result. For example, ">" fires when the variable
									// sorts after the text.
									String condition = BreakInnerLoopCondition.checkVarValueConditionToJavaCode(breakInnerLoopConditions[y].getCheckVarValueCondition());
									arg.println("\t\t\t\tif (doubleValue1 "+condition+" doubleValue2)");
									arg.println("\t\t\t\t{");
									// With value 1 the generated code sits directly inside the for
									// loop, so continue and break can be emitted. Otherwise it
									// sits in a separate method and must signal through
									// innerLoopContext.
									if(threadStepCounterValue == 1)		// the main loop uses a for loop in which continue and break can be used !
									{
										switch(breakInnerLoopConditions[y].getConditionAction())
										{
											case 1:
												arg.println("\t\t\t\t\tlog(\"   - continue of inner loop\");");
												arg.println("\t\t\t\t\tcontinue;\t\t// note: the threadStep counter will be updated at the start inside this inner loop");
												break;
											case 2:
												arg.println("\t\t\t\t\tlog(\"   - break of inner loop\");");
												arg.println("\t\t\t\t\tbreak;\t\t// note: the threadStep counter will be updated after the end of this inner loop");
												break;
											default:
												// Only 1 (continue) and 2 (break) are valid actions;
												// anything else aborts generation.
												throw new RuntimeException("*** internal error: invalid value for breakInnerLoopCondition[y].getConditionAction() ***");
										}									
									}
									else		// it's in a sub int method and cannot use a break !
									{
										switch(breakInnerLoopConditions[y].getConditionAction())
										{
											case 1:
												arg.println("\t\t\t\t\tlog(\"   - continue of inner loop\");");
												arg.println("\t\t\t\t\tinnerLoopContext.setContinueLoopFlag(true);");
												break;
											case 2:
												arg.println("\t\t\t\t\tlog(\"   - break of inner loop\");");
												arg.println("\t\t\t\t\tinnerLoopContext.setBreakLoopFlag(true);");
												break;
											default:
												throw new RuntimeException("*** internal error: invalid value for breakInnerLoopCondition[y].getConditionAction() ***");
										}
										// Returns right after setting the flag, so no later check
										// in the generated method runs.
										arg.println("\t\t\t\t\treturn true;");
									}
									arg.println("\t\t\t\t}");
									arg.println("\t\t\t}");
									arg.println("\t\t\telse");
									arg.println("\t\t\t{");
									arg.println("\t\t\t\t// perform a string check");
									arg.println("\t\t\t\tint stringCompareResult = "+breakInnerLoopConditions[y].getCheckVarName()+".compareTo(\""+javaCheckValue+"\");");
									arg.println("\t\t\t\tif (stringCompareResult "+condition+" 0)");
									arg.println("\t\t\t\t{");
									// Same action mapping as the numeric branch above.
									if(threadStepCounterValue == 1)		// the main loop uses a for loop in which continue and break can be used !
									{
										switch(breakInnerLoopConditions[y].getConditionAction())
										{
											case 1:
												arg.println("\t\t\t\t\tlog(\"   - continue of inner loop\");");
												arg.println("\t\t\t\t\tcontinue;\t\t// note: the threadStep counter will be updated at the start inside this inner loop");
												break;
											case 2:
												arg.println("\t\t\t\t\tlog(\"   - break of inner loop\");");
												arg.println("\t\t\t\t\tbreak;\t\t// note: the threadStep counter will be updated after the end of this inner loop");
												break;
											default:
												throw new RuntimeException("*** internal error: invalid value for breakInnerLoopCondition[y].getConditionAction() ***");
										}									
									}
									else		// it's in a sub int method and cannot use a break !
									{
										switch(breakInnerLoopConditions[y].getConditionAction())
										{
											case 1:
												arg.println("\t\t\t\t\tlog(\"   - continue of inner loop\");");
												arg.println("\t\t\t\t\tinnerLoopContext.setContinueLoopFlag(true);");
												break;
											case 2:
												arg.println("\t\t\t\t\tlog(\"   - break of inner loop\");");
												arg.println("\t\t\t\t\tinnerLoopContext.setBreakLoopFlag(true);");
												break;
											default:
												throw new RuntimeException("*** internal error: invalid value for breakInnerLoopCondition[y].getConditionAction() ***");
										}
										arg.println("\t\t\t\t\treturn true;");
									}
									arg.println("\t\t\t\t}");
									arg.println("\t\t\t}");
								}
								else		// do a simple check if fixed text is available
								{
									// look if the value for the checkVar must not be equal
									String condition = "!=";		// break if checkVar must be equal to the text
									// "![text]" negates the test. By default the action fires when
									// the variable contains the text; with "==" it fires when the
									// text is absent.
									if(javaCheckValue.trim().startsWith("![") && javaCheckValue.trim().endsWith("]"))		
									{
										// break if checkVar must be not equal
										condition = "==";
										javaCheckValue = javaCheckValue.trim();
										int len = javaCheckValue.length();
										// Trimmed "![abc]" has length 6, so substring(2, 5) yields
										// "abc".
										javaCheckValue = javaCheckValue.substring(2, len-1);	// strip of the "![ ... ]" part
									}
									arg.println("\t\t\tString checkVarValueText = \""+javaCheckValue+"\";");
									// The text is assigned to checkVarValueText in the generated
									// code rather than inlined into the indexOf call.
									arg.println("\t\t\tif ("+breakInnerLoopConditions[y].getCheckVarName()+".indexOf(checkVarValueText) "+condition+" -1)");
									arg.println("\t\t\t{");
									if(threadStepCounterValue == 1)		// the main loop uses a for loop in which continue and break can be used !
									{
										switch(breakInnerLoopConditions[y].getConditionAction())
										{
											case 1:
												arg.println("\t\t\t\t\tlog(\"   - continue of inner loop\");");
												arg.println("\t\t\t\t\tcontinue;\t\t// note: the threadStep counter will be updated at the start inside this inner loop");
												break;
											case 2:
												arg.println("\t\t\t\t\tlog(\"   - break of inner loop\");");
												arg.println("\t\t\t\t\tbreak;\t\t// note: the threadStep counter will be updated after the end of this inner loop");
												break;
											default:
												throw new RuntimeException("*** internal error: invalid value for breakInnerLoopCondition[y].getConditionAction() ***");
										}
									}
									else		// it's in a sub int method and cannot use a break !
									{
										switch(breakInnerLoopConditions[y].getConditionAction())
										{
											case 1:
												arg.println("\t\t\t\t\tlog(\"   - continue of inner loop\");");
												arg.println("\t\t\t\t\tinnerLoopContext.setContinueLoopFlag(true);");
												break;
											case 2:
												arg.println("\t\t\t\t\tlog(\"   - break of inner loop\");");
												arg.println("\t\t\t\t\tinnerLoopContext.setBreakLoopFlag(true);");
												break;
											default:
												throw new RuntimeException("*** internal error: invalid value for breakInnerLoopCondition[y].getConditionAction() ***");
										}
										arg.println("\t\t\t\t\treturn true;");
									}
									arg.println("\t\t\t}");
								}
								
								arg.println("\t\t}");
								break;
						}
					}
				}
			}
		}
	}



	

	/**
	 * Write the code that checks the break and continue conditions of the inner loops after an HTTP request.
	 */
	private void writeHttpRequestBreakInnerLoopConditionsAfterHttpRequest(Tab helper, int execType, DisplayListCache displayCache, int threadIndex, int countThreads, 
			              String callPageIndex, ProxyDataRecord pdr, ProxySnifferVarSourceHandler varSourceHandler, ProxySnifferVarHandler varHandler, 
			              int usedCodeType)
	{
		// Scratch value for stripping the "![" and "]" marks.
		String str = null;
		
		// output the break inner loop conditions from test data (if conditions exists)
		
		PageBreakActionInnerLoop pbail = null;
		BreakInnerLoopCondition[] breakInnerLoopConditions = null;
		
		// With an empty stack nothing is written; innerLoopStack must be set before this is
		// called, since it starts as null.
		if (innerLoopStack.getInnerLoopStack().size() > 0) 
		{
			// Every loop on the stack is scanned, not just the top one, so a condition stored on
			// any open inner loop is written here.
			for (int lastIdx = 0; lastIdx < innerLoopStack.getInnerLoopStack().size(); lastIdx++)
			{
				pbail = (PageBreakActionInnerLoop) innerLoopStack.getInnerLoopStack().elementAt(lastIdx);
				breakInnerLoopConditions = pbail.getBreakInnerLoopConditions();

				// sort the entries with display list cache sort order and test data index
				BreakInnerLoopConditionSortWithDisplayCache cUDS = new BreakInnerLoopConditionSortWithDisplayCache(displayCache);						
				// The emitted checks follow this sort order. Each generated check exits by
				// continue, break or return, so at run time the first matching condition decides.
				cUDS.sortByDisplayIndexOfTestDataRecord(breakInnerLoopConditions);

				for (int lIdx = 0; lIdx < breakInnerLoopConditions.length; lIdx++)
				{
					// Only conditions bound to this recorded request and to the current exec type
					// produce code, so other requests and exec types are skipped.
					if (breakInnerLoopConditions[lIdx].getTestDataRecordId() == pdr.getId() && breakInnerLoopConditions[lIdx].getExecType() == execType)
					{
						switch (breakInnerLoopConditions[lIdx].getConditionType())
						{
							case 1:
								// HTTP status code conditions (1 or 2 values)
								helper.println("\t\t");
								helper.println("\t\t// check for " + BreakInnerLoopCondition.conditionActionToString(breakInnerLoopConditions[lIdx].getConditionAction()).toLowerCase() + " of inner loop");

								StringBuffer hsCond = new StringBuffer();
								hsCond.append("if (");
								// The extra parenthesis is opened only when a second status exists
								// and is closed after it. One value gives "if (testURL.getStatus()
								// == 404)"; two give "if ((testURL.getStatus() == 404) ||
								// (testURL.getStatus() == 500))".
								if (breakInnerLoopConditions[lIdx].getHttpStatus2() != null) hsCond.append("(");
								hsCond.append("testURL.getStatus() == " + breakInnerLoopConditions[lIdx].getHttpStatus1().intValue());
								hsCond.append(")");
								if (breakInnerLoopConditions[lIdx].getHttpStatus2() != null)
								{
									hsCond.append(" || (testURL.getStatus() == " + breakInnerLoopConditions[lIdx].getHttpStatus2().intValue() + ")");
									hsCond.append(")");
								}
						
								helper.println("\t\t" + hsCond.toString());
								helper.println("\t\t{");
								
								// With exec type 1 the URL call is reported as passed before the
								// loop is left, because control then skips whatever would
								// otherwise report it.
								if (execType == 1)
								{
									helper.println("\t\t\tsetPassed(performanceData, threadStep, testURL);\t\t// report url call always as passed in this case");
									helper.println("\t\t\tif (debugContent)");
									helper.println("\t\t\t\tlog(testURL);");
								}
								
					            // With code type 1 the check is written straight into the loop
					            // body, so plain continue/break act on the enclosing inner loop.
					            // Otherwise the check sits in code that returns a boolean: it sets
					            // the flag on innerLoopContext and returns true, and the caller
					            // performs the loop action.
					            if (usedCodeType == 1)
					            {
					            	switch (breakInnerLoopConditions[lIdx].getConditionAction())
					            	{
					            		case 1:
											// write code for continue of inner loop: use the 'continue' construct.
											// (note: no insertion of statements to increase the threadStep counter needed,
											//  because the block code will increase the threadStep counter at the start of the
											//  to repeat loop, see enclosing code)
											helper.println("\t\t\tlog(\"   - continue of inner loop\");");
					            			helper.println("\t\t\tcontinue;\t\t// note: the threadStep counter will be updated at the start inside this inner loop");
					            			break;
					            			
					            		case 2:
											// write code for break of block loop (use the 'break' construct).
											// (note: no insertion of statement to increase the threadStep counter needed,
											//  because the block code will increase the threadStep counter after the block loop, see enclosing code)
					           				helper.println("\t\t\tlog(\"   - break of inner loop\");");
					            			helper.println("\t\t\tbreak;\t\t// note: the threadStep counter will be updated after the end of this inner loop");
					            			break;
					            			
					            		default:
					            			// An action other than continue (1) or break (2) stops
					            			// code generation instead of writing an incomplete
					            			// if-block.
					            			throw new RuntimeException("*** internal error: invalid value for breakInnerLoopCondition[y].getConditionAction() ***");
					            	}
					            }
					            else
					            {
					            	// write code to set the currently executed block loop break/continue context with the proper flag and return true
					            	switch (breakInnerLoopConditions[lIdx].getConditionAction())
					            	{
					            		case 1:
					            			helper.println("\t\t\tlog(\"   - continue of inner loop\");");
					            			helper.println("\t\t\tinnerLoopContext.setContinueLoopFlag(true);");
					            			break;
					            			
					            		case 2:
					           				helper.println("\t\t\tlog(\"   - break of inner loop\");");
					            			helper.println("\t\t\tinnerLoopContext.setBreakLoopFlag(true);");
					            			break;
					            			
					            		default:
					            			throw new RuntimeException("*** internal error: invalid value for breakInnerLoopCondition[y].getConditionAction() ***");
					            	}
					            	
					        		// True tells the caller that a break or continue flag was set
					        		// for this inner loop.
					        		helper.println("\t\t\treturn true;");
					            }
					            
								helper.println("\t\t}");
								break;
									
							case 2:
								// response text conditions (1 or 2 values, content check with 'contains *** chars constant')
								helper.println("\t\t");
								helper.println("\t\t// check for " + BreakInnerLoopCondition.conditionActionToString(breakInnerLoopConditions[lIdx].getConditionAction()).toLowerCase() + " of inner loop");
								
								// The generated code may declare responseContent<callPageIndex>
								// only once per page, or it would not compile because of a
								// duplicate local variable. This map remembers which pages already
								// got the declaration, so later text conditions on the same page
								// reuse it. The map is a field and is not cleared here, so it
								// spans every call on this instance.
								if (! responseContentExtractAsStringCodeGeneratedMap.containsKey(callPageIndex))
								{
									helper.println("\t\tString responseContent" + callPageIndex + " = testURL.getContentString(getCharEncoding());");
									responseContentExtractAsStringCodeGeneratedMap.put(callPageIndex, "1");
								}

								helper.println("\t\tif (responseContent" + callPageIndex + " != null)");
								helper.println("\t\t{");
								StringBuffer textCond = new StringBuffer();
								textCond.append("if (");
								// As with the status codes, this outer parenthesis is opened only
								// for two texts and is closed by the final ")" of the second
								// operand.
								if (breakInnerLoopConditions[lIdx].getResponseText2() != null) textCond.append("(");
								
								// a text of the form "![...]" checks that the text is not contained
								String checkOperator1 = "!=";
								// The converted text is pasted between double quotes in the
								// generated indexOf call, so it must already be valid inside a
								// Java string literal.
								String respText1Str = StringToJava.convert(breakInnerLoopConditions[lIdx].getResponseText1());

								// check all known vars for all text value input fields
	            				ProxySnifferVar[] psvArr = varHandler.getVars();
	            				boolean replaced = true;
								// Replacement repeats until a pass replaces nothing, so a variable
								// whose value itself holds a variable pattern is also resolved
								// before the text goes into the generated code.
								while (replaced)
	        					{
	            					ReplaceVarPattern rvp = new ReplaceVarPattern(respText1Str, psvArr);
	            					respText1Str = rvp.getResult();		// translate
	            					replaced = rvp.varReplaced();
	        					}
								
								// now check for '!' operator in text
								if (respText1Str.trim().startsWith("![") && respText1Str.trim().endsWith("]"))
								{
									checkOperator1 = "==";
					        		str = respText1Str.trim();
					        		str = str.substring(2, str.length() - 1);
					        		respText1Str = str; 	
								}
								
								// The trailing ")" closes the whole if-condition for one text, and
								// only the first operand when a second text follows.
								textCond.append("responseContent" + callPageIndex + ".indexOf(\"" + respText1Str + "\") " + checkOperator1 + " -1)");
								
								if (breakInnerLoopConditions[lIdx].getResponseText2() != null)
								{
									// Response text operator 1 joins the two text checks with OR,
									// and 2 joins them with AND.
									switch (breakInnerLoopConditions[lIdx].getResponseTextOp())
									{
										case 1:
											textCond.append(" || ");
											break;
											
										case 2:
											textCond.append(" && ");
											break;
											
										default:
											break;
									}

									String checkOperator2 = "!=";
									String respText2Str = StringToJava.convert(breakInnerLoopConditions[lIdx].getResponseText2());
									
									replaced = true;
									while (replaced)
		        					{
		            					ReplaceVarPattern rvp = new ReplaceVarPattern(respText2Str, psvArr);
		            					respText2Str = rvp.getResult();		// translate
		            					replaced = rvp.varReplaced();
		        					}
									
									// now check for '!' operator in text
									if (respText2Str.trim().startsWith("![") && respText2Str.trim().endsWith("]"))
									{
										checkOperator2 = "==";
						        		str = respText2Str.trim();
						        		str = str.substring(2, str.length() - 1);
						        		respText2Str = str; 	
									}
									
									textCond.append("(responseContent" + callPageIndex + ".indexOf(\"" + respText2Str + "\") " + checkOperator2 + " -1))");
								}

								helper.println("\t\t\t" + textCond.toString());
								helper.println("\t\t\t{");
								
								if (execType == 1)
								{
									helper.println("\t\t\t\tsetPassed(performanceData, threadStep, testURL);\t\t// report url call always as passed in this case");
									helper.println("\t\t\t\tif (debugContent)");
									helper.println("\t\t\t\t\tlog(testURL);");
								}

					            if (usedCodeType == 1)
					            {
					            	switch (breakInnerLoopConditions[lIdx].getConditionAction())
					            	{
					            		case 1:
											// write code for continue of block loop.
											// (note: the threadStep counter will be updated at the start inside the block loop, see enclosing code)
											helper.println("\t\t\t\tlog(\"   - continue of inner loop\");");
					            			helper.println("\t\t\t\tcontinue;\t\t// note: the threadStep counter will be updated at the start inside this inner loop");
					            			break;
					            			
					            		case 2:
											// write code for break of block loop.
											// (note: the threadStep counter will be updated after the block loop, see enclosing code)
					           				helper.println("\t\t\t\tlog(\"   - break of inner loop\");");
					            			helper.println("\t\t\t\tbreak;\t\t// note: the threadStep counter will be updated after the end of this inner loop");
					            			break;
					            			
					            		default:
					            			throw new RuntimeException("*** internal error: invalid value for breakInnerLoopCondition[y].getConditionAction() ***");
					            	}
					            }
					            else
					            {
					            	// write code to set the currently executed block loop break/continue context with the proper flag and return true
					            	switch (breakInnerLoopConditions[lIdx].getConditionAction())
					            	{
					            		case 1:
					            			helper.println("\t\t\t\tlog(\"   - continue of inner loop\");");
					            			helper.println("\t\t\t\tinnerLoopContext.setContinueLoopFlag(true);");
					            			break;
					            			
					            		case 2:
					           				helper.println("\t\t\t\tlog(\"   - break of inner loop\");");
					            			helper.println("\t\t\t\tinnerLoopContext.setBreakLoopFlag(true);");
					            			break;
					            			
					            		default:
					            			throw new RuntimeException("*** internal error: invalid value for breakInnerLoopCondition[y].getConditionAction() ***");
					            	}
					        		helper.println("\t\t\t\treturn true;");
					            }
					            
								helper.println("\t\t\t}");
								helper.println("\t\t}");
								break;
								
							case 4:
								// check a value (either as double number or as text, using a text operator)
								String checkVarName;
								String checkVarValueText;

								helper.println("\t\t");
								helper.println("\t\t// check for " + BreakInnerLoopCondition.conditionActionToString(breakInnerLoopConditions[lIdx].getConditionAction()).toLowerCase() + " of inner loop");
								// The check variable name is pasted as a bare identifier into the
								// generated code, so it must name a variable there. The null test
								// keeps the later indexOf/compareTo/number conversion from running
								// on null.
								helper.println("\t\tif (" + breakInnerLoopConditions[lIdx].getCheckVarName() + " != null)");
								helper.println("\t\t{");
								
								checkVarName = breakInnerLoopConditions[lIdx].getCheckVarName();
								checkVarValueText = StringToJava.convert(breakInnerLoopConditions[lIdx].getCheckVarValueText());
								
								// check for vars to be replaced with the value of this vars (#variable#)
	        					psvArr = varHandler.getVars();
	        					replaced = true;
	        					
								while (replaced)
	        					{
	            					ReplaceVarPattern rvp = new ReplaceVarPattern(checkVarValueText, psvArr);
	            					checkVarValueText = rvp.getResult();		// translate
	            					replaced = rvp.varReplaced();
	        					}
								
								// condition 10 is a plain "contains text" check, all others are compare operators
	        					if (breakInnerLoopConditions[lIdx].getCheckVarValueCondition() != BreakInnerLoopCondition.CHECK_VAR_VALUE_CONTAINS)
	        					{
									// The text is emitted as a local in the generated code, whose
									// block scope keeps it apart from other checks on the same
									// page.
									helper.println("\t\t\tString checkVarValueText = \"" + checkVarValueText + "\";");
									helper.println("\t\t\tConvertToDoubleNumber testDoubleNumber1 = new ConvertToDoubleNumber(" + breakInnerLoopConditions[lIdx].getCheckVarName() + ");");
									helper.println("\t\t\tConvertToDoubleNumber testDoubleNumber2 = new ConvertToDoubleNumber(checkVarValueText);");
									// A number compare is used only when both sides parse as
									// numbers; otherwise the generated code compares strings.
									// Example: "10" against "9" is greater as numbers, but less by
									// compareTo.
									helper.println("\t\t\tif (testDoubleNumber1.isNumber() && testDoubleNumber2.isNumber())");
									helper.println("\t\t\t{");
									helper.println("\t\t\t\t// perform a number check");
									helper.println("\t\t\t\tdouble doubleValue1 = testDoubleNumber1.getValue();");
									helper.println("\t\t\t\tdouble doubleValue2 = testDoubleNumber2.getValue();");

									// One operator serves both branches, e.g. ">" becomes
									// "doubleValue1 > doubleValue2" and "stringCompareResult > 0".
									String checkVarOperator = BreakInnerLoopCondition.checkVarValueConditionToJavaCode(breakInnerLoopConditions[lIdx].getCheckVarValueCondition());
									
									helper.println("\t\t\t\tif (doubleValue1 " + checkVarOperator + " doubleValue2)");
									helper.println("\t\t\t\t{");
									
									if (execType == 1)
									{
										helper.println("\t\t\t\t\tsetPassed(performanceData, threadStep, testURL);\t\t// report url call always as passed in this case");
										helper.println("\t\t\t\t\tif (debugContent)");
										helper.println("\t\t\t\t\t\tlog(testURL);");
									}

						            if (usedCodeType == 1)
						            {
										switch (breakInnerLoopConditions[lIdx].getConditionAction())
										{
											case 1:
												// write code for continue of block loop.
												// (note: the threadStep counter will be updated at the start inside the block loop, see enclosing code)
												helper.println("\t\t\t\t\tlog(\"   - continue of inner loop\");");
												helper.println("\t\t\t\t\tcontinue;\t\t// note: the threadStep counter will be updated at the start inside this inner loop");
												break;
					            			
											case 2:
												// write code for break of block loop.
												// (note: the threadStep counter will be updated after the block loop, see enclosing code)
					           					helper.println("\t\t\t\t\tlog(\"   - break of inner loop\");");
												helper.println("\t\t\t\t\tbreak;\t\t// note: the threadStep counter will be updated after the end of this inner loop");
												break;
					            			
											default:
												throw new RuntimeException("*** internal error: invalid value for breakInnerLoopCondition[y].getConditionAction() ***");
										}
									}
									else
						            {
						            	// write code to set the currently executed block loop break/continue context with the proper flag and return true
						            	switch (breakInnerLoopConditions[lIdx].getConditionAction())
						            	{
						            		case 1:
						            			helper.println("\t\t\t\t\tlog(\"   - continue of inner loop\");");
						            			helper.println("\t\t\t\t\tinnerLoopContext.setContinueLoopFlag(true);");
						            			break;
						            			
						            		case 2:
						           				helper.println("\t\t\t\t\tlog(\"   - break of inner loop\");");
						            			helper.println("\t\t\t\t\tinnerLoopContext.setBreakLoopFlag(true);");
						            			break;
						            			
						            		default:
						            			throw new RuntimeException("*** internal error: invalid value for breakInnerLoopCondition[y].getConditionAction() ***");
						            	}
						        		helper.println("\t\t\t\t\treturn true;");
						            }
									
									helper.println("\t\t\t\t}");
									helper.println("\t\t\t}");

									helper.println("\t\t\telse");
									helper.println("\t\t\t{");
									helper.println("\t\t\t\t// perform a string check");
									helper.println("\t\t\t\tint stringCompareResult = " + checkVarName + ".compareTo(\"" + checkVarValueText + "\");");
									
									helper.println("\t\t\t\tif (stringCompareResult " + checkVarOperator + " 0)");
									helper.println("\t\t\t\t{");
									
									if (execType == 1)
									{
										helper.println("\t\t\t\t\tsetPassed(performanceData, threadStep, testURL);\t\t// report url call always as passed in this case");
										helper.println("\t\t\t\t\tif (debugContent)");
										helper.println("\t\t\t\t\t\tlog(testURL);");
									}

						            if (usedCodeType == 1)
						            {
										switch (breakInnerLoopConditions[lIdx].getConditionAction())
										{
											case 1:
												// write code for continue of block loop.
												// (note: the threadStep counter will be updated at the start inside the block loop, see enclosing code)
												helper.println("\t\t\t\t\tlog(\"   - continue of inner loop\");");
												helper.println("\t\t\t\t\tcontinue;\t\t// note: the threadStep counter will be updated at the start inside this inner loop");
												break;
					            			
											case 2:
												// write code for break of block loop.
												// (note: the threadStep counter will be updated after the block loop, see enclosing code)
					           					helper.println("\t\t\t\t\tlog(\"   - break of inner loop\");");
												helper.println("\t\t\t\t\tbreak;\t\t// note: the threadStep counter will be updated after the end of this inner loop");
												break;
					            			
											default:
												throw new RuntimeException("*** internal error: invalid value for breakInnerLoopCondition[y].getConditionAction() ***");
										}
									}
									else
						            {
						            	// write code to set the currently executed block loop break/continue context with the proper flag and return true
						            	switch (breakInnerLoopConditions[lIdx].getConditionAction())
						            	{
						            		case 1:
						            			helper.println("\t\t\t\t\tlog(\"   - continue of inner loop\");");
						            			helper.println("\t\t\t\t\tinnerLoopContext.setContinueLoopFlag(true);");
						            			break;
						            			
						            		case 2:
						           				helper.println("\t\t\t\t\tlog(\"   - break of inner loop\");");
						            			helper.println("\t\t\t\t\tinnerLoopContext.setBreakLoopFlag(true);");
						            			break;
						            			
						            		default:
						            			throw new RuntimeException("*** internal error: invalid value for breakInnerLoopCondition[y].getConditionAction() ***");
						            	}
						        		helper.println("\t\t\t\t\treturn true;");
						            }
									
									helper.println("\t\t\t\t}");
									helper.println("\t\t\t}");
								}
								else
								{
		        					// perform a simple string compare
									String checkVarOperator = "!=";
									String checkVarValueText2 = checkVarValueText;
									
									// check for '!' char
									if (checkVarValueText2.trim().startsWith("![") && checkVarValueText2.trim().endsWith("]"))
									{
										checkVarOperator = "==";
		        						checkVarValueText2 = checkVarValueText2.trim();
		        						checkVarValueText2 = checkVarValueText2.substring(2, checkVarValueText2.length() - 1);
									}

									helper.println("\t\t\tString checkVarValueText = \"" + checkVarValueText2 + "\";");
		        					
									helper.println("\t\t\tif (" + breakInnerLoopConditions[lIdx].getCheckVarName() + ".indexOf(checkVarValueText) " + checkVarOperator + " -1)");
									helper.println("\t\t\t{");
									
									if (execType == 1)
									{
										helper.println("\t\t\t\tsetPassed(performanceData, threadStep, testURL);\t\t// report url call always as passed in this case");
										helper.println("\t\t\t\tif (debugContent)");
										helper.println("\t\t\t\t\tlog(testURL);");
									}

						            if (usedCodeType == 1)
						            {
										switch (breakInnerLoopConditions[lIdx].getConditionAction())
										{
											case 1:
												// write code for continue of block loop.
												// (note: the threadStep counter will be updated at the start inside the block loop, see enclosing code)
												helper.println("\t\t\t\tlog(\"   - continue of inner loop\");");
												helper.println("\t\t\t\tcontinue;\t\t// note: the threadStep counter will be updated at the start inside this inner loop");
												break;
					            			
											case 2:
												// write code for break of block loop.
												// (note: the threadStep counter will be updated after the block loop, see enclosing code)
					           					helper.println("\t\t\t\tlog(\"   - break of inner loop\");");
												helper.println("\t\t\t\tbreak;\t\t// note: the threadStep counter will be updated after the end of this inner loop");
												break;
					            			
											default:
												throw new RuntimeException("*** internal error: invalid value for breakInnerLoopCondition[y].getConditionAction() ***");
										}
									}
									else
						            {
						            	// write code to set the currently executed block loop break/continue context with the proper flag and return true
						            	switch (breakInnerLoopConditions[lIdx].getConditionAction())
						            	{
						            		case 1:
						            			helper.println("\t\t\t\tlog(\"   - continue of inner loop\");");
						            			helper.println("\t\t\t\tinnerLoopContext.setContinueLoopFlag(true);");
						            			break;
						            			
						            		case 2:
						           				helper.println("\t\t\t\tlog(\"   - break of inner loop\");");
						            			helper.println("\t\t\t\tinnerLoopContext.setBreakLoopFlag(true);");
						            			break;
						            			
						            		default:
						            			throw new RuntimeException("*** internal error: invalid value for breakInnerLoopCondition[y].getConditionAction() ***");
						            	}
						        		helper.println("\t\t\t\treturn true;");
						            }
									
									helper.println("\t\t\t}");
								}

								helper.println("\t\t}");
								break;
								
							// Condition types other than 1, 2 and 4 write no code here.
							default:
								break;
						}
					}
				}
			}
		}
	}
	
	/**
	 * Write method to get the current execution step of one thread
	 * @param writer
	 */
	private void writeThreadStepMethod(PrintWriter writer)
	{
		writer.println("");
		writer.println("");
		writer.println("");
		writer.println("\t/**");
		writer.println("\t * internal method: get the current execution step (URL) of one thread.");
		writer.println("\t */");
		// The generated class must declare a threadStep field, because this accessor returns it
		// unchanged.
		writer.println("\tpublic int getExecutionStep()");
		writer.println("\t{");
		writer.println("\t\treturn threadStep;");
		writer.println("\t}");
	}


  /**
   * write run() method
   */
  private void writeRun(
    ProxySnifferVarHandler  varHandler,
    PrintWriter             writer)
  {
    // Blank lines separate this method from the previously written member.
    writer.println("");
    writer.println("");
    writer.println("");
    writer.println("\t/**");
    writer.println("\t * internal method: called each time when a user starts a loop.");
    writer.println("\t * controls the thread and displays the (thread-)log if one loop has been completed.");
    writer.println("\t */");
    writer.println("\tpublic void run()");
    writer.println("\t{");
    writer.println("\t\tthreadStep = ThreadStepInterface.THREAD_NO_STEP;");
    writer.println("\t\tclearLog();");
    writer.println("\t\tboolean loopPassed = false;");
    writer.println("\t\t");
    writer.println("\t\t// execute loop");
    writer.println("\t\tboolean applyErrorDelay = false;");
    writer.println("\t\tlog(\"--- loop started --- \" + ZoneTime.dateToShortString() + \" ---\");");
    writer.println("\t\ttry");
    writer.println("\t\t{");
    
    // assign new global loop counter values
    ProxySnifferVar[] globalVars = varHandler.getVars(3);
    for (int v = 0; v < globalVars.length; v++)
    {
      if (globalVars[v].getInitialValueType() == 3)
      {
        // Each emitted assignment reads the shared AtomicLong and then increments it, so
        // concurrent users never receive the same global counter value. For example, two users
        // starting together get consecutive numbers.
        writer.println("\t\t\t" + globalVars[v].getName() + " = \"\" + " + globalVars[v].getName() + "_AtomicLong.getAndIncrement();\t\t// increment global loop counter after assignment");
        writer.println("\t\t\tlog(\"<<< " + globalVars[v].getName() + " = \" + " + globalVars[v].getName() + ");");
      }
    }
    
    // start loop
    writer.println("\t\t\tloopPassed = this.execute(totalLoopCounter.getAndIncrement());");
    
    // increment user loop counter(s)
    ProxySnifferVar[] userVars = varHandler.getVars(2);
    for (int v = 0; v < userVars.length; v++)
    {
      // The emitted code parses the variable's current text with Integer.valueOf. A non-numeric
      // value throws, is caught by the generic catch below and ends the whole process with exit
      // code -2.
      if (userVars[v].getInitialValueType() == 3)
        writer.println("\t\t\t" + userVars[v].getName() + " = \"\" + (Integer.valueOf(" + userVars[v].getName() + ").intValue() + 1);\t\t// increment user loop counter");
    }
    writer.println("\t\t\tperformanceData.addSocktPoolStatistic(socketPool);");
    writer.println("\t\t\tsocketPool.closePool();");
    writer.println("\t\t\t");
    writer.println("\t\t\t// eof of input file ?");
    // This return skips endOfRun() and leaves threadDone unset, and no new thread is started for
    // this user.
    writer.println("\t\t\tif (abortedByEofInputFile())");
    writer.println("\t\t\t\treturn;\t\t// endOfRun() not called in such a case");
    writer.println("\t\t\t");
    writer.println("\t\t\t// check loop result");
    writer.println("\t\t\tString remainingLoopInfo = \"\";");
    writer.println("\t\t\tif (checkLoopCount)");
    // The decrement happens further down, so the log shows the count after this loop. For example,
    // remainingLoops 3 prints "remaining loops = 2".
    writer.println("\t\t\t\tremainingLoopInfo = \" [remaining loops = \" + (remainingLoops - 1) + \"]\";");
    writer.println("\t\t\tif (loopPassed)");
    writer.println("\t\t\t{");
    writer.println("\t\t\t\tperformanceData.addPassedLoop();");
    writer.println("\t\t\t\tlog(\"--- loop passed ---  \" + ZoneTime.dateToShortString() + \" ---\" + remainingLoopInfo);");
    writer.println("\t\t\t}");
    writer.println("\t\t\telse");
    writer.println("\t\t\t{");
    writer.println("\t\t\t\tperformanceData.addFailedLoop();");
    writer.println("\t\t\t\tlog(\"--- loop failed ---  \" + ZoneTime.dateToShortString() + \" ---\" + remainingLoopInfo);");
    writer.println("\t\t\t\tapplyErrorDelay = true;");
    writer.println("\t\t\t}");
    writer.println("\t\t}");
    writer.println("\t\tcatch (Exception e)");
    writer.println("\t\t{");
    writer.println("\t\t\tlog(e);");
    writer.println("\t\t\tlog(\"*** INTERNAL ERROR ***\");");
    writer.println("\t\t\tlog(\"--- test aborted --- \" + ZoneTime.dateToShortString() + \" ---\");");
    writer.println("\t\t\t");
    // All dumps share dumpLock so log blocks from different users are not interleaved on standard
    // output.
    writer.println("\t\t\tsynchronized (dumpLock)");
    writer.println("\t\t\t{");
    writer.println("\t\t\t\tdumpLog(System.out);\t\t\t\t// full log");
    writer.println("\t\t\t\tSystem.out.println(\"*** INTERNAL ERROR ***\");");
    writer.println("\t\t\t\te.printStackTrace();");
    writer.println("\t\t\t\tSystem.exit(-2);");
    writer.println("\t\t\t}");
    writer.println("\t\t}");
    writer.println("\t\tthreadStep = ThreadStepInterface.THREAD_NO_STEP;");
    writer.println("\t\t");
    writer.println("\t\t// display thread log to standard output");
    writer.println("\t\tif (debugLoops || (!loopPassed))");
    writer.println("\t\t{");
    writer.println("\t\t\tsynchronized (dumpLock)");
    writer.println("\t\t\t{");
    writer.println("\t\t\t\tdumpLog(System.out);\t\t\t\t// full log");
    writer.println("\t\t\t}");
    writer.println("\t\t}");
    writer.println("\t\telse");
    writer.println("\t\t{");
    writer.println("\t\t\tsynchronized (dumpLock)");
    writer.println("\t\t\t{");
    writer.println("\t\t\t\tdumpFirstAndLastLine(System.out);\t// very short log");
    writer.println("\t\t\t}");
    writer.println("\t\t}");
    writer.println("\t\t");
    writer.println("\t\t// write failed thread log to logfile");
    writer.println("\t\tif ((!loopPassed) && (logFile != null))");
    writer.println("\t\t{");
    writer.println("\t\t\tsynchronized (dumpLock)");
    writer.println("\t\t\t{");
    writer.println("\t\t\t\tLogVectorToLogFile(getLog());");
    writer.println("\t\t\t}");
    writer.println("\t\t}");
    writer.println("\t\t");
    writer.println("\t\t// check if test duration reached");
    // Elapsed time is converted to whole seconds by integer division, so 59999 ms counts as 59 s.
    // A maxTestDuration of 0 or less disables this check.
    writer.println("\t\tif ((maxTestDuration > 0) && (((System.currentTimeMillis() - testDurationStart) / 1000) >= maxTestDuration))");
    writer.println("\t\t{");
    writer.println("\t\t\tendOfRun();");
    writer.println("\t\t\tthreadDone[threadNumber] = true;");
    writer.println("\t\t\treturn;");
    writer.println("\t\t}");
    writer.println("\t\t");
    writer.println("\t\t// check if max loops reached");
    writer.println("\t\tif (checkLoopCount)");
    writer.println("\t\t{");
    writer.println("\t\t\t// all done ?");
    writer.println("\t\t\tremainingLoops--;");
    // Using <= rather than == also ends the run if remainingLoops started at 0 or below.
    writer.println("\t\t\tif (remainingLoops <= 0)");
    writer.println("\t\t\t{");
    writer.println("\t\t\t\tendOfRun();");
    writer.println("\t\t\t\tthreadDone[threadNumber] = true;");
    writer.println("\t\t\t\treturn;");
    writer.println("\t\t\t}");
    writer.println("\t\t}");
    writer.println("\t\t");
    writer.println("\t\t// re-start thread again");
    writer.println("\t\tif (applyErrorDelay)");
    // loopErrorDelay is multiplied by 1000, so it is given in seconds. The delay only follows a
    // failed loop.
    writer.println("\t\t\ttry { Thread.currentThread().sleep(loopErrorDelay * 1000); } catch (InterruptedException ie) {}");
    writer.println("\t\t");
    // The next loop runs on a fresh thread that takes over the current name, so log output keeps
    // one name per user. The current thread then ends.
    writer.println("\t\tThread t = new Thread(this);");
    writer.println("\t\tt.setName(Thread.currentThread().getName());");
    writer.println("\t\tthreadLoopCounter++;");
    writer.println("\t\tt.start();");
    writer.println("\t}");
  }


  /**
   * write endOfRun() method
   */
  private void writeEndOfRun(
    ProxySnifferVarSourceHandler  sourceHandler,
    ProxySnifferVarHandler        varHandler,
    PrintWriter                   writer)
  {
    writer.println("");
    writer.println("");
    writer.println("");
    writer.println("\t/**");
    writer.println("\t * internal method: called when a user has completed the test-run.");
    writer.println("\t */");
    writer.println("\tpublic void endOfRun()");
    writer.println("\t{");
    // Adding and resetting happen under one lock so no SSL statistic update from another thread
    // falls between them.
    writer.println("\t\tsynchronized (sslStatistic)");
    writer.println("\t\t{");
    writer.println("\t\t\tperformanceData.addSSLCacheStatistic(sslStatistic);");
    writer.println("\t\t\tsslStatistic.reset();");
    writer.println("\t\t}");
    // execute all plug-ins scheduled at end of user
    ProxySnifferVarSourceLoadtestPlugin[] userPlugins = sourceHandler.getPluginsByExecutionScope(2, false);
    for (int p = 0; p < userPlugins.length; p++)
    {
      writer.println("\t\t");
      writer.println("\t\t// execute plug-in #" + userPlugins[p].getPluginNr() + " at end of user");
      writer.println("\t\tlog(\">>> execute plug-in #" + userPlugins[p].getPluginNr() + ": " + userPlugins[p].getPluginClassName() + "\");");
      String indent = "";
      // For plug-ins with construct scope 1, the whole set-input, execute and get-output sequence
      // is wrapped in a lock on the plug-in object. Every line written inside gets one extra tab.
      if (userPlugins[p].getConstructScope() == 1)
      {
        writer.println("\t\tsynchronized (" + getLoadTestPluginObjectName(userPlugins[p]) + ")");
        writer.println("\t\t{");
        indent = "\t";
      }
      // set all plug-in input parameter
      ProxySnifferVarAssignerLoadtestPlugin[] pluginAssigners = varHandler.getLoadtestPluginVarAssigners(userPlugins[p].getUniqueKey());
      for (int a = 0; a < pluginAssigners.length; a++)
      {
        writer.println("\t\t" + indent + "((GenericPluginInterface) " + getLoadTestPluginObjectName(userPlugins[p]) + ").setInputParameter(" + pluginAssigners[a].getInputParamNr() + ", " + pluginAssigners[a].getVarName() + ");\t\t// set plug-in input parameter");
      }
      // execute plug-in
      writer.println("\t\t" + indent + "((GenericPluginInterface) " + getLoadTestPluginObjectName(userPlugins[p]) + ").execute(userPluginContext);\t\t\t// execute plug-in");
      // read plug-in log vector
      writer.println("\t\t" + indent + "if (((GenericPluginInterface) " + getLoadTestPluginObjectName(userPlugins[p]) + ").getLogVector() != null)\t\t\t// dump plug-in log");
      // The extra tab makes this line the body of the preceding emitted if.
      writer.println("\t\t\t" + indent + "log(((GenericPluginInterface) " + getLoadTestPluginObjectName(userPlugins[p]) + ").getLogVector().getLog());");
      // read plug-in output parameter
      ProxySnifferVarExtractorLoadtestPlugin[] pluginExtractors = varHandler.getLoadtestPluginVarExtractors(userPlugins[p].getUniqueKey());
      for (int a = 0; a < pluginExtractors.length; a++)
      {
        // The output parameter is cast to String, so a plug-in returning another type fails at
        // runtime in the emitted code.
        writer.println("\t\t" + indent + pluginExtractors[a].getVarName() + " = (String) ((GenericPluginInterface) " + getLoadTestPluginObjectName(userPlugins[p]) + ").getOutputParameter(" + pluginExtractors[a].getOutputParameterNr() + ");\t\t// get plug-in output parameter");
        writer.println("\t\t" + indent + "log(\"<<< " + pluginExtractors[a].getVarName() + " = \" + " + pluginExtractors[a].getVarName() + ");");
      }  // plug-in output parameter
      // This must test the same condition as the opening block, or the emitted braces will not
      // match.
      if (userPlugins[p].getConstructScope() == 1)
        writer.println("\t\t}");
    }  // for (p)
    // deconstruct all per user constructed plug-ins
    ProxySnifferVarSourceLoadtestPlugin[] allPlugins = sourceHandler.getPluginsByConstructScope(2);
    // The section comment is written only when at least one plug-in will be deconstructed.
    if (allPlugins.length > 0)
    {
      writer.println("\t\t");
      writer.println("\t\t// deconstruct all per user constructed plug-ins");
      for (int p = 0; p < allPlugins.length; p++)
        writer.println("\t\t" + "((GenericPluginInterface) " + getLoadTestPluginObjectName(allPlugins[p]) + ").deconstruct(userPluginContext);");
    }
    writer.println("\t}");
  }





	
	
	
	
	
	
	
	
	
	
	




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
				if (stackStatisticItems[i].getInnerLoop().getPacingType() == PageBreakActionInnerLoop.PACING_TYPE_FIXED)
				{
					int pacingTime = stackStatisticItems[i].getInnerLoop().getFixedPacingTime();


					writer.println("\t\tperformanceData.addTestDescription(\"*** " +
						pacingTime + " sec. pacing " + pacingText + "\");");
				}


				// pacing time taken from a var
				if (stackStatisticItems[i].getInnerLoop().getPacingType() == PageBreakActionInnerLoop.PACING_TYPE_VAR)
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
