/*
 * Wraps an in-memory byte array, with a content type and file name, as a read-only data source
 * that a mail message can attach.
 */
package com.belvenix.mail;

/**
 * A simple DataSource for mail attachments that are in a byte array
 */
public class ByteArrayMailDataSource implements javax.activation.DataSource {

	protected byte[] data;
	protected String contentType;
	protected String name;

	public java.io.InputStream getInputStream() throws java.io.IOException {
		// A new stream is made on each call, so every reader starts at the first byte.
		return new java.io.ByteArrayInputStream(data);
	}

	public java.io.OutputStream getOutputStream() throws java.io.IOException {
		// Writing is always refused.
		throw new java.io.IOException("operation not supported");
	}

	public String getContentType() {
		return contentType;
	}

	public String getName() {
		return name;
	}

	public ByteArrayMailDataSource(byte[] data,
								   String contentType,
								   String name) {
		this.data = data;
		this.contentType = contentType;
		this.name = name;
	}
}
