// Stand-in for outside code: the NTLM challenge message of the NaradaBrokering utilities, which no
// package registry serves. It hands on to jcifs's ntlmssp messages.
package cgl.narada.util.ntlm;

import java.io.IOException;

import jcifs.ntlmssp.Type2Message;

public class NTLMType2Message
{
	private Type2Message message = null;

	public void parseBase64(String base64) throws IOException
	{
		try
		{
			message = new Type2Message(java.util.Base64.getDecoder().decode(base64.trim()));
		}
		catch (IllegalArgumentException e)
		{
			throw new IOException("invalid NTLM type 2 message: " + e.getMessage());
		}
	}

	/**
	 * The server's challenge (8 bytes).
	 */
	public byte[] getNonce()
	{
		return message.getChallenge();
	}
}
