package iaik.pkcs.pkcs11.provider.signatures;

import java.io.ByteArrayOutputStream;
import java.math.BigInteger;
import java.security.SignatureException;

/**
 * Converts (EC)DSA signatures between the token's form, r and s as two unsigned numbers of the
 * field size one after the other, and the ASN.1 form SEQUENCE { INTEGER r, INTEGER s } of the JCA.
 */
public class SignatureUtil {

  /** the field sizes in bytes of the usual curves and DSA groups */
  private static final int[] FIELD_SIZES = { 20, 24, 28, 32, 48, 66 };

  /**
   * @param rs r and s, each half of the array.
   * @return the DER encoding of SEQUENCE { INTEGER r, INTEGER s }.
   */
  public static byte[] RStoASN1(byte[] rs) throws SignatureException {
    if (rs == null || rs.length == 0 || rs.length % 2 != 0) {
      throw new SignatureException("Invalid raw signature");
    }
    int half = rs.length / 2;
    byte[] r = new BigInteger(1, java.util.Arrays.copyOfRange(rs, 0, half)).toByteArray();
    byte[] s = new BigInteger(1, java.util.Arrays.copyOfRange(rs, half, rs.length)).toByteArray();
    ByteArrayOutputStream content = new ByteArrayOutputStream();
    writeTlv(content, 0x02, r);
    writeTlv(content, 0x02, s);
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    writeTlv(out, 0x30, content.toByteArray());
    return out.toByteArray();
  }

  /**
   * @param asn1 the DER encoding of SEQUENCE { INTEGER r, INTEGER s }.
   * @param fieldSize the length in bytes of r and of s in the result; 0: the smallest usual field
   * size that holds both.
   * @return r and s, each padded with leading zeros to the field size.
   */
  public static byte[] ASN1toRS(byte[] asn1, int fieldSize) throws SignatureException {
    try {
      int[] pos = { 0 };
      byte[] sequence = readTlv(asn1, pos, 0x30);
      if (pos[0] != asn1.length) {
        throw new SignatureException("Trailing bytes after the signature");
      }
      pos[0] = 0;
      byte[] r = new BigInteger(readTlv(sequence, pos, 0x02)).toByteArray();
      byte[] s = new BigInteger(readTlv(sequence, pos, 0x02)).toByteArray();
      r = stripSign(r);
      s = stripSign(s);
      int size = fieldSize;
      if (size <= 0) {
        size = Math.max(r.length, s.length);
        for (int fs : FIELD_SIZES) {
          if (fs >= size) {
            size = fs;
            break;
          }
        }
      }
      if (r.length > size || s.length > size) {
        throw new SignatureException("r or s is longer than the field size");
      }
      byte[] rs = new byte[2 * size];
      System.arraycopy(r, 0, rs, size - r.length, r.length);
      System.arraycopy(s, 0, rs, 2 * size - s.length, s.length);
      return rs;
    } catch (ArrayIndexOutOfBoundsException e) {
      throw new SignatureException("Invalid ASN.1 signature");
    }
  }

  private static byte[] stripSign(byte[] value) {
    return (value.length > 1 && value[0] == 0) ? java.util.Arrays.copyOfRange(value, 1, value.length) : value;
  }

  private static void writeTlv(ByteArrayOutputStream out, int tag, byte[] value) {
    out.write(tag);
    if (value.length < 0x80) {
      out.write(value.length);
    } else if (value.length < 0x100) {
      out.write(0x81);
      out.write(value.length);
    } else {
      out.write(0x82);
      out.write(value.length >> 8);
      out.write(value.length & 0xff);
    }
    out.write(value, 0, value.length);
  }

  private static byte[] readTlv(byte[] in, int[] pos, int tag) throws SignatureException {
    if ((in[pos[0]++] & 0xff) != tag) {
      throw new SignatureException("Invalid ASN.1 signature: tag " + tag + " expected");
    }
    int length = in[pos[0]++] & 0xff;
    if (length > 0x80) {
      int n = length - 0x80;
      length = 0;
      for (int i = 0; i < n; i++) {
        length = (length << 8) | (in[pos[0]++] & 0xff);
      }
    }
    if (pos[0] + length > in.length) {
      throw new SignatureException("Invalid ASN.1 signature: length");
    }
    byte[] value = java.util.Arrays.copyOfRange(in, pos[0], pos[0] + length);
    pos[0] += length;
    return value;
  }
}
