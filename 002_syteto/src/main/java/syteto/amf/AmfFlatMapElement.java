package syteto.amf;

/**
 * A value of an AMF tree with its own key (property name or "[index]").
 */
public class AmfFlatMapElement {

    private String key;
    private AmfDataInstance element;

    AmfFlatMapElement(String key, AmfDataInstance element) {
        this.key = key;
        this.element = element;
    }

    public String getKey() {
        return key;
    }

    public AmfDataInstance getElement() {
        return element;
    }
}
