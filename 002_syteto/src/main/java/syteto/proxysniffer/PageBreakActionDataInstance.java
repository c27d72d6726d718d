package syteto.proxysniffer;

public class PageBreakActionDataInstance {
}
