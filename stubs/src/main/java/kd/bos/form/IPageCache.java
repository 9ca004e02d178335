/* Stand-in for the host platform (stubs/): not the host's code. */
package kd.bos.form;

public interface IPageCache {
    String get(String key);
    void put(String key, String value);
}
