/*
 * Holds one version's id, release type, subtypes, jar, main class and modpack index, with getters
 * that fill in defaults. resolve() walks the inheritsFrom chain through the VersionManager and
 * merges missing values from each parent. Versions compare and hash by id alone.
 */
package net.minecraft.launcher.versions;

import com.talvorio.mlauncher.managers.VersionManager;

import java.io.IOException;
import java.util.Collections;
import java.util.List;
import java.util.Objects;

import net.minecraft.launcher.updater.VersionSyncInfo;

public class CompleteVersion {
	private String id;
	private ReleaseType type;
	private List<ReleaseType.SubType> subtypes;
	private String inheritsFrom;
	private String jar;
	private String modpack;
	private String mainClass;

	/**
	 * Leaves every field null, so getSubTypes gives an empty list and getJar gives the id.
	 */
	private CompleteVersion() {
	}

	public CompleteVersion(String id, ReleaseType type, String jar, String mainClass, String modpack) {
		this.id = id;
		this.type = type;
		this.jar = jar;
		this.mainClass = mainClass;
		this.modpack = modpack;
	}

	public String getID() {
		return id;
	}

	public ReleaseType getReleaseType() {
		return type;
	}

	public List<ReleaseType.SubType> getSubTypes() {
		return subtypes != null ? subtypes : Collections.<ReleaseType.SubType>emptyList();
	}

	/** The client jar's name: {@code jar}, or the id when no jar is set. */
	public String getJar() {
		return jar != null ? jar : id;
	}

	public String getModpackIndex() {
		return modpack;
	}

	public String getMainClass() {
		return mainClass;
	}

	/**
	 * Merges the inheritsFrom chain: a missing jar or main class comes from the resolved parent.
	 * Returns this when nothing is inherited, else a copy without inheritsFrom.
	 */
	public CompleteVersion resolve(VersionManager vm, boolean includeRemote) throws IOException {
		if (inheritsFrom == null) {
			return this;
		}

		final VersionSyncInfo parentInfo = vm.getVersionSyncInfo(inheritsFrom, includeRemote);
		if (parentInfo == null) {
			throw new IOException("Parent version " + inheritsFrom + " of " + id + " not found");
		}
		// The parent is resolved first, so values pass down the whole chain: if A has no jar and
		// inherits B, and B has no jar and inherits C with jar "1.7.10", then A gets "1.7.10".
		final CompleteVersion parent = parentInfo.getCompleteVersion(false).resolve(vm, includeRemote);

		final CompleteVersion result = new CompleteVersion(id, type, jar != null ? jar : parent.getJar(),
		        mainClass != null ? mainClass : parent.getMainClass(), modpack);
		// Subtypes, type and modpack index come from this version only, never from the parent.
		result.subtypes = subtypes;
		return result;
	}

	@Override
	public boolean equals(Object o) {
		// Only the id counts, so a local and a remote copy of one id, or a resolved and an
		// unresolved one, are equal.
		return o instanceof CompleteVersion && Objects.equals(id, ((CompleteVersion) o).id);
	}

	@Override
	public int hashCode() {
		return Objects.hashCode(id);
	}

	@Override
	public String toString() {
		return id;
	}
}
