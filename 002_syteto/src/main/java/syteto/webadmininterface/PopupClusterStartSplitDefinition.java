package syteto.webadmininterface;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.TreeMap;

import syteto.femtowebserver.httpd.HttpRequest;
import syteto.proxysniffer.ObjectTransfer;

/**
* The input files of a cluster job that are split over the cluster members, each with the text
* that starts its comment lines (comment lines go to every member's part). It is chosen on the
* cluster start page and sent to the job controller.
*/
public class PopupClusterStartSplitDefinition {

  private String[] splitFileNames = new String[0];
  private String[] splitFileCommentTags = new String[0];


  /**
  * No file is split.
  */
  public PopupClusterStartSplitDefinition() {
  }

  /**
  * The files chosen on the start page: for each N with splitFile_N = 1 the file
  * splitFileName_N with the comment tag splitFileLineComment_N, in the order of N.
  */
  public PopupClusterStartSplitDefinition(HttpRequest request) {
    TreeMap<Integer,String[]> chosen = new TreeMap<Integer,String[]>();
    String[] names = request.getParameterNames();
    for (int i = 0; i < names.length; i++) {
      if (!names[i].startsWith("splitFile_"))
        continue;
      int n;
      try {
        n = Integer.parseInt(names[i].substring("splitFile_".length()));
      }
      catch (NumberFormatException e) {
        continue;
      }
      if (request.getParameterAsInt(names[i]) != 1)
        continue;
      String fileName = request.getParameterString("splitFileName_" + n).trim();
      if (fileName.length() == 0)
        continue;
      chosen.put(Integer.valueOf(n), new String[] { fileName, request.getParameterString("splitFileLineComment_" + n).trim() });
    }
    splitFileNames = new String[chosen.size()];
    splitFileCommentTags = new String[chosen.size()];
    int i = 0;
    for (String[] file : chosen.values()) {
      splitFileNames[i] = file[0];
      splitFileCommentTags[i] = file[1];
      i++;
    }
  }

  public String[] getSplitFileNames() {
    return splitFileNames;
  }

  public String[] getSplitFileCommentTags() {
    return splitFileCommentTags;
  }


  public void writeObject(DataOutputStream out) throws IOException {
    out.writeInt(splitFileNames.length);
    for (int i = 0; i < splitFileNames.length; i++) {
      ObjectTransfer.writeObjectString(out, splitFileNames[i]);
      ObjectTransfer.writeObjectString(out, splitFileCommentTags[i]);
    }
  }

  public void readObject(DataInputStream in) throws IOException {
    int count = in.readInt();
    splitFileNames = new String[count];
    splitFileCommentTags = new String[count];
    for (int i = 0; i < count; i++) {
      splitFileNames[i] = ObjectTransfer.readObjectString(in);
      splitFileCommentTags[i] = ObjectTransfer.readObjectString(in);
    }
  }

}
