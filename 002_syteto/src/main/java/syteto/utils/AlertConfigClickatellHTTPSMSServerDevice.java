package syteto.utils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.StringTokenizer;
import org.w3c.dom.Element;

/**
 * Alert device that sends notifications as SMS through the HTTP interface of the Clickatell SMS gateway
 * (optionally through an outbound HTTP proxy). The subject of the notification is sent as SMS text.
 * The gateway answers one line per number: "ID: ..." on success, "ERR: ..." on failure.
 */
public class AlertConfigClickatellHTTPSMSServerDevice extends AlertConfigGenericDevice
	{
	public static final String DEVICE_DESCRIPTION = "Clickatell HTTP SMS Server";

	/**
	 * the URL of the gateway's send command, unless another one is configured (setSmsGatewayUrl).
	 */
	public static final String DEFAULT_SMS_GATEWAY_URL = "https://api.clickatell.com/http/sendmsg";

	private static final int MAX_SMS_TEXT_LENGTH = 160;
	private static final int TIMEOUT_MILLIS = 60000;

	private String smsGatewayUrl = DEFAULT_SMS_GATEWAY_URL;
	private String clickatellUsername = "";
	private String clickatellPassword = "";
	private String clickatellApiId = "";
	private String mobileNumbers = "";
	private String httpProxyHost = "";
	private int httpProxyPort = 8080;
	private String httpProxyAuthUsername = "";
	private String httpProxyAuthPassword = "";

	public String getDeviceDescription()
		{
		return DEVICE_DESCRIPTION;
		}

	/**
	 * true if username, password, API ID and at least one mobile number are set.
	 */
	public boolean deviceIsReady()
		{
		return (clickatellUsername.length() > 0) && (clickatellPassword.length() > 0) && (clickatellApiId.length() > 0) && (mobileNumbers.length() > 0);
		}

	/**
	 * normalizes a list of mobile numbers separated by commas or semicolons: only the digits of each number are kept,
	 * a leading "00" of the international prefix is removed (as is a leading "+"); the numbers are returned separated by commas.
	 */
	public static String parseAndAdjustMobileNumbersToString(String numbers)
		{
		StringBuilder result = new StringBuilder();
		if (numbers == null)
			return "";
		StringTokenizer st = new StringTokenizer(numbers, ",;");
		while (st.hasMoreTokens())
			{
			String token = st.nextToken();
			StringBuilder digits = new StringBuilder();
			for (int i = 0; i < token.length(); i++)
				if (Character.isDigit(token.charAt(i)))
					digits.append(token.charAt(i));
			String number = digits.toString();
			if (number.startsWith("00"))
				number = number.substring(2);
			if (number.length() == 0)
				continue;
			if (result.length() > 0)
				result.append(',');
			result.append(number);
			}
		return result.toString();
		}

	public String getSmsGatewayUrl()
		{
		return smsGatewayUrl;
		}

	/**
	 * sets the URL of the gateway's send command (for example a gateway on this machine).
	 */
	public void setSmsGatewayUrl(String smsGatewayUrl)
		{
		this.smsGatewayUrl = smsGatewayUrl;
		}

	public String getClickatellUsername()
		{
		return clickatellUsername;
		}

	public void setClickatellUsername(String username)
		{
		clickatellUsername = (username == null) ? "" : username;
		}

	public String getClickatellPassword()
		{
		return clickatellPassword;
		}

	public void setClickatellPassword(String password)
		{
		clickatellPassword = (password == null) ? "" : password;
		}

	public String getClickatellApiId()
		{
		return clickatellApiId;
		}

	public void setClickatellApiId(String apiId)
		{
		clickatellApiId = (apiId == null) ? "" : apiId;
		}

	/**
	 * returns the mobile numbers, separated by commas (see parseAndAdjustMobileNumbersToString).
	 */
	public String getMobileNumbers()
		{
		return mobileNumbers;
		}

	public void setMobileNumbers(String mobileNumbers)
		{
		this.mobileNumbers = parseAndAdjustMobileNumbersToString(mobileNumbers);
		}

	/**
	 * returns the host of the outbound HTTP proxy; empty if the gateway is called directly.
	 */
	public String getHttpProxyHost()
		{
		return httpProxyHost;
		}

	public void setHttpProxyHost(String host)
		{
		httpProxyHost = (host == null) ? "" : host;
		}

	public int getHttpProxyPort()
		{
		return httpProxyPort;
		}

	public void setHttpProxyPort(int port)
		{
		httpProxyPort = port;
		}

	public String getHttpProxyAuthUsername()
		{
		return httpProxyAuthUsername;
		}

	public void setHttpProxyAuthUsername(String username)
		{
		httpProxyAuthUsername = (username == null) ? "" : username;
		}

	public String getHttpProxyAuthPassword()
		{
		return httpProxyAuthPassword;
		}

	public void setHttpProxyAuthPassword(String password)
		{
		httpProxyAuthPassword = (password == null) ? "" : password;
		}

	/**
	 * sends the subject of the notification as SMS to all mobile numbers.
	 */
	public AlertConfigGenericDeviceTransmissionTranscript sendNotification(AlertConfig alertConfig, AlertGenericNotificationInstance notification)
		{
		AlertConfigGenericDeviceTransmissionTranscript transcript = new AlertConfigGenericDeviceTransmissionTranscript();
		HttpURLConnection connection = null;
		try
			{
			String text = getMessageSubject(alertConfig, notification);
			if (text.length() > MAX_SMS_TEXT_LENGTH)
				text = text.substring(0, MAX_SMS_TEXT_LENGTH);
			String query = "user=" + URLEncoder.encode(clickatellUsername, "UTF-8") + "&password=" + URLEncoder.encode(clickatellPassword, "UTF-8") + "&api_id=" + URLEncoder.encode(clickatellApiId, "UTF-8") + "&to=" + URLEncoder.encode(mobileNumbers, "UTF-8") + "&text=" + URLEncoder.encode(text, "UTF-8");
			URL url = new URL(smsGatewayUrl + ((smsGatewayUrl.indexOf('?') < 0) ? "?" : "&") + query);
			if (httpProxyHost.trim().length() > 0)
				{
				transcript.log("connecting to " + smsGatewayUrl + " through HTTP proxy " + httpProxyHost + ":" + httpProxyPort + " ...");
				connection = (HttpURLConnection) url.openConnection(new Proxy(Proxy.Type.HTTP, new InetSocketAddress(httpProxyHost.trim(), httpProxyPort)));
				if (httpProxyAuthUsername.length() > 0)
					connection.setRequestProperty("Proxy-Authorization", "Basic " + Base64Encoder.encode(httpProxyAuthUsername + ":" + httpProxyAuthPassword));
				}
			else
				{
				transcript.log("connecting to " + smsGatewayUrl + " ...");
				connection = (HttpURLConnection) url.openConnection(Proxy.NO_PROXY);
				}
			connection.setConnectTimeout(TIMEOUT_MILLIS);
			connection.setReadTimeout(TIMEOUT_MILLIS);
			transcript.log("> GET send message to " + mobileNumbers + ", text = " + text);
			int status = connection.getResponseCode();
			transcript.log("< HTTP status " + status);
			boolean ok = (status == 200);
			boolean answered = false;
			InputStream is = (status >= 400) ? connection.getErrorStream() : connection.getInputStream();
			if (is != null)
				{
				BufferedReader in = new BufferedReader(new InputStreamReader(is, StandardCharsets.UTF_8));
				String line;
				while ((line = in.readLine()) != null)
					{
					transcript.log("< " + line);
					if (line.startsWith("ID:"))
						answered = true;
					if (line.startsWith("ERR"))
						ok = false;
					}
				in.close();
				}
			transcript.setTransmissionStatus((ok && answered) ? AlertConfigGenericDeviceTransmissionTranscript.TRANSMISSION_STATUS_OK : AlertConfigGenericDeviceTransmissionTranscript.TRANSMISSION_STATUS_FAILED);
			}
		catch (IOException e)
			{
			transcript.log("*** error: " + e);
			transcript.setTransmissionStatus(AlertConfigGenericDeviceTransmissionTranscript.TRANSMISSION_STATUS_FAILED);
			}
		finally
			{
			if (connection != null)
				connection.disconnect();
			}
		return transcript;
		}

	void writeXml(Element element)
		{
		super.writeXml(element);
		element.setAttribute("gatewayUrl", smsGatewayUrl);
		element.setAttribute("username", clickatellUsername);
		element.setAttribute("password", clickatellPassword);
		element.setAttribute("apiId", clickatellApiId);
		element.setAttribute("mobileNumbers", mobileNumbers);
		element.setAttribute("proxyHost", httpProxyHost);
		element.setAttribute("proxyPort", String.valueOf(httpProxyPort));
		element.setAttribute("proxyAuthUsername", httpProxyAuthUsername);
		element.setAttribute("proxyAuthPassword", httpProxyAuthPassword);
		}

	void readXml(Element element)
		{
		super.readXml(element);
		smsGatewayUrl = readAttribute(element, "gatewayUrl", smsGatewayUrl);
		clickatellUsername = readAttribute(element, "username", clickatellUsername);
		clickatellPassword = readAttribute(element, "password", clickatellPassword);
		clickatellApiId = readAttribute(element, "apiId", clickatellApiId);
		mobileNumbers = parseAndAdjustMobileNumbersToString(readAttribute(element, "mobileNumbers", mobileNumbers));
		httpProxyHost = readAttribute(element, "proxyHost", httpProxyHost);
		httpProxyPort = AlertConfigGenericNotification.readIntAttribute(element, "proxyPort", httpProxyPort);
		httpProxyAuthUsername = readAttribute(element, "proxyAuthUsername", httpProxyAuthUsername);
		httpProxyAuthPassword = readAttribute(element, "proxyAuthPassword", httpProxyAuthPassword);
		}
	}
