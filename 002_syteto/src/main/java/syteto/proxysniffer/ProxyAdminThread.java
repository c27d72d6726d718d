package syteto.proxysniffer;

public class ProxyAdminThread {
}
