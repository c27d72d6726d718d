package syteto.dnsproxy;

import java.io.File;
import java.io.IOException;

/**
 * Commands of the web admin to the DNS proxy. The proxy hands over its recorded session as the
 * session file named by recordedSessionFile; without that file the recorded session is empty.
 */
public class DNSProxyNetCmd
{

/** the file the DNS proxy saves its recorded session to (DNSProxySession.writeToFile) */
public static String recordedSessionFile = "DNSProxyRecordedSession.dat";


/** the session the DNS proxy has recorded */
public DNSProxySession getRecordedSession () throws IOException
{
	if  ( !new File( recordedSessionFile ).exists() )
		return( new DNSProxySession() );
	return( DNSProxySession.readFromFile( recordedSessionFile ) );
}

}   // class DNSProxyNetCmd
