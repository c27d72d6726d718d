package syteto.dnsproxy;

import java.io.DataOutputStream;
import java.io.IOException;

/**
 * A DNS request as the proxy received it: when, over which protocol (see
 * DNSProxySession.protocolTypeToString), and the message bytes. Over TCP the message starts
 * with its two length bytes.
 */
public class DNSProxyRequest extends DNSProxyAbstractSessionElement
{

private long timeStamp;

private int protocolType;

private byte[] messageData;


public DNSProxyRequest ( long timeStamp, int protocolType, byte[] messageData )
{
	this.timeStamp = timeStamp;
	this.protocolType = protocolType;
	this.messageData = messageData;
}


public int getElementType ()
{
	return( TYPE_DNS_REQUEST );
}


/** the time the request was received, in milliseconds since 1970 */
public long getTimeStamp ()
{
	return( timeStamp );
}


public int getProtocolType ()
{
	return( protocolType );
}


public byte[] getMessageData ()
{
	return( messageData );
}


void writeData ( DataOutputStream out ) throws IOException
{
	out.writeLong( timeStamp );
	out.writeInt( protocolType );
	writeBytes( out, messageData );
}

}   // class DNSProxyRequest
