package syteto.execagent.checkurl;

import java.io.Serializable;

/**
 * The outcome of a URL check on the exec agent. It travels as a serialized object; the response
 * content and the input status are sent beside it and set again by the receiver.
 */
public class CheckUrlResult implements Serializable
{
	private static final long serialVersionUID = 1L;

	private int inputStatus = 0;
	private int httpStatusCode = -1;
	private String errorText = null;
	private transient byte[] responseContent = null;

	public CheckUrlResult()
	{
	}

	CheckUrlResult(int httpStatusCode, String errorText, byte[] responseContent)
	{
		this.httpStatusCode = httpStatusCode;
		this.errorText = errorText;
		this.responseContent = responseContent;
	}

	public void setInputStatus(int inputStatus) { this.inputStatus = inputStatus; }
	public byte[] getResponseContent() { return responseContent; }
	public void setResponseContent(byte[] responseContent) { this.responseContent = responseContent; }
}
