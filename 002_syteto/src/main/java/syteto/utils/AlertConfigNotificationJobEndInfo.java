package syteto.utils;

/**
 * Alert condition: At the end of a job.
 */
public class AlertConfigNotificationJobEndInfo extends AlertConfigGenericNotification
	{
	public AlertConfigNotificationJobEndInfo()
		{
		super(AlertConfig.NOTIFICATION_TYPE_INFO, "Job {$jobId} of {$loadTestProgram} on {$execAgent} completed at {$timestamp}");
		}
	}
