package syteto.proxysniffer;

public class ProxySnifferOptions {
}
