/*
 * Builds one shared Gson that writes Path, Instant and Duration values as their toString text and
 * reads them back by passing the JSON string to Path.of, Instant.parse or Duration.parse. All
 * three share the same adapter factory below.
 */
package edu.nornedor.raven.core.json;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;
import java.nio.file.Path;
import java.time.Duration;
import java.time.Instant;
import java.util.function.Function;

/** The Gson of Raven, writing paths, instants and durations as strings. */
public final class RavenGson {
    /**
     * The hierarchy registration also matches subclasses of Path, and concrete path objects are
     * such subclasses; the other two registrations match their exact type only.
     */
    private static final Gson GSON = new GsonBuilder()
            .registerTypeHierarchyAdapter(Path.class, adapter(Path::of))
            .registerTypeAdapter(Instant.class, adapter(Instant::parse))
            .registerTypeAdapter(Duration.class, adapter(Duration::parse))
            .create();

    /** The shared Gson. */
    public static Gson getGson() {
        return GSON;
    }

    private static <T> TypeAdapter<T> adapter(Function<String, T> parse) {
        // nullSafe wraps the adapter, so a JSON null reads as null and a null value writes as
        // null, without reaching parse or toString.
        return new TypeAdapter<T>() {
            @Override
            public void write(JsonWriter out, T value) throws IOException {
                out.value(value.toString());
            }

            @Override
            public T read(JsonReader in) throws IOException {
                return parse.apply(in.nextString());
            }
        }.nullSafe();
    }
}
