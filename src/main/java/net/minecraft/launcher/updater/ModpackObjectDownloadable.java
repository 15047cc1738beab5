/*
 * Downloads one modpack object: the URL comes from the object's hash in the modpack repository,
 * the gzip is saved next to the destination with a .gz suffix, and ModpackManager.decompress
 * unpacks it to the target path, checking the result against the hash.
 */
package net.minecraft.launcher.updater;

import com.talvorio.mlauncher.downloader.Downloadable;
import com.talvorio.mlauncher.managers.ModpackManager;
import com.talvorio.mlauncher.repository.Repository;

import java.io.File;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;

/** Fetches the gzip of a modpack object and unpacks it to the object's target path. */
public class ModpackObjectDownloadable extends Downloadable {
	private final ModpackIndex.ModpackObject object;

	public ModpackObjectDownloadable(ModpackIndex.ModpackObject object, File baseDirectory) {
		super(getObjectURL(object), new File(baseDirectory, object.getTargetPath()));
		this.object = object;
	}

	private static URL getObjectURL(ModpackIndex.ModpackObject object) {
		try {
			return Repository.MODPACK_REPO.getURL("objects/" + object.getHash() + ".gz");
		} catch (final MalformedURLException e) {
			throw new IllegalArgumentException(e);
		}
	}

	@Override
	public void download() throws IOException {
		final File temp = new File(getDestination().getPath() + ".gz");
		try {
			download(temp);
			ModpackManager.decompress(temp, getDestination(), object.getHash());
		} finally {
			// The .gz file is removed whether the download and unpacking succeeded or failed.
			temp.delete();
		}
	}
}
