package iaik.pkcs.pkcs11.provider.signatures;

import iaik.pkcs.pkcs11.Mechanism;
import iaik.pkcs.pkcs11.Session;
import iaik.pkcs.pkcs11.TokenException;
import iaik.pkcs.pkcs11.provider.TokenPrivateKey;

import java.security.InvalidKeyException;
import java.security.InvalidParameterException;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.SignatureException;
import java.security.SignatureSpi;

/**
 * The base of the provider's signatures: the JCA calls go to the pkcs11* methods, which the
 * subclasses perform on the token with the session of the key's token.
 */
public abstract class PKCS11Signature extends SignatureSpi {

  /** 0 = none, 1 = sign state, 2 = verify state */
  protected int operationState_ = 0;
  /** true once a key is set */
  protected boolean initialized_ = false;
  /** true while the token's sign or verify operation is started and not yet finished */
  protected boolean pkcs11OperationInitialized_ = false;
  protected Session session_;
  protected TokenPrivateKey key_;

  protected PKCS11Signature() {
  }

  protected abstract Mechanism getMechanism();

  protected abstract byte[] pkcs11Sign() throws SignatureException;

  protected abstract void pkcs11Update(byte[] buffer, int offset, int length) throws SignatureException;

  protected abstract boolean pkcs11Verify(byte[] signature) throws SignatureException;

  protected void pkcs11InitSign(PrivateKey privateKey) throws InvalidKeyException {
    if (!(privateKey instanceof TokenPrivateKey)) {
      throw new InvalidKeyException("Not a key of a PKCS#11 token: " + (privateKey == null ? null : privateKey.getClass().getName()));
    }
    key_ = (TokenPrivateKey) privateKey;
    try {
      session_ = key_.getTokenManager().getSession();
    } catch (TokenException e) {
      throw new InvalidKeyException(e.toString());
    }
    operationState_ = 1;
    initializePkcs11Operation();
    initialized_ = true;
  }

  /**
   * Verification on the token takes a public key object of the token; this provider gives none.
   */
  protected void pkcs11InitVerify(PublicKey publicKey) throws InvalidKeyException {
    throw new InvalidKeyException("Verification takes a public key of the token");
  }

  /**
   * Start the token's operation for the current state and key.
   */
  protected void initializePkcs11Operation() throws InvalidKeyException {
    try {
      if (operationState_ == 1) {
        session_.signInit(getMechanism(), key_.getTokenKey());
      }
      pkcs11OperationInitialized_ = true;
    } catch (TokenException e) {
      throw new InvalidKeyException(e.toString());
    }
  }

  /**
   * Called after each sign or verify; the session stays open for the next operation.
   */
  protected void finalizePkcs11Operation() {
  }

  protected void engineInitSign(PrivateKey privateKey) throws InvalidKeyException {
    pkcs11InitSign(privateKey);
  }

  protected void engineInitVerify(PublicKey publicKey) throws InvalidKeyException {
    pkcs11InitVerify(publicKey);
  }

  protected void engineUpdate(byte b) throws SignatureException {
    pkcs11Update(new byte[] { b }, 0, 1);
  }

  protected void engineUpdate(byte[] b, int off, int len) throws SignatureException {
    pkcs11Update(b, off, len);
  }

  protected byte[] engineSign() throws SignatureException {
    return pkcs11Sign();
  }

  protected boolean engineVerify(byte[] sigBytes) throws SignatureException {
    return pkcs11Verify(sigBytes);
  }

  @Deprecated
  protected void engineSetParameter(String param, Object value) throws InvalidParameterException {
    throw new InvalidParameterException("No parameters");
  }

  @Deprecated
  protected Object engineGetParameter(String param) throws InvalidParameterException {
    throw new InvalidParameterException("No parameters");
  }
}
