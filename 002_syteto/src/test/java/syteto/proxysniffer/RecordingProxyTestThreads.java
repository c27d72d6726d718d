package syteto.proxysniffer;

/**
 * Test helper for tests outside this package: starts the recording proxy and the admin port on
 * the ports of the settings (ProxySnifferSettings proxy port, WebAdmin.adminPort), as
 * ProxySnifferTest does, and stops them with an empty recording.
 */
public class RecordingProxyTestThreads {

  private ProxyMainThread proxyMainThread;
  private ProxyAdminThread proxyAdminThread;

  public void start() throws Exception {
    ProxySniffer.makeNewSocketPool();
    // the two sessions of the session cutter, as ProxySniffer.main creates them
    ProxySniffer.clearAlternateRecordVector(0);
    ProxySniffer.clearAlternateRecordVector(1);
    proxyMainThread = new ProxyMainThread(new ProxySnifferListenerHandler(), true);
    proxyMainThread.setDaemon(true);
    proxyMainThread.start();
    proxyAdminThread = new ProxyAdminThread();
    proxyAdminThread.setDaemon(true);
    proxyAdminThread.start();
  }

  public void stop() {
    if (proxyMainThread != null) proxyMainThread.interrupt();
    if (proxyAdminThread != null) proxyAdminThread.interrupt();
    ProxySniffer.stopRecord();
    ProxySniffer.clearRecord();
  }
}
