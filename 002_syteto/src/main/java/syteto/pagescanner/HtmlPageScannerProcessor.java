package syteto.pagescanner;

import java.io.DataInputStream;
import java.io.IOException;
import java.util.Vector;

/**
 * The result of a page scan: how many web pages were scanned, how many URLs were called, how
 * long the scan took, and the URL calls (HtmlPageScannerElement).
 */
public class HtmlPageScannerProcessor {

    private int scannedWebPagesCounter;
    private int executedUrlCounter;
    private int elapsedScanTime;
    private Vector elements = new Vector();     // HtmlPageScannerElement

    /** Reads the counters and, unless countersOnly, the URL calls of a page scan file. */
    HtmlPageScannerProcessor(DataInputStream in, boolean countersOnly) throws IOException {
        scannedWebPagesCounter = in.readInt();
        executedUrlCounter = in.readInt();
        elapsedScanTime = in.readInt();
        if (!countersOnly) {
            int n = in.readInt();
            for (int i = 0; i < n; i++) {
                elements.addElement(new HtmlPageScannerElement(in));
            }
        }
    }

    public int getScannedWebPagesCounter() {
        return scannedWebPagesCounter;
    }

    public int getExecutedUrlCounter() {
        return executedUrlCounter;
    }

    /** The URL calls, empty when read with countersOnly. */
    public HtmlPageScannerElement[] getElements() {
        HtmlPageScannerElement[] elementArray = new HtmlPageScannerElement[elements.size()];
        elements.copyInto(elementArray);
        return elementArray;
    }

    /** Seconds. */
    public int getElapsedScanTime() {
        return elapsedScanTime;
    }
}
