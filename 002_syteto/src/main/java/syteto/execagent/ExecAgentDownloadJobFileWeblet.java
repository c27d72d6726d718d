package syteto.execagent;

import syteto.femtowebserver.httpd.HttpRequest;
import syteto.femtowebserver.httpd.HttpResponse;
import syteto.femtowebserver.httpd.HttpdProperties;
import syteto.femtowebserver.httpd.HttpdWebletInterface;
import syteto.webadmininterface.WebAdmin;

/**
 * Shows a file of a job's directory on an exec agent in the web browser (execAgentId, jobId,
 * fileName).
 */
public class ExecAgentDownloadJobFileWeblet
  implements HttpdWebletInterface
{
  public void execute(
    HttpRequest request,
    HttpResponse response,
    HttpdProperties httpdProperties )
    throws Exception
  {
    long execAgentId = request.getParameterAsLong( "execAgentId" );
    int jobId = request.getParameterAsInt( "jobId" );
    String fileName = request.getParameterString( "fileName" );

    ExecAgentConnectDataItem connectData = WebAdmin.getExecAgentConnectDataList().getDataItem( execAgentId );
    byte[] content = new ExecAgentNetCmd( connectData ).acquireJobFile( jobId, fileName );
    sendJobFile( response, fileName, content );
  }

  /**
   * Sends a job file for display: in the content type of its extension (text/plain for the job's
   * own files, such as .out, .err, .log or .java), sandboxed.
   */
  public static void sendJobFile( HttpResponse response, String fileName, byte[] content )
  {
    String contentType = "text/plain";
    int dot = fileName.lastIndexOf( '.' );
    String extension = ( dot == -1 ) ? "" : fileName.substring( dot + 1 ).toLowerCase();
    for( int i = 1; i < HttpdProperties.EXTENDED_MIME_MAPPING.length; i++ )
    {
      if( HttpdProperties.EXTENDED_MIME_MAPPING[i][0].equals( extension ) )
        contentType = HttpdProperties.EXTENDED_MIME_MAPPING[i][1];
    }
    response.setContentType( contentType );
    response.setAdditionalHeaderField( "Content-Security-Policy", "sandbox" );
    response.setAdditionalHeaderField( "X-Content-Type-Options", "nosniff" );
    response.setAdditionalHeaderField( "Expires", "0" );
    response.setAdditionalHeaderField( "Cache-Control", "no-cache, must-revalidate" );
    response.setContent( content );
  }
}
