package syteto.utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Properties;

/**
 * The access settings of the Amazon EC2 service: the AWS access key and secret key, and the outbound HTTP proxy.
 * They are stored in the file CONFIG_FILE of the working directory.
 */
public class EC2Config
	{
	public static final String CONFIG_FILE = "EC2Config.properties";

	private String awsAccessKeyId = "";
	private String awsSecretKey = "";
	private boolean useProxy = false;
	private String proxyHost = "";
	private int proxyPort = 8080;
	private String proxyAuthUsername = "";
	private String proxyAuthPassword = "";
	private String serviceEndpoint = "";	// the EC2 and IAM endpoint; empty: Amazon's own

	/**
	 * reads the stored settings; the empty settings if none are stored yet.
	 */
	public static EC2Config readFromFile() throws IOException
		{
		EC2Config config = new EC2Config();
		File file = new File(CONFIG_FILE);
		if (!file.exists())
			return config;
		Properties p = new Properties();
		InputStream in = new FileInputStream(file);
		try
			{
			p.load(in);
			}
		finally
			{
			in.close();
			}
		config.awsAccessKeyId = p.getProperty("awsAccessKeyId", config.awsAccessKeyId);
		config.awsSecretKey = p.getProperty("awsSecretKey", config.awsSecretKey);
		config.useProxy = Boolean.valueOf(p.getProperty("useProxy", String.valueOf(config.useProxy))).booleanValue();
		config.proxyHost = p.getProperty("proxyHost", config.proxyHost);
		try
			{
			config.proxyPort = Integer.parseInt(p.getProperty("proxyPort", String.valueOf(config.proxyPort)));
			}
		catch (NumberFormatException e)
			{
			throw new IOException("invalid proxy port in " + CONFIG_FILE);
			}
		config.proxyAuthUsername = p.getProperty("proxyAuthUsername", config.proxyAuthUsername);
		config.proxyAuthPassword = p.getProperty("proxyAuthPassword", config.proxyAuthPassword);
		config.serviceEndpoint = p.getProperty("serviceEndpoint", config.serviceEndpoint);
		return config;
		}

	/**
	 * stores the settings.
	 */
	public void writeToFile() throws IOException
		{
		Properties p = new Properties();
		p.setProperty("awsAccessKeyId", awsAccessKeyId);
		p.setProperty("awsSecretKey", awsSecretKey);
		p.setProperty("useProxy", String.valueOf(useProxy));
		p.setProperty("proxyHost", proxyHost);
		p.setProperty("proxyPort", String.valueOf(proxyPort));
		p.setProperty("proxyAuthUsername", proxyAuthUsername);
		p.setProperty("proxyAuthPassword", proxyAuthPassword);
		p.setProperty("serviceEndpoint", serviceEndpoint);
		OutputStream out = new FileOutputStream(CONFIG_FILE);
		try
			{
			p.store(out, "Amazon EC2 access settings");
			}
		finally
			{
			out.close();
			}
		}

	public String getAwsAccessKeyId()
		{
		return awsAccessKeyId;
		}

	public void setAwsAccessKeyId(String awsAccessKeyId)
		{
		this.awsAccessKeyId = (awsAccessKeyId == null) ? "" : awsAccessKeyId;
		}

	public String getAwsSecretKey()
		{
		return awsSecretKey;
		}

	public void setAwsSecretKey(String awsSecretKey)
		{
		this.awsSecretKey = (awsSecretKey == null) ? "" : awsSecretKey;
		}

	public boolean getUseProxy()
		{
		return useProxy;
		}

	public void setUseProxy(boolean useProxy)
		{
		this.useProxy = useProxy;
		}

	public String getProxyHost()
		{
		return proxyHost;
		}

	public void setProxyHost(String proxyHost)
		{
		this.proxyHost = (proxyHost == null) ? "" : proxyHost;
		}

	public int getProxyPort()
		{
		return proxyPort;
		}

	public void setProxyPort(int proxyPort)
		{
		this.proxyPort = proxyPort;
		}

	public String getProxyAuthUsername()
		{
		return proxyAuthUsername;
		}

	public void setProxyAuthUsername(String proxyAuthUsername)
		{
		this.proxyAuthUsername = (proxyAuthUsername == null) ? "" : proxyAuthUsername;
		}

	public String getProxyAuthPassword()
		{
		return proxyAuthPassword;
		}

	public void setProxyAuthPassword(String proxyAuthPassword)
		{
		this.proxyAuthPassword = (proxyAuthPassword == null) ? "" : proxyAuthPassword;
		}

	public String getServiceEndpoint()
		{
		return serviceEndpoint;
		}
	}
