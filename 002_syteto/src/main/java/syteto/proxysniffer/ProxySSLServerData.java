package syteto.proxysniffer;

public class ProxySSLServerData {
}
