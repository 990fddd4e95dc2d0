// Stand-in for the host platform: the data model of a view (kd.bos.standin.Model implements it).
package kd.bos.entity.datamodel;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.entity.MainEntityType;

public interface IDataModel {
    DynamicObject getDataEntity();
    DynamicObject getDataEntity(boolean includeEntries);
    MainEntityType getDataEntityType();
    Object getValue(String key);
    Object getValue(String key, int row);
    void setValue(String key, Object value);
    void setValue(String key, Object value, int row);
    void beginInit();
    void endInit();
    DynamicObjectCollection getEntryEntity(String entryKey);
    int getEntryCurrentRowIndex(String entryKey);
    void setEntryCurrentRowIndex(String entryKey, int row);
    int createNewEntryRow(String entryKey);
    int[] batchCreateNewEntryRow(String entryKey, int count);
    void deleteEntryRow(String entryKey, int row);
    void deleteEntryRows(String entryKey, int[] rows);
    void deleteEntryData(String entryKey);
    void updateEntryCache(DynamicObjectCollection rows);
    void clearNoDataRow();
}
