package syteto.utils;
public class TextLineTokenExtractorItem {
}
