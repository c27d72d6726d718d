package syteto.appserver;

/** One piece of a pie chart: its value, its description and its color. */
public class ServerImagePieChartItem {

  private float value;

  private String textDescription;

  private ServerImageColor color;


  public ServerImagePieChartItem( float value, String textDescription, ServerImageColor color ) {
    this.value = value;
    this.textDescription = textDescription;
    this.color = color;
  }


  public float getValue() {
    return value;
  }


  public String getTextDescription() {
    return textDescription;
  }


  public ServerImageColor getColor() {
    return color;
  }


  public void setColor( ServerImageColor color ) {
    this.color = color;
  }
}
