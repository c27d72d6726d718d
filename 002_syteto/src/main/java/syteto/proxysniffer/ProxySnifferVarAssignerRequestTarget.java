package syteto.proxysniffer;

/**
 * Assigner types 1, 2 and 3: the var is the protocol (1), the host (2) or the port (3) of the
 * request, which the load test program then takes from the var as a whole.
 */
public class ProxySnifferVarAssignerRequestTarget extends ProxySnifferVarAssignerDataInstance {

    public ProxySnifferVarAssignerRequestTarget(int assignerType, String varName, long dataRecordId, String reordedValue) {
        super(assignerType, varName, dataRecordId, reordedValue);
    }

    ProxySnifferVarAssignerRequestTarget(int assignerType) {
        super(assignerType, null, -1, null);
    }
}
