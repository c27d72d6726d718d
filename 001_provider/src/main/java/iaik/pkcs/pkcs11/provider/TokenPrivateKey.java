package iaik.pkcs.pkcs11.provider;

import java.security.PrivateKey;

/**
 * A private key that stays on the token: the JCA key that the key store gives and that the
 * provider's signatures use by its handle. It has no encoding, since the token does not hand out
 * its private keys.
 */
public class TokenPrivateKey implements PrivateKey {

  private static final long serialVersionUID = 1L;

  private final transient iaik.pkcs.pkcs11.objects.PrivateKey tokenKey_;
  private final transient TokenManager tokenManager_;
  private final String algorithm_;

  TokenPrivateKey(iaik.pkcs.pkcs11.objects.PrivateKey tokenKey, TokenManager tokenManager, String algorithm) {
    tokenKey_ = tokenKey;
    tokenManager_ = tokenManager;
    algorithm_ = algorithm;
  }

  public iaik.pkcs.pkcs11.objects.PrivateKey getTokenKey() {
    return tokenKey_;
  }

  public TokenManager getTokenManager() {
    return tokenManager_;
  }

  public String getAlgorithm() {
    return algorithm_;
  }

  public String getFormat() {
    return null;
  }

  public byte[] getEncoded() {
    return null;
  }
}
