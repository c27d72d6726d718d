package syteto.dnsproxy;

import java.io.DataOutputStream;
import java.io.IOException;

/** A pause of the session: its time, to be varied by up to the randomness percentage either way. */
public class DNSProxySleepDelay extends DNSProxyAbstractSessionElement
{

private long sleepTimeMillis;

private int randomnessPercentage;


public DNSProxySleepDelay ( long sleepTimeMillis, int randomnessPercentage )
{
	this.sleepTimeMillis = sleepTimeMillis;
	this.randomnessPercentage = randomnessPercentage;
}


public int getElementType ()
{
	return( TYPE_SLEEP_DELAY );
}


public long getSleepTimeMillis ()
{
	return( sleepTimeMillis );
}


public int getRandomnessPercentage ()
{
	return( randomnessPercentage );
}


void writeData ( DataOutputStream out ) throws IOException
{
	out.writeLong( sleepTimeMillis );
	out.writeInt( randomnessPercentage );
}

}   // class DNSProxySleepDelay
