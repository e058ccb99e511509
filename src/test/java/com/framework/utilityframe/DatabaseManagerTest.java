/*
 * Tests DatabaseManager against tables built from the MenuObject and TVChannelObject classes,
 * named after the classes as the SQL shows. Before each test a new manager registers both tables
 * and must create "test.db" at version 1. Rows go in through insertRecord and come back through
 * select, as one map of column name to string per row, or through selectChannelNumbers as a list
 * of strings.
 */
package com.framework.utilityframe;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.braradex.braradex.webtv.database.objects.MenuObject;
import com.braradex.braradex.webtv.database.objects.TVChannelObject;
import com.framework.utilityframe.database.DatabaseManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;

@RunWith(RobolectricTestRunner.class)
public class DatabaseManagerTest {

    private DatabaseManager manager;

    @Before
    public void createTables() {
        manager = new DatabaseManager(RuntimeEnvironment.getApplication());
        manager.addTable(new MenuObject());
        manager.addTable(new TVChannelObject());
        assertTrue(manager.createDatabase("test.db", 1));
    }

    /**
     * Sets only the number and title; the other fields keep their defaults.
     */
    private static TVChannelObject channel(int number, String title) {
        TVChannelObject channel = new TVChannelObject();
        channel.channel_number = number;
        channel.title = title;
        return channel;
    }

    @Test
    public void insertsInATransactionAndSelectsTheRows() {
        // All three inserts, across both tables, must be readable after endTransaction.
        manager.startTransaction();
        manager.insertRecord(channel(1, "News"));
        manager.insertRecord(channel(2, "Sport"));
        MenuObject menu = new MenuObject();
        menu.title = "Live TV";
        manager.insertRecord(menu);
        manager.endTransaction();

        ArrayList<HashMap<String, String>> rows = manager.select(
                "SELECT channel_number, title FROM TVChannelObject ORDER BY channel_number",
                new ArrayList<>(Arrays.asList("channel_number", "title")));
        assertEquals(2, rows.size());
        // Values come back as strings, so channel_number 2 reads "2"; ORDER BY puts Sport at index
        // 1.
        assertEquals("2", rows.get(1).get("channel_number"));
        assertEquals("Sport", rows.get(1).get("title"));
        assertEquals(Arrays.asList("1", "2"),
                manager.selectChannelNumbers("SELECT channel_number FROM TVChannelObject ORDER BY channel_number"));
        assertEquals("Live TV", manager.select("SELECT title FROM MenuObject",
                new ArrayList<>(Arrays.asList("title"))).get(0).get("title"));
    }

    @Test
    public void deleteEntityEmptiesOnlyThatTable() {
        manager.insertRecord(channel(1, "News"));
        // A MenuObject with no fields set still gets a row, which the last check counts.
        manager.insertRecord(new MenuObject());
        assertTrue(manager.deleteEntity("TVChannelObject"));
        assertEquals(0, manager.selectChannelNumbers("SELECT channel_number FROM TVChannelObject").size());
        // One row left in MenuObject shows deleteEntity emptied only TVChannelObject.
        assertEquals(1, manager.select("SELECT id FROM MenuObject", new ArrayList<>(Arrays.asList("id"))).size());
    }
}
