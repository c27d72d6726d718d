package syteto.utils;

/**
 * A load test plug-in: constructed once in its construct scope, executed in its execution scope
 * with the input parameters that vars set before, giving output parameters that vars take after.
 */
public interface GenericPluginInterface {

    public void construct(LoadtestPluginContext context);

    public void execute(LoadtestPluginContext context);

    public void deconstruct(LoadtestPluginContext context);

    public void setInputParameter(int parameterNumber, Object value);

    public Object getOutputParameter(int parameterNumber);

    /** The log of the last call, or null. */
    public LogVector getLogVector();
}
