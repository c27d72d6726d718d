package syteto.proxysniffer;

public class HttpPageBreak {
}
