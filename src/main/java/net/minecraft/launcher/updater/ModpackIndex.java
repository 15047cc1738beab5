/*
 * Models a modpack index: the mods it lists and the files, called objects, that those mods
 * install. Each object is keyed by its target path, so adding an object for a path already present
 * replaces the old one. The nested serializer converts the index to and from JSON for Gson,
 * reading the fields directly. clone yields an index whose objects can have their mod id changed
 * without touching the source.
 */
package net.minecraft.launcher.updater;

import com.google.gson.JsonArray;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

/** A modpack's mods and the files they bring, keyed by target path. */
public class ModpackIndex implements Cloneable {
	private String id;
	/**
	 * Mods are kept in order and may repeat; removeMod drops the first entry equal by id and
	 * title.
	 */
	private List<PartialMod> mods = new ArrayList<PartialMod>();
	/**
	 * The insertion order of target paths is the order serialize writes the objects in.
	 */
	private Map<String, ModpackObject> objects = new LinkedHashMap<String, ModpackObject>();

	public ModpackIndex() {
	}

	public ModpackIndex(String id) {
		this.id = id;
	}

	public String getId() {
		return id;
	}

	/**
	 * Returns the live list, so changes a caller makes show up in the index.
	 */
	public List<PartialMod> getMods() {
		return mods;
	}

	public void addMod(PartialMod mod) {
		mods.add(mod);
	}

	public void removeMod(PartialMod mod) {
		mods.remove(mod);
	}

	/** A new set on each call, so callers may change the index while iterating it. */
	public Set<ModpackObject> getUniqueObjects() {
		// Equality is path plus hash, and the map holds at most one object per path, so the set
		// keeps every object; its order is not the insertion order.
		return new HashSet<ModpackObject>(objects.values());
	}

	public void addObject(ModpackObject object) {
		objects.put(object.getTargetPath(), object);
	}

	public void removeObject(ModpackObject object) {
		// Removal goes by target path alone, so it drops whatever object now sits at that path,
		// even one with another hash.
		objects.remove(object.getTargetPath());
	}

	public boolean hasObjects() {
		return !objects.isEmpty();
	}

	/** Deep copy: the objects are cloned too. */
	@Override
	public ModpackIndex clone() {
		final ModpackIndex result = new ModpackIndex(id);
		// Mod entries are shared rather than copied; PartialMod's fields are final, so neither
		// copy can change them.
		result.mods.addAll(mods);
		for (final ModpackObject object : objects.values()) {
			result.addObject(object.clone());
		}
		return result;
	}

	public static class ModpackObject implements Cloneable {
		private final String targetPath;
		private final String hash;
		private final long size;
		/**
		 * Zero means no owning mod: serialize leaves it out, and deserialize reads a missing mod
		 * key back as zero.
		 */
		private int modId;

		public ModpackObject(String targetPath, String hash, long size, int modId) {
			this.targetPath = targetPath;
			this.hash = hash;
			this.size = size;
			this.modId = modId;
		}

		public String getTargetPath() {
			return targetPath;
		}

		public String getHash() {
			return hash;
		}

		public long getSize() {
			return size;
		}

		public int getModId() {
			return modId;
		}

		public void setModId(int modId) {
			this.modId = modId;
		}

		@Override
		public boolean equals(Object o) {
			if (!(o instanceof ModpackObject)) {
				return false;
			}
			final ModpackObject other = (ModpackObject) o;
			// Size and mod id are left out, so the same file claimed by two mods counts as one
			// object.
			return Objects.equals(targetPath, other.targetPath) && Objects.equals(hash, other.hash);
		}

		@Override
		public int hashCode() {
			return Objects.hash(targetPath, hash);
		}

		@Override
		public ModpackObject clone() {
			return new ModpackObject(targetPath, hash, size, modId);
		}

		@Override
		public String toString() {
			return targetPath + " (" + hash + ")";
		}
	}

	public static class PartialMod {
		private final int id;
		private final String title;

		public PartialMod(int id, String title) {
			this.id = id;
			this.title = title;
		}

		public int getId() {
			return id;
		}

		public String getTitle() {
			return title;
		}

		@Override
		public boolean equals(Object o) {
			if (!(o instanceof PartialMod)) {
				return false;
			}
			final PartialMod other = (PartialMod) o;
			return id == other.id && Objects.equals(title, other.title);
		}

		@Override
		public int hashCode() {
			return Objects.hash(id, title);
		}
	}

	/**
	 * {"id": "MyPack", "mods": [{"id": 3, "title": "Foo"}], "objects": {"mods/foo.jar": {"hash": "..",
	 * "size": 1234, "mod": 3}}}; id, mods and an object's mod are optional.
	 */
	public static class ModpackIndexSerializer implements JsonSerializer<ModpackIndex>, JsonDeserializer<ModpackIndex> {
		@Override
		public ModpackIndex deserialize(JsonElement json, Type type, JsonDeserializationContext context)
				throws JsonParseException {
			final JsonObject root = json.getAsJsonObject();
			// A missing id gives a null id, which serialize then leaves out again.
			final ModpackIndex index = new ModpackIndex(root.has("id") ? root.get("id").getAsString() : null);

			if (root.has("mods")) {
				for (final JsonElement element : root.getAsJsonArray("mods")) {
					final JsonObject mod = element.getAsJsonObject();
					final String title = mod.has("title") ? mod.get("title").getAsString() : null;
					// A mod's id is required: without it, get returns null and the call throws
					// NullPointerException.
					index.addMod(new PartialMod(mod.get("id").getAsInt(), title));
				}
			}

			if (root.has("objects")) {
				for (final Map.Entry<String, JsonElement> entry : root.getAsJsonObject("objects").entrySet()) {
					final JsonObject object = entry.getValue().getAsJsonObject();
					// Hash and size are required the same way; only mod may be absent.
					final int modId = object.has("mod") ? object.get("mod").getAsInt() : 0;
					index.addObject(new ModpackObject(entry.getKey(), object.get("hash").getAsString(),
							object.get("size").getAsLong(), modId));
				}
			}

			return index;
		}

		@Override
		public JsonElement serialize(ModpackIndex index, Type type, JsonSerializationContext context) {
			final JsonObject root = new JsonObject();
			if (index.id != null) {
				root.addProperty("id", index.id);
			}

			final JsonArray mods = new JsonArray();
			for (final PartialMod mod : index.mods) {
				final JsonObject object = new JsonObject();
				object.addProperty("id", mod.getId());
				object.addProperty("title", mod.getTitle());
				mods.add(object);
			}
			// mods and objects are written even when empty, so the output always has both keys.
			root.add("mods", mods);

			final JsonObject objects = new JsonObject();
			for (final ModpackObject object : index.objects.values()) {
				final JsonObject value = new JsonObject();
				value.addProperty("hash", object.getHash());
				value.addProperty("size", object.getSize());
				// Only a positive mod id is written, so zero or a negative id reads back as zero.
				if (object.getModId() > 0) {
					value.addProperty("mod", object.getModId());
				}
				objects.add(object.getTargetPath(), value);
			}
			root.add("objects", objects);

			return root;
		}
	}
}
