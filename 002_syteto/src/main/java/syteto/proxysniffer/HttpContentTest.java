package syteto.proxysniffer;

public class HttpContentTest {
}
