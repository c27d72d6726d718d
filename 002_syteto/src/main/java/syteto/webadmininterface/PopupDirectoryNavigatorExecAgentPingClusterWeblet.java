/*
 * Builds an HTML popup that shows the members of one exec agent cluster, pings each member in
 * parallel and lists reachability, license limit, running virtual users and access protection.
 * execute reads the cluster list and the connect-data list from disk, then maps each cluster
 * member to its connect-data item by exec agent id. Before the table is built, it may run one of
 * five form actions chosen by the "action" parameter: ask for or apply credentials, show a ticket
 * form, upload a license ticket, or remove one. Every form it writes posts back to the same
 * request path with selectClusterId, so each round trip reloads both lists from disk. htmlHeader
 * writes the page head, scripts and title bar, and htmlFooter closes the document.
 */
package syteto.webadmininterface;

import syteto.execagent.ExecAgentClusterData;
import syteto.execagent.ExecAgentClusterDataMember;
import syteto.execagent.ExecAgentClusterList;
import syteto.execagent.ExecAgentCmdVirtualUserInfoResult;
import syteto.execagent.ExecAgentConnectDataItem;
import syteto.execagent.ExecAgentConnectDataList;
import syteto.execagent.ExecAgentNetCmd;
import syteto.execagent.ExecAgentPingThread;
import syteto.execagent.ExecAgentTicket;
import syteto.femtowebserver.httpd.HttpRequest;
import syteto.femtowebserver.httpd.HttpResponse;
import syteto.femtowebserver.httpd.HttpdProperties;
import syteto.femtowebserver.httpd.HttpdWebletInterface;
import syteto.keymanager.common.Key;
import syteto.proxysniffer.ProxySnifferSettings;
import syteto.utils.Lib;

import java.io.IOException;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Vector;

/**
 * Stateless weblet apart from the license key field; each request rebuilds its data from disk
 * inside execute, so separate calls share nothing but that key and whatever WebAdmin and the
 * on-disk lists hold.
 */
public class PopupDirectoryNavigatorExecAgentPingClusterWeblet implements HttpdWebletInterface {


	/**
	 * License key taken from ProxySnifferSettings when the weblet is created; its isOnlyDemo()
	 * result hides the ticket link and blocks the askAddTicket, addTicketDo and removeTicketDo
	 * actions, even when the action parameter is sent directly.
	 */
	Key key = ProxySnifferSettings.key;



	/**
	 * Writes the whole page in one pass: header, the output of at most one action block, an
	 * optional protection warning, the member table filled from parallel ping threads, and the
	 * footer. Action blocks are tested one after another rather than as else-if, but only one
	 * action string can match, except that a failed doProtectInstances clears action so the
	 * protection warning is shown again. Members stay in cluster order if their data is
	 * inconsistent, otherwise they are sorted by description.
	 */
	public void execute(HttpRequest request,HttpResponse response,HttpdProperties httpdProperties) throws Exception {
		ExecAgentConnectDataItem execAgentConnectDataItem;
		ExecAgentClusterDataMember[] execAgentClusterDataMembers;

		// read param
		long selectClusterId = request.getParameterAsLong("selectClusterId");
		// The action string is compared with equalsIgnoreCase, so "ADDTICKETDO" and "addTicketDo"
		// select the same block; any value that matches no block just shows the table.
		String action = request.getParameterString("action");


		// input cluster data
		ExecAgentClusterList execAgentClusterList = new ExecAgentClusterList();
		// readFromDisk fills the list passed to it rather than returning a new one, so the empty
		// list must be created first.
		ExecAgentClusterList.readFromDisk(execAgentClusterList);
		ExecAgentClusterData execAgentClusterData = execAgentClusterList.getCluster(selectClusterId);
		// Member order here is the order stored in the cluster; it is replaced below by a sorted
		// copy when the data checks out.
		execAgentClusterDataMembers = execAgentClusterData.getMembers();


		// seach cluster membes in execAgentConnectDataList
		ExecAgentConnectDataList execAgentConnectDataList = new ExecAgentConnectDataList();
		// The connect-data list holds host, port, protocol, credentials and description per exec
		// agent id; the loop below and every action block look members up in it by id.
		ExecAgentConnectDataList.readFromDisk(execAgentConnectDataList);
		// Set to 1 when a member has no connect-data item or two members share a trimmed
		// description; either case stops the map from representing every member, so sorting
		// through it would drop members.
		int errorClusterDataCorrupted = 0;
		// Keyed by trimmed description so the sort below can order members by the name shown in
		// the table; a duplicate key would overwrite an earlier member, which is why duplicates
		// count as corruption.
		HashMap<String,ExecAgentClusterDataMember> membersByDescription = new HashMap<String, ExecAgentClusterDataMember>();
		for (int i = 0; i < execAgentClusterDataMembers.length; i++) {
			execAgentConnectDataItem = execAgentConnectDataList.getDataItem(execAgentClusterDataMembers[i].getExecAgentId());
			if (execAgentConnectDataItem == null) {
				errorClusterDataCorrupted = 1;
				// Stops at the first missing item; the map is then partial and is not used.
				break;
			}
			String description = execAgentConnectDataItem.getDescription().trim();
			if (membersByDescription.containsKey(description)) {
				errorClusterDataCorrupted = 1;
				break;
			}
			membersByDescription.put(description, execAgentClusterDataMembers[i]);
		}

		// Sorting runs only when every member mapped to a unique description, so the sorted array
		// has exactly as many entries as the original.
		if (errorClusterDataCorrupted == 0) {
			// sort by description (Exec Agent Host)
			String[] keys = new String[0];
			keys = membersByDescription.keySet().toArray(keys);
			// Case-insensitive order: descriptions "beta", "Alpha" and "EC2-x" come out as
			// "Alpha", "beta", "EC2-x".
			Arrays.sort(keys,String.CASE_INSENSITIVE_ORDER);
			ExecAgentClusterDataMember[] sortedExecAgentClusterDataMembers = new ExecAgentClusterDataMember[keys.length];
			for (int i = 0; i < keys.length; i++) {
				sortedExecAgentClusterDataMembers[i] = (ExecAgentClusterDataMember) membersByDescription.get(keys[i]);
			}
			// From here on every loop, including the ping table numbering, walks members in this
			// sorted order.
			execAgentClusterDataMembers = sortedExecAgentClusterDataMembers;
		}

		// html header
		htmlHeader(request,response,execAgentClusterData);

		// ask for user name and password to protect the Amazon Instances
		if (action.equalsIgnoreCase("askProtectInstances")) {
			// First step of the protection flow: the form posts back with action
			// doProtectInstances and the same cluster id, carrying the user name and password
			// entered here.
			response.println("<B><FONT COLOR=\"RED\">Protect Access to Amazon Instances</FONT></B><BR>");
			response.println("<FORM style=\"display: inline\" ACTION=\"" + request.getRequest() + "\" METHOD=\"POST\">");
			response.println("<INPUT TYPE=\"HIDDEN\" NAME=\"action\" VALUE=\"doProtectInstances\">");
			response.println("<INPUT TYPE=\"HIDDEN\" NAME=\"selectClusterId\" VALUE=\"" + selectClusterId + "\">");
			response.println("<TABLE BORDER=0 CELLPADDING=0 CELLSPACING=0 style=\"margin-top:5px; margin-bottom:5px\">");
			response.println("<TR>");
			response.println("<TD NOWRAP>Set Exec Agent User Name:&nbsp;&nbsp;</TD>");
			response.println("<TD NOWRAP><INPUT TYPE=TEXT SIZE=40 MAXLENGTH=80 NAME=\"execAgentUserName\"></TD>");
			response.println("</TR>");
			response.println("<TR>");
			response.println("<TD NOWRAP style=\"padding-top:5px\">Set Exec Agent Password:&nbsp;&nbsp;</TD>");
			response.println("<TD NOWRAP style=\"padding-top:5px\"><INPUT TYPE=PASSWORD SIZE=40 MAXLENGTH=80 NAME=\"execAgentPassword\"></TD>");
			response.println("</TR>");
			response.println("</TABLE>");
			response.println("<INPUT TYPE=SUBMIT VALUE=\"Protect Access\" style=\"margin-top:10px\"><BR>");
			response.println("</FORM>");

			response.println("<HR SIZE=1>");
		}

		// do protect instances
		if (action.equalsIgnoreCase("doProtectInstances")) {
			// Both values are trimmed, so input made only of spaces counts as missing.
			String execAgentUserName = request.getParameterString("execAgentUserName").trim();
			String execAgentPassword = request.getParameterString("execAgentPassword").trim();
			if (execAgentUserName.length() <= 0 || execAgentPassword.length() <= 0) {
				response.println("<B><FONT COLOR=\"RED\">Input Error: Value for Username or Password missing.</FONT></B><BR>");
				// Clearing action lets the warning block further down run again, since it is
				// skipped only for the two protection actions, so the user can restart the flow
				// after the error.
				action = "";
			}
			else {
				// Each member is handled on its own; an error on one agent prints a line and the
				// loop goes on with the next.
				for (int i = 0; i < execAgentClusterDataMembers.length; i++) {
					execAgentConnectDataItem = execAgentConnectDataList.getDataItem(execAgentClusterDataMembers[i].getExecAgentId());
					if (execAgentConnectDataItem == null) {
						continue;
					}

					// walk thru all Amazon Instances without access protection
					if (execAgentConnectDataItem.getAgentAuthorization() != null) {
						continue;
					}
					// Only members whose description starts with "EC2-" are protected; all others
					// are left as they are.
					if (!execAgentConnectDataItem.getDescription().startsWith("EC2-")) {
						continue;
					}

					// do protect Amazon Instance
					ExecAgentNetCmd execAgentNetCmd = new ExecAgentNetCmd(execAgentConnectDataItem);
					try {
						// Asks the agent itself, so an agent protected from elsewhere is skipped
						// even though the local item has no authorization data.
						if (execAgentNetCmd.hasAuthorization()) {
							// Exec Agent is already protected
							continue;
						}

						// Returns false when the agent rejects the change, which prints a red
						// error line; a thrown exception lands in the catch below as a
						// communication error.
						boolean authorizationSet = execAgentNetCmd.setAuthorization(execAgentUserName,execAgentPassword);
						if (authorizationSet) {
							response.println("<B>Access to Exec Agent is now protected: " + Lib.toHtmlText(execAgentConnectDataItem.getAgentHost()) + ", port " + execAgentConnectDataItem.getAgentPort() + "</B><BR>");

							// refresh authentication data in execAgentConnectDataItem
							execAgentConnectDataItem.setUsername(execAgentUserName);
							execAgentConnectDataItem.setPassword(execAgentPassword);
							execAgentConnectDataList.updateDataIten(execAgentConnectDataItem);
							// Hands the updated list to WebAdmin right after each change, so later
							// requests use the new credentials.
							WebAdmin.setExecAgentConnectDataList(execAgentConnectDataList);

							// refresh authentication data for any other items with same Exec Agent instance
							ExecAgentConnectDataItem[] execAgentConnectDataItems = execAgentConnectDataList.getDataItemList();
							// Several connect-data items can point at the same agent; each one
							// whose trimmed host equals this item's host and whose port matches
							// gets the same credentials, or it would fail to authenticate next
							// time.
							for (int j = 0; j < execAgentConnectDataItems.length; j++) {
								if (execAgentConnectDataItems[j].getAgentHost().trim().compareTo(execAgentConnectDataItem.getAgentHost()) == 0 && execAgentConnectDataItems[j].getAgentPort() == execAgentConnectDataItem.getAgentPort()) {
									// Skips the item just updated above, matched by id.
									if (execAgentConnectDataItems[j].getId() != execAgentConnectDataItem.getId()) {
										execAgentConnectDataItems[j].setUsername(execAgentUserName);
										execAgentConnectDataItems[j].setPassword(execAgentPassword);
										execAgentConnectDataList.updateDataIten(execAgentConnectDataItems[j]);
										WebAdmin.setExecAgentConnectDataList(execAgentConnectDataList);
									}
								}
							}
						}
						else {
							response.println("<B><FONT COLOR=\"RED\">Error: access reconfiguration on Exec Agent failed: " + Lib.toHtmlText(execAgentConnectDataItem.getAgentHost()) + ", port " + execAgentConnectDataItem.getAgentPort() + "</FONT></B><BR>");
						}

					}
					catch (Exception e) {
						response.println("<B><FONT COLOR=\"RED\">Error: Communication with Exec Agent failed: " + Lib.toHtmlText(execAgentConnectDataItem.getAgentHost()) + ", port " + execAgentConnectDataItem.getAgentPort() + "</FONT></B><BR>");
					}
				}
			}
			response.println("<HR SIZE=1>");
		}


		// ask add uploaded License Ticket
		if (action.equalsIgnoreCase("askAddTicket") && !key.isOnlyDemo()) {
			// Ticket form for one agent, reached from the key icon in the table; it is shown only
			// for items without a service provider ticket, the same rule that decides whether the
			// icon is drawn.
			long selectExecAgentId = request.getParameterAsLong("selectExecAgentId");
			execAgentConnectDataItem = execAgentConnectDataList.getDataItem(selectExecAgentId);
			if (execAgentConnectDataItem != null) {
				if (execAgentConnectDataItem.getServiceProviderTicket() == null) {
					ExecAgentNetCmd execAgentNetCmd = new ExecAgentNetCmd(execAgentConnectDataItem);
					try {
						// The agent is queried to choose the form: if it reports an installed
						// standard ticket a removal form is shown, otherwise an upload form.
						if (execAgentNetCmd.hasUploadedAndInstalledStandardTicket()) {
							response.println("<B>Remove uploaded <FONT COLOR=\"RED\">License Ticket</FONT> from Exec Agent: <FONT COLOR=\"RED\">" + Lib.toHtmlText(execAgentConnectDataItem.getDescription()) + "</FONT></B>&nbsp;&nbsp;&nbsp;<A HREF=\"javascript:PopupHelpUploadLicense()\"><IMG SRC=\"/syteto/webadmininterface/htdocs/smallInfoTransp.gif\" WIDTH=13 HEIGHT=11 BORDER=0 TITLE=\"Help\"></A><BR>");
							response.println("<FORM style=\"display: inline\" ACTION=\"" + request.getRequest() + "\" METHOD=\"POST\">");
							response.println("<INPUT TYPE=\"HIDDEN\" NAME=\"action\" VALUE=\"removeTicketDo\">");
							response.println("<INPUT TYPE=\"HIDDEN\" NAME=\"selectClusterId\" VALUE=\"" + selectClusterId + "\">");
							response.println("<INPUT TYPE=\"HIDDEN\" NAME=\"selectExecAgentId\" VALUE=\"" + selectExecAgentId + "\">");
							response.println("<TABLE BORDER=0 CELLPADDING=0 CELLSPACING=0 style=\"margin-top:5px; margin-bottom:5px\">");
							// For "EC2-" members the "all EC2- members" checkbox starts checked;
							// the "all cluster members" box always starts unchecked.
							if (execAgentConnectDataItem.getDescription().startsWith("EC2-")) {
								response.println("<TR>");
								response.println("<TD NOWRAP><INPUT TYPE=\"CHECKBOX\" NAME=\"removeAmazonAll\" VALUE=\"1\" CHECKED></TD>");
								response.println("<TD NOWRAP>Remove Uploaded License Ticket from all Amazon Instances of this cluster</TD>");
								response.println("</TR>");
							}
							response.println("<TR>");
							response.println("<TD NOWRAP><INPUT TYPE=\"CHECKBOX\" NAME=\"removeMembersAll\" VALUE=\"1\"></TD>");
							response.println("<TD NOWRAP>Remove Uploaded License Ticket from all Cluster Members</TD>");
							response.println("</TR>");
							response.println("</TABLE>");
							response.println("<INPUT TYPE=SUBMIT VALUE=\"Remove Uploaded License Ticket\" style=\"margin-top:10px\"><BR>");
							response.println("</FORM>");
						}
						else {
							// Upload form: the ticket text goes in b64TicketData, and the hidden
							// fields carry the cluster and agent ids back to addTicketDo.
							response.println("<B>Upload <FONT COLOR=\"RED\">License Ticket</FONT> to Exec Agent: <FONT COLOR=\"RED\">" + Lib.toHtmlText(execAgentConnectDataItem.getDescription()) + "</FONT></B>&nbsp;&nbsp;&nbsp;<A HREF=\"javascript:PopupHelpUploadLicense()\"><IMG SRC=\"/syteto/webadmininterface/htdocs/smallInfoTransp.gif\" WIDTH=13 HEIGHT=11 BORDER=0 TITLE=\"Help\"></A><BR>");
							response.println("<TABLE BORDER=0 CELLPADDING=0 CELLSPACING=0 style=\"margin-top:7px\"><TR>");
							response.println("<TD NOWRAP VALIGN=TOP>");
							response.println("<FORM style=\"display: inline\" ACTION=\"" + request.getRequest() + "\" METHOD=\"POST\">");
							response.println("<INPUT TYPE=\"HIDDEN\" NAME=\"action\" VALUE=\"addTicketDo\">");
							response.println("<INPUT TYPE=\"HIDDEN\" NAME=\"selectClusterId\" VALUE=\"" + selectClusterId + "\">");
							response.println("<INPUT TYPE=\"HIDDEN\" NAME=\"selectExecAgentId\" VALUE=\"" + selectExecAgentId + "\">");
							response.println("<TABLE BORDER=0 CELLPADDING=0 CELLSPACING=0 style=\"margin-bottom:5px\">");
							if (execAgentConnectDataItem.getDescription().startsWith("EC2-")) {
								response.println("<TR>");
								response.println("<TD NOWRAP><INPUT TYPE=\"CHECKBOX\" NAME=\"uploadAmazonAll\" VALUE=\"1\" CHECKED></TD>");
								response.println("<TD NOWRAP>Upload License Ticket to all Amazon Instances of this cluster</TD>");
								response.println("</TR>");
							}
							response.println("<TR>");
							response.println("<TD NOWRAP><INPUT TYPE=\"CHECKBOX\" NAME=\"uploadMembersAll\" VALUE=\"1\"></TD>");
							response.println("<TD NOWRAP>Upload License Ticket to all Cluster Members</TD>");
							response.println("</TR>");
							response.println("</TABLE>");
							response.println("&nbsp;Exec Agent License Ticket:<BR>");
							response.println("<TEXTAREA NAME=\"b64TicketData\" COLS=70 ROWS=12></TEXTAREA><BR>");
							response.println("<INPUT TYPE=SUBMIT VALUE=\"Upload License Ticket\" style=\"margin-top:10px\"><BR>");
							response.println("</FORM>");
							response.println("</TD>");
							response.println("<TD NOWRAP VALIGN=TOP style=\"padding-left:10px\">");
							response.println("&nbsp;License Ticket Format:<BR>");
							response.println("<IMG SRC=\"/syteto/webadmininterface/htdocs/ExecAgentTicketExample.gif\" WIDTH=380 HEIGHT=100><BR>");
							response.println("<IMG SRC=\"/syteto/webadmininterface/htdocs/ServiceProvideExample.gif\" WIDTH=380 HEIGHT=257>");
							response.println("</TD>");
							response.println("</TR></TABLE>");
						}
					}
					catch (Exception e) {
						// The exception text is shown escaped below the error so the cause of the
						// failed query is visible.
						response.println("<B><FONT COLOR=\"RED\">Error: Communication with Exec Agent failed: " + Lib.toHtmlText(execAgentConnectDataItem.getAgentHost()) + ", port " + execAgentConnectDataItem.getAgentPort() + "</FONT></B><BR>");
						response.println(Lib.toHtmlText("" + e));
					}
					response.println("<HR SIZE=1>");
				}
			}
		}


		// do add uploaded License Ticket
		if (action.equalsIgnoreCase("addTicketDo") && !key.isOnlyDemo()) {
			long selectExecAgentId = request.getParameterAsLong("selectExecAgentId");

			// A checkbox sends 1 only when ticked; any other parsed value, including an absent
			// field, reads as false.
			boolean uploadAmazonAll = (request.getParameterAsInt("uploadAmazonAll") == 1) ? true : false;
			boolean uploadMembersAll = (request.getParameterAsInt("uploadMembersAll") == 1) ? true : false;
			// Trimmed so a text area containing only whitespace is treated as empty.
			String b64TicketData = request.getParameterString("b64TicketData").trim();
			execAgentConnectDataItem = execAgentConnectDataList.getDataItem(selectExecAgentId);

			// Checks are ordered so an unknown agent id is reported before empty ticket data;
			// neither case contacts any agent.
			if (execAgentConnectDataItem == null) {
				response.println("<B><FONT COLOR=\"RED\">Error: Exec Agent not found</FONT></B><BR>");
			}
			else if (b64TicketData.length() == 0) {
				response.println("<B><FONT COLOR=\"RED\">Input Error: no License Ticket Data</FONT></B><BR>");
			}
			else {
				// read license ticket
				ExecAgentTicket execAgentTicket = new ExecAgentTicket();
				try {
					// A parse failure throws and lands in the catch, which nulls the ticket and
					// prints the expected delimiter lines as a hint.
					execAgentTicket.readFromB64TextArea(b64TicketData);
					// The ticket's signature is checked against the fixed string given here; a
					// failed check nulls the ticket so nothing is uploaded, while the text area
					// contents are discarded.
					if (!execAgentTicket.signatureValid("rO0ABXNyAB5pYWlrLnNlY3VyaXR5LnJzYS5SU0FQdWJsaWNLZXnoVpMTgk1e3wIAAkwAAWJ0ABZMamF2YS9tYXRoL0JpZ0ludGVnZXI7TAABY3EAfgABeHIAF2lhaWsueDUwOS5QdWJsaWNLZXlJbmZv9oGz.bXj7u0DAAJMAAFhdAAQTGlhaWsvYXNuMS9BU04xO0wAFHB1YmxpY19rZXlfYWxnb3JpdGhtdAAiTGlhaWsvYXNuMS9zdHJ1Y3R1cmVzL0FsZ29yaXRobUlEO3hwd6IwgZ8wDQYJKoZIhvcNAQEBBQADgY0AMIGJAoGBAONWi4cuXfKAS3yZEUP9RI0mEiEVTj56sMvcCX9E0BcQAxqdYLts8S361QD4ZpTx4vfb84t4ifjhUTFSd79ZzkTpKfPvPnIQBktggSJJvQGeDYe57oCUjYd4J4EZRxw.0lLkgpSUojb3iJaSJ8qpXoXQP$g29nFUzgUG9N5Ni8dlAgMBAAF4c3IAFGphdmEubWF0aC5CaWdJbnRlZ2VyjPyfH6k7$x0DAAZJAAhiaXRDb3VudEkACWJpdExlbmd0aEkAE2ZpcnN0Tm9uemVyb0J5dGVOdW1JAAxsb3dlc3RTZXRCaXRJAAZzaWdudW1bAAltYWduaXR1ZGV0AAJbQnhyABBqYXZhLmxhbmcuTnVtYmVyhqyVHQuU4IsCAAB4cP...............v....4AAAABdXIAAltCrPMX$AYIVOACAAB4cAAAAAMBAAF4c3EAfgAG...............$.....gAAAAF1cQB$AAoAAACA41aLhy5d8oBLfJkRQ.1EjSYSIRVOPnqwy9wJf0TQFxADGp1gu2zxLfrVAPhmlPHi99vzi3iJ$OFRMVJ3v1nOROkp8$8$chAGS2CBIkm9AZ4Nh7nugJSNh3gngRlHHD.SUuSClJSiNveIlpInyqlehdA.6Db2cVTOBQb03k2Lx2V4")) {
						execAgentTicket = null;
						response.println("<FONT COLOR=\"RED\">Error: unable to load Exec Agent License Ticket - Invalid Ticket Signature</FONT></B><BR>");
					}
				}
				catch (Exception e) {
					execAgentTicket = null;
					response.println("<B><FONT COLOR=\"RED\">Error: unable to load Exec Agent License Ticket for '" + Lib.toHtmlText(execAgentConnectDataItem.getDescription()) + "' - Invalid Ticket Data</FONT></B><BR>");
					response.println("<IMG SRC=\"/syteto/webadmininterface/htdocs/XXXXXX.gif\" WIDTH=1 HEIGHT=4><BR>");
					response.println(Lib.toHtmlText("" + e) + "<BR>");
					response.println("<IMG SRC=\"/syteto/webadmininterface/htdocs/XXXXXX.gif\" WIDTH=1 HEIGHT=4><BR>");
					response.println("<B>Hint:</B> the entered Ticket Data must start and end <B>inclusive</B> the Ticket Delimiters:<BR>");
					response.println("<IMG SRC=\"/syteto/webadmininterface/htdocs/XXXXXX.gif\" WIDTH=1 HEIGHT=4><BR>");
					response.println("-----BEGIN EXEC AGENT LICENSE TICKET-----<BR>");
					response.println("...<BR>");
					response.println("-----END EXEC AGENT LICENSE TICKET-----<BR>");
				}

				// upload license ticket
				if (execAgentTicket != null) {
					// ticket type 3 is not uploaded
					if (execAgentTicket.getTicketType() != 3) {
						// build map with all selected Exec Agents (HashMap keeps only distinct host:port entries)
						HashMap<String,ExecAgentConnectDataItem> ht = new HashMap<String,ExecAgentConnectDataItem>();
						ht.put(execAgentConnectDataItem.getAgentHost() + ":" + execAgentConnectDataItem.getAgentPort(),execAgentConnectDataItem);

						// Missing connect-data items are skipped silently here rather than marked
						// as corrupted.
						if (uploadMembersAll) {
							for (int i = 0; i < execAgentClusterDataMembers.length; i++) {
								ExecAgentConnectDataItem member = execAgentConnectDataList.getDataItem(execAgentClusterDataMembers[i].getExecAgentId());
								if (member == null) {
									continue;
								}
								ht.put(member.getAgentHost() + ":" + member.getAgentPort(),member);
							}
						}

						// Both checkboxes may be ticked; the map ensures an "EC2-" member that is
						// also a cluster member is still contacted only once.
						if (uploadAmazonAll) {
							for (int i = 0; i < execAgentClusterDataMembers.length; i++) {
								ExecAgentConnectDataItem member = execAgentConnectDataList.getDataItem(execAgentClusterDataMembers[i].getExecAgentId());
								if (member == null) {
									continue;
								}
								if (!member.getDescription().startsWith("EC2-")) {
									continue;
								}
								ht.put(member.getAgentHost() + ":" + member.getAgentPort(),member);
							}
						}

						// sort by host and port
						String[] keys = new String[0];
						keys = ht.keySet().toArray(keys);
						// Keys sort as text, case-insensitive, so "h:10" comes before "h:9" and
						// "HostA:9000" before "hostB:8000".
						Arrays.sort(keys,String.CASE_INSENSITIVE_ORDER);

						for (int i = 0; i < keys.length; i++) {
							// Each target gets its own connection; a failure on one agent is
							// reported and the loop continues with the next.
							ExecAgentConnectDataItem member = (ExecAgentConnectDataItem) ht.get(keys[i]);

							// upload license ticket to Exec Agent
							ExecAgentNetCmd execAgentNetCmd = new ExecAgentNetCmd(member);
							try {
								// check virtual user limit
								ExecAgentCmdVirtualUserInfoResult execAgentCmdVirtualUserInfoResult = execAgentNetCmd.getVirtualUserInfo();
								// A maximum of -1 means the agent reports no virtual user limit,
								// the same value the table shows as "unlimited VU", and such
								// agents never get a ticket.
								if (execAgentCmdVirtualUserInfoResult.getMaxConcurrentVirtualUsers() == -1) {
									// no ticket upload to Exec Agent without virtual user limit
									continue;
								}

								// Agents that already hold an installed standard ticket are
								// skipped without any message.
								if (execAgentNetCmd.hasUploadedAndInstalledStandardTicket()) {
									// license ticket already uploaded and installed
									continue;
								}

								boolean isUploaded = false;
								// The && means install runs only if the upload reported success;
								// either step failing prints the error line below, and a thrown
								// exception prints the communication error instead.
								if (execAgentNetCmd.uploadStandardTicket(execAgentNetCmd.getExecAgentPublicKey(),execAgentTicket).getCmdResultStatus() && execAgentNetCmd.installUploadedStandardTicket().getCmdResultStatus()) {
									isUploaded = true;
									response.println("<B>License ticket successfully uploaded to Exec Agent running on host <FONT COLOR=\"RED\">" + Lib.toHtmlText(member.getAgentHost()) + ", port " + member.getAgentPort() + ".</FONT></B><BR>");
								}
								if (!isUploaded) {
									response.println("<B><FONT COLOR=\"RED\">Error: Upload of license ticket failed to Exec Agent running on host " + Lib.toHtmlText(member.getAgentHost()) + ", port " + member.getAgentPort() + ".</FONT></B><BR>");
								}

							}
							catch (Exception e) {
								response.println("<B><FONT COLOR=\"RED\">Error: Communication with Exec Agent failed: " + Lib.toHtmlText(member.getAgentHost()) + ", port " + member.getAgentPort() + "</FONT></B><BR>");
								response.println(Lib.toHtmlText("" + e));
							}
						}
					}
				}
			}

			response.println("<HR SIZE=1>");
		}


		// do remove uploaded standard license ticket
		if (action.equalsIgnoreCase("removeTicketDo") && !key.isOnlyDemo()) {
			long selectExecAgentId = request.getParameterAsLong("selectExecAgentId");

			// Same checkbox rule as the upload form: only the value 1 counts as ticked.
			boolean removeAmazonAll = (request.getParameterAsInt("removeAmazonAll") == 1) ? true : false;
			boolean removeMembersAll = (request.getParameterAsInt("removeMembersAll") == 1) ? true : false;
			execAgentConnectDataItem = execAgentConnectDataList.getDataItem(selectExecAgentId);

			// build map with all selected Exec Agents (HashMap keeps only distinct host:port entries)
			HashMap<String,ExecAgentConnectDataItem> ht = new HashMap<String,ExecAgentConnectDataItem>();
			// Unlike addTicketDo, an unknown agent id is not reported; the map may then hold only
			// the group members, or be empty so nothing is contacted.
			if (execAgentConnectDataItem != null) {
				ht.put(execAgentConnectDataItem.getAgentHost() + ":" + execAgentConnectDataItem.getAgentPort(), execAgentConnectDataItem);
			}

			if (removeMembersAll) {
				for (int i = 0; i < execAgentClusterDataMembers.length; i++) {
					ExecAgentConnectDataItem member = execAgentConnectDataList.getDataItem(execAgentClusterDataMembers[i].getExecAgentId());
					if (member == null) {
						continue;
					}
					// Same host:port deduplication as in the upload block, so each agent is
					// contacted once even when selected by several rules.
					ht.put(member.getAgentHost() + ":" + member.getAgentPort(),member);
				}
			}

			if (removeAmazonAll) {
				for (int i = 0; i < execAgentClusterDataMembers.length; i++) {
					ExecAgentConnectDataItem member = execAgentConnectDataList.getDataItem(execAgentClusterDataMembers[i].getExecAgentId());
					if (member == null) {
						continue;
					}
					if (!member.getDescription().startsWith("EC2-")) {
						continue;
					}
					ht.put(member.getAgentHost() + ":" + member.getAgentPort(),member);
				}
			}

			// sort by host and port
			String[] keys = new String[0];
			keys = ht.keySet().toArray(keys);
			// Same text ordering of "host:port" keys as the upload block.
			Arrays.sort(keys,String.CASE_INSENSITIVE_ORDER);

			for (int i = 0; i < keys.length; i++) {
				ExecAgentConnectDataItem member = (ExecAgentConnectDataItem) ht.get(keys[i]);

				// remove uploaded license ticket
				ExecAgentNetCmd execAgentNetCmd = new ExecAgentNetCmd(member);
				try {
					// Removal runs only when the agent reports an installed standard ticket; other
					// agents get no message at all.
					if (execAgentNetCmd.hasUploadedAndInstalledStandardTicket()) {
						execAgentNetCmd.uninstallUploadedStandardTicket();
						// The success line follows the uninstall call returning without an
						// exception.
						response.println("<B>License ticket successfully removed from Exec Agent running on host <FONT COLOR=\"RED\">" + Lib.toHtmlText(member.getAgentHost()) + ", port " + member.getAgentPort() + ".</FONT></B><BR>");
					}
				}
				catch (Exception e) {
					// Communication errors are reported per agent and do not stop the loop.
					response.println("<B><FONT COLOR=\"RED\">Error: Communication with Exec Agent failed: " + Lib.toHtmlText(member.getAgentHost()) + ", port " + member.getAgentPort() + "</FONT></B><BR>");
				}
			}

			response.println("<HR SIZE=1>");
		}


		// check if at least one Amazon Instance has access protection off
		if (!action.equalsIgnoreCase("askProtectInstances") && !action.equalsIgnoreCase("doProtectInstances")) {
			for (int i = 0; i < execAgentClusterDataMembers.length; i++) {
				execAgentConnectDataItem = execAgentConnectDataList.getDataItem(execAgentClusterDataMembers[i].getExecAgentId());
				if (execAgentConnectDataItem == null) {
					continue;
				}
				if (!execAgentConnectDataItem.getDescription().startsWith("EC2-")) {
					continue;
				}
				// Uses the locally stored authorization only, without asking the agent; one
				// unprotected "EC2-" member is enough for the warning.
				if (execAgentConnectDataItem.getAgentAuthorization() == null) {
					response.println("<B><FONT COLOR=\"RED\">Warning: Access to one ore more Amazon Instances is not protected.</FONT></B>&nbsp;&nbsp;");
					response.println("<FORM style=\"display: inline\" ACTION=\"" + request.getRequest() + "\" METHOD=\"POST\">");
					response.println("<INPUT TYPE=\"HIDDEN\" NAME=\"action\" VALUE=\"askProtectInstances\">");
					response.println("<INPUT TYPE=\"HIDDEN\" NAME=\"selectClusterId\" VALUE=\"" + selectClusterId + "\">");
					response.println("<INPUT TYPE=SUBMIT class=\"smallFormText\" VALUE=\"Protect Access to Amazon Instances\">");
					response.println("</FORM>");
					response.println("<HR SIZE=1>");
					// break prints the banner once, however many members are unprotected.
					break;
				}
			}
		}


		// table header
		response.println("<TABLE BORDER=0 CELLPADDING=0 CELLSPACING=0 class=\"blackBorderTable\">");
		response.println("<TR>");
		response.println("<TD NOWRAP ALIGN=RIGHT class=\"blackBorderBgOrange\"><B>No.</B></TD>");
		response.println("<TD NOWRAP class=\"blackBorderBgOrange\"><IMG SRC=\"/syteto/webadmininterface/htdocs/XXXXXX.gif\" WIDTH=18 HEIGHT=1></TD>");
		response.println("<TD NOWRAP class=\"blackBorderBgOrange\"><B>Exec Agent</B></TD>");
		response.println("<TD NOWRAP class=\"blackBorderBgOrange\"><B>Host</B></TD>");
		response.println("<TD NOWRAP class=\"blackBorderBgOrange\"><B>Port</B></TD>");
		response.println("<TD NOWRAP class=\"blackBorderBgOrange\"><B>Protocol</B></TD>");
		response.println("<TD NOWRAP class=\"blackBorderBgOrange\"><B>Status</B></TD>");
		response.println("<TD NOWRAP class=\"blackBorderBgOrange\"><B>License</B></TD>");
		response.println("<TD NOWRAP class=\"blackBorderBgOrange\"><B>Running Users</B></TD>");
		response.println("<TD NOWRAP class=\"blackBorderBgOrange\"><B>Protected</B></TD>");
		response.println("</TR>");


		// perrform ping tests in parallel threads
		Vector<ExecAgentPingThread> vt = new Vector<ExecAgentPingThread>();
		// Only members with connect-data items get a thread; for the others a "corrupted data" row
		// is written at once, so such rows appear above all ping results and are not counted in
		// the No. column.
		for (int i = 0; i < execAgentClusterDataMembers.length; i++) {
			execAgentConnectDataItem = execAgentConnectDataList.getDataItem(execAgentClusterDataMembers[i].getExecAgentId());
			if (execAgentConnectDataItem == null) {
				response.println("<TR>");
				response.println("<TD NOWRAP COLSPAN=9 class=\"blackBorderBgPinkError\">corrupted data</TD>");
				response.println("</TR>");
				continue;
			}

			// Each thread contacts one agent and keeps the version, virtual user info or exception
			// for the result loop to read.
			ExecAgentPingThread execAgentPingThread = new ExecAgentPingThread(execAgentConnectDataItem);
			execAgentPingThread.start();
			vt.addElement(execAgentPingThread);

			// Staggers the thread starts by 100 ms; with 5 members, starting takes about half a
			// second before any result is printed.
			Thread.currentThread().sleep(100);
		}



		// print results
		for (int i = 0; i < vt.size(); i++) {
			// vt holds threads in sorted member order, so the No. column runs 1, 2, 3 over pinged
			// members only.
			ExecAgentPingThread execAgentPingThread = (ExecAgentPingThread) vt.elementAt(i);
			response.println("<TR>");
			response.println("<TD NOWRAP ALIGN=RIGHT class=\"blackBorder\">" + (i + 1) + "</TD>");
			if (!key.isOnlyDemo()) {
				// The key icon links to askAddTicket with this member's id; members with a service
				// provider ticket, or any member in demo mode, get an empty cell instead.
				if (execAgentPingThread.getExecAgentConnectDataItem().getServiceProviderTicket() == null) {
					// no service provider ticket - offer upload or removal of a license ticket
					String linkParam = request.getRequest() + "?action=askAddTicket" + "&selectClusterId=" + selectClusterId + "&selectExecAgentId=" + execAgentPingThread.getExecAgentConnectDataItem().getId();
					response.println("<TD NOWRAP ALIGN=CENTER class=\"blackBorder\"><A HREF=\"" + linkParam + "\"><IMG SRC=\"/syteto/webadmininterface/htdocs/key18x11grau.gif\" WIDTH=18 HEIGHT=11 BORDER=0 TITLE=\"Upload or Delete Exec Agent License Ticket\"></A></TD>");
				}
				else {
					response.println("<TD NOWRAP class=\"blackBorder\">&nbsp;</TD>");
				}
			}
			else {
				response.println("<TD NOWRAP class=\"blackBorder\">&nbsp;</TD>");
			}
			// Description, host, port and protocol come from the local connect-data item, so these
			// cells are written before waiting for the thread.
			response.println("<TD NOWRAP class=\"blackBorder\">" + Lib.toHtmlText(execAgentPingThread.getExecAgentConnectDataItem().getDescription()) + "</TD>");
			response.println("<TD NOWRAP class=\"blackBorder\">" + Lib.toHtmlText(execAgentPingThread.getExecAgentConnectDataItem().getAgentHost()) + "</TD>");
			response.println("<TD NOWRAP class=\"blackBorder\">" + execAgentPingThread.getExecAgentConnectDataItem().getAgentPort() + "</TD>");
			response.println("<TD NOWRAP class=\"blackBorder\">" + ExecAgentConnectDataItem.protocolToString(execAgentPingThread.getExecAgentConnectDataItem().getProtocol()) + "</TD>");

			// Waits at most 30 s for this thread; threads run meanwhile, but n agents that never
			// answer can hold the page up to n × 30 s.
			execAgentPingThread.join(30000);
			// Still alive after the join means the wait timed out; the thread keeps running, and
			// its result is ignored.
			if (execAgentPingThread.isAlive()) {
				// not finished - timontout
				response.println("<TD NOWRAP class=\"blackBorderBgPinkError\">Unreachable (no response)</TD>");
				response.println("<TD NOWRAP class=\"blackBorderBgPinkError\" COLSPAN=2>&nbsp;</TD>");
			}
			else {
				// get data
				String remotePrxVersion = execAgentPingThread.getRemotePrxVersion();
				ExecAgentCmdVirtualUserInfoResult execAgentCmdVirtualUserInfoResult = execAgentPingThread.getVirtualUserInfoResult();
				Exception e = execAgentPingThread.getException();

				// A non-null version marks the agent as reachable; without it an exception is
				// shown if one was recorded, otherwise "???".
				if (remotePrxVersion != null) {
					response.println("<TD NOWRAP class=\"blackBorder\">Reachable: " + Lib.toHtmlText(remotePrxVersion) + "</TD>");

					if (execAgentCmdVirtualUserInfoResult != null) {
						String limitVU = "unlimited VU";
						// A maximum of -1 reads as "unlimited VU"; any other value, for example
						// 50, shows as "max. 50 VU" through Lib.formatInt.
						if (execAgentCmdVirtualUserInfoResult.getMaxConcurrentVirtualUsers() != -1) {
							limitVU = "max. " + Lib.formatInt(execAgentCmdVirtualUserInfoResult.getMaxConcurrentVirtualUsers()) + " VU";
						}
						response.println("<TD NOWRAP class=\"blackBorder\">" + limitVU + "</TD>");
						response.println("<TD NOWRAP class=\"blackBorder\">" + Lib.formatInt(execAgentCmdVirtualUserInfoResult.getRunningVirtualUsers()) + " VU</TD>");
					}
					else {
						response.println("<TD NOWRAP class=\"blackBorderBgPinkError\" COLSPAN=2>&nbsp;</TD>");
					}

				}
				else if (e != null) {
					response.println("<TD NOWRAP class=\"blackBorderBgPinkError\">Unreachable: " + Lib.toHtmlText("" + e) + "</TD>");
					response.println("<TD NOWRAP class=\"blackBorderBgPinkError\" COLSPAN=2>&nbsp;</TD>");
				}
				else {
					response.println("<TD NOWRAP class=\"blackBorderBgPinkError\">???</TD>");
					response.println("<TD NOWRAP class=\"blackBorderBgPinkError\" COLSPAN=2>&nbsp;</TD>");
				}
			}

			// The Protected column reflects the locally stored authorization, not anything the
			// ping returned.
			String protectedStr = "no";
			if (execAgentPingThread.getExecAgentConnectDataItem().getAgentAuthorization() != null) {
				protectedStr = "yes";
			}
			response.println("<TD NOWRAP class=\"blackBorder\">" + protectedStr + "</TD>");

			response.println("</TR>");
		}
		response.println("</TABLE>");

		// An empty cluster still gets the header row, followed by this note.
		if (execAgentClusterDataMembers.length == 0) {
			response.println("<BR>&nbsp;<BR>[ This cluster contains no members ]");
		}


		// html footer
		htmlFooter(response);
	}


	/**
	 * Writes everything up to and including the first rule: head with title, the scripts the
	 * page's links call, and a title bar with the cluster name and Refresh and Close buttons.
	 */
	private void htmlHeader(HttpRequest request,HttpResponse response,ExecAgentClusterData execAgentClusterData) throws IOException {
		response.println("<HTML>");
		response.println("<HEAD>");
		// The EXPIRES value of 0 asks the browser not to reuse a cached copy, so each visit runs
		// the pings again.
		response.println("<META HTTP-EQUIV=\"CONTENT-TYPE\" CONTENT=\"text/html;charset=iso-8859-1\">");
		response.println("<META HTTP-EQUIV=\"EXPIRES\" CONTENT=\"0\">");
		// Cluster names are escaped with Lib.toHtmlText wherever they appear, here and in the
		// title bar.
		response.println("<TITLE>PRX: Test Cluster " + Lib.toHtmlText(execAgentClusterData.getClusterName()) + "</TITLE>");
		response.println("<LINK REL=\"stylesheet\" TYPE=\"text/css\" HREF=\"/syteto/webadmininterface/htdocs/format.css\">");
		response.println("</HEAD>");
		// The body opening comes from SssiGetHtmlBody with link colour attributes; htmlFooter
		// later writes the closing BODY and HTML tags.
		response.println(SssiGetHtmlBody.htmlBody("LINK=\"#0000FF\" VLINK=\"#0000FF\"",request));


		// javascripts
		response.println("<script type=\"text/javascript\">");
		response.println("<!--");
		// Brings this popup to the front when it reloads in a window that is already open.
		response.println("window.focus();");
		response.println("function PopupWindowAboutProxySniffer() {");
		response.println("F = window.open(\"/syteto/webadmininterface/PopupAboutProxySniffer\", \"About\", \"width=620,height=680,resizable=yes,scrollbars=yes\");");		
		response.println("}");
		response.println("function PopupNotImplemented() {");
		response.println("F = window.open(\"/syteto/webadmininterface/htdocs/PopupNotImplemented.html\", \"NotImplemented\", \"width=400,height=200,resizable=yes\");");		
		response.println("}");
		response.println("");
		response.println("function PopupWindowClose() {");
		// Focuses the opener first, if it is still open, so closing the popup returns the user to
		// the page that opened it.
		response.println("if (window.opener && !window.opener.closed) window.opener.focus();");
		response.println("window.close();");
		response.println("}");
		// Called from the help icons next to the ticket form headings.
		response.println("function PopupHelpUploadLicense() {");
		response.println("F = window.open(\"/syteto/webadmininterface/htdocs/helpExecAgentUploadLicense.html\", \"Help\", \"width=530,height=590,resizable=yes,scrollbars=yes\");");		
		response.println("}");
		response.println("// -->");
		response.println("</script>");


		response.println("<TABLE BORDER=0 CELLPADDING=0 CELLSPACING=0><TR>");
		response.println("<TD NOWRAP><A HREF=\"javascript:PopupWindowAboutProxySniffer()\"><IMG SRC=\"/syteto/webadmininterface/htdocs/ProxySnifferWebAdminLogo.gif\" WIDTH=135 HEIGHT=35 BORDER=0 TITLE=\"About Manufacturer, Version and License ...\"></A></TD>");
		response.println("<TD NOWRAP><IMG SRC=\"/syteto/webadmininterface/htdocs/XXXXXX.gif\" WIDTH=25 HEIGHT=1 BORDER=0></TD>");
		response.println("<TD NOWRAP VALIGN=BOTTOM><SPAN CLASS=\"tit\">Test Network Connection to Members of Cluster &quot;" + Lib.toHtmlText(execAgentClusterData.getClusterName()) + "&quot;</SPAN></TD>");
		response.println("<TD NOWRAP WIDTH=100% ALIGN=RIGHT>");
		response.println("<TABLE BORDER=0 CELLPADDING=0 CELLSPACING=0>");
		response.println("<TR>");
		// The Refresh link carries only the cluster id, so reloading drops any action and just
		// runs the pings again.
		response.println("<TD ALIGN=CENTER><A HREF=\"" + request.getRequest() + "?selectClusterId=" + execAgentClusterData.getClusterId() + "\"><IMG SRC=\"/syteto/webadmininterface/htdocs/reload.gif\" TITLE=\"Refresh\" WIDTH=20 HEIGHT=15 BORDER=0></A></TD>");		
		response.println("<TD><IMG SRC=\"/syteto/webadmininterface/htdocs/XXXXXX.gif\" WIDTH=8 HEIGHT=1></TD>");
		response.println("<TD ALIGN=CENTER><A HREF=\"javascript:PopupWindowClose()\"><IMG SRC=\"/syteto/webadmininterface/htdocs/close.gif\" TITLE=\"Close\" WIDTH=18 HEIGHT=18 BORDER=0></A></TD>");
		response.println("<TD><IMG SRC=\"/syteto/webadmininterface/htdocs/XXXXXX.gif\" WIDTH=8 HEIGHT=1></TD>");
		response.println("</TR>");
		response.println("<TR><TD COLSPAN=4><IMG SRC=\"/syteto/webadmininterface/htdocs/XXXXXX.gif\" WIDTH=1 HEIGHT=2></TD></TR>");
		response.println("<TR>");
		response.println("<TD ALIGN=CENTER><SPAN CLASS=\"icontext\">Refresh</SPAN></TD>");
		response.println("<TD><IMG SRC=\"/syteto/webadmininterface/htdocs/XXXXXX.gif\" WIDTH=1 HEIGHT=1></TD>");
		response.println("<TD ALIGN=CENTER><SPAN CLASS=\"icontext\">Close</SPAN></TD>");
		response.println("<TD><IMG SRC=\"/syteto/webadmininterface/htdocs/XXXXXX.gif\" WIDTH=1 HEIGHT=1></TD>");
		response.println("</TR>");
		response.println("</TABLE>");
		response.println("</TD>");

		response.println("</TR></TABLE>");

		response.println("<HR SIZE=1>");

	}

	/**
	 * Closes the tags opened by htmlHeader; it must run last, after the table.
	 */
	private void htmlFooter(HttpResponse response) {
		response.println("</BODY>");
		response.println("</HTML>");
	}


}
