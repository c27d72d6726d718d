package iaik.pkcs.pkcs11.provider;

import java.io.PrintStream;
import java.security.Provider;
import java.util.Collections;

/**
 * The JCA provider of one PKCS#11 token: its key store (type TokenKeyStore.KEYSTORE_TYPE) and the
 * ECDSA signatures that hash outside the token and sign the hash on it. The algorithms that the
 * token does not perform are handed on to the delegate provider.
 */
public class IAIKPkcs11 extends Provider {

  /** Where the provider reports errors that it cannot throw. */
  public static PrintStream errorStream_ = System.err;

  private static DelegateProvider delegateProvider_;

  private final TokenManager tokenManager_;

  /**
   * Create the provider of the token that the token manager reaches.
   * @param tokenManager the module, slot and token of this provider.
   */
  public IAIKPkcs11(TokenManager tokenManager) {
    super("IAIK-PKCS11-" + tokenManager.getSlotIndex(), "1.0", "PKCS#11 token provider");
    tokenManager_ = tokenManager;
    putService(new Service(this, "KeyStore", TokenKeyStore.KEYSTORE_TYPE,
        TokenKeyStoreFastSpi.class.getName(), null, null) {
      public Object newInstance(Object constructorParameter) {
        return new TokenKeyStoreFastSpi(tokenManager_);
      }
    });
    String[][] signatures = {
      { "SHA224withECDSA", "ExternalSha224EcdsaSignature" },
      { "SHA256withECDSA", "ExternalSha256EcdsaSignature" },
      { "SHA384withECDSA", "ExternalSha384EcdsaSignature" },
      { "SHA512withECDSA", "ExternalSha512EcdsaSignature" },
    };
    for (String[] signature : signatures) {
      // Only keys of a token go to these engines; other keys stay with the software providers.
      putService(new Service(this, "Signature", signature[0],
          "iaik.pkcs.pkcs11.provider.signatures." + signature[1], null,
          Collections.singletonMap("SupportedKeyClasses", TokenPrivateKey.class.getName())));
    }
  }

  /**
   * @return true if the given provider is a PKCS#11 provider of this kind.
   */
  public static boolean isIAIKPkcs11Provider(Provider provider) {
    return provider instanceof IAIKPkcs11;
  }

  /**
   * @return the provider that performs the algorithms the token does not perform.
   */
  public static synchronized DelegateProvider getDelegateProvider() {
    if (delegateProvider_ == null) {
      delegateProvider_ = new DefaultDelegateProvider();
    }
    return delegateProvider_;
  }

  public TokenManager getTokenManager() {
    return tokenManager_;
  }

  /**
   * @return a loaded key store over the keys and certificates of the token.
   */
  public TokenKeyStore getTokenKeyStore() {
    return new TokenKeyStore(new TokenKeyStoreFastSpi(tokenManager_), this, TokenKeyStore.KEYSTORE_TYPE);
  }
}
