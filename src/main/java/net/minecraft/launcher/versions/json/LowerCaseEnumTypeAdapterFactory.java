/*
 * For each enum type Gson asks about, builds a map from lower-cased constant name to constant,
 * which the returned adapter uses for both directions; any other type gets null, so Gson falls
 * back to its other factories.
 */
package net.minecraft.launcher.versions.json;

import com.google.gson.Gson;
import com.google.gson.TypeAdapter;
import com.google.gson.TypeAdapterFactory;
import com.google.gson.reflect.TypeToken;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/** Writes enum constants as lower-case strings and reads them back; an unknown name reads as null. */
public class LowerCaseEnumTypeAdapterFactory implements TypeAdapterFactory {
	@Override
	public <T> TypeAdapter<T> create(Gson gson, TypeToken<T> type) {
		final Class<? super T> rawType = type.getRawType();
		if (!rawType.isEnum()) {
			return null;
		}

		final Map<String, T> constants = new HashMap<String, T>();
		for (final Object constant : rawType.getEnumConstants()) {
			@SuppressWarnings("unchecked")
			final T value = (T) constant;
			constants.put(toLowerCase(constant), value);
		}

		return new TypeAdapter<T>() {
			@Override
			public void write(JsonWriter out, T value) throws IOException {
				if (value == null) {
					out.nullValue();
				} else {
					out.value(toLowerCase(value));
				}
			}

			@Override
			public T read(JsonReader in) throws IOException {
				if (in.peek() == JsonToken.NULL) {
					in.nextNull();
					return null;
				}
				// The lookup is exact, so RELEASE or Release in the JSON finds nothing and reads
				// as null.
				return constants.get(in.nextString());
			}
		};
	}

	private static String toLowerCase(Object constant) {
		return ((Enum<?>) constant).name().toLowerCase(Locale.ROOT);
	}
}
