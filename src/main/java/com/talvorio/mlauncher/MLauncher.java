/*
 * Starts the launcher. It builds the component manager and loads the version lists, version
 * manager, modpack manager and server list, creates the main window on the event thread, then
 * starts background refreshes of versions and servers. The one instance is kept in a static field
 * so other code can reach its managers and frame. Connecting to a server reads the username from
 * the login form and looks up the server's version. On a separate thread it then downloads a
 * missing client jar and any modpack resources, runs the game as a child Java process and logs its
 * output until it exits.
 */
package com.talvorio.mlauncher;

import com.talvorio.mlauncher.downloader.Downloadable;
import com.talvorio.mlauncher.downloader.DownloadableContainer;
import com.talvorio.mlauncher.downloader.Downloader;
import com.talvorio.mlauncher.managers.ComponentManager;
import com.talvorio.mlauncher.managers.ModpackManager;
import com.talvorio.mlauncher.managers.ServerList;
import com.talvorio.mlauncher.managers.VersionLists;
import com.talvorio.mlauncher.managers.VersionManager;
import com.talvorio.mlauncher.repository.Repository;
import com.talvorio.mlauncher.ui.MLauncherFrame;
import com.talvorio.mlauncher.ui.alert.Alert;
import com.talvorio.mlauncher.ui.loc.Localizable;
import com.talvorio.util.MinecraftUtil;
import com.talvorio.util.U;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import javax.swing.SwingUtilities;

import net.minecraft.launcher.updater.VersionSyncInfo;
import net.minecraft.launcher.versions.CompleteVersion;

public class MLauncher {
	private static MLauncher instance;

	private final ComponentManager componentManager;
	private final VersionManager versionManager;
	private final ModpackManager modpackManager;
	private final ServerList serverList;
	private MLauncherFrame frame;

	private MLauncher() throws Exception {
		// instance is set before any component loads, so code run during component construction or
		// frame creation can already call getInstance.
		instance = this;

		componentManager = new ComponentManager();
		// VersionManager's dependence annotation would load this anyway, and loadComponent returns
		// the stored instance on later calls, so the order here cannot create two copies.
		componentManager.loadComponent(VersionLists.class);
		versionManager = componentManager.loadComponent(VersionManager.class);
		modpackManager = componentManager.loadComponent(ModpackManager.class);
		serverList = componentManager.loadComponent(ServerList.class);

		// invokeAndWait blocks until the frame exists, so frame is non-null once the constructor
		// goes on to start the refreshes.
		SwingUtilities.invokeAndWait(new Runnable() {
			@Override
			public void run() {
				frame = new MLauncherFrame(MLauncher.this);
			}
		});

		// false means the remote version list is fetched as well as the local one.
		versionManager.startRefresh(false);
		serverList.asyncRefresh();
	}

	public static void main(String[] args) throws Exception {
		new MLauncher();
	}

	public static MLauncher getInstance() {
		return instance;
	}

	public static String getFileInSettingsDir(String name) {
		return ".mlauncher/" + name;
	}

	public ComponentManager getComponentManager() {
		return componentManager;
	}

	public VersionManager getVersionManager() {
		return versionManager;
	}

	public ModpackManager getModpackManager() {
		return modpackManager;
	}

	public ServerList getServerList() {
		return serverList;
	}

	public MLauncherFrame getFrame() {
		return frame;
	}

	/**
	 * Checks the username and the server's version, then downloads and starts the game in the
	 * background. Returns that thread, or null when nothing starts.
	 */
	public Thread tryStartConnection(final ServerList.Server server) {
		// Reads the login form, so this needs the frame built by the constructor.
		final String username = frame.getMainPane().getDefaultScene().loginForm.getUsername();
		if (username == null) {
			Alert.showError(Localizable.get("launch.error.title"), Localizable.get("launch.error.username"));
			return null;
		}

		// true includes the remote list, so a version that is only on the server can still be
		// launched and downloaded.
		final VersionSyncInfo syncInfo = versionManager.getVersionSyncInfo(server.getVersion(), true);
		if (syncInfo == null) {
			Alert.showError(Localizable.get("launch.error.title"), Localizable.get("launch.error.version", server.getVersion()));
			return null;
		}

		// Failures inside the thread are logged and shown as a dialog; the caller only gets the
		// Thread and never sees the exception.
		final Thread thread = new Thread("GameLaunch") {
			@Override
			public void run() {
				try {
					launch(server, username, syncInfo);
				} catch (final Exception e) {
					U.log("Cannot start the game", e);
					Alert.showError(Localizable.get("launch.error.title"), Localizable.get("launch.error.failed", e.getMessage()));
				}
			}
		};
		thread.start();
		return thread;
	}

	private void launch(ServerList.Server server, String username, VersionSyncInfo syncInfo) throws Exception {
		final CompleteVersion version = syncInfo.getCompleteVersion(false).resolve(versionManager, true);
		final File gameDir = MinecraftUtil.getVirtualGameDir(version);
		final String jar = version.getJar();
		// For example a jar named "1.7.10" is looked for at versions/1.7.10/1.7.10.jar under the
		// working folder.
		final File clientJar = new File(MinecraftUtil.getWorkingDirectory(), "versions/" + jar + "/" + jar + ".jar");

		final List<DownloadableContainer> containers = new ArrayList<DownloadableContainer>();
		// The client jar is only fetched when the file is missing; an existing file is used as it
		// is.
		if (!clientJar.isFile()) {
			final DownloadableContainer client = new DownloadableContainer();
			client.add(new Downloadable(Repository.VERSION_REPO.getURL(jar + "/" + jar + ".jar"), clientJar));
			containers.add(client);
		}
		// Modpack resources are checked and fetched only for versions that have a modpack index.
		if (version.getModpackIndex() != null) {
			containers.add(modpackManager.downloadResources(version, gameDir,
			        modpackManager.checkResources(version, gameDir, false, false), false));
		}
		// Blocks this thread while downloading, reporting progress to the default scene's progress
		// panel; the first failed file throws and stops the launch.
		Downloader.download(containers, frame.getMainPane().getDefaultScene().getProgressPanel());

		if (!gameDir.isDirectory() && !gameDir.mkdirs()) {
			throw new IOException("Cannot create " + gameDir);
		}
		// Runs the game on the same Java runtime as the launcher, with only the client jar on the
		// class path, and passes the server's host and port so it connects directly.
		final ProcessBuilder builder = new ProcessBuilder(
		        new File(System.getProperty("java.home"), "bin/java").getPath(), "-cp", clientJar.getPath(),
		        version.getMainClass(), "--username", username, "--version", version.getID(),
		        "--gameDir", gameDir.getPath(), "--server", server.getHost(), "--port", String.valueOf(server.getPort()));
		builder.directory(gameDir);
		// Merging stderr into stdout lets one reader drain both, so the child cannot stall on a
		// full error pipe.
		builder.redirectErrorStream(true);

		U.log("Starting the game:", builder.command());
		final Process process = builder.start();
		final BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream(), StandardCharsets.UTF_8));
		try {
			String line;
			// readLine returns null only when the game closes its output, which normally happens
			// as it exits.
			while ((line = reader.readLine()) != null) {
				U.log("[Game]", line);
			}
		} finally {
			U.close(reader);
		}
		// waitFor runs after the output has ended and returns the process exit code for the log.
		U.log("The game has exited with code", process.waitFor());
	}
}
