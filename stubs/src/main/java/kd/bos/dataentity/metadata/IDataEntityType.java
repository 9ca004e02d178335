/* Stand-in for the host platform (stubs/): not the host's code. */
package kd.bos.dataentity.metadata;


public interface IDataEntityType {
    default String getAlias() { /*STUB*/ throw new UnsupportedOperationException(); }
    default Object getModifyTimeProperty() { /*STUB*/ throw new UnsupportedOperationException(); }
}
