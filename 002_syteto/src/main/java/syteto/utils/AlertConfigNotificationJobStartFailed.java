package syteto.utils;

/**
 * Alert condition: If a job cannot be started.
 */
public class AlertConfigNotificationJobStartFailed extends AlertConfigGenericNotification
	{
	public AlertConfigNotificationJobStartFailed()
		{
		super(AlertConfig.NOTIFICATION_TYPE_ERROR, "Job {$jobId} of {$loadTestProgram} could not be started on {$execAgent}");
		}
	}
