/*
 * Receives an HTTP response body from a buffered input stream during construction, reading it
 * either by Content-Length (or until end of stream) or by parsing chunked transfer coding.
 * Received segments are collected in a list and then joined into one byte array, and each read is
 * timed into a performance-data object. Two optional caps apply: the store cap stops keeping bytes
 * but still counts them, and the read cap stops reading and trims the body. Most read failures are
 * recorded as an exception and a negative status code for the package-level getters rather than
 * thrown. writeObject and readObject serialise the result behind a leading tag string.
 */
package syteto.utils;

import syteto.proxysniffer.ObjectTransfer;

import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.net.SocketException;
import java.util.ArrayList;

public class HttpResponseContent {
	/**
	 * -1 disables the store cap; otherwise, once the running byte count reaches it, further data
	 * is counted in nonStoredContentLength instead of being kept.
	 */
	private int storeMaxReceivedContentSize = -1;
	/**
	 * -1 disables the read cap; otherwise reading stops once the count reaches it, and the
	 * assembled body is cut to exactly this many bytes.
	 */
	private int limitMaxReceivedContentSize = -1;
	/**
	 * Set to 5 as soon as either read method starts, so after a failure it shows whether the body
	 * read had begun.
	 */
	private int executionStep = -1;
	private IOException failureException = null;
	/**
	 * Stays -99 unless something fails; the code sets -8 when the stream ends early, a socket read
	 * fails or decoding fails, and -7 when a framing character is wrong.
	 */
	private int responseHttpStatusCode = -99;
	private boolean storeMaxReceivedContentSizeLimitExceeded = false;
	private boolean limitMaxReceivedContentSizeLimitExceeded = false;

	/**
	 * -1 until a body has been assembled; getContentLength relies on this to report that no body
	 * was read.
	 */
	private int responseContentLength = -1;
	private long nonStoredContentLength = 0;
	private byte[] responseContent = null;
	private long responseContentReceiveTime = -1;

	HttpResponseContentPerformanceData responseContentPerformanceData = new HttpResponseContentPerformanceData();

	/**
	 * Leaves every field at its default, so getContentLength returns -1 and getContent returns
	 * null until readObject fills them.
	 */
	public HttpResponseContent() {
	}

	/**
	 * The whole body is read here; objectRef, when not null, must implement LogVectorInterface and
	 * receives one log line per received segment.
	 */
	public HttpResponseContent(HttpRequestHeader httpRequestHeader,
			HttpResponseHeader httpResponseHeader, BufferedInputStream is,
			int storeMaxReceivedContentSize, int limitMaxReceivedContentSize,
			int executionStep, Object objectRef) throws IOException {

		this.storeMaxReceivedContentSize = storeMaxReceivedContentSize;
		this.limitMaxReceivedContentSize = limitMaxReceivedContentSize;
		this.executionStep = executionStep;

		// A zero Content-Length, status 304 or 204, or a HEAD request means no body follows, so
		// construction ends with content null; a null request header skips only the HEAD test.
		if (httpResponseHeader.getHeaderContentLength() == 0)
			return;
		if (httpResponseHeader.getHttpStatusCode() == 304)
			return;
		if (httpResponseHeader.getHttpStatusCode() == 204)
			return;
		if (httpRequestHeader != null
				&& httpRequestHeader.getHttpRequestMethod().equalsIgnoreCase(
						"HEAD"))
			return;

		if (!httpResponseHeader.hasChunkedResponse()) {
			readContent(httpResponseHeader, is, objectRef);
		} else {
			readChunkedContent(is, objectRef);
		}

		// Decoding is checked only for a complete body; a body cut by either cap is not checked.
		if (responseContent != null
				&& storeMaxReceivedContentSizeLimitExceeded == false
				&& limitMaxReceivedContentSizeLimitExceeded == false) {
			if (responseContent.length > 0) {
				// check that the encoded content can be decoded; the stored content stays as received
				String contentEncoding = httpResponseHeader
						.getHeaderField("Content-Encoding");
				if (contentEncoding != null) {
					if (contentEncoding.equalsIgnoreCase("gzip")) {
						try {
							Lib.gunzip(responseContent);
						} catch (IOException e) {
							// Only the first failure is kept, so an earlier read error is not
							// overwritten by a decoding error.
							if (failureException == null) {
								responseHttpStatusCode = -8;
								failureException = e;
							}
						}
					}

					if (contentEncoding.equalsIgnoreCase("deflate")) {
						try {
							Lib.inflate((getContent()));
						} catch (IOException e) {
							if (failureException == null) {
								responseHttpStatusCode = -8;
								failureException = e;
							}
						}

					}
				}
			}
		}
	}

	/**
	 * Fills responseContent from a Content-Length framed body, or from everything up to end of
	 * stream when no positive length is given.
	 */
	private void readContent(HttpResponseHeader httpResponseHeader,
			BufferedInputStream is, Object objectRef) throws IOException {

		if (httpResponseHeader.getHeaderContentLength() == 0)
			return;

		executionStep = 5;
		ArrayList tmpCol = new ArrayList();
		long responseContentReceiveStartTime = System.nanoTime();

		responseContentPerformanceData.markStartTimeBeforeFirstByte();

		try {
			// The first byte is read alone so that the before- and after-first-byte marks bracket
			// the wait for data; end of stream here returns with content still null.
			int inputChar = is.read();
			if (inputChar == -1)
				return;
			byte[] segment = { (byte) inputChar };
			tmpCol.add(segment);

			responseContentPerformanceData.markStartTimeAfterFirstByte();

			if (objectRef != null) {
				((LogVectorInterface) objectRef).log("<<< rcv content: 1 byte received");
			}
		} catch (EOFException e) {
			return;
		}

		// bytesReceived counts only the bytes after the first one, so the loop stops at
		// Content-Length minus 1; e.g. Content-Length 5 gives one 4-byte request, after which
		// bytesReceived 4 equals 5 - 1.
		if (httpResponseHeader.getHeaderContentLength() == 1) {
			// do nothing here
		} else if (httpResponseHeader.getHeaderContentLength() > 1) {
			int bytesReceived = 0;

			for (;;) {
				long tmpStartTime;
				long tmpRuntime;

				// read bytes from socket
				int bytesRead = 0;
				int segmentLength = httpResponseHeader.getHeaderContentLength()
						- 1 - bytesReceived;
				if (segmentLength > 32768) {
					segmentLength = 32768;
				}

				byte[] segment = new byte[segmentLength];

				try {
					tmpStartTime = System.nanoTime();
					bytesRead = is.read(segment, 0, segmentLength);
					if (bytesRead > 0) {
						tmpRuntime = System.nanoTime() - tmpStartTime;
						responseContentPerformanceData
								.addReceiveSegmentInfo(tmpStartTime,
										tmpRuntime, bytesRead, false);
					}

				} catch (SocketException e) {
					// A socket failure ends the loop with a recorded error, but the bytes already
					// collected are still assembled below.
					responseHttpStatusCode = -8;
					failureException = new IOException(
							"invalid length of content-data received. "
									+ httpResponseHeader
											.getHeaderContentLength()
									+ " bytes expected / "
									+ (bytesReceived + 1) + " bytes received");
					break;
				}

				if (bytesRead == -1) {

					responseHttpStatusCode = -8;
					failureException = new IOException(
							"invalid length of content-data received. "
									+ httpResponseHeader
											.getHeaderContentLength()
									+ " bytes expected / "
									+ (bytesReceived + 1) + " bytes received");
					break;
				} else if (bytesRead == 0) {
					// A zero-byte read waits 10 ms and retries; an interrupt returns before
					// assembly, which leaves content null.
					try {
						Thread.currentThread();
						Thread.sleep(10);
					} catch (InterruptedException e1) {
						return;
					}
				} else {
					if (objectRef != null) {
						((LogVectorInterface) objectRef).log("<<< rcv content: "
								+ bytesRead + " bytes received");
					}

					bytesReceived = bytesReceived + bytesRead;

					// The count already includes this segment, so the segment that reaches the cap
					// is not kept; e.g. with a cap of 100 and 60-byte reads, the first segment is
					// kept and the second (120 >= 100) is counted as non-stored.
					boolean store = true;
					if (storeMaxReceivedContentSize == -1) {

					} else {
						if (bytesReceived >= storeMaxReceivedContentSize)
							store = false;
					}

					if (store) {
						// A full buffer is kept as it is; a partial one is copied into a
						// right-sized array, so the summed lengths below equal the bytes kept.
						if (bytesRead == segment.length) {
							tmpCol.add(segment);
						} else {
							byte[] tmpSegment = new byte[bytesRead];
							System.arraycopy(segment, 0, tmpSegment, 0,
									bytesRead);
							tmpCol.add(tmpSegment);
						}
					} else {
						storeMaxReceivedContentSizeLimitExceeded = true;
						nonStoredContentLength = nonStoredContentLength
								+ bytesRead;
					}

					if (limitMaxReceivedContentSize == -1) {

					} else {
						// Reading stops once the cap is reached; any overshoot from the last read
						// is trimmed after assembly.
						if (bytesReceived >= limitMaxReceivedContentSize) {
							limitMaxReceivedContentSizeLimitExceeded = true;
							break;
						}
					}

					if (bytesReceived == httpResponseHeader
							.getHeaderContentLength() - 1) {
						break;
					}
				}
			}
		} else {
			// no content length known: read until end of stream
			int bytesReceived = 0;

			for (;;) {
				long tmpStartTime;
				long tmpRuntime;

				// read bytes from socket
				int bytesRead = 0;
				int segmentLength = 32768;
				byte[] segment = new byte[segmentLength];

				try {
					tmpStartTime = System.nanoTime();
					bytesRead = is.read(segment, 0, segmentLength);
					if (bytesRead > 0) {
						tmpRuntime = System.nanoTime() - tmpStartTime;
						responseContentPerformanceData
								.addReceiveSegmentInfo(tmpStartTime,
										tmpRuntime, bytesRead, false);
					}

				} catch (EOFException e) {
					// Here end of stream is the normal end of the body, so it ends the loop
					// without recording a failure.
					break;
				}

				if (bytesRead == -1) {
					break;

				} else if (bytesRead == 0) {
					try {
						Thread.currentThread();
						Thread.sleep(10);
					} catch (InterruptedException e1) {
						return;
					}
				} else {
					if (objectRef != null) {
						((LogVectorInterface) objectRef).log("<<< rcv content: "
								+ bytesRead + " bytes received");
					}
					bytesReceived = bytesReceived + bytesRead;

					boolean store = true;
					if (storeMaxReceivedContentSize == -1) {

					} else {
						if (bytesReceived >= storeMaxReceivedContentSize)
							store = false;
					}

					if (store) {
						if (bytesRead == segment.length) {
							tmpCol.add(segment);
						} else {
							byte[] tmpSegment = new byte[bytesRead];
							System.arraycopy(segment, 0, tmpSegment, 0,
									bytesRead);
							tmpCol.add(tmpSegment);
						}

					} else {
						storeMaxReceivedContentSizeLimitExceeded = true;
						nonStoredContentLength = nonStoredContentLength
								+ bytesRead;
					}

					if (limitMaxReceivedContentSize == -1) {

					} else {
						if (bytesReceived >= limitMaxReceivedContentSize) {
							limitMaxReceivedContentSizeLimitExceeded = true;
							break;
						}
					}
				}
			}
		}

		// Integer division truncates to whole milliseconds, e.g. 2,500,000 ns gives 2.
		responseContentReceiveTime = (System.nanoTime() - responseContentReceiveStartTime) / 1000000; // [ms]

		// Sums the kept segment lengths, then copies the segments in arrival order into one array;
		// e.g. segments of 1 and 4 bytes give a 5-byte body.
		responseContentLength = 0;
		Object[] tmpArray = tmpCol.toArray();
		for (int i = 0; i < tmpArray.length; i++) {
			responseContentLength = responseContentLength
					+ ((byte[]) tmpArray[i]).length;
		}
		responseContent = new byte[responseContentLength];
		int toPos = 0;
		for (int i = 0; i < tmpArray.length; i++) {
			System.arraycopy((byte[]) tmpArray[i], 0, responseContent,
					toPos, ((byte[]) tmpArray[i]).length);
			toPos += ((byte[]) tmpArray[i]).length;
		}

		// check & adjust responseContentLength
		if (limitMaxReceivedContentSize != -1) {
			// e.g. with a cap of 10, the first byte plus a 12-byte read keeps 13 bytes, and these
			// are cut to the first 10.
			if (responseContentLength > limitMaxReceivedContentSize) {
				byte[] limitedResponseContent = new byte[limitMaxReceivedContentSize];
				System.arraycopy(responseContent, 0, limitedResponseContent, 0,
						limitMaxReceivedContentSize);

				responseContent = limitedResponseContent;
				responseContentLength = responseContent.length;
			}
		}
	}

	/**
	 * Each hex size line is followed by that many data bytes and CR LF, until a size of zero is
	 * read and one trailer line is consumed.
	 */
	private void readChunkedContent(BufferedInputStream is, Object objectRef)
			throws IOException {

		executionStep = 5;
		long responseContentReceiveStartTime = System.nanoTime();

		responseContentPerformanceData.markStartTimeBeforeFirstByte();

		// Unlike the later failures in this method, a missing first byte is thrown rather than
		// recorded; the receive time is set before the throw.
		int inputChar = is.read();
		if (inputChar == -1) {
			responseHttpStatusCode = -8;
			responseContentReceiveTime = (System.nanoTime() - responseContentReceiveStartTime) / 1000000; // [ms]
			throw new IOException("unable to read first byte of first chunk length");
		}

		responseContentPerformanceData.markStartTimeAfterFirstByte();

		// The first byte must be a hex digit; otherwise asciiHextoHex throws, and that exception
		// leaves the constructor.
		int chunkLength = asciiHextoHex((byte) inputChar);
		long tmpStartTime;
		long tmpRuntime;

		tmpStartTime = System.nanoTime();
		int bytesReadCounter = 0;
		inputChar = is.read();
		bytesReadCounter++;

		// Hex digits accumulate until ';', CR, LF or end of stream; spaces are skipped, so "1 A"
		// reads as 26, just like "1A".
		while (true) {
			if (inputChar == -1)
				break;
			else if (inputChar == 0x3B) // ; char
				break;
			else if (inputChar == 13) // <cr> char
				break;
			else if (inputChar == 10) // <nl> char
				break;
			else if (inputChar == 32) // <space> char
			{
				inputChar = is.read();
				bytesReadCounter++;
				continue;
			}

			chunkLength = appendChunkLengthDigit(chunkLength, (byte) inputChar);
			inputChar = is.read();
			bytesReadCounter++;
		}
		// Any chunk extension after ';' is discarded by the skip loop; each early return from here
		// on leaves content null and getContentLength at -1.
		if (inputChar == -1) {
			failureException = new IOException("unable to read first chunk length - \";\" or <cr> expected");
			responseHttpStatusCode = -8;
			return;
		} else {
			// skip to end of line
			while (inputChar != 13) {
				inputChar = is.read();
				bytesReadCounter++;
				if (inputChar == -1) {
					failureException = new IOException("unable to read first chunk length terminator - <cr> expected");
					responseHttpStatusCode = -8;
					return;
				}
			}

			inputChar = is.read();
			bytesReadCounter++;
			if (inputChar == -1) {
				failureException = new IOException("unable to read first chunk length terminator - <nl> expected");
				responseHttpStatusCode = -8;
				return;
			} else if (inputChar == 10) {

			} else {
				failureException = new IOException("invalid char at end of first chunk length line - <nl> expected. Received: '"+(char)inputChar + "' ["+inputChar+"]");
				responseHttpStatusCode = -7;
				return;
			}

			// The whole size line, counted in bytesReadCounter, is recorded as one framing
			// segment.
			tmpRuntime = System.nanoTime() - tmpStartTime;
			responseContentPerformanceData.addReceiveSegmentInfo(tmpStartTime, tmpRuntime, bytesReadCounter, true);
		}

		ArrayList tmpCol = new ArrayList();
		boolean lastChunkReceived = false;
		boolean contentLengthLimitExceeded = false;
		int contentLength = 0;

		while (lastChunkReceived == false) {
			if (chunkLength > 0) {
				// The buffer starts at no more than 32768 bytes and doubles as it fills, capped at
				// chunkLength, so it ends exactly chunkLength long; e.g. for 100000 it grows from
				// 32768 to 65536 to 100000.
				byte[] segment = new byte[Math.min(chunkLength, 32768)];

				int totalNumberOfReadBytes = 0;
				int bytesRead = 0;

				while (true) {
					if (totalNumberOfReadBytes >= chunkLength) {
						break;
					}

					if (totalNumberOfReadBytes == segment.length) {
						int newLength = (int) Math.min((long) chunkLength, (long) segment.length * 2);
						byte[] grownSegment = new byte[newLength];
						System.arraycopy(segment, 0, grownSegment, 0, totalNumberOfReadBytes);
						segment = grownSegment;
					}

					tmpStartTime = System.nanoTime();
					bytesRead = is.read(segment, totalNumberOfReadBytes,
							(segment.length - totalNumberOfReadBytes));

					// Returning here skips assembly, so content stays null even when earlier
					// chunks arrived complete.
					if (bytesRead == -1) {
						// Server-side Termination

						failureException = new IOException("server socket closed during read of chunk data");
						responseHttpStatusCode = -8;
						return;
					}
					if (bytesRead > 0) {
						tmpRuntime = System.nanoTime() - tmpStartTime;
						responseContentPerformanceData.addReceiveSegmentInfo(tmpStartTime, tmpRuntime, bytesRead, false);
					}

					if (objectRef != null) {
						((LogVectorInterface) objectRef).log("<<< rcv content: "
								+ bytesRead + " bytes received");
					}

					totalNumberOfReadBytes = totalNumberOfReadBytes + bytesRead;

					// contentLength runs across all chunks, so both caps apply to the whole body
					// and not to a single chunk.
					contentLength = contentLength + bytesRead;
					if (limitMaxReceivedContentSize == -1) {

					} else {
						if (contentLength >= limitMaxReceivedContentSize) {
							// reached content length limit but lastChunkReceived
							// still false ... terminate
							contentLengthLimitExceeded = true;
							break;
						}
					}
				}

				// At the read cap, only the bytes read so far are kept and the outer loop ends;
				// the rest of the chunk and the trailer are never read.
				if (contentLengthLimitExceeded == true) {
					byte[] tmpSegment = new byte[totalNumberOfReadBytes];
					System.arraycopy(segment, 0, tmpSegment, 0,
							totalNumberOfReadBytes);
					tmpCol.add(tmpSegment);

					limitMaxReceivedContentSizeLimitExceeded = true;
					break;
				}

				// The store cap is tested once per chunk, after the chunk is fully read and
				// counted, so a chunk is either kept whole or counted whole as non-stored.
				boolean store = true;
				if (storeMaxReceivedContentSize == -1) {

				} else {
					if (contentLength >= storeMaxReceivedContentSize)
						store = false;
				}

				if (store) {
					tmpCol.add(segment);
				} else {
					storeMaxReceivedContentSizeLimitExceeded = true;
					nonStoredContentLength = nonStoredContentLength
							+ totalNumberOfReadBytes;
				}

				/*
				 * read chunk data terminator and next chunk length incl. 'cr' & 'nl'
				 */
				tmpStartTime = System.nanoTime();
				bytesReadCounter = 0;

				// Chunk data must be followed by exactly CR LF; a missing byte gives -8 and a
				// different byte gives -7.
				inputChar = is.read();
				bytesReadCounter++;
				if (inputChar == -1) {
					failureException = new IOException("unable to read chunk data terminator - <cr> expected");
					responseHttpStatusCode = -8;
					return;
				} else if (inputChar != 13) {
					failureException = new IOException("invalid char at end of chunk data - <cr> expected. Received: '"+(char)inputChar + "' ["+inputChar+"]");
					responseHttpStatusCode = -7;
					return;
				}

				inputChar = is.read();
				bytesReadCounter++;
				if (inputChar == -1) {
					failureException = new IOException("unable to read chunk data terminator - <nl> expected");
					responseHttpStatusCode = -8;
					return;
				} else if (inputChar != 10) {
					failureException = new IOException("invalid char at end of chunk data - <nl> expected. Received: '"+(char)inputChar + "' ["+inputChar+"]");
					responseHttpStatusCode = -7;
					return;
				}

				// read subsequent chunk length
				chunkLength = 0;

				inputChar = is.read();
				bytesReadCounter++;
				while (true) {
					if (inputChar == 0x3B) // ; char
						break;
					else if (inputChar == 13) // <cr> char
						break;
					else if (inputChar == 10) // <nl> char
						break;
					else if (inputChar == -1)
						break;
					else if (inputChar == 32) // <space> char
					{
						inputChar = is.read();
						bytesReadCounter++;
						continue;
					}

					chunkLength = appendChunkLengthDigit(chunkLength, (byte) inputChar);
					inputChar = is.read();
					bytesReadCounter++;
				}
				if (inputChar == -1) {
					failureException = new IOException("unable to read next chunk size - \";\" or <cr> expected");
					responseHttpStatusCode = -8;
					return;
				} else {
					// skip to end of line
					while (inputChar != 13) {
						inputChar = is.read();
						bytesReadCounter++;
						if (inputChar == -1) {
							failureException = new IOException("unable to read next chunk length terminator - <cr> expected");
							responseHttpStatusCode = -8;
							return;
						}
					}

					inputChar = is.read();
					bytesReadCounter++;
					if (inputChar == -1) {
						failureException = new IOException("unable to read next chunk length terminator - <nl> expected");
						responseHttpStatusCode = -8;
						return;
					} else if (inputChar == 10) {

					} else {
						failureException = new IOException("invalid char at end of chunk length line - <nl> expected. Received: '"+(char)inputChar + "' ["+inputChar+"]");
						responseHttpStatusCode = -7;
						return;
					}

					tmpRuntime = System.nanoTime() - tmpStartTime;
					responseContentPerformanceData.addReceiveSegmentInfo(tmpStartTime, tmpRuntime, bytesReadCounter, true);
				}
			} else {
				lastChunkReceived = true;

				/*
				 * read ONE more line, representing the end-of-chunk trailer
				 * line
				 */

				tmpStartTime = System.nanoTime();
				bytesReadCounter = 0;

				inputChar = is.read();
				bytesReadCounter++;
				// Consumes exactly one line up to CR LF; when there are no trailer fields, this is
				// the empty line that ends the message.
				while (inputChar != -1 && inputChar != 13) {
					inputChar = is.read();
					bytesReadCounter++;
				}

				if (inputChar == -1) {
					failureException = new IOException("unable to read end of chunk trailer - <cr> expected.");
					responseHttpStatusCode = -8;
					return;
				} else if (inputChar != -1) {
					inputChar = is.read();
					bytesReadCounter++;
					if (inputChar == -1) {
						failureException = new IOException("unable to read end of chunk trailer - <nl> expected.");
						responseHttpStatusCode = -8;
						return;
					} else if (inputChar != 10) {
						failureException = new IOException("invalid char at end of chunk trailer - <nl> expected. Received: '"+(char)inputChar + "' ["+inputChar+"]");
						responseHttpStatusCode = -7;
						return;
					}
				}

				tmpRuntime = System.nanoTime() - tmpStartTime;
				responseContentPerformanceData.addReceiveSegmentInfo(tmpStartTime, tmpRuntime, bytesReadCounter, true);
			}
		}

		responseContentReceiveTime = (System.nanoTime() - responseContentReceiveStartTime) / 1000000; // [ms]

		responseContentLength = 0;
		Object[] tmpArray = tmpCol.toArray();
		for (int i = 0; i < tmpArray.length; i++) {
			responseContentLength = responseContentLength
					+ ((byte[]) tmpArray[i]).length;
		}
		responseContent = new byte[responseContentLength];
		int toPos = 0;
		for (int i = 0; i < tmpArray.length; i++) {
			System.arraycopy((byte[]) tmpArray[i], 0, responseContent,
					toPos, ((byte[]) tmpArray[i]).length);
			toPos += ((byte[]) tmpArray[i]).length;
		}

		// check & adjust responseContentLength
		if (limitMaxReceivedContentSize != -1) {
			// e.g. with a cap of 50, a 40-byte chunk followed by a 30-byte read keeps 70 bytes,
			// which are cut to 50.
			if (responseContentLength > limitMaxReceivedContentSize) {
				byte[] limitedResponseContent = new byte[limitMaxReceivedContentSize];
				System.arraycopy(responseContent, 0, limitedResponseContent, 0,
						limitMaxReceivedContentSize);

				responseContent = limitedResponseContent;
				responseContentLength = responseContent.length;
			}
		}
	}

	/**
	 * The test rejects any value above Integer.MAX_VALUE before multiplying; e.g. 0x7FFFFFF with
	 * digit F still fits and gives 0x7FFFFFFF, but any further digit throws.
	 */
	private static int appendChunkLengthDigit(int chunkLength, byte inputChar) throws IOException {
		int digit = asciiHextoHex(inputChar);
		if (chunkLength > (Integer.MAX_VALUE - digit) / 16) {
			throw new IOException("chunk length exceeds maximum supported size");
		}
		return (chunkLength * 16) + digit;
	}

	/**
	 * Maps '0'-'9', 'A'-'F' and 'a'-'f' to 0-15; any other byte prints a stack trace and throws,
	 * and no caller in this class catches it.
	 */
	private static byte asciiHextoHex(byte inputChar) throws IOException {
		if (inputChar >= 48 && inputChar <= 57)
			return (byte) (inputChar - 48);
		else if (inputChar >= 65 && inputChar <= 70)
			return (byte) ((inputChar - 65) + 10);
		else if (inputChar >= 97 && inputChar <= 102)
			return (byte) ((inputChar - 97) + 10);
		else {
			IOException ioException = new IOException("invalid ascii/hex chunk-size char: '" + (char) inputChar + "'");
			ioException.printStackTrace();
			throw ioException;
		}
	}

	int getFailedExecutionStep() {
		return executionStep;
	}

	int getFailedResponseHttpStatusCode() {
		return responseHttpStatusCode;
	}

	IOException getFailureException() {
		return failureException;
	}

	/**
	 * e.g. 100 kept bytes and 120 non-stored bytes report 220; -1 means no body was assembled.
	 */
	public long getContentLength() {
		if (responseContentLength == -1)
			return -1;
		else
			return (responseContentLength + nonStoredContentLength);
	}

	/**
	 * Returns the internal array itself, not a copy; it is null when no body was assembled.
	 */
	public byte[] getContent() {
		return responseContent;
	}

	public int getStoreMaxReceivedContentSize() {
		return storeMaxReceivedContentSize;
	}

	public int getLimitMaxReceivedContentSize() {
		return limitMaxReceivedContentSize;
	}

	public boolean storeMaxReceivedContentSizeLimitExceeded() {
		return storeMaxReceivedContentSizeLimitExceeded;
	}

	public boolean limitMaxReceivedContentSizeLimitExceeded() {
		return limitMaxReceivedContentSizeLimitExceeded;
	}

	public long getReceiveTime() {
		return responseContentReceiveTime;
	}

	/**
	 * Returns null when no segment was recorded, e.g. after the constructor's early returns or for
	 * a one-byte Content-Length body.
	 */
	public HttpResponseContentPerformanceData getHttpResponseContentPerformanceData() {
		if (responseContentPerformanceData.getReceiveSegmentInfoList().size() == 0)
			return null;
		else
			return responseContentPerformanceData;
	}

	/**
	 * Only the performance data's timestamps are shifted; responseContentReceiveTime is a duration
	 * and is left unchanged.
	 */
	public void correctClusterMemberTime(long utcRemoteShift) {
		if (responseContentPerformanceData != null) {
			responseContentPerformanceData.correctClusterMemberTime(utcRemoteShift);
		}
	}

	// ---------------------------------------------

	void writeObject(DataOutputStream os) throws IOException {
		// readObject compares this tag lexicographically to decide which later fields exist, so
		// the write order must match its read order.
		ObjectTransfer.writeObjectString(os, "V4.6-Z");

		// executionStep, responseHttpStatusCode and failureException are not written, so an object
		// filled by readObject keeps their defaults.
		os.writeInt(storeMaxReceivedContentSize);
		os.writeInt(limitMaxReceivedContentSize);
		os.writeBoolean(storeMaxReceivedContentSizeLimitExceeded);
		os.writeBoolean(limitMaxReceivedContentSizeLimitExceeded);

		os.writeInt(responseContentLength);
		os.writeLong(nonStoredContentLength); // V4.2-W
		ObjectTransfer.writeObjectByteArray(os, responseContent);
		os.writeLong(responseContentReceiveTime);

		responseContentPerformanceData.writeObject(os); // V4.5-I
	}

	/**
	 * Fields behind a tag comparison keep their defaults when a lexicographically smaller tag is
	 * read; the performance data is replaced only when its part is present.
	 */
	void readObject(DataInputStream is) throws IOException {
		String dbFileVer = ObjectTransfer.readObjectString(is);

		if (dbFileVer.compareTo("V4.2-W") >= 0) {
			storeMaxReceivedContentSize = is.readInt();
			limitMaxReceivedContentSize = is.readInt();
			storeMaxReceivedContentSizeLimitExceeded = is.readBoolean();
			limitMaxReceivedContentSizeLimitExceeded = is.readBoolean();
		}

		responseContentLength = is.readInt();
		if (dbFileVer.compareTo("V4.2-W") >= 0) {
			nonStoredContentLength = is.readLong();
		}
		responseContent = ObjectTransfer.readObjectByteArray(is);
		responseContentReceiveTime = is.readLong();

		if (dbFileVer.compareTo("V4.5-I") >= 0) {
			responseContentPerformanceData = new HttpResponseContentPerformanceData();
			responseContentPerformanceData.readObject(is);
		}
	}

}
