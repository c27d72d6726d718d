package syteto.utils;

import syteto.proxysniffer.ObjectTransfer;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;

/**
 * A series of data measured during a load test besides the test itself (for example imported external measurements),
 * shown as a diagram of the test result. Its items are measured values (item type 1), pairs of y and z values (item
 * type 2) or texts (item type 10). The cluster options tell how the sequences of cluster members are merged:
 * 1 = sum, 2 = cumulative sum, 3 = average, 4 = cumulative average.
 */
public class DataCollectionSequence {

	public static final int ITEM_TYPE_FLOAT = 1;
	public static final int ITEM_TYPE_YZ_FLOAT = 2;
	public static final int ITEM_TYPE_TEXT = 10;

	private int sequenceId;
	private String diagramTitle;
	private String diagramSubTitle;
	private int xyzGuiDisplayHint; // which diagrams of y/z items are shown: 0 = all, 1 = x/y, 2 = x/z, 3 = time
	private String yAxisLabel;
	private String zAxisLabel;
	private int[] clusterOptions;
	private String clusterOptionFirstDiagramSubTitle = null;
	private ArrayList<DataCollectionFloatItem> floatItems = new ArrayList<DataCollectionFloatItem>();
	private ArrayList<DataCollectionYZFloatItem> yzFloatItems = new ArrayList<DataCollectionYZFloatItem>();
	private ArrayList<DataCollectionTextItem> textItems = new ArrayList<DataCollectionTextItem>();

	// clusterOptions: null or an array of cluster options
	public DataCollectionSequence(int sequenceId, String diagramTitle, String diagramSubTitle, int xyzGuiDisplayHint, String yAxisLabel, String zAxisLabel, int[] clusterOptions) {
		this.sequenceId = sequenceId;
		this.diagramTitle = diagramTitle;
		this.diagramSubTitle = diagramSubTitle;
		this.xyzGuiDisplayHint = xyzGuiDisplayHint;
		this.yAxisLabel = yAxisLabel;
		this.zAxisLabel = zAxisLabel;
		this.clusterOptions = clusterOptions;
	}

	public int getSequenceId() {
		return sequenceId;
	}

	void setSequenceId(int sequenceId) {
		this.sequenceId = sequenceId;
	}

	public String getDiagramTitle() {
		return diagramTitle;
	}

	public String getDiagramSubTitle() {
		return diagramSubTitle;
	}

	public int getXYZGuiDisplayHint() {
		return xyzGuiDisplayHint;
	}

	public String getYAxisLabel() {
		return yAxisLabel;
	}

	public String getZAxisLabel() {
		return zAxisLabel;
	}

	public boolean hasClusterOption(int clusterOption) {
		if (clusterOptions == null)
			return false;
		for (int a = 0; a < clusterOptions.length; a++)
			if (clusterOptions[a] == clusterOption)
				return true;
		return false;
	}

	// the sub title of the merged diagram of a cluster, or null to keep the sub title
	public String getClusterOptionFirstDiagramSubTitle() {
		return clusterOptionFirstDiagramSubTitle;
	}

	public synchronized void addItem(DataCollectionFloatItem item) {
		floatItems.add(item);
	}

	// ITEM_TYPE_TEXT if the sequence holds texts, ITEM_TYPE_YZ_FLOAT if it holds y/z values, otherwise ITEM_TYPE_FLOAT
	public synchronized int getItemType() {
		if (!textItems.isEmpty())
			return ITEM_TYPE_TEXT;
		if (!yzFloatItems.isEmpty())
			return ITEM_TYPE_YZ_FLOAT;
		return ITEM_TYPE_FLOAT;
	}

	public synchronized DataCollectionFloatItem[] getFloatItems() {
		return floatItems.toArray(new DataCollectionFloatItem[0]);
	}

	public synchronized DataCollectionYZFloatItem[] getYZFloatItems() {
		return yzFloatItems.toArray(new DataCollectionYZFloatItem[0]);
	}

	public synchronized DataCollectionTextItem[] getTextItems() {
		return textItems.toArray(new DataCollectionTextItem[0]);
	}

	synchronized void adjustTimeStamp(long timeCorrectionInMilliseconds) {
		for (DataCollectionFloatItem item : floatItems)
			item.setTimeStamp(item.getTimeStamp() + timeCorrectionInMilliseconds);
		for (DataCollectionYZFloatItem item : yzFloatItems)
			item.setTimeStamp(item.getTimeStamp() + timeCorrectionInMilliseconds);
		for (DataCollectionTextItem item : textItems)
			item.setTimeStamp(item.getTimeStamp() + timeCorrectionInMilliseconds);
	}

	public static void sortByTimeStamp(DataCollectionFloatItem[] items) {
		Arrays.sort(items, new Comparator<DataCollectionFloatItem>() {
			public int compare(DataCollectionFloatItem i1, DataCollectionFloatItem i2) {
				return Long.compare(i1.getTimeStamp(), i2.getTimeStamp());
			}
		});
	}

	public static void sortByTimeStamp(DataCollectionYZFloatItem[] items) {
		Arrays.sort(items, new Comparator<DataCollectionYZFloatItem>() {
			public int compare(DataCollectionYZFloatItem i1, DataCollectionYZFloatItem i2) {
				return Long.compare(i1.getTimeStamp(), i2.getTimeStamp());
			}
		});
	}

	public static void sortByTimeStamp(DataCollectionTextItem[] items) {
		Arrays.sort(items, new Comparator<DataCollectionTextItem>() {
			public int compare(DataCollectionTextItem i1, DataCollectionTextItem i2) {
				return Long.compare(i1.getTimeStamp(), i2.getTimeStamp());
			}
		});
	}

	public static void sortByYvalue(DataCollectionYZFloatItem[] items) {
		Arrays.sort(items, new Comparator<DataCollectionYZFloatItem>() {
			public int compare(DataCollectionYZFloatItem i1, DataCollectionYZFloatItem i2) {
				return Float.compare(i1.getYfloatValue(), i2.getYfloatValue());
			}
		});
	}

	// the items measured at or after minTimeStamp
	public static DataCollectionFloatItem[] cutMinTimeStamp(DataCollectionFloatItem[] items, long minTimeStamp) {
		ArrayList<DataCollectionFloatItem> list = new ArrayList<DataCollectionFloatItem>();
		for (int a = 0; a < items.length; a++)
			if (items[a].getTimeStamp() >= minTimeStamp)
				list.add(items[a]);
		return list.toArray(new DataCollectionFloatItem[0]);
	}

	// the items measured at or before maxTimeStamp
	public static DataCollectionFloatItem[] cutMaxTimeStamp(DataCollectionFloatItem[] items, long maxTimeStamp) {
		ArrayList<DataCollectionFloatItem> list = new ArrayList<DataCollectionFloatItem>();
		for (int a = 0; a < items.length; a++)
			if (items[a].getTimeStamp() <= maxTimeStamp)
				list.add(items[a]);
		return list.toArray(new DataCollectionFloatItem[0]);
	}

	// the largest value, 0 if there are no items
	public static float getFloatItemsMaxValue(DataCollectionFloatItem[] items) {
		if (items.length == 0)
			return 0;
		float max = items[0].getFloatValue();
		for (int a = 1; a < items.length; a++)
			max = Math.max(max, items[a].getFloatValue());
		return max;
	}

	// the average value, 0 if there are no items
	public static float getFloatItemsAverageValue(DataCollectionFloatItem[] items) {
		if (items.length == 0)
			return 0;
		double sum = 0;
		for (int a = 0; a < items.length; a++)
			sum += items[a].getFloatValue();
		return (float) (sum / items.length);
	}

	synchronized void writeObject(DataOutputStream dos) throws IOException {
		dos.writeInt(sequenceId);
		ObjectTransfer.writeObjectString(dos, diagramTitle);
		ObjectTransfer.writeObjectString(dos, diagramSubTitle);
		dos.writeInt(xyzGuiDisplayHint);
		ObjectTransfer.writeObjectString(dos, yAxisLabel);
		ObjectTransfer.writeObjectString(dos, zAxisLabel);
		dos.writeInt(clusterOptions == null ? -1 : clusterOptions.length);
		if (clusterOptions != null)
			for (int a = 0; a < clusterOptions.length; a++)
				dos.writeInt(clusterOptions[a]);
		ObjectTransfer.writeObjectString(dos, clusterOptionFirstDiagramSubTitle);
		dos.writeInt(floatItems.size());
		for (DataCollectionFloatItem item : floatItems) {
			dos.writeLong(item.getTimeStamp());
			dos.writeFloat(item.getFloatValue());
		}
		dos.writeInt(yzFloatItems.size());
		for (DataCollectionYZFloatItem item : yzFloatItems) {
			dos.writeLong(item.getTimeStamp());
			dos.writeFloat(item.getYfloatValue());
			dos.writeFloat(item.getZfloatValue());
		}
		dos.writeInt(textItems.size());
		for (DataCollectionTextItem item : textItems) {
			dos.writeLong(item.getTimeStamp());
			ObjectTransfer.writeObjectString(dos, item.getTextFragment());
		}
	}

	static DataCollectionSequence readObject(DataInputStream dis) throws IOException {
		int sequenceId = dis.readInt();
		String diagramTitle = ObjectTransfer.readObjectString(dis);
		String diagramSubTitle = ObjectTransfer.readObjectString(dis);
		int xyzGuiDisplayHint = dis.readInt();
		String yAxisLabel = ObjectTransfer.readObjectString(dis);
		String zAxisLabel = ObjectTransfer.readObjectString(dis);
		int[] clusterOptions = null;
		int optionCount = dis.readInt();
		if (optionCount >= 0) {
			clusterOptions = new int[optionCount];
			for (int a = 0; a < optionCount; a++)
				clusterOptions[a] = dis.readInt();
		}
		DataCollectionSequence sequence = new DataCollectionSequence(sequenceId, diagramTitle, diagramSubTitle, xyzGuiDisplayHint, yAxisLabel, zAxisLabel, clusterOptions);
		sequence.clusterOptionFirstDiagramSubTitle = ObjectTransfer.readObjectString(dis);
		int count = dis.readInt();
		for (int a = 0; a < count; a++)
			sequence.floatItems.add(new DataCollectionFloatItem(dis.readLong(), dis.readFloat()));
		count = dis.readInt();
		for (int a = 0; a < count; a++)
			sequence.yzFloatItems.add(new DataCollectionYZFloatItem(dis.readLong(), dis.readFloat(), dis.readFloat()));
		count = dis.readInt();
		for (int a = 0; a < count; a++)
			sequence.textItems.add(new DataCollectionTextItem(dis.readLong(), ObjectTransfer.readObjectString(dis)));
		return sequence;
	}
}
