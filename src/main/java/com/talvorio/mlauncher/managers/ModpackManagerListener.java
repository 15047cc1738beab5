package com.talvorio.mlauncher.managers;

/** Called from the refreshing thread; clearList is true for the first page. */
public interface ModpackManagerListener {
	void onModsRefreshing(ModpackManager manager, boolean clearList);

	void onModsRefreshingFailed(ModpackManager manager, boolean clearList);

	void onModsRefreshed(ModpackManager manager, boolean clearList);
}
