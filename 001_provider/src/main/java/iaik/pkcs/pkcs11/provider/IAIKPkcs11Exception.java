package iaik.pkcs.pkcs11.provider;

/**
 * The unchecked exception of this provider: it carries token and lookup errors through the JCA
 * methods, which declare no exception of their own for them.
 */
public class IAIKPkcs11Exception extends RuntimeException {

  public IAIKPkcs11Exception(String message) {
    super(message);
  }
}
