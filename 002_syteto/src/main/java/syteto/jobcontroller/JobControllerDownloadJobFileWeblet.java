package syteto.jobcontroller;

import syteto.execagent.ExecAgentDownloadJobFileWeblet;
import syteto.femtowebserver.httpd.HttpRequest;
import syteto.femtowebserver.httpd.HttpResponse;
import syteto.femtowebserver.httpd.HttpdProperties;
import syteto.femtowebserver.httpd.HttpdWebletInterface;

/**
 * Shows a file of a cluster job in the web browser: of the job's main directory, its cluster
 * directory or an exec agent's directory (jobId, directoryType, execAgentId, fileName; see
 * PopupClusterAcquireLoadTestWeblet.DIRECTORY_TYPE_*), fetched from the job controller.
 */
public class JobControllerDownloadJobFileWeblet
  implements HttpdWebletInterface
{
  public void execute(
    HttpRequest request,
    HttpResponse response,
    HttpdProperties httpdProperties )
    throws Exception
  {
    int jobId = request.getParameterAsInt( "jobId" );
    int directoryType = request.getParameterAsInt( "directoryType" );
    long execAgentId = request.getParameterAsLong( "execAgentId" );
    String fileName = request.getParameterString( "fileName" );

    byte[] content = new JobControllerNetCmd().acquireJobFile( jobId, directoryType, execAgentId, fileName );
    ExecAgentDownloadJobFileWeblet.sendJobFile( response, fileName, content );
  }
}
