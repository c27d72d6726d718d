package syteto.dnsproxyutils;

import syteto.utils.Lib;

/**
 * The 12-byte header of a DNS message (RFC 1035 4.1.1): ID, the flags QR, Opcode, AA, TC, RD,
 * RA, Z and RCODE, and the counts of the four sections. Fields beyond the end of shorter data
 * are missing and shown as such.
 */
public class DNSRequestHeader
{

private byte[] data;


public DNSRequestHeader ( byte[] data )
{
	this.data = data;
}


/** the 16-bit field at the offset, -1 if the data is too short */
private int field ( int offset )
{
	if  ( data.length < offset + 2 )
		return( -1 );
	return( ( data[offset] & 0xff ) << 8 | ( data[offset + 1] & 0xff ) );
}


/** the message ID, -1 if the data is too short */
public int getID ()
{
	return( field( 0 ) );
}


/** The header fields as HTML lines. */
public String toHtmlString ()
{
	StringBuffer	buffer = new StringBuffer();
	buffer.append( "ID = " + fieldText( getID() ) + "<BR>" );
	appendFlagsAndCounts( buffer );
	return( buffer.toString() );
}


/**
 * The header fields as HTML lines, headed by an anchor of the given name and with the ID linked
 * to linkHref.
 */
public String toHtmlHyperString ( String anchorName, String linkHref )
{
	StringBuffer	buffer = new StringBuffer();
	buffer.append( "<A NAME=\"" + Lib.toHtmlText( anchorName ) + "\"></A>" );
	buffer.append( "ID = <A HREF=\"" + Lib.toHtmlText( linkHref ) + "\">" + fieldText( getID() ) + "</A><BR>" );
	appendFlagsAndCounts( buffer );
	return( buffer.toString() );
}


private void appendFlagsAndCounts ( StringBuffer buffer )
{
	int		flags = field( 2 );
	if  ( flags == -1 )
		{
		buffer.append( "Flags = [missing]<BR>" );
		}
	else
		{
		buffer.append( "QR = " + ( flags >> 15 & 1 ) + ( ( flags >> 15 & 1 ) == 0 ? " (query)" : " (response)" ) + "<BR>" );
		buffer.append( "Opcode = " + ( flags >> 11 & 0xf ) + "<BR>" );
		buffer.append( "AA = " + ( flags >> 10 & 1 ) + ", TC = " + ( flags >> 9 & 1 ) + ", RD = " + ( flags >> 8 & 1 )
						+ ", RA = " + ( flags >> 7 & 1 ) + ", Z = " + ( flags >> 4 & 7 ) + "<BR>" );
		buffer.append( "RCODE = " + ( flags & 0xf ) + "<BR>" );
		}
	buffer.append( "QDCOUNT = " + fieldText( field( 4 ) ) + ", ANCOUNT = " + fieldText( field( 6 ) )
					+ ", NSCOUNT = " + fieldText( field( 8 ) ) + ", ARCOUNT = " + fieldText( field( 10 ) ) + "<BR>" );
}


private static String fieldText ( int value )
{
	return( value == -1 ? "[missing]" : String.valueOf( value ) );
}

}   // class DNSRequestHeader
