package syteto.appserver;

import java.nio.charset.StandardCharsets;
import java.util.Vector;

/**
 * Splits a multipart/form-data request body at its boundary into its parts: each part is
 * "--boundary", CRLF, its header lines, an empty line and its data, followed by CRLF and the
 * next "--boundary" (the last one "--boundary--").
 **/
public class HttpMultipartUpload {

  private HttpDisposition[] httpDispositions;


  public HttpMultipartUpload( byte[] content, String boundary ) {
    Vector parts = new Vector();
    byte[] delimiter = bytes( "--" + boundary );
    int pos = indexOf( content, delimiter, 0 );
    while( pos >= 0 ) {
      int partStart = pos + delimiter.length;
      // "--" after the boundary ends the body
      if( partStart + 1 < content.length && content[partStart] == '-' && content[partStart + 1] == '-' ) break;
      int next = indexOf( content, delimiter, partStart );
      if( next < 0 ) break;
      int headerEnd = indexOf( content, bytes( "\r\n\r\n" ), partStart );
      if( headerEnd >= 0 && headerEnd < next ) {
        String headers = new String( content, partStart, headerEnd - partStart, StandardCharsets.ISO_8859_1 );
        int dataStart = headerEnd + 4;
        // the CRLF before the next boundary belongs to the boundary
        int dataEnd = next;
        if( dataEnd - 2 >= dataStart && content[dataEnd - 2] == '\r' && content[dataEnd - 1] == '\n' ) dataEnd -= 2;
        byte[] data = new byte[dataEnd - dataStart];
        System.arraycopy( content, dataStart, data, 0, data.length );
        String[] lines = headers.split( "\r\n" );
        for( int ii=0; ii<lines.length; ii++ ) {
          int colon = lines[ii].indexOf( ':' );
          if( colon > 0 && lines[ii].substring( 0, colon ).trim().equalsIgnoreCase( "Content-Disposition" ) ) {
            parts.addElement( new HttpDisposition( lines[ii].substring( colon + 1 ).trim(), data ) );
          }
        }
      }
      pos = next;
    }
    httpDispositions = new HttpDisposition[parts.size()];
    parts.copyInto( httpDispositions );
  }


  /** the parts that have a Content-Disposition header, in body order */
  public HttpDisposition[] getHttpDispositions() {
    return httpDispositions;
  }


  private static byte[] bytes( String text ) {
    return text.getBytes( StandardCharsets.ISO_8859_1 );
  }


  private static int indexOf( byte[] content, byte[] search, int from ) {
    for( int ii=from; ii<=content.length-search.length; ii++ ) {
      int jj = 0;
      while( jj < search.length && content[ii + jj] == search[jj] ) jj++;
      if( jj == search.length ) return ii;
    }
    return -1;
  }
}
