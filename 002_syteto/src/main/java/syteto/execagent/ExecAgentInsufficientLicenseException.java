package syteto.execagent;

/**
 * Thrown when the licence of this exec agent (or the ticket of a client) does not allow a job.
 */
public class ExecAgentInsufficientLicenseException extends Exception
{
	public ExecAgentInsufficientLicenseException(String message)
	{
		super(message);
	}
}
