package syteto.execagent;

import syteto.proxysniffer.Stdout;

import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Vector;

/**
 * The server of the plain protocol: accepts the connections on the exec agent's port (on the
 * bind address, if given) and runs each in an ExecAgentClientThread. When a list of allowed IP
 * addresses is given, connections from other addresses are closed at once. The thread ends when
 * the server socket cannot be opened or fails.
 */
public class ExecAgentDispatcherThread extends Thread
{
	private int port;
	private String bindAddress;
	private Vector restrictedIpAddresses;

	public ExecAgentDispatcherThread(int port, String bindAddress, Vector restrictedIpAddresses)
	{
		this.port = port;
		this.bindAddress = bindAddress;
		this.restrictedIpAddresses = restrictedIpAddresses;
		setName("ExecAgentDispatcherThread");
	}

	private boolean isAllowed(String ipAddress)
	{
		if (restrictedIpAddresses == null || restrictedIpAddresses.size() == 0)
			return true;
		for (int i = 0; i < restrictedIpAddresses.size(); i++)
			if (ipAddress.equalsIgnoreCase(String.valueOf(restrictedIpAddresses.elementAt(i))))
				return true;
		return false;
	}

	public void run()
	{
		ServerSocket serverSocket = null;
		try
		{
			if (bindAddress != null)
				serverSocket = new ServerSocket(port, 100, InetAddress.getByName(bindAddress));
			else
				serverSocket = new ServerSocket(port, 100);
			Stdout.log("exec agent ready on port " + port + (bindAddress != null ? " (bind address " + bindAddress + ")" : ""));
			while (true)
			{
				Socket clientSocket = serverSocket.accept();
				String remoteIp = clientSocket.getInetAddress().getHostAddress();
				if (!isAllowed(remoteIp))
				{
					Stdout.log("*** security: access from " + remoteIp + " denied - not in the list of allowed ip addresses ***");
					try { clientSocket.close(); } catch (IOException e) { }
					continue;
				}
				ExecAgentClientThread clientThread = new ExecAgentClientThread(clientSocket);
				clientThread.setDaemon(true);
				clientThread.start();
			}
		}
		catch (IOException e)
		{
			Stdout.log("*** error: exec agent dispatcher on port " + port + " stopped ***");
			Stdout.log(e);
		}
		finally
		{
			if (serverSocket != null)
				try { serverSocket.close(); } catch (IOException e) { }
		}
	}
}
