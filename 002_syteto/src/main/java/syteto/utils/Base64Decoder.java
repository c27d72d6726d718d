package syteto.utils;

import java.nio.charset.StandardCharsets;
import java.util.Base64;

/**
 * Base 64 decoder, the counterpart of Base64Encoder. Characters outside the alphabet
 * (line breaks, blanks) are skipped. Text is taken as UTF-8.
 *
 * @see Base64Encoder
 */
public class Base64Decoder
	{
	private String base64Text;
	private boolean cgiEncoded;

	/**
	 * decoder of data encoded by Base64Encoder.encode().
	 */
	public Base64Decoder(String base64Text)
		{
		this(base64Text, false);
		}

	/**
	 * @param cgiEncoded true if the data was encoded by Base64Encoder.encodeForCGI()
	 */
	public Base64Decoder(String base64Text, boolean cgiEncoded)
		{
		this.base64Text = base64Text;
		this.cgiEncoded = cgiEncoded;
		}

	/**
	 * returns the decoded binary data.
	 */
	public byte[] processBytes()
		{
		String text = base64Text;
		if (cgiEncoded)
			text = text.replace('-', '+').replace('_', '/');
		// the data ends at the padding; a last character that holds no whole byte is dropped
		if (text.indexOf('=') >= 0)
			text = text.substring(0, text.indexOf('='));
		text = text.replaceAll("[^A-Za-z0-9+/]", "");
		if (text.length() % 4 == 1)
			text = text.substring(0, text.length() - 1);
		return Base64.getDecoder().decode(text);
		}

	/**
	 * returns the decoded data as text (UTF-8).
	 */
	public String processString()
		{
		return new String(processBytes(), StandardCharsets.UTF_8);
		}

	/**
	 * decodes a text that was encoded by Base64Encoder.encodeForCGI().
	 */
	public static String decodeForCGI(String base64Text)
		{
		return new Base64Decoder(base64Text, true).processString();
		}

	/**
	 * decodes binary data that was encoded by Base64Encoder.encode(); used by generated load test programs.
	 */
	public static byte[] decodeToBytes(String base64Text)
		{
		return new Base64Decoder(base64Text).processBytes();
		}
	}
