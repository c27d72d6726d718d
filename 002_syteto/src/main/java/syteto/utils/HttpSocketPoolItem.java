package syteto.utils;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.FilterInputStream;
import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;

// an open network connection of an HttpSocketPool, with its buffered streams and how often it has been reused
public class HttpSocketPoolItem {

	private String poolKey;
	private Socket socket;
	private BufferedInputStream bufferedInputStream;
	private BufferedOutputStream bufferedOutputStream;
	private int reuseCount = 0;
	private long networkEstablishTime;

	// downlinkBandwidth, uplinkBandwidth: kilobits per second that the connection may receive and send, 0 = unlimited
	HttpSocketPoolItem(String poolKey, Socket socket, long networkEstablishTime, long downlinkBandwidth, long uplinkBandwidth) throws IOException {
		this.poolKey = poolKey;
		this.socket = socket;
		this.networkEstablishTime = networkEstablishTime;
		InputStream in = socket.getInputStream();
		if (downlinkBandwidth > 0)
			in = new ThrottledInputStream(in, new Throttle(downlinkBandwidth));
		OutputStream out = socket.getOutputStream();
		if (uplinkBandwidth > 0)
			out = new ThrottledOutputStream(out, new Throttle(uplinkBandwidth));
		bufferedInputStream = new BufferedInputStream(in);
		bufferedOutputStream = new BufferedOutputStream(out);
	}

	// holds back the bytes of a stream so that they do not pass faster than the bandwidth
	private static class Throttle {
		private final long bytesPerSecond;
		private long startTime = System.nanoTime();
		private long bytes = 0;

		Throttle(long kbps) {
			bytesPerSecond = Math.max(1, kbps * 1000 / 8);
		}

		void passed(int count) throws IOException {
			if (count <= 0)
				return;
			long now = System.nanoTime();
			if (bytes * 1000 / bytesPerSecond < (now - startTime) / 1000000) {
				startTime = now;
				bytes = 0;
			}
			bytes += count;
			long due = bytes * 1000 / bytesPerSecond - (now - startTime) / 1000000;
			if (due > 0) {
				try {
					Thread.sleep(due);
				} catch (InterruptedException e) {
					throw new java.io.InterruptedIOException();
				}
			}
		}
	}

	private static class ThrottledInputStream extends FilterInputStream {
		private final Throttle throttle;

		ThrottledInputStream(InputStream in, Throttle throttle) {
			super(in);
			this.throttle = throttle;
		}

		public int read() throws IOException {
			int b = super.read();
			throttle.passed(b == -1 ? 0 : 1);
			return b;
		}

		public int read(byte[] buffer, int offset, int length) throws IOException {
			int count = super.read(buffer, offset, length);
			throttle.passed(count);
			return count;
		}
	}

	private static class ThrottledOutputStream extends FilterOutputStream {
		private final Throttle throttle;

		ThrottledOutputStream(OutputStream out, Throttle throttle) {
			super(out);
			this.throttle = throttle;
		}

		public void write(int b) throws IOException {
			out.write(b);
			throttle.passed(1);
		}

		public void write(byte[] buffer, int offset, int length) throws IOException {
			out.write(buffer, offset, length);
			throttle.passed(length);
		}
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
