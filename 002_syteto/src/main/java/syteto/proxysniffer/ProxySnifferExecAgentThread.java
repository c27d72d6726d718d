package syteto.proxysniffer;

public class ProxySnifferExecAgentThread {
}
