/*
 * Manages modpack index files and a paged remote mod catalogue. An index is fetched from the
 * modpack repository or read from modpack/<name>.json under a base directory, all through one Gson
 * instance. checkResources and downloadResources compare the index's objects with files on disk.
 * The add and remove helpers move objects between a Mod's own index and a modpack index. refresh
 * loads one page of the catalogue using filterVersion and searchText and reports progress to the
 * listeners. setVersion has to be called before any refresh, because loading throws without it and
 * listeners then get the failure callback.
 */
package com.talvorio.mlauncher.managers;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonSyntaxException;
import com.talvorio.mlauncher.component.ComponentDependence;
import com.talvorio.mlauncher.component.InterruptibleComponent;
import com.talvorio.mlauncher.downloader.Downloadable;
import com.talvorio.mlauncher.downloader.DownloadableContainer;
import com.talvorio.mlauncher.repository.Repository;
import com.talvorio.util.FileUtil;
import com.talvorio.util.MinecraftUtil;
import com.talvorio.util.SwingUtil;
import com.talvorio.util.Time;
import com.talvorio.util.U;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.zip.GZIPInputStream;

import net.minecraft.launcher.Http;
import net.minecraft.launcher.updater.AssetIndex;
import net.minecraft.launcher.updater.ModpackIndex;
import net.minecraft.launcher.updater.ModpackNotSpecifiedException;
import net.minecraft.launcher.updater.ModpackObjectDownloadable;
import net.minecraft.launcher.versions.CompleteVersion;
import net.minecraft.launcher.versions.json.LowerCaseEnumTypeAdapterFactory;

@ComponentDependence({ VersionManager.class, VersionLists.class })
public class ModpackManager extends InterruptibleComponent {
	private final Gson gson;
	// Held around each index file write done by this class, so two threads saving through this
	// manager don't write at the same time.
	private final Object modpackFlushLock = new Object();

	// mod listing
	private final List<ModpackManagerListener> listeners;
	// Queried for mod list pages only; index files are fetched from MODPACK_REPO directly.
	private final Repository repository;
	// Last loaded page; replaced only by a refresh that finishes without error or cancellation and
	// with a non-null result.
	private RemoteModList modList;
	// Null or empty leaves the search parameter out of the query.
	private String searchText;

	// Sent as the version query parameter; while it is null, loadRemoteList throws and refresh
	// reports a failure.
	private String filterVersion;

	public ModpackManager(ComponentManager manager) throws Exception {
		this(manager, Repository.MODPACK_REPO);
	}

	private ModpackManager(ComponentManager manager, Repository repository) throws Exception {
		super(manager);

		if (repository == null) {
			throw new NullPointerException("Repository cannot be NULL!");
		}

		this.repository = repository;
		searchText = null;

		// One Gson serves index files and catalogue pages alike; pretty printing makes saved index
		// files indented.
		final GsonBuilder builder = new GsonBuilder();
		builder.registerTypeAdapter(ModpackIndex.class, new ModpackIndex.ModpackIndexSerializer());
		builder.registerTypeAdapterFactory(new LowerCaseEnumTypeAdapterFactory());
		// important for complex map keys
		builder.enableComplexMapKeySerialization();
		builder.setPrettyPrinting();

		gson = builder.create();
		// Listeners are notified from the refreshing thread while others may be added.
		listeners = new CopyOnWriteArrayList<ModpackManagerListener>();
	}

	public DownloadableContainer downloadResources(CompleteVersion version, File baseDirectory,
	        List<ModpackIndex.ModpackObject> objects, boolean force) throws ModpackNotSpecifiedException {
		// Without an index name nothing can be resolved, so this fails before any object is looked
		// at.
		if (version.getModpackIndex() == null) {
			throw new ModpackNotSpecifiedException();
		}
		final DownloadableContainer container = new DownloadableContainer();

		// Only objects that need downloading reach the container; an empty objects list gives an
		// empty container.
		container.addAll(getResourceFiles(version, baseDirectory, objects, force));
		return container;
	}

	// Resolves each object's target path under baseDirectory, drops paths that land outside it,
	// and hash-compares existing files unless force is set.
	private Set<Downloadable> getResourceFiles(CompleteVersion version, File baseDirectory,
	        List<ModpackIndex.ModpackObject> objects, boolean force) {
		final HashSet<Downloadable> result = new HashSet<Downloadable>();

		for (final ModpackIndex.ModpackObject object : objects) {
			final File destination = new File(baseDirectory, object.getTargetPath());

			// A target such as ../x resolves outside the base and is logged and not queued.
			if (!isInsideDirectory(baseDirectory, destination)) {
				log("Skipped mod object outside of the base directory:", object.getTargetPath());
				continue;
			}

			// Unless forced, a regular file whose hash matches is skipped. A mismatched file, or a
			// directory at that path, is queued for download.
			if (!force && destination.isFile()) {
				// The digest string is compared as-is with the object's hash, so a mismatch in
				// case or length also counts as different.
				final String hash = FileUtil.getDigest(destination, "SHA", 40);
				if (object.getHash().equals(hash)) {
					log("Skipped existing mod object:", hash);
					continue;
				}
			}

			// The HashSet drops downloadables that compare equal.
			result.add(new ModpackObjectDownloadable(object, baseDirectory));
		}

		return result;
	}

	// Compares canonical paths as string prefixes. The separator is appended so /g/mods-old/x is
	// not counted inside /g/mods: it doesn't start with /g/mods/. The base itself, /g/mods, fails
	// the same test. If a canonical path can't be resolved, the file counts as outside.
	private static boolean isInsideDirectory(File baseDirectory, File file) {
		try {
			String basePath = baseDirectory.getCanonicalPath();
			final String path = file.getCanonicalPath();
			if (!basePath.endsWith(File.separator)) {
				basePath += File.separator;
			}
			return path.startsWith(basePath);
		} catch (final IOException e) {
			return false;
		}
	}

	/**
	 * Get the game's mod index file.
	 *
	 * @param version Specific version recent build to get data for
	 * @param local Whether to always try to get the local data
	 * @return May be {@code null}
	 */
	public ModpackIndex getModIndex(CompleteVersion version, File baseDirectory, boolean local) {
		// Tries, in order: the remote index (skipped when local is true, and saved to disk on
		// success), then the local file, then the remote once more. With local=false, a failed
		// fetch and no file on disk, the remote is asked twice and the result is null.
		ModpackIndex index = null;

		if (!local) {
			try {
				index = getRemoteModIndex(version, baseDirectory, true);
			} catch (final Exception e) {
				log("Cannot get remote mod list. Trying to use the local one.", e);
			}
		}

		if (index == null) {
			index = getLocalModIndex(version, baseDirectory);
		}

		if (index == null) {
			try {
				// try to get the remote, just in case
				index = getRemoteModIndex(version, baseDirectory, true);
			} catch (final Exception e) {
				log("Gave up trying to get mod list.", e);
			}
		}

		return index;
	}

	// Uses the default working directory as the base.
	public ModpackIndex getModIndex(CompleteVersion version, boolean local) {
		return getModIndex(version, MinecraftUtil.getDefaultWorkingDirectory(), local);
	}

	// Reads <base>/modpack/<index name>.json and returns null on a read error, on invalid JSON, or
	// when the text parses to no object.
	private ModpackIndex getLocalModIndex(CompleteVersion version, File baseDirectory) {
		final String indexName = version.getModpackIndex();
		final File indexesFolder = new File(baseDirectory, "modpack/");
		final File indexFile = new File(indexesFolder, indexName + ".json");

		log("Reading modpack indexes from file", indexFile);

		final String json;

		try {
			json = FileUtil.readFile(indexFile);
		} catch (final Exception e) {
			log("Cannot read local modpack files list for index:", indexName, e);
			return null;
		}

		ModpackIndex index = null;
		try {
			index = gson.fromJson(json, ModpackIndex.class);
		} catch (final JsonSyntaxException e) {
			log("JSON file is invalid", e);
		}

		if (index == null) {
			log("Cannot read data from JSON file.");
			return null;
		}

		return index;
	}

	// JSON syntax errors are not caught here; getModIndex catches them along with IOException.
	private ModpackIndex getRemoteModIndex(CompleteVersion version, File baseDirectory, boolean save)
	        throws IOException {
		final String indexName = version.getModpackIndex();
		if (indexName == null) {
			throw new IOException("Modpack index id unknown");
		}

		log("Reading from repository...");

		// Always MODPACK_REPO, regardless of the repository field.
		final String json = Repository.MODPACK_REPO.getUrl("indexes/" + indexName + ".json");
		final ModpackIndex result = gson.fromJson(json, ModpackIndex.class);

		// Parsing happens first, so a response that fails to parse is never written. What gets
		// written is the raw response text, not a re-serialized index.
		if (save) {
			synchronized (modpackFlushLock) {
				final File indexesFolder = new File(baseDirectory, "modpack/");
				final File indexFile = new File(indexesFolder, indexName + ".json");

				FileUtil.writeFile(indexFile, json);
			}
		}

		return result;
	}

	/** Saves index to the specified directory */
	public void saveModpackIndex(ModpackIndex index, File baseDirectory) throws IOException {
		// The file is named by the index's id, and getLocalModIndex reads by the version's index
		// name, so a saved index is found again only when the two match.
		final File indexesFolder = new File(baseDirectory, "modpack/");
		final File indexFile = new File(indexesFolder, index.getId() + ".json");

		final String json = gson.toJson(index, ModpackIndex.class);

		synchronized (modpackFlushLock) {
			FileUtil.writeFile(indexFile, json);
		}
	}

	public void saveModpackIndex(ModpackIndex index) throws IOException {
		saveModpackIndex(index, MinecraftUtil.getDefaultWorkingDirectory());
	}

	// Saving goes to the default working directory.
	public ModpackIndex createEmpty(String id, boolean save) throws IOException {
		final ModpackIndex index = new ModpackIndex(id);

		if (save) {
			saveModpackIndex(index, MinecraftUtil.getDefaultWorkingDirectory());
		}

		return index;
	}

	// The index is looked up under MinecraftUtil.getWorkingDirectory() while files are checked
	// under baseDirectory. With local=false, getModIndex is called with local=true, so the local
	// file is read first and the remote is used only when no local file can be read.
	public List<ModpackIndex.ModpackObject> checkResources(CompleteVersion version, File baseDirectory, boolean local,
	        boolean fast) {
		log("Checking resources...");

		final File rootDir = MinecraftUtil.getWorkingDirectory();

		final ModpackIndex index = local ? getLocalModIndex(version, rootDir) : getModIndex(version, rootDir, true);

		return checkResources(index, baseDirectory, fast);
	}

	// Returns the objects whose files fail the check. A null index also yields an empty list, the
	// same result as an index whose files are all present.
	public List<ModpackIndex.ModpackObject> checkResources(ModpackIndex index, File baseDirectory, boolean fast) {
		final ArrayList<ModpackIndex.ModpackObject> missing = new ArrayList<ModpackIndex.ModpackObject>();

		if (index == null) {
			log("Cannot get modpack mod index. Aborting.");
			return missing;
		}

		log("Fast comparing:", fast);

		for (final ModpackIndex.ModpackObject resource : index.getUniqueObjects()) {
			if (checkResource(baseDirectory, resource, fast)) {
				continue;
			}

			missing.add(resource);
		}

		return missing;
	}

	// Fast mode compares only existence and size; full mode also compares the hash.
	private static boolean checkResource(File baseDirectory, ModpackIndex.ModpackObject object, boolean fast) {
		final File modFile = new File(baseDirectory, object.getTargetPath());

		if (fast) {
			return checkFile(modFile, object.getSize());
		}

		if (checkFile(modFile, object.getSize(), object.getHash())) {
			return true;
		}

		return false;
	}

	private static boolean checkFile(File modFile, long size) {
		if (modFile.isFile() && modFile.length() == size) {
			return true;
		}

		return false;
	}

	private static boolean checkFile(File modFile, long size, String hash) {
		// The hash is computed only when the size already matches, because && short-circuits.
		if (checkFile(modFile, size) && hash.equals(AssetIndex.getHash(modFile))) {
			return true;
		}

		return false;
	}

	public String serializeModpackIndex(ModpackIndex modpack) {
		if (modpack == null) {
			throw new NullPointerException("ModpackIndex cannot be NULL!");
		}

		return gson.toJson(modpack);
	}

	// Streams the gzip content into the output file while hashing the uncompressed bytes. The hash
	// is checked only after both streams are closed. On a mismatch the output file is left on disk
	// and an IOException is thrown.
	public static void decompress(File compressedInput, File uncompressedOutput, String expectHash) throws IOException {
		InputStream in = null;
		OutputStream out = null;

		String hash;
		try {
			// The file stream is held in "in" first, so it is closed when the gzip header fails.
			in = new FileInputStream(compressedInput);
			in = new GZIPInputStream(in);
			out = new FileOutputStream(uncompressedOutput);
			hash = FileUtil.copyAndDigest(in, out, "SHA", 40);
		} finally {
			// Runs even when the copy throws, so neither file handle stays open.
			U.close(in);
			U.close(out);
		}

		if (!expectHash.equals(hash)) {
			throw new IOException("could not decompress modpack got: " + hash + ", expected: " + expectHash);
		}
	}

	// MOD LIST //

	public class RemoteModList {
		/**
		 * Filled by Gson from the response's mods field; the no-arg constructor keeps it non-null
		 * for an empty list.
		 */
		private List<Mod> mods;
		/**
		 * Set only by deserialization and never recomputed from mods.
		 */
		private int total;

		public RemoteModList() {
			mods = new ArrayList<Mod>();
		}

		/**
		 * Nulls are rejected, so the list never holds one.
		 */
		public void add(Mod mod) {
			if (mod == null) {
				throw new NullPointerException();
			}
			mods.add(mod);
		}

		public boolean remove(Mod mod) {
			if (mod == null) {
				throw new NullPointerException();
			}
			return mods.remove(mod);
		}

		public boolean contains(Mod mod) {
			return mods.contains(mod);
		}

		public boolean isEmpty() {
			return mods.isEmpty();
		}

		/** Return an unmodifiable variant of mods list */
		public List<Mod> getList() {
			// Read-only view backed by mods, so later add or remove calls show through it.
			return Collections.unmodifiableList(mods);
		}

		public int getTotal() {
			return total;
		}
	}

	@Override
	protected boolean refresh(int refreshID, Object param) {
		// Marks this refresh as running; the flag is reset only on the success path below.
		refreshList[refreshID] = true;

		log("Refreshing mod list...");

		// param is a zero-based page number, and null means the first page. A non-Integer param
		// throws here, before any listener is notified.
		// Pages start with 0, normal for programmers (and for arrays).
		final int pageNumber = param != null ? (Integer) param : 0;

		// Only page 0 asks listeners to clear. For example, param 2 gives pageNumber 2 and
		// clearList false.
		final boolean clearList = pageNumber == 0;

		for (final ModpackManagerListener listener : listeners) {
			listener.onModsRefreshing(this, clearList);
		}

		// The fresh object is only a key for timing this refresh.
		final Object lock = new Object();
		Time.start(lock);

		RemoteModList result = null;
		Throwable e = null;

		try {
			// Catching Throwable also captures the NullPointerException thrown when no version is
			// set.
			result = loadRemoteList(pageNumber);
		} catch (final Throwable t) {
			e = t;
		}

		// Cancellation is checked after loading, so a cancelled refresh discards the page and
		// sends no further listener callback.
		if (isCancelled(refreshID)) {
			log("Refreshing mod list has been cancelled (" + Time.stop(lock) + " ms)");
			return false;
		}

		if (e != null) {
			for (final ModpackManagerListener listener : listeners) {
				listener.onModsRefreshingFailed(this, clearList);
			}
			log("Cannot refresh mod list (" + Time.stop(lock) + " ms)", e);
			// Failure still returns true; only cancellation returns false.
			return true;
		}

		// A null result keeps the previous list, yet listeners are still told the refresh
		// succeeded.
		if (result != null) {
			modList = result;
		}

		log("Mod list has been refreshed (" + Time.stop(lock) + " ms)");
		refreshList[refreshID] = false;

		for (final ModpackManagerListener listener : listeners) {
			listener.onModsRefreshed(this, clearList);
		}

		return true;
	}

	// Builds mod/list with version always set, search only when non-empty, and page only above 0.
	// The first page therefore carries no page parameter.
	private RemoteModList loadRemoteList(int page) throws JsonSyntaxException, IOException {
		final Object lock = new Object(); // used to measure how much time is needed
		Time.start(lock);

		if (filterVersion == null) {
			throw new NullPointerException("Version not set");
		}

		final StringBuilder filter = new StringBuilder();
		final Map<String, Object> params = new HashMap<String, Object>(4);
		params.put("version", filterVersion);
		if (searchText != null && searchText.length() > 0) {
			params.put("search", Http.encode(searchText)); // need to encode things in wild!
		}
		if (page > 0) {
			params.put("page", page);
		}
		final String query = Http.buildQuery(params);

		filter.append("mod/list");
		// An empty query leaves the bare path with no question mark.
		filter.append(query.length() > 0 ? '?' + query : ""); // filter parameters

		// it's a web remote repo, and thus JSON
		final String result = repository.getUrl(filter.toString(), false, true);
		final RemoteModList list = gson.fromJson(result, RemoteModList.class);

		log("Got in", Time.stop(lock), "ms");
		return list;
	}

	// Takes effect on the next refresh.
	public void setSearchText(String text) {
		searchText = text;
	}

	public String getSearchText() {
		return searchText;
	}

	public void addListener(ModpackManagerListener listener) {
		if (listener == null) {
			throw new NullPointerException();
		}
		listeners.add(listener);
	}

	public RemoteModList getRemoteList() {
		return modList;
	}

	// Reports 0 until a list has been loaded.
	public int remoteModSize() {
		return (modList != null ? modList.getList().size() : 0);
	}

	public void setVersion(String version) {
		this.filterVersion = version;
	}

	// Catalogue entry whose snake_case fields are filled by Gson by name. Its own index collects
	// the files that belong to this mod.
	public static class Mod implements Cloneable {
		private String title;
		private String description;
		private String banner_url;
		private String detail_url;
		private int id;
		private double java_ver;

		/**
		 * Transient, so Gson neither writes nor reads it.
		 */
		private transient BufferedImage image;
		/**
		 * Each Mod starts with its own empty index.
		 */
		private ModpackIndex index = new ModpackIndex();

		public Mod() {
			// do nothing
		}

		public Mod(int id) {
			this();
			this.id = id;
		}

		public Mod(int id, String title, String description) {
			this(id);
			this.title = title;
			this.description = description;
		}

		public String getBannerUrl() {
			return banner_url;
		}

		public String getDetailUrl() {
			return detail_url;
		}

		public String getTitle() {
			return title;
		}

		public double getJavaVersion() {
			return java_ver;
		}

		public String getDescription() {
			return description;
		}

		public BufferedImage getImage() {
			return image;
		}

		public void setImage(BufferedImage image) {
			this.image = image;
		}

		public boolean hasImage() {
			if (image != null) {
				return true;
			}
			return false;
		}

		public int getID() {
			return id;
		}

		public ModpackIndex getIndex() {
			return index;
		}

		@Override
		public boolean equals(Object o) {
			if (this == o) {
				return true;
			}
			if (o == null) {
				return false;
			}
			if (hashCode() == o.hashCode()) {
				return true; // one more hint
			}
			if (!(o instanceof Mod)) {
				return false;
			}
			final Mod compare = (Mod) o;
			// A compared mod with id 0 never matches by id.
			return compare.getID() == 0 ? false : (compare.getID() == id);
		}

		/**
		 * Always copies id. Other fields are copied only when non-null here. The image is
		 * deep-copied and the index cloned. detail_url and java_ver keep the target's values.
		 */
		public Mod copyInto(Mod result) {
			result.id = id;
			result.title = title != null ? title : result.title;
			result.description = description != null ? description : result.description;
			result.banner_url = banner_url != null ? banner_url : result.banner_url;
			result.image = image != null ? SwingUtil.imageDeepCopy(image) : result.image;
			result.index = index != null ? index.clone() : result.index;
			return result;
		}
	}

	// Creates one Mod per listed PartialMod, hands each object with a positive mod id to its Mod,
	// and keeps only mods that received objects. For example, mods 3 and 5 with objects tagged 3,
	// 0 and 7 give only mod 3, holding one object. Result order follows HashMap iteration.
	public List<Mod> reconstructModsFromIndex(ModpackIndex index) {
		final HashMap<Integer, Mod> lookup = new HashMap<Integer, Mod>();

		// fill lookup with simple model data
		for (final ModpackIndex.PartialMod partial : index.getMods()) {
			lookup.put(partial.getId(), new Mod(partial.getId(), partial.getTitle(), ""));
		}

		// distribute by mod
		for (final ModpackIndex.ModpackObject object : index.getUniqueObjects()) {
			if (object.getModId() <= 0) {
				continue;
			}
			final Mod m = lookup.get(object.getModId());
			if (m != null) {
				m.getIndex().addObject(object);
			}
		}

		final List<Mod> result = new ArrayList<Mod>();
		// put mods with files in a specified index
		for (final Mod mod : lookup.values()) {
			if (mod.getIndex().hasObjects()) {
				result.add(mod);
			}
		}

		lookup.clear();

		return result;
	}

	/**
	 * Adds mod to the specified index
	 *
	 * @param mod must have indexes prepared
	 * @param index index will receive all mod's indexes's data (excluding
	 *        repeated ones)
	 * @return a copy of the added mod, or {@code null} if the index already
	 *         contains it
	 */
	public Mod addModToIndex(ModpackIndex index, Mod mod) {
		// Presence is judged by PartialMod equality against the index's mod list.
		final ModpackIndex.PartialMod partial = new ModpackIndex.PartialMod(mod.getID(), mod.getTitle());
		if (!index.getMods().contains(partial)) {
			// The objects added below come from the copy's cloned index, and their mod id is set
			// to this mod's id.
			final Mod newMod = mod.copyInto(new Mod());
			index.addMod(partial);

			// copy the mod's objects into the index
			if (mod.getIndex().hasObjects()) {
				for (final ModpackIndex.ModpackObject object : newMod.getIndex().getUniqueObjects()) {
					object.setModId(partial.getId());
					index.addObject(object);
				}
			}
			return newMod;
		} else {
			return null;
		}
	}

	/**
	 * Removes mod from the specified index. Index must already have mod's data
	 * in it
	 *
	 * @param mod mod that will be removed; Must have a complete index (equals
	 *        to its index from a modpack)
	 * @param index index will lose all mod's indexes (excluding one that are
	 *        provided by others)
	 */
	public void removeModFromIndex(CompleteVersion version, ModpackIndex index, Mod mod, boolean removeFiles) {
		// Drops every index object that also appears in the mod's own index, then the mod entry
		// itself.
		final ModpackIndex.PartialMod partial = new ModpackIndex.PartialMod(mod.getID(), mod.getTitle());
		if (index.getMods().contains(partial)) {
			final ModpackIndex removeIndex = mod.getIndex();

			for (final ModpackIndex.ModpackObject object : index.getUniqueObjects()) {
				if (removeIndex.getUniqueObjects().contains(object)) {
					index.removeObject(object);
				}
			}

			index.removeMod(partial);

			if (removeFiles) {
				// Files are resolved under the version's virtual game directory.
				final File base = MinecraftUtil.getVirtualGameDir(version);
				// The fast check excludes objects whose file is missing or has the wrong size. For
				// example, an object of size 100 is deleted only when its file is exactly 100
				// bytes long.
				final List<ModpackIndex.ModpackObject> notExistsObjects = checkResources(removeIndex, base, true);

				final Collection<ModpackIndex.ModpackObject> files = removeIndex.getUniqueObjects();
				files.removeAll(notExistsObjects);

				for (final ModpackIndex.ModpackObject object : files) {
					final File file = new File(base, object.getTargetPath());
					// The same containment test as for downloads keeps deletion inside the base
					// directory.
					if (!isInsideDirectory(base, file)) {
						log("Skipped mod object outside of the base directory:", object.getTargetPath());
						continue;
					}
					if (file.exists()) {
						file.delete();
					}
				}
			} /* else do nothing with files */

		} else {
			log("Can not remove mod from index. Not found: " + mod.getID());
		}
	}
}
