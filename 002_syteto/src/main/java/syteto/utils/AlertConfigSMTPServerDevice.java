package syteto.utils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.StringTokenizer;
import java.util.Vector;
import org.w3c.dom.Element;

/**
 * Alert device that sends notifications as email to an SMTP server ("host" or "host:port", default port 25),
 * with optional AUTH LOGIN. Messages with HTML text are sent as multipart/related with the embedded images.
 */
public class AlertConfigSMTPServerDevice extends AlertConfigGenericDevice
	{
	public static final String DEVICE_DESCRIPTION = "SMTP Server";

	private static final int DEFAULT_SMTP_PORT = 25;
	private static final int CONNECT_TIMEOUT_MILLIS = 30000;
	private static final int READ_TIMEOUT_MILLIS = 60000;

	private String smtpServerIPorDNSname = "";
	private String smtpServerAuthUsername = "";
	private String smtpServerAuthPassword = "";
	private String fromEmailAddress = "";
	private String toEmailAddresses = "";
	private String ccEmailAddresses = "";
	private String bccEmailAddresses = "";

	public String getDeviceDescription()
		{
		return DEVICE_DESCRIPTION;
		}

	/**
	 * true if the server, the sender and at least one "to" address are set.
	 */
	public boolean deviceIsReady()
		{
		return (smtpServerIPorDNSname.trim().length() > 0) && (fromEmailAddress.trim().length() > 0) && (splitAddresses(toEmailAddresses).size() > 0);
		}

	public String getSMTPServerIPorDNSname()
		{
		return smtpServerIPorDNSname;
		}

	/**
	 * @param smtpServer "host" or "host:port"
	 */
	public void setSMTPServerIPorDNSname(String smtpServer)
		{
		smtpServerIPorDNSname = (smtpServer == null) ? "" : smtpServer;
		}

	public String getSMTPServerAuthUsername()
		{
		return smtpServerAuthUsername;
		}

	public void setSMTPServerAuthUsername(String username)
		{
		smtpServerAuthUsername = (username == null) ? "" : username;
		}

	public String getSMTPSServerAuthPassword()
		{
		return smtpServerAuthPassword;
		}

	public void setSMTPServerAuthPassword(String password)
		{
		smtpServerAuthPassword = (password == null) ? "" : password;
		}

	public String getFromEmailAddress()
		{
		return fromEmailAddress;
		}

	public void setFromEmailAddress(String address)
		{
		fromEmailAddress = (address == null) ? "" : address;
		}

	/**
	 * returns the "to" addresses, separated by commas, semicolons or blanks.
	 */
	public String getToEmailAddresses()
		{
		return toEmailAddresses;
		}

	public void setToEmailAddresses(String addresses)
		{
		toEmailAddresses = (addresses == null) ? "" : addresses;
		}

	public String getCcEmailAddresses()
		{
		return ccEmailAddresses;
		}

	public void setCcEmailAddresses(String addresses)
		{
		ccEmailAddresses = (addresses == null) ? "" : addresses;
		}

	public String getBccEmailAddresses()
		{
		return bccEmailAddresses;
		}

	public void setBccEmailAddresses(String addresses)
		{
		bccEmailAddresses = (addresses == null) ? "" : addresses;
		}

	/**
	 * sends the notification as email; the transcript holds the SMTP dialog (the password is not logged).
	 */
	public AlertConfigGenericDeviceTransmissionTranscript sendNotification(AlertConfig alertConfig, AlertGenericNotificationInstance notification)
		{
		AlertConfigGenericDeviceTransmissionTranscript transcript = new AlertConfigGenericDeviceTransmissionTranscript();
		String host = smtpServerIPorDNSname.trim();
		int port = DEFAULT_SMTP_PORT;
		int colon = host.lastIndexOf(':');
		if ((colon > 0) && (host.indexOf(':') == colon))
			{
			port = Integer.parseInt(host.substring(colon + 1).trim());
			host = host.substring(0, colon).trim();
			}
		Socket socket = null;
		try
			{
			transcript.log("connecting to SMTP server " + host + ":" + port + " ...");
			socket = new Socket();
			socket.connect(new InetSocketAddress(host, port), CONNECT_TIMEOUT_MILLIS);
			socket.setSoTimeout(READ_TIMEOUT_MILLIS);
			BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream(), StandardCharsets.ISO_8859_1));
			OutputStream out = socket.getOutputStream();

			expect(in, transcript, 220);
			String localHostName = "localhost";
			try
				{
				localHostName = InetAddress.getLocalHost().getHostName();
				}
			catch (IOException e)
				{
				}
			if (command(out, in, transcript, "EHLO " + localHostName, null) != 250)
				expect(command(out, in, transcript, "HELO " + localHostName, null), 250);
			if (smtpServerAuthUsername.length() > 0)
				{
				expect(command(out, in, transcript, "AUTH LOGIN", null), 334);
				expect(command(out, in, transcript, Base64Encoder.encode(smtpServerAuthUsername), null), 334);
				expect(command(out, in, transcript, Base64Encoder.encode(smtpServerAuthPassword), "*****"), 235);
				}
			expect(command(out, in, transcript, "MAIL FROM:<" + fromEmailAddress.trim() + ">", null), 250);
			Vector recipients = splitAddresses(toEmailAddresses);
			recipients.addAll(splitAddresses(ccEmailAddresses));
			recipients.addAll(splitAddresses(bccEmailAddresses));
			for (int i = 0; i < recipients.size(); i++)
				{
				int reply = command(out, in, transcript, "RCPT TO:<" + recipients.elementAt(i) + ">", null);
				if ((reply != 250) && (reply != 251))
					throw new IOException("unexpected SMTP reply " + reply);
				}
			expect(command(out, in, transcript, "DATA", null), 354);
			out.write(buildMessage(alertConfig, notification).getBytes(StandardCharsets.ISO_8859_1));
			transcript.log("> [message data]");
			expect(command(out, in, transcript, ".", null), 250);
			command(out, in, transcript, "QUIT", null);
			transcript.setTransmissionStatus(AlertConfigGenericDeviceTransmissionTranscript.TRANSMISSION_STATUS_OK);
			}
		catch (Exception e)
			{
			transcript.log("*** error: " + e);
			transcript.setTransmissionStatus(AlertConfigGenericDeviceTransmissionTranscript.TRANSMISSION_STATUS_FAILED);
			}
		finally
			{
			if (socket != null)
				try
					{
					socket.close();
					}
				catch (IOException e)
					{
					}
			}
		return transcript;
		}

	/**
	 * sends a command line and returns the reply code; logText replaces the command in the transcript if not null.
	 */
	private static int command(OutputStream out, BufferedReader in, AlertConfigGenericDeviceTransmissionTranscript transcript, String line, String logText) throws IOException
		{
		transcript.log("> " + ((logText != null) ? logText : line));
		out.write((line + "\r\n").getBytes(StandardCharsets.ISO_8859_1));
		out.flush();
		return readReply(in, transcript);
		}

	/**
	 * reads a (multi-line) reply and returns its code.
	 */
	private static int readReply(BufferedReader in, AlertConfigGenericDeviceTransmissionTranscript transcript) throws IOException
		{
		while (true)
			{
			String line = in.readLine();
			if (line == null)
				throw new IOException("connection closed by SMTP server");
			transcript.log("< " + line);
			if (line.length() < 3)
				throw new IOException("invalid SMTP reply: " + line);
			if ((line.length() == 3) || (line.charAt(3) != '-'))
				return Integer.parseInt(line.substring(0, 3));
			}
		}

	private static void expect(BufferedReader in, AlertConfigGenericDeviceTransmissionTranscript transcript, int expectedCode) throws IOException
		{
		expect(readReply(in, transcript), expectedCode);
		}

	private static void expect(int replyCode, int expectedCode) throws IOException
		{
		if (replyCode != expectedCode)
			throw new IOException("unexpected SMTP reply " + replyCode + ", expected " + expectedCode);
		}

	/**
	 * builds the message (header and body, lines ending with CRLF, 7 bit) without the terminating ".".
	 */
	private String buildMessage(AlertConfig alertConfig, AlertGenericNotificationInstance notification)
		{
		StringBuilder sb = new StringBuilder();
		sb.append("Date: ").append(new SimpleDateFormat("EEE, d MMM yyyy HH:mm:ss Z", Locale.US).format(new Date(notification.getCreationTimeStamp()))).append("\r\n");
		sb.append("From: ").append(fromEmailAddress.trim()).append("\r\n");
		sb.append("To: ").append(joinAddresses(splitAddresses(toEmailAddresses))).append("\r\n");
		Vector cc = splitAddresses(ccEmailAddresses);
		if (cc.size() > 0)
			sb.append("Cc: ").append(joinAddresses(cc)).append("\r\n");
		sb.append("Subject: ").append(encodeHeaderText(getMessageSubject(alertConfig, notification))).append("\r\n");
		sb.append("MIME-Version: 1.0\r\n");
		String html = notification.getMessageTextHTML();
		if (html == null)
			{
			appendBase64Part(sb, "text/plain; charset=UTF-8", notification.getMessageHeadline().getBytes(StandardCharsets.UTF_8));
			return sb.toString();
			}
		String boundary = "----=_AlertPart_" + Long.toHexString(System.nanoTime());
		sb.append("Content-Type: multipart/related; type=\"text/html\"; boundary=\"").append(boundary).append("\"\r\n\r\n");
		sb.append("--").append(boundary).append("\r\n");
		appendBase64Part(sb, "text/html; charset=UTF-8", html.getBytes(StandardCharsets.UTF_8));
		AlertConfigGenericNotificationEmbeddedHtmlImage[] images = notification.getEmbeddedHtmlImages();
		for (int i = 0; i < images.length; i++)
			{
			sb.append("--").append(boundary).append("\r\n");
			sb.append("Content-ID: <").append(images[i].getContentId()).append(">\r\n");
			sb.append("Content-Disposition: inline; filename=\"").append(images[i].getFileName()).append("\"\r\n");
			appendBase64Part(sb, images[i].getMimeType(), images[i].getImageData());
			}
		sb.append("--").append(boundary).append("--\r\n");
		return sb.toString();
		}

	private static void appendBase64Part(StringBuilder sb, String contentType, byte[] data)
		{
		sb.append("Content-Type: ").append(contentType).append("\r\n");
		sb.append("Content-Transfer-Encoding: base64\r\n\r\n");
		sb.append(java.util.Base64.getMimeEncoder().encodeToString(data)).append("\r\n");
		}

	/**
	 * encodes a header text as RFC 2047 encoded word if it is not plain ASCII.
	 */
	private static String encodeHeaderText(String text)
		{
		for (int i = 0; i < text.length(); i++)
			if ((text.charAt(i) < 32) || (text.charAt(i) > 126))
				return "=?UTF-8?B?" + Base64Encoder.encode(text) + "?=";
		return text;
		}

	private static Vector splitAddresses(String addresses)
		{
		Vector v = new Vector();
		StringTokenizer st = new StringTokenizer(addresses, ",; \t");
		while (st.hasMoreTokens())
			v.addElement(st.nextToken());
		return v;
		}

	private static String joinAddresses(Vector addresses)
		{
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < addresses.size(); i++)
			{
			if (i > 0)
				sb.append(", ");
			sb.append(addresses.elementAt(i));
			}
		return sb.toString();
		}

	void writeXml(Element element)
		{
		super.writeXml(element);
		element.setAttribute("server", smtpServerIPorDNSname);
		element.setAttribute("authUsername", smtpServerAuthUsername);
		element.setAttribute("authPassword", smtpServerAuthPassword);
		element.setAttribute("from", fromEmailAddress);
		element.setAttribute("to", toEmailAddresses);
		element.setAttribute("cc", ccEmailAddresses);
		element.setAttribute("bcc", bccEmailAddresses);
		}

	void readXml(Element element)
		{
		super.readXml(element);
		smtpServerIPorDNSname = readAttribute(element, "server", smtpServerIPorDNSname);
		smtpServerAuthUsername = readAttribute(element, "authUsername", smtpServerAuthUsername);
		smtpServerAuthPassword = readAttribute(element, "authPassword", smtpServerAuthPassword);
		fromEmailAddress = readAttribute(element, "from", fromEmailAddress);
		toEmailAddresses = readAttribute(element, "to", toEmailAddresses);
		ccEmailAddresses = readAttribute(element, "cc", ccEmailAddresses);
		bccEmailAddresses = readAttribute(element, "bcc", bccEmailAddresses);
		}
	}
