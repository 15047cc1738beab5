package com.talvorio.mlauncher.managers;

/**
 * Receives the server list's refresh events. Every method is called on the event thread.
 */
public interface ServerListListener {
	void onServersRefreshing(ServerList list);

	void onServersRefreshed(ServerList list);

	void onServersRefreshingFailed(ServerList list);
}
