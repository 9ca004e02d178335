/* Stand-in for the host platform (stubs/): not the host's code. */
package kd.bos.algo;


public interface Row {
    default Object get(String p0) { /*STUB*/ throw new UnsupportedOperationException(); }
    default Integer getInteger(String p0) { /*STUB*/ throw new UnsupportedOperationException(); }
    default Long getLong(String p0) { /*STUB*/ throw new UnsupportedOperationException(); }
    default String getString(String p0) { /*STUB*/ throw new UnsupportedOperationException(); }
}
