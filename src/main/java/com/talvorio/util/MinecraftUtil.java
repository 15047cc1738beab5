package com.talvorio.util;

import java.io.File;

import net.minecraft.launcher.versions.CompleteVersion;

public class MinecraftUtil {
	/** name under the platform's folder for application data. */
	public static File getSystemRelatedDirectory(String name) {
		final String os = System.getProperty("os.name").toLowerCase();
		final String home = System.getProperty("user.home");
		if (os.contains("win")) {
			final String appData = System.getenv("APPDATA");
			return new File(appData != null ? appData : home, name);
		}
		if (os.contains("mac")) {
			return new File(home, "Library/Application Support/" + name);
		}
		return new File(home, name);
	}

	public static File getDefaultWorkingDirectory() {
		return getSystemRelatedDirectory(".minecraft");
	}

	public static File getWorkingDirectory() {
		return getDefaultWorkingDirectory();
	}

	/** The modpack's own game folder, or the working directory for a version without a modpack. */
	public static File getVirtualGameDir(CompleteVersion version) {
		if (version.getModpackIndex() == null) {
			return getWorkingDirectory();
		}
		return new File(getWorkingDirectory(), "modpacks/" + version.getID());
	}
}
