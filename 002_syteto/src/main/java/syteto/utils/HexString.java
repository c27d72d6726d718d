package syteto.utils;

/**
 * Shows binary data as hex values and as printable HTML characters (for hex dumps).
 */
public class HexString
	{
	private static final char[] HEX_DIGITS = "0123456789ABCDEF".toCharArray();

	private byte[] data;

	public HexString(byte[] data)
		{
		this.data = data;
		}

	/**
	 * returns the byte at index as two upper case hex digits, for example "0A".
	 */
	public String getByteAsHex(int index)
		{
		int b = data[index] & 0xFF;
		return "" + HEX_DIGITS[b >> 4] + HEX_DIGITS[b & 0x0F];
		}

	/**
	 * returns all bytes as hex values, separated by blanks, for example "0A FF 3C".
	 */
	public String getBytesAsHex()
		{
		StringBuilder sb = new StringBuilder(data.length * 3);
		for (int i = 0; i < data.length; i++)
			{
			if (i > 0)
				sb.append(' ');
			sb.append(getByteAsHex(i));
			}
		return sb.toString();
		}

	/**
	 * returns the byte at index as one HTML character: printable ASCII as itself (escaped where HTML needs it),
	 * a blank as &amp;nbsp; and anything else as a dot.
	 */
	public String getByteAsHtmlChar(int index)
		{
		int b = data[index] & 0xFF;
		switch (b)
			{
			case ' ':
				return "&nbsp;";
			case '<':
				return "&lt;";
			case '>':
				return "&gt;";
			case '&':
				return "&amp;";
			case '"':
				return "&quot;";
			default:
				if (b > 32 && b < 127)
					return String.valueOf((char) b);
				return ".";
			}
		}
	}
