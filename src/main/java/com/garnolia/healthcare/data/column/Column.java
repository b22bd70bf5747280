package com.garnolia.healthcare.data.column;

import android.database.Cursor;

import com.garnolia.healthcare.data.dto.DtoData;
import com.garnolia.healthcare.data.sdbc.SqliteBase;

import java.lang.reflect.Field;

/**
 * One table column: its SQL type and constraints, and the value it moves between a DTO field
 * (the column name in camel case), SQL text and a Cursor. Its index is its position in the table,
 * one past the previous column.
 *
 * @param <V> Java value type
 * @param <D> database value type
 * @param <DTO> row type
 */
public abstract class Column<V, D, DTO extends DtoData> {

    public enum DbType {
        INTEGER, TEXT
    }

    private final String name;
    private final String fieldName;
    private final int index;
    private boolean nullable = true;
    private boolean unique = false;
    protected V value;

    public Column(String name, Column previous) {
        this.name = name;
        this.fieldName = SqliteBase.toCamelCase(name);
        this.index = previous == null ? 0 : previous.getIndex() + 1;
    }

    public Column setNotNullable() {
        nullable = false;
        return this;
    }

    public Column setUnique() {
        unique = true;
        return this;
    }

    public String getName() {
        return name;
    }

    public abstract DbType getType();

    public int getIndex() {
        return index;
    }

    public boolean isNullable() {
        return nullable;
    }

    public V get() {
        return value;
    }

    public D getDb() {
        return value == null ? null : convertToDbData(value);
    }

    public abstract D convertToDbData(V value);

    public abstract V convertToJavaData(D data);

    protected abstract D getCursorData(Cursor cursor, int index);

    public void setObject(Object object) {
        value = (V) object;
    }

    public void setCursor(Cursor cursor) {
        value = cursor.isNull(index) ? null : convertToJavaData(getCursorData(cursor, index));
    }

    public void setToColumn(DTO dto, boolean nullable) {
        try {
            value = fromField(getField(dto).get(dto));
        } catch (ReflectiveOperationException e) {
            throw new IllegalArgumentException(name, e);
        }
    }

    public void setToDtoData(DTO dto) {
        try {
            Field field = getField(dto);
            field.set(dto, toField(field.getType()));
        } catch (ReflectiveOperationException e) {
            throw new IllegalArgumentException(name, e);
        }
    }

    protected V fromField(Object fieldValue) {
        return (V) fieldValue;
    }

    protected Object toField(Class<?> fieldType) {
        return value;
    }

    private Field getField(DTO dto) throws NoSuchFieldException {
        Field field = dto.getClass().getDeclaredField(fieldName);
        field.setAccessible(true);
        return field;
    }

    public String createColumnQuery() {
        return name + " " + getType() + (nullable ? "" : " not null") + (unique ? " unique" : "");
    }

    /**
     * The text that adds this column when upgrading from the given version, or null.
     */
    public String getUpdateQuery(int version) {
        return null;
    }

    @Override
    public String toString() {
        return name;
    }
}
