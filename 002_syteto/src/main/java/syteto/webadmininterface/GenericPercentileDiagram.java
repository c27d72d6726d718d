package syteto.webadmininterface;

import syteto.appserver.ServerImage;
import syteto.appserver.ServerImageColor;
import syteto.femtowebserver.httpd.HttpRequest;
import syteto.proxysniffer.ProxySnifferSettings;
import syteto.utils.Lib;

/**
 @ a percentile curve: x from 0 to 100 percent over W pixels, y from 0 to a scaled maximum
 @ over H pixels, with the borders LB, RB, TB and BB, in the manner of GenericTimeDiagram.
 @ transformY needs the scale set up by drawYValueScale.
**/
public class GenericPercentileDiagram {
    // default sizes: 727x372 in all, the size at which the percentile view of the details shows it
    public static final int defaultW  = 567;
    public static final int defaultH  = 262;
    public static final int defaultLB = 70;
    public static final int defaultRB = 90;
    public static final int defaultTB = 60;
    public static final int defaultBB = 50;

    public static int getDefaultLB() { return defaultLB; }
    public static int getDefaultRB() { return defaultRB; }
    public static int getDefaultTB() { return defaultTB; }

    // instance sizes, can be set through parameters
    private int W, H, LB, RB, TB, BB;

    private double yScaleMaxValue = -1;

    public GenericPercentileDiagram() {
        W  = defaultW;
        H  = defaultH;
        LB = defaultLB;
        RB = defaultRB;
        TB = defaultTB;
        BB = defaultBB;
    }

    /**
    @ resizes the graphics area according to the parameters W, H, LB, RB, TB and BB
    **/
    public void resize(HttpRequest pReq) {
        if (pReq.getParameterAsInt("W")  > 0) W  = pReq.getParameterAsInt("W");
        if (pReq.getParameterAsInt("H")  > 0) H  = pReq.getParameterAsInt("H");
        if (pReq.getParameterAsInt("LB") > 0) LB = pReq.getParameterAsInt("LB");
        if (pReq.getParameterAsInt("RB") > 0) RB = pReq.getParameterAsInt("RB");
        if (pReq.getParameterAsInt("TB") > 0) TB = pReq.getParameterAsInt("TB");
        if (pReq.getParameterAsInt("BB") > 0) BB = pReq.getParameterAsInt("BB");
    }

    public int getWidth() { return LB + W + RB; }
    public int getHeight() { return TB + H + BB; }

    public void drawTitle(ServerImage pImg, String title) {
        int x = getWidth() / 2 - pImg.get8x8TextWidth(title) / 2;
        pImg.setDefaultColor(ServerImageColor.black());
        pImg.draw8x8Text(title, x, 14);
        if (ProxySnifferSettings.key == null) {
            String testBanner = "Invalid GUI License Key";
            pImg.setDefaultColor(ServerImageColor.red());
            pImg.draw8x8Text(testBanner, getWidth() / 2 - pImg.get8x8TextWidth(testBanner) / 2, getHeight() / 2);
        }
    }

    /**
    @ draws a sub title centered in 6x8 blue, shortened with "..." to fit
    **/
    public void drawSubTitle(ServerImage pImg, String title) {
        pImg.setDefaultColor(ServerImageColor.blue());
        String t = fit(title, pImg, false);
        pImg.draw6x8Text(t, getWidth() / 2 - pImg.get6x8TextWidth(t) / 2, 26);
    }

    /**
    @ draws a sub title centered in 8x8 blue, shortened with "..." to fit
    **/
    public void drawSubTitleBold(ServerImage pImg, String title) {
        pImg.setDefaultColor(ServerImageColor.blue());
        String t = fit(title, pImg, true);
        pImg.draw8x8Text(t, getWidth() / 2 - pImg.get8x8TextWidth(t) / 2, 27);
    }

    private String fit(String title, ServerImage pImg, boolean large) {
        String t = title;
        boolean cut = false;
        while ((t.length() > 0) && ((large ? pImg.get8x8TextWidth(t) : pImg.get6x8TextWidth(t)) > getWidth() - 40)) {
            t = t.substring(0, t.length() - 1);
            cut = true;
        }
        return cut ? t + "..." : t;
    }

    public void drawInfo(ServerImage pImg, String info) {
        int x = getWidth() / 2 - pImg.get6x8TextWidth(info) / 2;
        pImg.setDefaultColor(ServerImageColor.black());
        pImg.draw6x8Text(info, x, getHeight() - 20);
    }

    /**
    @ draws the x axis from 0 to 100 percent, a dotted line every 10 percent
    **/
    public void drawXPercentScale(ServerImage img) {
        img.setDefaultColor(ServerImageColor.black());
        img.drawLine(LB, TB + H, LB + W - 1, TB + H);
        for (int i = 0; i <= 10; i++) {
            int x = transformX(i * 10);
            if (i > 0) {
                for (int y = TB + 5; y < TB + H; y += 5) img.drawPoint(x, y);
            }
            String text = "" + (i * 10);
            img.draw5x7Text(text, x - img.get5x7TextWidth(text) / 2, TB + H + 10);
        }
        img.drawLine(LB + W, TB + H, LB + W + 11, TB + H);
        img.drawXarrow(LB + W + 12, TB + H - 3);
        String xName = "percent";
        img.draw5x7Text(xName, LB + W + 18 - img.get5x7TextWidth(xName), TB + H + 21);
    }

    /**
    @ draws the y axis from 0 to the maximum rounded up to 1, 2 or 5 times a power of 10,
    @ and returns that rounded maximum
    **/
    public double drawYValueScale(ServerImage img, String yName, int maxValue) {
        double max = 1;
        while (max < maxValue) {
            if (max * 2 >= maxValue) max *= 2;
            else if (max * 5 >= maxValue) max *= 5;
            else max *= 10;
        }
        yScaleMaxValue = max;
        img.setDefaultColor(ServerImageColor.black());
        img.drawLine(LB - 1, TB, LB - 1, TB + H);
        for (int i = 0; i <= 10; i++) {
            int y = TB + H - i * H / 10;
            if ((i > 0) && (i < 10)) {
                for (int x = LB; x < LB + W; x += 3) img.drawPoint(x + 2, y);
            }
            String text = Lib.formatLong(Math.round(max * i / 10));
            img.draw5x7Text(text, LB - 8 - img.get5x7TextWidth(text), y - 4);
        }
        img.drawLine(LB - 1, TB - 1, LB - 1, TB - 7);
        img.drawYarrow(LB - 1 - 3, TB - 1 - 13);
        img.draw5x7Text(yName, Math.max(2, LB - 8 - img.get5x7TextWidth(yName)), TB - 28);
        return max;
    }

    public int transformX(int percent) {
        return LB + Math.round(W * percent / 100f);
    }

    public int transformY(int value) {
        return TB + H - (int)Math.round((double)H * value / yScaleMaxValue);
    }

    /**
    @ draws a dotted line through the diagram at the value, with its info
    **/
    public void drawYdottedInfoLine(ServerImage img, ServerImageColor color, long yValue, String info) {
        ServerImageColor lastDefaultColor = img.getDefaultColor();
        img.setDefaultColor(color);
        int y = transformY((int)yValue);
        for (int x = LB; x < LB + W; x++) if (x % 3 == 0) img.drawPoint(x, y);
        if (info != null) img.draw5x7Text(info, LB + 6, y - 8);
        img.setDefaultColor(lastDefaultColor);
    }

    /**
    @ marks the value at the right of the diagram with its number and info
    **/
    public void drawYinfoValue(ServerImage img, int yValue, String yInfo) {
        ServerImageColor lastDefaultColor = img.getDefaultColor();
        img.setDefaultColor(ServerImageColor.black());
        int y = transformY(yValue);
        img.drawLine(LB + W, y, LB + W + 4, y);
        String text = Lib.formatLong(yValue);
        img.draw5x7Text(text, LB + W + 8, y - 3);
        if (yInfo != null) img.draw5x7Text(yInfo, LB + W + 8 + img.get5x7TextWidth(text) + 3, y - 3);
        img.setDefaultColor(lastDefaultColor);
    }
}
