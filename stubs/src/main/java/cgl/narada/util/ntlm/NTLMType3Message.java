// Stand-in for outside code: the NTLM authenticate message of the NaradaBrokering utilities, which
// no package registry serves. It hands on to jcifs's ntlmssp messages: the LM and NTLM responses
// to the server's nonce.
package cgl.narada.util.ntlm;

import jcifs.ntlmssp.Type2Message;
import jcifs.ntlmssp.Type3Message;

public class NTLMType3Message
{
	private final Type3Message message;

	public NTLMType3Message(String domain, String host, String user, String password, byte[] nonce)
	{
		Type2Message challenge = new Type2Message(Type2Message.getDefaultFlags(), nonce, domain);
		message = new Type3Message(Type3Message.getDefaultFlags(challenge),
				Type3Message.getLMResponse(challenge, password),
				Type3Message.getNTResponse(challenge, password),
				domain, user, host);
	}

	public String exportBase64()
	{
		return java.util.Base64.getEncoder().encodeToString(message.toByteArray());
	}
}
