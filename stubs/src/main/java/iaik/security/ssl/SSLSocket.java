// Stand-in for outside code: the socket of the IAIK SSL library, which no package registry
// serves. It is a Socket over a JSSE SSLSocket that has already been set up.
package iaik.security.ssl;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.Socket;

public class SSLSocket extends Socket
{
	private final javax.net.ssl.SSLSocket socket;

	public SSLSocket(javax.net.ssl.SSLSocket socket)
	{
		this.socket = socket;
	}

	public InputStream getInputStream() throws IOException
	{
		return socket.getInputStream();
	}

	public OutputStream getOutputStream() throws IOException
	{
		return socket.getOutputStream();
	}

	public InetAddress getInetAddress()
	{
		return socket.getInetAddress();
	}

	public synchronized void close() throws IOException
	{
		socket.close();
	}
}
