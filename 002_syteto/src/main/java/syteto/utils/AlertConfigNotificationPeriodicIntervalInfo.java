package syteto.utils;

/**
 * Alert condition: At every interval during the execution of a job.
 */
public class AlertConfigNotificationPeriodicIntervalInfo extends AlertConfigGenericNotification
	{
	public AlertConfigNotificationPeriodicIntervalInfo()
		{
		super(AlertConfig.NOTIFICATION_TYPE_INFO, "Job {$jobId} of {$loadTestProgram} on {$execAgent}: session failure rate {$sessionFailureRate} %, average response time per page {$avResponseTimePerPage} s");
		}
	}
