package syteto.generator;
public class LargeRequestContentItem {
}
