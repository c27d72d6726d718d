package syteto.utils;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

// counts the kerberos logins and ticket acquisitions of a load test and keeps the time of the latest ones
public class PerformanceDataKerberosStatistic {

	private long totalLogins = 0;
	private long totalLoginTime = 0;
	private long totalTickets = 0;
	private long totalTicketAcquireTime = 0;
	private long totalTicketsExpired = 0;
	private long actualLoginTime = -1; // -1: no login yet
	private long actualTicketAcquireTime = -1; // -1: no ticket acquired yet
	private long lastUpdate = -1; // date of the latest measured value, -1: none

	// kerberosLoginTime and kerberosTicketAcquireTime are -1 when the url call did not need a login or a new ticket
	public synchronized void addKerbeosPerformance(long kerberosLoginTime, long kerberosTicketAcquireTime, boolean ticketReAuthenticationRequired) {
		if (kerberosLoginTime >= 0) {
			totalLogins++;
			totalLoginTime += kerberosLoginTime;
			actualLoginTime = kerberosLoginTime;
			lastUpdate = System.currentTimeMillis();
		}
		if (kerberosTicketAcquireTime >= 0) {
			totalTickets++;
			totalTicketAcquireTime += kerberosTicketAcquireTime;
			actualTicketAcquireTime = kerberosTicketAcquireTime;
			lastUpdate = System.currentTimeMillis();
		}
		if (ticketReAuthenticationRequired)
			totalTicketsExpired++;
	}

	public long getTotalLogins() {
		return totalLogins;
	}

	public long getTotalTickets() {
		return totalTickets;
	}

	public long getTotalTicketsExpired() {
		return totalTicketsExpired;
	}

	public long getActualLoginTime() {
		return actualLoginTime;
	}

	public long getActualTicketAcquireTime() {
		return actualTicketAcquireTime;
	}

	// average login time in milliseconds, or -1 if no login was made
	public long getAverageLoginTime() {
		if (totalLogins == 0)
			return -1;
		return Math.round((double) totalLoginTime / totalLogins);
	}

	// average ticket acquire time in milliseconds, or -1 if no ticket was acquired
	public long getAverageTicketAcquireTime() {
		if (totalTickets == 0)
			return -1;
		return Math.round((double) totalTicketAcquireTime / totalTickets);
	}

	public synchronized void addClusterMemberPerformanceData(PerformanceDataKerberosStatistic member) {
		totalLogins += member.totalLogins;
		totalLoginTime += member.totalLoginTime;
		totalTickets += member.totalTickets;
		totalTicketAcquireTime += member.totalTicketAcquireTime;
		totalTicketsExpired += member.totalTicketsExpired;
		// the latest values are those of the member that measured last
		if (member.lastUpdate != -1 && member.lastUpdate >= lastUpdate) {
			lastUpdate = member.lastUpdate;
			if (member.actualLoginTime != -1)
				actualLoginTime = member.actualLoginTime;
			if (member.actualTicketAcquireTime != -1)
				actualTicketAcquireTime = member.actualTicketAcquireTime;
		}
	}

	public void correctClusterMemberTime(long timeCorrectionInMilliseconds) {
		if (lastUpdate != -1)
			lastUpdate += timeCorrectionInMilliseconds;
	}

	public void writeObject(DataOutputStream dataOutputStream) throws IOException {
		dataOutputStream.writeLong(totalLogins);
		dataOutputStream.writeLong(totalLoginTime);
		dataOutputStream.writeLong(totalTickets);
		dataOutputStream.writeLong(totalTicketAcquireTime);
		dataOutputStream.writeLong(totalTicketsExpired);
		dataOutputStream.writeLong(actualLoginTime);
		dataOutputStream.writeLong(actualTicketAcquireTime);
		dataOutputStream.writeLong(lastUpdate);
	}

	public void readObject(DataInputStream dataInputStream) throws IOException {
		totalLogins = dataInputStream.readLong();
		totalLoginTime = dataInputStream.readLong();
		totalTickets = dataInputStream.readLong();
		totalTicketAcquireTime = dataInputStream.readLong();
		totalTicketsExpired = dataInputStream.readLong();
		actualLoginTime = dataInputStream.readLong();
		actualTicketAcquireTime = dataInputStream.readLong();
		lastUpdate = dataInputStream.readLong();
	}
}
