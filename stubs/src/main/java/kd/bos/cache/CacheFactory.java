/* Stand-in for the host platform (stubs/): not the host's code. */
package kd.bos.cache;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import kd.bos.stub.Host;

public class CacheFactory {
    private static final CacheFactory COMMON = new CacheFactory();

    public static CacheFactory getCommonCacheFactory() {
        return COMMON;
    }

    /** Saves to a file under the setting "files.dir" and answers its file: URL. */
    public TempFileCache getTempFileCache() {
        return (name, in, timeout) -> {
            try {
                Path dir = Files.createDirectories(Paths.get(Host.setting("files.dir", System.getProperty("java.io.tmpdir"))));
                Path file = dir.resolve(Paths.get(name).getFileName());
                Files.copy(in, file, StandardCopyOption.REPLACE_EXISTING);
                String url = file.toUri().toString();
                Host.record("TempFileCache.saveAsUrl(" + name + ") -> " + url);
                return url;
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
        };
    }
}
