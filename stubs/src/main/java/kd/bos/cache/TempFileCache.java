// Stand-in for the host platform: temp-file cache; saveAsUrl writes a temp file and returns its URL.
package kd.bos.cache;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;

public class TempFileCache {

    /** Saves the data as a temp file named after name; the timeout (ms) is not enforced. */
    public String saveAsUrl(String name, byte[] data, int timeout) {
        try {
            Path dir = Files.createTempDirectory("tempfile");
            Path file = Files.write(dir.resolve(name), data);
            file.toFile().deleteOnExit();
            dir.toFile().deleteOnExit();
            return file.toUri().toString();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }
}
