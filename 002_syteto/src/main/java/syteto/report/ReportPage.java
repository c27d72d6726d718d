package syteto.report;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

import syteto.femtowebserver.httpd.HttpRequest;
import syteto.femtowebserver.httpd.HttpdProperties;
import syteto.femtowebserver.httpd.HttpdSssiInterface;
import syteto.utils.Lib;

/**
 * A report page: an .html template of the class path whose SSSI tags
 * (&lt;!--SSSI a.b.ClassName arg1 arg2 ...--&gt;) are replaced by the text of the report sections
 * they name, run for the request, as the web server does for its pages.
 */
public class ReportPage {

  private static final String SSSI_TAG_START = "<!--SSSI ";

  private static final String SSSI_TAG_END = "-->";


  /**
   * The template (a class path resource such as "/syteto/report/htdocs/DetailReport.html") with
   * its SSSI tags replaced. A section that fails is replaced by an error text.
   */
  public static String render( String templateResource, HttpRequest request, HttpdProperties properties ) throws IOException {
    InputStream in = ReportPage.class.getResourceAsStream( templateResource );
    if( in == null ) {
      throw new IOException( "report template " + templateResource + " not found" );
    }
    String template;
    try {
      template = new String( in.readAllBytes(), StandardCharsets.ISO_8859_1 );
    } finally {
      in.close();
    }
    StringBuffer page = new StringBuffer( template.length() + 16384 );
    int pos = 0;
    int tag;
    while( ( tag = template.indexOf( SSSI_TAG_START, pos ) ) >= 0 ) {
      int end = template.indexOf( SSSI_TAG_END, tag );
      if( end < 0 ) break;
      page.append( template, pos, tag );
      String[] words = template.substring( tag + SSSI_TAG_START.length(), end ).trim().split( "\\s+" );
      String[] args = new String[words.length - 1];
      System.arraycopy( words, 1, args, 0, args.length );
      try {
        HttpdSssiInterface section = (HttpdSssiInterface) Class.forName( words[0] ).getDeclaredConstructor().newInstance();
        String text = section.execute( args, request, properties );
        if( text != null ) page.append( text );
      } catch( Throwable e ) {
        page.append( "[SSSI error: " ).append( Lib.toHtmlText( e.toString() ) ).append( "]" );
      }
      pos = end + SSSI_TAG_END.length();
    }
    page.append( template, pos, template.length() );
    return page.toString();
  }
}
