/* Stand-in for the host platform (stubs/): not the host's code. */
package kd.bos.servicehelper;

public class ISVInfo {
    private final String id;

    public ISVInfo(String id) {
        this.id = id;
    }

    public String getId() {
        return id;
    }
}
