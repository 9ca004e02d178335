/* Stand-in for the host platform (stubs/): not the host's code. */
package kd.bos.cache;

import java.io.InputStream;

public interface TempFileCache {
    String saveAsUrl(String name, InputStream in, int timeout);
}
