/*
 * Checked exception for a failed modpack creation, with a message and optionally its cause.
 */
package com.talvorio.mlauncher.ui.mods;

public class ModpackCreationException extends Exception {
	private static final long serialVersionUID = 1L;

	public ModpackCreationException(String message) {
		super(message);
	}

	public ModpackCreationException(String message, Throwable cause) {
		super(message, cause);
	}
}
