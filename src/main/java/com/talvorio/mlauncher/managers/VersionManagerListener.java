package com.talvorio.mlauncher.managers;

public interface VersionManagerListener {
	/** Called on the event thread after each refresh. */
	void onVersionsRefreshed(VersionManager vm);
}
