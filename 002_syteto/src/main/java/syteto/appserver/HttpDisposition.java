package syteto.appserver;

import java.util.Vector;

/**
 * One part of a multipart/form-data body: the attributes of its Content-Disposition header
 * (name, filename, ...) and its data.
 **/
public class HttpDisposition {

  /** attribute names and values (String[2]) in header order */
  private Vector attributes = new Vector();

  private byte[] data;


  /**
   * A part from its Content-Disposition header value, for example
   * form-data; name="file"; filename="a.txt", and its data.
   **/
  public HttpDisposition( String contentDisposition, byte[] data ) {
    this.data = data;
    // the first token is the disposition type, the others are name=value, the value maybe quoted
    int pos = contentDisposition.indexOf( ';' );
    while( pos >= 0 ) {
      int equals = contentDisposition.indexOf( '=', pos );
      if( equals < 0 ) break;
      String name = contentDisposition.substring( pos + 1, equals ).trim();
      String value;
      int valueStart = equals + 1;
      while( valueStart < contentDisposition.length() && contentDisposition.charAt( valueStart ) == ' ' ) valueStart++;
      if( valueStart < contentDisposition.length() && contentDisposition.charAt( valueStart ) == '"' ) {
        int quoteEnd = contentDisposition.indexOf( '"', valueStart + 1 );
        if( quoteEnd < 0 ) quoteEnd = contentDisposition.length();
        value = contentDisposition.substring( valueStart + 1, quoteEnd );
        pos = contentDisposition.indexOf( ';', quoteEnd );
      } else {
        pos = contentDisposition.indexOf( ';', valueStart );
        value = contentDisposition.substring( valueStart, pos < 0 ? contentDisposition.length() : pos ).trim();
      }
      attributes.addElement( new String[] { name, value } );
    }
  }


  public String[] getAttributeNames() {
    String[] names = new String[attributes.size()];
    for( int ii=0; ii<names.length; ii++ ) names[ii] = ( (String[]) attributes.elementAt( ii ) )[0];
    return names;
  }


  /** the value of the attribute, its name compared ignoring case; null if it is missing */
  public String getAttributeValue( String name ) {
    for( int ii=0; ii<attributes.size(); ii++ ) {
      String[] attribute = (String[]) attributes.elementAt( ii );
      if( attribute[0].equalsIgnoreCase( name ) ) return attribute[1];
    }
    return null;
  }


  public byte[] getData() {
    return data;
  }
}
