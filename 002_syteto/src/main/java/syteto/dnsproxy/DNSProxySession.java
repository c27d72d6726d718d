package syteto.dnsproxy;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Vector;

/**
 * A recorded DNS proxy session: its elements (step labels, sleep delays, DNS requests and
 * responses) in recorded order. It is saved to and read from a file.
 */
public class DNSProxySession
{

public static final int PROTOCOL_UDP = 1;
public static final int PROTOCOL_TCP = 3;

private Vector elements = new Vector();


public void addSessionElement ( DNSProxyAbstractSessionElement element )
{
	elements.addElement( element );
}


public DNSProxyAbstractSessionElement[] getSessionElements ()
{
	DNSProxyAbstractSessionElement[]	elementArray = new DNSProxyAbstractSessionElement[elements.size()];
	elements.copyInto( elementArray );
	return( elementArray );
}


/** "UDP" or "TCP" */
public static String protocolTypeToString ( int protocolType )
{
	switch  ( protocolType )
		{
		case PROTOCOL_UDP:
			return( "UDP" );
		case PROTOCOL_TCP:
			return( "TCP" );
		default:
			return( "[unknown protocol " + protocolType + "]" );
		}
}


/** Saves the session: the number of elements, then each element. */
public void writeToFile ( String fileName ) throws IOException
{
	DataOutputStream	out = new DataOutputStream( new BufferedOutputStream( new FileOutputStream( fileName ) ) );
	try
		{
		out.writeInt( elements.size() );
		for  ( int i = 0; i < elements.size(); i++ )
			( (DNSProxyAbstractSessionElement) elements.elementAt( i ) ).writeObject( out );
		}
	finally
		{
		out.close();
		}
}


/** Reads a session saved by writeToFile. */
public static DNSProxySession readFromFile ( String fileName ) throws IOException
{
	DataInputStream		in = new DataInputStream( new BufferedInputStream( new FileInputStream( fileName ) ) );
	try
		{
		DNSProxySession		session = new DNSProxySession();
		int					count = in.readInt();
		for  ( int i = 0; i < count; i++ )
			session.addSessionElement( DNSProxyAbstractSessionElement.readObject( in ) );
		return( session );
		}
	finally
		{
		in.close();
		}
}

}   // class DNSProxySession
