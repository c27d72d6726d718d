package syteto.webadmininterface;


import syteto.appserver.ServerImage;
import syteto.appserver.ServerImageBarChart;
import syteto.appserver.ServerImageColor;
import syteto.femtowebserver.httpd.HttpRequest;
import syteto.utils.Lib;

/**
 @ a bar chart of BW x BH pixels with the borders LB, RB, TB and BB around it, in the manner of
 @ GenericTimeDiagram. initBarChart places the chart into the area; the scales are drawn from
 @ the chart's maximum value and its number of bar slots.
**/
public class GenericBarChartDiagram extends GenericChartDiagram {
    // default sizes
    public static final int defaultBW = 400;
    public static final int defaultBH = 200;
    public static final int defaultLB = 60;
    public static final int defaultRB = 60;
    public static final int defaultTB = 60;
    public static final int defaultBB = 60;

    public static int getDefaultWidth() { return defaultLB + defaultBW + defaultRB; }
    public static int getDefaultHeight() { return defaultTB + defaultBH + defaultBB; }
    public static int getDefaultRB() { return defaultRB; }
    public static int getDefaultBW() { return defaultBW; }
    public static int getDefaultBH() { return defaultBH; }

    // instance sizes, can be set through parameters
    private int BW, BH, LB, RB, TB, BB;

    private ServerImageBarChart barChart = null;
    private int barChartSlots = 10;

    public GenericBarChartDiagram() {
        BW = defaultBW;
        BH = defaultBH;
        LB = defaultLB;
        RB = defaultRB;
        TB = defaultTB;
        BB = defaultBB;
    }

    /**
    @ resizes the graphics area according to the parameters BW, BH, LB, RB, TB and BB
    **/
    public void resize(HttpRequest pReq) {
        if (pReq.getParameterAsInt("BW") > 0) BW = pReq.getParameterAsInt("BW");
        if (pReq.getParameterAsInt("BH") > 0) BH = pReq.getParameterAsInt("BH");
        if (pReq.getParameterAsInt("LB") > 0) LB = pReq.getParameterAsInt("LB");
        if (pReq.getParameterAsInt("RB") > 0) RB = pReq.getParameterAsInt("RB");
        if (pReq.getParameterAsInt("TB") > 0) TB = pReq.getParameterAsInt("TB");
        if (pReq.getParameterAsInt("BB") > 0) BB = pReq.getParameterAsInt("BB");
    }

    public int getWidth() { return LB + BW + RB; }
    public int getHeight() { return TB + BH + BB; }
    public int getBW() { return BW; }
    public int getLB() { return LB; }
    public int getTB() { return TB; }

    /**
    @ a bar chart that fills the BW x BH area; the diagram remembers its number of bar slots
    **/
    public ServerImageBarChart initBarChart(ServerImage img) {
        barChartSlots = 10;
        barChart = new ServerImageBarChart(img, LB, TB, BW, BH) {
            public void setMaxXunit(int maxXunit) {
                super.setMaxXunit(maxXunit);
                barChartSlots = maxXunit;
            }
        };
        return barChart;
    }

    /**
    @ draws the y axis from 0 to the chart's maximum value with 5 dotted grid lines
    **/
    public void drawYValueScale(ServerImage img, String yName) {
        float max = barChart.getOverallMaxValue();
        img.setDefaultColor(ServerImageColor.black());
        img.drawLine(LB - 1, TB, LB - 1, TB + BH);
        for (int i = 0; i <= 5; i++) {
            int y = TB + BH - i * BH / 5;
            if (i > 0) {
                for (int x = LB; x < LB + BW; x += 3) img.drawPoint(x + 2, y);
            }
            float value = max * i / 5f;
            String text = (max < 10) ? Lib.formatFloat(value, 2) : (max < 100) ? Lib.formatFloat(value, 1) : "" + Math.round(value);
            img.draw5x7Text(text, LB - 8 - img.get5x7TextWidth(text), y - 4);
        }
        img.drawYarrow(LB - 1 - 3, TB - 1 - 13);
        img.draw5x7Text(yName, Math.max(2, LB - 8 - img.get5x7TextWidth(yName)), TB - 28);
    }

    /**
    @ draws the bottom line of the chart area
    **/
    public void drawBottomBorder(ServerImage img, ServerImageColor color) {
        img.setDefaultColor(color);
        img.drawLine(LB - 1, TB + BH, LB + BW, TB + BH);
    }

    /**
    @ writes the values below the bar slots: the value of slot i is prefix + xValues[i], written
    @ for every step-th slot; the name of the x axis goes to the right end
    **/
    public void drawXValueScale(ServerImage img, int[] xValues, int step, String prefix, String xName) {
        int slotWidth = BW / barChartSlots;
        img.setDefaultColor(ServerImageColor.black());
        for (int i = 0; i < xValues.length && i < barChartSlots; i += Math.max(1, step)) {
            String text = prefix + xValues[i];
            img.draw5x7Text(text, LB + i * slotWidth + slotWidth / 2 - img.get5x7TextWidth(text) / 2, TB + BH + 6);
        }
        img.draw5x7Text(xName, LB + BW - img.get5x7TextWidth(xName), TB + BH + 18);
    }
}
