package syteto.amf;

import java.util.Vector;

/**
 * A section of an AMF0 message: the bodies (target URI, response URI, value) or the headers
 * (name, must-understand flag, value). The tree key of a value starts with the name of its
 * entry: "body[N]" or the header name.
 */
public class AmfBodies {

    private boolean headers;
    private Vector names = new Vector();        // target URI / header name
    private Vector secondNames = new Vector();  // response URI (bodies) / null
    private Vector flags = new Vector();        // must understand (headers)
    private Vector values = new Vector();       // AmfDataInstance

    AmfBodies(boolean headers) {
        this.headers = headers;
    }

    boolean isHeaders() {
        return headers;
    }

    void add(String name, String secondName, boolean mustUnderstand, AmfDataInstance value) {
        names.addElement(name);
        secondNames.addElement(secondName);
        flags.addElement(Boolean.valueOf(mustUnderstand));
        values.addElement(value);
    }

    int size() {
        return values.size();
    }

    String getName(int i) {
        return (String) names.elementAt(i);
    }

    String getSecondName(int i) {
        return (String) secondNames.elementAt(i);
    }

    boolean getMustUnderstand(int i) {
        return ((Boolean) flags.elementAt(i)).booleanValue();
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

    /** The value with this id, or null. */
    AmfDataInstance findById(final int id) {
        final AmfDataInstance[] found = new AmfDataInstance[1];
        walk(new Visitor() {
            public void visit(String treeKey, String key, AmfDataInstance element, int depth) {
                if (element.getId() == id) {
                    found[0] = element;
                }
            }
        });
        return found[0];
    }

    /** The value with this tree key, or null. */
    AmfDataInstance findByTreeKey(final String treeKey) {
        final AmfDataInstance[] found = new AmfDataInstance[1];
        walk(new Visitor() {
            public void visit(String elementTreeKey, String key, AmfDataInstance element, int depth) {
                if (found[0] == null && elementTreeKey.equals(treeKey)) {
                    found[0] = element;
                }
            }
        });
        return found[0];
    }
}
