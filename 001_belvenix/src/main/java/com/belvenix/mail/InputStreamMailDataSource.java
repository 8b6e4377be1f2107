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

	/**
	 * Every call returns the same stream object, so a second reader continues from wherever the
	 * first one stopped.
	 */
	public java.io.InputStream getInputStream() throws java.io.IOException {
		return is;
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
