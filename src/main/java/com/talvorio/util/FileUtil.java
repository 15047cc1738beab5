package com.talvorio.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class FileUtil {
	/** Lower-case hex digest of the file, left-padded with zeros; null when it can't be read. */
	public static String getDigest(File file, String algorithm, int hexLength) {
		InputStream in = null;
		try {
			in = new FileInputStream(file);
			return copyAndDigest(in, OutputStream.nullOutputStream(), algorithm, hexLength);
		} catch (final IOException e) {
			return null;
		} finally {
			U.close(in);
		}
	}

	/** Copies in to out and returns the digest of the copied bytes. Closes neither stream. */
	public static String copyAndDigest(InputStream in, OutputStream out, String algorithm, int hexLength)
	        throws IOException {
		final MessageDigest digest;
		try {
			digest = MessageDigest.getInstance(algorithm);
		} catch (final NoSuchAlgorithmException e) {
			throw new IllegalArgumentException(e);
		}
		final byte[] buffer = new byte[65536];
		int read;
		while ((read = in.read(buffer)) != -1) {
			digest.update(buffer, 0, read);
			out.write(buffer, 0, read);
		}
		return String.format("%0" + hexLength + "x", new BigInteger(1, digest.digest()));
	}

	public static String readFile(File file) throws IOException {
		return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
	}

	/** Writes text as UTF-8, making the parent folders first. */
	public static void writeFile(File file, String text) throws IOException {
		final File parent = file.getAbsoluteFile().getParentFile();
		if (parent != null) {
			Files.createDirectories(parent.toPath());
		}
		Files.write(file.toPath(), text.getBytes(StandardCharsets.UTF_8));
	}
}
