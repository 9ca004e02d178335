/* Stand-in for the host platform (stubs/): not the host's code. */
package kd.bos.entity.datamodel;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.entity.MainEntityType;

public interface IDataModel {
    default int[] batchCreateNewEntryRow(String p0, int p1) { /*STUB*/ throw new UnsupportedOperationException(); }
    default void beginInit() { /*STUB*/ }
    default int createNewEntryRow(String p0) { /*STUB*/ throw new UnsupportedOperationException(); }
    default void deleteEntryData(String p0) { /*STUB*/ }
    default void deleteEntryRow(String p0, int p1) { /*STUB*/ }
    default void endInit() { /*STUB*/ }
    default DynamicObject getDataEntity() { /*STUB*/ throw new UnsupportedOperationException(); }
    default DynamicObject getDataEntity(boolean p0) { /*STUB*/ throw new UnsupportedOperationException(); }
    default MainEntityType getDataEntityType() { /*STUB*/ throw new UnsupportedOperationException(); }
    default int getEntryCurrentRowIndex(String p0) { /*STUB*/ throw new UnsupportedOperationException(); }
    default DynamicObjectCollection getEntryEntity(String p0) { /*STUB*/ throw new UnsupportedOperationException(); }
    default int getEntryRowCount(String p0) { /*STUB*/ throw new UnsupportedOperationException(); }
    default DynamicObject getEntryRowEntity(String p0, int p1) { /*STUB*/ throw new UnsupportedOperationException(); }
    default Object getValue(String p0) { /*STUB*/ throw new UnsupportedOperationException(); }
    default Object getValue(String p0, int p1) { /*STUB*/ throw new UnsupportedOperationException(); }
    default void insertEntryRow(String p0, int p1) { /*STUB*/ }
    default void putContextVariable(String p0, Object p1) { /*STUB*/ }
    default void setDataChanged(boolean p0) { /*STUB*/ }
    default void setValue(String p0, Object p1) { /*STUB*/ }
    default void setValue(String p0, Object p1, int p2) { /*STUB*/ }
    default void updateCache() { /*STUB*/ }
}
