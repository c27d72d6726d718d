/*
 * Builds the source of a Java load test program from the recorded proxy data and returns it either
 * as a download named after the requested class or as plain text. execute reads every option from
 * request parameters and fetches the matching proxy settings through ProxyAdminNetCmd. If cleanup
 * changed any variable data, it pushes that data back to the proxy. It then configures
 * CreateLoadtestProgram and writes its output into an in-memory buffer that becomes the response
 * body. Kerberos and PKCS12 settings are fetched and applied only when the license key is not
 * demo-only.
 */
package syteto.webadmininterface;

import syteto.femtowebserver.httpd.HttpRequest;
import syteto.femtowebserver.httpd.HttpResponse;
import syteto.femtowebserver.httpd.HttpdProperties;
import syteto.femtowebserver.httpd.HttpdWebletInterface;
import syteto.generator.CreateLoadtestProgram;
import syteto.keymanager.common.Key;
import syteto.proxysniffer.PKCS12Container;
import syteto.proxysniffer.ProxyAdminNetCmd;
import syteto.proxysniffer.ProxySnifferSettings;
import syteto.proxysniffer.ProxySnifferVarHandler;
import syteto.proxysniffer.ProxySnifferVarSourceHandler;
import syteto.utils.ExternalParamFile;
import syteto.utils.KerberosConfig;
import syteto.utils.NextProxyConfig;
import syteto.utils.NtlmConfig;

import java.io.ByteArrayOutputStream;
import java.io.PrintWriter;

/**
 * Creates the Java load test program, either as a file download or as
 * plain text for display.
 */
public class DownloadLoadtestWeblet implements HttpdWebletInterface {

  /**
   * Besides writing the response, this records the .prxdat name in WebAdmin and may write cleaned
   * variable data back to the proxy server, so even a display-only request has those side effects.
   */
  public void execute(HttpRequest request, HttpResponse response,
      HttpdProperties webServerProps) throws Exception {
    Key key = ProxySnifferSettings.key;
    // A missing classname becomes the empty string, so the names below are then just ".prxdat" and
    // ".java"; for "MyTest" they are "MyTest.prxdat" and "MyTest.java".
    String className = nullToString(request.getParameter("classname"));
    WebAdmin.getProxyDataDumpInfo().setFilename(className + ".prxdat");
    String fileName = className + ".java";

    // Each boolean option is on only when its parameter equals 1; any other number leaves it off.
    boolean useNextProxyConfig =
        request.getParameterAsInt("useNextProxyConfig") == 1;
    boolean displayOnly = request.getParameterAsInt("displayOnly") == 1;
    int contentTest = request.getParameterAsInt("selectContentTest");
    int charEncoding = request.getParameterAsInt("selectCharEncoding");
    int extXMLandSOAPrequestSize = request.getParameterAsInt(
        "selectExtXMLandSOAPrequestSize");
    int httpProtocolVersion = request.getParameterAsInt(
        "selectHttpProtocolVersion");
    boolean allowKeepAlive =
        request.getParameterAsInt("allowKeepAlive") == 1;
    boolean stripReferer =
        request.getParameterAsInt("stripReferer") == 1;
    boolean acceptAll =
        request.getParameterAsInt("acceptAll") == 1;
    boolean useBasicAuthFile =
        request.getParameterAsInt("useBasicAuthFile") == 1;
    boolean addDigestSupport =
        request.getParameterAsInt("addDigestSupport") == 1;
    int digestSupportOption = request.getParameterAsInt("digestSupportOption");
    String digestUsername = request.getParameterString("digestUsername");
    String digestPassword = request.getParameterString("digestPassword");
    boolean addNtlmSupport =
        request.getParameterAsInt("addNTLMsupport") == 1;
    int ntlmSupportOption= request.getParameterAsInt("ntlmSupportOption");
    boolean addKerberosSupport =
        request.getParameterAsInt("addKerberosSupport") == 1;
    int kerberosSupportOption =
        request.getParameterAsInt("kerberosSupportOption");
    boolean addPkcs12Support =
        request.getParameterAsInt("addPKCS12support") == 1;
    int pkcs12SupportOption = request.getParameterAsInt("pkcs12SupportOption");
    int codeStructureModel =
        request.getParameterAsInt("codeStructureModel");
    String testDescription = request.getParameterString("testDescription");
    DisplayListCache displayListCache = new DisplayListCache();
    displayListCache.getFromSession(request);
    ProxyAdminNetCmd proxyAdminNetCmd = new ProxyAdminNetCmd(
        WebAdmin.adminHost, WebAdmin.adminPort);
    // Each config below stays null unless its option asks for it; the NTLM and Kerberos configs
    // are later passed to the generator only under the same conditions that fetched them, while
    // nextProxyConfig goes to the constructor either way.
    NextProxyConfig nextProxyConfig = null;
    if (useNextProxyConfig) {
      nextProxyConfig = proxyAdminNetCmd.getProxyRecoderSettings().
          getNextProxyConfig();
    }
    NtlmConfig ntlmConfig = null;
    if (addNtlmSupport) {
      ntlmConfig = proxyAdminNetCmd.getNtlmAuthentication();
    }
    KerberosConfig kerberosConfig = null;
    if (addKerberosSupport && !key.isOnlyDemo()) {
      kerberosConfig = proxyAdminNetCmd.getKerberosConfig();
    }
    PKCS12Container pKCS12Container = null;
    // The PKCS12 container is fetched whenever SSL is enabled on a non-demo key, even with
    // addPKCS12support off; the PKCS12 branch below sits under the same key condition before it
    // reads the container.
    if (key.isSslEnabled() && !key.isOnlyDemo()) {
      pKCS12Container = proxyAdminNetCmd.getPkcs12Container();
    }
    ProxySnifferVarSourceHandler varSourceHandler = proxyAdminNetCmd.
        getVarSourceHandler();
    ProxySnifferVarHandler variableValueWorkaround = proxyAdminNetCmd.
        getVarHandler();
    // Clean up variable data that refers to invalid data records.
    if (variableValueWorkaround.cleanupInvalidDataRecordId(displayListCache,
        varSourceHandler)) {
      // If at least one element was modified transfer the data back to the
      // proxy server.
      proxyAdminNetCmd.setVarSourceHandler(varSourceHandler);
      proxyAdminNetCmd.setVarHandler(variableValueWorkaround);
    }

    // Download mode adds attachment headers so the browser saves the source under fileName;
    // display mode sends it as text/plain.
    if (!displayOnly) {
      // Send the data back as a file.
      response.setContentType(
          "application/force-download; name=\"" + fileName + "\"");
      response.setAdditionalHeaderField(
          "Content-Transfer-Encoding", "binary");
      response.setAdditionalHeaderField(
          "Content-Disposition", "attachment; filename=\"" +
          fileName + "\"");
    } else {
      response.setContentType("text/plain");
    }
    // Caching is turned off in both modes so each request receives freshly generated code.
    response.setAdditionalHeaderField("Expires", "0");
    response.setAdditionalHeaderField("Cache-Control",
        "no-cache, must-revalidate");
    response.setAdditionalHeaderField("Pragma", "no-cache");
    // The whole program is built in memory, starting from a 64 KiB buffer that grows as needed,
    // and is set as the response content only once complete.
    ByteArrayOutputStream byteArrayOutputStream =
        new ByteArrayOutputStream(65536);
    PrintWriter out = new PrintWriter(byteArrayOutputStream);
    CreateLoadtestProgram createLoadtest = new CreateLoadtestProgram(
        nextProxyConfig, contentTest, fileName);
    createLoadtest.setCharEncoding(charEncoding);
    createLoadtest.setExtXMLandSOAPrequestSize(extXMLandSOAPrequestSize);
    createLoadtest.setHttpProtocolVersion(httpProtocolVersion);
    createLoadtest.allowKeepAlive(allowKeepAlive);
    createLoadtest.stripReferer(stripReferer);
    createLoadtest.acceptAll(acceptAll);
    if (useBasicAuthFile) {
      createLoadtest.useBasicAuthFile();
    }
    if (addDigestSupport) {
      createLoadtest.setDigestAuthentication(digestSupportOption,
          digestUsername, digestPassword);
    }
    if (addNtlmSupport) {
      createLoadtest.setNtlmAuthentication(ntlmConfig, ntlmSupportOption);
    }
    if (addKerberosSupport && !key.isOnlyDemo()) {
      createLoadtest.setKerbeosAuthentication(kerberosConfig,
          kerberosSupportOption);
    }
    if (key.isSslEnabled() && !key.isOnlyDemo()) {
      // Option 1 embeds the active certificate in the generated code, and only if one is active;
      // option 2 adds a PKCS12 option instead; any other value, or addPKCS12support off, adds
      // nothing.
      if (addPkcs12Support && pKCS12Container.hasActiveItem() &&
          pkcs12SupportOption == 1) {
        createLoadtest.embedPKCS12certificate(pKCS12Container.getActiveItem().
            writeToStringFormat());
      } else if (addPkcs12Support && pkcs12SupportOption == 2) {
        createLoadtest.addPKCS12option();
      }
    }
    createLoadtest.setCodeStructureModel(codeStructureModel);
    createLoadtest.setTestDescription(testDescription);
    // All options are set before write, which uses the same display list and variable handlers
    // that were cleaned up above.
    createLoadtest.write(displayListCache, proxyAdminNetCmd,
        varSourceHandler, variableValueWorkaround, out);
    ExternalParamFile externalParamFile =
        createLoadtest.getExternalParamFile();
    if (externalParamFile.getParamCount() > 0 && displayOnly) {
      out.println("/*");
      out.println("# File " + externalParamFile.getFilename());
      externalParamFile.write(out);
      out.println("*/");
    }
    // The PrintWriter buffers internally, so it must be flushed before the byte array is taken, or
    // the tail of the program could be missing.
    out.flush();
    byteArrayOutputStream.flush();
    response.setContent(byteArrayOutputStream.toByteArray());
    out.close();
    byteArrayOutputStream.close();
  }

  /**
   * Maps null to the empty string and returns any other value unchanged.
   */
  private static String nullToString(String input) {
    return (input == null ? "" : input);
  }
}
