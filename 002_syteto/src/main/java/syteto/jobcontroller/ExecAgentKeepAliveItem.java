package syteto.jobcontroller;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Vector;

/**
 * Whether the exec agent of a cluster member answered the job controller's keep-alive check.
 */
public class ExecAgentKeepAliveItem {

	private long execAgentId = -1;
	private boolean alive = false;

	public ExecAgentKeepAliveItem() {
	}

	ExecAgentKeepAliveItem(long execAgentId, boolean alive) {
		this.execAgentId = execAgentId;
		this.alive = alive;
	}

	public long getExecAgentId() {
		return execAgentId;
	}

	/**
	 * False only if the exec agent runs users (concurrentUsers above 0) and its check failed. A
	 * member without users is not checked, and neither is one missing from the items.
	 */
	public static boolean isAlive(ExecAgentKeepAliveItem[] items, long execAgentId, int concurrentUsers) {
		if (concurrentUsers <= 0) return true;
		for (int i = 0; i < items.length; i++) {
			if (items[i].execAgentId == execAgentId) return items[i].alive;
		}
		return true;
	}

	/** The items of the exec agents that did not answer. */
	public static ExecAgentKeepAliveItem[] getInactiveItems(ExecAgentKeepAliveItem[] items) {
		Vector<ExecAgentKeepAliveItem> inactive = new Vector<ExecAgentKeepAliveItem>();
		for (int i = 0; i < items.length; i++) {
			if (!items[i].alive) inactive.addElement(items[i]);
		}
		return inactive.toArray(new ExecAgentKeepAliveItem[0]);
	}

	public void writeObject(DataOutputStream out) throws IOException {
		out.writeLong(execAgentId);
		out.writeBoolean(alive);
	}

	public void readObject(DataInputStream in) throws IOException {
		execAgentId = in.readLong();
		alive = in.readBoolean();
	}
}
