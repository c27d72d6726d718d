/*
 * Serializes one recorded proxy session into a byte array and returns it as a file download. The
 * serialized data holds the session's records, variable handlers and session filter, plus the
 * project name, author and comment from the request. execute picks the record source by
 * sessionIndex and writes a ProxyDataDump through a DataOutputStream into memory. It then
 * registers the dump and filename with WebAdmin and sets the download, no-cache and length headers
 * before the content.
 */
package syteto.webadmininterface;

import syteto.femtowebserver.httpd.HttpRequest;
import syteto.femtowebserver.httpd.HttpResponse;
import syteto.femtowebserver.httpd.HttpdProperties;
import syteto.femtowebserver.httpd.HttpdWebletInterface;
import syteto.proxysniffer.ProxyAdminNetCmd;
import syteto.proxysniffer.ProxyDataDump;
import syteto.proxysniffer.ProxyDataDumpInfo;
import syteto.proxysniffer.ProxyDataDumpSessionFilter;
import syteto.proxysniffer.ProxySnifferVarHandler;
import syteto.proxysniffer.ProxySnifferVarSourceHandler;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.util.Vector;

/**
 * Store/download ProxyRecorder data.
 */
public class DownloadStoreDataWeblet implements HttpdWebletInterface {
  /**
   * Holds the bytes of the most recent dump built by execute on this instance; being volatile, a
   * read from another thread sees the latest assignment.
   */
  volatile byte[] result = null;

  public void execute(HttpRequest request, HttpResponse response,
      HttpdProperties webServerProps) throws Exception {
    // A sessionIndex of -1 is treated as session 0, the current recording.
    int sessionIndex = request.getParameterAsInt("sessionIndex");
    if (sessionIndex == -1) {
      sessionIndex = 0;
    }
    // filename names the download and is registered with the dump below; projectName, author and
    // comment are stored inside the dump itself.
    String filename = request.getParameter("filename");
    String projectName = request.getParameter("projectName");
    String author = request.getParameter("author");
    String comment = request.getParameter("comment");
    ProxyAdminNetCmd proxyAdminNetCmd = new ProxyAdminNetCmd(
        WebAdmin.adminHost, WebAdmin.adminPort);
    Vector recordVector = null;
    ProxySnifferVarSourceHandler varSourceHandler = null;
    ProxySnifferVarHandler variableValueWorkaround = null;
    ProxyDataDumpSessionFilter sessionFilter = null;
    // Only indices 0 to 2 are handled. Session 0 takes the current records with their variable
    // handlers. Sessions 1 and 2 use alternate record vectors 0 and 1 with new, empty handlers, so
    // their variables are not stored.
    switch (sessionIndex) {
      case 0:
        recordVector = proxyAdminNetCmd.getRecordVector();
        varSourceHandler = proxyAdminNetCmd.getVarSourceHandler();
        variableValueWorkaround = proxyAdminNetCmd.getVarHandler();
        sessionFilter = proxyAdminNetCmd.getSessionFilter();
        break;
      case 1:
        recordVector =
            proxyAdminNetCmd.getAlternateRecordVector(0);
        varSourceHandler = new ProxySnifferVarSourceHandler();
        variableValueWorkaround = new ProxySnifferVarHandler();
        sessionFilter = proxyAdminNetCmd.getSessionFilter();
        break;
      case 2:
        recordVector =
            proxyAdminNetCmd.getAlternateRecordVector
                (1);
        varSourceHandler = new ProxySnifferVarSourceHandler();
        variableValueWorkaround = new ProxySnifferVarHandler();
        sessionFilter = proxyAdminNetCmd.getSessionFilter();
        break;
    }
    // The buffer starts at the default size and grows to hold the full dump.
    ByteArrayOutputStream byteArrayOutputStream =
        new ByteArrayOutputStream();
    DataOutputStream out = new DataOutputStream(byteArrayOutputStream);

    ProxyDataDump proxyDataDump = new ProxyDataDump(recordVector,
        varSourceHandler, variableValueWorkaround, sessionFilter, projectName,
        author, comment);
    proxyDataDump.writeObject(out);
    // Closing the data stream flushes it before toByteArray, so result holds the complete dump.
    out.close();
    byteArrayOutputStream.close();
    result = byteArrayOutputStream.toByteArray();
    response.
        setContentType("application/force-download; name=\"" + filename
                       + "\"");
    response.setAdditionalHeaderField("Content-Transfer-Encoding",
                                      "binary");
    response.setAdditionalHeaderField("Content-Disposition",
                                      "attachment; filename=\"" + filename
                                      + "\"");
    response.setAdditionalHeaderField("Expires", "0");
    response.setAdditionalHeaderField("Cache-Control",
                                      "no-cache, must-revalidate");
    response.setAdditionalHeaderField("Pragma", "no-cache");
    // Makes this dump and its filename the current dump info in WebAdmin; the load test weblet
    // later sets a new filename on the info held there.
    WebAdmin.setProxyDataDumpInfo(new ProxyDataDumpInfo(proxyDataDump, filename));
    // The header carries the dump's byte count as a decimal string, for example "2048" for a
    // 2048-byte dump, so the receiver can check that the body arrived whole.
    response.setAdditionalHeaderField("Prx-IntegrityCheckBytes",
                                      "" + result.length);
    response.setContent(result);
  }
}
