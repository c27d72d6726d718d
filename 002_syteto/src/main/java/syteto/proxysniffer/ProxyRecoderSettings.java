package syteto.proxysniffer;

public class ProxyRecoderSettings {
}
