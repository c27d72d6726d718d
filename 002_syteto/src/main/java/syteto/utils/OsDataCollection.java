package syteto.utils;

import syteto.proxysniffer.ObjectTransfer;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

// operating system data (CPU load, disk I/O, free memory) that was measured on a host during a load test
public class OsDataCollection {

	private String hostname = null;

	// an empty object, to be filled by readObject()
	public OsDataCollection() {
	}

	public String getHostname() {
		return hostname;
	}

	public void writeObject(DataOutputStream dos) throws IOException {
		ObjectTransfer.writeObjectString(dos, hostname);
	}

	public void readObject(DataInputStream dis) throws IOException {
		hostname = ObjectTransfer.readObjectString(dis);
	}
}
