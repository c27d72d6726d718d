package syteto.generator;
public class InnerLoopStackStatistic {
}
