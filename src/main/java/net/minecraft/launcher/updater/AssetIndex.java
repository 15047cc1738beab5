package net.minecraft.launcher.updater;

import com.talvorio.util.FileUtil;

import java.io.File;

public class AssetIndex {
	private AssetIndex() {
	}

	/** SHA-1 of the file as 40 hex characters, {@code null} when it can't be read. */
	public static String getHash(File file) {
		return FileUtil.getDigest(file, "SHA", 40);
	}
}
