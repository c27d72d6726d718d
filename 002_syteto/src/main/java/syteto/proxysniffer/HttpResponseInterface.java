package syteto.proxysniffer;

public interface HttpResponseInterface {
}
