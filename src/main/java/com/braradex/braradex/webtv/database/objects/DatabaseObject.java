/*
 * Turns an entity's plain fields into a map from column name to typed value for the database
 * layer. toDatabase reads the fields by reflection at call time, so adding a supported field to a
 * subclass adds a column without other changes. Each supported Java type maps to an SQLite storage
 * class: integral types and boolean to INTEGER, float and double to REAL, String to TEXT. For
 * MenuObject, for example, it yields id and position as INTEGER and title, icon and menucode as
 * TEXT.
 */
package com.braradex.braradex.webtv.database.objects;

import com.framework.utilityframe.database.BasicVariables;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.HashMap;

/**
 * Base of every database entity. DatabaseManager calls toDatabase on the direct superclass of an
 * entity: each declared instance field becomes one column named after it.
 */
public class DatabaseObject {

    /**
     * getClass() is the runtime class, so only the fields declared on that class become columns;
     * fields a subclass inherits from its own parent are not collected.
     */
    public HashMap<String, BasicVariables> toDatabase() {
        HashMap<String, BasicVariables> columns = new HashMap<>();
        for (Field field : getClass().getDeclaredFields()) {
            // Static constants are not row data, and synthetic fields such as an inner class's
            // outer reference have no column either.
            if (Modifier.isStatic(field.getModifiers()) || field.isSynthetic()) {
                continue;
            }
            // Lets private or protected fields be read as well as public ones.
            field.setAccessible(true);
            BasicVariables column = new BasicVariables();
            // Class.toString() gives a primitive's bare name ("int") but prefixes real classes
            // with "class ", which is why the String case below reads "class java.lang.String".
            column.variable_type = field.getType().toString();
            try {
                switch (column.variable_type) {
                    case "int":
                        column._int = field.getInt(this);
                        column.database_type = "INTEGER";
                        break;
                    case "long":
                        column._long = field.getLong(this);
                        column.database_type = "INTEGER";
                        break;
                    case "boolean":
                        column._boolean = field.getBoolean(this);
                        // A boolean is stored as INTEGER through _boolean; the conversion to 0 or
                        // 1 happens wherever BasicVariables is written out.
                        column.database_type = "INTEGER";
                        break;
                    case "float":
                        column._float = field.getFloat(this);
                        column.database_type = "REAL";
                        break;
                    case "double":
                        column._double = field.getDouble(this);
                        column.database_type = "REAL";
                        break;
                    case "class java.lang.String":
                        Object value = field.get(this);
                        // A null String is stored as "" rather than NULL, so a read-back cannot
                        // tell the two apart.
                        column._String = value == null ? "" : (String) value;
                        column.database_type = "TEXT";
                        break;
                    default:
                        // Inside the loop this continue skips to the next field, so fields of
                        // other types (Integer, arrays, nested objects) get no column at all.
                        continue;
                }
            } catch (IllegalAccessException e) {
                e.printStackTrace();
                // A field that cannot be read is logged and left out, and the remaining fields are
                // still collected.
                continue;
            }
            // The field name is the column name. A HashMap keeps no order, so callers must not
            // rely on the columns coming back in declaration order.
            columns.put(field.getName(), column);
        }
        return columns;
    }
}
