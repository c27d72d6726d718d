package syteto.proxysniffer;

public class PageBreakActionInnerLoop {
}
