package syteto.prxutils;

public class TextFileGlobalReplace {
}
