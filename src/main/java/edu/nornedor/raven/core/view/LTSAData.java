/*
 * Reads and writes the fixed start of a .ravenltsa file. That start is a length-prefixed
 * "RAVENLTSA" tag, an int version, then an int byte count followed by that many bytes of UTF-8
 * JSON describing the LTSA. The per-frame values follow and are handled by the caller. A reader
 * must call checkVersion before readHeader on the same stream, matching the order in which
 * writeHeader writes the parts.
 */
package edu.nornedor.raven.core.view;

import edu.nornedor.raven.core.audio.SignalSource;
import edu.nornedor.raven.core.exception.DataVersionException;
import edu.nornedor.raven.core.json.RavenGson;

import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;

/** The .ravenltsa file format: a "RAVENLTSA" tag, a version number, a JSON header, then the values by frame. */
public final class LTSAData {
    private static final String MAGIC = "RAVENLTSA";
    /**
     * Holds the same bytes that writeUTF produces for the ASCII tag: a two-byte length, 9, then
     * the nine characters. This lets the check compare the first 11 bytes of the file directly.
     */
    private static final byte[] MAGIC_UTF = ByteBuffer.allocate(MAGIC.length() + 2).putShort((short) MAGIC.length())
            .put(MAGIC.getBytes(StandardCharsets.US_ASCII)).array();

    /** File format versions: version 1 stores the values as doubles, version 2 as floats. */
    public enum DataVersion {
        VERSION_1, VERSION_2
    }

    /** What the JSON header holds. */
    record Header(LtsaParams params, SignalSource signal, long frames, int bins) {
    }

    private LTSAData() {
    }

    /** Checks that a file is an LTSA of the given version. */
    public static void checkVersion(Path file, DataVersion version) throws DataVersionException, IOException {
        try (DataInputStream in = open(file)) {
            checkVersion(in, version);
        }
    }

    static DataInputStream open(Path file) throws IOException {
        return new DataInputStream(new BufferedInputStream(Files.newInputStream(file)));
    }

    static void checkVersion(DataInputStream in, DataVersion version) throws DataVersionException, IOException {
        if (!Arrays.equals(in.readNBytes(MAGIC_UTF.length), MAGIC_UTF)) {
            throw new DataVersionException("Not a Raven LTSA file");
        }
        int found = in.readInt();
        // The stored version is the enum ordinal plus one, so VERSION_1 is 1 and VERSION_2 is 2.
        // Reordering or inserting constants would change which files match.
        if (found != version.ordinal() + 1) {
            throw new DataVersionException("LTSA data version " + found + ", expected " + (version.ordinal() + 1));
        }
    }

    static Header readHeader(DataInputStream in) throws IOException {
        return RavenGson.getGson().fromJson(new String(in.readNBytes(in.readInt()), StandardCharsets.UTF_8),
                Header.class);
    }

    /**
     * writeHeader writes the parts in the order that checkVersion and readHeader read them.
     * Writing the values after it is left to the caller.
     */
    static void writeHeader(DataOutputStream out, DataVersion version, Header header) throws IOException {
        out.writeUTF(MAGIC);
        out.writeInt(version.ordinal() + 1);
        byte[] json = RavenGson.getGson().toJson(header).getBytes(StandardCharsets.UTF_8);
        out.writeInt(json.length);
        out.write(json);
    }
}
