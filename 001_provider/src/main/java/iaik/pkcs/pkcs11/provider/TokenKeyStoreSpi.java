package iaik.pkcs.pkcs11.provider;

import iaik.pkcs.pkcs11.Session;
import iaik.pkcs.pkcs11.TokenException;
import iaik.pkcs.pkcs11.objects.PKCS11Object;
import iaik.pkcs.pkcs11.objects.X509PublicKeyCertificate;
import iaik.pkcs.pkcs11.wrapper.PKCS11Constants;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.Key;
import java.security.KeyStoreSpi;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.Enumeration;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * A key store over the X.509 certificates and the private keys of a token. An entry is named by
 * the label of its certificate; it is a key entry when the token holds a private key with the
 * certificate's ID. The token is read into tables, which ensureCurrentTables brings up to date
 * before each read. Entries cannot be added or removed through the key store.
 */
public class TokenKeyStoreSpi extends KeyStoreSpi {

  protected TokenManager tokenManager_;
  protected boolean readProtectedKeyOnDemand_ = false;

  /** alias -> certificate, alias -> certificate ID, alias -> private key (when read) */
  protected Map<String, X509Certificate> certificates_ = new LinkedHashMap<String, X509Certificate>();
  protected Map<String, byte[]> ids_ = new LinkedHashMap<String, byte[]>();
  protected Map<String, TokenPrivateKey> keys_ = new LinkedHashMap<String, TokenPrivateKey>();

  public TokenKeyStoreSpi() {
  }

  public TokenKeyStoreSpi(TokenManager tokenManager) {
    tokenManager_ = tokenManager;
  }

  public TokenManager getTokenManager() {
    return tokenManager_;
  }

  public boolean getReadProtectedKeyOnDemand() {
    return readProtectedKeyOnDemand_;
  }

  /**
   * @param readProtectedKeyOnDemand true: a private key is looked up on the token when it is asked
   * for, not when the tables are read.
   */
  public void setReadProtectedKeyOnDemand(boolean readProtectedKeyOnDemand) {
    readProtectedKeyOnDemand_ = readProtectedKeyOnDemand;
  }

  public void logoutSession() {
    tokenManager_.logout();
  }

  public synchronized void clearTables() {
    certificates_.clear();
    ids_.clear();
    keys_.clear();
  }

  public void ensureReadSession() throws TokenException {
    tokenManager_.getSession();
  }

  /**
   * Read the certificates of the token, and their private keys unless they are read on demand.
   */
  public synchronized void updateTables() throws TokenException {
    Session session = tokenManager_.getSession();
    CertificateFactory factory;
    try {
      factory = CertificateFactory.getInstance("X.509");
    } catch (CertificateException e) {
      throw new IAIKPkcs11Exception(e.toString());
    }
    for (PKCS11Object object : find(session, new X509PublicKeyCertificate())) {
      X509PublicKeyCertificate tokenCertificate = (X509PublicKeyCertificate) object;
      X509Certificate certificate;
      try {
        certificate = (X509Certificate) factory.generateCertificate(
            new ByteArrayInputStream(tokenCertificate.getValue().getByteArrayValue()));
      } catch (CertificateException e) {
        IAIKPkcs11.errorStream_.println("Skipped a certificate of the token that does not decode: " + e);
        continue;
      }
      char[] label = tokenCertificate.getLabel().getCharArrayValue();
      String alias = (label != null && label.length > 0) ? new String(label)
          : certificate.getSubjectX500Principal().getName();
      certificates_.put(alias, certificate);
      ids_.put(alias, tokenCertificate.getId().getByteArrayValue());
      if (!readProtectedKeyOnDemand_) {
        TokenPrivateKey key = findKey(session, alias);
        if (key != null) {
          keys_.put(alias, key);
        }
      }
    }
  }

  private TokenPrivateKey findKey(Session session, String alias) throws TokenException {
    byte[] id = ids_.get(alias);
    if (id == null) {
      return null;
    }
    iaik.pkcs.pkcs11.objects.PrivateKey template = new iaik.pkcs.pkcs11.objects.PrivateKey();
    template.getId().setByteArrayValue(id);
    List<PKCS11Object> found = find(session, template);
    if (found.isEmpty()) {
      return null;
    }
    iaik.pkcs.pkcs11.objects.PrivateKey key = (iaik.pkcs.pkcs11.objects.PrivateKey) found.get(0);
    Long keyType = key.getKeyType().getLongValue();
    String algorithm = (keyType != null && keyType == PKCS11Constants.CKK_EC) ? "EC"
        : (keyType != null && keyType == PKCS11Constants.CKK_RSA) ? "RSA"
        : (keyType != null && keyType == PKCS11Constants.CKK_DSA) ? "DSA" : "UNKNOWN";
    return new TokenPrivateKey(key, tokenManager_, algorithm);
  }

  private static List<PKCS11Object> find(Session session, PKCS11Object template) throws TokenException {
    List<PKCS11Object> result = new ArrayList<PKCS11Object>();
    session.findObjectsInit(template);
    try {
      PKCS11Object[] objects = session.findObjects(16);
      while (objects.length > 0) {
        result.addAll(Arrays.asList(objects));
        objects = session.findObjects(16);
      }
    } finally {
      session.findObjectsFinal();
    }
    return result;
  }

  /**
   * Clear and reread the tables; token errors come as IAIKPkcs11Exception.
   */
  protected synchronized void update() {
    try {
      clearTables();
      ensureReadSession();
      updateTables();
    } catch (TokenException e) {
      throw new IAIKPkcs11Exception(e.toString());
    }
  }

  /**
   * Bring the tables up to date with the token before a read.
   */
  protected synchronized void ensureCurrentTables() throws IAIKPkcs11Exception {
    update();
  }

  /**
   * Load from the token: a stream is not supported; a password, when given, is not needed, since
   * the token manager holds the PIN.
   */
  public synchronized void engineLoad(InputStream stream, char[] password)
      throws IOException, UnsupportedOperationException {
    if (stream != null) {
      throw new UnsupportedOperationException("A token key store is not loaded from a stream");
    }
    if (tokenManager_ == null) {
      throw new IOException("No token manager is set");
    }
  }

  public synchronized Key engineGetKey(String alias, char[] password) {
    ensureCurrentTables();
    TokenPrivateKey key = keys_.get(alias);
    if (key == null && readProtectedKeyOnDemand_ && certificates_.containsKey(alias)) {
      try {
        key = findKey(tokenManager_.getSession(), alias);
      } catch (TokenException e) {
        throw new IAIKPkcs11Exception(e.toString());
      }
      if (key != null) {
        keys_.put(alias, key);
      }
    }
    return key;
  }

  /**
   * The chain of the entry's certificate, completed by issuer certificates that the token holds.
   */
  public synchronized Certificate[] engineGetCertificateChain(String alias) {
    ensureCurrentTables();
    X509Certificate certificate = certificates_.get(alias);
    if (certificate == null) {
      return null;
    }
    List<X509Certificate> chain = new ArrayList<X509Certificate>();
    chain.add(certificate);
    while (!certificate.getIssuerX500Principal().equals(certificate.getSubjectX500Principal())) {
      X509Certificate issuer = null;
      for (X509Certificate candidate : certificates_.values()) {
        if (candidate.getSubjectX500Principal().equals(certificate.getIssuerX500Principal()) && !chain.contains(candidate)) {
          issuer = candidate;
        }
      }
      if (issuer == null) {
        break;
      }
      chain.add(issuer);
      certificate = issuer;
    }
    return chain.toArray(new X509Certificate[chain.size()]);
  }

  public synchronized Certificate engineGetCertificate(String alias) {
    ensureCurrentTables();
    return certificates_.get(alias);
  }

  public Date engineGetCreationDate(String alias) {
    return null;
  }

  public void engineSetKeyEntry(String alias, Key key, char[] password, Certificate[] chain) {
    throw new UnsupportedOperationException("A token key store is read only");
  }

  public void engineSetKeyEntry(String alias, byte[] key, Certificate[] chain) {
    throw new UnsupportedOperationException("A token key store is read only");
  }

  public void engineSetCertificateEntry(String alias, Certificate cert) {
    throw new UnsupportedOperationException("A token key store is read only");
  }

  public void engineDeleteEntry(String alias) {
    throw new UnsupportedOperationException("A token key store is read only");
  }

  public synchronized Enumeration<String> engineAliases() {
    ensureCurrentTables();
    return Collections.enumeration(new ArrayList<String>(certificates_.keySet()));
  }

  public synchronized boolean engineContainsAlias(String alias) {
    ensureCurrentTables();
    return certificates_.containsKey(alias);
  }

  public synchronized int engineSize() {
    ensureCurrentTables();
    return certificates_.size();
  }

  public synchronized boolean engineIsKeyEntry(String alias) {
    return engineGetKey(alias, null) != null;
  }

  public synchronized boolean engineIsCertificateEntry(String alias) {
    return engineContainsAlias(alias) && !engineIsKeyEntry(alias);
  }

  public synchronized String engineGetCertificateAlias(Certificate cert) {
    ensureCurrentTables();
    for (Map.Entry<String, X509Certificate> entry : certificates_.entrySet()) {
      if (entry.getValue().equals(cert)) {
        return entry.getKey();
      }
    }
    return null;
  }

  public void engineStore(OutputStream stream, char[] password) {
    throw new UnsupportedOperationException("A token key store is not stored to a stream");
  }
}
