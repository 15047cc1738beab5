/*
 * Holds the Gson instance used for version JSON and the local version list built on the default
 * working folder. It also fetches the remote list. fetchRemote downloads versions.json from the
 * version repository on every call and returns its versions array; nothing is cached here.
 */
package com.talvorio.mlauncher.managers;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.talvorio.mlauncher.repository.Repository;
import com.talvorio.util.MinecraftUtil;

import java.io.IOException;
import java.util.List;

import net.minecraft.launcher.updater.LocalVersionList;
import net.minecraft.launcher.versions.CompleteVersion;
import net.minecraft.launcher.versions.json.LowerCaseEnumTypeAdapterFactory;

/** The local version list and the remote one at {VERSION_REPO}versions.json. */
public class VersionLists {
	private final Gson gson;
	private final LocalVersionList local;

	public VersionLists(ComponentManager manager) {
		final GsonBuilder builder = new GsonBuilder();
		builder.registerTypeAdapterFactory(new LowerCaseEnumTypeAdapterFactory());
		// Pretty printing only changes how this Gson writes JSON, not how it reads it.
		builder.setPrettyPrinting();
		gson = builder.create();

		local = new LocalVersionList(MinecraftUtil.getDefaultWorkingDirectory(), gson);
	}

	public LocalVersionList getLocal() {
		return local;
	}

	public List<CompleteVersion> fetchRemote() throws IOException {
		// Throws IOException when the fetch fails; a body without a versions key gives null.
		return gson.fromJson(Repository.VERSION_REPO.getUrl("versions.json"), RemoteList.class).versions;
	}

	private static class RemoteList {
		private List<CompleteVersion> versions;
	}
}
