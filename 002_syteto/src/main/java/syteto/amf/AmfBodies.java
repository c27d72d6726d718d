package syteto.amf;

import java.util.Vector;

/**
 * A section of an AMF0 message: the values of the bodies (by target URI) or of the headers (by
 * name). The tree key of a value starts with the name of its
 * entry: "body[N]" or the header name.
 */
public class AmfBodies {

    private boolean headers;
    private Vector names = new Vector();        // target URI / header name
    private Vector values = new Vector();       // AmfDataInstance

    AmfBodies(boolean headers) {
        this.headers = headers;
    }

    void add(String name, AmfDataInstance value) {
        names.addElement(name);
        values.addElement(value);
    }

    int size() {
        return values.size();
    }

    String getName(int i) {
        return (String) names.elementAt(i);
    }

    AmfDataInstance getValue(int i) {
        return (AmfDataInstance) values.elementAt(i);
    }

    /** The first part of the tree keys of the values of entry i. */
    String getEntryKey(int i) {
        return headers ? getName(i) : "body[" + i + "]";
    }

    /**
     * Calls the visitor for every value of the section in the order of the data, with its tree
     * key ("/" between the parts) and its own key (property name or "[index]").
     */
    void walk(Visitor visitor) {
        for (int i = 0; i < size(); i++) {
            walk(visitor, getEntryKey(i), getEntryKey(i), getValue(i), 0);
        }
    }

    private static void walk(Visitor visitor, String treeKey, String key, AmfDataInstance element, int depth) {
        visitor.visit(treeKey, key, element, depth);
        for (int i = 0; i < element.getChildCount(); i++) {
            String childKey = element.getDataType() == AmfDataInstance.STRICT_ARRAY ? "[" + element.getChildName(i) + "]" : element.getChildName(i);
            walk(visitor, treeKey + "/" + childKey, childKey, element.getChild(i), depth + 1);
        }
    }

    /** Receives the values of AmfBodies.walk. */
    interface Visitor {
        void visit(String treeKey, String key, AmfDataInstance element, int depth);
    }
}
