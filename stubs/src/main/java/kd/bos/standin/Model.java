// Stand-in for the host platform: the data model of a view, over one DynamicObject of the form's entity.
package kd.bos.standin;

import java.math.BigDecimal;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.datamodel.RowDataEntity;
import kd.bos.entity.datamodel.events.AfterAddRowEventArgs;
import kd.bos.entity.datamodel.events.ChangeData;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.form.plugin.IFormPlugin;
import kd.bos.servicehelper.BusinessDataServiceHelper;

public class Model implements IDataModel {
    private final View view;
    private final String entity;
    private final EntityDef def;
    /** field or entry key -> key of the entry holding it (null = header). */
    private final Map<String, String> holder = new HashMap<>();
    private final Map<String, FieldDef> fields = new HashMap<>();
    private final Map<String, Integer> current = new HashMap<>();
    private DynamicObject data;
    private int init;

    Model(View view, String entity) {
        this.view = view;
        this.entity = entity;
        this.def = entity == null ? null : Meta.entity(entity);
        if (def != null) {
            index(def.fields, null);
        }
    }

    private void index(Map<String, FieldDef> defs, String entry) {
        for (FieldDef f : defs.values()) {
            holder.put(f.name, entry);
            fields.put(f.name, f);
            if (f.entry != null) {
                index(f.entry, f.name);
            }
        }
    }

    public String getEntityKey() { return entity; }
    public EntityDef getEntityDef() { return def; }
    /** The definition of a field or entry of this model's entity, or null. */
    public FieldDef field(String key) { return fields.get(key); }
    /** The entry holding a field (null for header fields and unknown keys). */
    public String entryOf(String key) { return holder.get(key); }

    void createNew() {
        data = def == null ? null : BusinessDataServiceHelper.newDynamicObject(entity);
        current.clear();
        // an entry whose definition gives "default": n starts with n rows
        for (FieldDef f : def == null ? Collections.<FieldDef>emptyList() : def.fields.values()) {
            for (int i = 0; f.entry != null && f.dflt instanceof Number && i < ((Number) f.dflt).intValue(); i++) {
                data.getDynamicObjectCollection(f.name).addNew();
            }
        }
    }

    void load(DynamicObject obj) {
        data = obj;
        current.clear();
    }

    @Override public DynamicObject getDataEntity() { return data; }
    @Override public DynamicObject getDataEntity(boolean includeEntries) { return data; }
    @Override public MainEntityType getDataEntityType() { return def == null ? null : Meta.type(entity); }
    @Override public void beginInit() { init++; }
    @Override public void endInit() { init = Math.max(0, init - 1); }

    private DynamicObject row(String key, int row) {
        String entry = holder.get(key);
        if (entry == null) {
            return data;
        }
        DynamicObjectCollection rows = getEntryEntity(entry);
        int r = row < 0 ? getEntryCurrentRowIndex(entry) : row;
        return rows == null || r < 0 || r >= rows.size() ? null : rows.get(r);
    }

    @Override public Object getValue(String key) { return getValue(key, -1); }

    @Override
    public Object getValue(String key, int row) {
        DynamicObject o = data == null ? null : row(key, row);
        return o == null ? null : o.get(key);
    }

    @Override public void setValue(String key, Object value) { setValue(key, value, -1); }

    @Override
    public void setValue(String key, Object value, int row) {
        String entry = holder.get(key);
        int r = entry == null ? 0 : (row < 0 ? getEntryCurrentRowIndex(entry) : row);
        DynamicObject o = row(key, r);
        if (o == null) {
            throw new IllegalStateException("No row " + r + " in entry " + entry + " for field " + key);
        }
        Object old = o.get(key);
        o.set(key, value);
        Object now = o.get(key);
        if (init == 0 && !same(old, now)) {
            IDataEntityProperty prop = o.getDataEntityType().getProperty(key);
            PropertyChangedArgs args = new PropertyChangedArgs(prop, new ChangeData[]{new ChangeData(o, r, old, now)});
            for (IFormPlugin p : view.plugins()) {
                p.propertyChanged(args);
            }
        }
    }

    private static boolean same(Object a, Object b) {
        if (a == b) {
            return true;
        }
        if (a == null || b == null) {
            return false;
        }
        if (a instanceof DynamicObject && b instanceof DynamicObject) {
            return String.valueOf(((DynamicObject) a).getPkValue()).equals(String.valueOf(((DynamicObject) b).getPkValue()));
        }
        if (a instanceof BigDecimal && b instanceof BigDecimal) {
            return ((BigDecimal) a).compareTo((BigDecimal) b) == 0;
        }
        return Objects.equals(a, b);
    }

    @Override
    public DynamicObjectCollection getEntryEntity(String entryKey) {
        if (data == null) {
            return null;
        }
        String parent = holder.get(entryKey);
        if (parent == null) {
            return data.getDynamicObjectCollection(entryKey);
        }
        DynamicObject p = row(entryKey, -1);
        return p == null ? null : p.getDynamicObjectCollection(entryKey);
    }

    @Override
    public int getEntryCurrentRowIndex(String entryKey) {
        DynamicObjectCollection rows = getEntryEntity(entryKey);
        int size = rows == null ? 0 : rows.size();
        Integer r = current.get(entryKey);
        if (r == null) {
            return size > 0 ? 0 : -1;
        }
        return Math.min(r, size - 1);
    }

    @Override public void setEntryCurrentRowIndex(String entryKey, int row) { current.put(entryKey, row); }

    @Override
    public int createNewEntryRow(String entryKey) {
        int row = batchCreateNewEntryRow(entryKey, 1)[0];
        current.put(entryKey, row);
        return row;
    }

    @Override
    public int[] batchCreateNewEntryRow(String entryKey, int count) {
        DynamicObjectCollection rows = getEntryEntity(entryKey);
        int[] idx = new int[count];
        RowDataEntity[] added = new RowDataEntity[count];
        for (int i = 0; i < count; i++) {
            DynamicObject o = rows.addNew();
            idx[i] = rows.size() - 1;
            added[i] = new RowDataEntity(idx[i], o);
        }
        if (count > 0 && init == 0) {
            AfterAddRowEventArgs args = new AfterAddRowEventArgs(this, property(entryKey), added);
            for (IFormPlugin p : view.plugins()) {
                p.afterAddRow(args);
            }
        }
        return idx;
    }

    /** The property of a field or entry (looked up on its current row's type, else on the entity type). */
    public IDataEntityProperty property(String key) {
        DynamicObject o = data == null ? null : row(key, -1);
        if (o != null) {
            return o.getDataEntityType().getProperty(key);
        }
        return def == null ? null : Meta.type(entity).findProperty(key);
    }

    @Override public void deleteEntryRow(String entryKey, int row) { deleteEntryRows(entryKey, new int[]{row}); }

    @Override
    public void deleteEntryRows(String entryKey, int[] rowIndexes) {
        DynamicObjectCollection rows = getEntryEntity(entryKey);
        if (rows == null) {
            return;
        }
        int[] sorted = rowIndexes.clone();
        Arrays.sort(sorted);
        for (int i = sorted.length - 1; i >= 0; i--) {
            if (sorted[i] >= 0 && sorted[i] < rows.size()) {
                rows.remove(sorted[i]);
            }
        }
        view.clearRows(entryKey);
    }

    @Override
    public void deleteEntryData(String entryKey) {
        DynamicObjectCollection rows = getEntryEntity(entryKey);
        if (rows != null) {
            rows.clear();
        }
        current.remove(entryKey);
        view.clearRows(entryKey);
    }

    /**
     * This stub does nothing, and the rows argument is ignored; getEntryEntity here always reads
     * the collections straight from the data object, so no cached copy exists to refresh. The
     * platform's model instead refreshes its cached entry rows from the given collection.
     */
    @Override public void updateEntryCache(DynamicObjectCollection rows) { }
    /**
     * This stub does nothing, so entry rows with no data stay in place. The platform's model
     * removes such empty rows from the entries.
     */
    @Override public void clearNoDataRow() { }
}
