package syteto.utils;

/**
 * Alert condition: If an internal error occurs during the execution of a job.
 */
public class AlertConfigNotificationJobInternalError extends AlertConfigGenericNotification
	{
	public AlertConfigNotificationJobInternalError()
		{
		super(AlertConfig.NOTIFICATION_TYPE_INTERNAL_ERROR, "Job {$jobId} of {$loadTestProgram} on {$execAgent} ended with an internal error");
		}
	}
