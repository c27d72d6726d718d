// Stand-in for outside code: the Base64 helper of the NaradaBrokering utilities, which no package
// registry serves. It works on java.util.Base64.
package cgl.narada.util;

public class Base64
{
	/**
	 * Encodes the bytes; with breakLines the text is cut into MIME lines of 76 characters.
	 */
	public static String encodeBytes(byte[] source, boolean breakLines)
	{
		java.util.Base64.Encoder encoder = breakLines ? java.util.Base64.getMimeEncoder() : java.util.Base64.getEncoder();
		return encoder.encodeToString(source);
	}

	/**
	 * Decodes Base64 text; line breaks and other white space are ignored.
	 */
	public static byte[] decode(String s)
	{
		return java.util.Base64.getMimeDecoder().decode(s);
	}
}
