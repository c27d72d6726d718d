package syteto.utils;

/**
 * Alert condition: At the start of a job.
 */
public class AlertConfigNotificationJobStartInfo extends AlertConfigGenericNotification
	{
	public AlertConfigNotificationJobStartInfo()
		{
		super(AlertConfig.NOTIFICATION_TYPE_INFO, "Job {$jobId} of {$loadTestProgram} on {$execAgent} started at {$timestamp}");
		}
	}
