/* Stand-in for the host platform (stubs/): not the host's code. */
package kd.bos.entity.datamodel.events;

import java.util.function.Predicate;

public class BeforeBatchFillEntryArgs {
    public BeforeBatchFillEntryArgs() { }
    public Predicate<BatchFillRowItem> getPredicate() { /*STUB*/ throw new UnsupportedOperationException(); }
    public void setPredicate(Predicate<BatchFillRowItem> p0) { /*STUB*/ }
}
