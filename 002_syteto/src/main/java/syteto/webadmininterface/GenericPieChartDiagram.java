package syteto.webadmininterface;

import java.util.Arrays;
import java.util.Comparator;

import syteto.appserver.ServerImage;
import syteto.appserver.ServerImageColor;
import syteto.appserver.ServerImagePieChartItem;
import syteto.appserver.ServerImagePieChartItemList;
import syteto.femtowebserver.httpd.HttpRequest;

/**
 @ a pie chart of diameter D with the borders LB, RB, TB and BB around it, in the manner of
 @ GenericTimeDiagram: the pie fills the square at LB, TB; the legend of a subclass goes into
 @ the right border. The pieces are added with addPieChartValue after initPieChart.
**/
public class GenericPieChartDiagram extends GenericChartDiagram {
    // default sizes
    public static final int defaultD  = 180;
    public static final int defaultLB = 40;
    public static final int defaultRB = 40;
    public static final int defaultTB = 50;
    public static final int defaultBB = 40;

    public static int getDefaultWidth() { return defaultLB + defaultD + defaultRB; }
    public static int getDefaultHeight() { return defaultTB + defaultD + defaultBB; }
    public static int getDefaultRB() { return defaultRB; }

    // instance sizes, can be set through parameters
    private int D, LB, RB, TB, BB;

    private ServerImage pieImage = null;
    private ServerImageColor pieBorderColor = null;
    private ServerImagePieChartItemList pieItems = null;

    public GenericPieChartDiagram() {
        D  = defaultD;
        LB = defaultLB;
        RB = defaultRB;
        TB = defaultTB;
        BB = defaultBB;
    }

    /**
    @ resizes the graphics area according to the parameters D, LB, RB, TB and BB
    **/
    public void resize(HttpRequest pReq) {
        if (pReq.getParameterAsInt("D")  > 0) D  = pReq.getParameterAsInt("D");
        if (pReq.getParameterAsInt("LB") > 0) LB = pReq.getParameterAsInt("LB");
        if (pReq.getParameterAsInt("RB") > 0) RB = pReq.getParameterAsInt("RB");
        if (pReq.getParameterAsInt("TB") > 0) TB = pReq.getParameterAsInt("TB");
        if (pReq.getParameterAsInt("BB") > 0) BB = pReq.getParameterAsInt("BB");
    }

    public int getWidth() { return LB + D + RB; }
    public int getHeight() { return TB + D + BB; }
    public int getD() { return D; }
    public int getLB() { return LB; }
    public int getTB() { return TB; }

    /**
    @ draws a sub title centered in 6x8 in the color
    **/
    public void drawSubTitle(ServerImage pImg, String title, ServerImageColor color) {
        int x = getWidth() / 2 - pImg.get6x8TextWidth(title) / 2;
        pImg.setDefaultColor(color);
        pImg.draw6x8Text(title, x, 26);
    }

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

    /**
    @ starts a new pie chart in the image, its circle bordered in the color
    **/
    public void initPieChart(ServerImage img, ServerImageColor borderColor) {
        pieImage = img;
        pieBorderColor = borderColor;
        pieItems = new ServerImagePieChartItemList();
    }

    public void addPieChartValue(long value, ServerImageColor color) {
        pieItems.addItem(new ServerImagePieChartItem(value, "", color));
    }

    /**
    @ adds a piece with a description; it takes the next color of the list
    **/
    public void addPieChartValue(long value, String description) {
        ServerImageColor color = ServerImagePieChartItemList.COLOR_LIST[pieItems.getItems().length % ServerImagePieChartItemList.COLOR_LIST.length];
        pieItems.addItem(new ServerImagePieChartItem(value, description, color));
    }

    /**
    @ sorts the pieces by their values, largest first, and gives them the colors of the list in
    @ that order, so the largest piece is always drawn in the first color
    **/
    public void recolorSortWithFixedList() {
        ServerImagePieChartItem[] pieces = pieItems.getItems();
        Arrays.sort(pieces, new Comparator<ServerImagePieChartItem>() {
            public int compare(ServerImagePieChartItem a, ServerImagePieChartItem b) {
                return Float.compare(b.getValue(), a.getValue());
            }
        });
        pieItems = new ServerImagePieChartItemList();
        for (int i = 0; i < pieces.length; i++) {
            pieces[i].setColor(ServerImagePieChartItemList.COLOR_LIST[i % ServerImagePieChartItemList.COLOR_LIST.length]);
            pieItems.addItem(pieces[i]);
        }
    }

    public ServerImagePieChartItem[] getPieChartPieces() {
        return pieItems.getItems();
    }

    public void drawPieChart() {
        pieItems.drawPieChart(pieImage, LB, TB, D, pieBorderColor);
    }
}
