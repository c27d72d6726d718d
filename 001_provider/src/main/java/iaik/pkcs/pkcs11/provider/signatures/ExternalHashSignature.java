package iaik.pkcs.pkcs11.provider.signatures;

import iaik.pkcs.pkcs11.provider.IAIKPkcs11;

import java.security.InvalidKeyException;
import java.security.MessageDigest;
import java.security.PrivateKey;
import java.security.SignatureException;

/**
 * A signature whose data is hashed outside the token, by the delegate provider; the token signs
 * only the hash, with a mechanism that hashes nothing itself.
 */
public abstract class ExternalHashSignature extends PKCS11BufferingSignature {

  protected MessageDigest digest_;

  /** @return the name of the signature algorithm, e.g. ECDSA */
  protected abstract String getAlgorithmName();

  /** @return the name of the hash algorithm, e.g. SHA256 */
  protected abstract String getMessageDigestName();

  protected void pkcs11InitSign(PrivateKey privateKey) throws InvalidKeyException {
    super.pkcs11InitSign(privateKey);
    digest_ = IAIKPkcs11.getDelegateProvider().getMessageDigest(getMessageDigestName());
  }

  protected void pkcs11Update(byte[] buffer, int offset, int length) throws SignatureException {
    if (!initialized_) {
      throw new SignatureException("Signature object not initialzed");
    }
    digest_.update(buffer, offset, length);
  }

  protected byte[] pkcs11Sign() throws SignatureException {
    byte[] hash = digest_.digest();
    buffer_.reset();
    buffer_.write(hash, 0, hash.length);
    return super.pkcs11Sign();
  }

  protected boolean pkcs11Verify(byte[] signature) throws SignatureException {
    byte[] hash = digest_.digest();
    buffer_.reset();
    buffer_.write(hash, 0, hash.length);
    return super.pkcs11Verify(signature);
  }
}
