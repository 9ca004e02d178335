/* Stand-in for the host platform (stubs/): not the host's code. */
package kd.bos.entity.datamodel.events;

public class BizDataEventArgs {
}
