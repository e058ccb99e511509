/*
 * Reads the app's tables with raw SQL and turns each row into an entity by reflection. Channel
 * queries share one SELECT, add an optional genre_id filter built by category, which also appends
 * its bound argument, and add an optional filter on pin_protected. They then order by
 * channel_number. Categories keep insertion order through rowid, and menu rows are sorted by
 * position.
 */
package com.braradex.braradex.webtv.database;

import android.database.Cursor;

import com.braradex.braradex.webtv.database.objects.ChannelCategoryObject;
import com.braradex.braradex.webtv.database.objects.MenuObject;
import com.braradex.braradex.webtv.database.objects.TVChannelObject;
import com.braradex.braradex.webtv.global.Global;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.List;

/**
 * The reads of the app's database (the tables Global registers, filled by the dashboard). Channels
 * come in channel-number order; category 0 means every channel. An adult channel is a PIN-protected
 * one (pin_protected "true"): with isAdult false those are left out.
 */
public class DatabaseQueries {

    /**
     * Table names are the entities' simple class names, the same names the dashboard deletes and
     * fills.
     */
    private static final String CHANNELS = "SELECT * FROM " + TVChannelObject.class.getSimpleName();
    /**
     * Case-insensitive, so "TRUE" and "True" are excluded as well.
     */
    private static final String NOT_ADULT = " lower(pin_protected) <> 'true' ";

    public static TVChannelObject getChannelByNumber(int channelNumber) {
        List<TVChannelObject> channels = read(TVChannelObject.class,
                CHANNELS + " WHERE channel_number = ? LIMIT 1", String.valueOf(channelNumber));
        // Returns null when no channel has that number; LIMIT 1 keeps the first row if numbers
        // repeat.
        return channels.isEmpty() ? null : channels.get(0);
    }

    /** The neighbour of channelNumber in the category (up when forward), or null when there is none. */
    public static TVChannelObject getNextChannel(int channelNumber, int categoryId, boolean forward, boolean isAdult) {
        ArrayList<String> args = new ArrayList<>();
        args.add(String.valueOf(channelNumber));
        // Arguments follow the placeholders: the number first, then the category. For channel 5,
        // category 3, forward, isAdult false, the query is channel_number > ? AND genre_id = ? AND
        // lower(pin_protected) <> 'true' ORDER BY channel_number ASC LIMIT 1, with args 5 and 3.
        // It returns the next higher number. Going backward flips the query to < and DESC, which
        // returns the nearest lower number.
        String sql = CHANNELS + " WHERE channel_number " + (forward ? ">" : "<") + " ?"
                + category(categoryId, args) + (isAdult ? "" : " AND" + NOT_ADULT)
                + " ORDER BY channel_number " + (forward ? "ASC" : "DESC") + " LIMIT 1";
        List<TVChannelObject> channels = read(TVChannelObject.class, sql, args.toArray(new String[0]));
        return channels.isEmpty() ? null : channels.get(0);
    }

    public static TVChannelObject getFirstChannel(boolean isAdult, int categoryId) {
        ArrayList<TVChannelObject> channels = getAllObjectChannels(categoryId, isAdult);
        return channels.isEmpty() ? null : channels.get(0);
    }

    public static ArrayList<TVChannelObject> getAllObjectChannels(boolean isAdult) {
        return getAllObjectChannels(0, isAdult);
    }

    public static ArrayList<TVChannelObject> getAllObjectChannels(int categoryId, boolean isAdult) {
        ArrayList<String> args = new ArrayList<>();
        // WHERE 1 = 1 lets every optional filter start with AND.
        String sql = CHANNELS + " WHERE 1 = 1" + category(categoryId, args) + (isAdult ? "" : " AND" + NOT_ADULT)
                + " ORDER BY channel_number ASC";
        return read(TVChannelObject.class, sql, args.toArray(new String[0]));
    }

    /** The categories in the order the server sent them; the list may be changed by the caller. */
    public static List<ChannelCategoryObject> getAllCategoriesObjects() {
        return read(ChannelCategoryObject.class,
                "SELECT * FROM " + ChannelCategoryObject.class.getSimpleName() + " ORDER BY rowid");
    }

    /** The device menu rows by position. */
    public static ArrayList<MenuObject> getMenu() {
        // rowid breaks ties between equal positions in insertion order.
        return read(MenuObject.class, "SELECT * FROM " + MenuObject.class.getSimpleName() + " ORDER BY position, rowid");
    }

    private static String category(int categoryId, ArrayList<String> args) {
        // Category 0 adds neither a filter nor an argument, so the placeholders and arguments stay
        // matched.
        if (categoryId == 0) {
            return "";
        }
        args.add(String.valueOf(categoryId));
        return " AND genre_id = ?";
    }

    /** Each row becomes one entity whose fields are filled from the columns of the same name. */
    private static <T> ArrayList<T> read(Class<T> type, String sql, String... args) {
        ArrayList<T> rows = new ArrayList<>();
        Cursor c = Global.getDatabaseManager().getDatabase().rawQuery(sql, args);
        try {
            while (c.moveToNext()) {
                // Needs an accessible no-argument constructor; a failure here becomes an
                // IllegalStateException.
                T row = type.newInstance();
                for (Field field : type.getDeclaredFields()) {
                    int column = c.getColumnIndex(field.getName());
                    // Fields with no matching column, and static fields, keep their default
                    // values.
                    if (column < 0 || Modifier.isStatic(field.getModifiers())) {
                        continue;
                    }
                    Class<?> t = field.getType();
                    if (t == int.class) {
                        field.setInt(row, c.getInt(column));
                    } else if (t == long.class) {
                        field.setLong(row, c.getLong(column));
                    } else if (t == boolean.class) {
                        // Booleans are stored as integers: any non-zero value is true.
                        field.setBoolean(row, c.getInt(column) != 0);
                    } else if (t == float.class) {
                        field.setFloat(row, c.getFloat(column));
                    } else if (t == double.class) {
                        field.setDouble(row, c.getDouble(column));
                    } else if (t == String.class) {
                        // Fields of any other type are left unset.
                        field.set(row, c.getString(column));
                    }
                }
                rows.add(row);
            }
        } catch (InstantiationException | IllegalAccessException e) {
            throw new IllegalStateException(e);
        } finally {
            // Closed in finally, so the cursor is released even when mapping a row throws.
            c.close();
        }
        return rows;
    }
}
