package syteto.utils;

import java.util.HashSet;

import javax.net.ssl.SSLSession;

// counts how many SSL sessions were newly negotiated and how many were resumed from the session cache
public class SSLSessionCacheStatistic {

	private HashSet<String> knownSessions = new HashSet<String>();
	private int newSSLSessionCount = 0;
	private int reusedSSLSessionCount = 0;

	// Called once for every established SSL connection. A resumed session keeps its id (up to TLS 1.2) or at least its
	// creation time (TLS 1.3, where a resumed session gets a new id).
	synchronized void addSession(SSLSession session) {
		String id = "id:" + java.util.Base64.getEncoder().encodeToString(session.getId());
		String origin = "created:" + session.getPeerHost() + ":" + session.getPeerPort() + ":" + session.getCreationTime();
		boolean known = knownSessions.contains(id) || knownSessions.contains(origin);
		knownSessions.add(id);
		knownSessions.add(origin);
		if (known)
			reusedSSLSessionCount++;
		else
			newSSLSessionCount++;
	}

	// the counts start again from zero; sessions seen before still count as resumed
	public synchronized void reset() {
		newSSLSessionCount = 0;
		reusedSSLSessionCount = 0;
	}

	public synchronized int getNewSSLSessionCount() {
		return newSSLSessionCount;
	}

	public synchronized int getReusedSSLSessionCount() {
		return reusedSSLSessionCount;
	}
}
