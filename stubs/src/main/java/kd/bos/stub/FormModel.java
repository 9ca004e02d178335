/* Stand-in for the host platform (stubs/): not the host's code. */
package kd.bos.stub;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.datamodel.events.ChangeData;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;

/** The data of a view: header and entry rows; a change outside beginInit/endInit tells the plug-ins. */
public class FormModel implements IDataModel {
    private final MainEntityType type;
    private final FormView view;
    private final Map<String, Integer> currentRows = new HashMap<>();
    private final Map<String, Object> context = new HashMap<>();
    private DynamicObject data;
    private int init;
    private boolean changed;

    public FormModel(MainEntityType type, FormView view) {
        this.type = type;
        this.view = view;
        this.data = new DynamicObject(type);
    }

    /**
     * Starts from an empty object of the type with no field defaults applied, unlike the platform,
     * whose createNewData fills in the default values from the form's metadata.
     */
    public void createNewData() { data = new DynamicObject(type); }

    public void load(Object pk) {
        DynamicObject o = Orm.loadById(type, pk, 0);
        if (o == null) throw new IllegalArgumentException("no " + type.getName() + " with id " + pk);
        data = o;
    }

    /** A header or entry property by key ("x_id" finds basedata x), or null. */
    public DynamicProperty property(String key) {
        String k = key.toLowerCase().endsWith("_id") && find(key) == null ? key.substring(0, key.length() - 3) : key;
        return find(k);
    }

    private DynamicProperty find(String key) {
        DynamicProperty p = type.find(key);
        if (p != null) return p;
        for (DynamicProperty e : type.getProperties()) {
            if (e.getItemType() != null && !"mulbasedata".equals(e.getKind()) && e.getItemType().find(key) != null) return e.getItemType().find(key);
        }
        return null;
    }

    /** The entry a key's property lives in, or null for the header. */
    public String entryOf(String key) {
        DynamicProperty p = property(key);
        if (p == null) throw new IllegalArgumentException("no field " + key + " on " + type.getName());
        return p.getParent() == type ? null : p.getParent().getName();
    }

    private DynamicObject target(String key, int row) {
        String entry = entryOf(key);
        if (entry == null) return data;
        return getEntryRowEntity(entry, row < 0 ? getEntryCurrentRowIndex(entry) : row);
    }

    public Object getValue(String key) { return getValue(key, -1); }

    public Object getValue(String key, int row) {
        DynamicObject t = target(key, row);
        return t == null ? null : t.get(key);
    }

    public void setValue(String key, Object value) { setValue(key, value, -1); }

    public void setValue(String key, Object value, int row) {
        String entry = entryOf(key);
        int r = entry == null ? 0 : row < 0 ? getEntryCurrentRowIndex(entry) : row;
        DynamicObject t = target(key, row);
        if (t == null) throw new IllegalArgumentException("no row " + row + " in " + entry);
        DynamicProperty p = property(key);
        Object old = t.get(key);
        if ("mulbasedata".equals(p.getKind())) {
            setMulti(t, p, value);
        } else {
            t.set(key, value);
            if ("basedata".equals(p.getKind()) && p.getName().equalsIgnoreCase(key)) {
                Object o = t.get(key);
                t.set(key + "_id", o != null ? ((DynamicObject) o).getPkValue() : value instanceof DynamicObject ? null : value);
            }
        }
        Object now = t.get(key);
        if (init == 0 && !Objects.equals(old, now)) {
            changed = true;
            PropertyChangedArgs args = new PropertyChangedArgs(p, new ChangeData[] {new ChangeData(r, t, old, now)});
            view.firePropertyChanged(args);
        }
    }

    private void setMulti(DynamicObject t, DynamicProperty p, Object value) {
        DynamicObjectCollection c = t.getDynamicObjectCollection(p.getName());
        Collection<?> ids = value instanceof Collection ? new ArrayList<>((Collection<?>) value)
                : value instanceof Object[] ? java.util.Arrays.asList((Object[]) value) : new ArrayList<>();
        c.clear();
        for (Object id : ids) {
            DynamicObject row = c.addNew();
            Object pk = id instanceof DynamicObject ? ((DynamicObject) id).getPkValue() : id;
            row.set("fbasedataid", pk);
            row.set("fbasedataid_id", pk);
        }
    }

    public void beginInit() { init++; }
    public void endInit() { init = Math.max(0, init - 1); }
    public DynamicObject getDataEntity() { return data; }
    /**
     * includeEntry is ignored and the whole object with its entries comes back either way, while
     * the platform leaves entry rows out when it is false.
     */
    public DynamicObject getDataEntity(boolean includeEntry) { return data; }
    public MainEntityType getDataEntityType() { return type; }
    /** An entry's rows; a list's model holds no entries (an empty collection). */
    public DynamicObjectCollection getEntryEntity(String entry) {
        return view instanceof kd.bos.mvc.list.ListView && type.find(entry) == null ? new DynamicObjectCollection() : data.getDynamicObjectCollection(entry);
    }
    public int getEntryRowCount(String entry) { return getEntryEntity(entry).size(); }

    public DynamicObject getEntryRowEntity(String entry, int row) {
        DynamicObjectCollection c = getEntryEntity(entry);
        return row >= 0 && row < c.size() ? c.get(row) : null;
    }

    public int getEntryCurrentRowIndex(String entry) {
        int size = getEntryRowCount(entry);
        Integer r = currentRows.get(entry.toLowerCase());
        return size == 0 ? -1 : r == null ? 0 : Math.min(r, size - 1);
    }

    public void setEntryCurrentRowIndex(String entry, int row) { currentRows.put(entry.toLowerCase(), row); }

    public int createNewEntryRow(String entry) {
        getEntryEntity(entry).addNew();
        int row = getEntryRowCount(entry) - 1;
        setEntryCurrentRowIndex(entry, row);
        return row;
    }

    public int[] batchCreateNewEntryRow(String entry, int count) {
        int[] rows = new int[count];
        for (int i = 0; i < count; i++) rows[i] = createNewEntryRow(entry);
        return rows;
    }

    public void insertEntryRow(String entry, int row) {
        DynamicObjectCollection c = getEntryEntity(entry);
        DynamicObject r = c.addNew();
        c.remove(c.size() - 1);
        c.add(Math.min(Math.max(row, 0), c.size()), r);
        renumber(c);
        setEntryCurrentRowIndex(entry, c.indexOf(r));
    }

    public void deleteEntryRow(String entry, int row) {
        DynamicObjectCollection c = getEntryEntity(entry);
        if (row >= 0 && row < c.size()) c.remove(row);
        renumber(c);
    }

    public void deleteEntryData(String entry) { getEntryEntity(entry).clear(); }

    private static void renumber(DynamicObjectCollection c) {
        for (int i = 0; i < c.size(); i++) if (c.get(i).containsProperty("seq")) c.get(i).set("seq", i + 1);
    }

    public void putContextVariable(String key, Object value) { context.put(key, value); }
    public Object getContextVariable(String key) { return context.get(key); }
    public void setDataChanged(boolean changed) { this.changed = changed; }
    public boolean isDataChanged() { return changed; }

    /** Nothing is cached apart from the model itself, so there is nothing to write back. */
    public void updateCache() { }
}
