package syteto.proxysniffer;

public interface HttpRequestInterface {
}
