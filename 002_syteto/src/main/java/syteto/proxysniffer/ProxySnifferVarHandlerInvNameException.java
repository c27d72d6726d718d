package syteto.proxysniffer;

/**
 * Thrown by ProxySnifferVarHandler.addVar (and by readObject, which adds the stored vars again)
 * when the var name is not a valid Java identifier.
 */
public class ProxySnifferVarHandlerInvNameException extends Exception {

    public ProxySnifferVarHandlerInvNameException(String varName) {
        super("var \"" + varName + "\": the var name is not a valid Java identifier");
    }
}
