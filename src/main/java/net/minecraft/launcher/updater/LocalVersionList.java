/*
 * Keeps the locally installed versions: refreshVersions scans the versions folder, parses each
 * matching JSON with the given Gson and publishes an id-to-version map that the getters read until
 * the next refresh. saveVersion writes a version's JSON back in the same layout. deleteVersion
 * looks the version up in the current map first, so it can also remove the version's own game
 * folder.
 */
package net.minecraft.launcher.updater;

import com.google.gson.Gson;
import com.talvorio.util.FileUtil;
import com.talvorio.util.MinecraftUtil;
import com.talvorio.util.U;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import net.minecraft.launcher.versions.CompleteVersion;
import net.minecraft.launcher.versions.ReleaseType;

/** Versions under {@code <baseDirectory>/versions/<id>/<id>.json}. */
public class LocalVersionList {
	private final File baseDirectory;
	private final Gson gson;
	// replaced as a whole on each refresh, so readers on other threads see a complete list
	private volatile Map<String, CompleteVersion> versions = Collections.emptyMap();

	public LocalVersionList(File baseDirectory, Gson gson) {
		this.baseDirectory = baseDirectory;
		this.gson = gson;
	}

	public void refreshVersions() {
		final Map<String, CompleteVersion> result = new LinkedHashMap<String, CompleteVersion>();
		// listFiles gives null when the folder is missing or can't be read, and the list then ends
		// up empty.
		final File[] dirs = new File(baseDirectory, "versions").listFiles();

		if (dirs != null) {
			// Sorting fixes the map's order, since a LinkedHashMap keeps insertion order; if two
			// folders hold JSON with the same id, the later folder wins.
			Arrays.sort(dirs);
			for (final File dir : dirs) {
				final File file = new File(dir, dir.getName() + ".json");
				// Plain files, and folders without a JSON named after the folder, are skipped.
				if (!file.isFile()) {
					continue;
				}
				try {
					final CompleteVersion version = gson.fromJson(FileUtil.readFile(file), CompleteVersion.class);
					if (version != null) {
						// The key is the id written in the JSON, not the folder name, so the two
						// can differ.
						result.put(version.getID(), version);
					}
				} catch (final Exception e) {
					U.log("Cannot read local version", file, e);
				}
			}
		}

		// The new map is swapped in only after the whole scan, and a failing file is only logged,
		// so one unreadable JSON drops just that version.
		versions = Collections.unmodifiableMap(result);
	}

	public Collection<CompleteVersion> getVersions() {
		return versions.values();
	}

	public CompleteVersion getVersion(String id) {
		return versions.get(id);
	}

	public CompleteVersion createdCustomVersion(CompleteVersion base, String id) {
		return new CompleteVersion(id, ReleaseType.CUSTOM, base.getJar(), base.getMainClass(), id);
	}

	public void saveVersion(CompleteVersion version) throws IOException {
		final String id = version.getID();
		FileUtil.writeFile(new File(baseDirectory, "versions/" + id + "/" + id + ".json"), gson.toJson(version));
	}

	/** Removes versions/<id>/; with deleteFiles also the version's own game folder. */
	public void deleteVersion(String id, boolean deleteFiles) throws IOException {
		final CompleteVersion version = getVersion(id);
		// The version comes from the last refreshed map, so a version saved since then has no game
		// folder deleted; the shared working directory itself is never deleted here.
		if (deleteFiles && version != null) {
			final File gameDir = MinecraftUtil.getVirtualGameDir(version);
			if (!gameDir.equals(MinecraftUtil.getWorkingDirectory())) {
				delete(gameDir);
			}
		}
		delete(new File(baseDirectory, "versions/" + id));
	}

	// Links are removed, not followed.
	private static void delete(File dir) throws IOException {
		if (!dir.exists()) {
			return;
		}
		final List<Path> paths;
		try (Stream<Path> walk = Files.walk(dir.toPath())) {
			// Reverse path order puts every child before its parent, so each directory is already
			// empty when Files.delete reaches it; for example versions/x/x.json sorts before
			// versions/x.
			paths = walk.sorted(Comparator.reverseOrder()).collect(Collectors.toList());
		}
		for (final Path path : paths) {
			Files.delete(path);
		}
	}
}
