/*
 * Pairs a source address with a target file and copies one into the other. The HTTP status is
 * checked before the body is read, missing parent folders are created, and an existing file is
 * overwritten. Equality and hashing use the address text and the destination, so two entries for
 * the same download compare equal.
 */
package com.talvorio.mlauncher.downloader;

import com.talvorio.util.U;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

/** An address and the file its body goes to. */
public class Downloadable {
	private final URL url;
	private final File destination;

	public Downloadable(URL url, File destination) {
		this.url = url;
		this.destination = destination;
	}

	public File getDestination() {
		return destination;
	}

	public void download() throws IOException {
		download(destination);
	}

	/** Copies the body of the address to the file, making its folders. */
	protected void download(File file) throws IOException {
		final URLConnection connection = url.openConnection();

		// Only HTTP connections carry a status; other schemes go straight to reading.
		if (connection instanceof HttpURLConnection) {
			final int code = ((HttpURLConnection) connection).getResponseCode();
			if (code >= 400) {
				throw new IOException("HTTP " + code + " for " + url);
			}
		}

		// getAbsoluteFile ensures a bare name such as "a.jar" still has a parent folder to create.
		final File parent = file.getAbsoluteFile().getParentFile();
		if (!parent.isDirectory() && !parent.mkdirs()) {
			throw new IOException("Cannot create folder " + parent);
		}

		InputStream in = null;
		try {
			in = connection.getInputStream();
			Files.copy(in, file.toPath(), StandardCopyOption.REPLACE_EXISTING);
		} finally {
			U.close(in);
		}
	}

	@Override
	public boolean equals(Object o) {
		if (!(o instanceof Downloadable)) {
			return false;
		}
		final Downloadable other = (Downloadable) o;
		// URL.equals would resolve host names, so the text form is compared.
		return url.toExternalForm().equals(other.url.toExternalForm()) && destination.equals(other.destination);
	}

	@Override
	public int hashCode() {
		// Uses the same two values as equals, so equal entries hash alike.
		return url.toExternalForm().hashCode() * 31 + destination.hashCode();
	}

	@Override
	public String toString() {
		return url + " -> " + destination;
	}
}
