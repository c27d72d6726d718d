// Stand-in for outside services: Amazon EC2 and IAM, which cannot be reached from here. A small
// HTTP server on this machine that answers the query actions of the web admin's EC2 pages from a
// state it keeps in memory, in the XML that the AWS SDK reads. Every region it lists has this
// server's own address as its endpoint. Requests are not authenticated; images are registered at
// the start (option -image LOCATION, repeatable; the location is also the image's name), everything
// else is made through the actions.
//
//   java ec2standin.Ec2StandIn [-port 8773] [-image LOCATION]...
package ec2standin;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

public class Ec2StandIn
{
	private static final String EC2_NS = "http://ec2.amazonaws.com/doc/2016-11-15/";
	private static final String IAM_NS = "https://iam.amazonaws.com/doc/2010-05-08/";
	private static final String OWNER = "000000000000";
	private static final String[] REGIONS = { "us-east-1", "eu-west-1" };

	private final HttpServer server;
	private final String endpoint;
	private int nextId = 1;

	private final Map<String, Map<String, String>> images = new LinkedHashMap<>();
	private final Map<String, Map<String, String>> instances = new LinkedHashMap<>();
	private final Map<String, Map<String, String>> volumes = new LinkedHashMap<>();
	private final Map<String, Map<String, String>> snapshots = new LinkedHashMap<>();
	private final Map<String, Map<String, String>> groups = new LinkedHashMap<>();
	private final Map<String, List<String[]>> permissions = new LinkedHashMap<>();
	private final Map<String, Map<String, String>> tags = new LinkedHashMap<>();

	public Ec2StandIn(int port, List<String> imageLocations) throws IOException
	{
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		endpoint = "http://127.0.0.1:" + server.getAddress().getPort();
		for (String location : imageLocations)
		{
			String snapshotId = newId("snap");
			snapshots.put(snapshotId, map("volumeId", "", "volumeSize", "8", "description", location));
			images.put(newId("ami"), map("imageLocation", location, "snapshotId", snapshotId));
		}
		server.createContext("/", this::handle);
	}

	public static void main(String[] args) throws IOException
	{
		int port = 8773;
		List<String> imageLocations = new ArrayList<>();
		for (int i = 0; i + 1 < args.length; i += 2)
		{
			if (args[i].equals("-port"))
				port = Integer.parseInt(args[i + 1]);
			else if (args[i].equals("-image"))
				imageLocations.add(args[i + 1]);
		}
		Ec2StandIn standIn = new Ec2StandIn(port, imageLocations);
		standIn.start();
		System.out.println("EC2 and IAM stand-in at " + standIn.getEndpoint());
	}

	public void start()
	{
		server.start();
	}

	public void stop()
	{
		server.stop(0);
	}

	/** the endpoint that the EC2 and IAM clients are pointed at */
	public String getEndpoint()
	{
		return endpoint;
	}

	private synchronized void handle(HttpExchange exchange) throws IOException
	{
		Map<String, String> p = new LinkedHashMap<>();
		String query = exchange.getRequestURI().getRawQuery();
		String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
		for (String part : ((query == null ? "" : query) + "&" + body).split("&"))
		{
			int eq = part.indexOf('=');
			if (eq > 0)
				p.put(URLDecoder.decode(part.substring(0, eq), StandardCharsets.UTF_8), URLDecoder.decode(part.substring(eq + 1), StandardCharsets.UTF_8));
		}
		String action = p.getOrDefault("Action", "");
		StringBuilder x = new StringBuilder();
		int status = 200;
		try
		{
			if (action.equals("GetUser"))
				x.append("<GetUserResponse xmlns=\"").append(IAM_NS).append("\"><GetUserResult><User><Path>/</Path><UserName>standin</UserName>")
				 .append("<UserId>").append(OWNER).append("</UserId><Arn>arn:aws:iam::").append(OWNER).append(":user/standin</Arn>")
				 .append("<CreateDate>").append(now()).append("</CreateDate></User></GetUserResult>")
				 .append("<ResponseMetadata><RequestId>").append(newId("req")).append("</RequestId></ResponseMetadata></GetUserResponse>");
			else
				x.append(ec2(action, p));
		}
		catch (IllegalArgumentException e)
		{
			status = 400;
			x.setLength(0);
			x.append("<Response><Errors><Error><Code>").append(e.getMessage()).append("</Code><Message>").append(e.getMessage())
			 .append("</Message></Error></Errors><RequestID>").append(newId("req")).append("</RequestID></Response>");
		}
		byte[] out = ("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n" + x).getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", "text/xml;charset=UTF-8");
		exchange.sendResponseHeaders(status, out.length);
		try (OutputStream os = exchange.getResponseBody())
		{
			os.write(out);
		}
	}

	private String ec2(String action, Map<String, String> p)
	{
		StringBuilder x = new StringBuilder();
		switch (action)
		{
			case "DescribeRegions":
				x.append("<regionInfo>");
				for (String region : REGIONS)
					x.append("<item><regionName>").append(region).append("</regionName><regionEndpoint>").append(endpoint).append("</regionEndpoint></item>");
				x.append("</regionInfo>");
				break;
			case "DescribeAvailabilityZones":
				x.append("<availabilityZoneInfo>");
				for (String zone : new String[] { "a", "b" })
					x.append("<item><zoneName>").append(REGIONS[0]).append(zone).append("</zoneName><zoneState>available</zoneState><regionName>")
					 .append(REGIONS[0]).append("</regionName></item>");
				x.append("</availabilityZoneInfo>");
				break;
			case "DescribeImages":
				x.append("<imagesSet>");
				for (Map.Entry<String, Map<String, String>> image : images.entrySet())
					x.append("<item><imageId>").append(image.getKey()).append("</imageId><name>").append(esc(image.getValue().get("imageLocation")))
					 .append("</name><imageLocation>").append(esc(image.getValue().get("imageLocation")))
					 .append("</imageLocation><imageState>available</imageState><imageOwnerId>").append(OWNER).append("</imageOwnerId>")
					 .append("<isPublic>true</isPublic><architecture>x86_64</architecture><imageType>machine</imageType><rootDeviceType>ebs</rootDeviceType>")
					 .append("<blockDeviceMapping><item><deviceName>/dev/sda1</deviceName><ebs><snapshotId>").append(image.getValue().get("snapshotId"))
					 .append("</snapshotId><volumeSize>8</volumeSize><deleteOnTermination>true</deleteOnTermination></ebs></item></blockDeviceMapping></item>");
				x.append("</imagesSet>");
				break;
			case "RunInstances":
			{
				String imageId = required(p, "ImageId");
				if (!images.containsKey(imageId))
					throw new IllegalArgumentException("InvalidAMIID.NotFound");
				int count = Integer.parseInt(p.getOrDefault("MinCount", "1"));
				String reservationId = newId("r");
				List<String> groupNames = list(p, "SecurityGroup");
				String group = String.join("\n", groupNames.isEmpty() ? List.of("default") : groupNames);
				x.append("<reservationId>").append(reservationId).append("</reservationId><ownerId>").append(OWNER).append("</ownerId>");
				groupSet(x, group, true);
				x.append("<instancesSet>");
				for (int i = 0; i < count; i++)
				{
					String id = newId("i");
					instances.put(id, map("imageId", imageId, "reservationId", reservationId, "state", "running", "launchTime", now(),
					                      "instanceType", p.getOrDefault("InstanceType", "m1.small"),
					                      "group", group));
					instance(x, id);
				}
				x.append("</instancesSet>");
				break;
			}
			case "DescribeInstances":
			{
				List<String> ids = list(p, "InstanceId");
				Map<String, List<String>> reservations = new LinkedHashMap<>();
				for (Map.Entry<String, Map<String, String>> instance : instances.entrySet())
					if (ids.isEmpty() || ids.contains(instance.getKey()))
						reservations.computeIfAbsent(instance.getValue().get("reservationId"), k -> new ArrayList<>()).add(instance.getKey());
				x.append("<reservationSet>");
				for (Map.Entry<String, List<String>> reservation : reservations.entrySet())
				{
					x.append("<item><reservationId>").append(reservation.getKey()).append("</reservationId><ownerId>").append(OWNER).append("</ownerId>");
					groupSet(x, instances.get(reservation.getValue().get(0)).get("group"), true);
					x.append("<instancesSet>");
					for (String id : reservation.getValue())
						instance(x, id);
					x.append("</instancesSet></item>");
				}
				x.append("</reservationSet>");
				break;
			}
			case "TerminateInstances":
				x.append("<instancesSet>");
				for (String id : list(p, "InstanceId"))
				{
					Map<String, String> instance = found(instances, id, "InvalidInstanceID.NotFound");
					x.append("<item><instanceId>").append(id).append("</instanceId><currentState><code>48</code><name>terminated</name></currentState>")
					 .append("<previousState>").append(state(instance.get("state"))).append("</previousState></item>");
					instance.put("state", "terminated");
					for (Map<String, String> v : volumes.values()) // its data disks are detached
						if (v.get("instanceId").equals(id))
						{
							v.put("instanceId", "");
							v.put("device", "");
						}
				}
				x.append("</instancesSet>");
				break;
			case "CreateVolume":
			{
				String snapshotId = p.getOrDefault("SnapshotId", "");
				String size = p.containsKey("Size") ? p.get("Size") : found(snapshots, snapshotId, "InvalidSnapshot.NotFound").get("volumeSize");
				String id = newId("vol");
				volumes.put(id, map("size", size, "snapshotId", snapshotId, "zone", required(p, "AvailabilityZone"), "createTime", now(), "instanceId", "", "device", ""));
				x.append("<volumeId>").append(id).append("</volumeId><size>").append(size).append("</size><snapshotId>").append(snapshotId)
				 .append("</snapshotId><availabilityZone>").append(volumes.get(id).get("zone")).append("</availabilityZone><status>available</status><createTime>")
				 .append(volumes.get(id).get("createTime")).append("</createTime><volumeType>standard</volumeType>");
				break;
			}
			case "DescribeVolumes":
			{
				List<String> ids = list(p, "VolumeId");
				x.append("<volumeSet>");
				for (String id : ids.isEmpty() ? new ArrayList<>(volumes.keySet()) : ids)
				{
					Map<String, String> v = found(volumes, id, "InvalidVolume.NotFound");
					x.append("<item><volumeId>").append(id).append("</volumeId><size>").append(v.get("size")).append("</size><snapshotId>").append(v.get("snapshotId"))
					 .append("</snapshotId><availabilityZone>").append(v.get("zone")).append("</availabilityZone><status>")
					 .append(v.get("instanceId").isEmpty() ? "available" : "in-use").append("</status><createTime>").append(v.get("createTime"))
					 .append("</createTime><attachmentSet>");
					if (!v.get("instanceId").isEmpty())
						x.append("<item><volumeId>").append(id).append("</volumeId><instanceId>").append(v.get("instanceId")).append("</instanceId><device>")
						 .append(esc(v.get("device"))).append("</device><status>attached</status><attachTime>").append(v.get("createTime")).append("</attachTime></item>");
					x.append("</attachmentSet>");
					tagSet(x, id);
					x.append("<volumeType>standard</volumeType></item>");
				}
				x.append("</volumeSet>");
				break;
			}
			case "AttachVolume":
			{
				String id = required(p, "VolumeId");
				Map<String, String> v = found(volumes, id, "InvalidVolume.NotFound");
				found(instances, required(p, "InstanceId"), "InvalidInstanceID.NotFound");
				v.put("instanceId", p.get("InstanceId"));
				v.put("device", required(p, "Device"));
				x.append("<volumeId>").append(id).append("</volumeId><instanceId>").append(v.get("instanceId")).append("</instanceId><device>").append(esc(v.get("device")))
				 .append("</device><status>attaching</status><attachTime>").append(now()).append("</attachTime>");
				break;
			}
			case "DeleteVolume":
				found(volumes, required(p, "VolumeId"), "InvalidVolume.NotFound");
				volumes.remove(p.get("VolumeId"));
				x.append("<return>true</return>");
				break;
			case "DescribeSnapshots":
				x.append("<snapshotSet>");
				for (Map.Entry<String, Map<String, String>> s : snapshots.entrySet())
					x.append("<item><snapshotId>").append(s.getKey()).append("</snapshotId><volumeId>").append(s.getValue().get("volumeId"))
					 .append("</volumeId><status>completed</status><startTime>").append(now()).append("</startTime><progress>100%</progress><ownerId>").append(OWNER)
					 .append("</ownerId><volumeSize>").append(s.getValue().get("volumeSize")).append("</volumeSize><description>").append(esc(s.getValue().get("description")))
					 .append("</description></item>");
				x.append("</snapshotSet>");
				break;
			case "CreateTags":
				for (String id : list(p, "ResourceId"))
					for (int i = 1; p.containsKey("Tag." + i + ".Key"); i++)
						tags.computeIfAbsent(id, k -> new LinkedHashMap<>()).put(p.get("Tag." + i + ".Key"), p.getOrDefault("Tag." + i + ".Value", ""));
				x.append("<return>true</return>");
				break;
			case "CreateSecurityGroup":
			{
				String name = required(p, "GroupName");
				if (groups.containsKey(name))
					throw new IllegalArgumentException("InvalidGroup.Duplicate");
				String id = newId("sg");
				groups.put(name, map("groupId", id, "description", p.getOrDefault("GroupDescription", "")));
				permissions.put(name, new ArrayList<>());
				x.append("<return>true</return><groupId>").append(id).append("</groupId>");
				break;
			}
			case "AuthorizeSecurityGroupIngress":
			{
				String name = required(p, "GroupName");
				found(groups, name, "InvalidGroup.NotFound");
				for (int i = 1; p.containsKey("IpPermissions." + i + ".IpProtocol"); i++)
				{
					String prefix = "IpPermissions." + i + ".";
					permissions.get(name).add(new String[] { p.get(prefix + "IpProtocol"), p.getOrDefault(prefix + "FromPort", ""),
					                                         p.getOrDefault(prefix + "ToPort", ""), p.getOrDefault(prefix + "IpRanges.1.CidrIp", "0.0.0.0/0") });
				}
				if (p.containsKey("IpProtocol"))
					permissions.get(name).add(new String[] { p.get("IpProtocol"), p.getOrDefault("FromPort", ""), p.getOrDefault("ToPort", ""), p.getOrDefault("CidrIp", "0.0.0.0/0") });
				x.append("<return>true</return>");
				break;
			}
			case "DescribeSecurityGroups":
			{
				List<String> names = list(p, "GroupName");
				x.append("<securityGroupInfo>");
				for (Map.Entry<String, Map<String, String>> g : groups.entrySet())
				{
					if (!names.isEmpty() && !names.contains(g.getKey()))
						continue;
					x.append("<item><ownerId>").append(OWNER).append("</ownerId><groupId>").append(g.getValue().get("groupId")).append("</groupId><groupName>")
					 .append(esc(g.getKey())).append("</groupName><groupDescription>").append(esc(g.getValue().get("description"))).append("</groupDescription><ipPermissions>");
					for (String[] permission : permissions.get(g.getKey()))
						x.append("<item><ipProtocol>").append(permission[0]).append("</ipProtocol><fromPort>").append(permission[1]).append("</fromPort><toPort>")
						 .append(permission[2]).append("</toPort><groups/><ipRanges><item><cidrIp>").append(permission[3]).append("</cidrIp></item></ipRanges></item>");
					x.append("</ipPermissions></item>");
				}
				x.append("</securityGroupInfo>");
				break;
			}
			case "DeleteSecurityGroup":
				found(groups, required(p, "GroupName"), "InvalidGroup.NotFound");
				groups.remove(p.get("GroupName"));
				permissions.remove(p.get("GroupName"));
				x.append("<return>true</return>");
				break;
			default:
				throw new IllegalArgumentException("InvalidAction");
		}
		return "<" + action + "Response xmlns=\"" + EC2_NS + "\"><requestId>" + newId("req") + "</requestId>" + x + "</" + action + "Response>";
	}

	private void instance(StringBuilder x, String id)
	{
		Map<String, String> i = instances.get(id);
		x.append("<item><instanceId>").append(id).append("</instanceId><imageId>").append(i.get("imageId")).append("</imageId><instanceState>")
		 .append(state(i.get("state"))).append("</instanceState><privateDnsName>localhost</privateDnsName><dnsName>")
		 .append(i.get("state").equals("running") ? "localhost" : "").append("</dnsName><instanceType>").append(esc(i.get("instanceType")))
		 .append("</instanceType><launchTime>").append(i.get("launchTime")).append("</launchTime><placement><availabilityZone>").append(REGIONS[0])
		 .append("a</availabilityZone></placement><blockDeviceMapping>");
		for (Map.Entry<String, Map<String, String>> v : volumes.entrySet())
			if (v.getValue().get("instanceId").equals(id))
				x.append("<item><deviceName>").append(esc(v.getValue().get("device"))).append("</deviceName><ebs><volumeId>").append(v.getKey())
				 .append("</volumeId><status>attached</status><deleteOnTermination>false</deleteOnTermination></ebs></item>");
		x.append("</blockDeviceMapping>");
		groupSet(x, i.get("group"), false);
		tagSet(x, id);
		x.append("</item>");
	}

	// the security groups (names separated by line breaks) as groupSet; those of a reservation also as the list
	// groupName, from which the SDK fills Reservation.getGroupNames()
	private void groupSet(StringBuilder x, String group, boolean reservation)
	{
		StringBuilder names = new StringBuilder();
		x.append("<groupSet>");
		for (String name : group.split("\n"))
		{
			x.append("<item><groupId>").append(groups.containsKey(name) ? groups.get(name).get("groupId") : "").append("</groupId><groupName>")
			 .append(esc(name)).append("</groupName></item>");
			names.append("<GroupName>").append(esc(name)).append("</GroupName>");
		}
		x.append("</groupSet>");
		if (reservation)
			x.append("<groupName>").append(names).append("</groupName>");
	}

	private void tagSet(StringBuilder x, String id)
	{
		x.append("<tagSet>");
		for (Map.Entry<String, String> tag : tags.getOrDefault(id, new LinkedHashMap<>()).entrySet())
			x.append("<item><key>").append(esc(tag.getKey())).append("</key><value>").append(esc(tag.getValue())).append("</value></item>");
		x.append("</tagSet>");
	}

	private static String state(String name)
	{
		int code = name.equals("running") ? 16 : name.equals("terminated") ? 48 : 0;
		return "<code>" + code + "</code><name>" + name + "</name>";
	}

	private static List<String> list(Map<String, String> p, String name)
	{
		List<String> values = new ArrayList<>();
		for (int i = 1; p.containsKey(name + "." + i); i++)
			values.add(p.get(name + "." + i));
		return values;
	}

	private static String required(Map<String, String> p, String name)
	{
		String value = p.get(name);
		if (value == null)
			throw new IllegalArgumentException("MissingParameter");
		return value;
	}

	private static Map<String, String> found(Map<String, Map<String, String>> table, String id, String error)
	{
		Map<String, String> value = table.get(id);
		if (value == null)
			throw new IllegalArgumentException(error);
		return value;
	}

	private static Map<String, String> map(String... keysAndValues)
	{
		Map<String, String> m = new LinkedHashMap<>();
		for (int i = 0; i < keysAndValues.length; i += 2)
			m.put(keysAndValues[i], keysAndValues[i + 1]);
		return m;
	}

	private String newId(String prefix)
	{
		return String.format("%s-%08x", prefix, nextId++);
	}

	private static String now()
	{
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
		format.setTimeZone(TimeZone.getTimeZone("UTC"));
		return format.format(new Date());
	}

	private static String esc(String s)
	{
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
	}
}
