package syteto.generator;
public class LargeRequestContentHandler {
}
