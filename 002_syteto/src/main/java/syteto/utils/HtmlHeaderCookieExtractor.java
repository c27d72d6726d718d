package syteto.utils;

import java.util.Vector;

/**
 * Cookies that an HTML page sets in its header by
 * &lt;META HTTP-EQUIV="Set-Cookie" CONTENT="name=value; path=/"&gt;. Only the first
 * MAX_HTML_HEADER_LINES lines of the page are searched.
 */
public class HtmlHeaderCookieExtractor {

    public static final int MAX_HTML_HEADER_LINES = 100;

    /** True if a line (String) holds a Set-Cookie meta tag. */
    public static boolean hasHtmlHeaderCookies(Vector lines) {
        for (int i = 0; i < lines.size() && i < MAX_HTML_HEADER_LINES; i++) {
            if (getCookieValues((String) lines.elementAt(i)).size() > 0) {
                return true;
            }
        }
        return false;
    }

    /**
     * Stores the cookies of the Set-Cookie meta tags of the response of the URL call in the cookie
     * handler, as if they came in a Set-Cookie header field; debugCookies logs each.
     */
    public static void extractAndSetCookies(HttpTestURL testURL, CookieHandler cookieHandler, boolean debugCookies, LogVectorInterface log) {
        Vector lines = testURL.getContentStringVector();
        HttpRequestHeader requestHeader = testURL.getRequestHeaderObject();
        for (int i = 0; i < lines.size() && i < MAX_HTML_HEADER_LINES; i++) {
            Vector values = getCookieValues((String) lines.elementAt(i));
            for (int k = 0; k < values.size(); k++) {
                String value = (String) values.elementAt(k);
                if (debugCookies && log != null) {
                    log.log("<<< html header cookie: " + value);
                }
                cookieHandler.setHttpCookie(value, requestHeader.getTargetHost(), requestHeader.getParsedUrl().getFile());
            }
        }
    }

    /** The CONTENT values of the Set-Cookie meta tags of a line. */
    private static Vector getCookieValues(String line) {
        Vector values = new Vector();
        String lower = line.toLowerCase();
        int pos = lower.indexOf("<meta");
        while (pos != -1) {
            int end = lower.indexOf('>', pos);
            if (end == -1) {
                end = lower.length();
            }
            String tag = lower.substring(pos, end);
            if (tag.replace("\"", "").replace("'", "").replace(" ", "").indexOf("http-equiv=set-cookie") != -1) {
                String content = getAttribute(line.substring(pos, end), tag, "content");
                if (content != null && content.length() > 0) {
                    values.addElement(content);
                }
            }
            pos = lower.indexOf("<meta", end);
        }
        return values;
    }

    /** The value of the attribute, quoted or not, of the tag (lower: the tag in lower case). */
    private static String getAttribute(String tag, String lower, String name) {
        int pos = lower.indexOf(name);
        while (pos != -1) {
            int eq = pos + name.length();
            while (eq < tag.length() && tag.charAt(eq) == ' ') {
                eq++;
            }
            if (eq < tag.length() && tag.charAt(eq) == '=' && (pos == 0 || !Character.isLetterOrDigit(lower.charAt(pos - 1)))) {
                int start = eq + 1;
                while (start < tag.length() && tag.charAt(start) == ' ') {
                    start++;
                }
                if (start >= tag.length()) {
                    return null;
                }
                char quote = tag.charAt(start);
                if (quote == '"' || quote == '\'') {
                    int close = tag.indexOf(quote, start + 1);
                    return tag.substring(start + 1, close == -1 ? tag.length() : close);
                }
                int close = start;
                while (close < tag.length() && tag.charAt(close) != ' ' && tag.charAt(close) != '/') {
                    close++;
                }
                return tag.substring(start, close);
            }
            pos = lower.indexOf(name, pos + 1);
        }
        return null;
    }
}
