/*
 * Renders one job's most recent performance samples as a small GIF bar chart and returns it as the
 * HTTP response. execute reads the job key, chart type, Y floor and refresh interval from the
 * request, then fills the plot area. It takes one or two series from the performance table and
 * scales them against a rounded maximum. Each sample becomes a vertical bar, three pixels from the
 * next, and dotted grid lines and labelled axes are drawn last. Bar positions, axis labels and
 * grid spacing all derive from the plot size constants below, so changing W, H or a border moves
 * them together.
 */
package syteto.jobcontroller;

import syteto.appserver.ServerImage;
import syteto.appserver.ServerImageColor;
import syteto.femtowebserver.httpd.HttpRequest;
import syteto.femtowebserver.httpd.HttpResponse;
import syteto.femtowebserver.httpd.HttpdProperties;
import syteto.femtowebserver.httpd.HttpdWebletInterface;
import syteto.utils.Lib;
import syteto.webadmininterface.ClusterJobPerformanceTable;
import syteto.webadmininterface.WebAdmin;

/**
 * Generates jobPerformance image data.
 *
 */
public class JobPerformanceDataImageWeblet
  implements HttpdWebletInterface
{
  /**
   * Values accepted by the imageType request parameter; the switch in execute handles only these
   * three.
   */
  public static final int IMAGE_TYPE_TRANSACTION_RATE = 1;
  public static final int IMAGE_TYPE_SESSION_FAILURES = 2;
  public static final int IMAGE_TYPE_CONCURRENT_USERS = 3;

  /**
   * Plot area in pixels: at three pixels per sample, W holds 60 bars, and the Y grid spacing
   * assumes H is 100.
   */
  private static final int W = 180;
  private static final int H = 100;
  private static final int LB = 41;  // Diagramm Padding (left_border)
  private static final int RB = 18;  // Diagramm Padding (right_border)
  private static final int TB = 32;  // Diagramm Padding (top_border)
  private static final int BB = 26;  // Diagramm Padding (bottom_border)

  /**
   * Image width in pixels.
   */
  public static final int WIDTH = LB+W+RB;
  /**
   * Image height in pixels.
   */
  public static final int HEIGHT = TB+H+BB;

  /**
   * The table the images are drawn from: the cluster jobs; the exec agent's image weblet draws a
   * single exec agent's jobs.
   */
  protected ClusterJobPerformanceTable performanceTable()
  {
    return WebAdmin.clusterJobPerformanceTable;
  }

  /**
   * Implementation of the HttpdWebletInterface.
   */
  public void execute(
    HttpRequest request,
    HttpResponse response,
    HttpdProperties httpdProperties )
    throws Exception
  {
    // refreshSeconds is used only to label the X axis, and minYvalue sets a lower bound for the Y
    // scale.
    String jobPerformanceKey = request.getParameterString( "jobPerformanceKey" );
    int imageType = request.getParameterAsInt( "imageType" );
    int minYvalue = request.getParameterAsInt( "minYvalue" );
    int refreshSeconds = request.getParameterAsInt( "refreshSeconds" );

    // The background colour shows in the borders only; the plot rectangle is refilled below with
    // white, or light magenta once the job is near its end.
    ServerImage image = new ServerImage( "", WIDTH, HEIGHT, new ServerImageColor(100,189,230) );

    boolean isEndOfTestDataDump = performanceTable()
      .isNearEndOfTest( jobPerformanceKey );

    if( isEndOfTestDataDump )
      image.setDefaultColor( ServerImageColor.ultraLightMangenta() );
    else
      image.setDefaultColor( ServerImageColor.white() );

    // Only the plot rectangle is filled, so the borders stay free for the title, axis labels and
    // icons.
    image.fillRect( LB, TB, W, H );

    float rawImageData[] = null;
    ServerImageColor rawImageColor = null;

    float rawImageDataSubset[] = null;
    ServerImageColor rawImageColorSubset = null;

    switch( imageType )
    {
      case IMAGE_TYPE_TRANSACTION_RATE:
        drawTitle( image, "Web Transaction Rate" );
        drawYscaleTitle( image, "tr/sec" );
        rawImageData =
          performanceTable()
          .getWebTransactionRateDiffSet( jobPerformanceKey );
        rawImageColor = ServerImageColor.red();
        break;

      case IMAGE_TYPE_SESSION_FAILURES:
        drawTitle( image, "Session Failures / Ignored Errors  " );
        drawYscaleTitle( image, " " );
        // Failed-loop differences form the main series and ignored-error differences the overlaid
        // subset; both are per-interval counts converted to float for scaling.
        rawImageData =
          toFloatArray(
            performanceTable()
            .getFailedLoopsDiffSet( jobPerformanceKey ) );
        rawImageColor = ServerImageColor.red();
        rawImageDataSubset =
          toFloatArray(
            performanceTable()
            .getFailedUrlCallsIgnoreErrorDiffSet( jobPerformanceKey ) );
        rawImageColorSubset = ServerImageColor.orangeyellow();

        // The status icon is drawn only while the test runs: red when the latest item has any
        // failed loop or ignored error, otherwise grey.
        if( !isEndOfTestDataDump )
        {
          JobPerformanceSetItem item =
            performanceTable()
            .getPerformanceData( jobPerformanceKey );

          if( item != null && ( item.getFailedLoops() > 0 || item.getFailedUrlCallsIgnoreError() > 0 ) )
            image.loadBMP( "syteto/webadmininterface/htdocs/statisticsIconRed.bmp", 220, 3 );
          else
            image.loadBMP( "syteto/webadmininterface/htdocs/statisticsIconGrayInactive.bmp", 220, 3 );
        }

        break;

      case IMAGE_TYPE_CONCURRENT_USERS:
        drawTitle( image, "Number of Users / Waiting Users" );
        drawYscaleTitle( image, " " );
        rawImageData =
          toFloatArray(
            performanceTable()
            .getActiveThreadsSet( jobPerformanceKey ) );
        rawImageColor = ServerImageColor.red();
        rawImageDataSubset =
          toFloatArray(
            performanceTable()
            .getOutstandingRequestsSet( jobPerformanceKey ) );
        rawImageColorSubset = ServerImageColor.darkblue();

        if( !isEndOfTestDataDump )
          image.loadBMP( "syteto/webadmininterface/htdocs/statisticsIcon.bmp", 220, 3 );

        break;
    }

    // A real-time comment takes the plot's top-left corner, cut to 28 characters to fit; without
    // one, the end-of-test marker goes there instead.
    String rtComment =
      performanceTable().getRealTimeComment( jobPerformanceKey );

    if( rtComment != null )
    {
      image.setDefaultColor( ServerImageColor.forestgreen() );
      String rtCommentTruncated = Lib.truncateString( rtComment, 28, ".." );
      image.draw6x8Text( rtCommentTruncated, LB+2, TB+2 );
    }
    else if( isEndOfTestDataDump )
    {
      image.setDefaultColor( ServerImageColor.darkgrey() );
      image.draw6x8Text( "[End of Test]", LB+2, TB+2 );
    }

    // Both series share one scale so their bars compare directly; e.g. a main peak of 8 rounds to
    // 10 and a subset peak of 30 rounds to 50, so 50 is used.
    float maxYscale = findMaxYscale( rawImageData, minYvalue );
    if( rawImageDataSubset != null )
    {
      float maxYscale2 = findMaxYscale( rawImageDataSubset, minYvalue );
      if( maxYscale2 > maxYscale )
        maxYscale = maxYscale2;
    }

    image.setDefaultColor( rawImageColor );
    int xPix, yPix;
    for( int i = 0; i < rawImageData.length; i++  )
    {
      // Main bars sit at LB+1, LB+4 and so on, so the 60th sample lands at 41+177+1 = 219, inside
      // the plot edge at LB+W = 221.
      xPix = LB + i*3 + 1;
      // Bar height is the value's share of the scale, e.g. 30 on a scale of 50 gives 60 pixels,
      // drawn upward from the X axis at TB+H.
      yPix = (int) ( (float) H * ( rawImageData[i] / maxYscale ) );
      try {
        image.drawLine( xPix, TB+H-yPix, xPix, TB+H );
      } catch( ArrayIndexOutOfBoundsException e ) {
        System.out.println( "--- vvv --- image calculation error --- vvv ---" );
        System.out.println( "JobPerformanceDataImageWeblet: imageType = " + imageType );
        System.out.println( "xPos = " + xPix );
        System.out.println( "TB = " + TB );
        System.out.println( "H = " + H );
        System.out.println( "yPix = " + yPix );
        System.out.println( "rawImageData.length = " + rawImageData.length );
        for( int i2 = 0; i2 < rawImageData.length; i2++ )
          System.out.println( "rawImageData[" + i2 + "] = " + rawImageData[i2] );
        System.out.println( "maxYscale = " + maxYscale );
        System.out.println( "--- ^^^ --- image calculation error --- ^^^ ---" );
        break;
      }
    }

    if( rawImageDataSubset != null )
    {
      image.setDefaultColor( rawImageColorSubset );
      // Subset bars sit at LB + i*3, one pixel left of the main bar with the same index, so both
      // series stay visible; subset sample 0 is not drawn.
      for( int i = 1; i < rawImageDataSubset.length; i++  )
      {
        xPix = LB + i*3;
        yPix = (int) ( (float) H * ( rawImageDataSubset[i] / maxYscale ) );
        try {
          image.drawLine( xPix, TB+H-yPix, xPix, TB+H );
        } catch( ArrayIndexOutOfBoundsException e ) {
          System.out.println( "--- vvv --- image calculation error --- vvv ---" );
          System.out.println( "JobPerformanceDataImageWeblet: imageType = " + imageType );
          System.out.println( "xPos = " + xPix );
          System.out.println( "TB = " + TB );
          System.out.println( "H = " + H );
          System.out.println( "yPix = " + yPix );
          System.out.println( "rawImageDataSubset.length = " + rawImageDataSubset.length );
          for( int i2 = 0; i2 < rawImageDataSubset.length; i2++ )
            System.out.println( "rawImageDataSubset[" + i2 + "] = " + rawImageDataSubset[i2] );
          System.out.println( "maxYscale = " + maxYscale );
          System.out.println( "--- ^^^ --- image calculation error --- ^^^ ---" );
          break;
        }
      }
    }

    // Axes and grid are painted after the bars, so the dots and axis lines stay on top of them.
    paintXscale( image, refreshSeconds  );
    paintYscale( image, maxYscale );

    response.setContent( image.getImageBytes() );
    response.setContentType( "IMAGE/GIF" );
  }

  /**
   * Starts at 1, or at minYvalue when that is above 1, raises this to the largest sample, then
   * rounds up along the 1, 2.5, 5 steps of each decade. For example, a peak of 37 gives 50 and a
   * peak of 0.4 gives 1. Every branch returns at least 1, so the bar height divisions never divide
   * by zero.
   */
  private float findMaxYscale( float a[], int minYvalue )
  {
    float maxYscale = 1;
    if( minYvalue > 1 )
      maxYscale = (float) minYvalue;

    for( int i = 0; i < a.length; i++  )
    {
      if( a[i] > maxYscale )
        maxYscale = a[i];
    }
    if( maxYscale <= 1 )
      return 1;
    else if( maxYscale <= 2.5 )
      return 2.5f;
    else if( maxYscale <= 5 )
      return 5;
    else if( maxYscale <= 10 )
      return 10;
    else if( maxYscale <= 25 )
      return 25;
    else if( maxYscale <= 50 )
      return 50;
    else if( maxYscale <= 100 )
      return 100;
    else if( maxYscale <= 250 )
      return 250;
    else if( maxYscale <= 500 )
      return 500;
    else if( maxYscale <= 1000 )
      return 1000;
    else if( maxYscale <= 2500 )
      return 2500;
    else if( maxYscale <= 5000 )
      return 5000;
    else if( maxYscale <= 10000 )
      return 10000;
    else if( maxYscale <= 25000 )
      return 25000;
    else if( maxYscale <= 50000 )
      return 50000;
    else if( maxYscale <= 100000 )
      return 100000;
    else
      return 250000;
  }

  private void paintXscale( ServerImage image, int refreshSeconds  )
  {
    image.setDefaultColor( ServerImageColor.black() );

    // Four dotted vertical lines split the plot into fifths of 36 pixels; a dot is set only where
    // y is a multiple of 3.
    int dx = W / 5;
    int xPix;
    for( int i = 1; i < 5; i++ )
    {
      xPix = LB + dx*i;
      for( int y = TB; y < TB+H; y++ )
      {
        if( y % 3 == 0 )
          image.drawPoint( xPix, y );
      }
    }
    image.drawLine( LB, TB+H, LB+W+1, TB+H );
    image.drawXarrow( LB+W+2, TB+H-3 );

    // Sixty samples taken refreshSeconds apart span refreshSeconds minutes, so each fifth is
    // refreshSeconds*12 seconds; with 5, the labels read -5, -4, -3, -2, -1, 0 from left to right.
    int dt = refreshSeconds*60 / 5;
    String minutesString = "";
    dx = W / 5;
    for( int i = 5; i >= 0; i-- )
    {
      xPix = i * dx;
      // Minutes are truncated to whole numbers, so short intervals repeat labels, e.g.
      // refreshSeconds 3 gives -3, -2, -1, -1, 0, 0.
      int t = ( 5-i ) * dt / 60;
      String s = ""+t;
      if( t > 0 )
        minutesString = "-" + s;
      else
        minutesString = " " + s;

      image.draw5x7Text( minutesString, LB + xPix - 7, TB+H+5 );
    }
    image.draw5x7Text( "minutes", LB + W - 41 + 10, TB+H+15 );
  }

  /**
   * Tick labels mark 0, 20, 40, 60, 80 and 100 percent of maxYscale, with tick i placed H*i/5
   * pixels above the X axis.
   */
  private void paintYscale( ServerImage image, float maxYscale )
  {
    image.setDefaultColor( ServerImageColor.black() );

    String tickMark[] = new String[6];
    int tickDistance[] = new int[6];

    // tick mark strings
    for( int i = 5; i >= 0; i-- )
    {
      float t = maxYscale * 0.2f * (float) i;
      tickDistance[i] = H * i / 5;
      tickMark[i] = ""+ (int) t;
      // Among the scales findMaxYscale returns, only 1 and 2.5 are not multiples of 5, so only
      // they get decimal labels; with integer labels, 2.5 would repeat values such as 0, 0, 1, 1.
      if( maxYscale % 5 != 0 )
        tickMark[i] = ""+t;
    }

    // make sure tickmark strings are of same length
    int maxStrLen = 0;
    for( int i = 5; i >= 0; i-- )
    {
      if( tickMark[i].length() > maxStrLen )
        maxStrLen = tickMark[i].length();
    }
    // Left-padding each label to the longest length right-aligns them all, so the width of
    // tickMark[0] is the common width used to place them left of the axis.
    for( int i = 5; i >= 0; i-- )
    {
      while( tickMark[i].length() < maxStrLen )
      {
        tickMark[i] = " " + tickMark[i];
      }
    }
    int firstTickmarkWidth = image.get5x7TextWidth( tickMark[0] );

    // write tickmark strings
    int xPix = LB - firstTickmarkWidth - 3;
    int yPix;
    for( int i = 5; i >= 0; i-- )
    {
      yPix = TB+H-tickDistance[i];
      image.draw5x7Text( "" + tickMark[i], xPix, yPix-4 );
    }

    // draw small grid lines
    for( int i = 1; i < 5; i++ )
    {
      // Grid lines are 20 pixels apart, which matches tickDistance only while H is 100; each one
      // is drawn one pixel above its tick height, on even x only.
      yPix = TB+H - 20*i;
      for( int x = LB; x < LB+W; x++ )
      {
        if( x % 2 == 0 )
          image.drawPoint( x, yPix-1 );
      }
    }

    image.drawLine( LB-1, TB-3, LB-1, TB+H );
    image.drawYarrow( LB-4, TB-10 );
  }

  private static void drawTitle( ServerImage image, String title )
  {
    image.setDefaultColor( ServerImageColor.black() );
    int w = image.get6x8TextWidth( title );
    // The title is centred over the whole image width, not just the plot.
    int x = WIDTH/2 - w/2;
    int y = 8;
    image.draw6x8Text( title, x, y );
  }

  private static void drawYscaleTitle( ServerImage image, String title )
  {
    image.setDefaultColor( ServerImageColor.black() );
    int x = 5;
    int y = 12;
    image.draw5x7Text( title, x, y );
  }

  /**
   * A null input returns null, so a missing series passes through unchanged; the int overload
   * below does the same for int arrays.
   */
  private float[] toFloatArray( long in[] )
  {
    if( in == null )
      return null;
    float out[] = new float[ in.length ];
    for( int i = 0; i < in.length; i++ )
      out[i] = (float) in[i];
    return out;
  }

  private float[] toFloatArray( int in[] )
  {
    if( in == null )
      return null;
    float out[] = new float[ in.length ];
    for( int i = 0; i < in.length; i++ )
      out[i] = (float) in[i];
    return out;
  }
}
