package syteto.pagescanner;

import syteto.proxysniffer.ObjectTransfer;

import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.FileInputStream;
import java.io.IOException;

/**
 * A page scan loaded from its file (*.prxscn): a comment, then the scan result of
 * HtmlPageScannerProcessor.
 */
public class PageScannerThread {

    private String comment;
    private HtmlPageScannerProcessor htmlPageScannerProcessor;

    /** Loads the page scan file; countersOnly skips the URL calls (for a summary). */
    public PageScannerThread(String fileName, boolean countersOnly) throws IOException {
        DataInputStream in = new DataInputStream(new BufferedInputStream(new FileInputStream(fileName)));
        try {
            comment = ObjectTransfer.readObjectString(in);
            if (comment == null) {
                comment = "";
            }
            htmlPageScannerProcessor = new HtmlPageScannerProcessor(in, countersOnly);
        } finally {
            in.close();
        }
    }

    public String getComment() {
        return comment;
    }

    public HtmlPageScannerProcessor getHtmlPageScannerProcessor() {
        return htmlPageScannerProcessor;
    }
}
