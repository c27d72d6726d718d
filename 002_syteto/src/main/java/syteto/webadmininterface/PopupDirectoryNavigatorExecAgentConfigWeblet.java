/*
 * Serves the popup page for Exec Agent connection entries. From it the user can list, add, edit,
 * duplicate, delete, import, export and test agents, keep their cluster memberships in step,
 * manage license tickets and turn access protection on the agents on or off. Each request enters
 * execute, which first applies any state-changing action to the agent list and cluster list read
 * from disk. That step may rewrite the action value. execute then writes the page header, the
 * sorted agent table and a cluster iframe, and finishes with either one action panel that closes
 * the page or the add/modify form. The sort order and the selected agent id live across requests
 * in WebAdminHashtable. Changed agent lists are handed to WebAdmin.setExecAgentConnectDataList,
 * and cluster changes are saved with writeToTextFile. importNetworkConfiguration applies a parsed
 * import file to both lists in a fixed order: deletes first, then adds.
 */
package syteto.webadmininterface;

import syteto.execagent.ExecAgentClusterData;
import syteto.execagent.ExecAgentClusterDataMember;
import syteto.execagent.ExecAgentClusterList;
import syteto.execagent.ExecAgentCmdLogResult;
import syteto.execagent.ExecAgentCmdVirtualUserInfoResult;
import syteto.execagent.ExecAgentConnectDataItem;
import syteto.execagent.ExecAgentConnectDataList;
import syteto.execagent.ExecAgentNetCmd;
import syteto.execagent.ExecAgentTicket;
import syteto.femtowebserver.httpd.HttpRequest;
import syteto.femtowebserver.httpd.HttpResponse;
import syteto.femtowebserver.httpd.HttpUploadFile;
import syteto.femtowebserver.httpd.HttpdProperties;
import syteto.femtowebserver.httpd.HttpdWebletInterface;
import syteto.keymanager.common.Key;
import syteto.proxysniffer.ProxySnifferSettings;
import syteto.utils.Lib;
import syteto.utils.ZoneTime;

import java.io.ByteArrayInputStream;
import java.io.EOFException;
import java.io.InputStreamReader;
import java.net.ConnectException;
import java.util.Date;
import java.util.HashMap;
import java.util.Vector;
import java.util.regex.Pattern;
import syteto.execagent.ExecAgentTicketLoader;
import syteto.utils.Base64Encoder;
import java.io.IOException;
import java.util.GregorianCalendar;
import syteto.execagent.ExecAgentImportReader;
import java.io.Reader;
import java.util.Arrays;

/**
 * The only instance field is key. Everything that belongs to one request is held in execute's
 * local variables or in WebAdminHashtable, so the methods below share no per-request fields.
 */
public class PopupDirectoryNavigatorExecAgentConfigWeblet implements HttpdWebletInterface
{
    /**
     * Read from the settings class when the weblet object is built. Only isOnlyDemo is used here.
     * A demo key swaps the ticket upload form for a notice and adds the extra logo to the header.
     */
    Key key = ProxySnifferSettings.key;
    
    // export options
    public static final int EXPORT_ALL                = 1;
    /**
     * Posted by the exportOption radio buttons of the export dialog. EXPORT_ALL is preselected.
     * This value is offered only when at least one cluster exists, because its selector needs a
     * first cluster to preselect.
     */
    public static final int EXPORT_ONE_CLUSTER        = 2;

    // displayed sort order on Exec Agent list
    public static final int EXECA_AGENT_SORT_ORDER_ID          = 0;
    /**
     * Codes are stored in WebAdminHashtable and sent in the column sort links. execute keeps only
     * DESCRIPTION and HOSTNAME, so the ID code, once stored, is replaced by DESCRIPTION and never
     * orders the list.
     */
    public static final int EXECA_AGENT_SORT_ORDER_DESCRIPTION = 1;
    public static final int EXECA_AGENT_SORT_ORDER_HOSTNAME    = 2;
    
    
    /**
     * Handles one request in three phases. Phase one reads the form fields and applies add,
     * update, duplicateExecAgentDo, updateLoadFactor, delete or modify; update rewrites the action
     * to modify, and delete clears it. Phase two writes the header and any full-width dialog for
     * multiple delete, export or import. Phase three renders the agent table and the cluster
     * iframe, then either one action panel, which writes the footer and returns, or the add/modify
     * form at the end.
     */
    public void execute(HttpRequest request, HttpResponse response, HttpdProperties properties) throws Exception
    {
        // These locals start as the submitted form fields. The delete and modify branches
        // overwrite them from the stored agent, and the add/modify form at the end prints whatever
        // they hold at that point.
        long execAgentId;
        String execAgentDescription;
        String execAgentHost;
        int execAgentPort;
        int execAgentProtocol;
        String execAgentUsername;
        String execAgentPassword;
        String execAgentProxyHost;
        int execAgentProxyPort;
        String execAgentProxyAuthUsername;
        String execAgentProxyAuthPassword;
        ExecAgentConnectDataList dataList;
        ExecAgentConnectDataItem dataItem;
        ExecAgentConnectDataItem[] dataItemList;
        ExecAgentConnectDataItem[] sortedDataItemList;
        ExecAgentConnectDataItem[] filteredDataItemList;
        int sortOrder;
        // Selects which branches run. Several branches reassign it, so branches later in the same
        // request see a different action than the one the browser sent.
        String action = request.getParameterString("action");

        // --- general ---
        
        // get DataItemId; it is converted to long as internal representation
        execAgentId = -1; 
        // -1 stands for no selected agent. Long.valueOf throws NumberFormatException for a
        // non-numeric itemId, and that exception leaves execute.
        String agentIdAsString = request.getParameter("itemId");
        if (agentIdAsString != null)
            execAgentId = Long.valueOf(agentIdAsString).longValue();
        
        // Values are trimmed, so uniqueness checks and stored entries ignore leading and trailing
        // spaces: " web01 " is stored and compared as "web01".
        execAgentDescription = request.getParameterString("description").trim();
        execAgentHost = request.getParameterString("host").trim();
        execAgentPort = request.getParameterAsInt("port");
        // A result of -1 from getParameterAsInt is treated as "not given". The port then falls
        // back to 7993 and the protocol to 1, and these defaults are also what the add form shows
        // on a plain page load.
        if (execAgentPort == -1)
            execAgentPort = 7993; // default: Exec Agent port
        execAgentProtocol = request.getParameterAsInt("protocol"); 
        if (execAgentProtocol == -1)
            execAgentProtocol = 1; // default protocol
        execAgentUsername = request.getParameterString("username").trim();
        execAgentPassword = request.getParameterString("password").trim();
        execAgentProxyHost = request.getParameterString("proxyHost").trim();
        // The proxy port can stay -1. The add and update branches set a proxy only when this port
        // lies in 1..65535 and a proxy host is also given.
        execAgentProxyPort = request.getParameterAsInt("proxyPort");
        execAgentProxyAuthUsername = request.getParameterString("proxyAuthUsername").trim();
        execAgentProxyAuthPassword = request.getParameterString("proxyAuthPassword").trim();
        // sort order
        sortOrder = request.getParameterAsInt("execAgentConfigSelectedSortOrder");
        // A sort order sent by a column header link is stored for later requests. Requests without
        // that parameter reuse the stored value.
        if (sortOrder != -1)
            WebAdminHashtable.putInt("execAgentConfigSelectedSortOrder", sortOrder);
        // sort order saved in session persistent storage ?
        sortOrder = WebAdminHashtable.getInt("execAgentConfigSelectedSortOrder", EXECA_AGENT_SORT_ORDER_DESCRIPTION);
        // Only 1 (description) and 2 (host) survive this check. A stored 0 or any other value
        // becomes 1, and 1 is also the default when nothing was stored yet.
        if (sortOrder != EXECA_AGENT_SORT_ORDER_DESCRIPTION && sortOrder != EXECA_AGENT_SORT_ORDER_HOSTNAME)
            sortOrder = EXECA_AGENT_SORT_ORDER_DESCRIPTION;
            
        
        // --- add or update ---
        
        // add new data set (Exec Agent)
        if (action.equalsIgnoreCase("add"))
        {
            // check input
            if (!(execAgentHost.length() > 0 &&
                  execAgentDescription.length() > 0 &&
                  execAgentPort > 0 && execAgentPort < 65536))
            {
                // Error pages write their own header and footer and return before anything is
                // changed. The Continue form posts no action field, so the next request shows the
                // default list and add form.
                htmlHeader(request, response);
                response.println("<IMG SRC=\"/syteto/webadmininterface/htdocs/XXXXXX.gif\" WIDTH=1 HEIGHT=14><BR>");
                response.println("<B><FONT COLOR=\"RED\">Input Error: incomplete Exec Agent data</FONT></B><BR>");
                response.println("<IMG SRC=\"/syteto/webadmininterface/htdocs/XXXXXX.gif\" WIDTH=1 HEIGHT=4><BR>");
                response.println("<FORM style=\"display: inline\" ACTION=\"" + request.getRequest() + "\" METHOD=\"POST\">");
                response.println("<INPUT TYPE=SUBMIT VALUE=\"Continue\">");
                response.println("</FORM>");
                htmlFooter(response);
                return;
            }
            
            // check for double description (unique)
            dataList = new ExecAgentConnectDataList();
            // The list is reread from disk, so the uniqueness check sees the descriptions
            // currently stored. A description that getDataItem finds rejects the add.
            ExecAgentConnectDataList.readFromDisk(dataList);
            if (dataList.getDataItem(execAgentDescription) != null)
            {
                htmlHeader(request, response);
                response.println("<IMG SRC=\"/syteto/webadmininterface/htdocs/XXXXXX.gif\" WIDTH=1 HEIGHT=14><BR>");
                response.println("<B><FONT COLOR=\"RED\">Input Error: another Exec Agent with the same Description is already defined - choose a different Description</FONT></B><BR>");
                response.println("<IMG SRC=\"/syteto/webadmininterface/htdocs/XXXXXX.gif\" WIDTH=1 HEIGHT=4><BR>");
                response.println("<FORM style=\"display: inline\" ACTION=\"" + request.getRequest() + "\" METHOD=\"POST\">");
                response.println("<INPUT TYPE=SUBMIT VALUE=\"Continue\">");
                response.println("</FORM>");
                htmlFooter(response);                
                return;
            }

            // add data item in to current dataList and update internal list
            dataItem = new ExecAgentConnectDataItem(execAgentDescription, execAgentHost, execAgentPort, execAgentProtocol, execAgentUsername, execAgentPassword);
            // A proxy is applied only when a host is given and the port lies in 1..65535.
            // Otherwise the item stays a direct connection, and any proxy username or password
            // typed in is not stored.
            if (execAgentProxyHost.length() > 0 && execAgentProxyPort > 0 && execAgentProxyPort < 65536) // proxy enabled ?
            {
                // Empty proxy credentials are turned into null before they reach setProxy, so a
                // proxy without authentication gets null for both values rather than empty
                // strings.
                String proxyUsername = new String(execAgentProxyAuthUsername);
                if (proxyUsername.length() == 0)
                    proxyUsername = null; // no user name for proxy authentication        
                String proxyPassword = new String(execAgentProxyAuthPassword);
                if (proxyPassword.length() == 0)
                    proxyPassword = null; // no password for proxy authentication        
                dataItem.setProxy(execAgentProxyHost, execAgentProxyPort, proxyUsername, proxyPassword); 
            }
            // The new item goes into the freshly read list. The following call publishes the whole
            // list, replacing the previously published one.
            dataList.addDataItem(dataItem);
            // the updated dataItemList must now stored in the servlet context
            WebAdmin.setExecAgentConnectDataList(dataList);
            
            // add Exec Agent to selected clusters
            boolean clustersModified = false;
            // Each ticked cluster box arrives as addExecAgentToClusterId_<index>, with the cluster
            // id as its value. Browsers do not send unticked checkboxes, so only chosen clusters
            // show up among the parameter names.
            ExecAgentClusterList clusterList = new ExecAgentClusterList();
            ExecAgentClusterList.readFromDisk(clusterList);
            String[] reqParmList = request.getParameterNames();
            for (int i=0; i<reqParmList.length; i++)
            {
                if (reqParmList[i].startsWith("addExecAgentToClusterId_"))
                {
                    // is cluster selected ?
                    long clusterId = request.getParameterAsLong(reqParmList[i]);
                    // -1 is skipped, and so is an id that getCluster no longer finds, for example
                    // a cluster removed in another window after the form was drawn.
                    if (clusterId != -1)
                    {
                        // select cluster from list
                        ExecAgentClusterData clusterData = clusterList.getCluster(clusterId);
                        if (clusterData != null)
                        {
                            // add Exec Agent to that cluster
                            ExecAgentClusterDataMember clusterDataMember = new ExecAgentClusterDataMember(clusterId, dataItem.getId(), dataItem.getLoadFactor());
                            // The member takes the new agent's id and load factor. Members keep
                            // their own load factor value, and the updateLoadFactor branch below
                            // updates it separately.
                            clusterData.addMember(clusterDataMember);
                            // The flag makes the cluster file get written once after the loop, and
                            // only when at least one cluster gained a member.
                            clustersModified = true;
                        }
                    }
                }
            }
            // write modified clusters to disk
            if (clustersModified)
                clusterList.writeToTextFile();
            
            // select added Exec Agent
            execAgentId = dataItem.getId();            
        }
         
        
        // update existing data set (Exec Agent), only if host and port are valid
        if (action.equalsIgnoreCase("update") &&
            execAgentHost.length() > 0 &&
            execAgentPort > 0 && execAgentPort < 65536)
        {
            // check if new description is not unique
            dataList = new ExecAgentConnectDataList();
            // This branch runs only with a non-empty host and a port in 1..65535. If either is
            // invalid, nothing is stored and the action stays update. Update is not modify, so the
            // form at the end appears in add mode, holding the submitted values.
            ExecAgentConnectDataList.readFromDisk(dataList);
            
            // the description must be set
            if (execAgentDescription.length() == 0)
            {
                htmlHeader(request, response);
                response.println("<IMG SRC=\"/syteto/webadmininterface/htdocs/XXXXXX.gif\" WIDTH=1 HEIGHT=14><BR>");
                response.println("<B><FONT COLOR=\"RED\">Input Error: The Exec Agent must have a Description</FONT></B><BR>");
                response.println("<IMG SRC=\"/syteto/webadmininterface/htdocs/XXXXXX.gif\" WIDTH=1 HEIGHT=4><BR>");
                response.println("<FORM style=\"display: inline\" ACTION=\"" + request.getRequest() + "\" METHOD=\"POST\">");
                response.println("<INPUT TYPE=SUBMIT VALUE=\"Continue\">");
                response.println("</FORM>");
                htmlFooter(response);                
                return;
            }
            
            // check if description is a duplicate
            boolean doubleDescription = false;
            dataItemList = dataList.getDataItemList();
            for (int i=0; i<dataItemList.length; i++)
            {
                // The record with the same id is skipped, so saving an agent under its unchanged
                // description passes. compareTo makes the match case-sensitive: "Web" and "web"
                // count as different descriptions.
                if (dataItemList[i].getDescription().compareTo(execAgentDescription) == 0 && dataItemList[i].getId() != execAgentId)
                {
                    doubleDescription = true;
                    break;
                }
            }
            
            if (doubleDescription)
            {
                htmlHeader(request, response);
                response.println("<IMG SRC=\"/syteto/webadmininterface/htdocs/XXXXXX.gif\" WIDTH=1 HEIGHT=14><BR>");
                response.println("<B><FONT COLOR=\"RED\">Input Error: another Exec Agent with the same Description is already defined - choose a different Description</FONT></B><BR>");
                response.println("<IMG SRC=\"/syteto/webadmininterface/htdocs/XXXXXX.gif\" WIDTH=1 HEIGHT=4><BR>");
                response.println("<FORM style=\"display: inline\" ACTION=\"" + request.getRequest() + "\" METHOD=\"POST\">");
                response.println("<INPUT TYPE=SUBMIT VALUE=\"Continue\">");
                response.println("</FORM>");
                htmlFooter(response);                
                return;
            }
            else // update must now performed
            {
                // add data item in to current dataList and update internal list
                dataItem = new ExecAgentConnectDataItem(execAgentDescription, execAgentHost, execAgentPort, execAgentProtocol, execAgentUsername, execAgentPassword);
                // The rebuilt item gets the id of the record being edited before it replaces that
                // record through updateDataIten.
                dataItem.setId(execAgentId);
                if (execAgentProxyHost.length() > 0 && execAgentProxyPort > 0 && execAgentProxyPort < 65536) // proxy enabled ?
                {
                    String proxyUsername = new String(execAgentProxyAuthUsername);
                    if (proxyUsername.length() == 0)
                        proxyUsername = null; // no user name for proxy authentication
                    String proxyPassword = new String(execAgentProxyAuthPassword);
                    if (proxyPassword.length() == 0)
                        proxyPassword = null; // no password for proxy authentication        
                    dataItem.setProxy(execAgentProxyHost, execAgentProxyPort, proxyUsername, proxyPassword); 
                }

                // The service provider ticket and the load factor are not form fields. They are
                // taken from the stored record so the edit carries them over instead of losing
                // them.
                dataItem.setServiceProviderTicket(dataList.getDataItem(execAgentId).getServiceProviderTicket());                    
                dataItem.setLoadFactor(dataList.getDataItem(execAgentId).getLoadFactor());

                dataList.updateDataIten(dataItem);
                // the updated dataItemList must now stored in the servlet context
                WebAdmin.setExecAgentConnectDataList(dataList);
                
                // Switching to modify makes the modify branch below reload the saved record. The
                // page then shows the same agent highlighted, with the form still in modify mode.
                action = "modify";
            }                    
        }
        
        
        // double Exec Agent
        if (action.equalsIgnoreCase("duplicateExecAgentDo"))
        {
            String newAgentDescription = request.getParameterString("newDescription").trim();
            // Only the value 1 counts as ticked. The menu offers this checkbox only when the
            // source agent belongs to at least one cluster.
            boolean doubleClusterMember = request.getParameterAsInt("doubleClusterMember") == 1 ? true : false;
            
            // check if new description is not unique
            dataList = new ExecAgentConnectDataList();
            ExecAgentConnectDataList.readFromDisk(dataList);
            
            // the new description must be set
            if (newAgentDescription.length() == 0)
            {
                htmlHeader(request, response);
                response.println("<IMG SRC=\"/syteto/webadmininterface/htdocs/XXXXXX.gif\" WIDTH=1 HEIGHT=14><BR>");
                response.println("<B><FONT COLOR=\"RED\">Input Error: The duplicated Exec Agent must have a Description</FONT></B><BR>");
                response.println("<IMG SRC=\"/syteto/webadmininterface/htdocs/XXXXXX.gif\" WIDTH=1 HEIGHT=4><BR>");
                response.println("<FORM style=\"display: inline\" ACTION=\"" + request.getRequest() + "\" METHOD=\"POST\">");
                response.println("<INPUT TYPE=SUBMIT VALUE=\"Continue\">");
                response.println("</FORM>");
                htmlFooter(response);                
                return;
            }
            
            // check if description is a duplicate
            dataItemList = dataList.getDataItemList();
            for (int i=0; i<dataItemList.length; i++)
            {
                // Unlike update, no record is excluded here: the new description must differ from
                // every stored one, the source agent's own included. The menu prefills the source
                // description, so leaving it unchanged is always rejected.
                if (dataItemList[i].getDescription().compareTo(newAgentDescription) == 0)
                {
                    htmlHeader(request, response);
                    response.println("<IMG SRC=\"/syteto/webadmininterface/htdocs/XXXXXX.gif\" WIDTH=1 HEIGHT=14><BR>");
                    response.println("<B><FONT COLOR=\"RED\">Input Error: another Exec Agent with the same Description is already defined - choose a different Description</FONT></B><BR>");
                    response.println("<IMG SRC=\"/syteto/webadmininterface/htdocs/XXXXXX.gif\" WIDTH=1 HEIGHT=4><BR>");
                    response.println("<FORM style=\"display: inline\" ACTION=\"" + request.getRequest() + "\" METHOD=\"POST\">");
                    response.println("<INPUT TYPE=SUBMIT VALUE=\"Continue\">");
                    response.println("</FORM>");
                    htmlFooter(response);                
                    return;
                }
            }
            
            // get data item to double
            dataItem = dataList.getDataItem(execAgentId);
            
            // add data item in to current dataList and update internal list
            ExecAgentConnectDataItem newDataItem = new ExecAgentConnectDataItem(dataItem);
            newDataItem.setId(System.currentTimeMillis()); // generate a new, unique ID by choosing the current time in milliseconds
            // The new item is built from the source item with the copy constructor. Only its id
            // and description are changed here.
            newDataItem.setDescription(newAgentDescription);
            
            // The two-argument addDataItem receives the source agent's id together with the new
            // item.
            dataList.addDataItem(newDataItem, execAgentId);
            // the updated dataItemList must now stored in the servlet context
            WebAdmin.setExecAgentConnectDataList(dataList);
            
            if (doubleClusterMember)
            {
                // read current cluster data
                ExecAgentClusterList clusterList = new ExecAgentClusterList();
                ExecAgentClusterList.readFromDisk(clusterList);
                
                // add new Exec Agent as member to all clusters, in which the origin was a member
                boolean clusterListUpdated = false;
                ExecAgentClusterData[] clusterDataList = clusterList.getClusters();
                for (int i=0; i<clusterDataList.length; i++)
                {
                    // Each cluster that lists the source as a member gains the new agent, with the
                    // new agent's own load factor. Clusters without the source are left as they
                    // are, and the file is written once, only if something was added.
                    if (clusterDataList[i].isMember(execAgentId))
                    {
                        ExecAgentClusterDataMember clusterMember = new ExecAgentClusterDataMember(clusterDataList[i].getClusterId(), newDataItem.getId(), newDataItem.getLoadFactor());
                        clusterDataList[i].addMember(clusterMember);
                        clusterListUpdated = true;
                    }
                }
                // if data update, write to disk
                if (clusterListUpdated)
                    clusterList.writeToTextFile();
            }
            
            // select doubled Exec Agent
            execAgentId = newDataItem.getId();             
        }
        
        
        // update load factor
        if (action.equalsIgnoreCase("updateLoadFactor"))
        {
            dataList = new ExecAgentConnectDataList();
            ExecAgentConnectDataList.readFromDisk(dataList);
            dataItem = dataList.getDataItem(execAgentId);
            // Float.valueOf throws NullPointerException for a missing loadFactor and
            // NumberFormatException for non-numeric text. The value normally comes from the hidden
            // field of the test panel, which carries the speed factor measured on the agent.
            float loadFactorFloat = Float.valueOf(request.getParameter("loadFactor")).floatValue();
            dataItem.setLoadFactor(loadFactorFloat);
            dataList.updateDataIten(dataItem);
            // the updated dataItemList must now stored in the servlet context
            WebAdmin.setExecAgentConnectDataList(dataList);
            
            // update load factor of Exec Agent in clusters ?
            if (request.getParameterAsInt("updateClusters") == 1)
            {
                // generate cluster data structure
                ExecAgentClusterList clusterList = new ExecAgentClusterList();
                // Cluster members hold a load factor value of their own (see the add branch), so
                // they change only when the Update Cluster Members box was ticked.
                ExecAgentClusterList.readFromDisk(clusterList);
               
                // update cluster members
                clusterList.updateExecAgentLoadFactorOnClusters(execAgentId, loadFactorFloat);
                clusterList.writeToTextFile();
            }
        }        
        
        
        // --- delete ---
        if (action.equalsIgnoreCase("delete"))
        {
            dataList = new ExecAgentConnectDataList();
            ExecAgentConnectDataList.readFromDisk(dataList);
            dataItem = dataList.getDataItem(execAgentId);
            // When the id is found, its stored fields are loaded into the form variables. After
            // the deletion, the add form at the end therefore comes prefilled with the deleted
            // agent's values.
            if (dataItem != null)
            {
                // read attributes of Exec Agent to delete
                execAgentDescription = dataItem.getDescription();
                execAgentHost = dataItem.getAgentHost();
                execAgentPort = dataItem.getAgentPort();
                execAgentProtocol = dataItem.getProtocol();
                execAgentUsername = dataItem.getUsername();
                execAgentPassword = dataItem.getPassword();
                execAgentProxyHost = dataItem.getProxyHost();
                execAgentProxyPort = dataItem.getProxyPort();
                execAgentProxyAuthUsername = dataItem.getProxyAuthUsername();
                execAgentProxyAuthPassword = dataItem.getProxyAuthPassword();
            }

            // delete Exec Agent as member from all known clusters
            ExecAgentClusterList clusterList = new ExecAgentClusterList();
            ExecAgentClusterList.readFromDisk(clusterList);
            // Cluster memberships are removed and the cluster file is written first. Then the
            // agent is deleted from the agent list, which is published.
            clusterList.removeExecAgentFromClusters(execAgentId);
            clusterList.writeToTextFile();
            
            // delete Exec Agent and update internal list
            dataList.deleteDataItem(execAgentId);
            // the updated dataItemList must now stored in the servlet context
            WebAdmin.setExecAgentConnectDataList(dataList);
            
            // unselect Exec Agent
            WebAdminHashtable.removeAttribute("LoadTestExecAgentId");
            // The agent no longer exists, so the selection is cleared both in session storage and
            // for this request. An empty action with id -1 makes the page fall through to the
            // plain table and the add form.
            action = "";
            execAgentId = -1;
            
            // delete all Amazon Instances ?
            if (request.getParameterAsInt("deleteAmazonAll") == 1)
            {
                // get current Exec Agent list from disk
                dataList = new ExecAgentConnectDataList();
                // The list is read from disk again after the single deletion. Every agent whose
                // description starts with EC2- is then removed from all clusters and from the
                // list, and the cluster file is written once at the end.
                ExecAgentConnectDataList.readFromDisk(dataList);

                // filter Amazon Agents
                dataItemList = dataList.getDataItemList();
                Vector<ExecAgentConnectDataItem> filteredAmazonList = new Vector<ExecAgentConnectDataItem>();
                for (int i=0; i<dataItemList.length; i++)
                {
                    if (dataItemList[i].getDescription().startsWith("EC2-"))
                        filteredAmazonList.addElement(dataItemList[i]);
                }

                // delete Agents from Cluster list
                ExecAgentClusterList amazonClusterList = new ExecAgentClusterList();
                ExecAgentClusterList.readFromDisk(amazonClusterList);
                for (int i=0; i<filteredAmazonList.size(); i++)
                {
                    amazonClusterList.removeExecAgentFromClusters(filteredAmazonList.elementAt(i).getId());
                    // delete Agent from Agent list
                    dataList.deleteDataItem(filteredAmazonList.elementAt(i).getId());
                }
                // write modified cluster structure to disk
                amazonClusterList.writeToTextFile();

                // the updated dataItemList must now stored in the servlet context
                WebAdmin.setExecAgentConnectDataList(dataList);
            }
        }
        
        
        // --- modify ---
        if (action.equalsIgnoreCase("modify"))
        {
            dataList = new ExecAgentConnectDataList();
            // Loads the stored values of the chosen agent into the form variables. An unknown id
            // leaves the submitted values in place, but the form still renders in modify mode.
            ExecAgentConnectDataList.readFromDisk(dataList);
            dataItem = dataList.getDataItem(execAgentId);
            if (dataItem != null)
            {
                execAgentDescription = dataItem.getDescription();
                execAgentHost = dataItem.getAgentHost();
                execAgentPort = dataItem.getAgentPort();
                execAgentProtocol = dataItem.getProtocol();
                execAgentUsername = dataItem.getUsername();
                execAgentPassword = dataItem.getPassword();
                execAgentProxyHost = dataItem.getProxyHost();
                execAgentProxyPort = dataItem.getProxyPort();
                execAgentProxyAuthUsername = dataItem.getProxyAuthUsername();
                execAgentProxyAuthPassword = dataItem.getProxyAuthPassword();
            }
        }

        
        // --- start output ---
        htmlHeader(request, response);
        
        
        // --- delete multiple Exec Agents ---
        if (action.equalsIgnoreCase("askMultipleDelete"))
        {
            // First step of a three-step delete. This form posts confirmMultipleDelete with one
            // radio choice and two wildcard patterns. Both patterns default to *, which matches
            // every agent.
            response.println("<FORM NAME=\"multipleDeleteForm\" style=\"display: inline\" ACTION=\"" + request.getRequest() + "\" METHOD=\"POST\">");
            response.println("<INPUT TYPE=\"HIDDEN\" NAME=\"action\" VALUE=\"confirmMultipleDelete\">");
            response.println("<TABLE BORDER=0 CELLPADDING=2 CELLSPACING=2 style=\"margin-bottom:6px\">");
            response.println("<TR>");
            response.println("<TD NOWRAP COLSPAN=3 BGCOLOR=\"#EBDDA5\">&nbsp;<B>Delete Exec Agents, selected by:</B></TD>");
            response.println("<TD>&nbsp;</TD>");
            response.println("</TR>");
            response.println("<TR>");
            response.println("<TD NOWRAP><INPUT TYPE=\"RADIO\" NAME=\"multipleDeleteOption\" VALUE=\"deleteByDescription\" checked></TD>");
            response.println("<TD NOWRAP>Description</TD>");
            // Focusing a pattern field ticks its radio button (index 0 for description, 1 for
            // host), so the field the user typed in is the one that gets used.
            response.println("<TD NOWRAP><INPUT TYPE=\"TEXT\" NAME=\"multipleDeleteDescriptionPattern\" VALUE=\"*\" SIZE=80 MAXLENGTH=256 onFocus=\"document.multipleDeleteForm.multipleDeleteOption[0].checked=true;\"></TD>");
            response.println("<TD NOWRAP style=\"padding-left:2px\"><I>Note: Wildcards such as * and ? are supported</I></TD>");
            response.println("</TR>");
            response.println("<TR>");
            response.println("<TD NOWRAP><INPUT TYPE=\"RADIO\" NAME=\"multipleDeleteOption\" VALUE=\"deleteByHost\"></TD>");
            response.println("<TD NOWRAP>Host</TD>");
            response.println("<TD NOWRAP><INPUT TYPE=\"TEXT\" NAME=\"multipleDeleteHostPattern\" VALUE=\"*\" SIZE=80 MAXLENGTH=256 onFocus=\"document.multipleDeleteForm.multipleDeleteOption[1].checked=true;\"></TD>");
            response.println("<TD NOWRAP style=\"padding-left:2px\"><I>Note: Wildcards such as * and ? are supported</I></TD>");
            response.println("</TR>");
            response.println("</TABLE>");
            response.println("<INPUT TYPE=\"SUBMIT\" VALUE=\"Delete / Continue\">");
            response.println("</FORM>");
            response.println("<HR SIZE=\"1\">");
        }

        if (action.equalsIgnoreCase("confirmMultipleDelete"))
        {
            // Step two only previews; nothing is deleted. doMultipleDelete runs the same filter
            // again, using the hidden copies of these three values.
            String multipleDeleteOption = request.getParameterString("multipleDeleteOption");
            String multipleDeleteDescriptionPattern = request.getParameterString("multipleDeleteDescriptionPattern");
            String multipleDeleteHostPattern = request.getParameterString("multipleDeleteHostPattern");
            
            // get current Exec Agent list from disk
            dataList = new ExecAgentConnectDataList();
            ExecAgentConnectDataList.readFromDisk(dataList);
            
            // filter Items from Agent list
            dataItemList = dataList.getDataItemList();
            Vector<ExecAgentConnectDataItem> filteredDataItemVector = new Vector<ExecAgentConnectDataItem>();
            if (multipleDeleteOption.equalsIgnoreCase("deleteByDescription"))
            {
                // convertPatternToRegex together with matches() requires the whole text to match:
                // web* becomes web.* and matches web01 but not myweb01. An option other than the
                // two known values selects nothing. A pattern holding an unbalanced regex bracket
                // makes Pattern.compile throw.
                Pattern pattern = Pattern.compile(convertPatternToRegex(multipleDeleteDescriptionPattern));
                for (int i=0; i<dataItemList.length; i++)
                {
                    if (pattern.matcher(dataItemList[i].getDescription()).matches())
                        filteredDataItemVector.addElement(dataItemList[i]);
                }
            }
            if (multipleDeleteOption.equalsIgnoreCase("deleteByHost"))
            {
                Pattern pattern = Pattern.compile(convertPatternToRegex(multipleDeleteHostPattern));
                for (int i=0; i<dataItemList.length; i++)
                {
                    if (pattern.matcher(dataItemList[i].getAgentHost()).matches())
                        filteredDataItemVector.addElement(dataItemList[i]);
                }
            }
            // The matches are copied to an array so they can be sorted by the current table order.
            // Sorting affects only this preview.
            filteredDataItemList = filteredDataItemVector.toArray(new ExecAgentConnectDataItem[0]);
            
            // sort list
            if (sortOrder == EXECA_AGENT_SORT_ORDER_DESCRIPTION)
                ExecAgentConnectDataItem.sortByDescriptionIgnoreCase(filteredDataItemList);
            if (sortOrder == EXECA_AGENT_SORT_ORDER_HOSTNAME)
                ExecAgentConnectDataItem.sortByAgentHostIgnoreCase(filteredDataItemList);
            
            response.println("<TABLE BORDER=0 CELLPADDING=2 CELLSPACING=2 style=\"margin-bottom:12px\">");
            String plural = "Exec Agents";
            // The heading says Exec Agent for exactly one match, and Exec Agents for zero or
            // several matches.
            if (filteredDataItemList.length == 1)
                plural = "Exec Agent";
            response.println("<TR>");
            response.println("<TD NOWRAP COLSPAN=2 BGCOLOR=\"#EBDDA5\">&nbsp;<B>Delete the Following " + plural + " ?</B></TD>");
            response.println("</TR>");
            response.println("<TR>");
            response.println("<TD>");
            response.println("<FORM style=\"display: inline\" ACTION=\"" + request.getRequest() + "\" METHOD=\"POST\">");
            response.println("<INPUT TYPE=\"HIDDEN\" NAME=\"action\" VALUE=\"doMultipleDelete\">");
            // The patterns travel back in hidden fields, escaped by Lib.toHtmlText for the quoted
            // VALUE attribute, so the next step gets exactly the text the user entered.
            response.println("<INPUT TYPE=\"HIDDEN\" NAME=\"multipleDeleteOption\" VALUE=\"" + Lib.toHtmlText(multipleDeleteOption) + "\">");
            response.println("<INPUT TYPE=\"HIDDEN\" NAME=\"multipleDeleteDescriptionPattern\" VALUE=\"" + Lib.toHtmlText(multipleDeleteDescriptionPattern) + "\">");
            response.println("<INPUT TYPE=\"HIDDEN\" NAME=\"multipleDeleteHostPattern\" VALUE=\"" + Lib.toHtmlText(multipleDeleteHostPattern) + "\">");
            response.println("<INPUT TYPE=\"SUBMIT\" VALUE=\"Yes / Delete\">");
            response.println("</FORM>");
            response.println("</TD>");
            response.println("<TD style=\"padding-left:20px\">");
            response.println("<FORM style=\"display: inline\" ACTION=\"" + request.getRequest() + "\" METHOD=\"POST\">");
            response.println("<INPUT TYPE=\"SUBMIT\" VALUE=\"No / Abort\">");
            response.println("</FORM>");
            response.println("</TD>");
            response.println("</TR>");
            response.println("</TABLE>");
            if (filteredDataItemList.length == 0)
                response.println("<B>[No Exec Agents Selected]</B><BR>");
            else
            {
                response.println("<TABLE BORDER=0 CELLPADDING=0 CELLSPACING=0 class=\"blackBorderTable\">");
                response.println("<TR>");
                response.println("<TD NOWRAP class=\"blackBorderBgOrange\"><B>Exec Agent Description</B></TD>");
                response.println("<TD NOWRAP class=\"blackBorderBgOrange\"><B>Host</B></TD>");
                response.println("</TR>");
                boolean displayWarning = false;
                for (int i=0; i<filteredDataItemList.length; i++)
                {
                    response.println("<TR>");
                    response.println("<TD NOWRAP class=\"blackBorder\">" + Lib.toHtmlText(filteredDataItemList[i].getDescription()) + "</TD>");
                    response.println("<TD NOWRAP class=\"blackBorder\">" + Lib.toHtmlText(filteredDataItemList[i].getAgentHost()) + "</TD>");
                    response.println("</TR>");
                    // The cloud warning appears when any previewed agent has an EC2- description,
                    // or a host containing the cloud domain text tested here.
                    if (filteredDataItemList[i].getDescription().startsWith("EC2-") || filteredDataItemList[i].getAgentHost().indexOf("amazonaws.com") != -1)
                        displayWarning = true;
                }
                response.println("</TABLE>");
                if (displayWarning)
                {
                    response.println("&nbsp;<BR>");
                    response.println("<B><FONT COLOR=\"RED\">Note: Deleting EC2 load generators does NOT TERMINATE running instances in the Amazon cloud.</FONT></B><BR>");
                }
            }
            response.println("<HR SIZE=\"1\">");
        }

        if (action.equalsIgnoreCase("doMultipleDelete"))
        {
            String multipleDeleteOption = request.getParameterString("multipleDeleteOption");
            String multipleDeleteDescriptionPattern = request.getParameterString("multipleDeleteDescriptionPattern");
            String multipleDeleteHostPattern = request.getParameterString("multipleDeleteHostPattern");

            // get current Exec Agent list from disk
            dataList = new ExecAgentConnectDataList();
            ExecAgentConnectDataList.readFromDisk(dataList);
            
            // filter Items from Agent list
            dataItemList = dataList.getDataItemList();
            // The matches are computed again from the current disk list rather than taken from the
            // preview. An agent added or renamed since the preview is judged by its current
            // values.
            Vector<ExecAgentConnectDataItem> filteredDataItemVector = new Vector<ExecAgentConnectDataItem>();
            if (multipleDeleteOption.equalsIgnoreCase("deleteByDescription"))
            {
                Pattern pattern = Pattern.compile(convertPatternToRegex(multipleDeleteDescriptionPattern));
                for (int i=0; i<dataItemList.length; i++)
                {
                    if (pattern.matcher(dataItemList[i].getDescription()).matches())
                        filteredDataItemVector.addElement(dataItemList[i]);
                }
            }
            if (multipleDeleteOption.equalsIgnoreCase("deleteByHost"))
            {
                Pattern pattern = Pattern.compile(convertPatternToRegex(multipleDeleteHostPattern));
                for (int i=0; i<dataItemList.length; i++)
                {
                    if (pattern.matcher(dataItemList[i].getAgentHost()).matches())
                        filteredDataItemVector.addElement(dataItemList[i]);
                }
            }
            
            // create array with Exec Agent IDs to delete
            long[] execAgentIds = new long[filteredDataItemVector.size()];
            // The ids are collected first, so deleteDataItems removes all of them in one call.
            for (int i=0; i<filteredDataItemVector.size(); i++)
                execAgentIds[i] = ((ExecAgentConnectDataItem) filteredDataItemVector.elementAt(i)).getId();
            
            // delete Items from list and update internal list
            dataList.deleteDataItems(execAgentIds);
            // the updated dataItemList must now stored in the servlet context
            WebAdmin.setExecAgentConnectDataList(dataList);
            
            // unselect Exec Agent
            WebAdminHashtable.removeAttribute("LoadTestExecAgentId");
            // The selection is cleared just as after a single delete, so the page falls back to
            // the plain table and add form.
            action = "";
            execAgentId = -1;
            
            // delete Agent from all known clusters
            ExecAgentClusterList clusterList = new ExecAgentClusterList();
            // Each deleted id is then removed from the clusters, and the file is written once at
            // the end. Here the agent list changes before the clusters, the reverse of the single
            // delete above.
            ExecAgentClusterList.readFromDisk(clusterList);
            for (int i=0; i<filteredDataItemVector.size(); i++)
                clusterList.removeExecAgentFromClusters(((ExecAgentConnectDataItem) filteredDataItemVector.elementAt(i)).getId());
            // write modified cluster structure to disk
            clusterList.writeToTextFile();
        }
        
        
        // --- export dialog ---
        if (action.equalsIgnoreCase("askExport"))
        {
            // generate cluster data structure
            ExecAgentClusterList clusterList = new ExecAgentClusterList();
            ExecAgentClusterList.readFromDisk(clusterList);
            ExecAgentClusterData[] clusters = clusterList.getClusters();
            // Clusters are sorted by name, ignoring case. The first one in that order is
            // preselected in the cluster selector.
            ExecAgentClusterData.sortByClusterNameIgnoreCase(clusters);
            
            // This form posts to the separate export weblet, not back to this page, so export
            // requests never reach execute.
            response.println("<FORM NAME=\"exportForm\" style=\"display: inline\" ACTION=\"/syteto/webadmininterface/PopupDirectoryNavigatorExecAgentConfigExportDataWeblet\" METHOD=\"POST\">");
            response.println("<TABLE BORDER=0 CELLPADDING=2 CELLSPACING=2>");
            response.println("<TR>");
            response.println("<TD NOWRAP COLSPAN=3 BGCOLOR=\"#EBDDA5\">&nbsp;<B>Export Network Configuration</B></TD>");
            response.println("</TR>");
            response.println("<TR>");
            response.println("<TD NOWRAP><INPUT TYPE=\"RADIO\" NAME=\"exportOption\" VALUE=\"" + EXPORT_ALL + "\" checked></TD>");
            response.println("<TD NOWRAP COLSPAN=2>Export <B>All Configuration Data</B> (Exec Agents &amp; Clusters)</TD>");
            response.println("</TR>");
            // The single-cluster option is written only when a cluster exists, because the
            // selector preselects clusters[0].
            if (clusters.length > 0)
            {
                response.println("<TR>");
                response.println("<TD NOWRAP><INPUT TYPE=\"RADIO\" NAME=\"exportOption\" VALUE=\"" + EXPORT_ONE_CLUSTER + "\"></TD>");
                response.println("<TD NOWRAP>Export <B>Cluster Configuration</B> of</TD>");
                response.println("<TD NOWRAP>" + selectExportCluster(clusters, "exportClusterId", clusters[0].getClusterId()) + "</TD>");
                response.println("</TR>");
            }
            response.println("</TABLE>");
            response.println("<TABLE BORDER=0 CELLPADDING=2 CELLSPACING=2>");
            response.println("<TR>");
            response.println("<TD NOWRAP>Sort Exec Agents</TD>");
            // Preselects the current table sort order. selectExecAgentSortOrder uses the codes 1
            // and 2, which match DESCRIPTION and HOSTNAME.
            response.println("<TD NOWRAP>" + selectExecAgentSortOrder("exportExecAgentSortOrder", sortOrder) + "</TD>");
            response.println("</TR>");
            response.println("</TABLE>");
            response.println("<TABLE BORDER=0 CELLPADDING=2 CELLSPACING=2 style=\"margin-bottom:8px\">");
            response.println("<TR>");
            response.println("<TD NOWRAP><INPUT TYPE=\"CHECKBOX\" NAME=\"addExecAgentCommentClusterMember\" VALUE=\"1\"></TD>");
            response.println("<TD NOWRAP>Add Cluster Member Information as Comment to Exec Agents</TD>");
            response.println("</TR>");
            response.println("</TABLE>");
            response.println("<INPUT TYPE=\"SUBMIT\" VALUE=\"Export\">");
            response.println("</FORM>");
            response.println("<HR SIZE=\"1\">");
        }
        
        
        // --- import dialog ---
        if (action.equalsIgnoreCase("askImport"))
        {
            // multipart/form-data is needed so the chosen file arrives through getUploadFile under
            // the name importFile in the doImport request.
            response.println("<FORM style=\"display: inline\" ACTION=\"" + request.getRequest() + "\" METHOD=\"POST\" ENCTYPE=\"multipart/form-data\">");
            response.println("<INPUT TYPE=\"HIDDEN\" NAME=\"action\" VALUE=\"doImport\">");
            response.println("<TABLE BORDER=0 CELLPADDING=2 CELLSPACING=2>");
            response.println("<TR>");
            response.println("<TD NOWRAP BGCOLOR=\"#EBDDA5\">&nbsp;<B>Import Configuration Data from File:&nbsp;</B></TD>");
            response.println("<TD NOWRAP><INPUT TYPE=FILE SIZE=110 MAXLENGTH=2000000 NAME=\"importFile\" accept=\"*/*\"></TD>");
            response.println("<TD NOWRAP><INPUT TYPE=SUBMIT VALUE=\"Import\"></TD>");
            response.println("</TR>");
            response.println("</TABLE>");
            response.println("</FORM>");
            
            response.println("<TABLE BORDER=0 CELLPADDING=2 CELLSPACING=2 style=\"margin-top:10px\"><TR><TD NOWRAP class=\"smallMonospacedText\">");
            response.println("<B>Data File Syntax - List of Supported Import Commands:</B><BR>");
            response.println("delete all<BR>");
            response.println("delete ExecAgent &quot;&lt;description&gt;&quot;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;<I>note: wildcards such as * and ? are supported</I><BR>");
            response.println("delete Cluster &quot;&lt;name&gt;&quot;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;<I>note: wildcards such as * and ? are supported</I><BR>");
            response.println("add ExecAgent &quot;&lt;description&gt;&quot; -host &lt;IP address or DNS name&gt; [-port &lt;number&gt;] [-protocol &lt;plain | http | https&gt;] [-loadFactor &lt;floating-point number&gt; &sup1;] [-auth &lt;base64(username:password)&gt;] [-proxyHost &lt;IP address or DNS name&gt;] [-proxyPort &lt;number&gt;] [-proxyAuth &lt;base64(username:password)&gt;]<BR>");
            response.println("add Cluster contains &quot;&lt;exec agent description 1&gt;&quot; &quot;&lt;exec agent description 2&gt;&quot; .. &quot;&lt;exec agent description N&gt;&quot;<BR>");
            response.println("&nbsp;<BR>");
            response.println("&sup1; = non recommended option<BR>");
            // This matches importNetworkConfiguration, which carries out every delete before any
            // add, whatever the order of the lines in the file.
            response.println("Note: When importing data, delete commands are always executed first - independently of the line position.<BR>");
            response.println("</TD></TR></TABLE>");

            response.println("<HR SIZE=\"1\">");           
        }

        if (action.equalsIgnoreCase("doImport"))
        {
            // get uploaded file: import user file
            HttpUploadFile uploadFile = request.getUploadFile("importFile");
            // InputStreamReader without a named charset decodes the uploaded bytes with the
            // platform default charset.
            InputStreamReader inputStreamReader = new InputStreamReader(new ByteArrayInputStream(uploadFile.getData()));
            
            // The import changes the files on disk and the published list. The table below is read
            // from disk afterwards, so it already shows the result.
            importNetworkConfiguration(inputStreamReader);
            
            // unselect Exec Agent
            action = "";
            execAgentId = -1;
            
            // The reader is closed after importNetworkConfiguration returns. If the import throws,
            // the exception leaves execute before this line.
            inputStreamReader.close();
        }
        
        
        // --- create Exec Agent tables ---
        // read configuration file (Exec Agent data)
        dataList = new ExecAgentConnectDataList();
        // The table is always built from a fresh disk read, so it reflects every change made
        // earlier in this request.
        ExecAgentConnectDataList.readFromDisk(dataList);
        // get Exec Agent list
        dataItemList = dataList.getDataItemList();
        // sortedDataItemList refers to the same array as dataItemList, not a copy. The sort
        // therefore reorders dataItemList too, and the later branches that loop over dataItemList
        // see the sorted order.
        sortedDataItemList = dataItemList;
        if (sortOrder == EXECA_AGENT_SORT_ORDER_DESCRIPTION)
            ExecAgentConnectDataItem.sortByDescriptionIgnoreCase(sortedDataItemList); // sort by description
        if (sortOrder == EXECA_AGENT_SORT_ORDER_HOSTNAME)
            ExecAgentConnectDataItem.sortByAgentHostIgnoreCase(sortedDataItemList); // sort by agent host name

        // collect display data for Exec Agent (sorted) table in HTML format
        response.println("<TABLE BORDER=0 CELLPADDING=0 CELLSPACING=0 style=\"margin-top:8px\"><TR><TD VALIGN=TOP>");
        response.println("<TABLE BORDER=0 CELLPADDING=2 CELLSPACING=1>");
        String descriptionSortIcon = "";
        String hostSortIcon = "";
        // The active column gets the highlighted sort icon. Both icons link back here with their
        // sort code, which the top of execute stores.
        if (sortOrder == EXECA_AGENT_SORT_ORDER_DESCRIPTION)
        {
            descriptionSortIcon = "<IMG SRC=\"/syteto/webadmininterface/htdocs/sortDownSelected.gif\" WIDTH=19 HEIGHT=14 BORDER=0>";
            hostSortIcon = "<IMG SRC=\"/syteto/webadmininterface/htdocs/sortDown.gif\" WIDTH=19 HEIGHT=14 BORDER=0>";
        }
        if (sortOrder == EXECA_AGENT_SORT_ORDER_HOSTNAME)
        {
            descriptionSortIcon = "<IMG SRC=\"/syteto/webadmininterface/htdocs/sortDown.gif\" WIDTH=19 HEIGHT=14 BORDER=0>";
            hostSortIcon = "<IMG SRC=\"/syteto/webadmininterface/htdocs/sortDownSelected.gif\" WIDTH=19 HEIGHT=14 BORDER=0>";
        }
        String descriptionSortLink     = "<A HREF=\"" + request.getRequest() + "?execAgentConfigSelectedSortOrder=" + EXECA_AGENT_SORT_ORDER_DESCRIPTION + "\" TITLE=\"Sort by Description\">" + descriptionSortIcon + "</A>";
        String hostSortLink            = "<A HREF=\"" + request.getRequest() + "?execAgentConfigSelectedSortOrder=" + EXECA_AGENT_SORT_ORDER_HOSTNAME + "\" TITLE=\"Sort by Host\">" + hostSortIcon + "</A>";

        response.println("<TR BGCOLOR=\"#AAAAAA\">");
        // The + link sends jumpToAddForm. No branch acts on it except the final scroll, which
        // moves the page down to the add form.
        response.println("<TD NOWRAP><A HREF=\"" + request.getRequest() + "?action=jumpToAddForm\" TITLE=\"Add New Exec Agent\" style=\"background-color:#FFFFFF; text-decoration:none\"><B>&nbsp;+&nbsp;</B></A></TD>");
        response.println("<TD NOWRAP ALIGN=CENTER><A HREF=\"" + request.getRequest() + "?action=askMultipleDelete\"><IMG SRC=\"/syteto/webadmininterface/htdocs/smallDelete.gif\" WIDTH=11 HEIGHT=11 BORDER=0 TITLE=\"Delete multiple Exec Agents\" style=\"padding-left:2px;padding-right:2px\"></A></TD>");
        response.println("<TD NOWRAP><IMG SRC=\"/syteto/webadmininterface/htdocs/XXXXXX.gif\" WIDTH=15 HEIGHT=1></TD>");
        response.println("<TD NOWRAP><IMG SRC=\"/syteto/webadmininterface/htdocs/XXXXXX.gif\" WIDTH=15 HEIGHT=1></TD>");
        response.println("<TD NOWRAP><IMG SRC=\"/syteto/webadmininterface/htdocs/XXXXXX.gif\" WIDTH=18 HEIGHT=1></TD>");
        response.println("<TD NOWRAP><IMG SRC=\"/syteto/webadmininterface/htdocs/XXXXXX.gif\" WIDTH=15 HEIGHT=1></TD>");
        response.println("<TD NOWRAP>" + descriptionSortLink + "&nbsp;<B>Exec Agent Description</B>&nbsp;</TD>");
        response.println("<TD NOWRAP>" + hostSortLink + "&nbsp;<B>Host</B>&nbsp;</TD>");
        response.println("<TD NOWRAP>&nbsp;<B>Port</B>&nbsp;</TD>");
        response.println("<TD NOWRAP>&nbsp;<B>Protocol</B>&nbsp;</TD>");
        response.println("<TD NOWRAP>&nbsp;<B>Load Factor</B>&nbsp;</TD>");
        response.println("<TD NOWRAP>&nbsp;<B>Proxy Host</B>&nbsp;</TD>");
        response.println("<TD NOWRAP>&nbsp;<B>Proxy Port</B>&nbsp;</TD>");
        response.println("<TD NOWRAP>&nbsp;<B>Proxy Auth.</B>&nbsp;</TD>");
        response.println("</TR>");

        String color;
        // Records each id the first time it appears. A later row with the same id is drawn red,
        // with [Corrupted ID] instead of its six action links. Because the array is sorted first,
        // the row that keeps its links is the one earlier in the current sort order.
        HashMap<Long, String> htmlDuplicateTable = new HashMap<Long, String>();
        // list config items in table
        for (int i=0; i<sortedDataItemList.length; i++)
        {
            // The selected agent's row is highlighted. A duplicate-id row overrides this with red.
            if (execAgentId == sortedDataItemList[i].getId())
                color = "#EBDDA5";
            else
                color = "#DDDDDD";
            
            // check for duplicated IDs and mark them as corrupted
            boolean corruptedId = false;
            if (htmlDuplicateTable.containsKey(new Long(sortedDataItemList[i].getId())))
            {
               corruptedId = true;
               color = "#F0C9C9";
            }
            else
                htmlDuplicateTable.put(new Long(sortedDataItemList[i].getId()), sortedDataItemList[i].getDescription().trim()); // only used to check duplicates
            
            response.println("<TR BGCOLOR=\"" + color + "\">");
            if (corruptedId == false)
            {
                String modifyLink = request.getRequest() + "?action=modify&itemId=" + sortedDataItemList[i].getId();
                String detailsIcon = "smallDetails.gif";
                if (execAgentId == sortedDataItemList[i].getId())
                {
                    detailsIcon = "smallDetailsSelected.gif";
                    // Drawing the selected row stores its id under LoadTestExecAgentId, so the
                    // selection is kept in session storage. A duplicate-id row skips this.
                    WebAdminHashtable.putLong("LoadTestExecAgentId", execAgentId); // register as used LoadTestExecAgentId
                }
                response.println("<TD NOWRAP ALIGN=CENTER><A HREF=\"" + modifyLink + "\"><IMG SRC=\"/syteto/webadmininterface/htdocs/" + detailsIcon + "\" WIDTH=11 HEIGHT=11 BORDER=0 TITLE=\"Modify Exec Agent Configuration\"></A></TD>");
                String deleteLink = request.getRequest() + "?action=startDelete&itemId=" + sortedDataItemList[i].getId();
                response.println("<TD NOWRAP ALIGN=CENTER><A HREF=\"" + deleteLink + "\"><IMG SRC=\"/syteto/webadmininterface/htdocs/smallDelete.gif\" WIDTH=11 HEIGHT=11 BORDER=0 TITLE=\"Delete Exec Agent\"></A></TD>");
                String testLink = request.getRequest() + "?action=test&itemId=" + sortedDataItemList[i].getId();
                response.println("<TD NOWRAP ALIGN=CENTER><A HREF=\"" + testLink + "\"><IMG SRC=\"/syteto/webadmininterface/htdocs/smallExecAgentTest.gif\" WIDTH=14 HEIGHT=11 BORDER=0 TITLE=\"Test Network Connection to Exec Agent\"></A></TD>");
                String duplicateLink = request.getRequest() + "?action=duplicateExecAgentMenu&itemId=" + sortedDataItemList[i].getId();
                response.println("<TD NOWRAP ALIGN=CENTER><A HREF=\"" + duplicateLink + "\"><IMG SRC=\"/syteto/webadmininterface/htdocs/duplicateExecAgent.gif\" WIDTH=13 HEIGHT=15 BORDER=0 TITLE=\"Duplicate Exec Agent Definition\"></A></TD>");
                // The key icon depends on whether a service provider ticket is stored with the
                // entry. Without one it opens addTicket (grey key); with one it opens
                // modifyTicket.
                if (sortedDataItemList[i].getServiceProviderTicket() == null)
                {
                    String ticketLink = request.getRequest() + "?action=addTicket&itemId=" + sortedDataItemList[i].getId();
                    response.println("<TD NOWRAP ALIGN=CENTER><A HREF=\"" + ticketLink + "\"><IMG SRC=\"/syteto/webadmininterface/htdocs/key18x11grau.gif\" WIDTH=18 HEIGHT=11 BORDER=0 TITLE=\"Upload or Delete Exec Agent License Ticket\"></A></TD>");
                }
                else
                {
                    String ticketLink = request.getRequest() + "?action=modifyTicket&itemId=" + sortedDataItemList[i].getId();
                    response.println("<TD NOWRAP ALIGN=CENTER><A HREF=\"" + ticketLink + "\"><IMG SRC=\"/syteto/webadmininterface/htdocs/key18x11.gif\" WIDTH=18 HEIGHT=11 BORDER=0 TITLE=\"Display or Remove Exec Agent License Ticket\"></A></TD>");
                }
                String authorizationLink = request.getRequest() + "?action=checkClientAuthorization&itemId=" + sortedDataItemList[i].getId();
                response.println("<TD NOWRAP ALIGN=CENTER><A HREF=\"" + authorizationLink + "\"><IMG SRC=\"/syteto/webadmininterface/htdocs/checkClientAuthorization.gif\" WIDTH=12 HEIGHT=15 BORDER=0 TITLE=\"Protect Access to Exec Agent\"></A></TD>");
            }
            else
            {
                response.println("<TD NOWRAP COLSPAN=6>&nbsp;<B><FONT COLOR=\"RED\">[Corrupted ID]</FONT></B></TD>");
            }
            // The description cell turns green when a service provider ticket is stored, the same
            // colour used for the ticket table itself.
            if (sortedDataItemList[i].getServiceProviderTicket() == null)
                response.println("<TD NOWRAP>&nbsp;" + Lib.toHtmlText(sortedDataItemList[i].getDescription().trim()) + "&nbsp;</TD>");
            else
                response.println("<TD NOWRAP BGCOLOR=\"#95F3AD\">&nbsp;" + Lib.toHtmlText(sortedDataItemList[i].getDescription().trim()) + "&nbsp;</TD>");
            // EC2- agents get a MonitorInstance link. toJsStringText escapes the host for the
            // JavaScript string inside the attribute, and Lib.toHtmlText escapes the visible text.
            if (sortedDataItemList[i].getDescription().startsWith("EC2-"))
                response.println("<TD NOWRAP>&nbsp;<A HREF=\"javascript:MonitorInstance('" + toJsStringText(sortedDataItemList[i].getAgentHost()) + "')\" TITLE=\"Monitor CPU, Memory and Network Connections\">" + Lib.toHtmlText(sortedDataItemList[i].getAgentHost()) + "</A>&nbsp;</TD>");
            else
                response.println("<TD NOWRAP>&nbsp;" + Lib.toHtmlText(sortedDataItemList[i].getAgentHost()) + "&nbsp;</TD>");
            response.println("<TD NOWRAP>&nbsp;" + sortedDataItemList[i].getAgentPort() + "&nbsp;</TD>");
            response.println("<TD NOWRAP>&nbsp;" + ExecAgentConnectDataItem.protocolToString(sortedDataItemList[i].getProtocol()) + "&nbsp;</TD>");
            // The load factor is printed with two decimals by Lib.formatFloat.
            response.println("<TD NOWRAP ALIGN=RIGHT>&nbsp;" + Lib.formatFloat(sortedDataItemList[i].getLoadFactor(), 2) + "&nbsp;</TD>");
            // Without a proxy, the three proxy columns are merged into one cell, which keeps every
            // row at the header's column count.
            if (sortedDataItemList[i].hasProxy())
            {
                response.println ("<TD NOWRAP>&nbsp;" + Lib.toHtmlText(sortedDataItemList[i].getProxyHost(), false) + "&nbsp;</TD>");
                response.println ("<TD NOWRAP>&nbsp;" + sortedDataItemList[i].getProxyPort() + "&nbsp;</TD>");
                response.println ("<TD NOWRAP>&nbsp;" + Lib.toHtmlText(sortedDataItemList[i].getProxyAuthUsername(), false) + "&nbsp;</TD>");
            }
            else
            {
                response.println ("<TD NOWRAP COLSPAN=3>&nbsp;-- direct network connection --&nbsp;</TD>");
            }
            response.println("</TR>");
        }
        response.println("</TABLE>");
        
        // display warning if access to amazon agents is not protected
        for (int i=0; i<sortedDataItemList.length; i++)
        {
            // The warning is shown once. The loop stops at the first EC2- agent without agent
            // authorization, and its form opens checkClientAuthorization for that agent.
            if (sortedDataItemList[i].getDescription().startsWith("EC2-") && sortedDataItemList[i].getAgentAuthorization() == null)
            {
                response.println("&nbsp;<BR>");
                response.println("<B><FONT COLOR=\"RED\">Warning: Access to one ore more Amazon Instances is not protected.</FONT></B>");
                response.println("<FORM style=\"display: inline\" ACTION=\"" + request.getRequest() + "\" METHOD=\"POST\">");
                response.println("<INPUT TYPE=\"HIDDEN\" NAME=\"action\" VALUE=\"checkClientAuthorization\">");
                response.println("<INPUT TYPE=\"HIDDEN\" NAME=\"itemId\" VALUE=\"" + sortedDataItemList[i].getId() + "\">");
                response.println("<INPUT TYPE=SUBMIT class=\"smallFormText\" VALUE=\"Protect Access to Amazon Instances\">");
                response.println("</FORM>");
                break;
            }
        }
      
        response.println("</TD><TD><IMG SRC=\"/syteto/webadmininterface/htdocs/XXXXXX.gif\" WIDTH=20 HEIGHT=1></TD><TD VALIGN=TOP>"); 
        response.println("<TABLE BORDER=0 CELLPADDING=0 CELLSPACING=1>");
        response.println("<TR BGCOLOR=\"#AAAAAA\"><TD NOWRAP VALIGN=CENTER HEIGHT=19>&nbsp;&nbsp;<B>Exec Agent Clusters</B>&nbsp;&nbsp;</TD></TR>");

        // display configured clusters inside 
        String clusterJsp = "/syteto/webadmininterface/ExecAgentClusterConfigIframeWeblet";
        // inner height size of iframe, overwritten if the Exec Agent list is taller
        int iframeInnerSize = 16 * 16+4;
        // Height in pixels: at least 16*16+4 = 260, otherwise 20 per agent. For example, 10 agents
        // give 200, so 260 is used, while 14 agents give 280, which replaces 260.
        if (dataItemList.length*20 > iframeInnerSize)
           iframeInnerSize = dataItemList.length*20;
        // The cluster list is drawn by its own weblet inside the iframe. This page only sets the
        // frame's size.
        response.println("<TR><TD><IFRAME SRC=\"" + clusterJsp + "\" WIDTH=\"400\" HEIGHT=\"" + iframeInnerSize + "\" SCROLLING=\"yes\" marginheight=\"0\" marginwidth=\"0\" frameborder=\"1\" NAME=\"ClusterConfigIframe\"></IFRAME></TD></TR>");                

        response.println("</TABLE>");
        response.println("</TD></TR></TABLE>");
                
        response.println("<IMG SRC=\"/syteto/webadmininterface/htdocs/XXXXXX.gif\" WIDTH=1 HEIGHT=6><BR>");


        // --- delete or add/modify
        response.println("<HR SIZE=1>");
        response.println("<IMG SRC=\"/syteto/webadmininterface/htdocs/XXXXXX.gif\" WIDTH=1 HEIGHT=6><BR>");

        
        // --- delete dialog ---
        if (action.equalsIgnoreCase("startDelete"))
        {
            // Confirmation only. Yes posts action delete with the id, which the delete branch at
            // the top of execute handles in the next request.
            dataItem = dataList.getDataItem(execAgentId);
            response.println("<B ID=\"StartDeleteID\">Delete Exec Agent <FONT COLOR=\"RED\">" + Lib.toHtmlText(dataItem.getDescription()) + "</FONT> ?</B><P>");
            response.println("<TABLE BORDER=0 CELLPADDING=0 CELLSPACING=0>");
            
            response.println("<TR>");
            response.println("<TD>");                        
            response.println("<FORM style=\"display: inline\" ACTION=\"" + request.getRequest() + "\" METHOD=\"POST\">");
            response.println("<INPUT TYPE=HIDDEN NAME=\"action\" VALUE=\"delete\">");
            response.println("<INPUT TYPE=HIDDEN NAME=\"itemId\" VALUE=\"" + execAgentId + "\">");
            response.println("<TABLE BORDER=0 CELLPADDING=0 CELLSPACING=0><TR>");
            response.println("<TD NOWRAP><INPUT TYPE=\"SUBMIT\" VALUE=\"Yes\"></TD>");
            // For EC2- agents a deleteAmazonAll checkbox is added. When it is ticked, the delete
            // branch also removes every other EC2- agent.
            if (dataItem.getDescription().startsWith("EC2-"))
            {
                response.println("<TD NOWRAP style=\"padding-left:10px\"><INPUT TYPE=\"CHECKBOX\" NAME=\"deleteAmazonAll\" VALUE=\"1\"></TD>");
                response.println("<TD NOWRAP style=\"padding-right:30px\">Delete all Amazon Instances <FONT COLOR=\"RED\"><B>***</B></FONT></TD>");
            }
            response.println("</TR></TABLE>");                
            response.println("</FORM>");                            
            response.println("</TD>");
            
            response.println("<TD>&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;</TD>");
                        
            response.println("<TD>");                        
            response.println("<FORM style=\"display: inline\" ACTION=\"" + request.getRequest() + "\" METHOD=\"GET\">");
            response.println("<INPUT TYPE=\"SUBMIT\" VALUE=\"No / Abort\">");
            response.println("</FORM>");                
            response.println("</TD>");
            
            response.println("</TR>");
            response.println("</TABLE>");
            
            if (dataItem.getDescription().startsWith("EC2-"))            
                response.println("&nbsp;<BR>&nbsp;<BR><FONT COLOR=\"RED\">*** = Warning: running Anazon Instances are NOT terminated.</FONT><BR>");

            // do automated scroll down on page
            response.println("<script type=\"text/javascript\">");
            response.println("<!--");
            // Brings the panel into view. scrollBy(-10, 0) then shifts the page 10 pixels
            // horizontally, and the same pair of calls ends each panel below.
            response.println("document.getElementById('StartDeleteID').scrollIntoView(true);");
            response.println("window.scrollBy(-10, 0);");
            response.println("// -->");
            response.println("</script>");
                        
            htmlFooter(response);
            // Returning here skips the add/modify form, so each action panel stands in for that
            // form and closes the page itself.
            return;
        }
        
        
        // --- test connection ---
        if (action.equalsIgnoreCase("test"))
        {
            // Declared before the try so the catch block can read the command's failure exception,
            // log and content.
            ExecAgentNetCmd execAgentNetCmd = null;
            
            dataItem = dataList.getDataItem(execAgentId);
            response.println("<B ID=\"TestOutputID\">Testing Network Connection to Exec Agent: <FONT COLOR=\"RED\">" + Lib.toHtmlText(dataItem.getDescription()) + "</FONT> ...</B><P>");
            
            // Set from the agent further down in the try. The Yes form of the load factor question
            // posts it as loadFactor to the updateLoadFactor branch.
            float systemSpeedFactor = 1.0f;
            try
            {
                execAgentNetCmd = new ExecAgentNetCmd(dataItem);

                response.println("<TABLE BORDER=0 CELLPADDING=0 CELLSPACING=0><TR><TD NOWRAP VALIGN=TOP>");

                // test connection to Exec Agent
                ExecAgentCmdVirtualUserInfoResult vuInfo = execAgentNetCmd.getVirtualUserInfo();                
                // getVirtualUserInfo, the call just above, is the first remote call. If it throws,
                // control goes to the catch block and none of the success output is written.
                String infoMessage = "Successful Connected to " +dataItem.getAgentHost() + ":" + dataItem.getAgentPort();
                // The through-proxy note is added only for protocols 2 and 3, the ones the catch
                // block treats as HTTP(S).
                if (dataItem.getProtocol() == 2 ||
                    dataItem.getProtocol() == 3)
                {
                    if (dataItem.hasProxy())
                        infoMessage += " through Proxy Server";                        
                }
                response.println("<B>" + infoMessage + "</B><BR>");
                if (dataItem.getServiceProviderTicket() != null)
                {
                    // show real time data if agent has a service provider ticket
                    response.println("<IMG SRC=\"/syteto/webadmininterface/htdocs/XXXXXX.gif\" WIDTH=1 HEIGHT=4><BR>");
                    // Real-time data comes from the jobs weblet and is shown only for agents with
                    // a service provider ticket.
                    PopupDirectoryNavigatorDisplayJobsWeblet.displayServiceProviderTicketRealTimeData(request, response, dataItem);
                    response.println("<IMG SRC=\"/syteto/webadmininterface/htdocs/XXXXXX.gif\" WIDTH=1 HEIGHT=8><BR>");
                }           
                
                // Virtual user counts are shown only for agents without a service provider ticket.
                // A running count of -1 prints as ???, and a maximum of -1 prints as unlimited.
                if (dataItem.getServiceProviderTicket() == null)
                {
                    String runningText = "???";
                    if (vuInfo.getRunningVirtualUsers() != -1)
                        runningText = "" + vuInfo.getRunningVirtualUsers();
                    String concurrentText;
                    if (vuInfo.getMaxConcurrentVirtualUsers() == -1)
                        concurrentText= "<B>Unlimited number of virtual user</B> supported";
                    else
                        concurrentText = "Max. <B>" + vuInfo.getMaxConcurrentVirtualUsers() + " virtual user</B> supported";
                    response.println("<FONT COLOR=\"RED\">" + runningText + " virtual user currently running on Exec Agent. " + concurrentText + "</FONT><BR>");
                }

                // test Proxy Sniffer Version for incompatibility
                String execAgentVersion = execAgentNetCmd.getProxySnifferVersion();
                // The agent's version must equal the fixed GUI version text, or be accepted by
                // WebAdmin.oldCompatibleVersionList. Otherwise a mismatch warning appears and the
                // test goes on.
                boolean equals = execAgentVersion.compareTo("V4.6-Z") == 0;
                if (!equals && !WebAdmin.oldCompatibleVersionList.isCompatibleToVersion(execAgentVersion))
                    response.println("<SPAN style=\"background-color:#FF8989;padding-top:1px;padding-bottom:1px\">&nbsp;&nbsp;<B>Warning:</B> Proxy Sniffer Version mismatch: GUI: <B>V4.6-Z</B> vs Exec Agent: <B>" + execAgentVersion + "</B>&nbsp;&nbsp;</SPAN><BR>");

                // show Exec Agent's OS type
                String osType = execAgentNetCmd.getOsType();
                response.println("Exec Agent OS Type = " + osType + "<BR>");

                // show Exec Agent's OS time offset
                float timeOffsetMilliseconds = execAgentNetCmd.getRemoteTimeOffset();
                // Milliseconds become rounded whole seconds. -2400 gives -2.4, then -2, marked
                // "(in the past)". 1600 gives 1.6, then +2, "(in the future)". 0 prints as 0 with
                // no remark.
                if (timeOffsetMilliseconds != 0)
                    timeOffsetMilliseconds = timeOffsetMilliseconds/1000;                    
                int timeOffsetInSeconds = Math.round(timeOffsetMilliseconds);
                String timeOffsetWarning = "";
                if (timeOffsetInSeconds < 0)
                    timeOffsetWarning = "(in the past)";
                if (timeOffsetInSeconds > 0)
                    timeOffsetWarning = "(in the future)";
                response.print("Exec Agent OS Time Offset = ");
                if (timeOffsetInSeconds > 0)
                    response.print("+");
                response.print(timeOffsetInSeconds + "");
                response.println(" Seconds " + timeOffsetWarning + "<BR>");

                // show Exec Agent's OS local time
                long localTime = execAgentNetCmd.getSystemTime();
                // The agent's clock value is formatted in the agent's own time zone. That same
                // clock value and zone are the reference time for the ticket date checks below.
                String localTimeZone = execAgentNetCmd.getLocalTimeZone();
                response.println("Exec Agent OS Local Time = " + ZoneTime.dateToShortString(new Date(localTime), localTimeZone, true, false) + "&nbsp;&nbsp;(" + localTimeZone + ")<BR>");
                
                // get load factor
                systemSpeedFactor = execAgentNetCmd.getSystemSpeedFactor();
                // The measured speed factor is also written into the hidden loadFactor field of
                // the question form below.
                response.println("Exec Agent Load Factor = " + Lib.formatFloat(systemSpeedFactor, 2));

                response.println("</TD><TD NOWRAP><IMG SRC=\"/syteto/webadmininterface/htdocs/XXXXXX.gif\" WIDTH=30 HEIGHT=1></TD><TD NOWRAP VALIGN=TOP>");

                // get ticket information if Exec Agent is NOT running in service provider mode
                boolean ticketDisplayed = false;
                // Standard ticket data is fetched only when no service provider ticket is stored.
                // A null ticket leaves the cell as a single non-breaking space. A ticket whose
                // type is not 1 makes displayStandardTicket throw, which ends in the catch block.
                if (dataItem.getServiceProviderTicket() == null)
                {
                    // display standard ticket
                    ExecAgentTicket ticket = execAgentNetCmd.getStandardTicketData();
                    if (ticket != null)
                    {
                        ticketDisplayed = true;
                        response.print(displayStandardTicket(ticket, ZoneTime.getGregorianCalendar(new Date(localTime), localTimeZone)));
                    }
                }
                
                if (ticketDisplayed == false)
                    response.print("&nbsp;");
                
                response.println("</TD></TR></TABLE>");
  
                // display form to check if update load factor in this cluster
                response.println("<P>");
                response.println("<TABLE BORDER=1 CELLPADDING=5 CELLSPACING=0><TR><TD>");
                response.println("<FORM style=\"display: inline\" ACTION=\"" + request.getRequest() + "\" METHOD=\"GET\">");
                response.println("<INPUT TYPE=HIDDEN NAME=\"itemId\" VALUE=\"" + execAgentId + "\">");
                // The measured factor travels as the hidden loadFactor. The radio buttons choose
                // action updateLoadFactor or an empty action; the empty action (No) is checked by
                // default and simply redraws the page.
                response.println("<INPUT TYPE=HIDDEN NAME=\"loadFactor\" VALUE=\"" + systemSpeedFactor + "\">");
                response.println("<TABLE BORDER=0 CELLPADDING=0 CELLSPACING=0><TR>");
                response.println("<TD NOWRAP><B>Update Load Factor for Exec Agent \"" + Lib.toHtmlText(dataItem.getDescription()) + "\" ?</B>&nbsp;&nbsp;&nbsp;&nbsp;</TD>");
                response.println("<TD NOWRAP><INPUT TYPE=RADIO NAME=\"action\" VALUE=\"updateLoadFactor\"></TD><TD>Yes</TD>");
                response.println("<TD NOWRAP><INPUT TYPE=CHECKBOX NAME=\"updateClusters\" VALUE=\"1\"></TD><TD>Update Cluster Members</TD>");
                response.println("<TD NOWRAP>&nbsp;&nbsp;&nbsp;&nbsp;</TD>");
                response.println("<TD NOWRAP><INPUT TYPE=RADIO NAME=\"action\" VALUE=\"\" CHECKED></TD><TD>No</TD>");
                response.println("<TD NOWRAP>&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;</TD>");
                response.println("<TD NOWRAP><INPUT TYPE=\"SUBMIT\" class=\"smallFormText\" VALUE=\"Continue\"></TD>");
                response.println("</TR></TABLE>");
                response.println("</FORM>");
                response.println("</TD></TR></TABLE>");
            }
            catch(Exception e)
            {
                // Any failure in the try ends here, whether the connection failed or a later call
                // threw. For protocol 2 and 3 connections it also prints the command's failure
                // exception, its log lines and any content received, each escaped.
                response.println("<FONT COLOR=RED><B>*** Error:  Network Connection Failed ***</B></FONT><BR>");
                response.println("" + e);

                // for HTTP(S) connections: show failure exception, log and content
                if (dataItem.getProtocol() == 2 ||
                    dataItem.getProtocol() == 3)
                {
                    Exception proxyException = execAgentNetCmd.getFailureException();
                    if (proxyException != null)
                        response.println("<BR><B>" + proxyException + "</B>");
                    
                    
                    // show Cmd Log Vector
                    Vector cmdLogVector = execAgentNetCmd.getLogVector().getLog();
                    response.println("<SPAN CLASS=\"smallFormText\">");
                    for (int i=0; i<cmdLogVector.size(); i++)
                        response.println("<BR>" + Lib.toHtmlText((String) cmdLogVector.elementAt(i), false));
                    response.println("</SPAN>");
                    
                    // show content ?
                    Vector content = execAgentNetCmd.getContent();
                    if (content != null)
                    {
                        response.println("<BR>&nbsp;<SPAN CLASS=\"smallFormText\">");
                        for (int i=0; i<content.size(); i++)
                            response.println("<BR>" + Lib.toHtmlText((String) content.elementAt(i), false));
                        response.println("</SPAN>");
                    }
                }
                
                response.println("<P>");
                response.println("<FORM style=\"display: inline\" ACTION=\"" + request.getRequest() + "\" METHOD=\"POST\">");
                response.println("<INPUT TYPE=\"SUBMIT\" class=\"smallFormText\" VALUE=\"Continue\">");
                response.println("</FORM>");
            }
            
            response.println("<script type=\"text/javascript\">");
            response.println("<!--");
            response.println("document.getElementById('TestOutputID').scrollIntoView(true);");
            response.println("window.scrollBy(-10, 0);");
            response.println("// -->");
            response.println("</script>");
            
            htmlFooter(response);
            return;
        }
        
        
        // --- Add License Ticket Menu ---
        if (action.equalsIgnoreCase("addTicket"))
        {
            dataItem = dataList.getDataItem(execAgentId);
            // An unknown id writes only the footer, so the page ends after the agent table.
            if (dataItem == null)
            {
                htmlFooter(response);
                return;
            }
            
            // Only when no service provider ticket is stored is the agent asked whether it holds
            // an uploaded and installed standard ticket. If it does, the page offers to uninstall
            // that ticket instead of uploading another.
            if (dataItem.getServiceProviderTicket() == null)
            {
                // switch: check if an removable standard ticket is installed
                ExecAgentNetCmd execAgentNetCmd = new ExecAgentNetCmd(dataItem);
                try
                {
                    boolean uploadedTicketInstalled = execAgentNetCmd.hasUploadedAndInstalledStandardTicket();
                    if (uploadedTicketInstalled)
                    {
                        response.println("<B ID=\"addTicketId_1\"><FONT COLOR=\"RED\">Uninstall (Delete)</FONT> already Uploaded License Ticket on Exec Agent: <FONT COLOR=\"RED\">" + Lib.toHtmlText(dataItem.getDescription()) + " ?</FONT></B><BR>");
                        response.println("Note: the originally configured license - used before the license ticket was uploaded - will be restored.<BR>");
                        response.println("<IMG SRC=\"/syteto/webadmininterface/htdocs/XXXXXX.gif\" WIDTH=1 HEIGHT=4><BR>");
                        response.println("<TABLE BORDER=0 CELLPADDING=0 CELLSPACING=0><TR>");

                        response.println("<TD>");
                        response.println("<FORM style=\"display: inline\" ACTION=\"" + request.getRequest() + "\" METHOD=\"POST\">");
                        response.println("<INPUT TYPE=\"HIDDEN\" NAME=\"action\" VALUE=\"uninstallUploadedTicket\">");
                        response.println("<INPUT TYPE=\"HIDDEN\" NAME=\"itemId\" VALUE=\"" + execAgentId + "\">");
                        response.println("<INPUT TYPE=SUBMIT VALUE=\"Yes - Uninstall (delete)\">");
                        response.println("</FORM>");
                        response.println("</TD>");

                        response.println("<TD NOWRAP>&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;</TD>");
                        
                        response.println("<TD>");
                        response.println("<FORM style=\"display: inline\" ACTION=\"" + request.getRequest() + "\" METHOD=\"POST\">");
                        // No - Abort goes back to the test panel for the same agent rather than to
                        // the plain list.
                        response.println("<INPUT TYPE=\"HIDDEN\" NAME=\"action\" VALUE=\"test\">");
                        response.println("<INPUT TYPE=\"HIDDEN\" NAME=\"itemId\" VALUE=\"" + execAgentId + "\">");
                        response.println("<INPUT TYPE=SUBMIT VALUE=\"No - Abort\">");
                        response.println("</FORM>");
                        response.println("</TD>");
                        
                        response.println("<TR></TABLE>");
                        
                        response.println("<script type=\"text/javascript\">");
                        response.println("<!--");
                        response.println("document.getElementById('addTicketId_1').scrollIntoView(true);");
                        response.println("window.scrollBy(-10, 0);");
                        response.println("// -->");
                        response.println("</script>");
                        
                        htmlFooter(response);
                        return;
                    }
                }
                catch (Exception e)
                {
                    // An EOFException (the agent closed the connection without answering) falls
                    // through to the upload form. Any other error shows the connection failure and
                    // ends the page.
                    if (e instanceof EOFException)
                    {
                        // ignored: connection closed by Exec Agent without response
                    }
                    else
                    {
                        response.println("<B ID=\"addTicketId_2\"><FONT COLOR=\"RED\">Error: No Network Connection to Exec Agent '" + Lib.toHtmlText(dataItem.getDescription()) + "'</FONT></B><BR>");
                        response.println("" + e + "<BR>");

                        response.println("<IMG SRC=\"/syteto/webadmininterface/htdocs/XXXXXX.gif\" WIDTH=1 HEIGHT=4><BR>");
                        response.println("<script type=\"text/javascript\">");
                        response.println("<!--");
                        response.println("document.getElementById('addTicketId_2').scrollIntoView(true);");
                        response.println("window.scrollBy(-10, 0);");
                        response.println("// -->");
                        response.println("</script>");
                        
                        htmlFooter(response);
                        return;                    
                    }
                }
            }
                
            
         
            // upload license ticket
            response.println("<B ID=\"addTicketId_3\">Upload <FONT COLOR=\"RED\">License Ticket</FONT> to Exec Agent: <FONT COLOR=\"RED\">"+ Lib.toHtmlText(dataItem.getDescription()) + "</FONT></B>&nbsp;&nbsp;&nbsp;<A HREF=\"javascript:PopupHelpUploadLicense()\"><IMG SRC=\"/syteto/webadmininterface/htdocs/smallInfoTransp.gif\" WIDTH=13 HEIGHT=11 BORDER=0 TITLE=\"Help\"></A><BR>");
            response.println("<IMG SRC=\"/syteto/webadmininterface/htdocs/XXXXXX.gif\" WIDTH=1 HEIGHT=4><BR>");
            response.println("<TABLE BORDER=0 CELLPADDING=0 CELLSPACING=0><TR>");
            
            // Demo keys see a notice instead of the upload form, while the ticket format pictures
            // are shown in both cases.
            if (key.isOnlyDemo() == false)
            {
                response.println("<TD NOWRAP VALIGN=TOP>");
                response.println("<FORM style=\"display: inline\" ACTION=\"" + request.getRequest() + "\" METHOD=\"POST\">");
                response.println("<INPUT TYPE=\"HIDDEN\" NAME=\"action\" VALUE=\"addTicketDo\">");
                response.println("<INPUT TYPE=\"HIDDEN\" NAME=\"itemId\" VALUE=\"" + execAgentId + "\">");
                
                // For EC2- agents, the uploadAmazonAll box is ticked by default, so the upload
                // goes to the EC2 group unless the user clears it.
                if (dataItem.getDescription().startsWith("EC2-"))
                    response.println("Upload License Ticket to all Amazon Instances<INPUT TYPE=\"CHECKBOX\" NAME=\"uploadAmazonAll\" VALUE=\"1\" CHECKED><BR>");
                
                // The pasted text must include the begin and end delimiter lines; the hint on the
                // invalid-data error page says so.
                response.println("<TEXTAREA NAME=\"b64TicketData\" COLS=70 ROWS=12></TEXTAREA><BR>");
                response.println("<IMG SRC=\"/syteto/webadmininterface/htdocs/XXXXXX.gif\" WIDTH=1 HEIGHT=4><BR>");
                response.println("<INPUT TYPE=SUBMIT VALUE=\"Upload License Ticket\">");
                response.println("</FORM>");
                response.println("</TD>");
            }
            else
            {
                // Functionality not available in Free Edition
                response.println("<TD NOWRAP VALIGN=TOP>");
                response.println("<B><FONT COLOR=\"RED\">Functionality not available in Free Edition</FONT></B>");
                response.println("</TD>");
            }
            
            response.println("<TD NOWRAP VALIGN=TOP>");
            response.println("<IMG SRC=\"/syteto/webadmininterface/htdocs/XXXXXX.gif\" WIDTH=40 HEIGHT=1>");
            response.println("</TD>");
 
            response.println("<TD NOWRAP VALIGN=TOP>");
            response.println("&nbsp;License Ticket Format:<BR>");
            response.println("<IMG SRC=\"/syteto/webadmininterface/htdocs/ExecAgentTicketExample.gif\" WIDTH=380 HEIGHT=100><BR>");
            response.println("<IMG SRC=\"/syteto/webadmininterface/htdocs/ServiceProvideExample.gif\" WIDTH=380 HEIGHT=257>");
            response.println("</TD>");
            
            response.println("</TR></TABLE>");
            
            response.println("<script type=\"text/javascript\">");
            response.println("<!--");
            response.println("document.getElementById('addTicketId_3').scrollIntoView(true);");
            response.println("window.scrollBy(-10, 0);");
            response.println("// -->");
            response.println("</script>");
            
            htmlFooter(response);
            return;
        }
        
        
        // --- Add License Ticket Do Menu ---
        if (action.equalsIgnoreCase("addTicketDo"))
        {
            dataItem = dataList.getDataItem(execAgentId);
            // An unknown id writes only the footer, as in addTicket.
            if (dataItem == null)
            {
                htmlFooter(response);
                return;
            }

            String b64TicketData = request.getParameterString("b64TicketData").trim();
            // Empty input returns to addTicket for the same agent, with an error message.
            if (b64TicketData.length() == 0)
            {
                response.println("<B ID=\"addTicketDoId_1\"><FONT COLOR=\"RED\">Input Error: no License Ticket Data</FONT></B><BR>");
                response.println("<IMG SRC=\"/syteto/webadmininterface/htdocs/XXXXXX.gif\" WIDTH=1 HEIGHT=4><BR>");
                response.println("<FORM style=\"display: inline\" ACTION=\"" + request.getRequest() + "\" METHOD=\"POST\">");
                response.println("<INPUT TYPE=\"HIDDEN\" NAME=\"action\" VALUE=\"addTicket\">");
                response.println("<INPUT TYPE=\"HIDDEN\" NAME=\"itemId\" VALUE=\"" + execAgentId + "\">");
                response.println("<INPUT TYPE=SUBMIT VALUE=\"Continue\">");
                response.println("</FORM>");
                
                response.println("<script type=\"text/javascript\">");
                response.println("<!--");
                response.println("document.getElementById('addTicketDoId_1').scrollIntoView(true);");
                response.println("window.scrollBy(-10, 0);");
                response.println("// -->");
                response.println("</script>");
                
                htmlFooter(response);
                return;
            }

            // read in license ticket
            ExecAgentTicket ticket = new ExecAgentTicket();
            try
            {
                ticket.readFromB64TextArea(b64TicketData);
                // readFromB64TextArea parses the pasted text, and signatureValid checks its
                // signature against the fixed key string passed here. A parse failure is caught
                // below as invalid ticket data; a false result shows the invalid-signature
                // message. Both return to addTicket.
                boolean isSignatureValid = ticket.signatureValid("rO0ABXNyAB5pYWlrLnNlY3VyaXR5LnJzYS5SU0FQdWJsaWNLZXnoVpMTgk1e3wIAAkwAAWJ0ABZMamF2YS9tYXRoL0JpZ0ludGVnZXI7TAABY3EAfgABeHIAF2lhaWsueDUwOS5QdWJsaWNLZXlJbmZv9oGz.bXj7u0DAAJMAAFhdAAQTGlhaWsvYXNuMS9BU04xO0wAFHB1YmxpY19rZXlfYWxnb3JpdGhtdAAiTGlhaWsvYXNuMS9zdHJ1Y3R1cmVzL0FsZ29yaXRobUlEO3hwd6IwgZ8wDQYJKoZIhvcNAQEBBQADgY0AMIGJAoGBAONWi4cuXfKAS3yZEUP9RI0mEiEVTj56sMvcCX9E0BcQAxqdYLts8S361QD4ZpTx4vfb84t4ifjhUTFSd79ZzkTpKfPvPnIQBktggSJJvQGeDYe57oCUjYd4J4EZRxw.0lLkgpSUojb3iJaSJ8qpXoXQP$g29nFUzgUG9N5Ni8dlAgMBAAF4c3IAFGphdmEubWF0aC5CaWdJbnRlZ2VyjPyfH6k7$x0DAAZJAAhiaXRDb3VudEkACWJpdExlbmd0aEkAE2ZpcnN0Tm9uemVyb0J5dGVOdW1JAAxsb3dlc3RTZXRCaXRJAAZzaWdudW1bAAltYWduaXR1ZGV0AAJbQnhyABBqYXZhLmxhbmcuTnVtYmVyhqyVHQuU4IsCAAB4cP...............v....4AAAABdXIAAltCrPMX$AYIVOACAAB4cAAAAAMBAAF4c3EAfgAG...............$.....gAAAAF1cQB$AAoAAACA41aLhy5d8oBLfJkRQ.1EjSYSIRVOPnqwy9wJf0TQFxADGp1gu2zxLfrVAPhmlPHi99vzi3iJ$OFRMVJ3v1nOROkp8$8$chAGS2CBIkm9AZ4Nh7nugJSNh3gngRlHHD.SUuSClJSiNveIlpInyqlehdA.6Db2cVTOBQb03k2Lx2V4");
                if (isSignatureValid == false)
                {
                    response.println("<B ID=\"addTicketDoId_2\"><FONT COLOR=\"RED\">Error: unable to load Exec Agent License Ticket - Invalid Ticket Signature</FONT></B><BR>");
                    response.println("<IMG SRC=\"/syteto/webadmininterface/htdocs/XXXXXX.gif\" WIDTH=1 HEIGHT=4><BR>");       

                    response.println("<FORM style=\"display: inline\" ACTION=\"" + request.getRequest() + "\" METHOD=\"POST\">");
                    response.println("<INPUT TYPE=\"HIDDEN\" NAME=\"action\" VALUE=\"addTicket\">");
                    response.println("<INPUT TYPE=\"HIDDEN\" NAME=\"itemId\" VALUE=\"" + execAgentId + "\">");
                    response.println("<INPUT TYPE=SUBMIT VALUE=\"Continue\">");
                    response.println("</FORM>");
                    
                    response.println("<script type=\"text/javascript\">");
                    response.println("<!--");
                    response.println("document.getElementById('addTicketDoId_2').scrollIntoView(true);");
                    response.println("window.scrollBy(-10, 0);");
                    response.println("// -->");
                    response.println("</script>");
                    
                    htmlFooter(response);
                    return;                    
                }
            }
            catch (Exception e)
            {
                response.println("<B ID=\"addTicketDoId_3\"><FONT COLOR=\"RED\">Error: unable to load Exec Agent License Ticket for '" + Lib.toHtmlText(dataItem.getDescription()) + "' - Invalid Ticket Data</FONT></B><BR>");
                response.println("<IMG SRC=\"/syteto/webadmininterface/htdocs/XXXXXX.gif\" WIDTH=1 HEIGHT=4><BR>");       
                response.println("" + e + "<BR>");
                response.println("<IMG SRC=\"/syteto/webadmininterface/htdocs/XXXXXX.gif\" WIDTH=1 HEIGHT=4><BR>");
                response.println("<B>Hint:</B> the entered Ticket Data must start and end <B>inclusive</B> the Ticket Delimiters:<BR>");
                response.println("<IMG SRC=\"/syteto/webadmininterface/htdocs/XXXXXX.gif\" WIDTH=1 HEIGHT=4><BR>");
                response.println("-----BEGIN EXEC AGENT LICENSE TICKET-----<BR>");
                response.println("...<BR>");
                response.println("-----END EXEC AGENT LICENSE TICKET-----<BR>");
                response.println("<IMG SRC=\"/syteto/webadmininterface/htdocs/XXXXXX.gif\" WIDTH=1 HEIGHT=8><BR>");

                response.println("<FORM style=\"display: inline\" ACTION=\"" + request.getRequest() + "\" METHOD=\"POST\">");
                response.println("<INPUT TYPE=\"HIDDEN\" NAME=\"action\" VALUE=\"addTicket\">");
                response.println("<INPUT TYPE=\"HIDDEN\" NAME=\"itemId\" VALUE=\"" + execAgentId + "\">");
                response.println("<INPUT TYPE=SUBMIT VALUE=\"Continue\">");
                response.println("</FORM>");
                
                response.println("<script type=\"text/javascript\">");
                response.println("<!--");
                response.println("document.getElementById('addTicketDoId_3').scrollIntoView(true);");
                response.println("window.scrollBy(-10, 0);");
                response.println("// -->");
                response.println("</script>");

                htmlFooter(response);
                return;            
            }


            // upload license ticket to Exec Agent(s), unless it is a service provider ticket (type 3)
            if (ticket.getTicketType() != 3)
            {
                // if this is NOT a upload to amazon agents, do upload to
                // one single selected agent
                boolean uploadAmazonAll = request.getParameterAsInt("uploadAmazonAll") == 1 ? true : false;
                // Any ticket type other than 3 goes to the agent or agents, and the method
                // returns. Only a type 3 ticket reaches the local storage code after this block.
                if (uploadAmazonAll == false)
                {
                    // Upload and install are two remote steps on the same command object.
                    // Installation is attempted only after the upload reports success.
                    ExecAgentNetCmd execAgentNetCmd = new ExecAgentNetCmd(dataItem);

                    // first part: upload license ticket to Exec Agent
                    ExecAgentCmdLogResult uploadLogResult = null;
                    try
                    {
                        // The agent's public key is fetched first and passed in together with the
                        // ticket.
                        uploadLogResult = execAgentNetCmd.uploadStandardTicket(execAgentNetCmd.getExecAgentPublicKey(), ticket);
                    }
                    catch (EOFException e)
                    {
                        // Every failure becomes an ExecAgentCmdLogResult with status false, so the
                        // single check below handles refusals, missing connections and other
                        // errors the same way. Only the first message differs.
                        uploadLogResult = new ExecAgentCmdLogResult(false, "Network Connection from Exec Agent rejected: incompatible Proxy Sniffer Version or Ticket Type not accepted by Exec Agent");
                        uploadLogResult.addLog("" + e);
                    }
                    catch (ConnectException e)
                    {
                        uploadLogResult = new ExecAgentCmdLogResult(false, "No Network Connection to Exec Agent");
                        uploadLogResult.addLog("" + e);
                    }
                    catch (Exception e)
                    {
                        uploadLogResult = new ExecAgentCmdLogResult(false, "" + e);
                    }                
                    // On failure the log lines are printed escaped, and Continue returns to
                    // addTicket for the same agent.
                    if (uploadLogResult.getCmdResultStatus() == false)
                    {
                        response.println("<B ID=\"addTicketDoId_4\"><FONT COLOR=\"RED\">Error: Upload of License Ticket to Exec Agent '" + Lib.toHtmlText(dataItem.getDescription()) + "' failed</FONT></B>&nbsp;&nbsp;&nbsp;<A HREF=\"javascript:PopupHelpUploadLicense()\"><IMG SRC=\"/syteto/webadmininterface/htdocs/smallInfoTransp.gif\" WIDTH=13 HEIGHT=11 BORDER=0 TITLE=\"Help\"></A><BR>");
                        response.println("<IMG SRC=\"/syteto/webadmininterface/htdocs/XXXXXX.gif\" WIDTH=1 HEIGHT=4><BR>");
                        for (int i=0; i<uploadLogResult.getCmdLogVector().size(); i++)
                            response.println (Lib.toHtmlText((String) uploadLogResult.getCmdLogVector().elementAt(i)) + "<BR>");

                        response.println("<IMG SRC=\"/syteto/webadmininterface/htdocs/XXXXXX.gif\" WIDTH=1 HEIGHT=4><BR>");
                        response.println("<FORM style=\"display: inline\" ACTION=\"" + request.getRequest() + "\" METHOD=\"POST\">");
                        response.println("<INPUT TYPE=\"HIDDEN\" NAME=\"action\" VALUE=\"addTicket\">");
                        response.println("<INPUT TYPE=\"HIDDEN\" NAME=\"itemId\" VALUE=\"" + execAgentId + "\">");
                        response.println("<INPUT TYPE=SUBMIT VALUE=\"Continue\">");
                        response.println("</FORM>");
                        
                        response.println("<script type=\"text/javascript\">");
                        response.println("<!--");
                        response.println("document.getElementById('addTicketDoId_4').scrollIntoView(true);");
                        response.println("window.scrollBy(-10, 0);");
                        response.println("// -->");
                        response.println("</script>");
                        
                        htmlFooter(response);
                        return;
                    }
                    // This heading carries the scroll anchor that both the install failure and the
                    // success output jump to.
                    response.println("<B ID=\"addTicketDoId_5\">License Ticket Successfully Uploaded to Exec Agent '" + Lib.toHtmlText(dataItem.getDescription()) + "'</B><BR>");
                    response.println("<IMG SRC=\"/syteto/webadmininterface/htdocs/XXXXXX.gif\" WIDTH=1 HEIGHT=4><BR>");
                    for (int i=0; i<uploadLogResult.getCmdLogVector().size(); i++)
                        response.println (Lib.toHtmlText((String) uploadLogResult.getCmdLogVector().elementAt(i)) + "<BR>");


                    // second part: install uploaded standard ticket
                    response.println("<IMG SRC=\"/syteto/webadmininterface/htdocs/XXXXXX.gif\" WIDTH=1 HEIGHT=4><BR>");
                    ExecAgentCmdLogResult installLogResult = null;
                    try
                    {
                        // An install failure still leaves the uploaded ticket active; the message
                        // says it is used only until the agent restarts.
                        installLogResult = execAgentNetCmd.installUploadedStandardTicket();
                    }
                    catch (Exception e)
                    {
                        installLogResult = new ExecAgentCmdLogResult(false, "" + e);
                    }                
                    if (installLogResult.getCmdResultStatus() == false)
                    {
                        response.println("<B><FONT COLOR=\"RED\">Error: Installation of License Ticket on Exec Agent '" + Lib.toHtmlText(dataItem.getDescription()) + "' failed - Ticket will be used only temporarily until restart of Exec Agent</FONT></B><BR>");
                        response.println("<IMG SRC=\"/syteto/webadmininterface/htdocs/XXXXXX.gif\" WIDTH=1 HEIGHT=4><BR>");
                        for (int i=0; i<installLogResult.getCmdLogVector().size(); i++)
                            response.println (Lib.toHtmlText((String) installLogResult.getCmdLogVector().elementAt(i)) + "<BR>");

                        response.println("<IMG SRC=\"/syteto/webadmininterface/htdocs/XXXXXX.gif\" WIDTH=1 HEIGHT=4><BR>");
                        response.println("<FORM style=\"display: inline\" ACTION=\"" + request.getRequest() + "\" METHOD=\"POST\">");
                        response.println("<INPUT TYPE=\"HIDDEN\" NAME=\"action\" VALUE=\"test\">");
                        response.println("<INPUT TYPE=\"HIDDEN\" NAME=\"itemId\" VALUE=\"" + execAgentId + "\">");
                        response.println("<INPUT TYPE=SUBMIT VALUE=\"Continue\">");
                        response.println("</FORM>");
                        
                        response.println("<script type=\"text/javascript\">");
                        response.println("<!--");
                        response.println("document.getElementById('addTicketDoId_5').scrollIntoView(true);");
                        response.println("window.scrollBy(-10, 0);");
                        response.println("// -->");
                        response.println("</script>");
                        
                        htmlFooter(response);
                        return;
                    }
                    for (int i=0; i<installLogResult.getCmdLogVector().size(); i++)
                        response.println (Lib.toHtmlText((String) installLogResult.getCmdLogVector().elementAt(i)) + "<BR>");

                    response.println("<IMG SRC=\"/syteto/webadmininterface/htdocs/XXXXXX.gif\" WIDTH=1 HEIGHT=4><BR>");
                    response.println ("<B>License Ticket <FONT COLOR=\"RED\">Successfully Installed</FONT> on Exec Agent <FONT COLOR=\"RED\">" + Lib.toHtmlText(dataItem.getDescription()) + "</FONT></B><BR>");
                    response.println("<IMG SRC=\"/syteto/webadmininterface/htdocs/XXXXXX.gif\" WIDTH=1 HEIGHT=4><BR>");
                    
                    response.println("<FORM style=\"display: inline\" ACTION=\"" + request.getRequest() + "\" METHOD=\"POST\">");
                    response.println("<INPUT TYPE=\"HIDDEN\" NAME=\"action\" VALUE=\"test\">");
                    response.println("<INPUT TYPE=\"HIDDEN\" NAME=\"itemId\" VALUE=\"" + execAgentId + "\">");
                    response.println("<INPUT TYPE=SUBMIT VALUE=\"Continue\">");
                    response.println("</FORM>");
                    
                    response.println("<script type=\"text/javascript\">");
                    response.println("<!--");
                    response.println("document.getElementById('addTicketDoId_5').scrollIntoView(true);");
                    response.println("window.scrollBy(-10, 0);");
                    response.println("// -->");
                    response.println("</script>");
                }
                else // upload to all Amazon Instances
                {
                    // Scroll anchor for the end of this branch, which prints no heading of its
                    // own.
                    response.println("<SPAN ID=\"addTicketDoId_6\"></SPAN>");
                    
                    // collect all Exec Agent(s) with EC2 Description which have no installed uploaded ticket
                    Vector<ExecAgentConnectDataItem> amazonDataItemVector = new Vector<ExecAgentConnectDataItem>();
                    // Uses dataItemList from the table phase, which is the sorted array. Each EC2-
                    // agent is asked over the network whether it already holds an installed
                    // uploaded ticket, and only those that do not are collected. A failed query
                    // prints an error and skips that agent.
                    for (int i=0; i<dataItemList.length; i++)
                    {
                        if (dataItemList[i].getDescription().startsWith("EC2-"))
                        {
                            ExecAgentNetCmd execAgentNetCmd = new ExecAgentNetCmd(dataItemList[i]);
                            try
                            {
                                if (execAgentNetCmd.hasUploadedAndInstalledStandardTicket() == false) // selected only if NOT licensed
                                    amazonDataItemVector.addElement(dataItemList[i]);
                            }
                            catch(Exception e)
                            {
                                response.println("<B><FONT COLOR=\"RED\">Error: Communication with Amazon Exec Agent " + Lib.toHtmlText(dataItemList[i].getDescription()) + " failed.</FONT></B><BR>");
                                response.println(Lib.toHtmlText("" + e));
                            
                            }
                        }
                    }
                    
                    // generate table: instance name -> Exec Agent Data Item
                    HashMap<String, ExecAgentConnectDataItem> amazonHashMap = new HashMap<String, ExecAgentConnectDataItem>();
                    for (int i=0; i<amazonDataItemVector.size(); i++)
                    {
                        // Keys drop the EC2- prefix and the last two characters. EC2-web01 and
                        // EC2-web02 both map to web, and only the first collected agent for each
                        // key receives the upload.
                        String amazonName = ((ExecAgentConnectDataItem) amazonDataItemVector.elementAt(i)).getDescription().substring("EC2-".length());
                        // prefix to use as hash map key
                        String amazonNamePrefix = amazonName.substring(0, amazonName.length()-2);
                        
                        if (amazonHashMap.containsKey(amazonNamePrefix) == false)
                            amazonHashMap.put(amazonNamePrefix, amazonDataItemVector.elementAt(i));
                    }
                    String[] emptyArray = new String[0];
                    // HashMap key order is unspecified, so the instances are handled in no fixed
                    // order.
                    String[] amazonNames = (String[]) amazonHashMap.keySet().toArray(emptyArray);
                    
                    for (int i=0; i<amazonNames.length; i++)
                    {
                        ExecAgentConnectDataItem runningAmazonDataItems = amazonHashMap.get(amazonNames[i]);
                        ExecAgentNetCmd execAgentNetCmd = new ExecAgentNetCmd(runningAmazonDataItems);
                        try
                        {
                            boolean amazonTicketUploaded = false;
                            // Install runs only after a successful upload. A false status at
                            // either step produces the per-instance error line, and an exception
                            // produces the communication error line.
                            ExecAgentCmdLogResult cmdLogResult = execAgentNetCmd.uploadStandardTicket(execAgentNetCmd.getExecAgentPublicKey(), ticket);
                            if (cmdLogResult.getCmdResultStatus())
                            {
                                cmdLogResult = execAgentNetCmd.installUploadedStandardTicket();
                                if (cmdLogResult.getCmdResultStatus())
                                {
                                    amazonTicketUploaded = true;
                                    response.println("<B>License ticket successfully uploaded to Amazon instance <FONT COLOR=\"RED\">" + Lib.toHtmlText(amazonNames[i]) + "</FONT></B><BR>");
                                }
                            }
                            if (amazonTicketUploaded == false)
                                response.println("<B><FONT COLOR=\"RED\">Error: Upload of License Ticket to Amazon Exec Agent " + Lib.toHtmlText(runningAmazonDataItems.getDescription()) + " failed.</FONT></B><BR>");
                        }
                        catch(Exception e)
                        {
                            response.println("<B><FONT COLOR=\"RED\">Error: Communication with Amazon Exec Agent " + Lib.toHtmlText(runningAmazonDataItems.getDescription()) + " failed.</FONT></B><BR>");
                            response.println(Lib.toHtmlText("" + e));
                        }
                    }

                    response.println("<IMG SRC=\"/syteto/webadmininterface/htdocs/XXXXXX.gif\" WIDTH=1 HEIGHT=4><BR>");
                    response.println("<FORM style=\"display: inline\" ACTION=\"" + request.getRequest() + "\" METHOD=\"POST\">");
                    response.println("<INPUT TYPE=SUBMIT VALUE=\"Continue\">");
                    response.println("</FORM>");
                    
                    response.println("<script type=\"text/javascript\">");
                    response.println("<!--");
                    response.println("document.getElementById('addTicketDoId_6').scrollIntoView(true);");
                    response.println("window.scrollBy(-10, 0);");
                    response.println("// -->");
                    response.println("</script>");
                }
                
                
                htmlFooter(response);
                return;
            }

            
            // store loaded ticked as service provider agent ticket
            dataItem.setServiceProviderTicket(ticket);
            // A type 3 ticket is kept only with the local agent entry and saved with the list;
            // nothing is sent to the agent.
            dataList.writeToTextFile();
            // the updated dataItemList must now stored in the servlet context
            WebAdmin.setExecAgentConnectDataList(dataList);
            
            // display message
            response.println("<B ID=\"addTicketDoId_7\">Service Provider License Ticket loaded for Exec Agent: <FONT COLOR=\"RED\">"+ Lib.toHtmlText(dataItem.getDescription()) + "</FONT></B><BR>");
            response.println("<IMG SRC=\"/syteto/webadmininterface/htdocs/XXXXXX.gif\" WIDTH=1 HEIGHT=4><BR>");
            response.print(displayServiceProviderLicenseTicket(ticket));
            response.println("<IMG SRC=\"/syteto/webadmininterface/htdocs/XXXXXX.gif\" WIDTH=1 HEIGHT=4><BR>");

            // continue button
            response.println("<FORM style=\"display: inline\" ACTION=\"" + request.getRequest() + "\" METHOD=\"POST\">");
            response.println("<INPUT TYPE=SUBMIT VALUE=\"Continue\">");
            response.println("<INPUT TYPE=\"HIDDEN\" NAME=\"action\" VALUE=\"test\">");
            response.println("<INPUT TYPE=\"HIDDEN\" NAME=\"itemId\" VALUE=\"" + execAgentId + "\">");
            response.println("</FORM>");
            
            response.println("<script type=\"text/javascript\">");
            response.println("<!--");
            response.println("document.getElementById('addTicketDoId_7').scrollIntoView(true);");
            response.println("window.scrollBy(-10, 0);");
            response.println("// -->");
            response.println("</script>");
            
            htmlFooter(response);
            return;
        }
        
        
        // --- delete (uninstall) uploaded standard ticket on Exec Agent ---
        if (action.equalsIgnoreCase("uninstallUploadedTicket"))
        {
            dataItem = dataList.getDataItem(execAgentId);
            // An unknown id writes only the footer, like the other ticket panels.
            if (dataItem == null)
            {
                htmlFooter(response);
                return;
            }
            
            // display message
            response.println("<B ID=\"uninstallUploadedTicketId\"><FONT COLOR=\"RED\">Uninstalling</FONT> License Ticket on Exec Agent: <FONT COLOR=\"RED\">"+ Lib.toHtmlText(dataItem.getDescription()) + "</FONT></B><BR>");
            response.println("<IMG SRC=\"/syteto/webadmininterface/htdocs/XXXXXX.gif\" WIDTH=1 HEIGHT=4><BR>");

            ExecAgentCmdLogResult execAgentCmdLogResult = null;
            try
            {
                ExecAgentNetCmd execAgentNetCmd = new ExecAgentNetCmd(dataItem);
                // A thrown exception is turned into a result with status false, so the check below
                // covers both refusals and connection errors.
                execAgentCmdLogResult = execAgentNetCmd.uninstallUploadedStandardTicket();
            }
            catch (Exception e)
            {
                execAgentCmdLogResult = new ExecAgentCmdLogResult(false, "" + e);
            }                
            
            // if error: display error message and return
            if (execAgentCmdLogResult.getCmdResultStatus() == false)
            {
                // On failure, as on success, Continue leads to the test panel for the same agent.
                response.println("<B><FONT COLOR=\"RED\">Error: Uninstalling of License Ticket on Exec Agent '" + Lib.toHtmlText(dataItem.getDescription()) + "' failed</FONT></B><BR>");
                response.println("<IMG SRC=\"/syteto/webadmininterface/htdocs/XXXXXX.gif\" WIDTH=1 HEIGHT=4><BR>");
                for (int i=0; i<execAgentCmdLogResult.getCmdLogVector().size(); i++)
                    response.println (Lib.toHtmlText((String) execAgentCmdLogResult.getCmdLogVector().elementAt(i)) + "<BR>");
                response.println("<IMG SRC=\"/syteto/webadmininterface/htdocs/XXXXXX.gif\" WIDTH=1 HEIGHT=4><BR>");
                response.println("<FORM style=\"display: inline\" ACTION=\"" + request.getRequest() + "\" METHOD=\"POST\">");
                response.println("<INPUT TYPE=\"HIDDEN\" NAME=\"action\" VALUE=\"test\">");
                response.println("<INPUT TYPE=\"HIDDEN\" NAME=\"itemId\" VALUE=\"" + execAgentId + "\">");
                response.println("<INPUT TYPE=SUBMIT VALUE=\"Continue\">");
                response.println("</FORM>");

                response.println("<script type=\"text/javascript\">");
                response.println("<!--");
                response.println("document.getElementById('uninstallUploadedTicketId').scrollIntoView(true);");
                response.println("window.scrollBy(-10, 0);");
                response.println("// -->");
                response.println("</script>");

                htmlFooter(response);
                return;
            }
            
            // display result log and return
            for (int i=0; i<execAgentCmdLogResult.getCmdLogVector().size(); i++)
                response.println (Lib.toHtmlText((String) execAgentCmdLogResult.getCmdLogVector().elementAt(i)) + "<BR>");
            response.println("<IMG SRC=\"/syteto/webadmininterface/htdocs/XXXXXX.gif\" WIDTH=1 HEIGHT=4><BR>");
            response.println ("<B>License Ticket <FONT COLOR=\"RED\">Successfully Uninstalled</FONT> on Exec Agent <FONT COLOR=\"RED\">" + Lib.toHtmlText(dataItem.getDescription()) + "</FONT></B><BR>");
            response.println("<IMG SRC=\"/syteto/webadmininterface/htdocs/XXXXXX.gif\" WIDTH=1 HEIGHT=4><BR>");
            
            response.println("<FORM style=\"display: inline\" ACTION=\"" + request.getRequest() + "\" METHOD=\"POST\">");
            response.println("<INPUT TYPE=\"HIDDEN\" NAME=\"action\" VALUE=\"test\">");
            response.println("<INPUT TYPE=\"HIDDEN\" NAME=\"itemId\" VALUE=\"" + execAgentId + "\">");
            response.println("<INPUT TYPE=SUBMIT VALUE=\"Continue\">");
            response.println("</FORM>");

            response.println("<script type=\"text/javascript\">");
            response.println("<!--");
            response.println("document.getElementById('uninstallUploadedTicketId').scrollIntoView(true);");
            response.println("window.scrollBy(-10, 0);");
            response.println("// -->");
            response.println("</script>");
            
            htmlFooter(response);
            return;            

        }
        
        
        // --- modify license ticket ---
        if (action.equalsIgnoreCase("modifyTicket"))
        {
            dataItem = dataList.getDataItem(execAgentId);
            if (dataItem == null)
            {
                htmlFooter(response);
                return;
            }
            
            // display title
            response.println("<B ID=\"modifyTicketId\">Service Provider License Ticket for Exec Agent '"+ Lib.toHtmlText(dataItem.getDescription()) + "'</B><BR>");
            response.println("<IMG SRC=\"/syteto/webadmininterface/htdocs/XXXXXX.gif\" WIDTH=1 HEIGHT=4><BR>");
            
            // display ticket content in table, ticket format example
            response.println("<TABLE BORDER=0 CELLPADDING=0 CELLSPACING=0><TR>");
            response.println("<TD NOWRAP VALIGN=TOP>"); // left table row: Ticket and delete/test buttons
                // displayServiceProviderLicenseTicket throws unless the stored ticket is type 3.
                // This panel is reached from the key icon, which offers modifyTicket only when a
                // ticket is stored.
                response.print(displayServiceProviderLicenseTicket(dataItem.getServiceProviderTicket()));
                response.println("<BR><IMG SRC=\"/syteto/webadmininterface/htdocs/XXXXXX.gif\" WIDTH=1 HEIGHT=4><BR>");
                response.println("<TABLE BORDER=0 CELLPADDING=0 CELLSPACING=0><TR>");
                response.println("<TD NOWRAP>");
                    response.println("<FORM style=\"display: inline\" ACTION=\"" + request.getRequest() + "\" METHOD=\"POST\">");
                    // Remove Ticket posts removeTicket for this agent, which clears the stored
                    // ticket locally.
                    response.println("<INPUT TYPE=\"HIDDEN\" NAME=\"action\" VALUE=\"removeTicket\">");
                    response.println("<INPUT TYPE=\"HIDDEN\" NAME=\"itemId\" VALUE=\"" + execAgentId + "\">");
                    response.println("<INPUT TYPE=SUBMIT VALUE=\"Remove Ticket\">");
                    response.println("</FORM>");
                response.println("</TD>");
                response.println("<TD NOWRAP><IMG SRC=\"/syteto/webadmininterface/htdocs/XXXXXX.gif\" WIDTH=30 HEIGHT=1></TD>");
                response.println("<TD NOWRAP>");
                    response.println("<FORM style=\"display: inline\" ACTION=\"" + request.getRequest() + "\" METHOD=\"POST\">");
                    response.println("<INPUT TYPE=\"HIDDEN\" NAME=\"action\" VALUE=\"test\">");
                    response.println("<INPUT TYPE=\"HIDDEN\" NAME=\"itemId\" VALUE=\"" + execAgentId + "\">");
                    response.println("<INPUT TYPE=SUBMIT VALUE=\"Test Network Connection\">");
                    response.println("</FORM>");
                response.println("</TD>");
                response.println("</TR></TABLE>");
            response.println("</TD>");
            response.println("<TD NOWRAP VALIGN=TOP><IMG SRC=\"/syteto/webadmininterface/htdocs/XXXXXX.gif\" WIDTH=40 HEIGHT=1></TD>"); // spacer between table row
            response.println("<TD NOWRAP VALIGN=TOP><IMG SRC=\"/syteto/webadmininterface/htdocs/ServiceProvideExample.gif\" WIDTH=380 HEIGHT=257></TD>");
            response.println("</TABLE>");

            response.println("<script type=\"text/javascript\">");
            response.println("<!--");
            response.println("document.getElementById('modifyTicketId').scrollIntoView(true);");
            response.println("window.scrollBy(-10, 0);");
            response.println("// -->");
            response.println("</script>");
            
            htmlFooter(response);
            return;
        }
        
        
        // --- remove license ticket ---
        if (action.equalsIgnoreCase("removeTicket"))
        {
            dataItem = dataList.getDataItem(execAgentId);
            if (dataItem == null)
            {
                htmlFooter(response);
                return;
            }
            
            // remove ticket
            dataItem.setServiceProviderTicket(null);
            // Setting the ticket to null and saving the list removes it only locally; the agent is
            // not contacted.
            dataList.writeToTextFile();
            // the updated dataItemList must now stored in the servlet context
            WebAdmin.setExecAgentConnectDataList(dataList);
            
            // display message
            response.println("<B ID=\"removeTicketId\">Service Provider License Ticket for Exec Agent '"+ Lib.toHtmlText(dataItem.getDescription()) + "' removed</B><BR>");
            response.println("<IMG SRC=\"/syteto/webadmininterface/htdocs/XXXXXX.gif\" WIDTH=1 HEIGHT=4><BR>");
            response.println("<FORM style=\"display: inline\" ACTION=\"" + request.getRequest() + "\" METHOD=\"POST\">");
            response.println("<INPUT TYPE=SUBMIT VALUE=\"Continue\">");
            response.println("</FORM>");
            
            response.println("<script type=\"text/javascript\">");
            response.println("<!--");
            response.println("document.getElementById('removeTicketId').scrollIntoView(true);");
            response.println("window.scrollBy(-10, 0);");
            response.println("// -->");
            response.println("</script>");
            
            htmlFooter(response);
            return;            
        }
        
        
        // --- Check Client Authorization to Exec Agent ---
        if (action.equalsIgnoreCase("checkClientAuthorization"))
        {
            dataItem = dataList.getDataItem(execAgentId);
            if (dataItem == null)
            {
                htmlFooter(response);
                return;
            }
            
            // Scroll anchor written before the try, so the scroll at the end works for both the
            // menu and the error output.
            response.println("<SPAN ID=\"checkClientAuthorizationId\"></SPAN>");
            
            ExecAgentNetCmd execAgentNetCmd = null;
            try
            {
                execAgentNetCmd = new ExecAgentNetCmd(dataItem);
                // The panel shown depends on the agent's own answer from hasAuthorization, which
                // is a network call. A failure goes to the catch block below.
                if (!execAgentNetCmd.hasAuthorization())
                {
                    // display menu: access unprotected at Exec Agent;
                    // user can set user name and password
                    response.println("<B>Access to Exec Agent '"+ Lib.toHtmlText(dataItem.getDescription()) + "' is <FONT COLOR=\"RED\">not protected</FONT></B><BR>");
                    response.println("&nbsp;<BR>");
                    response.println("Protect Access to '"+ Lib.toHtmlText(dataItem.getDescription()) + "' ?<BR>");
                    response.println("<FORM style=\"display: inline\" ACTION=\"" + request.getRequest() + "\" METHOD=\"POST\">");
                    response.println("<INPUT TYPE=HIDDEN NAME=\"itemId\" VALUE=\"" + execAgentId + "\">");
                    response.println("<INPUT TYPE=HIDDEN NAME=\"action\" VALUE=\"addClientAuthorization\">");
                    response.println("<TABLE BORDER=0 CELLPADDING=0 CELLSPACING=0 style=\"margin-bottom:10px\">");
                    // For EC2- agents the all-instances box is ticked by default.
                    if (dataItem.getDescription().startsWith("EC2-"))
                    {
                        // EC2 agent: menu: do also setup for other EC2 agents
                        response.println("<TR><TD NOWRAP style=\"padding-top:5px\">Protect Access for all Amazon Instances:&nbsp;&nbsp;</TD><TD NOWRAP style=\"padding-top:5px\"><INPUT TYPE=\"CHECKBOX\" NAME=\"protectAmazonAll\" VALUE=\"1\" CHECKED></TD></TR>");
                    }
                    response.println("<TR><TD NOWRAP style=\"padding-top:10px\">Set Exec Agent User Name:&nbsp;&nbsp;</TD><TD NOWRAP style=\"padding-top:10px\"><INPUT TYPE=TEXT SIZE=40 MAXLENGTH=80 NAME=\"execAgentUserName\"></TD></TR>");
                    response.println("<TR><TD NOWRAP style=\"padding-top:5px\">Set Exec Agent Password:&nbsp;&nbsp;</TD><TD NOWRAP style=\"padding-top:5px\"><INPUT TYPE=PASSWORD SIZE=40 MAXLENGTH=80 NAME=\"execAgentPassword\"></TD></TR>");
                    response.println("</TABLE>");
                    response.println("<INPUT TYPE=\"SUBMIT\" class=\"smallFormText\" VALUE=\"Protect Access to Exec Agent\">");
                    response.println("</FORM>");                    
                    response.println("&nbsp;&nbsp;&nbsp;<I>Note: the Exec Agent will be permanently reconfigured at server-side.</I><BR>");
                    response.println("&nbsp;<BR>");
                    response.println("&nbsp;<BR>");
                    response.println("&nbsp;<BR>");
                    response.println("<FORM style=\"display: inline\" ACTION=\"" + request.getRequest() + "\" METHOD=\"POST\">");
                    response.println("<INPUT TYPE=\"SUBMIT\" class=\"smallFormText\" VALUE=\"Abort\">");
                    response.println("</FORM>");                    
                }
                else
                {
                    // display menu: access protected at Exec Agent
                    // display menu: delete yes/no
                    response.println("<B>Access to Exec Agent '"+ Lib.toHtmlText(dataItem.getDescription()) + "' is protected</B><BR>");
                    response.println("&nbsp;<BR>");
                    response.println("Remove Access Protection on '"+ Lib.toHtmlText(dataItem.getDescription()) + "' ?<BR>");
                    response.println("&nbsp;<BR>");
                    response.println("<FORM style=\"display: inline\" ACTION=\"" + request.getRequest() + "\" METHOD=\"POST\">");
                    response.println("<INPUT TYPE=HIDDEN NAME=\"itemId\" VALUE=\"" + execAgentId + "\">");
                    response.println("<INPUT TYPE=HIDDEN NAME=\"action\" VALUE=\"removeClientAuthorization\">");
                    
                    // For EC2- agents the unprotect-all box is likewise ticked by default.
                    if (dataItem.getDescription().startsWith("EC2-"))
                    {
                        // EC2 agent: menu: do also setup for other EC2 agents
                        response.println("Remove Access Protection for all Amazon Instances:&nbsp;&nbsp;<INPUT TYPE=\"CHECKBOX\" NAME=\"unprotectAmazonAll\" VALUE=\"1\" CHECKED><BR>&nbsp;<BR>");
                    }
                    response.println("<INPUT TYPE=\"SUBMIT\" class=\"smallFormText\" VALUE=\"Remove Access Protection\">");
                    response.println("</FORM>");                    
                    response.println("&nbsp;&nbsp;&nbsp;<I>Note: the Exec Agent will be permanently reconfigured at server-side.</I><BR>");
                    response.println("&nbsp;<BR>");
                    response.println("&nbsp;<BR>");
                    response.println("&nbsp;<BR>");
                    response.println("<FORM style=\"display: inline\" ACTION=\"" + request.getRequest() + "\" METHOD=\"POST\">");
                    response.println("<INPUT TYPE=\"SUBMIT\" class=\"smallFormText\" VALUE=\"Abort\">");
                    response.println("</FORM>");                    
                }
            }
            catch (Exception e)
            {
                // Same error output as the connection test, including the command log and content
                // for protocols 2 and 3.
                response.println("<FONT COLOR=RED><B>*** Error:  Network Connection to Exec Agent '"+ Lib.toHtmlText(dataItem.getDescription()) + "' Failed ***</B></FONT><BR>");
                response.println("" + e);

                // for HTTP(S) connections: show failure exception, log and content
                if (dataItem.getProtocol() == 2 ||
                    dataItem.getProtocol() == 3)
                {
                    Exception proxyException = execAgentNetCmd.getFailureException();
                    if (proxyException != null)
                        response.println("<BR><B>" + proxyException + "</B>");
                    
                    
                    // show Cmd Log Vector
                    Vector cmdLogVector = execAgentNetCmd.getLogVector().getLog();
                    response.println("<SPAN CLASS=\"smallFormText\">");
                    for (int i=0; i<cmdLogVector.size(); i++)
                        response.println("<BR>" + Lib.toHtmlText((String) cmdLogVector.elementAt(i), false));
                    response.println("</SPAN>");
                    
                    // show content ?
                    Vector content = execAgentNetCmd.getContent();
                    if (content != null)
                    {
                        response.println("<BR>&nbsp;<SPAN CLASS=\"smallFormText\">");
                        for (int i=0; i<content.size(); i++)
                            response.println("<BR>" + Lib.toHtmlText((String) content.elementAt(i), false));
                        response.println("</SPAN>");
                    }
                }
                
                response.println("<P>");
                response.println("<FORM style=\"display: inline\" ACTION=\"" + request.getRequest() + "\" METHOD=\"POST\">");
                response.println("<INPUT TYPE=\"SUBMIT\" class=\"smallFormText\" VALUE=\"Continue\">");
                response.println("</FORM>");         
            }
            
            response.println("<script type=\"text/javascript\">");
            response.println("<!--");
            response.println("document.getElementById('checkClientAuthorizationId').scrollIntoView(true);");
            response.println("window.scrollBy(-10, 0);");
            response.println("// -->");
            response.println("</script>");
            
            htmlFooter(response);
            return;
        }
        
        
        // --- Add Client Access Protection ---
        if (action.equalsIgnoreCase("addClientAuthorization"))
        {
            // get password from input
            dataItem = dataList.getDataItem(execAgentId);
            // getParameter returns the raw values. trim is used only for the emptiness check, so
            // the stored password keeps any surrounding spaces.
            String password = request.getParameter("execAgentPassword");
            String username = request.getParameter("execAgentUserName");
            
            // user name AND password must be set
            if (username.trim().length() == 0 || password.trim().length() == 0)
            {
                response.println("<B ID=\"addClientAuthorizationId_1\"><FONT COLOR=\"RED\">Input Error:</FONT>&nbsp;&nbsp;user name AND/OR password is not set.</B><BR>");
                
                // add continue button
                response.println("<P>");
                response.println("<FORM style=\"display: inline\" ACTION=\"" + request.getRequest() + "\" METHOD=\"POST\">");
                response.println("<INPUT TYPE=HIDDEN NAME=\"itemId\" VALUE=\"" + execAgentId + "\">");
                response.println("<INPUT TYPE=HIDDEN NAME=\"action\" VALUE=\"checkClientAuthorization\">");
                response.println("<INPUT TYPE=\"SUBMIT\" class=\"smallFormText\" VALUE=\"Continue\">");
                response.println("</FORM>");         

                response.println("<script type=\"text/javascript\">");
                response.println("<!--");
                response.println("document.getElementById('addClientAuthorizationId_1').scrollIntoView(true);");
                response.println("window.scrollBy(-10, 0);");
                response.println("// -->");
                response.println("</script>");
                
                htmlFooter(response);
                return;
            }

            response.println("<SPAN ID=\"addClientAuthorizationId_2\"></SPAN>");
            
            // switch: protect single Exec Agent or all Amazon agents
            boolean protectAmazonAll = request.getParameterAsInt("protectAmazonAll") == 1 ? true : false;
            
            // Single agent: the credentials are set on the agent first. Only if the agent reports
            // success is the local entry changed.
            if (protectAmazonAll == false)
            {
                // do authorization for single selected Agent
                boolean authorizationModified = false;
                try
                {
                    ExecAgentNetCmd execAgentNetCmd = new ExecAgentNetCmd(dataItem);
                    authorizationModified = execAgentNetCmd.setAuthorization(username, password);
                    if (authorizationModified)
                        response.println("<B>Access to Exec Agent '"+ Lib.toHtmlText(dataItem.getDescription()) + "' is now <FONT COLOR=\"RED\">protected</FONT></B><BR>");
                    else
                        response.println("<B><FONT COLOR=\"RED\">Error: access reconfiguration on Exec Agent failed.</FONT></B><BR>");
                }
                catch(Exception e)
                {
                    // communication with Exec Agent failed
                    response.println("<B><FONT COLOR=\"RED\">Error: Communication Failed to Exec Agent '"+ Lib.toHtmlText(dataItem.getDescription())+ "'</FONT></B><BR>");
                    response.println("" + e + "<BR>");
                }
                
                // if access pattern was modified: also modify local persistent configuration
                if (authorizationModified)
                {
                    // The local change is made on a fresh disk copy of the list, then stored with
                    // updateDataIten and published.
                    ExecAgentConnectDataList updatedDataList = new ExecAgentConnectDataList();
                    ExecAgentConnectDataList.readFromDisk(updatedDataList);
                    
                    // update access pattern in configuration
                    dataItem = updatedDataList.getDataItem(execAgentId);
                    dataItem.setUsername(username);
                    dataItem.setPassword(password);
                    
                    // the updated dataItemList must now stored in the servlet context
                    updatedDataList.updateDataIten(dataItem);
                    
                    WebAdmin.setExecAgentConnectDataList(updatedDataList);
                }
            }
            else
            {
                // do authorization for all Amazon Agents: extract running instance names
                Vector<ExecAgentConnectDataItem> amazonDataItemVector = new Vector<ExecAgentConnectDataItem>();
                // Candidates are EC2- agents whose local getAgentAuthorization is null. They are
                // grouped by the same prefix rule as the ticket upload, and one agent per prefix
                // is contacted.
                for (int i=0; i<dataItemList.length; i++)
                {
                    if (dataItemList[i].getDescription().startsWith("EC2-") && dataItemList[i].getAgentAuthorization() == null)
                        amazonDataItemVector.addElement(dataItemList[i]);
                }
                
                // generate table: instance name -> Exec Agent Data Item
                HashMap<String, ExecAgentConnectDataItem> amazonHashMap = new HashMap<String, ExecAgentConnectDataItem>();
                for (int i=0; i<amazonDataItemVector.size(); i++)
                {
                    String amazonName = ((ExecAgentConnectDataItem) amazonDataItemVector.elementAt(i)).getDescription().substring("EC2-".length());
                    // prefix to use as hash map key
                    String amazonNamePrefix = amazonName.substring(0, amazonName.length()-2);
                    
                    if (amazonHashMap.containsKey(amazonNamePrefix) == false)
                        amazonHashMap.put(amazonNamePrefix, amazonDataItemVector.elementAt(i));
                }
                String[] emptyArray = new String[0];
                String[] amazonNames = (String[]) amazonHashMap.keySet().toArray(emptyArray);
                
                boolean agentListModified = false;
                for (int i=0; i<amazonNames.length; i++)
                {
                    dataItem = amazonHashMap.get(amazonNames[i]);
                    try
                    {
                        ExecAgentNetCmd execAgentNetCmd = new ExecAgentNetCmd(dataItem);
                        if (execAgentNetCmd.setAuthorization(username, password))
                        {
                            // do local persistent modification for all related agents
                            for (int j=0; j<dataItemList.length; j++)
                            {
                                // On success, every agent whose description contains the prefix
                                // anywhere gets the credentials, not only the one contacted. For
                                // the prefix web, EC2-web01, EC2-web02 and also any other
                                // description containing web match.
                                if (dataItemList[j].getDescription().indexOf(amazonNames[i]) != -1)
                                {
                                    // update access pattern in configuration
                                    dataItemList[j].setUsername(username);
                                    // The items are changed in place in dataItemList. dataList is
                                    // then written and published once, only if at least one item
                                    // changed.
                                    dataItemList[j].setPassword(password);
                                    
                                    agentListModified = true;
                                }
                            }
                            response.println("<B>Access to Amazon Instance "+ amazonNames[i] + " is now <FONT COLOR=\"RED\">protected</FONT></B><BR>");
                        }
                        else
                            response.println("<B><FONT COLOR=\"RED\">Error: access reconfiguration on Amazon Instance "+ amazonNames[i] + " failed.</FONT></B><BR>");
                    }
                    catch(Exception e)
                    {
                        // communication with Exec Agent failed
                        response.println("<B><FONT COLOR=\"RED\">Error: Communication Failed to Amazon Instance "+ amazonNames[i] + "</FONT></B><BR>");
                    }
                }
                if (agentListModified)
                {
                    // update on disk
                    dataList.writeToTextFile();
                    // the updated dataItemList must now stored in the servlet context
                    WebAdmin.setExecAgentConnectDataList(dataList);
                }
            }
            
            // add continue button
            response.println("<P>");
            response.println("<FORM style=\"display: inline\" ACTION=\"" + request.getRequest() + "\" METHOD=\"POST\">");
            response.println("<INPUT TYPE=\"SUBMIT\" class=\"smallFormText\" VALUE=\"Continue\">");
            response.println("</FORM>");         

            response.println("<script type=\"text/javascript\">");
            response.println("<!--");
            response.println("document.getElementById('addClientAuthorizationId_2').scrollIntoView(true);");
            response.println("window.scrollBy(-10, 0);");
            response.println("// -->");
            response.println("</script>");
            
            htmlFooter(response);
            return;
        }

        
        // --- Remove Client Access Protection ---
        if (action.equalsIgnoreCase("removeClientAuthorization"))
        {
            // switch: unprotect single Exec Agent or all Amazon agents
            boolean unprotectAmazonAll = request.getParameterAsInt("unprotectAmazonAll") == 1 ? true : false;

            response.println("<SPAN ID=\"removeClientAuthorizationId\"></SPAN>");
            
            if (unprotectAmazonAll == false)
            {
                // unprotect single agent
                dataItem = dataList.getDataItem(execAgentId);
                boolean authorizationModified = false;

                try
                {
                    ExecAgentNetCmd execAgentNetCmd = new ExecAgentNetCmd(dataItem);
                    // set to authorization to "null" -> delete authorization
                    authorizationModified = execAgentNetCmd.setAuthorization(null, null);
                    if (authorizationModified)
                        response.println("<B>Access Protection on Exec Agent '"+ Lib.toHtmlText(dataItem.getDescription()) + "' was now <FONT COLOR=\"RED\">removed</FONT></B><BR>");
                    else
                        response.println("<B><FONT COLOR=\"RED\">Error: access reconfiguration on Exec Agent failed.</FONT></B><BR>");
                }
                catch(Exception e)
                {
                    // communication with Exec Agent failed
                    response.println("<B><FONT COLOR=\"RED\">Error: Communication Failed to Exec Agent '"+ Lib.toHtmlText(dataItem.getDescription()) + "'</FONT></B><BR>");
                    response.println("" + e + "<BR>");
                }
                
                // if access pattern was modified: also modify local persistent configuration
                if (authorizationModified)
                {
                    ExecAgentConnectDataList updatedDataList = new ExecAgentConnectDataList();
                    ExecAgentConnectDataList.readFromDisk(updatedDataList);
                    
                    // update access 
                    dataItem = updatedDataList.getDataItem(execAgentId);
                    // The local username and password are cleared with empty strings, not null.
                    dataItem.setUsername("");
                    dataItem.setPassword("");
                    
                    // the updated dataItemList must now stored in the servlet context
                    updatedDataList.updateDataIten(dataItem);
                    
                    WebAdmin.setExecAgentConnectDataList(updatedDataList);
                }
            }
            else
            {
                // unprotect all Amazon Agents: extract running instance names
                Vector<ExecAgentConnectDataItem> amazonDataItemVector = new Vector<ExecAgentConnectDataItem>();
                for (int i=0; i<dataItemList.length; i++)
                {
                    // The opposite selection to protecting: EC2- agents that have a local
                    // authorization set.
                    if (dataItemList[i].getDescription().startsWith("EC2-") && dataItemList[i].getAgentAuthorization() != null)
                        amazonDataItemVector.addElement(dataItemList[i]);
                }
                
                // generate table: instance name -> Exec Agent Data Item
                HashMap<String, ExecAgentConnectDataItem> amazonHashMap = new HashMap<String, ExecAgentConnectDataItem>();
                for (int i=0; i<amazonDataItemVector.size(); i++)
                {
                    String amazonName = ((ExecAgentConnectDataItem) amazonDataItemVector.elementAt(i)).getDescription().substring("EC2-".length());
                    // prefix to use as hash map key
                    String amazonNamePrefix = amazonName.substring(0, amazonName.length()-2);
                    
                    if (amazonHashMap.containsKey(amazonNamePrefix) == false)
                        amazonHashMap.put(amazonNamePrefix, amazonDataItemVector.elementAt(i));
                }
                String[] emptyArray = new String[0];
                String[] amazonNames = (String[]) amazonHashMap.keySet().toArray(emptyArray);
                
                boolean agentListModified = false;
                for (int i=0; i<amazonNames.length; i++)
                {
                    dataItem = amazonHashMap.get(amazonNames[i]);
                    
                    try
                    {
                        ExecAgentNetCmd execAgentNetCmd = new ExecAgentNetCmd(dataItem);
                        if (execAgentNetCmd.setAuthorization(null, null))
                        {
                            // do local persistent modification for all related agents
                            for (int j=0; j<dataItemList.length; j++)
                            {
                                // Same substring match as when protecting, so every description
                                // containing the prefix loses its local credentials.
                                if (dataItemList[j].getDescription().indexOf(amazonNames[i]) != -1)
                                {
                                    // update access pattern in configuration
                                    dataItemList[j].setUsername("");
                                    dataItemList[j].setPassword("");
                                    
                                    agentListModified = true;
                                }
                            }
                            response.println("<B>Access Protection for Amazon Instance "+ amazonNames[i] + " is now <FONT COLOR=\"RED\">removed</FONT></B><BR>");
                        }
                        else
                            response.println("<B><FONT COLOR=\"RED\">Error: access reconfiguration on Amazon Instance "+ amazonNames[i] + " failed.</FONT></B><BR>");
                    }
                    catch(Exception e)
                    {
                        // communication with Exec Agent failed
                        response.println("<B><FONT COLOR=\"RED\">Error: Communication Failed to Amazon Instance "+ amazonNames[i] + "</FONT></B><BR>");
                    }
                }
                if (agentListModified)
                {
                    // update on disk
                    dataList.writeToTextFile();
                    // the updated dataItemList must now stored in the servlet context
                    WebAdmin.setExecAgentConnectDataList(dataList);
                }
            }
            
            // add continue button
            response.println("<P>");
            response.println("<FORM style=\"display: inline\" ACTION=\"" + request.getRequest() + "\" METHOD=\"POST\">");
            response.println("<INPUT TYPE=\"SUBMIT\" class=\"smallFormText\" VALUE=\"Continue\">");
            response.println("</FORM>");         

            response.println("<script type=\"text/javascript\">");
            response.println("<!--");
            response.println("document.getElementById('removeClientAuthorizationId').scrollIntoView(true);");
            response.println("window.scrollBy(-10, 0);");
            response.println("// -->");
            response.println("</script>");
            
            htmlFooter(response);
            return;
        }
        
        
        // --- duplicate Exec Agent menu ---
        if (action.equalsIgnoreCase("duplicateExecAgentMenu"))
        {
            response.println("<SPAN ID=\"duplicateExecAgentMenuId\"></SPAN>");
            
            // The source agent named by itemId, whose description is shown and prefilled below.
            dataItem = dataList.getDataItem(execAgentId);
            
            response.println("<FORM style=\"display: inline\" ACTION=\"" + request.getRequest() + "\" METHOD=\"POST\">");
            response.println("<INPUT TYPE=HIDDEN NAME=\"action\" VALUE=\"duplicateExecAgentDo\">");
            response.println("<INPUT TYPE=HIDDEN NAME=\"itemId\" VALUE=\"" + execAgentId + "\">");

            response.println("<TABLE BORDER=1 CELLPADDING=5 CELLSPACING=0><TR><TD>");
            response.println("<TABLE BORDER=0 CELLPADDING=2 CELLSPACING=1>");
            response.println ("<TR><TD NOWRAP COLSPAN=2 BGCOLOR=\"#AAAAAA\">&nbsp;<B>Duplicate Exec Agent Definition</B>&nbsp;</TD></TR>");

            response.println("<TR>");
            response.println("<TD NOWRAP>&nbsp;Duplicate Exec Agent&nbsp;</TD>");
            response.println("<TD NOWRAP>&nbsp;" + Lib.toHtmlText(dataItem.getDescription()) + "&nbsp;</TD>");
            response.println("</TR>");
            
            response.println("<TR>");
            response.println("<TD NOWRAP>&nbsp;New Description for Doubled Exec Agent&nbsp;</TD>");
            // Prefilled with the source description. duplicateExecAgentDo rejects any description
            // already stored, so the user has to change it.
            response.println("<TD NOWRAP>&nbsp;<INPUT TYPE=TEXT SIZE=64 MAXLENGTH=128 NAME=\"newDescription\" VALUE=\"" + Lib.toHtmlText(dataItem.getDescription()) + "\">&nbsp;</TD>");
            response.println("</TR>");
            
            // check if the origin Exec Agent is member of at least one cluster
            boolean agentIsClusterMember = false;
            ExecAgentClusterList clusterList = new ExecAgentClusterList();
            ExecAgentClusterList.readFromDisk(clusterList);
            ExecAgentClusterData[] clusterDataList = clusterList.getClusters();
            // The Double Cluster Member checkbox is shown only if the source belongs to at least
            // one cluster. The loop stops at the first cluster found.
            for (int i=0; i<clusterDataList.length; i++)
            {
                if (clusterDataList[i].isMember(dataItem.getId()))
                {
                    agentIsClusterMember = true;
                    break;
                }
            }

            if (agentIsClusterMember)
            {
                response.println("<TR><TD NOWRAP COLSPAN=2><TABLE BORDER=0 CELLPADDING=0 CELLSPACING=0><TR>");
                response.println("<TD NOWRAP><INPUT TYPE=CHECKBOX NAME=\"doubleClusterMember\" VALUE=\"1\" CHECKED></TD>");
                response.println("<TD NOWRAP>Double Cluster Member Definition</TD>");
                response.println("</TR></TABLE></TD></TR>");
            }

            response.println("<TR><TD NOWRAP COLSPAN=2><INPUT TYPE=\"SUBMIT\" VALUE=\"Duplicate Exec Agent\"></TD></TR>");
            response.println("</TABLE>");
            response.println("</TD></TR></TABLE>");
            
            response.println("</FORM>");
            
            // do automated scroll down on page
            response.println("<script type=\"text/javascript\">");
            response.println("<!--");
            response.println("document.getElementById('duplicateExecAgentMenuId').scrollIntoView(true);");
            response.println("window.scrollBy(-10, 0);");
            response.println("// -->");
            response.println("</script>");
            
            htmlFooter(response);
            return;
        }
        

        // --- add/modify table ---
        response.println("<TABLE BORDER=0 CELLPADDING=0 CELLSPACING=0 ID=\"AddOrModifyId\"><TR><TD ALIGN=TOP>");
        response.println("<TABLE BORDER=1 CELLPADDING=5 CELLSPACING=0><TR><TD>");
        response.println("<FORM style=\"display: inline\" ACTION=\"" + request.getRequest() + "\" METHOD=\"POST\">");
        response.println("<TABLE BORDER=0 CELLPADDING=2 CELLSPACING=1>");
        // Grey means add mode. Any action other than modify renders add mode, including the states
        // after delete, import and jumpToAddForm.
        color = "#AAAAAA"; // Grey background
        String headline = "Add New Exec Agent";
        if (action.equalsIgnoreCase("modify"))
        {
            color = "#EBDDA5"; 
            headline = "Modify Exec Agent";
        }
        response.println("<TR><TD NOWRAP COLSPAN=6 BGCOLOR=\"" + color + "\">&nbsp;<B>" + headline + "</B>&nbsp;</TD></TR>");
        response.println("<TR>");
        response.println("<TD NOWRAP>&nbsp;Description&nbsp;&sup1;&nbsp;</TD>");
        response.println("<TD NOWRAP COLSPAN=5>&nbsp;<INPUT TYPE=TEXT SIZE=32 MAXLENGTH=128 NAME=\"description\" VALUE=\"" + Lib.toHtmlText(execAgentDescription) + "\">&nbsp;</TD>");
        response.println("</TR>");
        response.println("<TR>");
        response.println("<TD NOWRAP>&nbsp;Host&nbsp;&nbsp;</TD>");
        response.println("<TD NOWRAP>&nbsp;<INPUT TYPE=TEXT SIZE=32 MAXLENGTH=128 NAME=\"host\" VALUE=\"" + Lib.toHtmlText(execAgentHost) + "\">&nbsp;</TD>");
        response.println("<TD NOWRAP ALIGN=RIGHT>&nbsp;Port&nbsp;</TD>");
        // Shows the submitted or stored port, or 7993 when none was given.
        response.println("<TD NOWRAP>&nbsp;<INPUT TYPE=TEXT SIZE=5 MAXLENGTH=5 NAME=\"port\" VALUE=\"" + execAgentPort + "\">&nbsp;</TD>");
        response.println("<TD NOWRAP ALIGN=RIGHT>&nbsp;Protocol&nbsp;</TD>");
        response.println("<TD NOWRAP>&nbsp;<SELECT NAME=\"protocol\" SIZE=\"1\">");
        displayProtocolOptions(response, execAgentProtocol);
        response.println("</SELECT>&nbsp;</TD>");                        
        response.println("</TR>");
        response.println("<TR>");
        response.println("<TD NOWRAP>&nbsp;Username &sup2;&nbsp;</TD>");
        // String.valueOf prints a null stored value as the text null, so a null username or
        // password field shows that text.
        response.println("<TD NOWRAP>&nbsp;<INPUT TYPE=TEXT SIZE=16 MAXLENGTH=32 NAME=\"username\" VALUE=\"" + Lib.toHtmlText(String.valueOf(execAgentUsername)) + "\">&nbsp;</TD>");
        response.println("<TD NOWRAP ALIGN=RIGHT>&nbsp;&nbsp;Password &sup2;&nbsp;</TD>");
        response.println("<TD NOWRAP COLSPAN=3>&nbsp;<INPUT TYPE=\"PASSWORD\" SIZE=16 MAXLENGTH=32 NAME=\"password\" VALUE=\"" + Lib.toHtmlText(String.valueOf(execAgentPassword)) + "\">&nbsp;</TD>");
        response.println("</TR>");
        response.println("<TR><TD NOWRAP COLSPAN=6><IMG SRC=\"/syteto/webadmininterface/htdocs/XXXXXX.gif\" WIDTH=1 HEIGHT=10></TD></TR>");
        // proxy settings
        response.println("<TR><TD NOWRAP COLSPAN=6 BGCOLOR=\"" + color + "\">&nbsp;<B>Indirect Network Connection through HTTP(S) Proxy &sup3;</B>&nbsp;</TD></TR>");
        response.println ("<TR>");
        response.println ("<TD NOWRAP>&nbsp;Proxy Host&nbsp;</TD>");
        response.println ("<TD NOWRAP>&nbsp;<INPUT TYPE=TEXT SIZE=32 MAXLENGTH=128 NAME=\"proxyHost\" VALUE=\"" + Lib.toHtmlText(String.valueOf(execAgentProxyHost)) + "\">&nbsp;</TD>");
        response.println ("<TD NOWRAP ALIGN=RIGHT>&nbsp;&nbsp;Proxy Port&nbsp;</TD>");
        // The proxy port is printed only when it is positive, so the -1 of a missing port leaves
        // the field empty.
        if (execAgentProxyPort > 0)
            response.println ("<TD NOWRAP>&nbsp;<INPUT TYPE=TEXT SIZE=5 MAXLENGTH=5 NAME=\"proxyPort\" VALUE=\"" + execAgentProxyPort + "\">&nbsp;</TD>");
        else
            response.println ("<TD NOWRAP>&nbsp;<INPUT TYPE=TEXT SIZE=5 MAXLENGTH=5 NAME=\"proxyPort\">&nbsp;</TD>");
        response.println ("</TR>");
        response.println ("<TR>");
        response.println ("<TD NOWRAP>&nbsp;Proxy Username&nbsp;</TD>");
        response.println ("<TD NOWRAP>&nbsp;<INPUT TYPE=TEXT SIZE=16 MAXLENGTH=32 NAME=\"proxyAuthUsername\" VALUE=\"" + Lib.toHtmlText(String.valueOf(execAgentProxyAuthUsername)) + "\">&nbsp;</TD>");
        response.println ("<TD NOWRAP ALIGN=RIGHT>&nbsp;&nbsp;Proxy Password&nbsp;</TD>");
        response.println ("<TD NOWRAP COLSPAN=3>&nbsp;<INPUT TYPE=\"PASSWORD\" SIZE=16 MAXLENGTH=32 NAME=\"proxyAuthPassword\" VALUE=\"" + Lib.toHtmlText(String.valueOf(execAgentProxyAuthPassword)) + "\">&nbsp;</TD>");
        response.println ("</TR>"); 
        
        // if in add mode: show cluster selection list
        if (action.equalsIgnoreCase("modify") == false)
        {
            // generate cluster data structure
            ExecAgentClusterList clusterList = new ExecAgentClusterList();
            // Cluster checkboxes appear only in add mode; the memberships of an existing agent are
            // not edited through this form.
            ExecAgentClusterList.readFromDisk(clusterList);
            ExecAgentClusterData[] clusterDatas = clusterList.getClusters();
            ExecAgentClusterData.sortByClusterNameIgnoreCase(clusterDatas);

            // if data present, show cluster checkbox selector list
            if (clusterDatas.length > 0)
            {
                response.println("<TR><TD NOWRAP COLSPAN=6><IMG SRC=\"/syteto/webadmininterface/htdocs/XXXXXX.gif\" WIDTH=1 HEIGHT=10></TD></TR>");
                response.println("<TR><TD NOWRAP COLSPAN=6 BGCOLOR=\"" + color + "\">&nbsp;<B>Add to Cluster</B>&nbsp;</TD></TR>");
                response.println("<TR><TD NOWRAP COLSPAN=6><TABLE BORDER=0 CELLPADDING=0 CELLSPACING=0>");
                int columnIndex = 0;
                // Clusters fill a grid of four checkbox and name pairs per row. A new row starts
                // when i is a multiple of 4, and a row closes when i mod 4 is 3.
                int columnsPerRow = 4; // number of columns displayed per row
                for (int i=0; i<clusterDatas.length; i++)
                {
                    // put the Exec Agent cluster selection into table rows
                    if (i%columnsPerRow == 0)
                    {
                        // start a row with a <TR> tag
                        columnIndex = 0;
                        response.println("<TR>");
                    }
                    else
                        columnIndex++;
                    
                    // left margin of 30 pixels, not needed for the first column
                    String marginSpace = "";
                    // Every column except the first gets a 30 pixel left margin on its checkbox.
                    if (columnIndex > 0)
                        marginSpace = " style=\"margin-left:30px\"";

                    response.print("<TD NOWRAP>");
                    // The name uses the loop index and the value the cluster id. The add branch
                    // reads only the value, so the index just keeps the names unique.
                    response.print ("<INPUT TYPE=CHECKBOX" + marginSpace + " NAME=\"addExecAgentToClusterId_" + i + "\" VALUE=\"" + clusterDatas[i].getClusterId() + "\">");
                    response.println("</TD>");
                    
                    response.print("<TD NOWRAP>");
                    response.print (Lib.toHtmlText(clusterDatas[i].getClusterName()));
                    response.println("</TD>");

                    // if (i+1)%columnsPerRow == 0, finish the given row
                    if (i%columnsPerRow == columnsPerRow-1)
                        response.println ("</TR>");
                }  
                // the latest row is not finished and must have closed table row
                if (columnIndex < columnsPerRow - 1)
                {
                    // Pads the last partial row with empty cell pairs. With 6 clusters columnIndex
                    // ends at 1, so i runs over 1 and 2, adding two pairs before closing the row.
                    // With 4 or 8 clusters it ends at 3, and that row was already closed.
                    for (int i=columnIndex; i<columnsPerRow-1; i++)
                        response.print("<TD>&nbsp;</TD><TD>&nbsp;</TD>");
                    response.println("</TR>");
                }
                response.println ("</TABLE></TD></TR>");
            }
        }

        // submit button
        if (action.equalsIgnoreCase("modify"))
        {
            // In modify mode the form posts update with the id. The update branch then switches
            // back to modify, so the form reopens on the same agent.
            response.println("<INPUT TYPE=HIDDEN NAME=\"action\" VALUE=\"update\">");
            response.println("<INPUT TYPE=HIDDEN NAME=\"itemId\" VALUE=\"" + execAgentId + "\">");
            response.println("<TR><TD NOWRAP COLSPAN=6><INPUT TYPE=\"SUBMIT\" VALUE=\"Modify Exec Agent\">&nbsp;</TD></TR>");
        }
        else
            response.println("<TR><TD NOWRAP COLSPAN=6><INPUT TYPE=\"SUBMIT\" VALUE=\"Add New Exec Agent\">&nbsp;</TD></TR>");
        response.println("</TABLE>");                                                

        // The add field is written after the table closes but still inside the form, so it is
        // submitted with the form.
        if (action.equalsIgnoreCase("modify") == false)
            response.println("<INPUT TYPE=HIDDEN NAME=\"action\" VALUE=\"add\">");        
        response.println("</FORM>");                            
        response.println("</TD></TR></TABLE>");
        response.println("<SPAN CLASS=\"smallFormText\">&nbsp;<BR>&sup1; = must be unique&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&sup2; = optional: used to access a protected Exec Agent&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&sup3; = optional</SPAN><BR>");
        response.println("</TD><TD><IMG SRC=\"/syteto/webadmininterface/htdocs/XXXXXX.gif\" WIDTH=20 HEIGHT=1></TD>");
        response.println("<TD VALIGN=TOP><IMG SRC=\"/syteto/webadmininterface/htdocs/XXXXXX.gif\" WIDTH=1 HEIGHT=14><BR><IMG SRC=\"/syteto/webadmininterface/htdocs/execAgentConfigInfo.gif\" WIDTH=500 HEIGHT=200></TD>"); 
        response.println("</TR></TABLE>");

        // do automated scroll down on page
        if (action.equalsIgnoreCase("modify") || action.equalsIgnoreCase("jumpToAddForm"))
        {
            // The page scrolls to the form only for modify and jumpToAddForm. After an add, the
            // page stays at the top.
            response.println("<script type=\"text/javascript\">");
            response.println("<!--");
            response.println("document.getElementById('AddOrModifyId').scrollIntoView(true);");
            response.println("window.scrollBy(-10, 0);");
            response.println("// -->");
            response.println("</script>");
        }
        
        // Normal end of the page, reached when no action panel returned earlier.
        htmlFooter(response);
    }




  /**
   * Writes everything from the document start through the header table and rule; the caller must
   * later close the page with htmlFooter.
   */
  private void htmlHeader(HttpRequest i, HttpResponse o) throws IOException {
    o.println("<HTML>");
    o.println("<HEAD>");
    // The page declares iso-8859-1 and an EXPIRES of 0, so browsers treat it as already expired.
    o.println("<META HTTP-EQUIV=\"CONTENT-TYPE\" CONTENT=\"text/html;charset=iso-8859-1\">");
    o.println("<META HTTP-EQUIV=\"EXPIRES\" CONTENT=\"0\">");
    o.println("<TITLE>PRX: Exec Agent Network Configuration</TITLE>");
    o.println("<LINK REL=\"stylesheet\" TYPE=\"text/css\" HREF=\"/syteto/webadmininterface/htdocs/format.css\">");
    o.println("</HEAD>");
    // The BODY tag comes from SssiGetHtmlBody, which is given these link colours and the request.
    o.println(SssiGetHtmlBody.htmlBody("LINK=\"#0000FF\" VLINK=\"#0000FF\"", i));
    o.println("<script type=\"text/javascript\">");
    o.println("<!--");
    // With a non-empty "tsp" parameter the popup does not pull focus to itself.
    if (i.getParameterString("tsp").length() == 0) {
      o.println("window.focus();");
    }
    o.println("function PopupWindowAboutProxySniffer() {");
    o.println("F = window.open(\"/syteto/webadmininterface/PopupAboutProxySniffer\", \"About\", \"width=620,height=680,resizable=yes,scrollbars=yes\");");
    o.println("}");
    o.println("function PopupHelp() {");
    o.println("F = window.open(\"/syteto/webadmininterface/htdocs/helpExecAgentConfig.html\", \"Help\", \"width=530,height=590,resizable=yes,scrollbars=yes\");");
    o.println("}");
    o.println("function PopupHelpUploadLicense() {");
    o.println("F = window.open(\"/syteto/webadmininterface/htdocs/helpExecAgentUploadLicense.html\", \"Help\", \"width=530,height=590,resizable=yes,scrollbars=yes\");");
    o.println("}");
    o.println("function PopupNotImplemented() {");
    o.println("F = window.open(\"/syteto/webadmininterface/htdocs/PopupNotImplemented.html\", \"NotImplemented\", \"width=400,height=200,resizable=yes\");");
    o.println("}");
    o.println("");
    o.println("function PopupEC2Config() {");
    o.println("F = window.open(\"/syteto/webadmininterface/EC2ConfigWeblet\", \"EC2Config\", \"width=1120,height=760,resizable=yes,scrollbars=yes\");");
    o.println("}");
    o.println("function MonitorInstance(amiDnsName) {");
    // Builds a window.open call in JavaScript. The redirect target is the agent host passed at run
    // time plus an escaped path, and the window name includes the server time in milliseconds from
    // when the page was built. Every MonitorInstance call from one page therefore reuses that
    // page's window name.
    String s = "GenericRedirectWeblet?target=http://"
            + "\" + amiDnsName + escape(\"" + "/index.html?timePeriodSeconds=300&timeZone=GMT&autoUpdate=1" + "\")"
            + ", \"MonitorInstance" + System.currentTimeMillis() + "\", \"width=1100,height=700,resizable=yes,scrollbars=yes,menubar=yes,status=yes,toolbar=yes,location=yes\"";
    o.println("F = window.open(\"/syteto/webadmininterface/" + s + ");");
    o.println("}");
    o.println("");
    o.println("function PopupWindowClose() {");
    o.println("if (window.opener && !window.opener.closed) window.opener.focus();");
    o.println("window.close();");
    o.println("}");
    o.println("function PopupGCL() {");
    // The target travels Base64 encoded as targetB64, so its characters are not taken as part of
    // this query string.
    String targetB64 = Base64Encoder.encodeForCGI("http://www.loadgen-rental.example");
    // Like MonitorInstance, the window name includes the page build time.
    o.println("F = window.open(\"/syteto/webadmininterface/GenericRedirectWeblet?targetB64=" + targetB64 + "\", \"GCL" + System.currentTimeMillis() + "\", \"width=1100,height=700,resizable=yes,scrollbars=yes,menubar=yes,status=yes,toolbar=yes,location=yes\");");
    o.println("}");
    o.println("// -->");
    o.println("</script>");

    // header table
    o.println("<TABLE BORDER=0 CELLPADDING=0 CELLSPACING=0><TR>");
    // logo
    o.println("<TD NOWRAP><A HREF=\"javascript:PopupWindowAboutProxySniffer()\"><IMG SRC=\"/syteto/webadmininterface/htdocs/ProxySnifferWebAdminLogo.gif\" WIDTH=135 HEIGHT=35 BORDER=0 TITLE=\"About Manufacturer, Version and License ...\"></A></TD>");
    o.println("<TD NOWRAP><IMG SRC=\"/syteto/webadmininterface/htdocs/XXXXXX.gif\" WIDTH=40 HEIGHT=1 BORDER=0></TD>");
    // main title
    o.println("<TD NOWRAP VALIGN=BOTTOM><SPAN CLASS=\"tit\">Exec Agent Network Configuration</SPAN></TD>");
    // cloud rental logo, demo key only
    if (key.isOnlyDemo()) {
      o.println("<TD NOWRAP><IMG SRC=\"/syteto/webadmininterface/htdocs/XXXXXX.gif\" WIDTH=40 HEIGHT=1 BORDER=0></TD>");
      o.println("<TD NOWRAP><A HREF=\"javascript:PopupGCL()\"><IMG SRC=\"/syteto/webadmininterface/htdocs/GCLlogo_92x35.gif\" WIDTH=92 HEIGHT=35 BORDER=0 TITLE=\"Further Information about renting Load Generators in the Cloud\"></A></TD>");
    }
    // control buttons
    o.println("<TD NOWRAP WIDTH=100% ALIGN=RIGHT>");
    {
      // control table for standard action buttons
      o.println("<TABLE BORDER=0 CELLPADDING=0 CELLSPACING=0>");
      // icons
      o.println("<TR>");
      // icon help
      o.println("<TD ALIGN=CENTER><A HREF=\"javascript:PopupHelp()\"><IMG SRC=\"/syteto/webadmininterface/htdocs/help.gif\" WIDTH=31 HEIGHT=19 BORDER=0 TITLE=\"Help\"></A></TD>");
      // spacing pixel
      o.println("<TD><IMG SRC=\"/syteto/webadmininterface/htdocs/XXXXXX.gif\" WIDTH=28 HEIGHT=1></TD>");
      // icon file upload
      o.println("<TD ALIGN=CENTER><A HREF=\"" + i.getRequest() + "?action=askImport\"><IMG SRC=\"/syteto/webadmininterface/htdocs/fileUpload.gif\" WIDTH=20 HEIGHT=20 BORDER=0 TITLE=\"Import Network Configuration\"></A></TD>");
      // spacing pixel
      o.println("<TD><IMG SRC=\"/syteto/webadmininterface/htdocs/XXXXXX.gif\" WIDTH=14 HEIGHT=1></TD>");
      // icon file download
      o.println("<TD ALIGN=CENTER><A HREF=\"" + i.getRequest() + "?action=askExport\"><IMG SRC=\"/syteto/webadmininterface/htdocs/fileDownload.gif\" WIDTH=20 HEIGHT=20 BORDER=0 TITLE=\"Export Network Configuration\"></A></TD>");
      // spacing pixel
      o.println("<TD><IMG SRC=\"/syteto/webadmininterface/htdocs/XXXXXX.gif\" WIDTH=10 HEIGHT=1></TD>");
      // icon EC2
      o.println("<TD ALIGN=CENTER><A HREF=\"javascript:PopupEC2Config()\" style=\"text-decoration:none; color:#FF9900; font-weight:bold;font-size:14pt;\">EC2</A></TD>");
      // spacing pixel
      o.println("<TD><IMG SRC=\"/syteto/webadmininterface/htdocs/XXXXXX.gif\" WIDTH=8 HEIGHT=1></TD>");
      // icon refresh
      o.println("<TD ALIGN=CENTER><A HREF=\"" + i.getRequest() + "\"><IMG SRC=\"/syteto/webadmininterface/htdocs/reload.gif\" TITLE=\"Refresh\" WIDTH=20 HEIGHT=15 BORDER=0></A></TD>");
      // spacing pixel
      o.println("<TD><IMG SRC=\"/syteto/webadmininterface/htdocs/XXXXXX.gif\" WIDTH=8 HEIGHT=1></TD>");
      // icon close
      o.println("<TD ALIGN=CENTER><A HREF=\"javascript:PopupWindowClose()\"><IMG SRC=\"/syteto/webadmininterface/htdocs/close.gif\" TITLE=\"Close\" WIDTH=18 HEIGHT=18 BORDER=0></A></TD>");
      // spacing pixel
      o.println("<TD><IMG SRC=\"/syteto/webadmininterface/htdocs/XXXXXX.gif\" WIDTH=8 HEIGHT=1></TD>");
      // end icons row
      o.println("</TR>");

      // spacing pixel line
      o.println("<TR><TD COLSPAN=12><IMG SRC=\"/syteto/webadmininterface/htdocs/XXXXXX.gif\" WIDTH=1 HEIGHT=2></TD></TR>");

      // The label row must keep the same 12 cells as the icon row (six items, six spacers) so each
      // label sits under its icon and matches COLSPAN=12 above.
      o.println("<TR>");
      // help text
      o.println("<TD ALIGN=CENTER><SPAN CLASS=\"icontext\">Help</SPAN></TD>");
      // spacing pixel
      o.println("<TD><IMG SRC=\"/syteto/webadmininterface/htdocs/XXXXXX.gif\" WIDTH=1 HEIGHT=1></TD>");
      // import text
      o.println("<TD ALIGN=CENTER><SPAN CLASS=\"icontext\">Import</SPAN></TD>");
      // spacing pixel
      o.println("<TD><IMG SRC=\"/syteto/webadmininterface/htdocs/XXXXXX.gif\" WIDTH=1 HEIGHT=1></TD>");
      // export text
      o.println("<TD ALIGN=CENTER><SPAN CLASS=\"icontext\">Export</SPAN></TD>");
      // spacing pixel
      o.println("<TD><IMG SRC=\"/syteto/webadmininterface/htdocs/XXXXXX.gif\" WIDTH=1 HEIGHT=1></TD>");
      // EC2 text
      o.println("<TD ALIGN=CENTER><SPAN CLASS=\"icontext\">Amazon EC2</SPAN></TD>");
      // spacing pixel
      o.println("<TD><IMG SRC=\"/syteto/webadmininterface/htdocs/XXXXXX.gif\" WIDTH=1 HEIGHT=1></TD>");
      // refresh text
      o.println("<TD ALIGN=CENTER><SPAN CLASS=\"icontext\">Refresh</SPAN></TD>");
      // spacing pixel
      o.println("<TD><IMG SRC=\"/syteto/webadmininterface/htdocs/XXXXXX.gif\" WIDTH=1 HEIGHT=1></TD>");
      // close text
      o.println("<TD ALIGN=CENTER><SPAN CLASS=\"icontext\">Close</SPAN></TD>");
      // spacing pixel
      o.println("<TD><IMG SRC=\"/syteto/webadmininterface/htdocs/XXXXXX.gif\" WIDTH=1 HEIGHT=1></TD>");
      // Closes the label row, which holds the same 12 cells as the icon row.
      o.println("</TR>");
      // end control table for standard action buttons
      o.println("</TABLE>");
    }
    o.println("</TD>");
    // end header table
    o.println("</TR></TABLE>");
    // The rule ends the header. Everything execute writes afterwards follows it.
    o.println("<HR SIZE=1>");
  }

  /**
   * Closes the BODY and HTML that htmlHeader opened. The exit paths of execute call it after their
   * own output.
   */
  private void htmlFooter(HttpResponse o) {
    o.println("</BODY>");
    o.println("</HTML>");
  }

  /**
   * Posts option values 1, 2 and 3. If activeProtocol is 3 and the key does not enable SSL, no
   * option is marked selected and the browser falls back to the first one.
   */
  private void displayProtocolOptions(HttpResponse o, int activeProtocol) {
    // selected marks the option that matches the stored protocol, so the select shows the agent's
    // current protocol.
    o.println("<OPTION VALUE=\"1\"" + this.selected(activeProtocol == 1) + ">" + ExecAgentConnectDataItem.protocolToString(1) + "</OPTION>");
    o.println("<OPTION VALUE=\"2\"" + this.selected(activeProtocol == 2) + ">" + ExecAgentConnectDataItem.protocolToString(2) + "</OPTION>");
    // the third protocol is only offered if the key enables SSL
    if (ProxySnifferSettings.key.isSslEnabled()) {
      o.println("<OPTION VALUE=\"3\"" + this.selected(activeProtocol == 3) + ">" + ExecAgentConnectDataItem.protocolToString(3) + "</OPTION>");
    }
  }

  /**
   * Renders one type 1 ticket as a self-contained HTML table with CRLF line ends. Any other ticket
   * type throws a RuntimeException. calendarNow is the reference time for the start and end date
   * checks.
   */
  private String displayStandardTicket(ExecAgentTicket t, GregorianCalendar calendarNow) {
    if (t.getTicketType() != 1) {
      throw new RuntimeException("no standard ticket");
    }
    // The buffer starts at 2048 characters and grows as needed, since the comment and company text
    // have no fixed length.
    StringBuffer sb = new StringBuffer(2048);
    String backColor = "#DDDDDD";
    // highlight tickets without an end date
    if (!t.hasRestrictTicketEndDate()) {
      backColor = "#FDD963";
    }
    sb.append("<TABLE CELLPADDING=0 CELLSPACING=0 BORDER=0 class=\"blackBorderTable\" BGCOLOR=\"" + backColor + "\">\r\n");
    ZoneTime.dateToShortString(new Date(t.getTicketCreationTime()), false);
    // row1: ticket ID, max prx version
    sb.append("<TR>\r\n");
    // The ticket number is printed as is, and the maximum version as major.minor.
    sb.append("<TD NOWRAP COLSPAN=2 class=\"blackBorderSmallText\"><B>Ticket ID:</B> " + t.getTicketNumber() + "</TD>\r\n");
    sb.append("<TD NOWRAP class=\"blackBorderSmallText\"><B>Max Prx Version:</B> " + t.getMaxMajorPrxVersion() + "." + t.getMaxMinorPrxVersion() + "</TD>\r\n");
    sb.append("</TR>\r\n");
    // row2: ticket type, accept remote jobs, accept free edition
    String tType = "standard license";
    String acceptRemoteJobs = "yes";
    // Flag 1 makes the ticket a starter package that refuses remote jobs. Flag 2 independently
    // allows the free edition.
    if (t.hasTicketFlag(1)) {
      tType = "starter package";
      acceptRemoteJobs = "no";
    }
    String acceptFreeEdition = "no";
    if (t.hasTicketFlag(2)) {
      acceptFreeEdition = "yes";
    }
    sb.append("<TR>\r\n");
    // Row two shows the type text and the two yes/no flags derived above.
    sb.append("<TD NOWRAP class=\"blackBorderSmallText\"><B>Ticket Type:</B> " + tType + "</TD>\r\n");
    sb.append("<TD NOWRAP class=\"blackBorderSmallText\"><B>Accept Remote Jobs:</B> " + acceptRemoteJobs + "</TD>\r\n");
    sb.append("<TD NOWRAP class=\"blackBorderSmallText\"><B>Accept Free Edition:</B> " + acceptFreeEdition + "</TD>\r\n");
    sb.append("</TR>\r\n");
    // row3: ticket start date, ticket end date
    String dateStart = "[no start date]";
    String bgColorStart = "";
    if (t.hasRestrictTicketStartDate()) {
      // The month value is used directly as an index into MONTH_SHORT_STRING, so it must lie
      // within that array.
      dateStart = "" + t.getTicketStartDay() + " " + ZoneTime.MONTH_SHORT_STRING[t.getTicketStartMonth()] + " " + t.getTicketStartYear();
      // The date is marked red only when it is restricted and fails the check against calendarNow.
      // An unrestricted start date is never marked.
      if (!ExecAgentTicketLoader.ticketStartDateValid(t, calendarNow)) {
        bgColorStart = " BGCOLOR=\"#EEA9A9\"";
      }
    }
    String dateEnd = "never";
    String bgColorEnd = "";
    if (t.hasRestrictTicketEndDate()) {
      dateEnd = "" + t.getTicketEndDay() + " " + ZoneTime.MONTH_SHORT_STRING[t.getTicketEndMonth()] + " " + t.getTicketEndYear();
      if (!ExecAgentTicketLoader.ticketEndDateValid(t, calendarNow)) {
        bgColorEnd = " BGCOLOR=\"#EEA9A9\"";
      }
    }
    sb.append("<TR>\r\n");
    // Free-text values are escaped with toHtmlText. The limit values in the next row are not
    // escaped, because they may carry FONT markup.
    sb.append("<TD NOWRAP" + bgColorStart + " class=\"blackBorderSmallText\"><B>Ticket Start Date:</B> " + Lib.toHtmlText(dateStart) + "</TD>\r\n");
    sb.append("<TD NOWRAP COLSPAN=2" + bgColorEnd + " class=\"blackBorderSmallText\"><B>Ticket End Date:</B> " + Lib.toHtmlText(dateEnd) + "</TD>\r\n");
    sb.append("</TR>\r\n");
    // row4: max users, max test duration, max traffic
    // exec agent host and port (computed, but not shown in the table)
    String maxUsersWho = "&quot;" + Lib.toHtmlText(t.getExecAgentIpOrHost()) + "&quot;";
    // An empty host prints as generic, and port -1 as any port(s), the same as in the service
    // provider table.
    if (t.getExecAgentIpOrHost().length() == 0) {
      maxUsersWho = "<FONT COLOR=\"RED\">generic</FONT>";
    }
    String execAgentPort = "" + t.getExecAgentPort();
    if (t.getExecAgentPort() == -1) {
      execAgentPort = "<FONT COLOR=\"RED\">any port(s)</FONT>";
    }
    // max users
    String maxUsers = "" + t.getMaxUsers();
    // Only -1 means unlimited. Any other value, including 0, is shown as a number.
    if (t.getMaxUsers() == -1) {
      maxUsers = "<FONT COLOR=\"RED\">unlimited</FONT>";
    }
    // max test duration
    String maxTestDuration = "unlimited";
    if (t.getMaxTestDuration() != -1) {
      // The value is shown divided by 60 as minutes, for example 3600 gives "60 minutes per job".
      // Only -1 counts as unlimited here.
      maxTestDuration = "" + (t.getMaxTestDuration() / 60) + " minutes per job";
    }
    // max cumulated traffic
    String maxTraffic = "unlimited";
    // Unlike the other limits, any traffic value of zero or below reads as unlimited.
    if (t.getMaxCumulatedTraffic() > 0.0f) {
      maxTraffic = "" + t.getMaxCumulatedTraffic() + " MB";
    }
    sb.append("<TR>\r\n");
    sb.append("<TD NOWRAP class=\"blackBorderSmallText\"><B>Max Users:</B> " + maxUsers + "</TD>\r\n");
    sb.append("<TD NOWRAP class=\"blackBorderSmallText\"><B>Max Test Duration:</B> " + maxTestDuration + "</TD>\r\n");
    sb.append("<TD NOWRAP class=\"blackBorderSmallText\"><B>Max Cumulated Traffic:</B> " + maxTraffic + "</TD>\r\n");
    sb.append("</TR>\r\n");
    // row: Issued for company
    sb.append("<TR>\r\n");
    // Company and comment text come from the ticket and are escaped before being added to the
    // HTML.
    sb.append("<TD NOWRAP COLSPAN=3 class=\"blackBorderSmallText\"><B>Issued For Company:</B> " + Lib.toHtmlText(t.getIssuedForCompany()) + "</TD>\r\n");
    sb.append("</TR>\r\n");
    // row: Ticket Comment
    sb.append("<TR>\r\n");
    sb.append("<TD NOWRAP COLSPAN=3 class=\"blackBorderSmallText\"><B>Ticket Comment:</B> " + Lib.toHtmlText(t.getComment()) + "</TD>\r\n");
    sb.append("</TR>\r\n");
    // end
    sb.append("</TABLE>\r\n");
    // Returned as one string, which the test panel prints into the right-hand cell of its layout
    // table.
    return sb.toString();
  }

  // end class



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

		// Same 2048 character starting size as the standard ticket table.
		StringBuffer serviceProviderBuffer = new StringBuffer(2048);

		// Fixed green background, the same colour as the description cell of agents that store
		// such a ticket.
		serviceProviderBuffer.append("<TABLE CELLPADDING=" + 3 + " CELLSPACING=" + 1 + " BORDER=" + 1 + " BGCOLOR=\"" + "#95F3AD" + "\">\r\n");

	    // service provider license ticket
		String createDate = ZoneTime.dateToShortString(new Date(actTicket.getTicketCreationTime()), false);

        serviceProviderBuffer.append("<TR>\r\n");
		serviceProviderBuffer.append("<TD NOWRAP><B>Ticket ID:</B> " + actTicket.getTicketNumber() + "</TD>\r\n");
		// The creation time is formatted by ZoneTime.dateToShortString.
		serviceProviderBuffer.append("<TD NOWRAP><B>Created:</B> " + createDate + "</TD>\r\n");
        serviceProviderBuffer.append("<TD NOWRAP><B>Max Prx Version:</B> " + actTicket.getMaxMajorPrxVersion() + "." + actTicket.getMaxMinorPrxVersion() + "</TD>\r\n");
		serviceProviderBuffer.append("</TR>\r\n");

		// The extra-billed row appears only for such tickets, and shows the reseller id.
		if(actTicket.isExtraBilledTicket()) {
	      // extra billed / reseller id
	      serviceProviderBuffer.append("<TR BGCOLOR=\"" + "#DCFFE5" + "\">\r\n");
	      serviceProviderBuffer.append("<TD NOWRAP COLSPAN=3><B><FONT COLOR=\"RED\">Extra Billed:</B></FONT> yes&nbsp;&nbsp;(reseller Id = " + actTicket.getExtraBilledTicketResellerId() + ")</TD>\r\n");
	      serviceProviderBuffer.append("</TR>\r\n");
      }

		// ticket type
		String serviceProviderName = actTicket.getTicketServiceProvider();
		// An empty provider name prints as -----.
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
	      	// The current time here comes from the default time zone. The standard ticket, by
	      	// contrast, is checked against the agent's clock.
	      	GregorianCalendar currentGc = ZoneTime.getGregorianCalendar(ZoneTime.currentDate(), ZoneTime.getDefaultTimeZone());
														// 1 = c1 > c2				0 = c1 == c2			-1 = c1 < c2
			if(endGc.compareTo(currentGc) < 0) {		// negative value c1 < c2 --> ticket end date < current date
				// A red background marks only the end date; start dates in this table are never
				// coloured.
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
		// -1 users prints as unlimited. Any other value, 0 included, is printed as a number.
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
       // Company and comment are escaped, as in the standard ticket table.
       serviceProviderBuffer.append("<TD NOWRAP COLSPAN=3><B>Issued For Company:</B> " + Lib.toHtmlText(actTicket.getIssuedForCompany()) + "</TD>\r\n");
	   serviceProviderBuffer.append("</TR>\r\n");

	   serviceProviderBuffer.append("<TR>\r\n");
	   serviceProviderBuffer.append("<TD NOWRAP COLSPAN=3><B>Ticket Comment:</B> " + Lib.toHtmlText(actTicket.getComment()) + "</TD>\r\n");
	   serviceProviderBuffer.append("</TR>\r\n");

	  serviceProviderBuffer.append("</TABLE>\r\n");

	  // The caller prints this string as is, in the addTicketDo and modifyTicket panels.
	  return serviceProviderBuffer.toString();
   	}

   	/**
   	 * Returns the text for use inside a quoted JavaScript string in an HTML attribute; all
   	 * characters except ASCII letters, digits, '.' and '-' are written as unicode escapes.
   	 */
   	private static String toJsStringText(String s) {
   		StringBuffer sb = new StringBuffer();
   		for(int i=0;i<s.length();i++) {
   			char c = s.charAt(i);
   			if((c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z') || (c >= '0' && c <= '9') || c == '.' || c == '-') {
   				sb.append(c);
   			} else {
   				// %04x writes the char code as four lowercase hex digits, which covers every Java
   				// char, since a char is 16 bits.
   				sb.append(String.format("\\u%04x", (int) c));
   			}
   		}
   		return sb.toString();
   	}

   	/**
   	 * Returns the attribute that preselects an OPTION, or an empty string.
   	 */
   	private static String selected(boolean expr) {
   		if(expr == true) {
   			// The leading space lets callers append the result directly after the VALUE attribute.
   			return " SELECTED";
   		}
   		return "";
   	}

   	/**
   	 * Builds one SELECT listing the clusters in array order and marks the one whose id equals
   	 * selectedClusterId. Cluster names are escaped.
   	 */
   	private static String selectExportCluster(ExecAgentClusterData[] clusterArray, String selectName, long selectedClusterId) {

   		StringBuffer selectBuffer = new StringBuffer();

		// Focusing the list checks the second exportOption radio button, so the page must contain
		// a form named exportForm with that radio group.
		selectBuffer.append("<SELECT NAME=\"" + selectName + "\" SIZE=\"1\" onFocus=\"document.exportForm.exportOption[1].checked=true;\">");
		for(int i=0;i<clusterArray.length;i++) {
			// Cluster ids are the option values, so the export weblet receives an id, not a name.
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
		// A sortOrder other than 1 or 2 leaves no option selected, so the browser shows the first
		// one.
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

		// For example, EC2-* becomes EC2-.*. Because + is copied, a+b matches ab or aab but not
		// the literal text a+b.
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
		// Agent changes build up in this in-memory list and are published only at the end. Cluster
		// changes are written to disk after each step.
		ExecAgentConnectDataList.readFromDisk(dataItemList);

		// #### get exec agent cluster database
		ExecAgentClusterList clusterList = new ExecAgentClusterList();
		// The cluster list is read once and shared by every step below, so later steps see the
		// deletions made by earlier ones.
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
			// getDataItems receives the entry as written in the file; per the import help, it may
			// contain * and ? wildcards.
			for(int j=0;j<deleteDataItemList.length;j++) {
				// exec agent found, delete it from exec agent data db
				dataItemList.deleteDataItem(deleteDataItemList[j].getId());
				// remove it from clusters (if assigned)
				clusterList.removeExecAgentFromClusters(deleteDataItemList[j].getId());
				// Set for each deleted agent, so the cluster file is written only if at least one
				// agent matched.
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
		// Cluster deletes run after agent deletes. getClusters matches the entry text, and each
		// matched cluster is removed by id.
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
		// Adds run after all deletes, so a file that starts with delete all and then adds entries
		// replaces the whole list.
		for(int i=0;i<addExecAgentVector.size();i++) {
			ExecAgentConnectDataItem actImportDataItem = (ExecAgentConnectDataItem)addExecAgentVector.elementAt(i);

			// sanity check, check if all fields have a valid value
			// check for description, agent host and port to be filled out
			if(actImportDataItem.getDescription().trim().length() == 0) {
				// A blank description, blank host or out-of-range port skips the item without any
				// message.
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
			ExecAgentConnectDataItem dataIten = (ExecAgentConnectDataItem)dataItemList.getDataItemListDescriptionMap().get(actImportDataItem.getDescription());
			// An existing agent is matched by description. It keeps its database id, so cluster
			// memberships that refer to that id stay valid.
			if(dataIten != null) {	// update
				actImportDataItem.setId(dataIten.getId());			// set ID of database record to be updated
				// The imported item itself replaces the stored record under the old id.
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
			        // Example: if the clock reads T and the ids T and T+1 already exist, the new
			        // agent gets T+2.
			        aDataItem.setId(aDataItem.getId() + 1);
			      }
			    // add item to exec agent db
			    dataItemList.addDataItem(aDataItem);
			}
		}

		// add clusters and cluster members
		boolean addedClusters = false;
		// The casts below expect this map to hold, for each cluster name, a map from member
		// description to a Float load factor.
		HashMap clusterMap = importReader.getAddClusterMap();
		// This map is taken after the agents are added, so clusters in the same import can refer
		// to agents added just above.
		HashMap descriptionMap = dataItemList.getDataItemListDescriptionMap();

		// sort cluster names
		String[] emptyStringArray = new String[0];
		// Names are sorted case-insensitively so clusters are processed in a fixed order. Blank
		// names are skipped.
		String[] sortedClusterNames = (String[])clusterMap.keySet().toArray(emptyStringArray);
		// CASE_INSENSITIVE_ORDER fixes the processing order, so the clock-based ids of new
		// clusters increase in name order when the loop runs faster than the clock ticks.
		Arrays.sort(sortedClusterNames,String.CASE_INSENSITIVE_ORDER);

		for(int i=0;i<sortedClusterNames.length;i++) {

			// A blank name is skipped. Any non-blank name sets addedClusters, even when none of
			// its members is found.
			if(sortedClusterNames[i].trim().length() == 0) {
				continue;
			}
			addedClusters = true;

			// The existing cluster is looked up by its exact name through getCluster(String).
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
				// Members are added in case-insensitive description order.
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
					// Like the agent ids above, the cluster id counts up from the clock value
					// until getCluster finds no cluster with that id.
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

		// Closes the import reader once both lists are updated and the agent list is published.
		importReader.close();
	}
}
