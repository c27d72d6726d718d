package syteto.proxysniffer;

public class ProxySnifferJobControllerThread {
}
