package com.talvorio.mlauncher.component;

import com.talvorio.mlauncher.managers.ComponentManager;
import com.talvorio.util.U;

/**
 * A component whose refresh runs in the background. Every refresh gets a new id; an older refresh
 * counts as cancelled once a newer one has started.
 */
public abstract class InterruptibleComponent {
	private static final int MAX_REFRESHES = 64;

	protected final ComponentManager manager;
	/** Pending flag per refresh id. */
	protected final boolean[] refreshList = new boolean[MAX_REFRESHES];
	private int lastRefreshID = -1;

	protected InterruptibleComponent(ComponentManager manager) {
		this.manager = manager;
	}

	public void asyncRefresh() {
		asyncRefresh(null);
	}

	public void asyncRefresh(final Object param) {
		final int refreshID = nextRefreshID();
		final Thread thread = new Thread(getClass().getSimpleName() + "-refresh") {
			@Override
			public void run() {
				refresh(refreshID, param);
			}
		};
		thread.setDaemon(true);
		thread.start();
	}

	public boolean refresh() {
		return refresh(nextRefreshID(), null);
	}

	private synchronized int nextRefreshID() {
		lastRefreshID = (lastRefreshID + 1) % MAX_REFRESHES;
		return lastRefreshID;
	}

	protected synchronized boolean isCancelled(int refreshID) {
		return refreshID != lastRefreshID;
	}

	protected abstract boolean refresh(int refreshID, Object param);

	protected void log(Object... o) {
		final Object[] line = new Object[o.length + 1];
		line[0] = "[" + getClass().getSimpleName() + "]";
		System.arraycopy(o, 0, line, 1, o.length);
		U.log(line);
	}
}
