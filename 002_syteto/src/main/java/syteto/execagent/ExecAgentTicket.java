/*
 * Holds the fields of an execution-agent license ticket, writes them to a fixed binary layout and
 * wraps that layout in Base64 text framed by BEGIN/END marker lines for files, strings and text
 * areas. Signing serializes every field except the signature, takes an MD5 digest of those bytes,
 * and encrypts the digest's string form with an RSA private key. Verification rebuilds the same
 * digest and compares it byte by byte with the signature decrypted under the matching public key.
 * Every field must therefore be set before signing, and writeObject and readObject must list
 * fields in the same order. The ticket number must be set before any digest or write, because
 * writeObject rejects a negative number.
 */
package syteto.execagent;

import syteto.proxysniffer.ObjectTransfer;
import syteto.utils.Base64Decoder;
import syteto.utils.Base64Encoder;
import syteto.utils.Lib;
import syteto.utils.MD5;
import syteto.utils.SSLInit;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.PrintStream;
import java.io.PrintWriter;
import java.io.StringReader;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.Vector;

import javax.crypto.Cipher;

public class ExecAgentTicket {
	
	////////////////////////////
	// CONSTANTS
	////////////////////////////
	
	// ticket types
	public static final int TICKET_TYPE_STANDARD = 1;
	public static final int TICKET_TYPE_FLOATING = 2;
	public static final int TICKET_TYPE_SERVICE = 3;
	public static final int TICKET_TYPE_META_SERVICE = 4;
	
	// ticket flags
	public static final int TICKET_FLAG_NOT_ACCEPT_REMOTE_JOBS = 0x0001;
	/**
	 * Each flag is a separate bit, so several can be combined with OR into ticketFlags and tested
	 * one at a time with hasTicketFlag.
	 */
	public static final int TICKET_FLAG_ACCEPT_JOBS_FROM_FREE_EDITION = 0x0002;
	
	// standardized ticket file names/strings
	public static final String TICKET_FILE_START = "ExecAgentTicket_";
	public static final String TICKET_FILE_END = ".txt";
	/**
	 * The marker lines frame the Base64 payload in ticket files and text; readers compare them
	 * against trimmed lines, ignoring case.
	 */
	public static final String START_TICKET_B64 = "-----BEGIN EXEC AGENT LICENSE TICKET-----";
	public static final String END_TICKET_B64 = "-----END EXEC AGENT LICENSE TICKET-----";
	
	////////////////////////////
	// PRIVATE MEMBER VARIABLES
	////////////////////////////
	
	// --------------------------------------
	// IMPORTANT:
	// Don't forget to write/read vars in
	// writeObject()/readObject() methods !!!
	// --------------------------------------
	private int ticketVersion;
	/**
	 * Stays -1 until setTicketNumber is called; writeObject throws for any negative value, so a
	 * ticket with no number can't be hashed, signed or written.
	 */
	private int ticketNumber;
	/**
	 * Milliseconds since the epoch when built by the parameterized constructor, -1 when built by
	 * the no-arg constructor and not read from a stream.
	 */
	private long ticketCreationTime;
	private int ticketType;
	private int ticketFlags;
	/**
	 * Zero means not extra billed; isExtraBilledTicket tests only for nonzero.
	 */
	private int extraBilledTicketResellerId;
	private int maxMajorPrxVersion;
	private int maxMinorPrxVersion;
	private String ticketServiceProvider;
	private boolean restrictTicketStartDate;
	private short ticketStartDay;		// 1-31
	private short ticketStartMonth;		// 0-11
	private short ticketStartYear;		// >= 2009
	private boolean restrictTicketEndDate;
	private short ticketEndDay;			// 1-31
	private short ticketEndMonth;		// 0-11
	private short ticketEndYear;		// >= 2009
	private String execAgentIpOrHost;
	private int execAgentPort;
	private String execAgentClusterName;
	private boolean floatingLicenseServerTicket;
	private String floatingLicenseServerIp;
	private int maxUsers;
	private int maxTestDuration;
	private float maxCumulatedTraffic;
	private String issuedForCompany;
	private String referencedRegistrationKey;
	private String referencedLicenseKey;
	private String comment;
	/**
	 * Base64 of the RSA-encrypted digest; it is left out of the bytes that getMD5 hashes, so
	 * setting it does not change the digest it covers.
	 */
	private String ticketSignatureB64;
	
	////////////////////////////
	// CONSTRUCTOR
	////////////////////////////
	
	public ExecAgentTicket() {
		
		// Versions above 1 write and read ticketFlags; a stream carrying version 1 skips the flags
		// field, and readObject then keeps whatever ticketFlags held before.
		ticketVersion = 2;
		ticketNumber = -1;
		ticketCreationTime = -1;
		ticketType = TICKET_TYPE_STANDARD;
		ticketFlags = 0;
		extraBilledTicketResellerId = 0;
		maxMajorPrxVersion = -1;
		maxMinorPrxVersion = -1;
		ticketServiceProvider = "";
		
		// Both date restrictions default to on with -1 date parts, so hasMaxValidDays returns
		// false until real dates are set through setTicketValidity.
		restrictTicketStartDate = true;
		ticketStartDay = -1;
		ticketStartMonth = -1;
		ticketStartYear = -1;
		
		restrictTicketEndDate = true;
		ticketEndDay = -1;
		ticketEndMonth = -1;
		ticketEndYear = -1;
		
		execAgentIpOrHost = "";
		execAgentPort = -1;
		execAgentClusterName = "";
		floatingLicenseServerTicket = false;
		floatingLicenseServerIp = "";
		
		maxUsers = 1;
		maxTestDuration = 60;
		maxCumulatedTraffic = -1f;
		
		issuedForCompany = "";
		referencedRegistrationKey = "";
		referencedLicenseKey = "";
		comment = "";
		
		ticketSignatureB64 = "";
	}
	
	public ExecAgentTicket(
			int ticketType,
			int ticketFlags,
			int extraBilledTicketResellerId,
			int maxMajorPrxVersion,
			int maxMinorPrxVersion,
			String ticketServiceProvider
	) {
		// Runs the no-arg constructor first so every field not passed here keeps its default, then
		// stamps the creation time with the current clock.
		this();
		
		ticketCreationTime = System.currentTimeMillis();
		this.ticketType = ticketType;
		this.ticketFlags = ticketFlags;
		this.extraBilledTicketResellerId = extraBilledTicketResellerId;
		this.maxMajorPrxVersion = maxMajorPrxVersion;
		this.maxMinorPrxVersion = maxMinorPrxVersion;
		// Strings are trimmed and null becomes the empty string, so later serialization never sees
		// a null here.
		if (ticketServiceProvider != null) this.ticketServiceProvider = new String(ticketServiceProvider.trim());
		else this.ticketServiceProvider = "";
	}

	////////////////////////////
	// SETTERS
	////////////////////////////

	public void setTicketNumber (int val) {
		ticketNumber = val;
	}
	
	/**
	 * Dates, port and flags are stored exactly as given with no range checks; hasMaxValidDays is
	 * where date parts are checked.
	 */
	public void setTicketValidity (
			boolean restrictTicketStartDate,
			short ticketStartDay,
			short ticketStartMonth,
			short ticketStartYear,
			boolean restrictTicketEndDate,
			short ticketEndDay,
			short ticketEndMonth,
			short ticketEndYear,
			String execAgentIpOrHost,
			int execAgentPort,
			String execAgentClusterName,
			boolean floatingLicenseServerTicket,
			String floatingLicenseServerIp
	) {
		
		this.restrictTicketStartDate = restrictTicketStartDate;
		this.ticketStartDay = ticketStartDay;
		this.ticketStartMonth = ticketStartMonth;
		this.ticketStartYear = ticketStartYear;
		
		this.restrictTicketEndDate = restrictTicketEndDate;
		this.ticketEndDay = ticketEndDay;
		this.ticketEndMonth = ticketEndMonth;
		this.ticketEndYear = ticketEndYear;
		
		if (execAgentIpOrHost != null) this.execAgentIpOrHost = new String(execAgentIpOrHost.trim());
		else this.execAgentIpOrHost = "";
		
		this.execAgentPort = execAgentPort;
		
		if (execAgentClusterName != null) this.execAgentClusterName = new String(execAgentClusterName.trim());
		else this.execAgentClusterName = "";
		
		this.floatingLicenseServerTicket = floatingLicenseServerTicket;
		
		if (floatingLicenseServerIp != null) this.floatingLicenseServerIp = new String(floatingLicenseServerIp.trim());
		else this.floatingLicenseServerIp = "";
	}
	
	/**
	 * Stored as given, with no checks on sign or range.
	 */
	public void setTicketRestrictions (
			int maxUsers,
			int maxTestDuration,
			float maxCumulatedTraffic
	) {
		
		this.maxUsers = maxUsers;
		this.maxTestDuration = maxTestDuration;
		this.maxCumulatedTraffic = maxCumulatedTraffic;
	}

	public void setTicketCustomerInfo (
			String issuedForCompany,
			String referencedRegistrationKey,
			String referencedLicenseKey,
			String comment
	) {
		
		if (issuedForCompany != null) this.issuedForCompany = new String(issuedForCompany.trim());
		else this.issuedForCompany = "";
		
		if (referencedRegistrationKey != null) this.referencedRegistrationKey = new String(referencedRegistrationKey.trim());
		else this.referencedRegistrationKey = "";
		
		if (referencedLicenseKey != null) this.referencedLicenseKey = new String(referencedLicenseKey.trim());
		else this.referencedLicenseKey = "";
		
		if (comment != null) this.comment = new String(comment.trim());
		else this.comment = "";
	}
	
	////////////////////////////
	// GETTERS
	////////////////////////////
	
	public int getTicketNumber () {
		return ticketNumber;
	}
	
	public long getTicketCreationTime () {
		return ticketCreationTime;
	}
	
	public int getTicketType () {
		return ticketType;
	}
	
	public int getTicketFlags () {
		return ticketFlags;
	}
	
	public boolean hasTicketFlag (int flag) {
		// Tests the bit by AND and a positive result; for example ticketFlags 3 and flag 0x0002
		// give 2, which is true, while ticketFlags 1 gives 0, which is false.
		return ((ticketFlags & flag) > 0);
	}
	
	public boolean isExtraBilledTicket () {
		return (extraBilledTicketResellerId != 0);
	}
	public int getExtraBilledTicketResellerId () {
		return extraBilledTicketResellerId;
	}
	
	public static String ticketTypeToString (int ticketType) {
		// Any value other than the four type constants maps to "???"; ticketTypeToShortString
		// below follows the same mapping with shorter words.
		if (ticketType == TICKET_TYPE_STANDARD) return "standard ticket";
		else if (ticketType == TICKET_TYPE_FLOATING) return "floating license server ticket";
		else if (ticketType == TICKET_TYPE_SERVICE) return "service provider ticket";
		else if (ticketType == TICKET_TYPE_META_SERVICE) return "meta service ticket";
		else return "???";
	}
	public static String ticketTypeToShortString (int ticketType) {
		if (ticketType == TICKET_TYPE_STANDARD) return "standard";
		else if (ticketType == TICKET_TYPE_FLOATING) return "floating";
		else if (ticketType == TICKET_TYPE_SERVICE) return "service";
		else if (ticketType == TICKET_TYPE_META_SERVICE) return "meta";
		else return "???";
	}
	
	public int getMaxMajorPrxVersion () {
		return maxMajorPrxVersion;
	}
	public int getMaxMinorPrxVersion () {
		return maxMinorPrxVersion;
	}
	
	public String getTicketServiceProvider() {
		return ticketServiceProvider;
	}
	
	public boolean hasRestrictTicketStartDate () {
		return restrictTicketStartDate;
	}
	
	public short getTicketStartDay () {
		return ticketStartDay;
	}
	
	public short getTicketStartMonth () {
		return ticketStartMonth;
	}
	
	public short getTicketStartYear () {
		return ticketStartYear;
	}
	
	public boolean hasRestrictTicketEndDate () {
		return restrictTicketEndDate;
	}
	
	public short getTicketEndDay () {
		return ticketEndDay;
	}
	
	public short getTicketEndMonth () {
		return ticketEndMonth;
	}
	
	public short getTicketEndYear () {
		return ticketEndYear;
	}
	
	public String getExecAgentIpOrHost() {
		return execAgentIpOrHost;
	}
	
	public int getExecAgentPort() {
		return execAgentPort;
	}
	
	public String getExecAgentClusterName() {
		return execAgentClusterName;
	}
	
	public boolean isFloatingLicenseServerTicket () {
		return floatingLicenseServerTicket;
	}
	
	public String getFloatingLicenseServerIp () {
		return floatingLicenseServerIp;
	}
	
	public int getMaxUsers () {
		return maxUsers;
	}
	
	public int getMaxTestDuration () {
		return maxTestDuration;
	}
	
	public float getMaxCumulatedTraffic () {
		return maxCumulatedTraffic;
	}
	
	public String getIssuedForCompany() {
		return issuedForCompany;
	}
	
	public String getReferencedRegistrationKey() {
		return referencedRegistrationKey;
	}
	
	public String getReferencedLicenseKey() {
		return referencedLicenseKey;
	}
	
	public String getComment() {
		return comment;
	}
	
	public String getTicketSignature() {
		return ticketSignatureB64;
	}
	
	public void setTicketSignature (String ticketSignatureB64) {
		// Unlike the other string setters this one has no null branch, so a null argument throws
		// NullPointerException from the String constructor.
		this.ticketSignatureB64 = new String(ticketSignatureB64);
	}
	
	/**
	 * Returns true only when both dates are restricted, plausible and no more than maxValidDays
	 * days apart counting both ends; for example a start of 1 Jan 2010 and an end of 30 Jan 2010
	 * pass for 30 days, while an end of 31 Jan 2010 fails.
	 */
	public boolean hasMaxValidDays (int maxValidDays) {
		
		// cannot check if dates have not been restricted properly or at all
		if (!restrictTicketStartDate || !restrictTicketEndDate) return false;
		
		// sanity check
		if (ticketStartDay < 1 || ticketStartMonth < 0 || ticketStartYear < 2009) return false;
		// Any default -1 part or year before 2009 fails here, so an unset or partly set ticket
		// never counts as having a limited validity.
		if (ticketEndDay < 1 || ticketEndMonth < 0 || ticketEndYear < 2009) return false;
		
		// get start date and end date
		GregorianCalendar startDate = new GregorianCalendar(ticketStartYear, ticketStartMonth, ticketStartDay, 0, 0, 0);
		// Months are passed straight to GregorianCalendar, which uses zero-based months; the end
		// date is then moved back by maxValidDays minus 1 days, so with 30 days an end of 30 Jan
		// becomes 1 Jan, which is not after the start, and the method returns true.
		GregorianCalendar endDate = new GregorianCalendar(ticketEndYear, ticketEndMonth, ticketEndDay, 0, 0, 0);
		
		// sanity check
		if (endDate.compareTo(startDate) < 0) return false;				// signals funny ticket
		
		// calculate check date
		// -> last valid day of a 'maxValidDays days' ticket is (maxValidDays - 1) days behind the start date
		// -> so if the end date is a further day behind it is too long
		endDate.add(Calendar.DATE, ((-maxValidDays)+1));
		
		// okay, check it..
		return (startDate.compareTo(endDate) >= 0);
	}
	
	////////////////////////////
	// SIGNING METHODS
	////////////////////////////
	
	private static byte[] encrypt (PrivateKey key, byte[] buffer) {
		
		// Called before the cipher is requested from the named provider; both encrypt and decrypt
		// make this call on every use.
		SSLInit.execute();
		
		try { 
			// RSA with PKCS#1 v1.5 padding in encrypt mode under a private key, so the input must
			// be shorter than the key's modulus by at least 11 bytes; a digest string fits easily.
			Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding", "IAIK");
			cipher.init(Cipher.ENCRYPT_MODE, key);
			return cipher.doFinal(buffer);
		} catch (Exception e) {
			e.printStackTrace();
			// Any provider, key or padding failure prints its stack trace and becomes an unchecked
			// exception, so callers get no checked exception from signing.
			throw new RuntimeException("unable to sign ticket");
		}
	}
	
	public static byte[] decrypt (PublicKey key, byte[] buffer) {
		
		SSLInit.execute();
		
		try {
			Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding", "IAIK");
			cipher.init(Cipher.DECRYPT_MODE, key);
			// Returns the bytes the signer encrypted; a wrong key or altered signature usually
			// fails here and throws instead of returning mismatched bytes.
			return cipher.doFinal(buffer);
		} catch (Exception e) {
			e.printStackTrace();
			throw new RuntimeException("unable to decrypt signature");
		}
	}

	// generates MD5 hash of the ticket data
	// (serialized in memory, without the signature part)
	public String getMD5() throws IOException {
		// load ticket to memory
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		// Serializes into memory with the same layout as writeToB64String but without the
		// signature, so the digest is identical before and after signing and on the verifying
		// side.
		DataOutputStream dos = new DataOutputStream(baos);
		writeObject(dos, false);				// exclude signature itself
		dos.close();
		baos.close();
		// Only the string form from toString is used by the callers, so signer and verifier must
		// both compare that form, not raw digest bytes.
		MD5 md5 = new MD5(baos.toByteArray());
		md5.calc();
		return md5.toString();
	}
	
	// signs the ticket with the given private key
	// creates & writes ticketSignatureB64 member var
	public void signTicket (String privateKeyB64) throws IOException, ClassNotFoundException {
		
		// decode signer's private key from given base 64 string
		Base64Decoder b64Decoder = new Base64Decoder(privateKeyB64, true);
		// The Base64 text decodes to a Java-serialized key object; the cast fails with
		// ClassCastException if the stream holds some other object.
		ObjectInputStream ois = new ObjectInputStream(new ByteArrayInputStream(b64Decoder.processBytes()));
		PrivateKey signersKey = (PrivateKey) ois.readObject();
		ois.close();
		
		// sign the MD5 signature of the ticket
		ticketSignatureB64 = Base64Encoder.encode(encrypt(signersKey, getMD5().getBytes()));
	}
	
	// signs the ticket with the private key in the given file
	// creates & writes ticketSignatureB64 member var
	// params:
	// signersPrivateKeyFile, the file where signer's private key is in, only its first line is read
	public void signTicket (File signersPrivateKeyFile) throws IOException, ClassNotFoundException {

		// read private key file into string
		BufferedReader privKeyFileReader = null;
		// Only the first line of the key file is read, so the whole Base64 key must sit on that
		// one line.
		String privKeyB64 = null;
		try {
			privKeyFileReader = new BufferedReader(new FileReader(signersPrivateKeyFile));
			privKeyB64 = privKeyFileReader.readLine();
			privKeyFileReader.close();
		} catch (IOException ioe) {
			try { if (privKeyFileReader != null) privKeyFileReader.close(); } catch (Exception ee) { ; }
			ioe.printStackTrace();
			// The reader is closed and the exception printed before rethrowing, so signing never
			// runs with a partly read key.
			throw ioe;
		}
		
		// sign
		signTicket(privKeyB64);
	}

	/**
	 * Recomputes the digest of the current fields, so any field changed after signing makes this
	 * return false.
	 */
	public boolean signatureValid (String publicKeyB64) throws IOException, ClassNotFoundException {
		
		// load ticket to memory
		byte[] md5calced = getMD5().getBytes();
		
		// get signature as bytes
		byte[] signatureBytes = new Base64Decoder(ticketSignatureB64).processBytes();
		
		// decode signer's public key from given base 64 string
		Base64Decoder b64Decoder = new Base64Decoder(publicKeyB64, true);
		// The public key arrives as a Java-serialized object in Base64, just like the private key
		// in signTicket.
		ObjectInputStream ois = new ObjectInputStream(new ByteArrayInputStream(b64Decoder.processBytes()));
		PublicKey pubKey = (PublicKey) ois.readObject();
		ois.close();
		
		// check whether signature matches
		byte[] decrSignature = decrypt(pubKey, signatureBytes);
		// A length mismatch returns false at once; otherwise each byte is compared and the first
		// difference returns false, and a decryption failure surfaces as a RuntimeException rather
		// than false.
		if (md5calced.length != decrSignature.length) return false;
		else {
			for (int i = 0; i < md5calced.length; ++i) {
				if (md5calced[i] != decrSignature[i]) return false;
			}
		}
		return true;
	}
	
	public boolean signatureValid (File signersPublicKeyFile) throws IOException, ClassNotFoundException {
		
		// read public key file into string
		BufferedReader pubKeyFileReader = null;
		// Like the signing variant, only the first line of the file is taken as the Base64 public
		// key.
		String pubKeyB64 = null;
		try {
			pubKeyFileReader = new BufferedReader(new FileReader(signersPublicKeyFile));
			pubKeyB64 = pubKeyFileReader.readLine();
			pubKeyFileReader.close();
		} catch (IOException ioe) {
			try { if (pubKeyFileReader != null) pubKeyFileReader.close(); } catch (Exception ee) { ; }
			ioe.printStackTrace();
			throw ioe;
		}
		
		return signatureValid(pubKeyB64);
	}
	
	////////////////////////////
	// OBJECT TRANSFER METHODS
	////////////////////////////
	
	public void writeObject (DataOutputStream dos) throws IOException {
		// The normal path used for transfer and files always includes the signature as the last
		// field.
		writeObject(dos, true);
	}
	
	public void writeObject (DataOutputStream dos, boolean withSignature) throws IOException {
		
		// The check runs before anything is written, so a rejected ticket leaves the stream
		// untouched.
		if (ticketNumber < 0) throw new RuntimeException("internal error: " + ticketNumber + " is not a valid ticket number");
		
		// The version goes first because readObject needs it to decide whether the flags field
		// follows.
		dos.writeInt(ticketVersion);
		dos.writeInt(ticketNumber);
		dos.writeLong(ticketCreationTime);
		dos.writeInt(ticketType);
		// Flags are written only for versions above 1, matching the guarded read in readObject.
		if (ticketVersion > 1) dos.writeInt(ticketFlags);
		dos.writeInt(extraBilledTicketResellerId);
		dos.writeInt(maxMajorPrxVersion);
		dos.writeInt(maxMinorPrxVersion);
		
		ObjectTransfer.writeObjectString(dos, ticketServiceProvider);
		
		dos.writeBoolean(restrictTicketStartDate);
		dos.writeShort(ticketStartDay);
		dos.writeShort(ticketStartMonth);
		dos.writeShort(ticketStartYear);
		
		dos.writeBoolean(restrictTicketEndDate);
		dos.writeShort(ticketEndDay);
		dos.writeShort(ticketEndMonth);
		dos.writeShort(ticketEndYear);
		
		ObjectTransfer.writeObjectString(dos, execAgentIpOrHost);
		dos.writeInt(execAgentPort);
		
		ObjectTransfer.writeObjectString(dos, execAgentClusterName);
		dos.writeBoolean(floatingLicenseServerTicket);
		ObjectTransfer.writeObjectString(dos, floatingLicenseServerIp);
		
		dos.writeInt(maxUsers);
		dos.writeInt(maxTestDuration);
		dos.writeFloat(maxCumulatedTraffic);
		
		ObjectTransfer.writeObjectString(dos, issuedForCompany);
		ObjectTransfer.writeObjectString(dos, referencedRegistrationKey);
		ObjectTransfer.writeObjectString(dos, referencedLicenseKey);
		
		ObjectTransfer.writeObjectString(dos, comment);
		
		// The signature is always last, so leaving it out shortens the stream without shifting any
		// earlier field; this is what getMD5 relies on.
		if (withSignature) ObjectTransfer.writeObjectString(dos, ticketSignatureB64);
	}
	
	public void readObject (DataInputStream dis) throws IOException {
		readObject(dis, true);
	}
	
	public void readObject (DataInputStream dis, boolean withSignature) throws IOException {
		
		// Overwrites every field including the version; a stream from an older writer stays
		// readable only as long as its layout matches this order.
		ticketVersion = dis.readInt();
		ticketNumber = dis.readInt();
		ticketCreationTime = dis.readLong();
		ticketType = dis.readInt();
		// Mirrors the writer's version check so a version-1 stream does not swallow the next field
		// as flags.
		if (ticketVersion > 1) ticketFlags = dis.readInt();
		extraBilledTicketResellerId = dis.readInt();
		maxMajorPrxVersion = dis.readInt();
		maxMinorPrxVersion = dis.readInt();
		
		ticketServiceProvider = ObjectTransfer.readObjectString(dis);
		
		restrictTicketStartDate = dis.readBoolean();
		ticketStartDay = dis.readShort();
		ticketStartMonth = dis.readShort();
		ticketStartYear = dis.readShort();
		
		restrictTicketEndDate = dis.readBoolean();
		ticketEndDay = dis.readShort();
		ticketEndMonth = dis.readShort();
		ticketEndYear = dis.readShort();
		
		execAgentIpOrHost = ObjectTransfer.readObjectString(dis);
		execAgentPort = dis.readInt();
		
		execAgentClusterName = ObjectTransfer.readObjectString(dis);
		floatingLicenseServerTicket = dis.readBoolean();
		floatingLicenseServerIp = ObjectTransfer.readObjectString(dis);
		
		maxUsers = dis.readInt();
		maxTestDuration = dis.readInt();
		maxCumulatedTraffic = dis.readFloat();
		
		issuedForCompany = ObjectTransfer.readObjectString(dis);
		referencedRegistrationKey = ObjectTransfer.readObjectString(dis);
		referencedLicenseKey = ObjectTransfer.readObjectString(dis);
		
		comment = ObjectTransfer.readObjectString(dis);
		
		// The caller's withSignature must match what the writer used, otherwise the stream is
		// either left with unread bytes or runs short.
		if (withSignature) ticketSignatureB64 = ObjectTransfer.readObjectString(dis);
	}
	
	////////////////////////////
	// I/O METHODS
	////////////////////////////
	
	public String writeToB64String () throws IOException {
		
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		DataOutputStream dos = new DataOutputStream(baos);
		writeObject(dos);
		dos.close();
		baos.close();
		// Produces one unbroken Base64 string of the full signed ticket with no marker lines;
		// readFromB64String is its reverse.
		return Base64Encoder.encode(baos.toByteArray());
	}
	
	public void readFromB64String (String writeToB64String) throws IOException {
		
		// Expects the bare Base64 text from writeToB64String; marker lines in the input are not
		// stripped here.
		Base64Decoder b64Decoder = new Base64Decoder(writeToB64String);
		DataInputStream dis = new DataInputStream(new ByteArrayInputStream(b64Decoder.processBytes()));
		readObject(dis);
		dis.close();
	}
	
	public String[] writeToB64FileStringArray () throws IOException {
		
		// calc Base64 encoded string
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		DataOutputStream dos = new DataOutputStream(baos);
		writeObject(dos);
		dos.close();
		baos.close();
		// Same bytes as writeToB64String, including the signature.
		String treated = Base64Encoder.encode(baos.toByteArray());
		
		// create line based array
		String[] tmpLineArray = Lib.splitString(treated, 64);
		
		// generate vector, needs to contain begin line, all the base 64, then end line
		Vector<String> vec = new Vector<String>();
		vec.addElement(START_TICKET_B64);
		for (int i = 0; i < tmpLineArray.length; ++i) {
			vec.addElement(tmpLineArray[i]);
		}
		vec.addElement(END_TICKET_B64);

		// create & return result array
		String[] lineArray = new String[vec.size()];
		for (int i = 0; i < vec.size(); ++i) {
			lineArray[i] = vec.elementAt(i);
		}
		// The array holds the BEGIN marker, each piece in order and then the END marker, so its
		// length is the number of pieces plus 2.
		return lineArray;
	}
	
	public void writeToB64File (File b64OutFile) throws IOException {
		
		// calc Base64 encoded string
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		DataOutputStream dos = new DataOutputStream(baos);
		writeObject(dos);
		dos.close();
		baos.close();
		String treated = Base64Encoder.encode(baos.toByteArray());
		
		// calc line array
		String[] lines = Lib.splitString(treated, 64);
		
		// open output file & write constants
		PrintWriter pw = null;
		try {
			// Opening the file creates or truncates it; only this constructor can throw, as
			// FileNotFoundException, because PrintWriter's print calls report errors only through
			// checkError.
			pw = new PrintWriter(new PrintWriter(b64OutFile));
			pw.println(START_TICKET_B64);
			for (int i = 0; i < lines.length; ++i) {
				pw.println(lines[i]);
			}
			pw.println(END_TICKET_B64);
			pw.close();
		} catch (IOException ioe) {
			try { if (pw != null) pw.close(); } catch (Exception ee) { ; }
			throw ioe;
		}
	}
	
	public void readFromB64File (File b64InFile) throws IOException {
		
		// The framed format is tried first; if it throws an IOException, for example because no
		// BEGIN line was found and nothing usable was collected, the whole file is read again as
		// plain Base64.
		try {
			
			// intended way of processing -> intelligent file format
			readFromB64File_CorrectlyFormatted(b64InFile);
			
		} catch (IOException ioe) {
			
			// maybe file is not formatted properly, without well-known BEGIN/END lines
			readFromB64File_ImproperlyFormatted(b64InFile);
		}
	}
	
	/**
	 * Lines before the BEGIN marker are ignored, reading stops at the END marker, and each line is
	 * trimmed and joined without separators.
	 */
	private void readFromB64File_CorrectlyFormatted (File b64InFile) throws IOException {
		
		// read Base 64 string from file
		BufferedReader br = null;
		String b64Treated = "";
		try {
			br = new BufferedReader(new FileReader(b64InFile));
			String readLine = br.readLine();
			
			boolean readToTreated = false;
			
			while (readLine != null) {
				
				readLine = readLine.trim();
				
				// Marker lines match after trimming and ignoring case, so indented or lower-case
				// markers are still found.
				if (readLine.equalsIgnoreCase(START_TICKET_B64)) {
					
					// file containing exec agent ticket uses correct formatting
					// switch mode, the next line we'll read is the first Base 64'ish line
					readToTreated = true;
					readLine = br.readLine();
					continue;
				}
				
				if (readLine.equalsIgnoreCase(END_TICKET_B64)) {
					// finished
					break;
				}
				
				if (readToTreated) b64Treated += readLine;
				
				// next line please..
				readLine = br.readLine();
			}
			
			br.close();
			
		} catch (IOException ioe) {
			
			// A read error only closes the reader; whatever text was gathered so far is still
			// decoded below, and a failure there propagates to readFromB64File.
			try { if (br != null) br.close(); } catch (Exception ee) { ; }
		}
		
		// perform actual object processing
		Base64Decoder b64Decoder = new Base64Decoder(b64Treated);
		DataInputStream dis = new DataInputStream(new ByteArrayInputStream(b64Decoder.processBytes()));
		readObject(dis);
		dis.close();
	}
	
	/**
	 * Fallback that joins every trimmed line except exact marker lines, so files without markers
	 * or with data around them can still be read.
	 */
	private void readFromB64File_ImproperlyFormatted (File b64InFile) throws IOException {
		
		// read Base 64 string from file
		BufferedReader br = null;
		String b64Treated = "";
		try {
			br = new BufferedReader(new FileReader(b64InFile));
			String readLine = br.readLine();
			
			while (readLine != null) {
				
				readLine = readLine.trim();
				
				if (readLine.equalsIgnoreCase(START_TICKET_B64) || readLine.equalsIgnoreCase(END_TICKET_B64)) {
					// skip marker lines
					readLine = br.readLine();
					continue;
				}

				b64Treated += readLine;
				
				// next line please..
				readLine = br.readLine();
			}
			
			br.close();
			
		} catch (IOException ioe) {
			
			try { if (br != null) br.close(); } catch (Exception ee) { ; }
		}
		
		// a chance to drop the worst..
		if (b64Treated.startsWith(START_TICKET_B64)) b64Treated = b64Treated.substring(START_TICKET_B64.length());
		if (b64Treated.endsWith(END_TICKET_B64)) b64Treated = b64Treated.substring(0, b64Treated.length() - END_TICKET_B64.length());
		
		// perform actual object processing
		Base64Decoder b64Decoder = new Base64Decoder(b64Treated);
		DataInputStream dis = new DataInputStream(new ByteArrayInputStream(b64Decoder.processBytes()));
		readObject(dis);
		dis.close();
	}
	
	/**
	 * Same marker handling as the framed file reader but over pasted text, and with no fallback:
	 * text without a BEGIN line yields nothing to decode, and the resulting failure reaches the
	 * caller.
	 */
	public void readFromB64TextArea (String b64TextArea) throws IOException {
		
		// read Base 64 string from text
		BufferedReader br = null;
		String b64Treated = "";
		try {
			br = new BufferedReader(new StringReader(b64TextArea));
			String readLine = br.readLine();
			
			boolean readToTreated = false;
			
			while (readLine != null) {
				
				readLine = readLine.trim();
				
				if (readLine.equalsIgnoreCase(START_TICKET_B64)) {
					
					// text containing exec agent ticket uses correct formatting
					// switch mode, the next line we'll read is the first Base 64'ish line
					readToTreated = true;
					readLine = br.readLine();
					continue;
				}
				
				if (readLine.equalsIgnoreCase(END_TICKET_B64)) {
					// finished
					break;
				}
				
				if (readToTreated) b64Treated += readLine;
				
				// next line please..
				readLine = br.readLine();
			}
			
			br.close();
			
		} catch (IOException ioe) {
			
			try { if (br != null) br.close(); } catch (Exception ee) { ; }
		}
		
		// perform actual object processing
		Base64Decoder b64Decoder = new Base64Decoder(b64Treated);
		DataInputStream dis = new DataInputStream(new ByteArrayInputStream(b64Decoder.processBytes()));
		readObject(dis);
		dis.close();
	}
	
	public void dump (PrintStream ps) {
		// Prints every field including the customer details and the signature.
		dump(ps, true);
	}
	
	/**
	 * The withSignature flag gates the customer details as well as the signature, so with false
	 * the output ends after the traffic limit; ticketFlags is printed whatever the ticket version.
	 */
	public void dump (PrintStream ps, boolean withSignature) {
		
		ps.println();
		ps.println("ticketVersion = " + ticketVersion);
		ps.println("ticketNumber = " + ticketNumber);
		ps.println("ticketCreationTime = " + ticketCreationTime);
		ps.println("ticketType = " + ticketType);
		ps.println("ticketFlags = " + ticketFlags);
		ps.println("extraBilledTicketResellerId = " + extraBilledTicketResellerId);
		ps.println("maxMajorPrxVersion = " + maxMajorPrxVersion);
		ps.println("maxMinorPrxVersion = " + maxMinorPrxVersion);
		ps.println();
		ps.println("ticketServiceProvider = " + ticketServiceProvider);
		ps.println("restrictTicketStartDate = " + restrictTicketStartDate);
		ps.println("ticketStartDay = " + ticketStartDay);
		ps.println("ticketStartMonth = " + ticketStartMonth);
		ps.println("ticketStartYear = " + ticketStartYear);
		ps.println("restrictTicketEndDate = " + restrictTicketEndDate);
		ps.println("ticketEndDay = " + ticketEndDay);
		ps.println("ticketEndMonth = " + ticketEndMonth);
		ps.println("ticketEndYear = " + ticketEndYear);
		ps.println("execAgentIpOrHost = " + execAgentIpOrHost);
		ps.println("execAgentPort = " + execAgentPort);
		ps.println("execAgentClusterName = " + execAgentClusterName);
		ps.println("floatingLicenseServerTicket = " + floatingLicenseServerTicket);
		ps.println("floatingLicenseServerIp = " + floatingLicenseServerIp);
		ps.println();
		ps.println("maxUsers = " + maxUsers);
		ps.println("maxTestDuration = " + maxTestDuration);
		ps.println("maxCumulatedTraffic = " + maxCumulatedTraffic);
		ps.println();
		if (withSignature) {
			ps.println("issuedForCompany = " + issuedForCompany);
			ps.println("referencedRegistrationKey = " + referencedRegistrationKey);
			ps.println("referencedLicenseKey = " + referencedLicenseKey);
			ps.println("comment = " + comment);
			ps.println();
			ps.println("ticketSignatureB64 = " + ticketSignatureB64);
			ps.println();
		}
	}
}
