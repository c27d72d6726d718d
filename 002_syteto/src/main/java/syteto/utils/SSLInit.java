package syteto.utils;

import java.security.Provider;
import java.security.Security;

import javax.net.ssl.SSLContext;

// one-time set-up of the SSL and crypto environment, and the creation of SSL session caches for the socket pools
public class SSLInit {

	private static boolean initialized = false;

	// Registers the IAIK crypto provider when its library is on the class path, so that code asking for the provider
	// "IAIK" finds it. Calling this more than once does nothing.
	public static synchronized void execute() {
		if (initialized)
			return;
		initialized = true;
		try {
			Provider provider = (Provider) Class.forName("iaik.security.provider.IAIK").getDeclaredConstructor().newInstance();
			if (Security.getProvider(provider.getName()) == null)
				Security.addProvider(provider);
		} catch (Exception e) {
			// no IAIK library: the standard providers of the JVM stay in use
		}
	}

	// returns a new SSL session cache whose sessions expire after timeoutSeconds (0 = never); pass it to an HttpSocketPool
	public static Object getNewSslSessionCache(long timeoutSeconds) {
		try {
			SSLContext sslContext = SSLContext.getInstance("TLS");
			sslContext.init(null, HttpSocketPool.getTrustAllManagers(), null);
			sslContext.getClientSessionContext().setSessionTimeout((int) timeoutSeconds);
			return sslContext;
		} catch (Exception e) {
			throw new RuntimeException("unable to create SSL session cache: " + e);
		}
	}
}
