package syteto.execagent;

import syteto.appserver.ServerImage;
import syteto.appserver.ServerImageColor;
import syteto.femtowebserver.httpd.HttpRequest;
import syteto.femtowebserver.httpd.HttpResponse;
import syteto.femtowebserver.httpd.HttpdProperties;
import syteto.femtowebserver.httpd.HttpdWebletInterface;

/**
 * The progress bar of a running load test: a GIF of the given width and height whose left part,
 * progress percent (0..100, may have decimals) of the inner width, is filled.
 */
public class ExecAgentJobProgressImageWeblet
  implements HttpdWebletInterface
{
  public void execute(
    HttpRequest request,
    HttpResponse response,
    HttpdProperties httpdProperties )
    throws Exception
  {
    int width = request.getParameterAsInt( "width" );
    int height = request.getParameterAsInt( "height" );
    float progress = 0;
    String progressString = request.getParameter( "progress" );
    if( progressString != null )
      progress = Float.parseFloat( progressString );
    if( progress < 0 )
      progress = 0;
    if( progress > 100 )
      progress = 100;

    ServerImage image = new ServerImage( "", width, height, ServerImageColor.white() );
    image.drawImageBorder( ServerImageColor.darkgrey() );

    // inside the one-pixel border
    int doneWidth = (int) ( (float) ( width - 2 ) * progress / 100F );
    if( doneWidth > 0 )
    {
      image.setDefaultColor( ServerImageColor.forestgreen() );
      image.fillRect( 1, 1, doneWidth, height - 2 );
    }

    response.setContent( image.getImageBytes() );
    response.setContentType( "IMAGE/GIF" );
  }
}
