/* Stand-in for the host platform (stubs/): not the host's code. */
package kd.bos.entity.datamodel.events;

public class LoadDataEventArgs {
    private final Object pkValue;

    public LoadDataEventArgs(Object pkValue) { this.pkValue = pkValue; }

    public Object getPkValue() { return pkValue; }
}
