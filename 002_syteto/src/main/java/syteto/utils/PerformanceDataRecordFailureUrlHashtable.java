package syteto.utils;

import syteto.proxysniffer.ObjectTransfer;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;
import java.util.zip.DeflaterOutputStream;
import java.util.zip.InflaterInputStream;

/**
 * Keeps the failed url calls of a record in compressed form (deflate data of HttpTestURL.writeObject()), each under its
 * own key. PerformanceDataRecord.decompressFailedUrl() reads this form.
 */
public class PerformanceDataRecordFailureUrlHashtable {

	private Hashtable<String, byte[]> table = new Hashtable<String, byte[]>();
	private int nextKey = 0;

	// stores the url and returns its key; a missing url (null) gets the key null, under which get() finds nothing
	public synchronized String put(HttpTestURL url) throws IOException {
		if (url == null)
			return null;
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		DataOutputStream dos = new DataOutputStream(new DeflaterOutputStream(bos));
		url.writeObject(dos);
		dos.close();
		String key = "" + nextKey++;
		table.put(key, bos.toByteArray());
		return key;
	}

	// the url of the key, or null if there is none
	public HttpTestURL get(String urlHashKey) throws IOException {
		byte[] compressed = getCompressed(urlHashKey);
		if (compressed == null)
			return null;
		DataInputStream dis = new DataInputStream(new InflaterInputStream(new ByteArrayInputStream(compressed)));
		HttpTestURL url = new HttpTestURL();
		url.readObject(dis);
		dis.close();
		return url;
	}

	public byte[] getCompressed(String urlHashKey) {
		if (urlHashKey == null)
			return null;
		return table.get(urlHashKey);
	}

	// the memory that the stored url of the key takes, in bytes
	public long getApproximateSize(String urlHashKey) {
		byte[] compressed = getCompressed(urlHashKey);
		return compressed == null ? 0 : compressed.length + 64;
	}

	public synchronized void writeObject(DataOutputStream dos) throws IOException {
		dos.writeInt(nextKey);
		dos.writeInt(table.size());
		for (Iterator<Map.Entry<String, byte[]>> it = table.entrySet().iterator(); it.hasNext();) {
			Map.Entry<String, byte[]> entry = it.next();
			ObjectTransfer.writeObjectString(dos, entry.getKey());
			ObjectTransfer.writeObjectByteArray(dos, entry.getValue());
		}
	}

	public synchronized void readObject(DataInputStream dis) throws IOException {
		nextKey = dis.readInt();
		table.clear();
		int count = dis.readInt();
		for (int a = 0; a < count; a++) {
			String key = ObjectTransfer.readObjectString(dis);
			table.put(key, ObjectTransfer.readObjectByteArray(dis));
		}
	}
}
