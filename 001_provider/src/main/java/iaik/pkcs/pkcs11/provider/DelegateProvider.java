package iaik.pkcs.pkcs11.provider;

import java.security.AlgorithmParameters;
import java.security.KeyFactory;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.security.Signature;
import java.util.Properties;

import javax.crypto.Cipher;
import javax.crypto.KeyAgreement;
import javax.crypto.Mac;
import javax.crypto.SecretKeyFactory;

/**
 * Gives engine instances of the algorithms that the token does not perform itself; the PKCS#11
 * provider hands such work on to it (for example the hash of an externally hashed signature).
 */
public interface DelegateProvider {

  Cipher getCipher(String transformation);

  KeyAgreement getKeyAgreement(String algorithm);

  KeyFactory getKeyFactory(String algorithm);

  Mac getMac(String algorithm);

  MessageDigest getMessageDigest(String algorithm);

  AlgorithmParameters getParameters(String algorithm);

  Properties getProperties();

  SecretKeyFactory getSecretKeyFactory(String algorithm);

  SecureRandom getSecureRandom(String algorithm);

  Signature getSignature(String algorithm);

  void setProperties(Properties properties);
}
