package syteto.proxysniffer;

public class BreakInnerLoopCondition {
}
