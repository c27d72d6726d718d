package syteto.dnsproxy;

import java.io.DataOutputStream;
import java.io.IOException;

/** A label that marks the start of a step of the recorded session. */
public class DNSProxyExecutionStepLabel extends DNSProxyAbstractSessionElement
{

private String description;


public DNSProxyExecutionStepLabel ( String description )
{
	this.description = description;
}


public int getElementType ()
{
	return( TYPE_EXECUTION_STEP_LABEL );
}


public String getDescription ()
{
	return( description );
}


void writeData ( DataOutputStream out ) throws IOException
{
	out.writeUTF( description );
}

}   // class DNSProxyExecutionStepLabel
