// Stand-in for outside code: the NTLM negotiate message of the NaradaBrokering utilities, which no
// package registry serves. It hands on to jcifs's ntlmssp messages.
package cgl.narada.util.ntlm;

import jcifs.ntlmssp.Type1Message;

public class NTLMType1Message
{
	private final Type1Message message;

	public NTLMType1Message(String domain, String host)
	{
		message = new Type1Message(Type1Message.getDefaultFlags(), domain, host);
	}

	public String exportBase64()
	{
		return java.util.Base64.getEncoder().encodeToString(message.toByteArray());
	}
}
