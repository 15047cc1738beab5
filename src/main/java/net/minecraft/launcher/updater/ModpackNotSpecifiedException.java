package net.minecraft.launcher.updater;

/** Thrown when a version names no modpack index. */
public class ModpackNotSpecifiedException extends Exception {
	private static final long serialVersionUID = 1L;

	public ModpackNotSpecifiedException() {
		super("Version has no modpack index");
	}
}
