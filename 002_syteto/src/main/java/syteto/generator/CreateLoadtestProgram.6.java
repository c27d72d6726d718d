package syteto.generator;
import syteto.proxysniffer.HttpContentTest;
import syteto.proxysniffer.HttpRequest;
import syteto.proxysniffer.HttpResponse;
import syteto.proxysniffer.ProxyDataRecord;
import syteto.proxysniffer.ProxySnifferVar;
import syteto.proxysniffer.ProxySnifferVarAssignerDataInstance;
import syteto.proxysniffer.ProxySnifferVarAssignerLoadtestPlugin;
import syteto.proxysniffer.ProxySnifferVarAssignerRequestAmfDataById;
import syteto.proxysniffer.ProxySnifferVarAssignerRequestContentBinaryPatternEncDec;
import syteto.proxysniffer.ProxySnifferVarAssignerRequestContentTextLinePattern;
import syteto.proxysniffer.ProxySnifferVarAssignerRequestContentTextPattern;
import syteto.proxysniffer.ProxySnifferVarAssignerRequestFileTextPattern;
import syteto.proxysniffer.ProxySnifferVarAssignerRequestHeader;
import syteto.proxysniffer.ProxySnifferVarAssignerRequestHeaderTextPattern;
import syteto.proxysniffer.ProxySnifferVarAssignerRequestXml;
import syteto.proxysniffer.ProxySnifferVarExtractorAmfDataByTreeKey;
import syteto.proxysniffer.ProxySnifferVarExtractorDataInstance;
import syteto.proxysniffer.ProxySnifferVarExtractorFormAction;
import syteto.proxysniffer.ProxySnifferVarExtractorFormItem;
import syteto.proxysniffer.ProxySnifferVarExtractorFormTarget;
import syteto.proxysniffer.ProxySnifferVarExtractorHttpStatusCode;
import syteto.proxysniffer.ProxySnifferVarExtractorJsessionId;
import syteto.proxysniffer.ProxySnifferVarExtractorLoadtestPlugin;
import syteto.proxysniffer.ProxySnifferVarExtractorRedirectionHostOrFilePath;
import syteto.proxysniffer.ProxySnifferVarExtractorRedirectionPattern;
import syteto.proxysniffer.ProxySnifferVarExtractorResponseContent;
import syteto.proxysniffer.ProxySnifferVarExtractorResponseHeader;
import syteto.proxysniffer.ProxySnifferVarExtractorTextLinePattern;
import syteto.proxysniffer.ProxySnifferVarExtractorUniqueHyperlink;
import syteto.proxysniffer.ProxySnifferVarExtractorUrlRedirection;
import syteto.proxysniffer.ProxySnifferVarExtractorXml;
import syteto.proxysniffer.ProxySnifferVarHandler;
import syteto.proxysniffer.ProxySnifferVarSourceDataInstance;
import syteto.proxysniffer.ProxySnifferVarSourceHandler;
import syteto.proxysniffer.ProxySnifferVarSourceLoadtestPlugin;
import syteto.utils.Base64Encoder;
import syteto.utils.ExternalParamFile;
import syteto.utils.FileCache;
import syteto.utils.FileCacheElement;
import syteto.utils.HtmlHeaderCookieExtractor;
import syteto.utils.KerberosConfig;
import syteto.utils.Lib;
import syteto.utils.NextProxyConfig;
import syteto.utils.NtlmConfig;
import syteto.utils.TextLineTokenExtractorItem;
import syteto.webadmininterface.DisplayListCache;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.URLDecoder;
import java.util.StringTokenizer;
import java.util.Vector;

// #############################################################################
// ##
// ## syteto.generator.CreateLoadtestProgram
// ##
// #############################################################################

public class CreateLoadtestProgram
{

    /**
     * Collects CGI and form values longer than 16384 chars under the keys extVar<stream>_<index>.
     * The generated code reads them back through getParamValue.
     */
    private ExternalParamFile externalParamFile = new ExternalParamFile();

    private String strippedFileName = null;

    private NextProxyConfig nextProxyConfig = null;

    /**
     * Only the value 1 enables the keep-alive choice. Any other value always produces "Connection:
     * close".
     */
    private int httpProtocolVersion = 0;

    /**
     * This field is consulted only when httpProtocolVersion is 1.
     */
    private boolean allowKeepAlive = true;

    private boolean stripReferer = true;

    private boolean acceptAll = true;

    /**
     * When true, Basic credentials come from the runtime basicUserAuthorization and are added even
     * if none were recorded.
     */
    private boolean useBasicAuthFile = false;

    private boolean addDigestSupport = false;

    private NtlmConfig ntlmConfig = null;

    private KerberosConfig kerberosConfig = null;

    private boolean stripJ2EEsessionId = true;

    /**
     * This is used only when stripJ2EEsessionId is false. A matching path is cut by
     * getJsessionIdHeadFile, and the value of urlRewriteVarName is appended at runtime.
     */
    private String urlRewriteParameterName = null;

    private String urlRewriteVarName = null;

    private boolean containsWebDavLocks = false;

    /**
     * This must be non-null whenever a recorded User-Agent field has no header assigner.
     */
    private UserAgentMap userAgentMap = null;

    /**
     * This must be non-null. Tab reads it, and so does the inner-loop flag code for plug-ins.
     */
    private InnerLoopStack innerLoopStack = null;

    private LargeRequestContentHandler largeRequestContentHandler = new LargeRequestContentHandler();

    /**
     * Entries are stored under the same names that the generated code reads through
     * requestFileCache, so the two must match.
     */
    private FileCache largeASCIIrequestFileCache = new FileCache();

    private int extXMLandSOAPrequestSize = 4096;                    // ASCII request bodies larger than this size are stored in an external file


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
                    if (cgiParamValue.length() <= 16384)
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
                            if (cgiParamValue.length() <= 16384)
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

                        // AMF assigners rebuild the body from requestContent into
                        // amfRequestContent. The emitted lines assign amfRequestData and
                        // amfRequestContent without declaring them.
                        selectedVars = varList.getSelectedVars();
                        selectedVarAssigners = varList.getSelectedVarAssigners();

                        if (selectedVars.length > 0)
                        {
                            generateAmf = true;

                            tab.println ("\t\t");
                            tab.println ("\t\t// assign vars to AMF request");
                            tab.println ("\t\tamfRequestData = new AmfRequestData(requestContent" + httpStreamNr + ");");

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

}
