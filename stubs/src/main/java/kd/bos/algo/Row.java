/* Stand-in for the host platform (stubs/): not the host's code. */
package kd.bos.algo;

public interface Row {
    Object get(String field);
    Integer getInteger(String field);
    Long getLong(String field);
    String getString(String field);
}
