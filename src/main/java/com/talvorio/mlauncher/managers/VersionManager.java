/*
 * Combines the locally installed versions with the remote version list into VersionSyncInfo pairs
 * keyed by version id. A refresh runs in the background through the InterruptibleComponent ids. It
 * rereads the local list and, unless it is local only, refetches the remote list; a failed fetch
 * is logged and the previous remote map is kept. If no newer refresh has overtaken it, listeners
 * are told on the Swing event thread. Lookups read the current remote map without locking, because
 * it is replaced whole and never changed in place.
 */
package com.talvorio.mlauncher.managers;

import com.talvorio.mlauncher.component.ComponentDependence;
import com.talvorio.mlauncher.component.InterruptibleComponent;
import com.talvorio.util.Time;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.swing.SwingUtilities;

import net.minecraft.launcher.updater.LocalVersionList;
import net.minecraft.launcher.updater.VersionFilter;
import net.minecraft.launcher.updater.VersionSyncInfo;
import net.minecraft.launcher.versions.CompleteVersion;

/** Joins the local and the remote version lists by id. */
@ComponentDependence(VersionLists.class)
public class VersionManager extends InterruptibleComponent {
	/**
	 * Taken from the manager at construction; the dependence annotation makes sure it was loaded
	 * first.
	 */
	private final VersionLists lists;
	private final List<VersionManagerListener> listeners = new CopyOnWriteArrayList<VersionManagerListener>();
	// kept when a remote fetch fails
	private volatile Map<String, CompleteVersion> remote = Collections.emptyMap();

	public VersionManager(ComponentManager manager) {
		super(manager);
		lists = manager.getComponent(VersionLists.class);
	}

	/** Refreshes in the background; the remote list too unless localOnly. */
	public void startRefresh(boolean localOnly) {
		asyncRefresh(localOnly);
	}

	/** param: Boolean localOnly, null meaning false. */
	@Override
	protected boolean refresh(int refreshID, Object param) {
		refreshList[refreshID] = true;
		// startRefresh(true) passes Boolean.TRUE, so localOnly is true; the no-argument
		// asyncRefresh passes null, so it is false.
		final boolean localOnly = param != null && (Boolean) param;

		log("Refreshing versions, local only:", localOnly);
		final Object lock = new Object();
		Time.start(lock);

		// Called on every refresh, including one that later turns out to be cancelled.
		lists.getLocal().refreshVersions();

		Map<String, CompleteVersion> fetched = null;
		if (!localOnly) {
			try {
				fetched = byId(lists.fetchRemote());
			} catch (final Exception e) {
				log("Cannot fetch the remote version list", e);
			}
		}

		// Checked before publishing, so an overtaken refresh neither replaces the remote map nor
		// notifies listeners.
		if (isCancelled(refreshID)) {
			log("Refreshing versions has been cancelled (" + Time.stop(lock) + " ms)");
			return false;
		}

		if (fetched != null) {
			// The map is swapped whole, so getVersions and getVersionSyncInfo see either the old
			// list or the new one, never a mix.
			remote = fetched;
		}

		log("Versions have been refreshed (" + Time.stop(lock) + " ms)");
		refreshList[refreshID] = false;

		SwingUtilities.invokeLater(new Runnable() {
			@Override
			public void run() {
				for (final VersionManagerListener listener : listeners) {
					listener.onVersionsRefreshed(VersionManager.this);
				}
			}
		});
		return true;
	}

	/**
	 * A later entry with the same id replaces the earlier value but keeps the position where the
	 * id first appeared; for ids a, b, a the map is {a: second a, b: b}.
	 */
	private static Map<String, CompleteVersion> byId(Collection<CompleteVersion> versions) {
		final Map<String, CompleteVersion> result = new LinkedHashMap<String, CompleteVersion>();
		for (final CompleteVersion version : versions) {
			result.put(version.getID(), version);
		}
		return result;
	}

	/** null when neither list has the id. */
	public VersionSyncInfo getVersionSyncInfo(String id, boolean includeRemote) {
		final CompleteVersion local = lists.getLocal().getVersion(id);
		// With includeRemote false the remote map is ignored, so an id that exists only remotely
		// gives null.
		final CompleteVersion remoteVersion = includeRemote ? remote.get(id) : null;
		if (local == null && remoteVersion == null) {
			return null;
		}
		return new VersionSyncInfo(local, remoteVersion);
	}

	/** Local ids first, then remote-only ones; each tested on its local copy when there is one. */
	public List<VersionSyncInfo> getVersions(VersionFilter filter, boolean includeRemote) {
		final Map<String, CompleteVersion> local = byId(lists.getLocal().getVersions());
		final Map<String, CompleteVersion> remoteVersions = includeRemote ? remote : Collections.<String, CompleteVersion>emptyMap();

		// LinkedHashSet keeps the local ids in order and appends remote ids not already present.
		final Set<String> ids = new LinkedHashSet<String>(local.keySet());
		ids.addAll(remoteVersions.keySet());

		final List<VersionSyncInfo> result = new ArrayList<VersionSyncInfo>();
		for (final String id : ids) {
			final VersionSyncInfo info = new VersionSyncInfo(local.get(id), remoteVersions.get(id));
			if (filter.satisfies(info.getCompleteVersion(false))) {
				result.add(info);
			}
		}
		return result;
	}

	public LocalVersionList getLocalList() {
		return lists.getLocal();
	}

	public void addListener(VersionManagerListener listener) {
		if (listener == null) {
			throw new NullPointerException();
		}
		listeners.add(listener);
	}
}
