package syteto.proxysniffer;

public class HttpClientWebServerSettings {
}
