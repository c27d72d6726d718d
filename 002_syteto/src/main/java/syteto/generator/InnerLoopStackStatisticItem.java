package syteto.generator;
public class InnerLoopStackStatisticItem {
}
