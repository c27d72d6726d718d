package syteto.utils;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;

// the data collection sequences of a load test result, each under its own sequence id
public class DataCollectionSet {

	private ArrayList<DataCollectionSequence> sequences = new ArrayList<DataCollectionSequence>();

	// adds the sequence under a new sequence id and returns that id
	public synchronized int addDataCollectionSequence(DataCollectionSequence sequence) {
		int sequenceId = 1;
		for (DataCollectionSequence existing : sequences)
			sequenceId = Math.max(sequenceId, existing.getSequenceId() + 1);
		sequence.setSequenceId(sequenceId);
		sequences.add(sequence);
		return sequenceId;
	}

	// adds the sequence under the given sequence id
	public synchronized void addDataCollectionSequence(DataCollectionSequence sequence, int sequenceId) {
		sequence.setSequenceId(sequenceId);
		sequences.add(sequence);
	}

	public synchronized DataCollectionSequence[] getDataCollectionSequences() {
		return sequences.toArray(new DataCollectionSequence[0]);
	}

	// the sequences with this diagram title and sub title
	public synchronized DataCollectionSequence[] getDataCollectionSequences(String diagramTitle, String diagramSubTitle) {
		ArrayList<DataCollectionSequence> found = new ArrayList<DataCollectionSequence>();
		for (DataCollectionSequence sequence : sequences)
			if (equal(sequence.getDiagramTitle(), diagramTitle) && equal(sequence.getDiagramSubTitle(), diagramSubTitle))
				found.add(sequence);
		return found.toArray(new DataCollectionSequence[0]);
	}

	private static boolean equal(String s1, String s2) {
		return s1 == null ? s2 == null : s1.equals(s2);
	}

	// the sequence with this id, or null
	public synchronized DataCollectionSequence getDataCollectionSequence(Integer sequenceId) {
		for (DataCollectionSequence sequence : sequences)
			if (sequence.getSequenceId() == sequenceId.intValue())
				return sequence;
		return null;
	}

	public synchronized void adjustTimeStamp(long timeCorrectionInMilliseconds) {
		for (DataCollectionSequence sequence : sequences)
			sequence.adjustTimeStamp(timeCorrectionInMilliseconds);
	}

	// sorts by diagram title, then by diagram sub title
	public static void sortDataCollectionSequencesByTitle(DataCollectionSequence[] sequences) {
		Arrays.sort(sequences, new Comparator<DataCollectionSequence>() {
			public int compare(DataCollectionSequence s1, DataCollectionSequence s2) {
				int result = text(s1.getDiagramTitle()).compareToIgnoreCase(text(s2.getDiagramTitle()));
				if (result != 0)
					return result;
				return text(s1.getDiagramSubTitle()).compareToIgnoreCase(text(s2.getDiagramSubTitle()));
			}
		});
	}

	private static String text(String s) {
		return s == null ? "" : s;
	}

	public synchronized void writeObject(DataOutputStream dos) throws IOException {
		dos.writeInt(sequences.size());
		for (DataCollectionSequence sequence : sequences)
			sequence.writeObject(dos);
	}

	public synchronized void readObject(DataInputStream dis) throws IOException {
		sequences.clear();
		int count = dis.readInt();
		for (int a = 0; a < count; a++)
			sequences.add(DataCollectionSequence.readObject(dis));
	}
}
