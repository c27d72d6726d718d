package syteto.generator;
public class TextLineTokenAssigner {
}
