package com.talvorio.mlauncher.configuration;

import java.awt.Dimension;

public class Static {
	private Static() {
	}

	public static Dimension getModImageSize() {
		return new Dimension(128, 128);
	}

	public static String getIconCacheDir() {
		return "iconcache";
	}

	/** Base URL of the repository, from the {@code mlauncher.repo} system property. Ends with a slash. */
	public static String getRepositoryUrl() {
		final String url = System.getProperty("mlauncher.repo", "http://localhost:8080/");
		return url.endsWith("/") ? url : url + "/";
	}
}
