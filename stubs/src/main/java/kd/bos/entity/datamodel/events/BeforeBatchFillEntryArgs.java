/* Stand-in for the host platform (stubs/): not the host's code. */
package kd.bos.entity.datamodel.events;

import java.util.function.Predicate;

public class BeforeBatchFillEntryArgs {
    private Predicate<BatchFillRowItem> predicate = x -> true;

    public Predicate<BatchFillRowItem> getPredicate() { return predicate; }
    public void setPredicate(Predicate<BatchFillRowItem> predicate) { this.predicate = predicate; }
}
