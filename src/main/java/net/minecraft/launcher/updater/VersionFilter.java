package net.minecraft.launcher.updater;

import java.util.Arrays;
import java.util.EnumSet;
import java.util.Set;

import net.minecraft.launcher.versions.CompleteVersion;
import net.minecraft.launcher.versions.ReleaseType;

/** Passes a version whose type is one of the given types and that has any of the given subtypes. An empty set passes all. */
public class VersionFilter {
	public enum Compare {
		ANY
	}

	private final Set<ReleaseType> types = EnumSet.noneOf(ReleaseType.class);
	private final Set<ReleaseType.SubType> subTypes = EnumSet.noneOf(ReleaseType.SubType.class);

	public VersionFilter onlyForType(ReleaseType... types) {
		this.types.addAll(Arrays.asList(types));
		return this;
	}

	/** ANY, the only comparison, passes a version having at least one of the subtypes. */
	public VersionFilter onlyForType(Compare compare, ReleaseType.SubType... subTypes) {
		this.subTypes.addAll(Arrays.asList(subTypes));
		return this;
	}

	public boolean satisfies(CompleteVersion version) {
		if (!types.isEmpty() && !types.contains(version.getReleaseType())) {
			return false;
		}
		if (subTypes.isEmpty()) {
			return true;
		}
		for (final ReleaseType.SubType subType : version.getSubTypes()) {
			if (subTypes.contains(subType)) {
				return true;
			}
		}
		return false;
	}
}
