package syteto.utils;

import java.nio.charset.StandardCharsets;
import java.util.Base64;

/**
 * Base 64 encoder. Plain encoding uses the standard alphabet with padding and no line breaks;
 * the CGI form uses '-' and '_' instead of '+' and '/' and no padding, so that it can be put
 * into URLs and form fields as it is. Text is taken as UTF-8.
 *
 * @see Base64Decoder
 */
public class Base64Encoder
	{
	/**
	 * encodes a text (UTF-8) to base 64.
	 */
	public static String encode(String text)
		{
		return encode(text.getBytes(StandardCharsets.UTF_8));
		}

	/**
	 * encodes binary data to base 64.
	 */
	public static String encode(byte[] data)
		{
		return Base64.getEncoder().encodeToString(data);
		}

	/**
	 * encodes a text (UTF-8) to the URL safe CGI form of base 64.
	 */
	public static String encodeForCGI(String text)
		{
		return encodeForCGI(text.getBytes(StandardCharsets.UTF_8));
		}

	/**
	 * encodes binary data to the URL safe CGI form of base 64.
	 */
	public static String encodeForCGI(byte[] data)
		{
		return Base64.getUrlEncoder().withoutPadding().encodeToString(data);
		}
	}
