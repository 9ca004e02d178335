/* Stand-in for the host platform (stubs/): not the host's code. */
package kd.bos.entity.datamodel;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.entity.MainEntityType;

public interface IDataModel {
    int[] batchCreateNewEntryRow(String entry, int count);
    void beginInit();
    int createNewEntryRow(String entry);
    void deleteEntryData(String entry);
    void deleteEntryRow(String entry, int row);
    void endInit();
    DynamicObject getDataEntity();
    DynamicObject getDataEntity(boolean includeEntry);
    MainEntityType getDataEntityType();
    int getEntryCurrentRowIndex(String entry);
    DynamicObjectCollection getEntryEntity(String entry);
    int getEntryRowCount(String entry);
    DynamicObject getEntryRowEntity(String entry, int row);
    Object getValue(String key);
    Object getValue(String key, int row);
    void insertEntryRow(String entry, int row);
    void putContextVariable(String key, Object value);
    void setDataChanged(boolean changed);
    void setValue(String key, Object value);
    void setValue(String key, Object value, int row);
    void updateCache();
}
