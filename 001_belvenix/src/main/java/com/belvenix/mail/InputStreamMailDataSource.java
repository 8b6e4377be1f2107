package com.belvenix.mail;

import java.io.InputStream;

import javax.activation.DataSource;

/**
 * A simple DataSource for mail attachments that are in an inputstream
 */
public class InputStreamMailDataSource implements DataSource {

	protected InputStream is;
	protected String contentType;
	protected String name;

	/* The stream's content, read on first use */
	private byte[] data;

	/**
	 * The stream is read once and kept, so every reader (JavaMail reads an attachment to choose
	 * its encoding, then again to send it) gets the content from its start.
	 */
	public java.io.InputStream getInputStream() throws java.io.IOException {
		if (data == null) {
			java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
			byte[] buf = new byte[8192];
			for (int n; (n = is.read(buf)) != -1; ) out.write(buf, 0, n);
			is.close();
			data = out.toByteArray();
		}
		return new java.io.ByteArrayInputStream(data);
	}

	/**
	 * Read-only source: writing always fails.
	 */
	public java.io.OutputStream getOutputStream() throws java.io.IOException {
		throw new java.io.IOException("operation not supported");
	}

	public String getContentType() {
		return contentType;
	}

	public String getName() {
		return name;
	}

	public InputStreamMailDataSource(InputStream is,
								   String contentType,
								   String name) {
		this.is = is;
		this.contentType = contentType;
		this.name = name;
	}
}
