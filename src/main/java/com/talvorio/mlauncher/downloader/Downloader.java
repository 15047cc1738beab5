package com.talvorio.mlauncher.downloader;

import com.talvorio.util.U;

import java.io.IOException;
import java.util.List;

public class Downloader {
	private Downloader() {
	}

	/** Downloads everything in order, reporting progress after each file. The first failure is thrown. */
	public static void download(List<DownloadableContainer> containers, DownloadListener listener) throws IOException {
		int total = 0;
		for (final DownloadableContainer container : containers) {
			total += container.getList().size();
		}

		int done = 0;
		for (final DownloadableContainer container : containers) {
			for (final Downloadable d : container.getList()) {
				U.log("Downloading", d);
				d.download();
				listener.onDownloadProgress(++done, total);
			}
		}
	}
}
