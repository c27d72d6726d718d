package syteto.webadmininterface;

import syteto.appserver.ServerImage;
import syteto.appserver.ServerImageColor;
import syteto.femtowebserver.httpd.HttpRequest;
import syteto.proxysniffer.ProxySnifferSettings;
import syteto.utils.Lib;
import syteto.utils.PerformanceData;
import syteto.utils.PerformanceDataRealTimeComment;
import syteto.utils.PerformanceDataSnapshot;

import java.util.Vector;

/**
 @ this class implements a Coordinate System with x- and y-labels for
 @ different types of diagrams.
 @ there are methods to draw labels on all the scales,
 @ the scales maximum is calculated using the rasterMaxScale_...() methods.
 @ this class holds all sizing values, the class principally draws a W x H window.
 @ note: the transform...() methods always need the coordinate system
 @       set up by the matching draw...Scale() method to work
 @ to setup the width and height of the drawing window we have to know
 @ all the borders LB, RB, TB and BB
 @ scaling values are set up automatically through the draw...Scale() methods
**/
public class GenericTimeDiagram {
    // default sizes
    public static final int defaultW  = 600;
    public static final int defaultH  = 240;
    public static final int defaultLB = 60;
    public static final int defaultRB = 67;
    public static final int defaultTB = 70;
    public static final int defaultBB = 62;

    /**
    @ returns total width given by defaults
    **/
    public static int getDefaultWidth() { return defaultLB + defaultW + defaultRB; }

    /**
    @ returns total height given by defaults
    **/
    public static int getDefaultHeight() { return defaultTB + defaultH + defaultBB; }

    public static int getDefaultW() { return defaultW; }

    public static int getDefaultH() { return defaultH; }

    public static int getDefaultLB() { return defaultLB; }

    public static int getDefaultRB() { return defaultRB; }

    public static int getDefaultTB() { return defaultTB; }

    public static int getDefaultBB() { return defaultBB; }

    // instance sizes, can be set through parameters
    private int W, H, LB, RB, TB, BB;

    // scaling values
    private long xScaleMaxSec = -1;
    private long xScaleMaxMillis = -1;
    private double xScaleMaxValue = -1.0;
    private double yScaleMaxValue = -1;
    private double ySecondaryScaleMaxValue = -1;

    /**
    @ constructs the object with the defaults above
    **/
    public GenericTimeDiagram() {
        W  = defaultW;
        H  = defaultH; 
        LB = defaultLB;
        RB = defaultRB;
        TB = defaultTB;
        BB = defaultBB;
    }

    /**
    @ resizes the graphics area according to the parameters:
    @ "W"  ... new width of graphics area without left and right borders
    @ "H"  ... new height of graphics area without top and bottom borders
    @ "LB" ... new left border settings
    @ "RB" ... new right border settings
    @ "TB" ... new top border settings
    @ "BB" ... new bottom bordr settings
    **/
    public void resize(HttpRequest pReq) {
        if (pReq.getParameterAsInt("W")  > 0) W  = pReq.getParameterAsInt("W");
        if (pReq.getParameterAsInt("H")  > 0) H  = pReq.getParameterAsInt("H");
        if (pReq.getParameterAsInt("LB") > 0) LB = pReq.getParameterAsInt("LB");
        if (pReq.getParameterAsInt("RB") > 0) RB = pReq.getParameterAsInt("RB");
        if (pReq.getParameterAsInt("TB") > 0) TB = pReq.getParameterAsInt("TB");
        if (pReq.getParameterAsInt("BB") > 0) BB = pReq.getParameterAsInt("BB");
    }

    /**
    @ dimesion getters
    **/
    public int getWidth() { return LB + W + RB; }
    public int getHeight() { return TB + H + BB; }
    public int getW() { return W; }
    public int getH() { return H; }
    public int getLB() { return LB; }
    public int getRB() { return RB; }
    public int getTB() { return TB; }
    public int getBB() { return BB; }

    /**
    @ Gets a PerformanceData arra from the global cache for AnalyseLoadtestResultCache
    @ according to the parameters
    **/
    public PerformanceData[] getPerformanceDataFromCache(HttpRequest pReq) {
        // read parameter;
        Vector collect = new Vector();
        String[] paramNames = pReq.getParameterNames();
        for (int i = 0; i < paramNames.length; i++) {
            if (paramNames[i].startsWith("key_")) {
                AnalyseLoadtestResultCacheItem item = AnalyseLoadtestResultCache.getItem(pReq.getParameter(paramNames[i]));
                if (item != null) collect.addElement(item.getPerformanceData());
            }
        }
        PerformanceData[] p = new PerformanceData[collect.size()];
        for (int i = 0; i < collect.size(); i++) p[i] = (PerformanceData)collect.elementAt(i);

        return p;
    }

    /**
    @ Gets a PerformanceData arra from the global cache for AnalyseLoadtestResultCache
    @ according to the parameters
    @ the keys of the global cache data are returned
    **/
    public String[] getPerformanceDataKeysFromCache(HttpRequest pReq) {
        // read parameter;
        Vector collect = new Vector();
        String[] paramNames = pReq.getParameterNames();
        for (int i = 0; i < paramNames.length; i++) {
            if (paramNames[i].startsWith("key_")) {
                String key = pReq.getParameter(paramNames[i]);
                AnalyseLoadtestResultCacheItem item = AnalyseLoadtestResultCache.getItem(key);
                if (item != null) collect.addElement(key);
            }
        }
        String[] p = new String[collect.size()];
        for (int i = 0; i < collect.size(); i++) p[i] = (String)collect.elementAt(i);

        return p;
    }

    /**
    @ draws the title centered in 8x8 black
    **/
    public void drawTitle(ServerImage pImg, String title) {
        int x = getWidth() / 2 - pImg.get8x8TextWidth(title) / 2;
        pImg.setDefaultColor(ServerImageColor.black());
        pImg.draw8x8Text(title, x, 14);
	if (ProxySnifferSettings.key == null) {
	    // draw a banner in the middle of the diagram
	    String testBanner = "Invalid GUI License Key";
	    int wi = getWidth() / 2 - pImg.get8x8TextWidth(testBanner)
		    / 2;
	    pImg.setDefaultColor(ServerImageColor.red());
	    pImg.draw8x8Text(testBanner, wi, getHeight() / 2);
	    return;
	}
    }

    /**
    @ draws a sub title centered in 6x8 blue
    **/
    public void drawSubTitle(ServerImage pImg, String title) {
        // kuerzre last part of title if its to long
        String t = new String(title);
        int tw = pImg.get6x8TextWidth(t);
        boolean modified = false;
        while(tw > getWidth() - 40) {
            t = t.substring(0, t.length() - 1);
            tw = pImg.get6x8TextWidth(t);
            modified = true;
        }
        if (modified == true) t = t + "...";

        int x = getWidth() / 2 - pImg.get6x8TextWidth(t) / 2;
        pImg.setDefaultColor(ServerImageColor.blue());
        pImg.draw6x8Text(t, x, 26);
    }

    /**
    @ draws a sub title centered in 8x8 blue bold
    **/
    public void drawSubTitleBold(ServerImage pImg, String title) {
        // kuerzre last part of title if its to long
        String t = new String(title);
        int tw = pImg.get8x8TextWidth(t);
        boolean modified = false;
        while(tw > getWidth() - 40) {
            t = t.substring(0, t.length() - 1);
            tw = pImg.get8x8TextWidth(t);
            modified = true;
        }
        if (modified == true) t = t + "...";

        int x = getWidth() / 2 - pImg.get8x8TextWidth(t) / 2;
        pImg.setDefaultColor(ServerImageColor.blue());
        pImg.draw8x8Text(t, x, 27);
    }

    // test tagging stuff
    public void drawTestTagging(ServerImage img, String text, String textBackColor) {
        if (text == null) return;
        if (text.trim().length() == 0) return;
        int x = getLB();
        int y = 14;
        int w = img.get8x8TextWidth(text);
        ServerImageColor back = ServerImageColor.black(); if (textBackColor != null) back = new ServerImageColor(textBackColor);
        img.setDefaultColor(back);
        img.fillRect(x - 3, y - 3, w + 6, 13);
        img.setDefaultColor(ServerImageColor.white());
        img.draw8x8Text(text, x, y);
    }
    public void drawTestTaggingLeft(ServerImage img, String text, String textBackColor) {
        if (text == null) return;
        if (text.trim().length() == 0) return;
        int x = 10;
        int y = 14;
        int w = img.get8x8TextWidth(text);
        ServerImageColor back = ServerImageColor.black(); if (textBackColor != null) back = new ServerImageColor(textBackColor);
        img.setDefaultColor(back);
        img.fillRect(x - 3, y - 3, w + 6, 13);
        img.setDefaultColor(ServerImageColor.white());
        img.draw8x8Text(text, x, y);
    }

    /**
    @ draws info centered bottom aligned in 6x8 black
    **/
    public void drawInfo(ServerImage pImg, String info) {
        int x = getWidth() / 2 - pImg.get6x8TextWidth(info) / 2;
        pImg.setDefaultColor(ServerImageColor.black());
        pImg.draw6x8Text(info, x, getHeight() - 20);
    }

    /**
    @ draws info centered under the bottom in 6x8 black
    **/
    public void drawInfoLower(ServerImage pImg, String info) {
        int x = getWidth() / 2 - pImg.get6x8TextWidth(info) / 2;
        pImg.setDefaultColor(ServerImageColor.black());
        pImg.draw6x8Text(info, x, getHeight() - 14);
    }

    /**
    @ draws the x axis time scale points and returns the maximum on that axis in seconds.
    @ if the scaled maximum is smaller than 10, the value returned is 10.
    @ axis markings are drawn every 1/10 of the maximum
    @ in addition the values and x time info are drawn
    **/
    public long drawXTimeScale(ServerImage img, long maxT) {
         long realMaxSec = rasterMaxScale_1_1p5_2_3_4_5_6_8_10(maxT);
         if (realMaxSec < 10) realMaxSec = 10;

         img.setDefaultColor(ServerImageColor.black());
         // baseline
         img.drawLine(LB, TB + H, LB + W - 1, TB + H);
         for (int i = 0; i <= 10; i++) {
             if (i >= 1) {
                 int startY = TB + 5;
                 if (i == 10) startY = TB;
                 for (int y = startY; y < TB + H; y += 5) {
                     img.drawPoint(LB + i * W / 10 - 1, y);
                 }
             }
             // xtime info
             long sec = realMaxSec / 10 * i;
             long hour = sec / 3600; sec = sec - (hour * 3600);
             long min = sec / 60; sec = sec - (min * 60);
             long rest = sec;

             String sh = "" + hour;
             String sm = "" + min;
             String ss = "" + rest;

             if (sm.length() < 2) sm = "0" + sm;
             if (ss.length() < 2) ss = "0" + ss;

             img.draw5x7Text("" + sh + ":" + sm + ":" + ss, LB + i * W / 10 - 3 - sh.length() * 6, TB + H + 10);
         }
         // x scale info & arrow

         img.drawLine(LB + W, TB + H, LB + W + 10 + 1, TB + H);
         img.drawXarrow(LB + W + 11 + 1, TB + H - 3);
         img.draw5x7Text("time", LB + W + 26 + 1, TB + H - 2);

         xScaleMaxSec = realMaxSec;
         return realMaxSec;
    }

    /**
    @ draws the x axis with relative time values
    **/
    public long drawXTimeScaleRelative(ServerImage img, long maxT) {
         long realMaxSec = rasterMaxScale_1_1p5_2_3_4_5_6_8_10(maxT);
         if (realMaxSec < 10) realMaxSec = 10;

         img.setDefaultColor(ServerImageColor.black());
         // baseline
         img.drawLine(LB, TB + H, LB + W - 1, TB + H);
         for (int i = 0; i <= 10; i++) {
             if (i >= 1) {
                 int startY = TB + 5;
                 if (i == 10) startY = TB;
                 for (int y = startY; y < TB + H; y += 5) {
                     img.drawPoint(LB + i * W / 10 - 1, y);
                 }
             }
             // xtime info
             boolean hasMinus = false;
             long sec = maxT - realMaxSec / 10 * i;
             if (sec < 0) {
                 hasMinus = true;
                 sec = Math.abs(sec);
             }
             long hour = sec / 3600; sec = sec - (hour * 3600);
             long min = sec / 60; sec = sec - (min * 60);
             long rest = sec;

             String sh = "" + hour;
             String sm = "" + min;
             String ss = "" + rest;

             if (sm.length() < 2) sm = "0" + sm;
             if (ss.length() < 2) ss = "0" + ss;

             String minus = ""; if (!(hasMinus)) minus = "-";

             img.draw5x7Text(minus + "" + sh + ":" + sm + ":" + ss, LB + i * W / 10 - 3 - sh.length() * 6, TB + H + 10);
         }
         // x scale info & arrow

         img.drawLine(LB + W, TB + H, LB + W + 10 + 1, TB + H);
         img.drawXarrow(LB + W + 11 + 1, TB + H - 3);
         img.draw5x7Text("time", LB + W + 26 + 1, TB + H - 2);

         xScaleMaxSec = realMaxSec;
         return realMaxSec;
    }

    /**
    @ draws a smaller time scale with 5 units instead of 10
    **/
    public long drawXTimeScaleSmall(ServerImage img, long maxT) {
         long realMaxSec = rasterMaxScale_1_1p5_2_3_4_5_6_8_10(maxT);
         if (realMaxSec < 10) realMaxSec = 10;

         img.setDefaultColor(ServerImageColor.black());
         // baseline
         img.drawLine(LB, TB + H, LB + W - 1, TB + H);
         for (int i = 0; i <= 5; i++) {
             if (i >= 1) {
                 int startY = TB + 5;
                 if (i == 5) startY = TB;
                 for (int y = startY; y < TB + H; y += 5) {
                     img.drawPoint(LB + i * W / 5 - 1, y);
                 }
             }
             // xtime info
             long sec = realMaxSec / 5 * i;
             long hour = sec / 3600; sec = sec - (hour * 3600);
             long min = sec / 60; sec = sec - (min * 60);
             long rest = sec;

             String sh = "" + hour;
             String sm = "" + min;
             String ss = "" + rest;

             if (sm.length() < 2) sm = "0" + sm;
             if (ss.length() < 2) ss = "0" + ss;

             img.draw5x7Text("" + sh + ":" + sm + ":" + ss, LB + i * W / 5 - 3 - sh.length() * 6, TB + H + 10);
         }
         // x scale info & arrow

         img.drawLine(LB + W, TB + H, LB + W + 10 + 1, TB + H);
         img.drawXarrow(LB + W + 11 + 1, TB + H - 3);
         img.draw5x7Text("time", LB + W + 26 + 1, TB + H - 2);

         xScaleMaxSec = realMaxSec;
         return realMaxSec;
    }

    /**
    @ draws a small time scale (4 units instead of 10)
    **/
    public long drawXTimeScaleVerySmall(ServerImage img, long maxT) {
         long realMaxSec = rasterMaxScale_1_1p5_2_3_4_5_6_8_10(maxT);
         if (realMaxSec < 10) realMaxSec = 10;

         img.setDefaultColor(ServerImageColor.black());
         // baseline
         img.drawLine(LB, TB + H, LB + W - 1, TB + H);
         for (int i = 0; i <= 4; i++) {
             if (i >= 1) {
                 int startY = TB + 5;
                 if (i == 4) startY = TB;
                 for (int y = startY; y < TB + H; y += 5) {
                     img.drawPoint(LB + i * W / 4 - 1, y);
                 }
             }
             // xtime info
             long sec = realMaxSec * i / 4;
             long hour = sec / 3600; sec = sec - (hour * 3600);
             long min = sec / 60; sec = sec - (min * 60);
             long rest = sec;

             String sh = "" + hour;
             String sm = "" + min;
             String ss = "" + rest;

             if (sm.length() < 2) sm = "0" + sm;
             if (ss.length() < 2) ss = "0" + ss;

             img.draw5x7Text("" + sh + ":" + sm + ":" + ss, LB + i * W / 4 - 3 - sh.length() * 6, TB + H + 10);
         }
         // x scale info & arrow

         img.drawLine(LB + W, TB + H, LB + W + 10 + 1, TB + H);
         img.drawXarrow(LB + W + 11 + 1, TB + H - 3);
         img.draw5x7Text("time", LB + W + 21 + 1, TB + H - 2);

         xScaleMaxSec = realMaxSec;
         return realMaxSec;
    }

    /**
    @ draws the x axis time scale points and returns the maximum on that axis in absolute millis.
    **/
    public long drawXTimeScaleAbsMillis(ServerImage img, long maxT, String xName) {
         long realMaxMillis = (long)rasterMaxScale_1_2_4_6_8_10(maxT);
         if (realMaxMillis < 1L) realMaxMillis = 1L;

         img.setDefaultColor(ServerImageColor.black());
         // baseline
         img.drawLine(LB, TB + H, LB + W - 1, TB + H);
         for (int i = 0; i <= 10; i++) {
             if (i >= 1) {
                 int startY = TB + 5;
                 if (i == 10) startY = TB;
                 for (int y = startY; y < TB + H; y += 5) {
                     img.drawPoint(LB + i * W / 10 - 1, y);
                 }
             }
             // x info
             float fmillis =  (float)realMaxMillis / 10.0f * (float)i;
             String sx = "";
             if (realMaxMillis < 10L) sx = Lib.formatFloat(fmillis, 1);
                                 else sx = Lib.formatInt(Math.round(fmillis));
             int xw = img.get5x7TextWidth(sx);
             img.draw5x7Text(sx, LB + i * W / 10 - xw / 2, TB + H + 10);
         }
         // x scale info & arrow
         img.drawLine(LB + W, TB + H, LB + W + 10 + 1, TB + H);
         img.drawXarrow(LB + W + 11 + 1, TB + H - 3);
         img.draw5x7Text(xName, LB + W + 26 + 1, TB + H - 2);

         xScaleMaxMillis = realMaxMillis;
         return realMaxMillis;
    }

    /**
    @ draws a single real time comment with a vertical bar
    **/
    public void drawRealTimeComment(ServerImage img, PerformanceDataRealTimeComment comment, ServerImageColor color, int yOffset) {
        PerformanceDataRealTimeComment[] comments = new PerformanceDataRealTimeComment[1];
        comments[0] = comment;
        drawRealTimeComments(img, false, comments, color, yOffset, true);
    }

    /**
    @ draws a single real time comment without a vertical bar
    **/
    public void drawRealTimeCommentNoBar(ServerImage img, PerformanceDataRealTimeComment comment, ServerImageColor color, int yOffset) {
        PerformanceDataRealTimeComment[] comments = new PerformanceDataRealTimeComment[1];
        comments[0] = comment;
        drawRealTimeComments(img, false, comments, color, yOffset, false);
    }

    public void drawRealTimeComments(ServerImage img, PerformanceDataRealTimeComment[] comments) {
        drawRealTimeComments(img, false, comments, ServerImageColor.forestgreen(), 0, true);
    }

    public void drawRealTimeCommentsVerySmall(ServerImage img, PerformanceDataRealTimeComment[] comments) {
        drawRealTimeComments(img, true, comments, ServerImageColor.forestgreen(), 0, true);
    }

    /**
    @ draws the real time comments stacked from the top of the diagram area,
    @ the text is drawn right of the mark in the left half and left of it in the right half
    @ note: the x time scale must be set up previously
    **/
    private void drawRealTimeComments(ServerImage img, boolean verySmall, PerformanceDataRealTimeComment[] comments, ServerImageColor color, int yOffset, boolean drawBar) {
        if (comments == null) return;
        ServerImageColor lastDefaultColor = img.getDefaultColor();
        img.setDefaultColor(color);
        for (int i = 0; i < comments.length; i++) {
            int x = transformX(comments[i].getElapsedTimeMillis() / 1000.0f);
            int y = TB + (comments.length - 1 - i) * 10 - 10 + yOffset;
            // skip comments which don't fit into the diagram area
            if (y + 10 <= TB + H) {
                if (drawBar) img.drawLine(x, y + 2, x, TB + H - 1);
                int maxChars = 35;
                if (verySmall) maxChars = 22;
                String text = Lib.truncateString(comments[i].getRealTimeComment(), maxChars, "..");
                if (x < LB + W / 2) {
                    drawRealTimeMarkRight(img, x, y + 5);
                    img.draw6x8Text(text, x + 7, y + 2);
                } else {
                    drawRealTimeMarkLeft(img, x, y + 5);
                    img.draw6x8Text(text, x - (5 + img.get6x8TextWidth(text)), y + 2);
                }
            }
        }
        img.setDefaultColor(lastDefaultColor);
    }

    // small triangle pointing to the right
    private void drawRealTimeMarkRight(ServerImage img, int x, int y) {
        img.drawLine(x + 1, y - 2, x + 1, y + 2);
        img.drawLine(x + 2, y - 1, x + 2, y + 1);
        img.drawPoint(x + 3, y);
    }

    // small triangle pointing to the left
    private void drawRealTimeMarkLeft(ServerImage img, int x, int y) {
        img.drawLine(x - 1, y - 2, x - 1, y + 2);
        img.drawLine(x - 2, y - 1, x - 2, y + 1);
        img.drawPoint(x - 3, y);
    }

    /**
    @ draws the x axis value points and returns the maximum on that axis in x unit.
    @ this max is set up with the raster 1, 2, 5, 10 10^x
    @ axis markings are drawn every 1/10 of the maximum
    @ in addition the values and x info are drawn
    **/
    public double drawXValueScale(ServerImage img, String xValue, double maxT) {
         double realMaxValue = rasterMaxScale_1_2_5_10(maxT);

         img.setDefaultColor(ServerImageColor.black());
         // baseline
         img.drawLine(LB, TB + H, LB + W - 1, TB + H);
         for (int i = 0; i <= 10; i++) {
             if (i >= 1) {
                 int startY = TB + 5;
                 if (i == 10) startY = TB;
                 for (int y = startY; y < TB + H; y += 5) {
                     img.drawPoint(LB + i * W / 10 - 1, y);
                 }
             }
             // xvalue info
             double rawn = i * realMaxValue / 10;
             String rawns = "";
             if (realMaxValue <= 1.0) rawns = Lib.formatFloat((float)rawn, 2);
                 else if (realMaxValue <= 10.0) rawns = Lib.formatFloat((float)rawn, 1);
                      else rawns = Lib.formatLong(Math.round(rawn));
             int xrawtext = img.get5x7TextWidth(rawns);
             if (i == 0) img.draw5x7Text(rawns, LB + i * W / 10, TB + H + 10);
                    else img.draw5x7Text(rawns, LB + i * W / 10 - xrawtext / 2, TB + H + 10);
         }
         // x scale info & arrow

         img.drawLine(LB + W, TB + H, LB + W + 10 + 1, TB + H);
         img.drawXarrow(LB + W + 11 + 1, TB + H - 3);

         // x axis info text aligned right
         int xtw = img.get5x7TextWidth(xValue);
         img.draw5x7Text(xValue, LB + W + 56 + 1 - xtw, TB + H + 21);

         xScaleMaxValue = realMaxValue;
         return realMaxValue;
    }

    /**
    @ draws the Y label infos i.e 0.0 0.5 0.10 0.20 0.30
    @ and returns the real y scale max value i.e 0.30
    **/
    public double drawYValueScale(ServerImage img, String yvalue, double yMaxSec) {
        return drawYValueScale(img, false, false, yvalue, ServerImageColor.black(), yMaxSec);
    }

    public double drawYValueScale(ServerImage img, String yvalue, ServerImageColor color, double yMaxSec) {
        return drawYValueScale(img, false, false, yvalue, color, yMaxSec);
    }

    public double drawYValueScaleSmall(ServerImage img, String yvalue, double yMaxSec) {
        return drawYValueScale(img, true, false, yvalue, ServerImageColor.black(), yMaxSec);
    }

    public double drawYValueScaleSmall(ServerImage img, String yvalue, ServerImageColor color, double yMaxSec) {
        return drawYValueScale(img, true, false, yvalue, color, yMaxSec);
    }

    public double drawYValueScaleVerySmall(ServerImage img, String yvalue, double yMaxSec) {
        return drawYValueScale(img, true, true, yvalue, ServerImageColor.black(), yMaxSec);
    }

    public double drawYValueScaleVerySmall(ServerImage img, String yvalue, ServerImageColor color, double yMaxSec) {
        return drawYValueScale(img, true, true, yvalue, color, yMaxSec);
    }

    private double drawYValueScale(ServerImage img, boolean smallText, boolean veryVerySmall, String yvalue, ServerImageColor color, double yMaxSec) {
        double realMaxSec = rasterMaxScale_1_2_5_10(yMaxSec);

        /**
        @ draw lines
        @ note that scaling values are still not set up here !!
        **/
        img.setDefaultColor(ServerImageColor.black());
        // baseline
        img.drawLine(LB - 1, TB, LB - 1, TB + H);
        for (int i = 0; i <= 10; i++) {
             if (veryVerySmall == true && i % 2 == 1) continue; // for very small only draw every 2nd line

             if (i >= 10) continue; // don't draw aditional line on top of the axis
             for (int x = LB; x < LB + W; x += 3) {
                 img.drawPoint(x + 2, TB + i * H / 10);
             }
        }
        /**
        @ define an integer format by making all strings same lengths
        **/
        String ytmp[] = new String[11];
        int maxLen = 0;
        for (int i = 0; i <= 10; i++) {
             double ys = ((double)realMaxSec / 10 * i);
             if (realMaxSec < 1000000) {
                 // manual rounding to 3 decimals
                 ys = Math.rint(ys * 1000) / 1000;
                 ytmp[i] = "" + ys;
                 if (ytmp[i].indexOf('.') > maxLen) maxLen = ytmp[i].indexOf('.');
             } else {
                 ytmp[i] = "" + Lib.formatLong(Math.round(ys)) + ".0";
                 maxLen = ytmp[i].indexOf('.');
             }
        }
        for (int i = 0; i <= 10; i++) while (ytmp[i].indexOf('.') < maxLen) ytmp[i] = ' ' + ytmp[i];
        // remove last ".0" if common
        boolean allEnd = true;
        for (int i = 0; i <= 10; i++) {
             if (ytmp[i].endsWith(".0") == false) {allEnd = false; break;}
        }
        if (allEnd == true) for (int i = 0; i <= 10; i++) {
             ytmp[i] = ytmp[i].substring(0, ytmp[i].length() - 2);
        }

        /**
        @ determines the text length
        **/
        int maxYtext = 0;
        for (int i = 0; i <= 10; i++) {
             int yl = 0;

             yl = img.get5x7TextWidth(ytmp[i]);
             if (yl > maxYtext) maxYtext = yl;
        }

        int textx = LB - maxYtext - 8;
        // Y scale info
        for (int i = 0; i <= 10; i++) {
             if (veryVerySmall == true && i % 2 == 1) continue; // for very small only draw every 2nd line

             img.draw5x7Text(ytmp[10 - i], textx, TB + i * H / 10 - 4);
        }
        // y axis arrow
        img.drawLine(LB - 1, TB - 1, LB - 1, TB - 1 - 6);
        img.drawYarrow(LB - 1 - 3, TB - 1 - 13);

        img.setDefaultColor(color);
        // y axis info text
        if (smallText == false) img.draw5x7Text(yvalue, textx, TB - 28);
                          else img.draw5x7Text(yvalue, textx, TB - 23);
        img.setDefaultColor(ServerImageColor.black());

        yScaleMaxValue = realMaxSec;
        return realMaxSec;
    }

    /**
    @ draws secondary Y scale information scaling from 0 to max of 10 * 10^x
    @ returns the maximum on the secondary y axis
    **/
    public double drawSecondaryYValueScale(ServerImage img, boolean smallText, boolean veryVerySmall, String secondaryYname, double yMaxSec) {
        double realSecondaryMaxSec = rasterMaxScale_1_2_5_10(yMaxSec);
        img.setDefaultColor(ServerImageColor.darkgrey());

        /**
        @ define an integer format by making all strings same lengths
        **/
        String ytmp[] = new String[11];
        int maxLen = 0;
        for (int i = 0; i <= 10; i++) {
             double ys = ((double)realSecondaryMaxSec / 10 * i);
             // manual rounding to 3 decimals
             ys = Math.rint(ys * 1000) / 1000;
             ytmp[i] = "" + ys;
             if (ytmp[i].indexOf('.') > maxLen) maxLen = ytmp[i].indexOf('.');
        }
        for (int i = 0; i <= 10; i++) while (ytmp[i].indexOf('.') < maxLen) ytmp[i] = ' ' + ytmp[i];
        // remove last ".0" if common
        boolean allEnd = true;
        for (int i = 0; i <= 10; i++) {
             if (ytmp[i].endsWith(".0") == false) {allEnd = false; break;}
        }
        if (allEnd == true) for (int i = 0; i <= 10; i++) {
             ytmp[i] = ytmp[i].substring(0, ytmp[i].length() - 2);
        }

        /**
        @ determines the text length
        **/
        int maxYtext = 0;
        for (int i = 0; i <= 10; i++) {
             int yl = 0;

             yl = img.get5x7TextWidth(ytmp[i]);
             if (yl > maxYtext) maxYtext = yl;
        }

        int textx = LB + W + 8;
        for (int i = 0; i <= 10; i++) {
             if (i == 10) continue; // dont draw y lable on top of axis
             if (veryVerySmall == true && i % 2 == 1) continue; // dont draw all lables for very small
             img.draw5x7Text(ytmp[10 - i], textx, TB + i * H / 10 - 4);
        }
        // y axis info text
        int titleWidth = img.get5x7TextWidth(secondaryYname);
        if (smallText == false) {
            img.draw5x7Text(secondaryYname, textx + maxYtext - titleWidth, TB - 28);
        } else {
            img.draw5x7Text(secondaryYname, textx + maxYtext - titleWidth, TB - 23);
        }

        ySecondaryScaleMaxValue = realSecondaryMaxSec;
        return realSecondaryMaxSec;
    }

    /** rasterMaxScale_1_2_4_6_8_10()
     @ this method takes a value v as parameter
     @ and rounds it up to the next value of the raster
     @ (1, 2, 4, 6, 8, 10) * 10^x with x integer
     @ zero and negative values are returned unchanged
    **/
    private static double rasterMaxScale_1_2_4_6_8_10(double v) {
         if (v == 0) return v;
         if (v < 0) return v;
         double r = 1.0;
         r = v;
         if (r == Double.POSITIVE_INFINITY || r == Double.NEGATIVE_INFINITY)
             throw new RuntimeException("invalid INFINITY VALUE");
         int factor = 0;
         while (r > (double)10) {
             r = r / 10.0; factor++;
         }
         while (r < 1) {
             r = r * 10.0; factor--;
         }
         // now between 1 and 10
         if (r < 1.0) r = 1.0;
         if (r > 1.0 && r < 2.0) r = 2.0;
         if (r > 2.0 && r < 4.0) r = 4.0;
         if (r > 4.0 && r < 6.0) r = 6.0;
         if (r > 6.0 && r < 8.0) r = 8.0;
         if (r > 8.0 && r < 10.0) r = 10.0;
         // correct the factor
         if (factor > 0) {
             for (int i = 0; i < factor; i++) r = r * 10.0;
         }
         if (factor < 0) {
             for (int i = factor; i < 0; i++) r = r / 10.0;
         }

         return r;
    }

    /** rasterMaxScale_1_2_5_10()
     @ this method takes a value v as parameter
     @ and rounds it up to the next value of the raster
     @ (1, 2, 5, 10) * 10^x with x integer
     @ zero and negative values are returned unchanged
    **/
    private static double rasterMaxScale_1_2_5_10(double v) {
         if (v == 0) return v;
         if (v < 0) return v;
         double r = 1.0;
         r = v;
         if (r == Double.POSITIVE_INFINITY || r == Double.NEGATIVE_INFINITY)
             throw new RuntimeException("invalid INFINITY VALUE");
         int factor = 0;
         while (r > (double)10) {
             r = r / 10.0; factor++;
         }
         while (r < 1) {
             r = r * 10.0; factor--;
         }
         // now between 1 and 10
         if (r < 1.0) r = 1.0;
         if (r > 1.0 && r < 2.0) r = 2.0;
         if (r > 2.0 && r < 5.0) r = 5.0;
         if (r > 5.0 && r < 10.0) r = 10.0;
         // correct the factor
         if (factor > 0) {
             for (int i = 0; i < factor; i++) r = r * 10.0;
         }
         if (factor < 0) {
             for (int i = factor; i < 0; i++) r = r / 10.0;
         }

         return r;
    }

    /** rasterMaxScale_1_1p5_2_3_4_5_6_8_10()
     @ this method takes a value v as parameter
     @ and rounds it up to the next value of the raster
     @ (1, 1.5, 2, 3, 4, 5, 6, 8, 10) * 10^x with x integer
     @ for scaling the x time axis
     note: the 1.5 step is excluded for values up to 15
    **/
    private static long rasterMaxScale_1_1p5_2_3_4_5_6_8_10(long vl) {
         if (vl == 0) return vl;
         if (vl < 0) return vl;
         double r = 1.0;
         r = vl;
         if (r == Double.POSITIVE_INFINITY || r == Double.NEGATIVE_INFINITY)
             throw new RuntimeException("invalid INFINITY VALUE");
         int factor = 0;
         while (r > (double)10) {
             r = r / 10.0; factor++;
         }
         while (r < 1) {
             r = r * 10.0; factor--;
         }
         // now between 1 and 10
         if (r < 1.0) r = 1.0;
         if (vl > 15) {
             if (r > 1.0 && r < 1.5) r = 1.5;
             if (r > 1.5 && r < 2.0) r = 2.0;
         } else {
             if (r > 1.0 && r < 2.0) r = 2.0;
         }
         if (r > 2.0 && r < 3.0) r = 3.0;
         if (r > 3.0 && r < 4.0) r = 4.0;
         if (r > 4.0 && r < 5.0) r = 5.0;
         if (r > 5.0 && r < 6.0) r = 6.0;
         if (r > 6.0 && r < 8.0) r = 8.0;
         if (r > 8.0 && r < 10.0) r = 10.0;
         // correct the factor
         if (factor > 0) {
             for (int i = 0; i < factor; i++) r = r * 10.0;
         }
         if (factor < 0) {
             for (int i = factor; i < 0; i++) r = r / 10.0;
         }

         return Math.round(r);
    }

    /**
    @ transforms a value into pixel coordinates of the current coordinate system
    @ the returned value can be out of the area of
    @ note: the cordinate system must be set up previously
    **/
    public int transformX(float time) {
        return Math.round(W * time / xScaleMaxSec) + LB;
    }

    /**
    @ transforms a value into pixel coordinates of the current coordinate system
    @ the returned value can be out of the area of
    @ note: the cordinate system must be set up previously
    **/
    public int transformXabsMillis(float millis) {
        return Math.round(W * millis / xScaleMaxMillis) + LB;
    }

    /**
    @ transforms xValue into pixel coordinates of the current coordinate system
    @ the returned value can be out of the area of
    @ note: the cordinate system must be set up previously
    **/
    public int transformXvalue(float xValue) {
        return Math.round(W * xValue / (float)xScaleMaxValue) + LB;
    }

    /**
    @ transforms a value into pixel coordinates of the current coordinate system
    @ the returned value can be out of the area
    @ note: the coordinate system must be set up earlier
    **/
    public int transformY(float time) {
        int r;
        r = Math.round(H * time / (float)yScaleMaxValue);
        return TB + H - r;
    }

    /**
    @ transforms a value into pixel coordinates of the current coordinate system
    @ the returned value can be out of the area
    @ note: the cordinate system must be set up earlier
    **/
    public int transformSecondaryY(float time) {
        int r;
        r = Math.round(H * time / (float)ySecondaryScaleMaxValue);
        return TB + H - r;
    }

    /**
    @ draws a y axis info line through the diagram area
    **/
    public void drawYinfoLine(ServerImage img, ServerImageColor color, float yValue, String info) {
         ServerImageColor lastDefaultColor = img.getDefaultColor();
         img.setDefaultColor(color);
         int x1, x2, y;
         x1 = LB;
         x2 = LB + W - 1;
         y = transformY(yValue);
         try {
             img.drawLine(x1, y, x2, y);
             if (info != null) img.draw5x7Text(info, x1 + 6, y - 8);
         } catch(Exception e) {
         }
         img.setDefaultColor(lastDefaultColor);
    }

    /**
    @ draws a dotted y axis info line through the diagram area
    **/
    public void drawYdottedInfoLine(ServerImage img, ServerImageColor color, float yValue, String info) {
         ServerImageColor lastDefaultColor = img.getDefaultColor();
         img.setDefaultColor(color);
         int x1, x2, y;
         x1 = LB;
         x2 = LB + W - 1;
         y = transformY(yValue);
         try {
             for (int x = x1; x <= x2; x++) if (x % 3 == 0) img.drawPoint(x, y);
             if (info != null) img.draw5x7Text(info, x1 + 6, y - 8);
         } catch(Exception e) {
         }
         img.setDefaultColor(lastDefaultColor);
    }

    /**
    @ draws a y axis value at the right of the axis with a arrow
    **/
    public void drawYinfoValue(ServerImage img, float yValue, int prcw) {
         drawYinfoValue(img, yValue, prcw, null);
    }

    public void drawYinfoValue(ServerImage img, float yValue, int prcw, String yInfo) {
         drawYinfoValue(img, ServerImageColor.black(), yValue, prcw, yInfo);
    }

    public void drawYinfoValue(ServerImage img, ServerImageColor color, float yValue, int prcw, String yInfo) {
         int y, x1, x2, xti;
         y = transformY(yValue);
         x1 = LB + W;
         x2 = x1 + 4;
         xti = x2 + 4;

         ServerImageColor lastDefaultColor = img.getDefaultColor();
         img.setDefaultColor(color);
         img.drawLine(x1, y, x2, y);
         String infoS = Lib.formatFloat(yValue, prcw);
         int infoW = img.get5x7TextWidth(infoS);
         img.draw5x7Text(infoS, xti, y - 3);
         if (yInfo != null) img.draw5x7Text(yInfo, xti + infoW + 3, y - 3);
         img.setDefaultColor(lastDefaultColor);
    }

    /**
    @ draws a y axis value at the right of the axis with a arrow
    **/
    public void drawYinfoValueCoverRed(ServerImage img, float yValue, int prcw, String yInfo, ServerImageColor backColor) {
         drawYinfoValueCoverRed(img, yValue, prcw, yInfo, backColor, LB + W);
    }

    /**
    @ draws a y axis value at the right of the axis with a arrow
    **/
    public void drawYinfoValueCoverRed(ServerImage img, float yValue, int prcw, String yInfo, ServerImageColor backColor, int refX) {
         ServerImageColor lastDefaultColor = img.getDefaultColor();
         int ty = transformY(yValue);

         // draw thick backColor arrow end

         img.setDefaultColor(backColor);
         img.drawRect(refX, ty - 3, 4 + 1, 6 + 1);
 
         img.setDefaultColor(ServerImageColor.red());
         img.drawLine(refX, ty, refX + 4, ty);
         String infoS = Lib.formatFloat(yValue, prcw);

         int infoW = img.get5x7TextWidth(infoS);

         img.draw5x7Text(infoS, refX + 4 + 4, ty - 3, ServerImageColor.red(), backColor);
         if (yInfo != null) img.draw5x7Text(yInfo, refX + 4 + 4 + infoW + 3, ty - 3, ServerImageColor.red(), backColor);
         img.setDefaultColor(lastDefaultColor);
    }

    /**
    @ draws a y axis value at the right of the axis with a arrow
    **/
    public void drawYinfoValue(ServerImage img, long yValue) {
         drawYinfoValue(img, yValue, null);
    }

    public void drawYinfoValue(ServerImage img, long yValue, String yInfo) {
         drawYinfoValue(img, ServerImageColor.black(), yValue, yInfo);
    }

    public void drawYinfoValue(ServerImage img, ServerImageColor color, long yValue, String yInfo) {
         int y, x1, x2, xti;
         y = transformY(yValue);
         x1 = LB + W;
         x2 = x1 + 4;
         xti = x2 + 4;

         ServerImageColor lastDefaultColor = img.getDefaultColor();

         img.setDefaultColor(color);
         img.drawLine(x1, y, x2, y);
         String infoS = "" + yValue;
         int infoW = img.get5x7TextWidth(infoS);
         img.draw5x7Text(infoS, xti, y - 3);
         if (yInfo != null) img.draw5x7Text(yInfo, xti + infoW + 3, y - 3);
         img.draw5x7Text(infoS, xti, y - 3);
         img.setDefaultColor(lastDefaultColor);
    }

    /**
    @ draws a y axis value at the right of the axis with a arrow
    **/
    public void drawYinfoValueFormatLong(ServerImage img, ServerImageColor color, long yValue, String yInfo) {
         int y, x1, x2, xti;
         y = transformY(yValue);
         x1 = LB + W;
         x2 = x1 + 4;
         xti = x2 + 4;

         ServerImageColor lastDefaultColor = img.getDefaultColor();

         img.setDefaultColor(color);
         img.drawLine(x1, y, x2, y);
         String infoS = Lib.formatLong(yValue);
         int infoW = img.get5x7TextWidth(infoS);
         img.draw5x7Text(infoS, xti, y - 3);
         if (yInfo != null) img.draw5x7Text(yInfo, xti + infoW + 3, y - 3);
         img.draw5x7Text(infoS, xti, y - 3);
         img.setDefaultColor(lastDefaultColor);
    }

    /**
    @ draws a y axis value at the right of the axis with a arrow
    **/
    public void drawYinfoValueCoverRed(ServerImage img, long yValue, String yInfo, ServerImageColor backColor) {
         drawYinfoValueCoverRed(img, yValue, yInfo, backColor, LB + W);
    }

    /**
    @ draws a y axis value at the right of the axis with a arrow
    **/
    public void drawYinfoValueCoverRed(ServerImage img, long yValue, String yInfo, ServerImageColor backColor, int refX) {
         ServerImageColor lastDefaultColor = img.getDefaultColor();
         int ty = transformY(yValue);
 
         // draw thick backColor arrow end

         img.setDefaultColor(backColor);
         img.drawRect(refX, ty - 3, 4 + 1, 6 + 1);
 
         img.setDefaultColor(ServerImageColor.red());
         img.drawLine(refX, ty, refX + 4, ty);
         String infoS = "" + yValue;
         int infoW = img.get5x7TextWidth(infoS);

         img.draw5x7Text(infoS, refX + 4 + 4, ty - 3, ServerImageColor.red(), backColor);
         if (yInfo != null) img.draw5x7Text(yInfo, refX + 4 + 4 + infoW + 3, ty - 3, ServerImageColor.red(), backColor);
         img.draw5x7Text(infoS, refX + 4 + 4, ty - 3, ServerImageColor.red(), backColor);
         img.setDefaultColor(lastDefaultColor);
    }

    /**
    @ draws a secondary (users scale) for the PerformanceData array
    @ and the number of active users over time
    @ note: the x time scale must be set up previously
    **/
    public void drawSecondaryUsers(ServerImage img, PerformanceData pdata, PerformanceDataSnapshot[] threads, boolean verySmall) {
        int maxValue = pdata.getParallelUsers();
        if (maxValue < 10) maxValue = 10;

        if (verySmall == false) this.drawSecondaryYValueScale(img, false, false, "user", maxValue);
                        else this.drawSecondaryYValueScale(img, true,  false, "user", maxValue);

        long lastSecond = -1;
        int lastX = -1;
        int lastY = -1;
        for (int i = 0; i < threads.length; i++) {
            long diff = (threads[i].getSnapshotDate().getTime() - pdata.getStartDate()) / 1000;
            long value = threads[i].getActiveThreadCount();
            if (diff != lastSecond) {
                int x = this.transformX(diff);
                int y = this.transformSecondaryY(value);
                if (lastX >= 0 && lastY >= 0) {
                    img.setDefaultColor(ServerImageColor.prxSecondaryValuegrey());
                    img.drawLine(lastX, lastY, x, y);
                }
                lastX = x;
                lastY = y;
                lastSecond = diff;
            }
        }
    }

}
