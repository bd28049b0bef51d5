/*
 * Holds the message id, status code and status message of a failed call in a serializable bean so
 * it can travel in a broadcast. Nothing is derived: each getter returns what its setter stored,
 * and the fields start at 0 or null.
 */
package com.albetra.models;

import java.io.Serializable;

/**
 * A failed call's status, sent to the screen in a broadcast.
 */
public class ApplicationError implements Serializable {

	/**
	 * A fixed value, so serialized copies are matched to this class by it rather than by one
	 * computed from the class's members.
	 */
	private static final long serialVersionUID = 1L;

	private int messageId;
	private int statusCode;
	private String statusMessage;

	public int getMessageId() {
		return messageId;
	}

	public void setMessageId(int messageId) {
		this.messageId = messageId;
	}

	public int getStatusCode() {
		return statusCode;
	}

	public void setStatusCode(int statusCode) {
		this.statusCode = statusCode;
	}

	public String getStatusMessage() {
		return statusMessage;
	}

	public void setStatusMessage(String statusMessage) {
		this.statusMessage = statusMessage;
	}
}
