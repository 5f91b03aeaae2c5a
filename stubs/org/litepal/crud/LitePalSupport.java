// Stand-in for LitePal's org.litepal.crud.LitePalSupport (library not served here): the base class
// of the stored models. save writes every field; update(id) / updateAll write the fields that
// differ from a fresh model's values plus the fields named through setToDefault, as LitePal does.
package org.litepal.crud;

import org.litepal.LitePalDatabase;

import java.lang.reflect.Field;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

public class LitePalSupport {

    private transient long baseObjId;
    private transient Set<String> fieldsToSetToDefault;

    /** The row id of a saved (or queried) model, 0 when it is not stored. */
    public long getBaseObjId() {
        return baseObjId;
    }

    public boolean isSaved() {
        return baseObjId > 0;
    }

    /** Used by the query layer: binds a model read from a row to that row. */
    public void assignBaseObjId(long id) {
        baseObjId = id;
    }

    /**
     * Inserts the model with all its fields, or, when it is already stored, writes all its fields
     * to its row. The model's id field (if any) receives the row id. Returns false on failure.
     */
    public synchronized boolean save() {
        LitePalDatabase db = LitePalDatabase.get();
        Map<String, Object> values = new LinkedHashMap<>();
        for (Field f : db.fields(getClass())) {
            values.put(LitePalDatabase.columnName(f), db.columnValue(this, f));
        }
        if (isSaved()) {
            db.update(getClass(), values, new String[]{"id = ?", String.valueOf(baseObjId)});
            return true;
        }
        long id = db.insert(getClass(), values);
        if (id <= 0) {
            return false;
        }
        baseObjId = id;
        Field idField = LitePalDatabase.idField(getClass());
        if (idField != null) {
            LitePalDatabase.setNumber(this, idField, id);
        }
        return true;
    }

    /** Updates the row with that id when the conditions are met, otherwise saves; as LitePal's saveOrUpdate. */
    public synchronized boolean saveOrUpdate(String... conditions) {
        if (conditions == null || conditions.length == 0) {
            return save();
        }
        List<? extends LitePalSupport> found = LitePalDatabase.get().query(getClass(), conditions, null, -1, -1);
        if (found.isEmpty()) {
            return save();
        }
        for (LitePalSupport row : found) {
            baseObjId = row.baseObjId;
            save();
        }
        return true;
    }

    /** Updates the row with the given id; returns the number of rows changed. */
    public synchronized int update(long id) {
        return LitePalDatabase.get().update(getClass(), updateValues(), new String[]{"id = ?", String.valueOf(id)});
    }

    /**
     * Updates every row matching the conditions (conditions[0] the where clause with ?, the rest
     * its arguments; none for all rows). Returns the number of rows changed.
     */
    public synchronized int updateAll(String... conditions) {
        return LitePalDatabase.get().update(getClass(), updateValues(), conditions);
    }

    /** Deletes the model's row; returns the number of rows deleted. */
    public synchronized int delete() {
        if (!isSaved()) {
            return 0;
        }
        int count = LitePalDatabase.get().delete(getClass(), new String[]{"id = ?", String.valueOf(baseObjId)});
        baseObjId = 0;
        return count;
    }

    /** Makes the next update / updateAll write this field's default value (0, false or null). */
    public void setToDefault(String fieldName) {
        if (fieldsToSetToDefault == null) {
            fieldsToSetToDefault = new HashSet<>();
        }
        fieldsToSetToDefault.add(fieldName.toLowerCase());
    }

    private Map<String, Object> updateValues() {
        LitePalDatabase db = LitePalDatabase.get();
        Map<String, Object> values = new LinkedHashMap<>();
        for (Field f : db.fields(getClass())) {
            String column = LitePalDatabase.columnName(f);
            if (fieldsToSetToDefault != null && fieldsToSetToDefault.contains(column)) {
                Object def = LitePalDatabase.typeDefault(f.getType());
                if (def instanceof Boolean) {
                    def = 0L;
                } else if (def instanceof Float || def instanceof Double) {
                    def = 0d;
                } else if (def instanceof Number) {
                    def = 0L;
                }
                values.put(column, def);
                continue;
            }
            Object value = db.columnValue(this, f);
            if (!Objects.deepEquals(value, db.defaultColumnValue(getClass(), f))) {
                values.put(column, value);
            }
        }
        if (fieldsToSetToDefault != null) {
            fieldsToSetToDefault.clear();
        }
        return values;
    }
}
