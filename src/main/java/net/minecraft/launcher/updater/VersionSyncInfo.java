package net.minecraft.launcher.updater;

import net.minecraft.launcher.versions.CompleteVersion;

/** The local and the remote copy of one version; either may be null, not both. */
public class VersionSyncInfo {
	private final CompleteVersion local;
	private final CompleteVersion remote;

	public VersionSyncInfo(CompleteVersion local, CompleteVersion remote) {
		this.local = local;
		this.remote = remote;
	}

	public String getID() {
		return getCompleteVersion(false).getID();
	}

	/** latest prefers the remote copy, else the local one; each falls back to the other. */
	public CompleteVersion getCompleteVersion(boolean latest) {
		if (latest) {
			return remote != null ? remote : local;
		}
		return local != null ? local : remote;
	}

	@Override
	public String toString() {
		return getID();
	}
}
