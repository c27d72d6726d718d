package syteto.generator;
public class TextLineTokenAssignerItem {
}
