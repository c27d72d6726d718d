package syteto.utils;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.IOException;
import java.net.Socket;

// an open network connection of an HttpSocketPool, with its buffered streams and how often it has been reused
public class HttpSocketPoolItem {

	private String poolKey;
	private Socket socket;
	private BufferedInputStream bufferedInputStream;
	private BufferedOutputStream bufferedOutputStream;
	private int reuseCount = 0;
	private long networkEstablishTime;

	HttpSocketPoolItem(String poolKey, Socket socket, long networkEstablishTime) throws IOException {
		this.poolKey = poolKey;
		this.socket = socket;
		this.networkEstablishTime = networkEstablishTime;
		bufferedInputStream = new BufferedInputStream(socket.getInputStream());
		bufferedOutputStream = new BufferedOutputStream(socket.getOutputStream());
	}

	String getPoolKey() {
		return poolKey;
	}

	public Socket getSocket() {
		return socket;
	}

	// time in milliseconds it took to open the connection (including the SSL handshake)
	long getNetworkEstablishTime() {
		return networkEstablishTime;
	}

	// 0 for a new connection, otherwise how often it was taken again from the pool
	public int getReuseCount() {
		return reuseCount;
	}

	void incrementReuseCount() {
		reuseCount++;
	}

	public BufferedInputStream getBufferedInputStream() {
		return bufferedInputStream;
	}

	public BufferedOutputStream getBufferedOutputStream() {
		return bufferedOutputStream;
	}

	void close() {
		try {
			socket.close();
		} catch (IOException e) {
		}
	}
}
