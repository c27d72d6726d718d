/*
 * Declares SHA-256 with ECDSA by giving ExternalHashSignature the digest name "SHA256", the
 * algorithm name "ECDSA" and the CKM_ECDSA mechanism. The two overrides convert formats around the
 * superclass: the signature it produces goes through SignatureUtil.RStoASN1, and a signature to
 * check goes through SignatureUtil.ASN1toRS before the superclass sees it.
 */
package iaik.pkcs.pkcs11.provider.signatures;

import iaik.pkcs.pkcs11.Mechanism;
import iaik.pkcs.pkcs11.wrapper.PKCS11Constants;

import java.security.SignatureException;

public class ExternalSha256EcdsaSignature extends ExternalHashSignature {

  protected static String MESSAGE_DIGEST_ALGORITHM_NAME = "SHA256";

  protected static String SIGNATURE_ALGORITHM_NAME = "ECDSA";

  /* (non-Javadoc)
   * @see iaik.pkcs.pkcs11.provider.signatures.ExternalHashSignature#getAlgorithmName()
   */
  protected String getAlgorithmName() {
    return SIGNATURE_ALGORITHM_NAME;
  }

  protected Mechanism getMechanism() {
    return Mechanism.get(PKCS11Constants.CKM_ECDSA);
  }

  /* (non-Javadoc)
   * @see iaik.pkcs.pkcs11.provider.signatures.ExternalHashSignature#getMessageDigestName()
   */
  protected String getMessageDigestName() {
    return MESSAGE_DIGEST_ALGORITHM_NAME;
  }

  protected byte[] pkcs11Sign() throws SignatureException {
    // The caller receives the RStoASN1 form of the superclass result, not the token output as
    // returned.
    return SignatureUtil.RStoASN1(super.pkcs11Sign());
  }

  protected boolean pkcs11Verify(byte[] signature) throws SignatureException {
    // The caller's signature is converted with ASN1toRS, starting at its first byte, before the
    // superclass checks it.
    return super.pkcs11Verify(SignatureUtil.ASN1toRS(signature, 0));
  }}
