/* Stand-in for the host platform (stubs/): not the host's code. */
package kd.bos.cache;


public abstract class CacheFactory {
    public CacheFactory() { }
    public static CacheFactory getCommonCacheFactory() { /*STUB*/ throw new UnsupportedOperationException(); }
    public TempFileCache getTempFileCache() { /*STUB*/ throw new UnsupportedOperationException(); }
}
