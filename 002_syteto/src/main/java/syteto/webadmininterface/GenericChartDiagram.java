package syteto.webadmininterface;

import java.util.Vector;

import syteto.appserver.ServerImage;
import syteto.appserver.ServerImageColor;
import syteto.femtowebserver.httpd.HttpRequest;
import syteto.proxysniffer.ProxySnifferSettings;
import syteto.utils.PerformanceData;

/**
 @ what the bar chart and pie chart diagrams share: the results named by the request, and the title
 @ and info lines centered on the image of the size the subclass gives.
**/
public abstract class GenericChartDiagram {
    public abstract int getWidth();
    public abstract int getHeight();

    /**
    @ the results of the AnalyseLoadtestResultCache named by the key_... parameters
    **/
    public PerformanceData[] getPerformanceDataFromCache(HttpRequest pReq) {
        String[] keys = getPerformanceDataKeysFromCache(pReq);
        PerformanceData[] p = new PerformanceData[keys.length];
        for (int i = 0; i < keys.length; i++) p[i] = AnalyseLoadtestResultCache.getItem(keys[i]).getPerformanceData();
        return p;
    }

    public String[] getPerformanceDataKeysFromCache(HttpRequest pReq) {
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
    @ draws the title centered in 8x8 black
    **/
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
    @ draws info centered bottom aligned in 6x8 black
    **/
    public void drawInfo(ServerImage pImg, String info) {
        int x = getWidth() / 2 - pImg.get6x8TextWidth(info) / 2;
        pImg.setDefaultColor(ServerImageColor.black());
        pImg.draw6x8Text(info, x, getHeight() - 20);
    }
}
