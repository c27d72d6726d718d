package syteto.webadmininterface;

import syteto.execagent.ExecAgentClusterData;
import syteto.execagent.ExecAgentClusterDataMember;
import syteto.execagent.ExecAgentClusterList;
import syteto.execagent.ExecAgentConnectDataItem;
import syteto.execagent.ExecAgentConnectDataList;
import syteto.execagent.ExecAgentImportReader;
import syteto.execagent.ExecAgentTicket;
import syteto.femtowebserver.httpd.HttpdWebletInterface;
import syteto.utils.Lib;
import syteto.utils.ZoneTime;
import java.io.IOException;
import java.io.Reader;
import java.util.Arrays;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.Vector;

/**
 * The web admin interface to configure exec agent connections
 * and exec agent clusters
 */
public class PopupDirectoryNavigatorExecAgentConfigWeblet implements HttpdWebletInterface {

	/**
	 * Renders one service provider ticket as an HTML table with three columns per row. Throws for
	 * any other ticket type.
	 */
	private String displayServiceProviderLicenseTicket(ExecAgentTicket actTicket) {

		// 3 = service provider ticket
		if(actTicket.getTicketType() != 3) {
			// Only type 3 is accepted, so callers must filter tickets before calling.
			throw new java.lang.RuntimeException("no service provider ticket");
		}

		StringBuffer serviceProviderBuffer = new StringBuffer(2048);

		serviceProviderBuffer.append("<TABLE CELLPADDING=" + 3 + " CELLSPACING=" + 1 + " BORDER=" + 1 + " BGCOLOR=\"" + "#95F3AD" + "\">\r\n");

	    // service provider license ticket
		String createDate = ZoneTime.dateToShortString(new Date(actTicket.getTicketCreationTime()), false);

        serviceProviderBuffer.append("<TR>\r\n");
		serviceProviderBuffer.append("<TD NOWRAP><B>Ticket ID:</B> " + actTicket.getTicketNumber() + "</TD>\r\n");
		serviceProviderBuffer.append("<TD NOWRAP><B>Created:</B> " + createDate + "</TD>\r\n");
        serviceProviderBuffer.append("<TD NOWRAP><B>Max Prx Version:</B> " + actTicket.getMaxMajorPrxVersion() + "." + actTicket.getMaxMinorPrxVersion() + "</TD>\r\n");
		serviceProviderBuffer.append("</TR>\r\n");

		if(actTicket.isExtraBilledTicket()) {
	      // extra billed / reseller id
	      serviceProviderBuffer.append("<TR BGCOLOR=\"" + "#DCFFE5" + "\">\r\n");
	      serviceProviderBuffer.append("<TD NOWRAP COLSPAN=3><B><FONT COLOR=\"RED\">Extra Billed:</B></FONT> yes&nbsp;&nbsp;(reseller Id = " + actTicket.getExtraBilledTicketResellerId() + ")</TD>\r\n");
	      serviceProviderBuffer.append("</TR>\r\n");
      }

		// ticket type
		String serviceProviderName = actTicket.getTicketServiceProvider();
		if(serviceProviderName.length() == 0) {
			serviceProviderName = "-----";
		}

      	serviceProviderBuffer.append("<TR>\r\n");
		serviceProviderBuffer.append("<TD NOWRAP><B>Ticket Type:</B> " + ExecAgentTicket.ticketTypeToString(actTicket.getTicketType()) + "</TD>\r\n");

			// Keeps this row at three columns: the provider cell spans two when there is no
			// cluster name cell, and one when there is.
			int tdColSpan = 2;
			if(actTicket.getExecAgentClusterName().length() > 0) {
				tdColSpan = 1;
			}
		serviceProviderBuffer.append("<TD NOWRAP COLSPAN=" + tdColSpan + "><B>Ticket Service Provider:</B> " + Lib.toHtmlText(serviceProviderName) + "</TD>\r\n");

			if(actTicket.getExecAgentClusterName().length() > 0) {
				serviceProviderBuffer.append("<TD NOWRAP><B>Service Cluster Name:</B> " + Lib.toHtmlText(actTicket.getExecAgentClusterName()) + "</TD>\r\n");
			}
		serviceProviderBuffer.append("</TR>\r\n");

		// ticket start date
	    String ticketStartDate = "[no start date]";
		if(actTicket.hasRestrictTicketStartDate()) {
		    // The month value both indexes MONTH_SHORT_STRING and is passed to GregorianCalendar,
		    // which counts months from 0, so it must be 0-based.
		    ticketStartDate = "" + actTicket.getTicketStartDay() + " " + ZoneTime.MONTH_SHORT_STRING[actTicket.getTicketStartMonth()] + " " + actTicket.getTicketStartYear();
	    }
		// ticket end date
	    String ticketEndDate = "never";
	    String endDateBgColor = "";

		if(actTicket.hasRestrictTicketEndDate()) {
	      	ticketEndDate = "" + actTicket.getTicketEndDay() + " " + ZoneTime.MONTH_SHORT_STRING[actTicket.getTicketEndMonth()] + " " + actTicket.getTicketEndYear();

		    // Set to 23:59:59 so the ticket counts as valid for its whole last day. The cell turns
		    // red only after that moment has passed.
		    GregorianCalendar endGc = new GregorianCalendar(actTicket.getTicketEndYear(),actTicket.getTicketEndMonth(),actTicket.getTicketEndDay(),23,59,59);
	      	GregorianCalendar currentGc = ZoneTime.getGregorianCalendar(ZoneTime.currentDate(), ZoneTime.getDefaultTimeZone());
														// 1 = c1 > c2				0 = c1 == c2			-1 = c1 < c2
			if(endGc.compareTo(currentGc) < 0) {		// negative value c1 < c2 --> ticket end date < current date
				endDateBgColor = " BGCOLOR=\""+ "#EEA9A9" + "\"";
			}
		}

      	serviceProviderBuffer.append("<TR>\r\n");
		serviceProviderBuffer.append("<TD NOWRAP><B>Ticket Start Date:</B> " + Lib.toHtmlText(ticketStartDate) + "</TD>\r\n");
		serviceProviderBuffer.append("<TD NOWRAP COLSPAN=2" + endDateBgColor + "><B>Ticket End Date:</B> " + Lib.toHtmlText(ticketEndDate) + "</TD>\r\n");
		serviceProviderBuffer.append("</TR>\r\n");

		// The host is HTML-escaped because it comes from the ticket. An empty host means the
		// ticket is not bound to one host.
		String boundToIpHost = "&quot;" + Lib.toHtmlText(actTicket.getExecAgentIpOrHost()) + "&quot;";
		if(actTicket.getExecAgentIpOrHost().length() == 0) {
			boundToIpHost = "<FONT COLOR=\"RED\">generic</FONT>";
		}

		String boundToPort = "" + actTicket.getExecAgentPort();
		if(actTicket.getExecAgentPort() == -1) {		// ticket is not attached to a single port, it is valid for all ports
			boundToPort = "<FONT COLOR=\"RED\">any port(s)</FONT>";
		}

	    serviceProviderBuffer.append("<TR>\r\n");
		serviceProviderBuffer.append("<TD NOWRAP><B>Bound to Host:</B> " + boundToIpHost + "</TD>\r\n");
		serviceProviderBuffer.append("<TD NOWRAP COLSPAN=2><B>Bound to Exec Agent Port:</B> " + boundToPort + "</TD>\r\n");
		serviceProviderBuffer.append("</TR>\r\n");

		// max users
		String maxUsers = "" + actTicket.getMaxUsers();
		if(actTicket.getMaxUsers() == -1) {
			maxUsers = "<FONT COLOR=\"RED\">unlimited</FONT>";
		}

		// max test duration minutes
		String maxTestDuration = "unlimited";
		if(actTicket.getMaxTestDuration() != -1) {
			// The stored duration is divided by 60 for display in minutes. -1 means no limit.
			maxTestDuration = "" + actTicket.getMaxTestDuration() / 60 + " minutes per job";
		}

		// max cum. traffic
		String maxCumulatedTraffic = "unlimited";
		// Any value of zero or below shows as unlimited, not only -1.
		if(actTicket.getMaxCumulatedTraffic() > 0.0f) {
			maxCumulatedTraffic = "" + actTicket.getMaxCumulatedTraffic() + " MB";
		}

	    serviceProviderBuffer.append("<TR>\r\n");
		serviceProviderBuffer.append("<TD NOWRAP><B>Max Users:</B> " + maxUsers + "</TD>\r\n");
		serviceProviderBuffer.append("<TD NOWRAP><B>Max Test Duration:</B> " + maxTestDuration + "</TD>\r\n");
		serviceProviderBuffer.append("<TD NOWRAP><B>Max Cumulated Traffic:</B> " + maxCumulatedTraffic + "</TD>\r\n");
		serviceProviderBuffer.append("</TR>\r\n");

	   // issued for company name
       serviceProviderBuffer.append("<TR>\r\n");
       serviceProviderBuffer.append("<TD NOWRAP COLSPAN=3><B>Issued For Company:</B> " + Lib.toHtmlText(actTicket.getIssuedForCompany()) + "</TD>\r\n");
	   serviceProviderBuffer.append("</TR>\r\n");

	   serviceProviderBuffer.append("<TR>\r\n");
	   serviceProviderBuffer.append("<TD NOWRAP COLSPAN=3><B>Ticket Comment:</B> " + Lib.toHtmlText(actTicket.getComment()) + "</TD>\r\n");
	   serviceProviderBuffer.append("</TR>\r\n");

	  serviceProviderBuffer.append("</TABLE>\r\n");

	  return serviceProviderBuffer.toString();
   	}

   	/**
   	 * Returns the attribute that preselects an OPTION, or an empty string.
   	 */
   	private static String selected(boolean expr) {
   		if(expr == true) {
   			return " SELECTED";
   		}
   		return "";
   	}

   	private static String selectExportCluster(ExecAgentClusterData[] clusterArray, String selectName, long selectedClusterId) {

   		StringBuffer selectBuffer = new StringBuffer();

		// Focusing the list checks the second exportOption radio button, so the page must contain
		// a form named exportForm with that radio group.
		selectBuffer.append("<SELECT NAME=\"" + selectName + "\" SIZE=\"1\" onFocus=\"document.exportForm.exportOption[1].checked=true;\">");
		for(int i=0;i<clusterArray.length;i++) {
			selectBuffer.append("<OPTION VALUE=\"" + clusterArray[i].getClusterId() + "\"" + selected(selectedClusterId == clusterArray[i].getClusterId()) + ">" + Lib.toHtmlText(clusterArray[i].getClusterName()) + "</OPTION>");
		}
		selectBuffer.append("</SELECT>");

		return selectBuffer.toString();
   	}

   	/**
   	 * Option values 1 and 2 are the sort order codes read back from the form.
   	 */
   	private static String selectExecAgentSortOrder(String selectName, int sortOrder) {
   		StringBuffer selectBuffer = new StringBuffer();

		// 1 = sort by description, 2 = sort by host
		selectBuffer.append("<SELECT NAME=\"" + selectName + "\" SIZE=\"1\">");
		selectBuffer.append("<OPTION VALUE=\"1\"" + selected(sortOrder == 1) + ">by Description</OPTION>");
		selectBuffer.append("<OPTION VALUE=\"2\"" + selected(sortOrder == 2) + ">by Host</OPTION>");
		selectBuffer.append("</SELECT>");

		return selectBuffer.toString();
   	}

	/**
	 * Turns a wildcard pattern into a regex: * becomes .*, ? becomes . and . is escaped. All other
	 * characters, including regex metacharacters, are copied unchanged. For example, "web?.*"
	 * becomes "web.\..*".
	 */
	public static String convertPatternToRegex(String patternString) {
		StringBuffer buffer = new StringBuffer();

		for(int i=0;i<patternString.length();i++) {

			char actChar = patternString.charAt(i);

			if(actChar == '*') {
				buffer.append(".*");
			} else if(actChar == '?') {
				buffer.append(".");
			} else if(actChar == '.') {
				buffer.append("\\.");
			} else {
				buffer.append(actChar);
			}
		}

		return buffer.toString();
	}

	// ##################################################################################################################

	public static void importNetworkConfiguration(Reader inputReader) throws IOException {

		// first parse the configuration file
		ExecAgentImportReader importReader = new ExecAgentImportReader(inputReader);
		// The whole file is parsed before either database is read or changed.
		importReader.execute();

		// #### get exec agent reference database
		ExecAgentConnectDataList dataItemList = new ExecAgentConnectDataList();
		ExecAgentConnectDataList.readFromDisk(dataItemList);

		// #### get exec agent cluster database
		ExecAgentClusterList clusterList = new ExecAgentClusterList();
		ExecAgentClusterList.readFromDisk(clusterList);

		// do_delete_all_exec_agents
		if(importReader.getDoDeleteAll() == true) {
			// delete all clusters
			clusterList.removeAllClusters();
			// The cluster file is written at once, so deleted clusters are gone even if a later
			// step fails.
			clusterList.writeToTextFile();

			// delete all exec agent connect data items (exec agent refer db)
			dataItemList.deleteAllDataItems();
		}

		// delete exec agents, remove them also from clusters
		boolean needToWriteClusterDb = false;
		// Entries are matched by getDataItems, so one entry can delete several agents. Each
		// deleted id is also removed from every cluster so no cluster keeps a member that no
		// longer exists.
		Vector deleteExecAgentVector = importReader.getDeleteExecAgentVector();
		for(int i=0;i<deleteExecAgentVector.size();i++) {
			String delImportEntry = (String)deleteExecAgentVector.elementAt(i);

			// check if this exec agent exists
			ExecAgentConnectDataItem[] deleteDataItemList = dataItemList.getDataItems(delImportEntry);
			for(int j=0;j<deleteDataItemList.length;j++) {
				// exec agent found, delete it from exec agent data db
				dataItemList.deleteDataItem(deleteDataItemList[j].getId());
				// remove it from clusters (if assigned)
				clusterList.removeExecAgentFromClusters(deleteDataItemList[j].getId());
				needToWriteClusterDb = true;
			}
		}
		// The cluster file is written once, after all deletions, and only if something was
		// removed.
		if(needToWriteClusterDb == true) {
			clusterList.writeToTextFile();
		}

		// delete clusters
		needToWriteClusterDb = false;
		Vector deleteClusterVector = importReader.getDeleteClusterVector();
		for(int i=0;i<deleteClusterVector.size();i++) {
			String delImportEntry = (String)deleteClusterVector.elementAt(i);

			ExecAgentClusterData[] clusterArray = clusterList.getClusters(delImportEntry);

			for(int j=0;j<clusterArray.length;j++) {
				// delete cluster
				clusterList.removeCluster(clusterArray[j].getClusterId());
				// we need to write clusterDB to disk
				needToWriteClusterDb = true;
			}
		}
		if(needToWriteClusterDb == true) {
			clusterList.writeToTextFile();
		}

		// add exec agents
		Vector addExecAgentVector = importReader.getAddExecAgentVector();
		for(int i=0;i<addExecAgentVector.size();i++) {
			ExecAgentConnectDataItem actImportDataItem = (ExecAgentConnectDataItem)addExecAgentVector.elementAt(i);

			// sanity check, check if all fields have a valid value
			// check for description, agent host and port to be filled out
			if(actImportDataItem.getDescription().trim().length() == 0) {
				continue;  // skip item
			}

			if(actImportDataItem.getAgentHost().trim().length() == 0) {
				continue;
			}

			ExecAgentConnectDataItem aDataItem = null;
		    // Items need a non-blank description, a non-blank host and a port from 1 to 65535.
		    // Other items are skipped without notice.
		    if(actImportDataItem.getAgentPort() > 0 && actImportDataItem.getAgentPort() < 65536) {
		    } else {
		    	continue;  // skip item
		    }
		    aDataItem = actImportDataItem;

			// check if update or add
			ExecAgentConnectDataItem dataIten = dataItemList.getDataItem(actImportDataItem.getAgentHost());
			// An existing agent is matched by host. It keeps its database id, so cluster
			// memberships that refer to that id stay valid.
			if(dataIten != null) {	// update
				actImportDataItem.setId(dataIten.getId());			// set ID of database record to be updated
				dataItemList.updateDataIten(actImportDataItem);
				continue;
			} else {	// do add
				// generate unique id
				HashMap dataIdMap = dataItemList.getDataItemListIdMap();
			 	// New ids start from the current time in milliseconds and count up until they are
			 	// not already in the id map.
			 	aDataItem.setId(System.currentTimeMillis());
			 	// if there is already the same id in database, generate a new one ...
			      while(dataIdMap.containsKey(new Long(aDataItem.getId()))) {
			        aDataItem.setId(aDataItem.getId() + 1);
			      }
			    // add item to exec agent db
			    dataItemList.addDataItem(aDataItem);
			}
		}

		// add clusters and cluster members
		boolean addedClusters = false;
		HashMap clusterMap = importReader.getAddClusterMap();
		// This map is taken after the agents are added, so clusters in the same import can refer
		// to agents added just above.
		HashMap descriptionMap = dataItemList.getDataItemListDescriptionMap();

		// sort cluster names
		String[] emptyStringArray = new String[0];
		// Names are sorted case-insensitively so clusters are processed in a fixed order. Blank
		// names are skipped.
		String[] sortedClusterNames = (String[])clusterMap.keySet().toArray(emptyStringArray);
		Arrays.sort(sortedClusterNames,String.CASE_INSENSITIVE_ORDER);

		for(int i=0;i<sortedClusterNames.length;i++) {

			if(sortedClusterNames[i].trim().length() == 0) {
				continue;
			}
			addedClusters = true;

			ExecAgentClusterData existingCluster = clusterList.getCluster(sortedClusterNames[i]);
			// An existing cluster keeps its id, but all of its members are replaced by the
			// imported ones.
			if(existingCluster != null) {
				// clear all cluster members
				existingCluster.removeAllMembers();

				// add new cluster members

				HashMap importClusterMap = (HashMap)clusterMap.get(sortedClusterNames[i]);

				// sort member names
				String[] emptyStringArray1 = new String[0];
				String[] sortedHostNames = (String[])importClusterMap.keySet().toArray(emptyStringArray1);
				Arrays.sort(sortedHostNames,String.CASE_INSENSITIVE_ORDER);

				for(int j=0;j<sortedHostNames.length;j++) {
					// Member names are looked up by agent description. Names with no matching
					// agent are dropped without notice.
					ExecAgentConnectDataItem memberDbData = (ExecAgentConnectDataItem)descriptionMap.get(sortedHostNames[j]);
					if(memberDbData != null) {		// exec agent found
						// add it to the cluster
						ExecAgentClusterDataMember actClusterMember = new ExecAgentClusterDataMember(existingCluster.getClusterId(), memberDbData.getId(), ((Float)importClusterMap.get(sortedHostNames[j])).floatValue());
						existingCluster.addMember(actClusterMember);
					}
				}

			} else {	// cluster not found, generate a new one
				// first create a new empty and temp. cluster
				ExecAgentClusterData newCluster = new ExecAgentClusterData(System.currentTimeMillis(), sortedClusterNames[i]);
				// Counts the clock-based id up until no existing cluster uses it.
				while(clusterList.getCluster(newCluster.getClusterId()) != null) {
					newCluster.setClusterId(newCluster.getClusterId() + 1);
				}

				// fill cluster with members
				HashMap importClusterMap = (HashMap)clusterMap.get(sortedClusterNames[i]);

				// sort member names
				String[] emptyStringArray1 = new String[0];
				String[] sortedHostNames = (String[])importClusterMap.keySet().toArray(emptyStringArray1);
				Arrays.sort(sortedHostNames,String.CASE_INSENSITIVE_ORDER);

				for(int j=0;j<sortedHostNames.length;j++) {
					ExecAgentConnectDataItem memberDbData = (ExecAgentConnectDataItem)descriptionMap.get(sortedHostNames[j]);
					if(memberDbData != null) {		// exec agent found
						// add it to the cluster
						ExecAgentClusterDataMember actClusterMember = new ExecAgentClusterDataMember(newCluster.getClusterId(), memberDbData.getId(), ((Float)importClusterMap.get(sortedHostNames[j])).floatValue());
						newCluster.addMember(actClusterMember);
					}
				}

				// now add new cluster to database
				clusterList.addCluster(newCluster);
			}
		}

		// save cluster database to disk
		if(addedClusters) {
			// The file is written only if at least one non-blank cluster name was processed.
			clusterList.writeToTextFile();
		}

		// #####################################################
		// publish the updated exec agent list

		WebAdmin.setExecAgentConnectDataList(dataItemList);
		// The stored agent id is cleared because the agent it refers to may have been deleted or
		// renumbered by this import.
		WebAdminHashtable.removeAttribute("LoadTestExecAgentId");

		importReader.close();
	}
}
