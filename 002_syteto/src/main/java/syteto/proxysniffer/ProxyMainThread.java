package syteto.proxysniffer;

import java.io.IOException;
import java.net.ServerSocket;
import java.net.Socket;

/**
 * Binds the proxy port and starts one ProxyClientThread per accepted connection, until
 * interrupted.
 */
class ProxyMainThread extends Thread {

    /**
     * Client thread names are right-aligned into this width. For example, id 42 gives
     * "T000000042".
     */
    private static final String THREAD_NAME_TEMPLATE = "T000000000";

    private ProxySnifferListenerHandler listenerHandler = null;
    private volatile ServerSocket proxyServerSocket = null;
    private boolean enableHttp11 = false;

    public ProxyMainThread(ProxySnifferListenerHandler listenerHandler, boolean enableHttp11) throws IOException {
        this.listenerHandler = listenerHandler;
        this.enableHttp11 = enableHttp11;
    } // constructor ()


    /**
     * Implement our own interrupt routine to close the server socket.
     */
    public void interrupt() {
        // The flag is set before the socket is closed. The accept() in run then fails with the
        // thread already marked interrupted, which suppresses the error log and ends the loop.
        super.interrupt();
        Stdout.log("proxy server shutdown started ...");
        try {
            if (proxyServerSocket != null) {
                proxyServerSocket.close();
            }
        } catch (IOException e) {
            // ignored
        }
        Stdout.log("... proxy server shutdown done");
    } // interrupt ()


    /**
     * Create a new server socket.
     * If not possible sleep and loop.
     * <p>
     * If the socket has been created accept client connections and start
     * a new proxy client thread for it.
     */
    public void run() {
        // set proxy server thread's name
        Thread.currentThread().setName("proxy srv ");

        // create server socket
        boolean stop = false;
        // Retries every 20 seconds until the port can be bound. An interrupt during the sleep ends
        // the thread without a socket.
        while (!stop) {
            try {
                // Accepts a backlog of up to 20 pending connections.
                proxyServerSocket = new ServerSocket(ProxySnifferSettings.getProxyServerPort(), 20);
                Stdout.log ("proxy server socket successful created on port " + ProxySnifferSettings.getProxyServerPort());
                stop = true;
            } catch (Exception e) {
                Stdout.log("unable to create proxy server socket on port " + ProxySnifferSettings.getProxyServerPort() +
                        ". Sleeping for 20 seconds ...");
                try { sleep(20000); } catch (InterruptedException e2) { return; }
            } // try .. catch

            if (this.isInterrupted()) {
                try { if (proxyServerSocket != null) { proxyServerSocket.close(); } } catch (IOException e) { /* ignored */ }
                return;
            }
        } // while !stop
        Stdout.log("proxy server ready");

        // accept and process client connections
        int clientThreadID=0;
        // Only an interrupt ends this loop. An accept failure without an interrupt is logged and
        // accepting continues.
        do {
            try {
                Socket proxyClientSocket = proxyServerSocket.accept();
                ProxyClientThread proxyClientThread = new ProxyClientThread(listenerHandler,
                        proxyClientSocket, enableHttp11,
                        ProxySniffer.getProxyRecoderSettings());
                String suffix = "" + clientThreadID;
                proxyClientThread.setName (
                        THREAD_NAME_TEMPLATE.substring(0, THREAD_NAME_TEMPLATE.length()-suffix.length())
                        + suffix);
                proxyClientThread.start();
                // Incremented only after a successful start, so client ids are consecutive.
                clientThreadID++;
            } catch (IOException e) {
                if (!this.isInterrupted()) {
                    Stdout.log("*** error: unable to accept client");
                    Stdout.log(e);
                }
            } // try .. catch
        } while (!this.isInterrupted());
    } // run ()
    
} // class ProxyMainThread
