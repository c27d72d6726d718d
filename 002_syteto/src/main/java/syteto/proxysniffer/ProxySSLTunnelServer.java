package syteto.proxysniffer;

public class ProxySSLTunnelServer {
}
