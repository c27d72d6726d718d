/*
 * Renders an HTML page with one table row per cloud region, followed by a totals row. Each row
 * shows the running instances, splits them by whether their reservation is in a security group
 * whose name starts with a fixed prefix, and counts volumes created from snapshots whose
 * description matches a known list. Credentials and proxy settings come from EC2Config. One client
 * is built and pointed at each region's endpoint in turn for describeInstances, describeVolumes
 * and describeSnapshots. When no instance runs anywhere, the instance-to-cluster map is wiped if
 * it is older than ten minutes. The client is shut down in the finally block, even when a call
 * throws.
 */
package syteto.webadmininterface;

import com.amazonaws.ClientConfiguration;
import com.amazonaws.auth.BasicAWSCredentials;
import com.amazonaws.services.ec2.AmazonEC2Client;
import com.amazonaws.services.ec2.model.DescribeInstancesResult;
import com.amazonaws.services.ec2.model.DescribeRegionsResult;
import com.amazonaws.services.ec2.model.DescribeSnapshotsRequest;
import com.amazonaws.services.ec2.model.DescribeSnapshotsResult;
import com.amazonaws.services.ec2.model.DescribeVolumesResult;
import com.amazonaws.services.ec2.model.Instance;
import com.amazonaws.services.ec2.model.Region;
import com.amazonaws.services.ec2.model.Reservation;
import com.amazonaws.services.ec2.model.Snapshot;
import com.amazonaws.services.ec2.model.Volume;

import syteto.femtowebserver.httpd.HttpRequest;
import syteto.femtowebserver.httpd.HttpResponse;
import syteto.femtowebserver.httpd.HttpdProperties;
import syteto.femtowebserver.httpd.HttpdWebletInterface;
import syteto.utils.EC2Config;
import syteto.utils.Lib;

import java.util.Iterator;

public class EC2RunningInstancesOverviewIframeWeblet implements HttpdWebletInterface
{
    /**
     * 
     * Outputs an HTML table with the number of running instances and volumes per EC2 region
     * 
     * @param httpRequest - The http request that has been received.
     * @param httpResponse - The http response to send.
     * @param httpdProperties - The properties of the current Httpd instance
     * 
     */
    public void execute(HttpRequest httpRequest, HttpResponse httpResponse, HttpdProperties httpdProperties) throws Exception
    {
        DescribeRegionsResult dfrResult;
        Region[] allRegions = null;
        String endpoint;
        EC2Config ec2Config;
        BasicAWSCredentials bawsc = null;
        ClientConfiguration cconf = null;
        AmazonEC2Client ec2c = null;
        DescribeInstancesResult ec2r = null;
        int runningInstances = 0;
        int proxyRunningInstances = 0;
        Reservation[] reservations = null;
        int i;
        int j;
        String[] tmpArrayZones = new String[0];
        String[] allZones;
        String groupName;
        boolean group_has_proxy_group;
        Instance[] intances;
        int totalRunningInstances = 0;
        DescribeVolumesResult ec2v = null;
        String snapshotId;
        Volume[] ec2Volumes = new Volume[0];
        DescribeSnapshotsResult dsr = null;
        DescribeSnapshotsRequest dsrr = null;
        Snapshot[] ec2Snapshots = new Snapshot[0];
        int totalProxyVolumes = 0;
        int proxyVolumesInRegion = 0;

        endpoint = httpRequest.getParameterString("selectedEndpoint");

        ec2Config = EC2Config.readFromFile();

        // create the BasicAWSCredentials to authenticate with EC2
        bawsc = new BasicAWSCredentials(ec2Config.getAwsAccessKeyId(), ec2Config.getAwsSecretKey());

        // create the ClientConfiguration for the Web Proxy
        cconf = new ClientConfiguration();
        // Both the connection timeout and the socket timeout are 120000 ms, that is, two minutes.
        cconf.setConnectionTimeout(120000);
        cconf.setSocketTimeout(120000);

        if (ec2Config.getUseProxy() == true)
        {
            cconf.setProxyHost(ec2Config.getProxyHost());
            cconf.setProxyPort(ec2Config.getProxyPort());
            // Username and password are set only when non-empty, so empty configured strings mean
            // the proxy is used without authentication.
            if (ec2Config.getProxyAuthUsername().length() > 0) cconf.setProxyUsername(ec2Config.getProxyAuthUsername()); 
            if (ec2Config.getProxyAuthPassword().length() > 0) cconf.setProxyPassword(ec2Config.getProxyAuthPassword()); 
        }

        ec2c = new AmazonEC2Client(bawsc, cconf);
        try
        {
        // This optional configured endpoint serves only the describeRegions call; each region
        // later sets its own endpoint.
        if (ec2Config.getServiceEndpoint().length() > 0) ec2c.setEndpoint(ec2Config.getServiceEndpoint());

        dfrResult = ec2c.describeRegions();

        allRegions = dfrResult.getRegions().toArray(new Region[0]);
        // Table rows follow whatever order this sort leaves the array in.
        EC2ConfigWeblet.sortEC2RegionsByRegionNameReverse(allRegions);

        // HTML is written only after the region list is fetched, so a failure there writes nothing
        // and the exception leaves execute after the client is shut down.
        httpResponse.println("<HTML>");
        httpResponse.println("<HEAD>");
        httpResponse.println("<META HTTP-EQUIV=\"CONTENT-TYPE\" CONTENT=\"text/html;charset=iso-8859-1\">");
        httpResponse.println("<LINK REL=\"stylesheet\" TYPE=\"text/css\" HREF=\"/syteto/webadmininterface/htdocs/format.css\">");
        httpResponse.println("</HEAD>");

        // output HTML body
        httpResponse.println(SssiGetHtmlBody.htmlBody("LINK=\"#0000FF\" VLINK=\"#0000FF\" MARGINWIDTH=\"0\" MARGINHEIGHT=\"0\" TOPMARGIN=\"0\" LEFTMARGIN=\"0\" ", httpRequest));

        httpResponse.println("<TABLE BORDER=0 CELLPADDING=0 CELLSPACING=0 class=\"blackBorderTable\">");
        httpResponse.println("<TR>");
        httpResponse.println("<TD NOWRAP class=\"blackBorder2\"><B>Region / Data Center</B></TD>");
        httpResponse.println("<TD NOWRAP class=\"blackBorder2\"><B>Number of Running Instances</B></TD>");
        httpResponse.println("<TD NOWRAP class=\"blackBorder2\"><B>Load Generators</B></TD>");
        httpResponse.println("<TD NOWRAP class=\"blackBorder2\"><B>Pure Cloud GUIs</B></TD>");
        httpResponse.println("<TD NOWRAP class=\"blackBorder2\"><B>Pure Cloud Volumes</B></TD>");
        httpResponse.println("</TR>");

        // The same client is reused; setting the endpoint makes every following describe call
        // target the current region.
        for (i = 0; i < allRegions.length; i++)
        {
            // get the endpoint of the current Region
            endpoint = allRegions[i].getEndpoint();

            ec2c.setEndpoint(endpoint);

            ec2r = ec2c.describeInstances();
            reservations = ec2r.getReservations().toArray(new Reservation[0]);

            // Per-region counters restart for each row, while the totals keep accumulating across
            // regions.
            runningInstances = 0;
            proxyRunningInstances = 0;
            for (j = 0; j < reservations.length; j++)
            {
                // Example: a reservation with groups "default" and one starting with the prefix,
                // holding three instances of which two are running, adds 2 to runningInstances and
                // 2 to proxyRunningInstances.
                group_has_proxy_group = false;

                allZones = reservations[j].getGroupNames().toArray(tmpArrayZones);
                for (int k = 0; k < allZones.length; k++)
                {
                    groupName = allZones[k];

                    if (groupName.startsWith("ProxySnifferGUI_"))
                    {
                        group_has_proxy_group = true;
                        break;
                    }
                }

                intances = reservations[j].getInstances().toArray(new Instance[0]);

                for (int k = 0; k < intances.length; k++)
                {
                    // Only instances whose state name equals "running", ignoring case, are
                    // counted, so pending or stopped instances are left out.
                    if (intances[k].getState().getName().equalsIgnoreCase("running") == true)
                    {
                        runningInstances++;
                        totalRunningInstances++;

                        if (group_has_proxy_group == true) proxyRunningInstances++;
                    }
                }
            }

            ec2v = ec2c.describeVolumes();
            ec2Volumes = ec2v.getVolumes().toArray(new Volume[0]);
            proxyVolumesInRegion = 0;
            for (j = 0; j < ec2Volumes.length; j++)
            {
                snapshotId = ec2Volumes[j].getSnapshotId();
                // Volumes not created from a snapshot cannot match the known snapshot descriptions
                // and are skipped.
                if ((snapshotId == null) || (snapshotId.length() == 0)) continue;

                // request only the snapshots of the configured owners
                dsrr = new DescribeSnapshotsRequest();
                dsrr.setOwnerIds(EC2ConfigWeblet.EC2_OWNER_LIST);

                // The snapshot list is fetched again for each volume that has a snapshot id, so
                // the number of calls per region grows with such volumes.
                dsr = ec2c.describeSnapshots(dsrr);
                ec2Snapshots = dsr.getSnapshots().toArray(new Snapshot[0]);
                for (int k = 0; k < ec2Snapshots.length; k++)
                {
                    // Only the snapshot this volume was created from is examined further.
                    if (ec2Snapshots[k].getSnapshotId().equalsIgnoreCase(ec2Volumes[j].getSnapshotId()) == false) continue;

                      // The description is compared, ignoring case, against each entry; the break
                      // stops a snapshot from being counted twice when several entries match.
                      for (Iterator it = EC2GUIVolumesWeblet.PRX_EC2_SNAPSHOT_LIST.iterator(); it.hasNext();)
                    {
                        if (ec2Snapshots[k].getDescription().equalsIgnoreCase((String)it.next()) == true)
                        {
                            proxyVolumesInRegion++;
                            totalProxyVolumes++;
                              break;
                        }
                    }
                }
            }

            httpResponse.println("<TR>");
            // The region name is HTML-escaped, and the city name is appended exactly as
            // translateRegionToCityName returns it.
            httpResponse.println("<TD NOWRAP class=\"blackBorder2\">" + Lib.toHtmlText(allRegions[i].getRegionName()) + EC2ConfigWeblet.translateRegionToCityName(allRegions[i].getRegionName()) + "</TD>");

            // Nonzero counts are shown in bold so active regions stand out.
            if (runningInstances == 0) httpResponse.println("<TD NOWRAP class=\"blackBorder2\">" + runningInstances + "</TD>");
            else httpResponse.println("<TD NOWRAP class=\"blackBorder2\"><B>" + runningInstances + "</B></TD>");
            // Example: five running instances, two of them in prefixed groups, give 3 in this
            // column and 2 in the next.
            httpResponse.println("<TD NOWRAP class=\"blackBorder2\">" + (runningInstances - proxyRunningInstances) + "</TD>");
            httpResponse.println("<TD NOWRAP class=\"blackBorder2\">" + proxyRunningInstances + "</TD>");
            httpResponse.println("<TD NOWRAP class=\"blackBorder2\">" + proxyVolumesInRegion + "</TD>");
            httpResponse.println("</TR>");
        }

        // An empty spacer row separates the region rows from the totals.
        httpResponse.println("<TR>");
        httpResponse.println("<TD NOWRAP>&nbsp;</TD>");
        httpResponse.println("<TD NOWRAP>&nbsp;</TD>");
        httpResponse.println("<TD NOWRAP>&nbsp;</TD>");
        httpResponse.println("<TD NOWRAP>&nbsp;</TD>");
        httpResponse.println("<TD NOWRAP>&nbsp;</TD>");
        httpResponse.println("</TR>");
        httpResponse.println("<TR>");
        httpResponse.println("<TD NOWRAP class=\"blackBorder2\"><B>Total Running Instances</B></TD>");
        httpResponse.println("<TD NOWRAP class=\"blackBorder2\"><B>" + totalRunningInstances + "</B></TD>");
        httpResponse.println("<TD NOWRAP>&nbsp;</TD>");
        httpResponse.println("<TD NOWRAP>&nbsp;</TD>");
        httpResponse.println("<TD NOWRAP class=\"blackBorder2\"><B>Total Volumes: " + totalProxyVolumes + "</B></TD>");
        httpResponse.println("</TR>");
        httpResponse.println("</TABLE>");

        // The object is built only for its constructor's effect. If the map file was read or
        // written within the last 10 * 60 * 1000 ms, or ten minutes, it is merely loaded;
        // otherwise it is emptied.
        if (totalRunningInstances == 0)
        {
            // clear the instance id to cluster name map if it has expired
            new EC2InstanceIdToClusterNameMap(true, (10 * 60 * 1000));
        }

        httpResponse.println("</BODY>");
        httpResponse.println("</HTML>");
        }
        finally
        {
            // This releases the client's resources whether the page finished or a call failed.
            ec2c.shutdown();
        }
    }
}
