/*
 * Builds addresses under the repository base URL from Static, adding a per-repository prefix:
 * nothing for MODPACK_REPO and "versions/" for VERSION_REPO. getURL only forms the address. getUrl
 * also fetches it and returns the body text, failing on any HTTP status of 400 or above. For
 * example, VERSION_REPO.getURL("versions.json") gives {base}versions/versions.json.
 */
package com.talvorio.mlauncher.repository;

import com.talvorio.mlauncher.configuration.Static;
import com.talvorio.util.U;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.nio.charset.StandardCharsets;

public enum Repository {
	MODPACK_REPO(""), VERSION_REPO("versions/");

	private final String prefix;

	private Repository(String prefix) {
		this.prefix = prefix;
	}

	public URL getURL(String path) throws MalformedURLException {
		// The base is read from the system property on every call, so changing the property at run
		// time affects later requests.
		return new URL(Static.getRepositoryUrl() + prefix + path);
	}

	public String getUrl(String path) throws IOException {
		// Defaults to allowing caches and sending no Accept header.
		return getUrl(path, true, false);
	}

	/** Fetches the body of the given path as a UTF-8 string. */
	public String getUrl(String path, boolean useCaches, boolean json) throws IOException {
		final URL url = getURL(path);
		final URLConnection connection = url.openConnection();
		connection.setUseCaches(useCaches);
		if (json) {
			connection.setRequestProperty("Accept", "application/json");
		}

		// Only HTTP connections report a status; for other schemes reading is tried directly.
		if (connection instanceof HttpURLConnection) {
			final int code = ((HttpURLConnection) connection).getResponseCode();
			if (code >= 400) {
				throw new IOException("HTTP " + code + " for " + url);
			}
		}

		InputStream in = null;
		try {
			in = connection.getInputStream();
			// The whole body is read before decoding, so a multi-byte UTF-8 character cannot be
			// split between reads.
			return new String(in.readAllBytes(), StandardCharsets.UTF_8);
		} finally {
			U.close(in);
		}
	}
}
