package syteto.prxutils;

import jcifs.ntlmssp.NtlmFlags;
import jcifs.ntlmssp.Type1Message;
import jcifs.ntlmssp.Type2Message;
import jcifs.ntlmssp.Type3Message;
import jcifs.smb.NtlmPasswordAuthentication;

import java.io.IOException;
import java.security.SecureRandom;

/**
 * The client side of an NTLM login through an HTTP proxy or web server: the negotiate message
 * (type 1), then the authenticate message (type 3) that answers the server's challenge (type 2).
 * The LM compatibility level chooses the responses as Windows does: 0 to 2 send the LM and NTLM
 * responses, 3 and more the LMv2 and NTLMv2 responses. The messages are built with jcifs.
 */
public class NtlmResponder {

  private static final SecureRandom RANDOM=new SecureRandom();

  private int lmCompatibility;
  private boolean unicode;

  //############################################################################
  /**
   * @param lmCompatibility the LM compatibility level (0..5)
   * @param unicode negotiate Unicode strings, else OEM strings
   */
  public NtlmResponder(int lmCompatibility,boolean unicode){
    this.lmCompatibility=lmCompatibility;
    this.unicode=unicode;
  }

  //############################################################################
  private int getFlags(){
    return (unicode?NtlmFlags.NTLMSSP_NEGOTIATE_UNICODE:NtlmFlags.NTLMSSP_NEGOTIATE_OEM)
        |NtlmFlags.NTLMSSP_REQUEST_TARGET|NtlmFlags.NTLMSSP_NEGOTIATE_NTLM|NtlmFlags.NTLMSSP_NEGOTIATE_ALWAYS_SIGN;
  }

  //############################################################################
  public byte [] getType1Message(){
    return new Type1Message(getFlags(),null,null).toByteArray();
  }

  //############################################################################
  /**
   * The authenticate message that answers the challenge message type2.
   */
  public byte [] getType3Message(byte [] type2,String domain,String user,String password,String workstation) throws IOException{
    Type2Message challenge=new Type2Message(type2);
    byte [] lmResponse;
    byte [] ntResponse;
    if(lmCompatibility<3){
      lmResponse=Type3Message.getLMResponse(challenge,password);
      ntResponse=Type3Message.getNTResponse(challenge,password);
    }
    else{
      byte [] clientChallenge=new byte[8];
      RANDOM.nextBytes(clientChallenge);
      lmResponse=Type3Message.getLMv2Response(challenge,domain,user,password,clientChallenge);
      byte [] clientChallenge2=new byte[8];
      RANDOM.nextBytes(clientChallenge2);
      ntResponse=Type3Message.getNTLMv2Response(challenge,NtlmPasswordAuthentication.nTOWFv2(domain,user,password),clientChallenge2);
    }
    int flags=(challenge.getFlags()&NtlmFlags.NTLMSSP_NEGOTIATE_UNICODE)!=0?NtlmFlags.NTLMSSP_NEGOTIATE_UNICODE:NtlmFlags.NTLMSSP_NEGOTIATE_OEM;
    return new Type3Message(flags|NtlmFlags.NTLMSSP_NEGOTIATE_NTLM,lmResponse,ntResponse,domain,user,workstation).toByteArray();
  }

}
