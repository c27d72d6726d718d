package syteto.utils;
public class HtmlHeaderCookieExtractor {
}
