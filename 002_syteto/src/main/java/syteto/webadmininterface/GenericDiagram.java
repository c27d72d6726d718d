package syteto.webadmininterface;

import java.util.Vector;

import syteto.appserver.ServerImage;
import syteto.appserver.ServerImageColor;
import syteto.femtowebserver.httpd.HttpRequest;
import syteto.proxysniffer.ProxySnifferSettings;
import syteto.utils.PerformanceData;

/**
* The base of the diagrams that compare several load-test results over the number of users
* (x axis) on a fixed 498 x 258 canvas. The plot area has its baseline at y = 218 and spans
* 160 pixels upwards; the users run from x = 40 (0 users) to x = 400 (max_scale_users).
* The results are the ones of the AnalyseLoadtestResultCache named by the key_... parameters.
**/
public class GenericDiagram {

    public static final int WIDTH  = 498;
    public static final int HEIGHT = 258;

    /** left end of the x axis and baseline of the y axis */
    public static final int X0 = 40;
    public static final int Y0 = 218;
    /** pixels of the x and y data ranges */
    public static final int XW = 360;
    public static final int YH = 160;

    private static final int MIN_SCALE_USERS = 10;

    /**
    @ the users at the right end of the x axis, set by the subclass through getScaleUsers
    **/
    protected int max_scale_users = MIN_SCALE_USERS;


    public int getWidth() { return WIDTH; }


    /**
    @ the results named by the key_... parameters, in the order of the parameters
    **/
    public PerformanceData[] getPerformanceDataFromCache(HttpRequest pReq) {
        String[] keys = getPerformanceKeys(pReq);
        PerformanceData[] p = new PerformanceData[keys.length];
        for (int i = 0; i < keys.length; i++) p[i] = AnalyseLoadtestResultCache.getItem(keys[i]).getPerformanceData();
        return p;
    }

    /**
    @ the keys of the results named by the key_... parameters that are in the cache
    **/
    public String[] getPerformanceKeys(HttpRequest pReq) {
        Vector collect = new Vector();
        String[] paramNames = pReq.getParameterNames();
        for (int i = 0; i < paramNames.length; i++) {
            if (paramNames[i].startsWith("key_")) {
                String key = pReq.getParameter(paramNames[i]);
                if (AnalyseLoadtestResultCache.getItem(key) != null) collect.addElement(key);
            }
        }
        String[] keys = new String[collect.size()];
        collect.copyInto(keys);
        return keys;
    }

    /**
    @ the users at the right end of the x axis: the most users of the results, rounded up
    @ to 10, 20, 50, 100, 200, 500, ... (at least 10)
    **/
    public int getScaleUsers(PerformanceData[] perfData) {
        int maxUsers = 0;
        for (int i = 0; i < perfData.length; i++)
            if (perfData[i].getParallelUsers() > maxUsers) maxUsers = perfData[i].getParallelUsers();
        int scale = MIN_SCALE_USERS;
        int[] steps = { 1, 2, 5 };
        for (int decade = 10; scale < maxUsers; decade *= 10) {
            for (int s = 0; (s < steps.length) && (scale < maxUsers); s++) scale = steps[s] * decade;
        }
        return scale;
    }

    /**
    @ draws the title centered in 8x8 black
    **/
    public void drawTitle(ServerImage pImg, String title) {
        int x = getWidth() / 2 - pImg.get8x8TextWidth(title) / 2;
        pImg.setDefaultColor(ServerImageColor.black());
        pImg.draw8x8Text(title, x, 14);
        if (ProxySnifferSettings.key == null) {
            String testBanner = "Invalid GUI License Key";
            pImg.setDefaultColor(ServerImageColor.red());
            pImg.draw8x8Text(testBanner, getWidth() / 2 - pImg.get8x8TextWidth(testBanner) / 2, HEIGHT / 2);
        }
    }

    /**
    @ draws the x axis of the users: the axis with its arrow, 5 dotted grid lines and their values
    **/
    public void drawUserScaleX(ServerImage img, int maxScaleUsers) {
        img.setDefaultColor(ServerImageColor.black());
        img.drawLine(X0, Y0, X0 + 384, Y0);
        drawXarrow(img, ServerImageColor.black(), X0 + 384 + 1, Y0 - 3);
        for (int i = 0; i <= 5; i++) {
            int users = Math.round(maxScaleUsers / 5f * i);
            int x = transformX(users, maxScaleUsers);
            if (i > 0) {
                for (int yi = 0; yi < YH; yi++)
                    if (yi % 3 == 0) img.drawPoint(x, Y0 - yi);
            }
            String label = "" + users;
            img.draw5x7Text(label, x - img.get5x7TextWidth(label) / 2, Y0 + 6);
        }
        img.draw5x7Text("users", X0 + 384 - img.get5x7TextWidth("users"), Y0 + 18);
    }

    /**
    @ transforms a number of users into the x pixel
    **/
    public int transformX(int users, int maxScaleUsers) {
        return X0 + Math.round(XW * (float)users / maxScaleUsers);
    }

    /**
    @ transforms a value into the y pixel of a y axis that ends at maxScaleY
    **/
    public int transformY(float value, int maxScaleY) {
        return Y0 - Math.round(YH * value / maxScaleY);
    }

    public int transformY(int value, int maxScaleY) {
        return transformY((float)value, maxScaleY);
    }

    public void drawXarrow(ServerImage img, ServerImageColor color, int x, int y) {
        img.setDefaultColor(color);
        img.drawXarrow(x, y);
    }

    /**
    @ a 9x9 star centered at the point
    **/
    public void drawStar(ServerImage img, ServerImageColor color, int x, int y) {
        img.draw9x9Star(x, y, color);
    }

    /**
    @ a 9x9 star centered at the point, linked in the image map (ServerImage hands its last two
    @ arguments on to the map as target and title, in that order)
    **/
    public void drawStarMap(ServerImage img, ServerImageColor color, int x, int y, String href, String target, String alt) {
        img.draw9x9StarMap(x, y, color, href, target, alt);
    }

    /**
    @ a 3x3 star centered at the point (the points of a curve)
    **/
    public void drawMiniStar(ServerImage img, ServerImageColor color, int x, int y) {
        ServerImageColor lastColor = img.getDefaultColor();
        img.setDefaultColor(color);
        img.draw3x3Star(x, y);
        img.setDefaultColor(lastColor);
    }

}
