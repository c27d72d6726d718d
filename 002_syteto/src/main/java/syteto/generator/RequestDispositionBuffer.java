package syteto.generator;

import java.io.PrintWriter;
import java.util.Vector;

import syteto.proxysniffer.ProxySnifferVar;
import syteto.proxysniffer.ProxySnifferVarAssignerDataInstance;
import syteto.proxysniffer.ProxySnifferVarAssignerRequestMultipartItem;
import syteto.utils.Base64Encoder;
import syteto.utils.Lib;

/**
 * Splits a multipart/form-data request content into fragments (byte[]): each line outside of the
 * part bodies (the boundary lines, the header lines of each part and the empty line after them)
 * is one fragment without its CRLF, and each part body is one fragment. Joined with CRLF the
 * fragments give back the content. The boundary is taken from the first line ("--boundary"). A
 * content that does not start with "--" is one fragment.
 */
public class RequestDispositionBuffer {

  private static final byte[] CRLF = {'\r', '\n'};

  /** longest Base64 text of one generated literal; a multiple of 4 */
  private static final int MAX_BASE64_LITERAL_LENGTH = 49152;

  private Vector fragmentVector = new Vector();

  /** per fragment: the name of the form item whose body it is, or null */
  private Vector bodyNameVector = new Vector();

  public RequestDispositionBuffer(byte[] content) {
    int firstLineEnd = indexOf(content, CRLF, 0);
    if ((content.length < 2) || (content[0] != '-') || (content[1] != '-') || (firstLineEnd == -1)) {
      addFragment(content, 0, content.length, null);
      return;
    }
    byte[] boundaryLine = new byte[firstLineEnd + 2];
    boundaryLine[0] = '\r';
    boundaryLine[1] = '\n';
    System.arraycopy(content, 0, boundaryLine, 2, firstLineEnd);

    int pos = 0;
    boolean inHeader = false;
    String partName = null;
    while (true) {
      int lineEnd = indexOf(content, CRLF, pos);
      if (lineEnd == -1) {
        addFragment(content, pos, content.length, null);
        break;
      }
      String line = new String(content, pos, lineEnd - pos);
      addFragment(content, pos, lineEnd, null);
      pos = lineEnd + 2;
      if (!inHeader) {
        // a boundary line: the headers of a part follow
        inHeader = true;
        partName = null;
      } else if (line.length() > 0) {
        if (line.toLowerCase().startsWith("content-disposition"))
          partName = getDispositionName(line);
      } else {
        // the body runs up to the CRLF before the next boundary line
        int bodyEnd = indexOf(content, boundaryLine, pos);
        if (bodyEnd == -1) {
          addFragment(content, pos, content.length, partName);
          break;
        }
        addFragment(content, pos, bodyEnd, partName);
        pos = bodyEnd + 2;
        inHeader = false;
      }
    }
  }

  public Vector getFragmentVector() {
    return fragmentVector;
  }

  /**
   * Writes the code that builds the content as byte[] binaryRequestContent<httpStreamNr> into the
   * generated program. The body of a form item that has an assigner (multipart item by name) is
   * replaced by the value of the assigner's var.
   */
  public void generate(PrintWriter out, String httpStreamNr, String boundary, ProxySnifferVar[] vars,
      ProxySnifferVarAssignerDataInstance[] assigners) {
    String stream = "binaryRequestContentStream" + httpStreamNr;
    out.println("\t\t// multipart/form-data request content, boundary = " + StringToJava.convertFull((boundary != null) ? boundary : ""));
    out.println("\t\tByteArrayOutputStream " + stream + " = new ByteArrayOutputStream();");
    for (int i = 0; i < fragmentVector.size(); i++) {
      if (i > 0)
        out.println("\t\t" + stream + ".write(\"\\r\\n\".getBytes(), 0, 2);");
      byte[] fragment = (byte[]) fragmentVector.elementAt(i);
      String varCode = getVarCode((String) bodyNameVector.elementAt(i), vars, assigners);
      if (varCode != null) {
        out.println("\t\tbyte[] " + stream + "_" + i + " = " + varCode + ".getBytes();\t\t// recorded value = " + StringToJava.convertFull(fragment));
        out.println("\t\t" + stream + ".write(" + stream + "_" + i + ", 0, " + stream + "_" + i + ".length);");
      } else if (fragment.length == 0) {
        continue;
      } else {
        String[] base64 = Lib.splitString(Base64Encoder.encode(fragment), MAX_BASE64_LITERAL_LENGTH);
        for (int b = 0; b < base64.length; b++) {
          String name = stream + "_" + i + ((base64.length > 1) ? "_" + b : "");
          out.print("\t\tbyte[] " + name + " = Lib.base64ToByteArray(\"" + base64[b] + "\");");
          if (Lib.isAsciiContent(fragment) && (fragment.length < 256))
            out.print("\t\t// " + StringToJava.convertFull(fragment));
          out.println();
          out.println("\t\t" + stream + ".write(" + name + ", 0, " + name + ".length);");
        }
      }
    }
    out.println("\t\tbyte[] binaryRequestContent" + httpStreamNr + " = " + stream + ".toByteArray();");
  }

  private static String getVarCode(String bodyName, ProxySnifferVar[] vars, ProxySnifferVarAssignerDataInstance[] assigners) {
    if (bodyName == null)
      return null;
    for (int i = 0; i < assigners.length; i++) {
      if ((assigners[i] instanceof ProxySnifferVarAssignerRequestMultipartItem) &&
          bodyName.equals(((ProxySnifferVarAssignerRequestMultipartItem) assigners[i]).getParamName()))
        return vars[i].getName();
    }
    return null;
  }

  private void addFragment(byte[] content, int start, int end, String bodyName) {
    byte[] fragment = new byte[end - start];
    System.arraycopy(content, start, fragment, 0, fragment.length);
    fragmentVector.addElement(fragment);
    bodyNameVector.addElement(bodyName);
  }

  /**
   * The value of name="..." of a Content-Disposition line, or null.
   */
  private static String getDispositionName(String line) {
    String lower = line.toLowerCase();
    int pos = 0;
    while ((pos = lower.indexOf("name=", pos)) != -1) {
      // not the end of filename=
      if ((pos > 0) && Character.isLetter(lower.charAt(pos - 1))) {
        pos += 5;
        continue;
      }
      String value = line.substring(pos + 5);
      if (value.startsWith("\"")) {
        int end = value.indexOf('"', 1);
        return (end == -1) ? value.substring(1) : value.substring(1, end);
      }
      int end = value.indexOf(';');
      return ((end == -1) ? value : value.substring(0, end)).trim();
    }
    return null;
  }

  private static int indexOf(byte[] data, byte[] pattern, int from) {
    for (int i = from; i <= data.length - pattern.length; i++) {
      int j = 0;
      while ((j < pattern.length) && (data[i + j] == pattern[j]))
        j++;
      if (j == pattern.length)
        return i;
    }
    return -1;
  }
}
