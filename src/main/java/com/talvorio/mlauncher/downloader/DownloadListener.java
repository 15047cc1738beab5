/*
 * Receives download progress as finished files out of the total.
 */
package com.talvorio.mlauncher.downloader;

public interface DownloadListener {
	void onDownloadProgress(int done, int total);
}
