package syteto.generator;
public class TextLineTokenAssignerFragment {
}
