package iaik.pkcs.pkcs11.provider;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import iaik.pkcs.pkcs11.provider.signatures.SignatureUtil;

import java.security.KeyStore;
import java.security.PrivateKey;
import java.security.Signature;
import java.security.SignatureException;
import java.util.Collections;

import org.junit.Test;

public class TokenKeyStoreTest {

  private static IAIKPkcs11 provider() throws Exception {
    int slot = SoftHsmTestToken.create();
    return new IAIKPkcs11(new TokenManager(SoftHsmTestToken.LIBRARY, slot, SoftHsmTestToken.PIN.toCharArray()));
  }

  @Test
  public void keyStoreListsTheEntryWithCertificateAndKey() throws Exception {
    IAIKPkcs11 provider = provider();
    TokenKeyStore keyStore = provider.getTokenKeyStore();
    assertEquals(Collections.singletonList(SoftHsmTestToken.ENTRY), Collections.list(keyStore.aliases()));
    assertTrue(keyStore.isKeyEntry(SoftHsmTestToken.ENTRY));
    assertEquals(SoftHsmTestToken.certificate(), keyStore.getCertificate(SoftHsmTestToken.ENTRY));
    assertEquals(1, keyStore.getCertificateChain(SoftHsmTestToken.ENTRY).length);
    assertEquals("EC", keyStore.getKey(SoftHsmTestToken.ENTRY, null).getAlgorithm());

    // the same key store through the JCA registration
    KeyStore jca = KeyStore.getInstance(TokenKeyStore.KEYSTORE_TYPE, provider);
    jca.load(null, null);
    assertTrue(jca.containsAlias(SoftHsmTestToken.ENTRY));
    try {
      jca.deleteEntry(SoftHsmTestToken.ENTRY);
      fail("a token key store is read only");
    } catch (UnsupportedOperationException expected) {
    }
  }

  @Test
  public void tokenSignsAnExternalSha256HashThatTheJdkVerifies() throws Exception {
    IAIKPkcs11 provider = provider();
    PrivateKey key = (PrivateKey) provider.getTokenKeyStore().getKey(SoftHsmTestToken.ENTRY, null);
    byte[] data = "data signed on the token".getBytes();

    Signature signer = Signature.getInstance("SHA256withECDSA", provider);
    signer.initSign(key);
    signer.update(data);
    byte[] signature = signer.sign();

    Signature verifier = Signature.getInstance("SHA256withECDSA", "SunEC");
    verifier.initVerify(SoftHsmTestToken.certificate().getPublicKey());
    verifier.update(data);
    assertTrue(verifier.verify(signature));
    verifier.initVerify(SoftHsmTestToken.certificate().getPublicKey());
    verifier.update("other data".getBytes());
    assertFalse(verifier.verify(signature));

    // the engine can sign again after a finished operation
    signer.update(data);
    verifier.initVerify(SoftHsmTestToken.certificate().getPublicKey());
    verifier.update(data);
    assertTrue(verifier.verify(signer.sign()));
  }

  @Test
  public void signatureUtilPadsRAndSToTheFieldSize() throws Exception {
    byte[] rs = new byte[64];
    rs[31] = 5;            // r = 5: one byte, padded back to 32
    rs[32] = (byte) 0x80;  // s has its high bit set: a leading zero in ASN.1
    byte[] asn1 = SignatureUtil.RStoASN1(rs);
    assertEquals(0x30, asn1[0]);
    assertArrayEquals(rs, SignatureUtil.ASN1toRS(asn1, 0));
    assertEquals(96, SignatureUtil.ASN1toRS(asn1, 48).length);
    try {
      SignatureUtil.ASN1toRS(new byte[] { 0x31, 0 }, 0);
      fail("not a sequence");
    } catch (SignatureException expected) {
    }
  }
}
