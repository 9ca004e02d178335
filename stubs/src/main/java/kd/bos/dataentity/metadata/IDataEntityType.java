/* Stand-in for the host platform (stubs/): not the host's code. */
package kd.bos.dataentity.metadata;

public interface IDataEntityType {
    String getAlias();
    Object getModifyTimeProperty();
    String getName();
}
