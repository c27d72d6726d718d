package syteto.proxysniffer;

/**
 * Thrown by ProxySnifferVarHandler.addVar (and by readObject, which adds the stored vars again)
 * when the var name is a Java keyword.
 */
public class ProxySnifferVarHandlerKeywordException extends Exception {

    public ProxySnifferVarHandlerKeywordException(String varName) {
        super("var \"" + varName + "\": the var name is a Java keyword");
    }
}
