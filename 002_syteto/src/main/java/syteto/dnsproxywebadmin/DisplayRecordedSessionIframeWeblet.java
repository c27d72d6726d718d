/*
 * Renders the recorded DNS proxy session as an HTML page with one table row per session element:
 * step labels, sleep delays, DNS requests and DNS responses. execute fetches the elements once,
 * writes the page head and body, and fills each row by element type. Requests and responses go
 * through displayDNSRequest or displayDNSResponse, which strip the TCP length prefix, parse the
 * message with dnsjava, render each record through displayRecordData, and end with a hex and
 * character dump from displayBinaryData. If parsing fails, the cell shows the decoded header and
 * an HTML stack trace instead. Elapsed times are measured from the first request or response seen,
 * kept in a local of execute.
 */
package syteto.dnsproxywebadmin;

import syteto.dnsproxy.DNSProxyAbstractSessionElement;
import syteto.dnsproxy.DNSProxyExecutionStepLabel;
import syteto.dnsproxy.DNSProxyNetCmd;
import syteto.dnsproxy.DNSProxyRequest;
import syteto.dnsproxy.DNSProxyResponse;
import syteto.dnsproxy.DNSProxySession;
import syteto.dnsproxy.DNSProxySleepDelay;
import syteto.dnsproxyutils.DNSRequestHeader;
import syteto.femtowebserver.httpd.HttpRequest;
import syteto.femtowebserver.httpd.HttpResponse;
import syteto.femtowebserver.httpd.HttpdProperties;
import syteto.femtowebserver.httpd.HttpdWebletInterface;
import syteto.utils.HexString;
import syteto.utils.Lib;
import syteto.utils.ZoneTime;
import syteto.webadmininterface.SssiGetHtmlBody;

import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.Iterator;
import java.util.List;
import java.util.StringTokenizer;

import org.xbill.DNS.AAAARecord;
import org.xbill.DNS.ARecord;
import org.xbill.DNS.CNAMERecord;
import org.xbill.DNS.HINFORecord;
import org.xbill.DNS.Message;
import org.xbill.DNS.NSRecord;
import org.xbill.DNS.OPTRecord;
import org.xbill.DNS.PTRRecord;
import org.xbill.DNS.Record;
import org.xbill.DNS.SOARecord;
import org.xbill.DNS.SRVRecord;
import org.xbill.DNS.Section;
import org.xbill.DNS.TSIGRecord;
import org.xbill.DNS.TXTRecord;
import org.xbill.DNS.Type;

/**
 * Has no fields, so each call builds its output only from what execute reads during that call.
 */
public class DisplayRecordedSessionIframeWeblet implements HttpdWebletInterface
{

/**
 * Writes the whole page straight to httpResponse line by line. Any exception, including the one
 * from the default case below, leaves the page cut off at the point of failure.
 */
public void execute ( HttpRequest httpRequest, HttpResponse httpResponse, HttpdProperties httpProperties ) throws Exception
{
	
	// A fresh DNSProxyNetCmd is used only to reach the recorded session. The element array is read
	// once, so the page shows the session as it was at this moment.
	DNSProxyAbstractSessionElement[]	elements			= ( new DNSProxyNetCmd() ).getRecordedSession().getSessionElements();

	
	httpResponse.println( "<HTML>" );
		httpResponse.println( "<HEAD>" );
		httpResponse.println( "<META HTTP-EQUIV=\"CONTENT-TYPE\" CONTENT=\"text/html;charset=iso-8859-1\">" );
		httpResponse.println( "<LINK REL=\"stylesheet\" TYPE=\"text/css\" HREF=\"/syteto/webadmininterface/htdocs/format.css\">" );			
		httpResponse.println( "</HEAD>" );
	
		// The body tag comes from SssiGetHtmlBody, given zero margins and blue link colors,
		// together with the current request.
		httpResponse.println( SssiGetHtmlBody.htmlBody( "LINK=\"#0000FF\" VLINK=\"#0000FF\" MARGINWIDTH=\"0\" MARGINHEIGHT=\"0\" "
							+ "TOPMARGIN=\"0\" LEFTMARGIN=\"0\" ", httpRequest ) );
		
	
		httpResponse.println( "<TABLE BORDER=0 " + 
												"CELLSPACING=0 CELLPADDING=0 class=\"blackBorderTable\" style=\"margin:6px\">" );

		// -1 means no timestamp has been seen yet. The first request or response sets it, and each
		// later one shows its difference from it. For example, if the first is at 1000 ms and a
		// later one at 3500 ms, the later row shows 2500 ms formatted as minutes. Step and sleep
		// rows neither set nor use it.
		long				firstTimeStamp = -1;
		
		for  ( int i = 0; i < elements.length; i++ )
			{
			// Stays empty for every non-response row, so the TR tag gets no attribute.
			String		rowType = "";
			
			// highlight DNS responses
			if  ( elements[i].getElementType() == DNSProxyAbstractSessionElement.TYPE_DNS_RESPONSE )
				rowType = " BGCOLOR=\"#EAF1FC\"";
			
			httpResponse.println( "<TR" + rowType + ">" );
			// Rows are numbered from 1, while the array index i starts at 0.
			httpResponse.println( "<TD NOWRAP VALIGN=TOP ALIGN=RIGHT class=\"blackBorder\">" + ( i + 1 ) + "</TD>" );
				
			// Each case writes the cells that follow the row number. An unknown element type
			// throws rather than emitting a row with a different cell count.
			switch  ( elements[i].getElementType() )
				{
				case DNSProxyAbstractSessionElement.TYPE_EXECUTION_STEP_LABEL:		// execution step label
					DNSProxyExecutionStepLabel		label = (DNSProxyExecutionStepLabel) elements[i];
					httpResponse.println( "<TD VALIGN=TOP NOWRAP class=\"blackBorder\">Step</TD>" );
					httpResponse.println( 		"<TD VALIGN=TOP NOWRAP class=\"blackBorder\">" +
												Lib.toHtmlText( label.getDescription() ) + "</TD>" );
					break;
				
				// Shows the base delay and its randomness. A delay of 500 with randomness 10 reads
				// as 500 ms followed by ±10%.
				case DNSProxyAbstractSessionElement.TYPE_SLEEP_DELAY:		// sleep delay
					DNSProxySleepDelay		delay = (DNSProxySleepDelay) elements[i];
					httpResponse.println( "<TD VALIGN=TOP NOWRAP class=\"blackBorder\">Sleep</TD>" );
					httpResponse.println( 		"<TD VALIGN=TOP NOWRAP class=\"blackBorder\">" +
												Lib.formatLong( delay.getSleepTimeMillis() ) + " ms&nbsp;&nbsp;&nbsp;&plusmn;" +
												delay.getRandomnessPercentage() + "%</TD>" );
					break;
			
				case DNSProxyAbstractSessionElement.TYPE_DNS_REQUEST:	// DNS request
					DNSProxyRequest			request = (DNSProxyRequest) elements[i];
					String					elapsedMillis;
					
					// The first request can set the reference time. If it does, its own elapsed
					// time is 0.
					if  ( firstTimeStamp == -1 )
						firstTimeStamp = request.getTimeStamp();
					
					elapsedMillis = Lib.formatElapsedMillisToMinutes( request.getTimeStamp() - firstTimeStamp );
						
					httpResponse.println( "<TD VALIGN=TOP NOWRAP class=\"blackBorder\">Request<BR>" + elapsedMillis + "</TD>" );
					
					// displayDNSRequest returns three complete TD cells as one string: protocol,
					// parsed message and binary dump.
					httpResponse.println( displayDNSRequest( elements, i ) );
					break;
				
				case DNSProxyAbstractSessionElement.TYPE_DNS_RESPONSE:	// DNS response
					DNSProxyResponse		response = (DNSProxyResponse) elements[i];
														
					// Same rule as for requests: whichever of the two types comes first fixes the
					// reference.
					if  ( firstTimeStamp == -1 )
						firstTimeStamp = response.getTimeStamp();
					
					elapsedMillis = Lib.formatElapsedMillisToMinutes( response.getTimeStamp() - firstTimeStamp );
					
					httpResponse.println( "<TD VALIGN=TOP NOWRAP class=\"blackBorder\">Response<BR>" + elapsedMillis + "</TD>" );

					httpResponse.println( displayDNSResponse( elements, i ) );
					break;
				
		default:
			throw new RuntimeException( "*** internal error: invalid DNS session element[" + i + "], type = " + elements[i].getElementType() + " ***" );
				}
			
			httpResponse.println( "</TR>" );
			}	// FOR [each element]...

		httpResponse.println( "</TABLE>" );
		
		httpResponse.println( "</BODY>" );
	
	httpResponse.println( "</HTML>" );
	
	
}   // execute()



	/**
	 * Builds the protocol, parsed-message and dump cells for elements[i]. The array and index are
	 * passed, but only elements[i] is read. Parse errors are caught here, so one malformed message
	 * affects only its own row.
	 */
	private String displayDNSRequest ( DNSProxyAbstractSessionElement[] elements, int i ) throws IOException
{
	DNSProxyRequest			request = (DNSProxyRequest) elements[i];
	StringBuffer			buffer = new StringBuffer( 1024 );
	
	
	buffer.append( "<TD NOWRAP VALIGN=TOP class=\"blackBorder\">" + DNSProxySession.protocolTypeToString( request.getProtocolType() ) +
					"</TD>" );
	
	// dnsMessage may be replaced by the stripped copy below. The catch block decodes whichever
	// array was assigned when the exception was thrown.
	byte[]			dnsMessage = request.getMessageData();

	try
	{

	// strip the first two bytes if this is a TCP request (those are valid for TCP only)
	if  ( request.getProtocolType() == DNSProxySession.PROTOCOL_TCP )
		{
		// A recorded message shorter than two bytes gives a negative array size here. That throws
		// into the catch block, which then works on the unstripped data.
		byte[] 		dataCopy = new byte[dnsMessage.length-2 ];
		System.arraycopy( dnsMessage, 2, dataCopy, 0, dnsMessage.length - 2 );
		dnsMessage = dataCopy;
		}
	
	buffer.append( "<TD NOWRAP VALIGN=TOP class=\"blackBorder\">" +
				parseAndDisplayRequest( dnsMessage ) + "</TD>" );

		
		}
	
	catch ( Exception e )
		{
		
		// Fallback: only the header is decoded with DNSRequestHeader, followed by an error marker
		// and the stack trace of the parse failure.
		DNSRequestHeader		header = new DNSRequestHeader( dnsMessage );
		buffer.append( "<TD NOWRAP VALIGN=TOP class=\"blackBorder\">" +
				header.toHtmlString() + "<HR>[*** Error: unknown data format of DNS request ***]:<BR>" +
				getHtmlStackTrace( e ) + "</TD>" );
		}
	
	// The dump reads request.getMessageData() again rather than dnsMessage, so for TCP it still
	// shows the two-byte length prefix.
	buffer.append( "<TD NOWRAP VALIGN=TOP class=\"blackBorder\" STYLE=\"font-family:monospace\">" +
				displayBinaryData( request.getMessageData() ) + "</TD>" );
	
	
	return( buffer.toString() );
	
}   // displayDNSRequest()


	/**
	 * Same flow as displayDNSRequest, but with a response cast and parseAndDisplayResponse. The
	 * dump likewise shows the unstripped bytes.
	 */
	private String displayDNSResponse ( DNSProxyAbstractSessionElement[] elements, int i ) throws IOException
{
	DNSProxyResponse		response = (DNSProxyResponse) elements[i];
	StringBuffer			buffer = new StringBuffer( 1024 );
	
	
	buffer.append( "<TD NOWRAP VALIGN=TOP class=\"blackBorder\">" + DNSProxySession.protocolTypeToString( response.getProtocolType() ) +
					"</TD>" );
	
	byte[]			dnsMessage = response.getMessageData();

	try
	{

	// strip the first two bytes if this is a TCP response (those are valid for TCP only)
	if  ( response.getProtocolType() == DNSProxySession.PROTOCOL_TCP )
		{
		// Same TCP stripping as for requests, e.g. a 45-byte TCP record becomes a 43-byte DNS
		// message.
		byte[] 		dataCopy = new byte[dnsMessage.length-2 ];
		System.arraycopy( dnsMessage, 2, dataCopy, 0, dnsMessage.length - 2 );
		dnsMessage = dataCopy;
		}
	
	buffer.append( "<TD NOWRAP VALIGN=TOP class=\"blackBorder\">" +
				parseAndDisplayResponse( dnsMessage ) + "</TD>" );

		
		}
	
	catch ( Exception e )
		{
		
		// On parse failure the header is still decoded from the bytes held at that point, and the
		// stack trace is appended.
		DNSRequestHeader		header = new DNSRequestHeader( dnsMessage );
		buffer.append( "<TD NOWRAP VALIGN=TOP class=\"blackBorder\">" +
				header.toHtmlString() + "<HR>[*** Error: unknown data format of DNS request ***]:<BR>" +
				getHtmlStackTrace( e ) + "</TD>" );
		}
	
	buffer.append( "<TD NOWRAP VALIGN=TOP class=\"blackBorder\" STYLE=\"font-family:monospace\">" +
				displayBinaryData( response.getMessageData() ) + "</TD>" );
	
	
	return( buffer.toString() );
	
}   // displayDNSResponse()


	/**
	 * Renders the 12-byte header on its own, then parses the whole buffer with dnsjava Message and
	 * lists the four sections in order. Fewer than 12 bytes makes the arraycopy throw, and a
	 * malformed body makes Message throw. Both are caught by displayDNSRequest.
	 */
	private String parseAndDisplayRequest ( byte[] messageData ) throws IOException
{
	StringBuffer		buffer = new StringBuffer();
		
	// the DNS header is 12 bytes long
	byte[]				header = new byte[12];
	
	// Copies only the fixed header, so DNSRequestHeader sees exactly 12 bytes whatever follows
	// them.
	System.arraycopy( messageData, 0, header, 0, 12 );
	
	DNSRequestHeader	requestHeader = new DNSRequestHeader( header );
	
	// Given the name request_<ID> and the target #response_<ID>, so a request and a response
	// sharing an ID refer to each other in the page.
	buffer.append( requestHeader.toHtmlHyperString( "request_" + requestHeader.getID(), "#response_" +
									requestHeader.getID() ) );
	
	// Separates the header from the sections. The response version has no such ruler.
	buffer.append( "<HR SIZE=1>" );
	
	// Message parses from offset 0, so it reads the header again along with the records.
	Message			dnsRequest = new Message( messageData );
	
	Record[]		questions = dnsRequest.getSectionArray( Section.QUESTION );
	Record[]		answers = dnsRequest.getSectionArray( Section.ANSWER );
	Record[]		authorities = dnsRequest.getSectionArray( Section.AUTHORITY );
	Record[]		additionals = dnsRequest.getSectionArray( Section.ADDITIONAL );

	
	// Each of the four loops prints a ruler, a 0-based index and the record's full Java class name
	// before the record details. An empty section adds nothing.
	for  ( int i = 0; i < questions.length; i++ )
		{
		buffer.append( "<HR SIZE=1>" );		// horizontal ruler
                                                                                                                                                                                                                                                              
		buffer.append( "<B>Question [" + i + "] '" + questions[i].getClass().getName() + "':</B><BR>" );
		
		// EmptyRecord instances carry no data, so they are printed with toString.
		// displayRecordData would switch on their type and cast them to a typed record class.
		if  ( questions[i].getClass().getName().compareTo( "org.xbill.DNS.EmptyRecord" ) == 0 )
			buffer.append( Lib.toHtmlText( questions[i].toString() ) + "<BR>" );
		else
			buffer.append( displayRecordData( questions[i] ) );
		}

	
	for  ( int i = 0; i < answers.length; i++ )
		{
		buffer.append( "<HR SIZE=1>" );		// horizontal ruler
                                                                                                                                                                                                                                                              
		buffer.append( "<B>Answer [" + i + "] '" + answers[i].getClass().getName() + "':</B><BR>" );
		
		if  ( answers[i].getClass().getName().compareTo( "org.xbill.DNS.EmptyRecord" ) == 0 )
			buffer.append( Lib.toHtmlText( answers[i].toString() ) + "<BR>" );
		else
			buffer.append( displayRecordData( answers[i] ) );
		}

	
	for  ( int i = 0; i < authorities.length; i++ )
		{
		buffer.append( "<HR SIZE=1>" );		// horizontal ruler
                                                                                                                                                                                                                                                              
		buffer.append( "<B>Authority [" + i + "] '" + authorities[i].getClass().getName() + "':</B><BR>" );
		
		if  ( authorities[i].getClass().getName().compareTo( "org.xbill.DNS.EmptyRecord" ) == 0 )
			buffer.append( Lib.toHtmlText( authorities[i].toString() ) + "<BR>" );
		else
			buffer.append( displayRecordData( authorities[i] ) );
		}

	
	for  ( int i = 0; i < additionals.length; i++ )
		{
		buffer.append( "<HR SIZE=1>" );		// horizontal ruler
                                                                                                                                                                                                                                                              
		buffer.append( "<B>Additional [" + i + "] '" + additionals[i].getClass().getName() + "':</B><BR>" );
		
		if  ( additionals[i].getClass().getName().compareTo( "org.xbill.DNS.EmptyRecord" ) == 0 )
			buffer.append( Lib.toHtmlText( additionals[i].toString() ) + "<BR>" );
		else		// note: for OPT (pseudo) records, this should be called to display any option in them
			buffer.append( displayRecordData( additionals[i] ) );
		}

	return( buffer.toString() );
	
}   // parseAndDisplayRequest()


	/**
	 * Mirrors parseAndDisplayRequest, with the anchor strings swapped and no ruler between the
	 * header and the first section. Short or malformed data throws to displayDNSResponse.
	 */
	private String parseAndDisplayResponse ( byte[] messageData ) throws IOException
{
	StringBuffer		buffer = new StringBuffer();
	
	
	// the DNS header is 12 bytes long
	byte[]				header = new byte[12];
	
	System.arraycopy( messageData, 0, header, 0, 12 );
	
	DNSRequestHeader	requestHeader = new DNSRequestHeader( header );
	
	// Named response_<ID> and pointing at #request_<ID>, the reverse of the request side.
	buffer.append( requestHeader.toHtmlHyperString( "response_" + requestHeader.getID(), "#request_" + 
				requestHeader.getID() ) );
		
	// The full buffer, header included, is parsed again into sections.
	Message			dnsRequest = new Message( messageData );
	
	Record[]		questions = dnsRequest.getSectionArray( Section.QUESTION );
	Record[]		answers = dnsRequest.getSectionArray( Section.ANSWER );
	Record[]		authorities = dnsRequest.getSectionArray( Section.AUTHORITY );
	Record[]		additionals = dnsRequest.getSectionArray( Section.ADDITIONAL );

	
	
	for  ( int i = 0; i < questions.length; i++ )
		{
		buffer.append( "<HR SIZE=1>" );		// horizontal ruler
                                                                                                                                                                                                                                                              
		buffer.append( "<B>Question [" + i + "] '" + questions[i].getClass().getName() + "':</B><BR>" );
		
		// Same EmptyRecord check as for requests, which keeps typeless entries away from the casts
		// in displayRecordData.
		if  ( questions[i].getClass().getName().compareTo( "org.xbill.DNS.EmptyRecord" ) == 0 )
			buffer.append( Lib.toHtmlText( questions[i].toString() ) + "<BR>" );
		else
			buffer.append( displayRecordData( questions[i] ) );
		}

	
	for  ( int i = 0; i < answers.length; i++ )
		{
		buffer.append( "<HR SIZE=1>" );		// horizontal ruler
                                                                                                                                                                                                                                                              
		buffer.append( "<B>Answer [" + i + "] '" + answers[i].getClass().getName() + "':</B><BR>" );
		
		if  ( answers[i].getClass().getName().compareTo( "org.xbill.DNS.EmptyRecord" ) == 0 )
			buffer.append( Lib.toHtmlText( answers[i].toString() ) + "<BR>" );
		else
			buffer.append( displayRecordData( answers[i] ) );
		}

	
	for  ( int i = 0; i < authorities.length; i++ )
		{
		buffer.append( "<HR SIZE=1>" );		// horizontal ruler
                                                                                                                                                                                                                                                              
		buffer.append( "<B>Authority [" + i + "] '" + authorities[i].getClass().getName() + "':</B><BR>" );
		
		if  ( authorities[i].getClass().getName().compareTo( "org.xbill.DNS.EmptyRecord" ) == 0 )
			buffer.append( Lib.toHtmlText( authorities[i].toString() ) + "<BR>" );
		else
			buffer.append( displayRecordData( authorities[i] ) );
		}

	
	for  ( int i = 0; i < additionals.length; i++ )
		{
		buffer.append( "<HR SIZE=1>" );		// horizontal ruler
                                                                                                                                                                                                                                                              
		buffer.append( "<B>Additional [" + i + "] '" + additionals[i].getClass().getName() + "':</B><BR>" );
		
		if  ( additionals[i].getClass().getName().compareTo( "org.xbill.DNS.EmptyRecord" ) == 0 )
			buffer.append( Lib.toHtmlText( additionals[i].toString() ) + "<BR>" );
		else		// note: for OPT (pseudo) records, this should be called to display any option in them
			buffer.append( displayRecordData( additionals[i] ) );
		}

	return( buffer.toString() );
	
}   // parseAndDisplayResponse()


//
// display the details of an org.xbill.dns.Record DNS resource record
//
public String displayRecordData ( Record inputRecord )
{
	// Switches on the numeric record type, casts to the matching dnsjava class and appends one
	// label = value line per field, each ending in BR. Fields passed through htmlText print null
	// as the text null.
	StringBuffer		buffer = new StringBuffer();
	
	// display details according to the record type
	switch  ( inputRecord.getType() )
		{
		case Type.A:
			ARecord			aRecord = (ARecord) inputRecord;
			buffer.append( "A name = " + htmlText( aRecord.getName() ) + "<BR>" );
			buffer.append( "A TTL = " + aRecord.getTTL() + "<BR>" );
			buffer.append( "Address = " + htmlText( aRecord.getAddress() ) + "<BR>" );
			break;
		
		case Type.AAAA:
			AAAARecord			aaaaRecord = (AAAARecord) inputRecord;
			buffer.append( "AAAA name = " + htmlText( aaaaRecord.getName() ) + "<BR>" );
			buffer.append( "AAAA TTL = " + aaaaRecord.getTTL() + "<BR>" );
			buffer.append( "Address = " + htmlText( aaaaRecord.getAddress() ) + "<BR>" );
			break;

		case Type.CNAME:
			CNAMERecord		cnameRecord = (CNAMERecord) inputRecord;
			buffer.append( "CNAME name = " + htmlText( cnameRecord.getName() ) + "<BR>" );
			buffer.append( "CNAME TTL = " + cnameRecord.getTTL() + "<BR>" );
			buffer.append( "Target = " + Lib.toHtmlText( cnameRecord.getTarget().toString() ) + "<BR>" );
			buffer.append( "Alias = " + Lib.toHtmlText( cnameRecord.getAlias().toString() ) + "<BR>" );
			break;
		
		case Type.HINFO:
			HINFORecord			hinfoRecord = (HINFORecord) inputRecord;
			buffer.append( "HINFO name = " + htmlText( hinfoRecord.getName() ) + "<BR>" );
			buffer.append( "HINFO TTL = " + hinfoRecord.getTTL() + "<BR>" );
			buffer.append( "CPU = " + Lib.toHtmlText( hinfoRecord.getCPU() ) + "<BR>" );
			buffer.append( "OS = " + Lib.toHtmlText( hinfoRecord.getOS() ) + "<BR>" );
			break;
		
		case Type.NS:
			NSRecord			nsRecord = (NSRecord) inputRecord;
			buffer.append( "NS name = " + htmlText( nsRecord.getName() ) + "<BR>" );
			buffer.append( "NS TTL = " + nsRecord.getTTL() + "<BR>" );
			buffer.append( "NS target = " + Lib.toHtmlText( nsRecord.getTarget().toString() ) + "<BR>" );
			buffer.append( "NS additional name = " + Lib.toHtmlText( nsRecord.getAdditionalName().toString() ) + "<BR>" );
			break;
		
		// In an OPT pseudo-record the TTL field packs the extended rcode, version and flags. The
		// raw TTL and the separate getters therefore show the same bits in two forms.
		case Type.OPT:
			OPTRecord			optRecord = (OPTRecord) inputRecord;
			buffer.append( "OPT name = " + htmlText( optRecord.getName() ) + "<BR>" );
			buffer.append( "OPT TTL = " + optRecord.getTTL() + "<BR>" );
			buffer.append( "Payload size = " + optRecord.getPayloadSize() + "<BR>" );
			buffer.append( "Extended rcode = " + optRecord.getExtendedRcode() + "<BR>" );
			buffer.append( "Version = " + optRecord.getVersion() + "<BR>" );
			buffer.append( "Flags (decimal) = " + optRecord.getFlags() + "<BR>" );

		   List optionsList = optRecord.getOptions(); 

			int		optionCounter = 0;
			
		   // optionCounter advances in the loop header, so options are numbered from 0 in list
		   // order.
		   for	( Iterator it = optionsList.iterator(); it.hasNext(); optionCounter++ )
			{
			OPTRecord.Option			option = (OPTRecord.Option) it.next();
			buffer.append( "Option[" + optionCounter + "] = " +
							Lib.toHtmlText( option.toString() ) + "<BR>" );
			}
	
			break;
		
		case Type.PTR:
			PTRRecord				ptrRecord = (PTRRecord) inputRecord;
			buffer.append( "PTR name = " + htmlText( ptrRecord.getName() ) + "<BR>" );
			buffer.append( "PTR TTL = " + ptrRecord.getTTL() + "<BR>" );
			buffer.append( "Target = " + htmlText( ptrRecord.getTarget() ) + "<BR>" );
			break;
		
		case Type.SOA:
			SOARecord			soaRecord = (SOARecord) inputRecord;
			buffer.append( "SOA name = " + htmlText( soaRecord.getName() ) + "<BR>" );
			buffer.append( "SOA TTL = " + soaRecord.getTTL() + "<BR>" );
			buffer.append( "Admin = " + htmlText( soaRecord.getAdmin() ) + "<BR>" );
			buffer.append( "Expire = " + soaRecord.getExpire() + "<BR>" );
			buffer.append( "Host (primary name server) = " + Lib.toHtmlText( soaRecord.getHost().toString() ) + "<BR>" );
			buffer.append( "Minimum TTL = " + soaRecord.getMinimum() + "<BR>" );
			buffer.append( "Zone refresh interval = " + soaRecord.getRefresh() + "<BR>" );
			buffer.append( "Zone retry interval = " + soaRecord.getRetry() + "<BR>" );
			buffer.append( "Zone serial number = " + soaRecord.getSerial() + "<BR>" );
			break;
		
		case Type.SRV:
			SRVRecord				srvRecord = (SRVRecord) inputRecord;
			buffer.append( "SRV name = " + htmlText( srvRecord.getName() ) + "<BR>" );
			buffer.append( "SRV TTL = " + srvRecord.getTTL() + "<BR>" );
			buffer.append( "Additional Name = " + htmlText( srvRecord.getAdditionalName() ) + "<BR>" );
			buffer.append( "Port = " + srvRecord.getPort() + "<BR>" );
			buffer.append( "Priority = " + srvRecord.getPriority() + "<BR>" );
			buffer.append( "Target = " + htmlText( srvRecord.getTarget() ) + "<BR>" );
			buffer.append( "Weight = " + srvRecord.getWeight() + "<BR>" );
			break;
		
		// TSIG fields are shown as numbers. Other data and the signature appear only when present
		// and non-empty, as hex dumps.
		case Type.TSIG:
			TSIGRecord			tsigRecord = (TSIGRecord) inputRecord;
			buffer.append( "TSIG name = " + htmlText( tsigRecord.getName() ) + "<BR>" );
			buffer.append( "TSIG TTL = " + tsigRecord.getTTL() + "<BR>" );
			buffer.append( "Algorithm = " + Lib.toHtmlText( tsigRecord.getAlgorithm().toString() ) + "<BR>" );

			buffer.append( "Extended error = " + tsigRecord.getError() + "<BR>" );
			buffer.append( "Time fudge factor = " + tsigRecord.getFudge() + "<BR>" );
			buffer.append( "Original message ID = " + tsigRecord.getOriginalID() + "<BR>" );
			
			byte[]		otherData = tsigRecord.getOther();
			
			if  ( otherData != null && otherData.length > 0 )
				{
				HexString		hexV = new HexString( otherData );
				
				buffer.append( "Other data (hex dump) = " + hexV.getBytesAsHex() + "<BR>" );
				}
			
			byte[]		signature = tsigRecord.getSignature();
			
			if  ( signature != null && signature.length > 0 )
				{
				HexString		hexV = new HexString( signature );
				
				buffer.append( "Signature (hex dump) = " + hexV.getBytesAsHex() + "<BR>" );
				}
			
			// The signing time is formatted in GMT and left out when absent.
			java.util.Date		d = tsigRecord.getTimeSigned();
			
			if  ( d != null )
				buffer.append( "Time signed (GMT) = " + ZoneTime.dateToShortString( d, "GMT", false ) + "<BR>" );

			break;
		
		case Type.TXT:
			TXTRecord			txtRecord = (TXTRecord) inputRecord;
			buffer.append( "TXT name = " + htmlText( txtRecord.getName() ) + "<BR>" );
			buffer.append( "TXT TTL = " + txtRecord.getTTL() + "<BR>" );

		   List textList = txtRecord.getStrings();
			
			int		txtCounter = 0;
			
		   // Each character string of the TXT record gets its own escaped line with a 0-based
		   // counter.
		   for	( Iterator it = textList.iterator(); it.hasNext(); txtCounter++ )
			{
			String			text = (String) it.next();
			buffer.append( "TXT [" + txtCounter + "] = " +
							Lib.toHtmlText( text ) + "<BR>" );
			}
	
			break;
		
		
		
		
		// Types without a case, for example MX, get a fixed notice instead of field values.
		default:
			buffer.append( "*** display of this record type currently not supported ***<BR>" );
		}
	
		
	return( buffer.toString() );
		
}   // displayRecordData()


/**
 * String.valueOf turns null into the text null and calls toString on everything else. This lets
 * Name and InetAddress values be escaped without an explicit toString call.
 */
private static String htmlText ( Object value )
{
	return( Lib.toHtmlText( String.valueOf( value ) ) );
}   // htmlText()


/**
 * Lays out the bytes 16 per line: a hex offset, the character column, then the hex column. A line
 * is written only when the next 16-byte block starts, so the last block is written after the loop.
 * For 20 bytes, the first line has offset 0 with 16 bytes, and the final line has offset 10 with 4
 * bytes.
 */
private String displayBinaryData ( byte[] inputData )
{
	StringBuffer		buffer = new StringBuffer();
		
	
	HexString		hexV = new HexString( inputData );
	
	StringBuffer	hexPart = new StringBuffer();
	StringBuffer	charPart = new StringBuffer();

	for  ( int i = 0; i < inputData.length; i++ )
		{
		if  ( i % 16 == 0 && i > 0 )
			{
			String		offsetDigits;
			
			// i - 16 is the start of the block being flushed: at i = 32 it is 16, printed as 10.
			offsetDigits = Integer.toString( i - 16, 16 ).toUpperCase();
			
			// Offsets are left-padded to 3 characters, with the padding changed to &nbsp; so the
			// browser keeps it. Offsets above FFF just get longer.
			while  ( offsetDigits.length() < 3 )
				offsetDigits = " " + offsetDigits;
				
			offsetDigits = Lib.replaceTextPattern( offsetDigits, " ", "&nbsp;", 0 );
			
			buffer.append( offsetDigits + ":&nbsp;" );
			buffer.append( charPart.toString() );
			buffer.append( "&nbsp;" );
			buffer.append( hexPart.toString() );
			buffer.append( "<BR>" );
			
			hexPart = new StringBuffer();
			charPart = new StringBuffer();
			}
		
		// Hex and character text build up in parallel for the current block and are reset after
		// each flush.
		hexPart.append( hexV.getByteAsHex( i ) + "&nbsp;" );
		charPart.append( hexV.getByteAsHtmlChar( i ) );
		}   // FOR each byte of input
	
	// Empty input leaves hexPart empty, so the method returns an empty string.
	if  ( hexPart.length() > 0 )
		{
		String		offsetDigits;
		
		// (length - 1) / 16 * 16 is the start of the last block. Lengths 20 and 32 both give 16,
		// written as 10. A length of 16 gives 0.
		offsetDigits = Integer.toString( ( inputData.length - 1 ) / 16 * 16, 16 ).toUpperCase();

		while  ( offsetDigits.length() < 3 )
			offsetDigits = " " + offsetDigits;
				
		offsetDigits = Lib.replaceTextPattern( offsetDigits, " ", "&nbsp;", 0 );

		buffer.append( offsetDigits + ":&nbsp;" );
		
		buffer.append( charPart.toString() );

		// Pads the character column of a short last line so its hex column lines up with full
		// lines. With 20 bytes, 20 % 16 = 4, so 12 padding entities are added. Full blocks need
		// none.
		if  ( inputData.length % 16 > 0 )
			{
			for  ( int i = 0; i < 16 - ( inputData.length % 16 ); i++ )
				buffer.append( "&nbsp;" );
			}
		
		buffer.append( "&nbsp;" );
		buffer.append( hexPart.toString() );
		buffer.append( "<BR>" );
		}
	
	
	return( buffer.toString() );	
	
}   // displayBinaryData()


	/**
	 * Captures printStackTrace output as text, then splits it on CR and LF. StringTokenizer drops
	 * empty tokens, so blank lines disappear. Each remaining line is escaped, and lines are joined
	 * with BR.
	 */
	private String getHtmlStackTrace ( Throwable e ) throws IOException
{
	StringBuffer	buffer = new StringBuffer();
	
	StringWriter	stringWriter	= new StringWriter(); 
	PrintWriter		writer			= new PrintWriter( stringWriter );
	
	e.printStackTrace( writer );
	
	writer.close();
	stringWriter.close();
	
	String					stackTraceString	= stringWriter.toString();
	StringTokenizer			st					= new StringTokenizer( stackTraceString, "\r\n" );
	
	int						lineNumber = 0;
	
	while  ( st.hasMoreTokens() )
		{
		// BR goes between lines only, never before the first or after the last.
		if  ( lineNumber > 0 )
			buffer.append( "<BR>" );
		
		buffer.append( Lib.toHtmlText( st.nextToken(), true ) );
		lineNumber++;
		}
	
	return( buffer.toString() );
	
}   // getHtmlStackTrace()


}   // class DisplayRecordedSessionIframeWeblet
