package com.talvorio.util;

import java.io.Closeable;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;

public class U {
	/** Prints the parts joined by spaces; a Throwable part is printed with its stack trace. */
	public static void log(Object... parts) {
		final StringBuilder line = new StringBuilder();
		for (final Object part : parts) {
			if (line.length() > 0) {
				line.append(' ');
			}
			if (part instanceof Throwable) {
				final StringWriter trace = new StringWriter();
				((Throwable) part).printStackTrace(new PrintWriter(trace));
				line.append(trace.toString().trim());
			} else {
				line.append(part);
			}
		}
		System.out.println(line);
	}

	public static void close(Closeable closeable) {
		if (closeable == null) {
			return;
		}
		try {
			closeable.close();
		} catch (final IOException e) {
			// quietly
		}
	}
}
