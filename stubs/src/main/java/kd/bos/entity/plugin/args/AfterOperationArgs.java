/* Stand-in for the host platform (stubs/): not the host's code. */
package kd.bos.entity.plugin.args;

import java.util.List;
import kd.bos.entity.ExtendedDataEntity;

public class AfterOperationArgs {
    public AfterOperationArgs() { }
    public List<ExtendedDataEntity> getSelectedRows() { /*STUB*/ throw new UnsupportedOperationException(); }
}
