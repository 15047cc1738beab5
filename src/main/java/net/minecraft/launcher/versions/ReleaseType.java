/*
 * Lists the release types a version can declare, and the subtypes it may also list.
 */
package net.minecraft.launcher.versions;

public enum ReleaseType {
	RELEASE, MODIFIED, CUSTOM;

	public enum SubType {
		MODSUPPORT
	}
}
