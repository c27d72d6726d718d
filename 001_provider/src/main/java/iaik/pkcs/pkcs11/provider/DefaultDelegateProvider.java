package iaik.pkcs.pkcs11.provider;

import iaik.security.random.AnsiRandom;
import iaik.security.random.MD5Random;
import iaik.security.random.RipeMd128Random;
import iaik.security.random.RipeMd160Random;
import iaik.security.random.SHA1Random;
import iaik.security.random.SHA256Random;
import iaik.security.random.SHA384Random;
import iaik.security.random.SHA512Random;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.security.AlgorithmParameters;
import java.security.GeneralSecurityException;
import java.security.InvalidAlgorithmParameterException;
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
 * This class is a default implementation of the interface DelegateProvider. It uses the ordinary JCA
 * class getInstance() methods to instantiate delegate engine instances.
 */
public class DefaultDelegateProvider implements DelegateProvider {

  /**
   * Debug flag.
   */
  private static final boolean DEBUG = false;

  /**
   * Name of the default properties file.
   */
  public static final String DEFAULT_PROPERTIES = "iaik/pkcs/pkcs11/provider/default/DefaultDelegateProvider.properties";

  /**
   * Name of the optional properties file that gets loaded after the default properties; properties in this file
   * overwrite the default properties.
   */
  public static final String PROPERTIES = "iaik/pkcs/pkcs11/provider/DefaultDelegateProvider.properties";

  /**
   * Name of the configuration property specifying the name of the software-based fallback provider.
   */
  public static final String FALLBACK_SOFTWARE_PROVIDER = "FALLBACK_SOFTWARE_PROVIDER";

  /**
   * Name of the configuration property specifying the name of the delegate message digest provider.
   */
  public static final String MESSAGE_DIGEST_DELEGATE_PROVIDER = "MESSAGE_DIGEST_DELEGATE_PROVIDER";

  /**
   * Name of the configuration property specifying the name of the delegate cipher provider.
   */
  public static final String CIPHER_DELEGATE_PROVIDER = "CIPHER_DELEGATE_PROVIDER";

  /**
   * Name of the configuration property specifying the name of the delegate algorithm parameters provider.
   */
  public static final String PARAMETERS_DELEGATE_PROVIDER = "PARAMETERS_DELEGATE_PROVIDER";

  /**
   * Name of the configuration property specifying the name of the delegate key agreement provider.
   */
  public static final String KEY_AGREEMENT_DELEGATE_PROVIDER = "KEY_AGREEMENT_DELEGATE_PROVIDER";

  /**
   * Name of the configuration property specifying the name of the delegate key factory provider.
   */
  public static final String KEY_FACTORY_DELEGATE_PROVIDER = "KEY_FACTORY_DELEGATE_PROVIDER";

  /**
   * Name of the configuration property specifying the name of the delegate MAC provider.
   */
  public static final String MAC_DELEGATE_PROVIDER = "MAC_DELEGATE_PROVIDER";

  /**
   * Name of the configuration property specifying the name of the delegate secret key factory provider.
   */
  public static final String SECRET_KEY_FACTORY_DELEGATE_PROVIDER = "SECRET_KEY_FACTORY_DELEGATE_PROVIDER";

  /**
   * Name of the configuration property specifying the name of the delegate secure random provider.
   */
  public static final String SECURE_RANDOM_DELEGATE_PROVIDER = "SECURE_RANDOM_DELEGATE_PROVIDER";

  /**
   * Name of the configuration property specifying the name of the delegate signature provider.
   */
  public static final String SIGNATURE_DELEGATE_PROVIDER = "SIGNATURE_DELEGATE_PROVIDER";

  /**
   * Default configuration properties.
   */
  protected static Properties defaultProperties_;



  // static initializer
  static {
    try {
      Properties defaultProperties = new Properties();
      // Both files are found through the class loader of IAIKPkcs11. The default file is opened
      // unconditionally; the override file is opened only when the resource exists.
      InputStream in = IAIKPkcs11.class.getClassLoader().getResource(DEFAULT_PROPERTIES).openStream();
      defaultProperties.load(in);
      in.close();
      URL url = IAIKPkcs11.class.getClassLoader().getResource(PROPERTIES);
      if (url != null) {
        in = url.openStream();
        // The override file is loaded into a table chained to the defaults, so its keys shadow the
        // defaults and keys it lacks still resolve from them.
        Properties tmp = new Properties(defaultProperties);
        tmp.load(in);
        in.close();
        defaultProperties = tmp;
      }
      // Assigned only after both files have loaded. On an I/O error defaultProperties_ stays null,
      // and instances then start with no default configuration.
      defaultProperties_ = defaultProperties;
    }
    catch (IOException ex) {
      IAIKPkcs11.errorStream_.println("Could not load DefaultDelegateProvider configuration properties.");
      ex.printStackTrace(IAIKPkcs11.errorStream_);
    }
  } // static initializer

  /**
   * Configuration properties.
   */
  protected Properties properties_;



  /**
   * Constructor.
   */
  public DefaultDelegateProvider () {
    // Null means only the loaded defaults apply.
    this(null);
  }

  /**
   * Constructor.
   *
   * @param properties
   *          the configuration properties.
   */
  public DefaultDelegateProvider (Properties properties) {
    // Chains the loaded defaults behind a fresh table, so any key not set here falls through to
    // the override and default files. putAll copies only the argument's own entries; defaults
    // chained behind a Properties argument are not carried over. Later changes to the argument do
    // not reach this instance.
    Properties tmp = new Properties(defaultProperties_);
    if (properties != null) {
      tmp.putAll(properties);
    }
    properties_ = tmp;
  }

  /**
   * Get an engine instance of the specified Cipher algorithm.
   *
   * @param transformation
   *          the cryptographic algorithm.
   * @return the newly created Cipher engine instance.
   */
  public Cipher getCipher (String transformation) {
    try {
      // A null provider name leaves the choice to JCA provider order.
      String providerName = properties_.getProperty(CIPHER_DELEGATE_PROVIDER, null);
      Cipher cipher = (providerName != null) ? Cipher.getInstance(transformation, providerName) : Cipher
          .getInstance(transformation);
      // If the lookup lands on this PKCS#11 provider itself, the engine is looked up again using
      // the fallback software provider name. The second result is not checked again. With no
      // fallback name set, the plain JCA lookup repeats and may return the same provider.
      if (IAIKPkcs11.isIAIKPkcs11Provider(cipher.getProvider())) {
        providerName = properties_.getProperty(FALLBACK_SOFTWARE_PROVIDER, null);
        cipher = (providerName != null) ? Cipher.getInstance(transformation, providerName) : Cipher
            .getInstance(transformation);
      }
      return cipher;
    }
    catch (GeneralSecurityException ex) {
      // The checked JCA exception is rethrown as IAIKPkcs11Exception, which callers need not
      // declare. The original exception's string form is appended to the message.
      throw new IAIKPkcs11Exception("Could not instantiate delegate cipher engine: " + ex);
    }
  }

  /**
   * Get an engine instance of the specified KeyAgreement algorithm.
   *
   * @param algorithm
   *          the cryptographic algorithm.
   * @return the newly created KeyAgreement engine instance.
   */
  public KeyAgreement getKeyAgreement (String algorithm) {
    try {
      String providerName = properties_.getProperty(KEY_AGREEMENT_DELEGATE_PROVIDER, null);
      KeyAgreement keyAgreement = (providerName != null) ? KeyAgreement.getInstance(algorithm, providerName)
          : KeyAgreement.getInstance(algorithm);
      if (IAIKPkcs11.isIAIKPkcs11Provider(keyAgreement.getProvider())) {
        providerName = properties_.getProperty(FALLBACK_SOFTWARE_PROVIDER, null);
        keyAgreement = (providerName != null) ? KeyAgreement.getInstance(algorithm, providerName) : KeyAgreement
            .getInstance(algorithm);
      }
      return keyAgreement;
    }
    catch (GeneralSecurityException ex) {
      throw new IAIKPkcs11Exception("Could not instantiate delegate key agreement engine: " + ex);
    }
  }

  /**
   * Get an engine instance of the specified KeyFactory algorithm.
   *
   * @param algorithm
   *          the cryptographic algorithm.
   * @return the newly created KeyFactory engine instance.
   */
  public KeyFactory getKeyFactory (String algorithm) {
    try {
      String providerName = properties_.getProperty(KEY_FACTORY_DELEGATE_PROVIDER, null);
      KeyFactory keyFactory = (providerName != null) ? KeyFactory.getInstance(algorithm, providerName)
          : KeyFactory.getInstance(algorithm);
      if (IAIKPkcs11.isIAIKPkcs11Provider(keyFactory.getProvider())) {
        providerName = properties_.getProperty(FALLBACK_SOFTWARE_PROVIDER, null);
        keyFactory = (providerName != null) ? KeyFactory.getInstance(algorithm, providerName) : KeyFactory
            .getInstance(algorithm);
      }
      return keyFactory;
    }
    catch (GeneralSecurityException ex) {
      throw new IAIKPkcs11Exception("Could not instantiate delegate key factory engine: " + ex);
    }
  }

  /**
   * Get an engine instance of the specified Mac algorithm.
   *
   * @param algorithm
   *          the cryptographic algorithm.
   * @return the newly created Mac engine instance.
   */
  public Mac getMac (String algorithm) {
    try {
      String providerName = properties_.getProperty(MAC_DELEGATE_PROVIDER, null);
      Mac mac = (providerName != null) ? Mac.getInstance(algorithm, providerName) : Mac.getInstance(algorithm);
      if (IAIKPkcs11.isIAIKPkcs11Provider(mac.getProvider())) {
        providerName = properties_.getProperty(FALLBACK_SOFTWARE_PROVIDER, null);
        mac = (providerName != null) ? Mac.getInstance(algorithm, providerName) : Mac.getInstance(algorithm);
      }
      return mac;
    }
    catch (GeneralSecurityException ex) {
      throw new IAIKPkcs11Exception("Could not instantiate delegate MAC engine: " + ex);
    }
  }

  /**
   * Get an engine instance of the specified MessageDigest algorithm.
   *
   * @param algorithm
   *          the cryptographic algorithm.
   * @return the newly created MessageDigest engine instance.
   */
  public MessageDigest getMessageDigest (String algorithm) {
    try {
      String providerName = properties_.getProperty(MESSAGE_DIGEST_DELEGATE_PROVIDER, null);
      MessageDigest messageDigest = (providerName != null) ? MessageDigest.getInstance(algorithm, providerName)
          : MessageDigest.getInstance(algorithm);
      if (IAIKPkcs11.isIAIKPkcs11Provider(messageDigest.getProvider())) {
        providerName = properties_.getProperty(FALLBACK_SOFTWARE_PROVIDER, null);
        messageDigest = (providerName != null) ? MessageDigest.getInstance(algorithm, providerName) : MessageDigest
            .getInstance(algorithm);
      }
      return messageDigest;
    }
    catch (GeneralSecurityException ex) {
      throw new IAIKPkcs11Exception("Could not instantiate delegate message digest engine: " + ex);
    }
  }

  /**
   * Get an engine instance of the specified AlgorithmParameters algorithm.
   *
   * @param algorithm
   *          the cryptographic algorithm.
   * @return the newly created AlgorithmParameters engine instance.
   */
  public AlgorithmParameters getParameters (String algorithm) {
    try {
      String providerName = properties_.getProperty(PARAMETERS_DELEGATE_PROVIDER, null);
      AlgorithmParameters parameters = (providerName != null) ? AlgorithmParameters.getInstance(algorithm, providerName)
          : AlgorithmParameters.getInstance(algorithm);

      if (IAIKPkcs11.isIAIKPkcs11Provider(parameters.getProvider())) {
        providerName = properties_.getProperty(FALLBACK_SOFTWARE_PROVIDER, null);
        parameters = (providerName != null) ? AlgorithmParameters.getInstance(algorithm, providerName)
            : AlgorithmParameters.getInstance(algorithm);
      }
      return parameters;
    }
    catch (GeneralSecurityException ex) {
      throw new IAIKPkcs11Exception("Could not instantiate delegate cipher engine: " + ex);
    }
  }

  /**
   * Get the configuration properties of this delegate factory.
   *
   * @return the configuration properties.
   */
  public Properties getProperties () {
    // Returns the live table, so changes made through it affect later lookups on this instance.
    return properties_;
  }

  /**
   * Get an engine instance of the specified SecretKeyFactory algorithm.
   *
   * @param algorithm
   *          the cryptographic algorithm.
   * @return the newly created SecretKeyFactory engine instance.
   */
  public SecretKeyFactory getSecretKeyFactory (String algorithm) {
    try {
      String providerName = properties_.getProperty(SECRET_KEY_FACTORY_DELEGATE_PROVIDER, null);
      SecretKeyFactory factory = (providerName != null) ? SecretKeyFactory.getInstance(algorithm, providerName)
          : SecretKeyFactory.getInstance(algorithm);
      if (IAIKPkcs11.isIAIKPkcs11Provider(factory.getProvider())) {
        providerName = properties_.getProperty(FALLBACK_SOFTWARE_PROVIDER, null);
        factory = (providerName != null) ? SecretKeyFactory.getInstance(algorithm, providerName) : SecretKeyFactory
            .getInstance(algorithm);
      }
      return factory;
    }
    catch (GeneralSecurityException ex) {
      throw new IAIKPkcs11Exception("Could not instantiate delegate secret key factory engine: " + ex);
    }
  }

  /**
   * Get an engine instance of the specified SecureRandom algorithm.
   *
   * @param algorithm
   *          the cryptographic algorithm.
   * @return the newly created SecureRandom engine instance.
   */
  public SecureRandom getSecureRandom (String algorithm) {
    try {
      SecureRandom rng;
      String providerName = properties_.getProperty(SECURE_RANDOM_DELEGATE_PROVIDER, null);
      if (providerName != null) {
        // The name IAIK is matched without regard to case, and the generator is constructed
        // directly instead of through SecureRandom.getInstance. Algorithm names are also matched
        // without regard to case, and a null algorithm selects SHA1Random.
        if (providerName.equalsIgnoreCase("IAIK")) {
          if (algorithm == null) {
            rng = new SHA1Random();
          } else if (algorithm.equalsIgnoreCase("SHA1PRNG")
              || algorithm.equalsIgnoreCase("SHA1")
              || algorithm.equalsIgnoreCase("SHA-1")) {
            rng = new SHA1Random();
          } else if (algorithm.equalsIgnoreCase("SHA256PRNG")
                  || algorithm.equalsIgnoreCase("SHA256")
                  || algorithm.equalsIgnoreCase("SHA-256")) {
            rng = new SHA256Random();
          } else if (algorithm.equalsIgnoreCase("SHA384PRNG")
                  || algorithm.equalsIgnoreCase("SHA384")
                  || algorithm.equalsIgnoreCase("SHA-384")) {
            rng = new SHA384Random();
          } else if (algorithm.equalsIgnoreCase("SHA512PRNG")
                  || algorithm.equalsIgnoreCase("SHA512")
                  || algorithm.equalsIgnoreCase("SHA-512")) {
            rng = new SHA512Random();
          } else if (algorithm.equalsIgnoreCase("MD5PRNG")
              || algorithm.equalsIgnoreCase("MD5")) {
            rng = new MD5Random();
          } else if (algorithm.equalsIgnoreCase("RipeMd128PRNG")
              || algorithm.equalsIgnoreCase("RipeMd128")) {
            rng = new RipeMd128Random();
          } else if (algorithm.equalsIgnoreCase("RipeMd160PRNG")
              || algorithm.equalsIgnoreCase("RipeMd160")) {
            rng = new RipeMd160Random();
          } else if (algorithm.equalsIgnoreCase("ANSI") || algorithm.equalsIgnoreCase("X9.17")) {
            rng = new AnsiRandom();
          } else {
            // InvalidAlgorithmParameterException is a GeneralSecurityException, so it is wrapped
            // in IAIKPkcs11Exception below like any failed lookup.
            throw new InvalidAlgorithmParameterException("No such algorithm "+algorithm+ " for provider IAIK");
          }
        } else {
          // Any other named provider gets SHA1PRNG when no algorithm is given.
          rng = (algorithm != null) ? SecureRandom.getInstance(algorithm, providerName) : SecureRandom.getInstance("SHA1PRNG", providerName);
        }
      } else {
        // Without a configured provider, a null algorithm yields the platform's default
        // SecureRandom.
        rng = (algorithm != null) ? SecureRandom.getInstance(algorithm) : new SecureRandom();
      }

      if (IAIKPkcs11.isIAIKPkcs11Provider(rng.getProvider())) {
        providerName = properties_.getProperty(FALLBACK_SOFTWARE_PROVIDER, null);
        // Same choice as above, but using the fallback name. IAIK gets no special handling here,
        // so a fallback named IAIK goes through SecureRandom.getInstance.
        rng = (providerName != null) ? ((algorithm != null) ? SecureRandom.getInstance(algorithm, providerName) : SecureRandom.getInstance("SHA1PRNG", providerName)) : ((algorithm != null) ? SecureRandom.getInstance(algorithm) : new SecureRandom());
      }
      return rng;
    }
    catch (GeneralSecurityException ex) {
      throw new IAIKPkcs11Exception("Could not instantiate delegate secure random engine: " + ex);
    }
  }

  /**
   * Get an engine instance of the specified Signature algorithm.
   *
   * @param algorithm
   *          the cryptographic algorithm.
   * @return the newly created Signature engine instance.
   */
  public Signature getSignature (String algorithm) {
    try {
      String providerName = properties_.getProperty(SIGNATURE_DELEGATE_PROVIDER, null);
      Signature signature = (providerName != null) ? Signature.getInstance(algorithm, providerName) : Signature
          .getInstance(algorithm);
      if (IAIKPkcs11.isIAIKPkcs11Provider(signature.getProvider())) {
        providerName = properties_.getProperty(FALLBACK_SOFTWARE_PROVIDER, null);
        signature = (providerName != null) ? Signature.getInstance(algorithm, providerName) : Signature
            .getInstance(algorithm);
      }
      return signature;

    }
    catch (GeneralSecurityException ex) {
      throw new IAIKPkcs11Exception("Could not instantiate delegate signature engine: " + ex);
    }
  }

  /**
   * Set the configuration properties for this delegate factory. If null, the default configuration properties will be
   * used.
   *
   * @param properties
   *          the configuration properties.
   */
  public void setProperties (Properties properties) {
    // Unlike the constructor, a non-null argument becomes the live table without the loaded
    // defaults chained behind it. Keys it lacks therefore read as null, and JCA provider order is
    // used for them. A null argument gets a copy of the default table, so later changes through
    // getProperties leave the shared static table unchanged.
    properties_ = (properties != null) ? properties : (Properties) defaultProperties_.clone();
  }

}
