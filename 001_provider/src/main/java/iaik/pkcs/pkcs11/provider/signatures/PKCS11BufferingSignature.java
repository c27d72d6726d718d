/*
 * Collects all update data in memory and sends it to the token in one session_.sign or
 * session_.verify call, for subclasses whose mechanism takes the whole message at once. Init
 * resets the buffer, update appends to it, and sign or verify consumes it. After each finished
 * operation the buffer is emptied and pkcs11OperationInitialized_ is cleared. The next sign or
 * verify therefore calls initializePkcs11Operation again before it reaches the token.
 */
package iaik.pkcs.pkcs11.provider.signatures;

import iaik.pkcs.pkcs11.Mechanism;
import iaik.pkcs.pkcs11.TokenException;
import iaik.pkcs.pkcs11.provider.IAIKPkcs11Exception;
import iaik.pkcs.pkcs11.wrapper.PKCS11Constants;
import iaik.pkcs.pkcs11.wrapper.PKCS11Exception;

import java.io.ByteArrayOutputStream;
import java.security.InvalidKeyException;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.SignatureException;

public abstract class PKCS11BufferingSignature extends PKCS11Signature {

  private static final boolean DEBUG = false;
  /**
   * Holds every byte passed to pkcs11Update since the last init or finished operation, and its
   * whole content is the message given to the token.
   */
  protected ByteArrayOutputStream buffer_;

  protected PKCS11BufferingSignature() {
    super();
    buffer_ = new ByteArrayOutputStream(64);
  }

  protected abstract Mechanism getMechanism();

  protected void pkcs11InitSign(PrivateKey privateKey) throws InvalidKeyException {
    super.pkcs11InitSign(privateKey);
    // Reset after the superclass init, so data left over from an earlier or aborted operation is
    // not signed.
    buffer_.reset();
  }

  protected void pkcs11InitVerify(PublicKey publicKey) throws InvalidKeyException {
    super.pkcs11InitVerify(publicKey);
    buffer_.reset();
  }

  protected byte[] pkcs11Sign() throws SignatureException {
    byte signature[];

    // 1 = sign state
    if (operationState_ != 1) {
      throw new SignatureException("Signature object not in sign state");
    }

    if (!initialized_) {
      throw new SignatureException("Signature object not initialzed");
    }

    if (!pkcs11OperationInitialized_) {
      try {
        // reinitialize the mechansism
        initializePkcs11Operation();
      } catch (InvalidKeyException ex) {
        // A failed re-initialization surfaces as IAIKPkcs11Exception, not as SignatureException.
        throw new IAIKPkcs11Exception("Could not reinitialize PKCS#11 signature for next operation: "+ex.toString());
      }
    }

    // first update using Signature.update, then call C_Sign

    try {
      // perform the signing
      signature = session_.sign(buffer_.toByteArray());

      // The token operation is used up, so the next sign has to initialize it again.
      pkcs11OperationInitialized_ = false;

      return signature;
    } catch (TokenException ex) {
      throw new SignatureException(ex.toString());
    } finally {
      // This runs on both success and failure, so the buffer is always emptied. For example, if a
      // sign fails, update("abc") is called and then sign is called again, only "abc" is signed.
      finalizePkcs11Operation();
      buffer_.reset();
    }
  }

  protected void pkcs11Update(byte[] buffer, int offset, int length) throws SignatureException {
    if (!initialized_) {
      throw new SignatureException("Signature object not initialzed");
    }

    // Only initialized_ is checked, so data is accepted in either sign or verify state.
    buffer_.write(buffer, offset, length);
  }

  protected boolean pkcs11Verify(byte[] signature) throws SignatureException {
    // 2 = verify state
    if (operationState_ != 2) {
      throw new SignatureException("Signature object not in verify state");
    }

    if (!initialized_) {
      throw new SignatureException("Signature object not initialzed");
    }

    if (!pkcs11OperationInitialized_) {
      try {
        // reinitialize the mechansism
        initializePkcs11Operation();
      } catch (InvalidKeyException ex) {
        throw new IAIKPkcs11Exception("Could not reinitialize PKCS#11 signature for next operation: "+ex.toString());
      }
    }

    try {
      // perform the verification
      byte[] buffer = buffer_.toByteArray();
      // The call returns normally only when the token accepts the signature, and every rejection
      // arrives as an exception.
      session_.verify(buffer,
                      signature);

      pkcs11OperationInitialized_ = false;

      return true;
    } catch (PKCS11Exception ex) {
      // A wrong signature gives false rather than an exception, and other token errors are
      // reported as a SignatureException.
      if (ex.getErrorCode() == PKCS11Constants.CKR_SIGNATURE_INVALID
          || ex.getErrorCode() == PKCS11Constants.CKR_SIGNATURE_LEN_RANGE) {
        // The verify operation has ended on this path too, so it must be initialized again before
        // the next check.
        pkcs11OperationInitialized_ = false;
        return false;
      }
      throw new SignatureException(ex.toString());
    } catch (TokenException ex) {
      // Token failures that are not a PKCS11Exception also become SignatureException.
      throw new SignatureException(ex.toString());
    } finally {
      finalizePkcs11Operation();
      buffer_.reset();
    }
  }
}
