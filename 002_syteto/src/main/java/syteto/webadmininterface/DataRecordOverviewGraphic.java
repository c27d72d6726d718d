/*
 * Turns four timestamps into a 160-pixel horizontal bar showing where one request falls within its
 * page's time span. The bar has three parts: white for the wait before the request, red for the
 * request itself, and white for the rest of the page. The constructor does all the arithmetic once
 * and stores the pixel widths in fields. getGraphic only writes nested HTML tables of stretched
 * one-color GIFs, each linked to the given URL.
 */
package syteto.webadmininterface;

import java.util.Date;

/**
 *** Gantt-Chart graphic of a response-lag bar.
 **/

public class DataRecordOverviewGraphic
{

    // ------------------------------------------------------------------------
    // members

    private int graphicScaleWidth  = 160;   // total width of the bar in pixels
    private int graphicScaleHeight = 12;    // height of the bar in pixels

    /**
     * After the constructor these three widths normally add up to graphicScaleWidth. In the
     * red-only case the red width is set to 160 directly.
     */
    private long requestWaitPixels  = -1L;  // white (first block)
    private long requestPixels      = -1L;  // red
    private long pageWaitPixels     = -1L;  // white (second block)

    /**
     * Millisecond differences from Date.getTime(): the page duration, the request's start offset
     * from the page start, and the request duration.
     */
    private long totalPageTime      = -1L;
    private long requestStartTime   = -1L;
    private long requestExecTime    = -1L;

    // ------------------------------------------------------------------------
    // constructors

    public DataRecordOverviewGraphic(Date pageStart      ,
                                     Date pageStop       ,
                                     Date requestStart   ,
                                     Date requestStop    )
    {

        this.totalPageTime     = pageStop.getTime() - pageStart.getTime();
        this.requestStartTime  = requestStart.getTime() - pageStart.getTime();
        this.requestExecTime   = requestStop.getTime() - requestStart.getTime();
        // Each width is the time share scaled to 160 pixels and rounded. For a 1000 ms page with a
        // request from 250 to 500 ms, the wait is round(160*250/1000)=40, the request is 40, and
        // the trailing white block gets 160-80=80. The multiplication is done in long before the
        // float cast.
        this.requestWaitPixels = Math.round((float)(this.graphicScaleWidth * this.requestStartTime) / this.totalPageTime);
        this.requestPixels     = Math.round((float)(this.graphicScaleWidth * this.requestExecTime)  / this.totalPageTime);
        this.pageWaitPixels    = this.graphicScaleWidth - (this.requestWaitPixels + this.requestPixels);
        
        // if minimum request pixels is 0, set to 1 and reduce another block by 1 pixel
        if (this.requestPixels == 0) {
            this.requestPixels = 1;
            if (this.pageWaitPixels > 0) {
                this.pageWaitPixels--;
            } else if (this.requestWaitPixels > 0) {
                this.requestWaitPixels--;
            }
        }
        
        // request started before the page: draw the whole bar red
        if (this.requestWaitPixels < 0) {
            this.requestWaitPixels = 0;
            this.requestPixels     = 160;
            this.pageWaitPixels    = 0;
        }

    }

    // ------------------------------------------------------------------------
    // accessors

    public String getGraphic(String url)
    {
        String alt = "Display Recorded Response Time Details";
        StringBuffer sb = new StringBuffer(200);
        sb.append("<TABLE BORDER=0 CELLSPACING=0 CELLPADDING=1>");
        // The outer one-cell table, with a black background and 1-pixel padding, draws a black
        // frame around the bar.
        sb.append("<TR><TD BGCOLOR=#000000>");
        sb.append("<TABLE BORDER=0 CELLSPACING=0 CELLPADDING=0>");
        sb.append("<TR>");
        // White cells are written only for positive widths, while the red cell is always written.
        // The red cell's width is at least 1 after the constructor.
        if (this.requestWaitPixels > 0) {
            sb.append("<TD>");
            sb.append("<A HREF=\"" + url + "\"><IMG SRC=\"/syteto/webadmininterface/htdocs/FFFFFF.gif\" WIDTH=" + this.requestWaitPixels + " HEIGHT=" + this.graphicScaleHeight + " BORDER=0 TITLE=\"" + alt + "\"></A>");
            sb.append("</TD>");
        }
        sb.append("<TD>");
        sb.append("<A HREF=\"" + url + "\"><IMG SRC=\"/syteto/webadmininterface/htdocs/FF0000.gif\" WIDTH=" + this.requestPixels + " HEIGHT=" + this.graphicScaleHeight + " BORDER=0 TITLE=\"" + alt + "\"></A>");
        sb.append("</TD>");
        if (this.pageWaitPixels > 0) {
            sb.append("<TD>");
            sb.append("<A HREF=\"" + url + "\"><IMG SRC=\"/syteto/webadmininterface/htdocs/FFFFFF.gif\" WIDTH=" + this.pageWaitPixels + " HEIGHT=" + this.graphicScaleHeight + " BORDER=0 TITLE=\"" + alt + "\"></A>");
            sb.append("</TD>");
        }
        sb.append("</TR>");
        sb.append("</TABLE>");
        sb.append("</TD></TR></TABLE>");
        return sb.toString();
    }
    
}
