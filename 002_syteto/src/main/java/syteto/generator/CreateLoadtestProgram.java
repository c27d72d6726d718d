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
import syteto.webadmininterface.WebAdminHashtable;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.HashMap;
import java.util.StringTokenizer;
import java.util.Vector;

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

}
