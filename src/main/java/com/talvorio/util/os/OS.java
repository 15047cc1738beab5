/*
 * Gives platform facts and actions: the running Java's version, parsed once when the class loads,
 * and opening a link in a browser, through the AWT desktop when it can browse and otherwise by
 * starting the platform's own opener process.
 */
package com.talvorio.util.os;

import com.talvorio.util.U;

import java.awt.Desktop;
import java.net.URL;

public class OS {
	/** The running Java's feature version: 17.0 for "17", 8.0 for "1.8". */
	public static final double JAVA_VERSION = parseJavaVersion(System.getProperty("java.specification.version"));

	private static double parseJavaVersion(String version) {
		return Double.parseDouble(version.startsWith("1.") ? version.substring(2) : version);
	}

	/** Opens the link in the desktop's browser, else with the platform's opener. */
	public static void openLink(URL url) {
		try {
			if (Desktop.isDesktopSupported() && Desktop.getDesktop().isSupported(Desktop.Action.BROWSE)) {
				Desktop.getDesktop().browse(url.toURI());
				return;
			}
			final String os = System.getProperty("os.name").toLowerCase();
			final String link = url.toString();
			// The lower-cased OS name is matched by substring, and any system that is neither
			// Windows nor macOS gets xdg-open.
			if (os.contains("win")) {
				new ProcessBuilder("rundll32", "url.dll,FileProtocolHandler", link).start();
			} else if (os.contains("mac")) {
				new ProcessBuilder("open", link).start();
			} else {
				new ProcessBuilder("xdg-open", link).start();
			}
		} catch (final Exception e) {
			U.log("Cannot open link", url, e);
		}
	}
}
