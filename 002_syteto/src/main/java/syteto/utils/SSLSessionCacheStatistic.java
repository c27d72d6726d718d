package syteto.utils;

import java.util.HashSet;

// counts how many SSL sessions were newly negotiated and how many were resumed from the session cache
public class SSLSessionCacheStatistic {

	private HashSet<String> knownSessionIds = new HashSet<String>();
	private int newSSLSessionCount = 0;
	private int reusedSSLSessionCount = 0;

	// called once for every established SSL connection with the id of its session
	synchronized void addSession(byte[] sessionId) {
		if (knownSessionIds.add(java.util.Base64.getEncoder().encodeToString(sessionId)))
			newSSLSessionCount++;
		else
			reusedSSLSessionCount++;
	}

	public synchronized int getNewSSLSessionCount() {
		return newSSLSessionCount;
	}

	public synchronized int getReusedSSLSessionCount() {
		return reusedSSLSessionCount;
	}
}
