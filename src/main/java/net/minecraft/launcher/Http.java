package net.minecraft.launcher;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Map;

public class Http {
	private Http() {
	}

	public static String encode(String s) {
		return URLEncoder.encode(s, StandardCharsets.UTF_8);
	}

	/** Joins the entries as {@code k=v&k=v}. Values are taken as they are, already encoded. */
	public static String buildQuery(Map<String, Object> query) {
		final StringBuilder builder = new StringBuilder();

		for (final Map.Entry<String, Object> entry : query.entrySet()) {
			if (builder.length() > 0) {
				builder.append('&');
			}
			builder.append(entry.getKey()).append('=').append(entry.getValue());
		}

		return builder.toString();
	}
}
