/*
 * Fetches the server list and project from the modpack repository as JSON, loads each server's
 * banner image and publishes the result for the UI. Refreshes use the InterruptibleComponent ids.
 * A refresh overtaken by a newer one drops its result, a failed one keeps the previous servers and
 * project, and a successful one replaces both. Each refresh first sends a refreshing event, then a
 * refreshed or failed one unless it was cancelled. Events are posted to the Swing event thread and
 * go to every listener.
 */
package com.talvorio.mlauncher.managers;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.talvorio.mlauncher.component.InterruptibleComponent;
import com.talvorio.mlauncher.repository.Repository;
import com.talvorio.util.Time;

import java.awt.image.BufferedImage;
import java.io.IOException;
import java.net.URL;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.imageio.ImageIO;
import javax.swing.SwingUtilities;

import net.minecraft.launcher.versions.json.LowerCaseEnumTypeAdapterFactory;

/**
 * Servers and project read from {MODPACK_REPO}server/list. Refreshed in the background; listeners
 * hear about it on the event thread.
 */
public class ServerList extends InterruptibleComponent {
	/**
	 * Event codes for fire; any value other than REFRESHING and REFRESHED is delivered as a
	 * failure.
	 */
	private static final int REFRESHING = 0, REFRESHED = 1, FAILED = 2;

	private final Gson gson;
	/**
	 * Copy-on-write, so a listener can be added while the event thread is iterating.
	 */
	private final List<ServerListListener> listeners = new CopyOnWriteArrayList<ServerListListener>();

	private Project project;
	// null until the first successful refresh
	private volatile List<Server> servers;

	public ServerList(ComponentManager manager) {
		super(manager);

		final GsonBuilder builder = new GsonBuilder();
		builder.registerTypeAdapterFactory(new LowerCaseEnumTypeAdapterFactory());
		gson = builder.create();
	}

	@Override
	protected boolean refresh(int refreshID, Object param) {
		refreshList[refreshID] = true;

		log("Refreshing server list...");
		// Sent before the fetch so the UI can show a loading state; listeners get it later, on the
		// event thread.
		fire(REFRESHING);

		final Object lock = new Object();
		Time.start(lock);

		Response response = null;
		Throwable e = null;

		try {
			// getUrl returns the body text, which Gson parses; images are then loaded one by one
			// in this same thread.
			response = gson.fromJson(Repository.MODPACK_REPO.getUrl("server/list"), Response.class);
			for (final Server server : response.servers) {
				loadImage(server);
			}
		} catch (final Throwable t) {
			// Throwable is caught, so a parse error, or a NullPointerException from an empty body
			// or a missing servers array, also counts as a failure.
			e = t;
		}

		// Checked after the slow work and before any state changes, so an overtaken refresh never
		// overwrites newer data and sends no final event.
		if (isCancelled(refreshID)) {
			log("Refreshing server list has been cancelled (" + Time.stop(lock) + " ms)");
			return false;
		}

		if (e != null) {
			log("Cannot refresh server list (" + Time.stop(lock) + " ms)", e);
			fire(FAILED);
			return true;
		}

		// Project and servers are replaced together only here, on success.
		project = response.project;
		servers = response.servers;

		log("Server list has been refreshed (" + Time.stop(lock) + " ms)");
		refreshList[refreshID] = false;

		fire(REFRESHED);
		return true;
	}

	private void loadImage(Server server) {
		// Without image_url the image stays null, so hasImage is false and getBannerHeight gives
		// 0.
		if (server.image_url == null) {
			log("No image for server:", server.id);
			return;
		}
		try {
			// ImageIO gives null for an unknown format, which also means no image
			server.image = ImageIO.read(new URL(server.image_url));
		} catch (final IOException e) {
			// A failed image read is logged and leaves the image null; it does not fail the
			// refresh.
			log("Cannot get image for server:", server.id, e);
		}
	}

	private void fire(final int event) {
		SwingUtilities.invokeLater(new Runnable() {
			@Override
			public void run() {
				for (final ServerListListener listener : listeners) {
					if (event == REFRESHING) {
						listener.onServersRefreshing(ServerList.this);
					} else if (event == REFRESHED) {
						listener.onServersRefreshed(ServerList.this);
					} else {
						listener.onServersRefreshingFailed(ServerList.this);
					}
				}
			}
		});
	}

	public void addListener(ServerListListener listener) {
		// A null listener is rejected here instead of failing later on the event thread.
		if (listener == null) {
			throw new NullPointerException();
		}
		listeners.add(listener);
	}

	/** The servers of the last successful refresh, null before the first one. */
	public List<Server> getServers() {
		return servers;
	}

	/** The project of the last successful refresh, null when the list has none. */
	public Project getProject() {
		return project;
	}

	/**
	 * Shape of the JSON body: a project object and a servers array.
	 */
	private static class Response {
		private Project project;
		private List<Server> servers;
	}

	// Field names match the JSON keys, since Gson maps fields by name.
	public static class Server {
		private int id;
		private String title;
		private String description;
		private String version;
		private String host;
		private int port;
		private boolean online;
		private int players;
		private int max_players;
		private String image_url;
		private String detail_url;

		/**
		 * Gson skips transient fields, so this is never read from JSON; loadImage fills it after
		 * parsing.
		 */
		private transient BufferedImage image;

		/**
		 * No-argument constructor for Gson to create servers from JSON.
		 */
		public Server() {
		}

		public Server(int id) {
			this.id = id;
		}

		public int getId() {
			return id;
		}

		public String getTitle() {
			return title;
		}

		public String getDescription() {
			return description;
		}

		public String getVersion() {
			return version;
		}

		public String getHost() {
			return host;
		}

		public int getPort() {
			return port;
		}

		public boolean isOnline() {
			return online;
		}

		public int getPlayers() {
			return players;
		}

		public int getMaxPlayers() {
			return max_players;
		}

		public String getDetailUrl() {
			return detail_url;
		}

		public BufferedImage getImage() {
			return image;
		}

		public boolean hasImage() {
			return image != null;
		}

		/**
		 * Height of the loaded banner in pixels, or 0 when there is none.
		 */
		public int getBannerHeight() {
			return image != null ? image.getHeight() : 0;
		}
	}
}
