package syteto.generator;

/**
 * A piece of a request content line in the generated source: a text constant (type 1) or the
 * Java code of a var (type 2).
 */
public class TextLineTokenAssignerFragment {

  public static final int TEXT_CONST = 1;
  public static final int VAR = 2;

  private int fragmentType;
  private String fragmentValue;

  public TextLineTokenAssignerFragment(int fragmentType, String fragmentValue) {
    this.fragmentType = fragmentType;
    this.fragmentValue = fragmentValue;
  }

  public int getFragmentType() {
    return fragmentType;
  }

  public String getFragmentValue() {
    return fragmentValue;
  }
}
