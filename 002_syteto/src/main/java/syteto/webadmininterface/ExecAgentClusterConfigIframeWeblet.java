/*
 * Serves an HTML admin page for managing clusters of exec agents: it creates, renames and deletes
 * clusters, adds and removes members, and sets each member's load factor. Each request first
 * reloads the cluster list and the exec agent connect list from disk, then applies the one
 * requested action to the in-memory cluster list and writes it back at once. Only then is the page
 * rendered, so it always shows the state after the action. The page has three parts: a top panel
 * chosen by the action, a table of all clusters, and a detail panel for the selected cluster.
 * Links and forms on the page post back to this same request path with a new action.
 */
package syteto.webadmininterface;

import syteto.execagent.ExecAgentClusterData;
import syteto.execagent.ExecAgentClusterDataMember;
import syteto.execagent.ExecAgentClusterList;
import syteto.execagent.ExecAgentConnectDataItem;
import syteto.execagent.ExecAgentConnectDataList;
import syteto.execagent.ExecAgentNetCmd;
import syteto.femtowebserver.httpd.HttpRequest;
import syteto.femtowebserver.httpd.HttpResponse;
import syteto.femtowebserver.httpd.HttpdProperties;
import syteto.femtowebserver.httpd.HttpdWebletInterface;
import syteto.keymanager.common.Key;
import syteto.proxysniffer.ProxySnifferSettings;
import syteto.utils.Lib;

import java.util.Arrays;
import java.util.HashMap;

public class ExecAgentClusterConfigIframeWeblet implements HttpdWebletInterface {

 Key key = ProxySnifferSettings.key;

 public void execute(HttpRequest request, HttpResponse response, HttpdProperties webServerProp)
   throws Exception {

  // The cluster list is rebuilt from disk on every request. Each action below changes this copy
  // and calls writeToTextFile right after, so nothing is held in memory between requests.
  ExecAgentClusterList clusterList = new ExecAgentClusterList();
  ExecAgentClusterList.readFromDisk(clusterList);

  // Each action branch below compares this value ignoring case. At most one branch matches,
  // because the action names all differ.
  String action = request.getParameterString("action");
  long   selectClusterId = request.getParameterAsLong("selectClusterId");

  ExecAgentConnectDataList execAgentConnectDataList = new ExecAgentConnectDataList();
  ExecAgentConnectDataList.readFromDisk(execAgentConnectDataList);

  ExecAgentConnectDataItem[] execAgentConnectDataArray = execAgentConnectDataList.getDataItemList();
  // Sorting here fixes the order for the whole request. Both "add all" and the "Available Exec
  // Agents" column walk this array, so both follow description order.
  ExecAgentConnectDataItem.sortByDescriptionIgnoreCase(execAgentConnectDataArray);

  // Used only as a set of known exec agent IDs: the values are null and only containsKey is
  // called. The cluster table uses it to flag members whose agent no longer exists.
  HashMap execAgentConnectDataMap = new HashMap();
  int zi;
  for (zi = 0; zi < execAgentConnectDataArray.length; zi++) {
   execAgentConnectDataMap.put(new Long(execAgentConnectDataArray[zi].getId()), null);
  }

  String status_text = "";

  // The name is trimmed, and a blank name is ignored without any message. A name already used by a
  // cluster gives a red input error. Otherwise the new cluster's ID is the current time in
  // milliseconds, and the cluster becomes the selection so the detail panel shows it.
  if (action.equalsIgnoreCase("createCluster")) {
   String newClusterName = request.getParameterString("clusterName").trim();
   if (newClusterName.length() > 0) {

    if (clusterList.getCluster(newClusterName) != null) {
     status_text = "<B><FONT COLOR=\"RED\">Input Error: Cluster '" + Lib.toHtmlText(newClusterName) + "' already exists.</FONT></B>";
    } else {
     ExecAgentClusterData newCluster = new ExecAgentClusterData(System.currentTimeMillis(), newClusterName);
     clusterList.addCluster(newCluster);
     clusterList.writeToTextFile();

     selectClusterId = newCluster.getClusterId();
    }

   }
  }

  // Selection is reset to -1, the value this page uses for "none". The check after the cluster
  // table then selects the first cluster by name, if any are left.
  if (action.equalsIgnoreCase("deleteCluster")) {
   clusterList.removeCluster(selectClusterId);
   clusterList.writeToTextFile();

   selectClusterId = -1L;
  }

  // The rename is skipped when the new name is blank or already belongs to some cluster. That
  // includes this cluster's own current name, so renaming to the same name does nothing.
  if (action.equalsIgnoreCase("renameCluster")) {
   String newClusterName = request.getParameterString("newClusterName").trim();
   if ((newClusterName.length() > 0) && (clusterList.getCluster(newClusterName) == null)) {
    // The old name has to be read before setClusterName replaces it, because the EC2 instance map
    // is re-keyed from old name to new name.
    String oldClusterName = clusterList.getCluster(selectClusterId).getClusterName();

    clusterList.getCluster(selectClusterId).setClusterName(newClusterName);
    clusterList.writeToTextFile();

    new EC2InstanceIdToClusterNameMap().renameCluster(oldClusterName, newClusterName);
   }
  }

  // The new member copies the load factor from the agent's connect data, which is looked up
  // through WebAdmin rather than the list read above.
  if ( action.equalsIgnoreCase("addClusterMember") ) {
   long execAgentId = request.getParameterAsLong("execAgentId");

   ExecAgentClusterData cluster = clusterList.getCluster(selectClusterId);
   ExecAgentConnectDataItem execAgent = WebAdmin.getExecAgentConnectDataList().getDataItem(execAgentId);

   cluster.addMember(new ExecAgentClusterDataMember(selectClusterId, execAgentId, execAgent.getLoadFactor()));
   clusterList.writeToTextFile();
  }

  // Adds every connect entry that is not already a member, except one whose trimmed description is
  // exactly "Local Exec Agent" (case-sensitive). The file is written only once, after the loop.
  if (action.equalsIgnoreCase("addAllAvailableExecAgents")) {

   ExecAgentClusterData cluster = clusterList.getCluster(selectClusterId);

   for (zi = 0; zi < execAgentConnectDataArray.length; zi++) {
    if ( (execAgentConnectDataArray[zi].getDescription().trim().compareTo("Local Exec Agent") != 0) && !cluster.isMember(execAgentConnectDataArray[zi].getId()) ) {
     cluster.addMember(new ExecAgentClusterDataMember(selectClusterId, execAgentConnectDataArray[zi].getId(),
       execAgentConnectDataArray[zi].getLoadFactor()));
    }
   }

   clusterList.writeToTextFile();
  }

  if (action.equalsIgnoreCase("removeClusterMember")) {

   long execAgentId = request.getParameterAsLong("execAgentId");

   clusterList.getCluster(selectClusterId).removeMember(execAgentId);
   clusterList.writeToTextFile();
  }

  if (action.equalsIgnoreCase("removeAllClusterMembers")) {

   clusterList.getCluster(selectClusterId).removeAllMembers();
   clusterList.writeToTextFile();
  }

  // Either stores a typed value or measures the factor from the agent, depending on the "Calc.
  // Automatically" checkbox.
  if (action.equalsIgnoreCase("modifyLoadFactor")) {

   long execAgentId = request.getParameterAsLong("execAgentId");
   ExecAgentClusterData cluster = clusterList.getCluster(selectClusterId);

   boolean autoCalc;
   {
    // The checkbox sends value 1 only when it is ticked (see the askLoadFactor form). Any other
    // result means the typed value is used.
    int n = request.getParameterAsInt("autoCalc");
    autoCalc = (n == 1);
   }

   if (autoCalc == false) {
    try {
     String loadFactorStr = request.getParameter("loadFactor");
     float loadFactor = Float.valueOf(loadFactorStr);
     // Only values strictly between 0 and 1000 are stored. For example, "0", "-2" and "1000" are
     // dropped without a message. Text that does not parse lands in the catch, which only prints
     // the stack trace, so the user sees no error either way.
     if ((loadFactor > 0) && (loadFactor < 1000)) {
      cluster.getMember(execAgentId).setLoadFactor(loadFactor);
      clusterList.writeToTextFile();
     }
    } catch (Exception e) {
     e.printStackTrace();
    }

   } else {

    try {
     ExecAgentConnectDataItem execAgent = WebAdmin.getExecAgentConnectDataList().getDataItem(execAgentId);
     // Asks the agent over the network for its system speed factor. If that throws, setLoadFactor
     // and the write are both skipped, so the stored factor stays as it was and the red status
     // text explains this.
     float loadFactor = (new ExecAgentNetCmd(execAgent)).getSystemSpeedFactor();

     cluster.getMember(execAgentId).setLoadFactor(loadFactor);
     clusterList.writeToTextFile();
    } catch (Exception e) {
     e.printStackTrace();
     status_text = "<B><FONT COLOR=\"RED\">Error: Load factor could not be calculated automatically. The load factor has not been changed.</FONT></B>";
    }

   }

  }

  // Page rendering starts here, after every action has already been applied and saved.
  response.println("<HTML>");
  response.println("<HEAD>");
  response.println("<META HTTP-EQUIV=\"CONTENT-TYPE\" CONTENT=\"text/html;charset=iso-8859-1\">");
  response.println("<LINK REL=\"stylesheet\" TYPE=\"text/css\" HREF=\"/syteto/webadmininterface/htdocs/format.css\">");
  response.println("</HEAD>");
  response.println(SssiGetHtmlBody.htmlBody("LINK=\"#0000FF\" VLINK=\"#0000FF\" " +
    "MARGINWIDTH=\"0\" MARGINHEIGHT=\"0\" " +
    "TOPMARGIN=\"0\" LEFTMARGIN=\"0\" ", request));

  response.println("<script type=\"text/javascript\">");
  response.println("<!--");

  response.println("function PopupPingCluster(selectClusterId) {");

  // The window name is fixed when the page is rendered. Repeated clicks on one rendered page reuse
  // the same popup window, while a reloaded page opens a new one.
  String PopupName = "PingClusterConfig_" + System.currentTimeMillis();
  response.println("F = window.open(\"/syteto/webadmininterface/PopupDirectoryNavigatorExecAgentPingClusterWeblet?selectClusterId=\" + selectClusterId, \"" + PopupName + "\", \"width=1020,height=750,resizable=yes,scrollbars=yes\");");
  response.println("}");

  response.println("// -->");
  response.println("</script>");

  response.println("<TABLE BORDER=0 CELLPADDING=0 CELLSPACING=3><TR><TD>");

  if (status_text.length() > 0) {
   response.println(status_text + "<BR>");
  }

  // Exactly one top panel is rendered: the delete confirmation, the load factor form, or (for any
  // other action) the new-cluster form.
  if (action.equalsIgnoreCase("askDeleteCluster")) {

   // This 1-pixel image carries the ID that the script at the end of the page scrolls to when
   // asking for delete confirmation.
   response.println("<IMG SRC=\"/syteto/webadmininterface/htdocs/XXXXXX.gif\" ID=\"AskDeleteClusterID\" WIDTH=1 HEIGHT=3><BR>");

   response.println("<TABLE BORDER=0 CELLPADDING=0 CELLSPACING=0><TR>");
   response.println("<TD><IMG SRC=\"/syteto/webadmininterface/htdocs/XXXXXX.gif\" WIDTH=2 HEIGHT=1></TD>");
   {
    String msg = "Delete Cluster \"" + clusterList.getCluster(selectClusterId).getClusterName() + "\" ?";
    response.println("<TD NOWRAP><B>" + Lib.toHtmlText(msg) + "</B>&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;</TD>");
   }
   response.println("<TD NOWRAP>");
   // "Yes" posts the deleteCluster action for the shown ID. "No / Abort" posts only
   // selectClusterId, so no action branch runs and the page is redrawn with the same cluster still
   // selected.
   response.println("<FORM style=\"display: inline\" ACTION=\"" + request.getRequest() + "\" METHOD=\"POST\">");
   response.println("<INPUT TYPE=\"HIDDEN\" NAME=\"action\" VALUE=\"deleteCluster\">");
   response.println("<INPUT TYPE=\"HIDDEN\" NAME=\"selectClusterId\" VALUE=\"" + selectClusterId + "\">");
   response.println("<INPUT TYPE=\"SUBMIT\" class=\"smallFormText\" VALUE=\"Yes\">");
   response.println("</FORM>");
   response.println("</TD>");
   response.println("<TD>&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;</TD>");
   response.println("<TD NOWRAP>");
   response.println("<FORM style=\"display: inline\" ACTION=\"" + request.getRequest() + "\" METHOD=\"POST\">");
   response.println("<INPUT TYPE=\"HIDDEN\" NAME=\"selectClusterId\" VALUE=\"" + selectClusterId + "\">");
   response.println("<INPUT TYPE=\"SUBMIT\" class=\"smallFormText\" VALUE=\"No / Abort\">");
   response.println("</FORM>");
   response.println("</TD>");
   response.println("</TR></TABLE>");

   response.println("<HR SIZE=1>");
  } else

  if (action.equalsIgnoreCase("askLoadFactor")) {

   ExecAgentClusterData cluster = clusterList.getCluster(selectClusterId);
   long execAgentId = request.getParameterAsLong("execAgentId");
   // The stored factor fills the text field, formatted to two decimals. For example, 1.5 shows as
   // "1.50".
   float _loadFactor = cluster.getMember(execAgentId).getLoadFactor();

   // This form posts the modifyLoadFactor action. Its ID is the scroll target for the script that
   // runs on askLoadFactor.
   response.println("<FORM style=\"display: inline\" ACTION=\"" + request.getRequest() + "\" METHOD=\"POST\" ID=\"AskLoadFactorID\">");
   response.println("<INPUT TYPE=\"HIDDEN\" NAME=\"action\" VALUE=\"modifyLoadFactor\">");
   response.println("<INPUT TYPE=\"HIDDEN\" NAME=\"selectClusterId\" VALUE=\"" + selectClusterId + "\">");
   response.println("<INPUT TYPE=\"HIDDEN\" NAME=\"execAgentId\" VALUE=\"" + execAgentId + "\">");

   response.println("<TABLE BORDER=0 CELLPADDING=0 CELLSPACING=1>");

   response.println("<TR>");
   {
    String tmp = "Cluster <B>" + Lib.toHtmlText(cluster.getClusterName()) + "</B> - ";
    response.print("<TD NOWRAP COLSPAN=5>" + tmp);
   }
   {
    String tmp = "Exec Agent <B>" + Lib.toHtmlText(execAgentConnectDataList.getDataItem(execAgentId).getDescription()) + "</B>";
    response.println(tmp + "</TD>");
   }
   response.println("</TR>");

   {
    final int scale = 2;
    String tmp = Lib.formatFloat(_loadFactor, scale);
    response.println("<TR>");
    response.println("<TD NOWRAP>Load Factor:&nbsp;</TD>");
    response.println("<TD NOWRAP><INPUT TYPE=\"TEXT\" NAME=\"loadFactor\" VALUE=\"" + tmp + "\" SIZE=5 MAXLENGTH=10></TD>");
    response.println("<TD NOWRAP><INPUT TYPE=\"CHECKBOX\" NAME=\"autoCalc\" VALUE=\"1\"></TD>");
    response.println("<TD NOWRAP>Calc. Automatically&nbsp;&nbsp;&nbsp;&nbsp;</TD>");
    response.println("<TD NOWRAP><INPUT TYPE=\"SUBMIT\" class=\"smallFormText\" VALUE=\"Modify\"></TD>");
    response.println("</TR>");
   }

   response.println("</TR>");

   response.println("</TABLE>");
   response.println("</FORM>");

   response.println("<HR SIZE=1>");

  } else {

   response.println("<FORM style=\"display: inline\" ACTION=\"" + request.getRequest() + "\" METHOD=\"POST\">");
   response.println("<INPUT TYPE=\"HIDDEN\" NAME=\"action\" VALUE=\"createCluster\">");
   response.println("<TABLE BORDER=0 CELLPADDING=0 CELLSPACING=1>");
   response.println("<TR>");
   response.println("<TD NOWRAP><B>New Cluster - Name:</B>&nbsp;&nbsp;</TD>");
   // MAXLENGTH only limits input in the browser. The createCluster branch itself checks just for a
   // blank or duplicate name.
   response.println("<TD><INPUT TYPE=\"TEXT\" SIZE=26 MAXLENGTH=26 NAME=\"clusterName\"></TD>");
   response.println("<TD>&nbsp;</TD>");
   response.println("<TD><INPUT TYPE=\"SUBMIT\" class=\"smallFormText\" VALUE=\"Create\"></TD>");
   response.println("</TR>");
   response.println("</TABLE>");
   response.println("</FORM>");

   response.println("<HR SIZE=1>");

  }

  ExecAgentClusterData[] clusterArray = clusterList.getClusters();
  // Sorting by name gives the table its display order, and also decides which cluster is "first"
  // when the selection is empty.
  ExecAgentClusterData.sortByClusterNameIgnoreCase(clusterArray);

  response.println("<TABLE BORDER=0 CELLPADDING=2 CELLSPACING=1>");

  if (clusterArray.length > 0) {
   response.println("<TR BGCOLOR=\"#AAAAAA\">");
   response.println("<TD NOWRAP><IMG SRC=\"/syteto/webadmininterface/htdocs/XXXXXX.gif\" WIDTH=15 HEIGHT=1></TD>");
   response.println("<TD NOWRAP><IMG SRC=\"/syteto/webadmininterface/htdocs/XXXXXX.gif\" WIDTH=15 HEIGHT=1></TD>");
   response.println("<TD NOWRAP><IMG SRC=\"/syteto/webadmininterface/htdocs/XXXXXX.gif\" WIDTH=16 HEIGHT=1></TD>");
   response.println("<TD NOWRAP>&nbsp;<B>Cluster</B>&nbsp;</TD>");
   response.println("<TD NOWRAP>&nbsp;<B>Members</B>&nbsp;</TD>");
   response.println("<TD NOWRAP>&nbsp;<B>Load Factor</B>&nbsp;</TD>");
   response.println("</TR>");
  }

  // With no selection, the first cluster by name is chosen. So the detail panel appears whenever
  // at least one cluster exists.
  if ( (clusterArray.length > 0) && (selectClusterId == -1L) ) {
   selectClusterId = clusterArray[0].getClusterId();
  }

  // Holds cluster IDs already drawn in the table. A cluster whose ID repeats an earlier row's ID
  // is drawn red, while the first occurrence stays normal. For example, IDs 5, 7, 5 give red only
  // on the third row.
  HashMap clusterNameDoubleEntries = new HashMap();
  for (zi = 0; zi < clusterArray.length; zi++) {
   boolean makeRed = clusterNameDoubleEntries.containsKey(new Long(clusterArray[zi].getClusterId()));

   ExecAgentClusterDataMember[] memberArray = clusterArray[zi].getMembers();

   // mark the cluster if a member refers to an unknown exec agent or occurs twice
   {
    HashMap clusterMemberDoubleEntries = new HashMap();

    // The scan stops at the first problem: a member whose agent ID is missing from the connect
    // list, or an agent ID seen twice in this cluster. Either one makes the row red.
    for (int xi = 0; xi < memberArray.length; xi++) {
     if ( !execAgentConnectDataMap.containsKey(new Long(memberArray[xi].getExecAgentId())) ) {

      makeRed = true;
      break;
     }

     if ( clusterMemberDoubleEntries.containsKey(new Long(memberArray[xi].getExecAgentId())) ) {

      makeRed = true;
      break;
     }

     clusterMemberDoubleEntries.put(new Long(memberArray[xi].getExecAgentId()), null);
    }
   }

   String bitmap;
   // Clean rows use #EBDDA5 when selected and #DDDDDD otherwise. Flagged rows use #F0C9C9 whether
   // or not they are selected, and the select icon still shows which row is current.
   if (clusterArray[zi].getClusterId() == selectClusterId) {
    if (!makeRed) {
     response.println("<TR BGCOLOR=\"#EBDDA5\">");
    } else {
     response.println("<TR BGCOLOR=\"#F0C9C9\">");
    }
    bitmap = "smallDetailsSelected.gif";
   } else
   {
    if (!makeRed) {
     response.println("<TR BGCOLOR=\"#DDDDDD\">");
    } else {
     response.println("<TR BGCOLOR=\"#F0C9C9\">");
    }
    bitmap = "smallDetails.gif";
   }

   {
    String url;
    // The jumpToClusterMembersDetail=1 flag makes the script at the end of the page scroll to the
    // detail panel after loading.
    url = request.getRequest() + "?selectClusterId=" + clusterArray[zi].getClusterId() + "&jumpToClusterMembersDetail=1";
    response.println("<TD NOWRAP ALIGN=CENTER>" +
      "<A HREF=\"" + url + "\"><IMG SRC=\"/syteto/webadmininterface/htdocs/" + bitmap + "\" " +
      "WIDTH=11 HEIGHT=11 BORDER=0 TITLE=\"Select\"></A></TD>");
   }

   {
    String url;
    url = request.getRequest() + "?action=askDeleteCluster&selectClusterId=" + clusterArray[zi].getClusterId();
    response.println("<TD NOWRAP ALIGN=CENTER>" +
      "<A HREF=\"" + url + "\"><IMG SRC=\"/syteto/webadmininterface/htdocs/smallDelete.gif\" " +
      "WIDTH=11 HEIGHT=11 BORDER=0 TITLE=\"Delete\"></A></TD>");
   }

   {
    String url;
    // Calls the script function defined in the page head, which opens the ping popup for this
    // cluster ID.
    url = "javascript:PopupPingCluster('" + clusterArray[zi].getClusterId() + "')";
    response.println("<TD NOWRAP ALIGN=CENTER>" +
      "<A HREF=\"" + url + "\"><IMG SRC=\"/syteto/webadmininterface/htdocs/smallExecAgentTest.gif\" " +
      "WIDTH=14 HEIGHT=11 BORDER=0 TITLE=\"Test Network Connection to All Cluster Members\"></A></TD>");
   }

   response.println("<TD NOWRAP>&nbsp;" + Lib.toHtmlText(clusterArray[zi].getClusterName()) + "&nbsp;</TD>");
   {
    int clusterMembers = clusterArray[zi].getMembers().length;
    response.println("<TD NOWRAP ALIGN=RIGHT>&nbsp;" + clusterMembers + "&nbsp;</TD>");
   }
   {
    // The cluster's total load factor is the sum over its members, formatted to two decimals.
    String clusterLF = Lib.formatFloat(clusterArray[zi].getMembersLoadFactorSum(), 2);
    response.println("<TD NOWRAP ALIGN=RIGHT>&nbsp;" + clusterLF + "&nbsp;</TD>");
   }
   response.println("</TR>");
   // The ID is recorded only after the row is drawn, so a cluster is never flagged by its own
   // entry.
   clusterNameDoubleEntries.put(new Long(clusterArray[zi].getClusterId()), null);
  }

  response.println("</TABLE>");

  if (selectClusterId != -1L) {

   ExecAgentClusterData cluster = clusterList.getCluster(selectClusterId);

   // This rule is the scroll target for the jumpToClusterMembersDetail script.
   response.println("<HR SIZE=\"1\" ID=\"ClusterMembersDetailId\">");

   response.println("<TABLE BORDER=0 CELLPADDING=2 CELLSPACING=1>");

   response.println("<TR>");
   response.println("<TD NOWRAP COLSPAN=2>");
   response.println("<FORM style=\"display: inline\" ACTION=\"" + request.getRequest() + "\" METHOD=\"POST\">");
   response.println("<INPUT TYPE=\"HIDDEN\" NAME=\"action\" VALUE=\"renameCluster\">");
   response.println("<INPUT TYPE=\"HIDDEN\" NAME=\"selectClusterId\" VALUE=\"" + selectClusterId + "\">");
   response.println("<TABLE BORDER=0 CELLPADDING=0 CELLSPACING=0>");
   response.println("<TR>");
   response.println("<TD NOWRAP>&nbsp;<B>Cluster:</B>&nbsp;</TD>");
   // Prefilled with the current name, so the Rename button just posts whatever the user edited in
   // this field.
   response.println("<TD><INPUT TYPE=\"TEXT\" SIZE=26 MAXLENGTH=26 VALUE=\"" + Lib.toHtmlText(cluster.getClusterName()) + "\" NAME=\"newClusterName\" style=\"font-weight:bold;\"></TD>");
   response.println("<TD>&nbsp;</TD>");
   response.println("<TD><INPUT TYPE=\"SUBMIT\" class=\"smallFormText\" VALUE=\"Rename\"></TD>");
   response.println("</TR>");
   response.println("</TABLE>");
   response.println("</FORM>");
   response.println("</TD>");
   response.println("</TR>");

   String styleAttrDelete = "style=\"padding-left:3px;padding-right:2px\"";
   String styleAttrAdd = "style=\"padding-left:3px;padding-right:2px\"";

   // Both header links are plain GET links that pass the action and the selected cluster, and they
   // lead to the branches handled above.
   String linkDeleteAllClusterMembers = "<A HREF=\"" + request.getRequest() + "?action=removeAllClusterMembers&selectClusterId=" + selectClusterId +
     "\"><IMG SRC=\"/syteto/webadmininterface/htdocs/smallDelete.gif\" WIDTH=11 HEIGHT=11 BORDER=0 " + styleAttrDelete +
     " TITLE=\"Remove all Members from Cluster\"></A>";
   String linkAddAllAvailExecAgents = "<A HREF=\"" + request.getRequest() + "?action=addAllAvailableExecAgents&selectClusterId=" + selectClusterId +
     "\"><IMG SRC=\"/syteto/webadmininterface/htdocs/arrowBlueLeft11x11.gif\" WIDTH=11 HEIGHT=11 BORDER=0 " + styleAttrAdd +
     " TITLE=\"Add All Available Exec Agents to Cluster - Except 'Local Exec Agent'\"></A>";

   response.println("<TR BGCOLOR=\"#64BDE6\">");
   response.println("<TD NOWRAP>" + linkDeleteAllClusterMembers + "&nbsp;<B>Cluster Members / Load Factor</B>&nbsp;</TD>");
   response.println("<TD NOWRAP>" + linkAddAllAvailExecAgents + "&nbsp;<B>Available Exec Agents</B>&nbsp;</TD>");
   response.println("</TR>");

   response.println("<TR BGCOLOR=\"#EBDDA5\">");
   response.println("<TD VALIGN=TOP NOWRAP><TABLE BORDER=0 CELLPADDING=0 CELLSPACING=1 WIDTH=100%>");

   ExecAgentClusterDataMember[] memberArray = cluster.getMembers();

   // Members are normally shown in case-insensitive order of their agent's trimmed description,
   // built through a map keyed by description. Sorting is dropped, and the stored member order
   // kept, if any member's agent is unknown or two members share a trimmed description. In either
   // case the map could not hold every member.
   boolean makeRed = false;

   // sort members by description unless data is corrupted
   HashMap memberHashMap = new HashMap();
   for (zi = 0; zi < memberArray.length; zi++) {
    ExecAgentConnectDataItem tmp = execAgentConnectDataList.getDataItem(memberArray[zi].getExecAgentId());

    if (tmp == null) {
     makeRed = true;
     break;
    }

    String id = tmp.getDescription().trim();
    if (memberHashMap.containsKey(id)) {
     makeRed = true;
     break;
    }

    memberHashMap.put(id, memberArray[zi]);
   }

   if (!makeRed) {
    String[] idArray = new String[0];
    idArray = (String[])memberHashMap.keySet().toArray(idArray);
    // For example, descriptions "beta" and "Alpha" come out as "Alpha", "beta". Each key maps back
    // to its member object.
    Arrays.sort(idArray, String.CASE_INSENSITIVE_ORDER);

    ExecAgentClusterDataMember[] tmpMemberArray = new ExecAgentClusterDataMember[idArray.length];
    for (zi = 0; zi < idArray.length; zi++) {
     tmpMemberArray[zi] = (ExecAgentClusterDataMember)memberHashMap.get(idArray[zi]);
    }

    memberArray = tmpMemberArray;
   }

   for (zi = 0; zi < memberArray.length; zi++) {

    response.println("<TR>");

    {
     String url;
     url = request.getRequest() + "?action=removeClusterMember&selectClusterId=" + selectClusterId + "&execAgentId=" + memberArray[zi].getExecAgentId();
     response.println("<TD NOWRAP ALIGN=CENTER style=\"padding-left:2px\">" +
       "<A HREF=\"" + url + "\"><IMG SRC=\"/syteto/webadmininterface/htdocs/smallDelete.gif\" " +
       "WIDTH=11 HEIGHT=11 BORDER=0 TITLE=\"Remove from Cluster\"></A></TD>");
    }

    ExecAgentConnectDataItem execAgent = execAgentConnectDataList.getDataItem(memberArray[zi].getExecAgentId());

    // A member whose agent ID has no connect entry gets a single red cell spanning the columns
    // normally used for description, factor, percent and edit link. Its remove link is still drawn
    // so the member can be deleted.
    if (execAgent == null) {

     response.println("<TD NOWRAP COLSPAN=4 BGCOLOR=\"#F0C9C9\">&nbsp;&nbsp;corrupted data&nbsp;&nbsp;</TD>");

    } else {

     {
      // Agents with a service provider ticket get a green background, both here and in the
      // available list.
      if (execAgent.getServiceProviderTicket() == null) {
       response.println("<TD NOWRAP>&nbsp;&nbsp;" + Lib.toHtmlText(execAgent.getDescription()) + "&nbsp;</TD>");
      } else {
       response.println("<TD NOWRAP BGCOLOR=\"#95F3AD\">&nbsp;&nbsp;" + Lib.toHtmlText(execAgent.getDescription()) + "&nbsp;</TD>");
      }

      String tmp = Lib.formatFloat(memberArray[zi].getLoadFactor(), 2);
      response.println("<TD NOWRAP ALIGN=RIGHT>/&nbsp;" + tmp + "&nbsp;</TD>");
     }

     {
      // The percentage is computed by the cluster and shown with one decimal. The figure next to
      // it is the member's own factor.
      float percent = cluster.getLoadFactorPercent(memberArray[zi].getExecAgentId());
      response.println("<TD NOWRAP ALIGN=RIGHT>&nbsp;" + Lib.formatFloat(percent, 1) + "%&nbsp;&nbsp;</TD>");
     }

     {
      String url;
      // Opens the askLoadFactor top panel for this member.
      url = request.getRequest() + "?action=askLoadFactor&selectClusterId=" + selectClusterId + "&execAgentId=" + memberArray[zi].getExecAgentId();
      response.println("<TD NOWRAP ALIGN=CENTER>" +
        "<A HREF=\"" + url + "\"><IMG SRC=\"/syteto/webadmininterface/htdocs/smallDetails.gif\" " +
        "WIDTH=11 HEIGHT=11 BORDER=0 TITLE=\"Modify Load Factor\"></A></TD>");
     }

    }

    response.println("</TR>");
   }

   response.println("</TABLE></TD>");

   response.println("<TD VALIGN=TOP NOWRAP><TABLE BORDER=0 CELLPADDING=0 CELLSPACING=1>");

   // Lists every connect entry that is not yet a member, in description order. Unlike "add all",
   // this list includes "Local Exec Agent".
   for (zi = 0; zi < execAgentConnectDataArray.length; zi++) {

    if (cluster.isMember(execAgentConnectDataArray[zi].getId()) == false) {

     String url;
     url = request.getRequest() + "?action=addClusterMember&selectClusterId=" + selectClusterId + "&execAgentId=" + execAgentConnectDataArray[zi].getId();

     response.println("<TR>");
     response.println("<TD><IMG SRC=\"/syteto/webadmininterface/htdocs/XXXXXX.gif\" WIDTH=2 HEIGHT=1></TD>");
     response.println("<TD><A HREF=\"" + url +
       "\"><IMG SRC=\"/syteto/webadmininterface/htdocs/arrowBlueLeft11x11.gif\" BORDER=0 WIDTH=11 HEIGHT=11 TITLE=\"Add Cluster Member\"></A></TD>");
     response.println("<TD>&nbsp;</TD>");

     if (execAgentConnectDataArray[zi].getServiceProviderTicket() == null) {
      response.println("<TD NOWRAP>" + Lib.toHtmlText(execAgentConnectDataArray[zi].getDescription()) + "&nbsp;</TD>");
     } else {
      response.println("<TD NOWRAP BGCOLOR=\"#95F3AD\">" + Lib.toHtmlText(execAgentConnectDataArray[zi].getDescription()) + "&nbsp;</TD>");
     }

     response.println("</TR>");
    }
   }

   response.println("</TABLE></TD>");

   response.println("</TR>");
   response.println("</TABLE>");
  }

  response.println("</TD></TR></TABLE>");

  // default destination anchor
  {
   // Scrolls to the detail panel only when the request came from a cluster's select link.
   int zi2 = request.getParameterAsInt("jumpToClusterMembersDetail");
   if (zi2 == 1) {
    response.println("<script type=\"text/javascript\">");
    response.println("<!--");
    {
     response.println("document.getElementById('ClusterMembersDetailId').scrollIntoView(true);");
    }
    // After scrollIntoView, the page is also shifted 10 pixels to the left.
    response.println("window.scrollBy(-10, 0);");
    response.println("// -->");
    response.println("</script>");
   }
  }

  // These scripts bring the matching top panel into view, using the element IDs set when the panel
  // was rendered.
  if (action.equalsIgnoreCase("askDeleteCluster")) {
   response.println("<script type=\"text/javascript\">");
   response.println("<!--");
   {
    response.println("document.getElementById('AskDeleteClusterID').scrollIntoView(true);");
   }
   response.println("window.scrollBy(-10, 0);");
   response.println("// -->");
   response.println("</script>");
  }

  if (action.equalsIgnoreCase("askLoadFactor")) {
   response.println("<script type=\"text/javascript\">");
   response.println("<!--");
   {
    response.println("document.getElementById('AskLoadFactorID').scrollIntoView(true);");
   }
   response.println("window.scrollBy(-10, 0);");
   response.println("// -->");
   response.println("</script>");
  }

  response.println("</BODY>");
  response.println("</HTML>");
 }

}
