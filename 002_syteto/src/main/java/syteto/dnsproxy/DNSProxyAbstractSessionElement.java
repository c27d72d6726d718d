package syteto.dnsproxy;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * One element of a recorded DNS proxy session. Its type tells which one it is:
 * 1 = execution step label, 2 = sleep delay, 10 = DNS request, 11 = DNS response.
 */
public abstract class DNSProxyAbstractSessionElement
{

public static final int TYPE_EXECUTION_STEP_LABEL = 1;
public static final int TYPE_SLEEP_DELAY = 2;
public static final int TYPE_DNS_REQUEST = 10;
public static final int TYPE_DNS_RESPONSE = 11;


public abstract int getElementType ();


/** Writes the element's own data; the caller has written its type before. */
abstract void writeData ( DataOutputStream out ) throws IOException;


/** Writes the element: its type, then its data. */
void writeObject ( DataOutputStream out ) throws IOException
{
	out.writeInt( getElementType() );
	writeData( out );
}


/** Reads an element written by writeObject. */
static DNSProxyAbstractSessionElement readObject ( DataInputStream in ) throws IOException
{
	int		elementType = in.readInt();
	
	switch  ( elementType )
		{
		case TYPE_EXECUTION_STEP_LABEL:
			return( new DNSProxyExecutionStepLabel( in.readUTF() ) );
		
		case TYPE_SLEEP_DELAY:
			return( new DNSProxySleepDelay( in.readLong(), in.readInt() ) );
		
		case TYPE_DNS_REQUEST:
			return( new DNSProxyRequest( in.readLong(), in.readInt(), readBytes( in ) ) );
		
		case TYPE_DNS_RESPONSE:
			return( new DNSProxyResponse( in.readLong(), in.readInt(), readBytes( in ) ) );
		
		default:
			throw new IOException( "invalid DNS session element type " + elementType );
		}
}


static void writeBytes ( DataOutputStream out, byte[] data ) throws IOException
{
	out.writeInt( data.length );
	out.write( data );
}


private static byte[] readBytes ( DataInputStream in ) throws IOException
{
	byte[]		data = new byte[in.readInt()];
	in.readFully( data );
	return( data );
}

}   // class DNSProxyAbstractSessionElement
