package com.talvorio.mlauncher.ui.loc;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.Properties;

/** Texts of the interface, read from /lang/en.properties. */
public class Localizable {
	private static final Properties TEXTS = load("/lang/en.properties");

	private static Properties load(String path) {
		final Properties texts = new Properties();
		try (InputStream in = Localizable.class.getResourceAsStream(path)) {
			texts.load(new InputStreamReader(in, StandardCharsets.UTF_8));
		} catch (final IOException | NullPointerException e) {
			throw new RuntimeException("Cannot read " + path, e);
		}
		return texts;
	}

	/** The text for the key, formatted with args when given; the key itself when unknown. */
	public static String get(String key, Object... args) {
		final String text = TEXTS.getProperty(key);
		if (text == null) {
			return key;
		}
		return args.length > 0 ? String.format(text, args) : text;
	}
}
