package syteto.proxysniffer;

public class BreakInnerLoopConditionSortWithDisplayCache {
}
