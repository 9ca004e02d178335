/* Stand-in for the host platform (stubs/): not the host's code. */
package kd.bos.cache;

import java.io.InputStream;

public interface TempFileCache {
    default String saveAsUrl(String p0, InputStream p1, int p2) { /*STUB*/ throw new UnsupportedOperationException(); }
}
