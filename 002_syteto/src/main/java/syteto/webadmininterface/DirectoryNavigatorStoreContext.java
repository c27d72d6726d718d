package syteto.webadmininterface;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.StringTokenizer;

import syteto.utils.Base64Decoder;
import syteto.utils.Base64Encoder;

/**
* What the project navigator is to do when it stores a new file for another page: the file name
* it proposes, the URL of this web admin whose content becomes the file (context type 1), and
* what follows the store (create the plug-in classes or the Kerberos files of a load-test
* program, load the stored proxy data dump, name what to compile next). The context travels in
* URLs as the text of getObjectString.
*/
public class DirectoryNavigatorStoreContext {

  /** store the content of a URL of this web admin */
  public static final int CONTEXT_TYPE_STORE_URL_CONTENT = 1;

  private int contextType = 0;
  private String proposedFilename = "";
  private String hyperlink = "";
  private boolean createLoadtestPluginClasses = false;
  private boolean createKerberosFiles = false;
  private boolean loadProxyDataDump = false;
  private int loadProxyDataDumpTarget = 0;
  private String specialCompileMessage = null;


  /**
  * An empty context, to be filled by setObjectString.
  */
  public DirectoryNavigatorStoreContext() {
  }

  /**
  * Stores the content of the URL (a path of this web admin) under the proposed file name.
  */
  public DirectoryNavigatorStoreContext(String proposedFilename, String hyperlink) {
    contextType = CONTEXT_TYPE_STORE_URL_CONTENT;
    this.proposedFilename = proposedFilename;
    this.hyperlink = hyperlink;
  }

  public int getContextType() {
    return contextType;
  }

  public String getProposedFilename() {
    return proposedFilename;
  }

  public String getHyperlink() {
    return hyperlink;
  }

  public void setCreateLoadtestPluginClasses() {
    createLoadtestPluginClasses = true;
  }

  public boolean createLoadtestPluginClasses() {
    return createLoadtestPluginClasses;
  }

  public void setCreateKerberosFiles() {
    createKerberosFiles = true;
  }

  public boolean createKerberosFiles() {
    return createKerberosFiles;
  }

  public boolean loadProxyDataDump() {
    return loadProxyDataDump;
  }

  /**
  * 0 = open the stored dump in the navigator, 1 and 2 = reload the main window.
  */
  public int getLoadProxyDataDumpTarget() {
    return loadProxyDataDumpTarget;
  }

  /**
  * What the navigator names as next action after storing a .java file; null for the default.
  */
  public void setSpecialCompileMessage(String specialCompileMessage) {
    this.specialCompileMessage = specialCompileMessage;
  }

  public String getSpecialCompileMessage() {
    return specialCompileMessage;
  }


  /**
  * The context as URL-safe text.
  */
  public String getObjectString() {
    StringBuffer text = new StringBuffer();
    append(text, "contextType", "" + contextType);
    append(text, "proposedFilename", proposedFilename);
    append(text, "hyperlink", hyperlink);
    append(text, "createLoadtestPluginClasses", "" + createLoadtestPluginClasses);
    append(text, "createKerberosFiles", "" + createKerberosFiles);
    append(text, "loadProxyDataDump", "" + loadProxyDataDump);
    append(text, "loadProxyDataDumpTarget", "" + loadProxyDataDumpTarget);
    if (specialCompileMessage != null)
      append(text, "specialCompileMessage", specialCompileMessage);
    return Base64Encoder.encodeForCGI(text.toString());
  }

  private static void append(StringBuffer text, String name, String value) {
    try {
      if (text.length() > 0)
        text.append('&');
      text.append(name + "=" + URLEncoder.encode(value, "UTF-8"));
    }
    catch (UnsupportedEncodingException e) {
      throw new RuntimeException(e);
    }
  }

  /**
  * Reads the context from the text of getObjectString.
  */
  public void setObjectString(String objectString) {
    HashMap<String,String> values = new HashMap<String,String>();
    StringTokenizer st = new StringTokenizer(Base64Decoder.decodeForCGI(objectString), "&");
    try {
      while (st.hasMoreTokens()) {
        String pair = st.nextToken();
        int eq = pair.indexOf('=');
        if (eq > 0)
          values.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
      }
    }
    catch (UnsupportedEncodingException e) {
      throw new RuntimeException(e);
    }
    contextType = Integer.parseInt(values.containsKey("contextType") ? values.get("contextType") : "0");
    proposedFilename = values.containsKey("proposedFilename") ? values.get("proposedFilename") : "";
    hyperlink = values.containsKey("hyperlink") ? values.get("hyperlink") : "";
    createLoadtestPluginClasses = Boolean.valueOf(values.get("createLoadtestPluginClasses")).booleanValue();
    createKerberosFiles = Boolean.valueOf(values.get("createKerberosFiles")).booleanValue();
    loadProxyDataDump = Boolean.valueOf(values.get("loadProxyDataDump")).booleanValue();
    loadProxyDataDumpTarget = Integer.parseInt(values.containsKey("loadProxyDataDumpTarget") ? values.get("loadProxyDataDumpTarget") : "0");
    specialCompileMessage = values.get("specialCompileMessage");
  }

}
