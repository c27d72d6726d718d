package syteto.proxysniffer;

/**
 * Thrown by ProxySnifferVarHandler.addVar (and by readObject, which adds the stored vars again)
 * when a var with this name already exists in another scope.
 */
public class ProxySnifferVarHandlerDupScopeException extends Exception {

    public ProxySnifferVarHandlerDupScopeException(String varName) {
        super("var \"" + varName + "\": a var with this name already exists in another scope");
    }
}
