/*
 * Streams the exec agent connection and cluster configuration, as read from disk, to the browser
 * as a downloadable text file. Request parameters pick the export option, the cluster, the sort
 * order and whether agent comments are added. ExecAgentImportReader.writeExportFile turns the two
 * lists into text in memory, and those bytes become the response body.
 */
package syteto.webadmininterface;

import syteto.execagent.ExecAgentClusterList;
import syteto.execagent.ExecAgentConnectDataList;
import syteto.execagent.ExecAgentImportReader;
import syteto.femtowebserver.httpd.HttpRequest;
import syteto.femtowebserver.httpd.HttpResponse;
import syteto.femtowebserver.httpd.HttpdProperties;
import syteto.femtowebserver.httpd.HttpdWebletInterface;

import java.io.ByteArrayOutputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;

public class PopupDirectoryNavigatorExecAgentConfigExportDataWeblet implements HttpdWebletInterface
{
public void execute(HttpRequest httpRequest, HttpResponse httpResponse, HttpdProperties httpdProperties) throws Exception
  {
  // parameters
  int exportOption = httpRequest.getParameterAsInt("exportOption");
  // A value of -1 from the parameter lookup falls back to option 1; the sort order below uses the
  // same default.
  if (exportOption == -1) exportOption = 1;
  long exportClusterId = httpRequest.getParameterAsLong("exportClusterId");
  int exportExecAgentSortOrder = httpRequest.getParameterAsInt("exportExecAgentSortOrder");
  if (exportExecAgentSortOrder == -1) exportExecAgentSortOrder = 1;
  boolean addExecAgentComment = (httpRequest.getParameterAsInt("addExecAgentCommentClusterMember") == 1);
  
  // get configuration
  ExecAgentConnectDataList cdl = new ExecAgentConnectDataList();
  ExecAgentConnectDataList.readFromDisk(cdl);
  ExecAgentClusterList ecl = new ExecAgentClusterList();
  ExecAgentClusterList.readFromDisk(ecl);
  
  // build export file content
  ByteArrayOutputStream bos = new ByteArrayOutputStream();
  PrintWriter exportWriter = new PrintWriter(new OutputStreamWriter(bos));
  ExecAgentImportReader.writeExportFile(exportWriter, cdl, ecl, exportOption, exportClusterId, exportExecAgentSortOrder, addExecAgentComment);
  // Closing the writer flushes the buffered characters into bos, which must happen before
  // toByteArray reads it.
  exportWriter.close();
  bos.close();
  
  // set file name and file content
  String fileName = "PrxNetworkConfiguration.txt";
  httpResponse.setContent(bos.toByteArray());
  // The force-download content type and the attachment disposition make the browser save the text
  // as a file rather than show it.
  httpResponse.setContentType("application/force-download; name=\"" + fileName + "\"");
  httpResponse.setAdditionalHeaderField("Content-Transfer-Encoding", "binary");
  httpResponse.setAdditionalHeaderField("Content-Disposition", "attachment; filename=\"" + fileName + "\"");
  }
}
