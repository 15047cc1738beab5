/*
 * Groups downloads into one batch that Downloader walks in insertion order; getList returns the
 * live list, so changes made through it affect the container.
 */
package com.talvorio.mlauncher.downloader;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class DownloadableContainer {
	private final List<Downloadable> list = new ArrayList<Downloadable>();

	public void add(Downloadable d) {
		list.add(d);
	}

	public void addAll(Collection<? extends Downloadable> c) {
		list.addAll(c);
	}

	public List<Downloadable> getList() {
		return list;
	}
}
