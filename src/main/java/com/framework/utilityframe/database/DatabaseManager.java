/*
 * Maps plain objects to SQLite tables. Each object supplies a column map through a no-argument
 * toDatabase method declared on its superclass, which is found and called by reflection. addTable
 * turns that map into CREATE TABLE and INSERT SQL keyed by the object's simple class name.
 * createDatabase then opens the database with the collected create statements and compiles each
 * insert once, and insertRecord binds a later object's values into the compiled statement for its
 * class. So every addTable call must come before createDatabase, and createDatabase before any
 * insert, query, transaction or delete.
 */
package com.framework.utilityframe.database;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteDatabaseLockedException;
import android.database.sqlite.SQLiteStatement;

import com.framework.utilityframe.log.log;
import com.framework.utilityframe.utility.utility;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class DatabaseManager {

    /**
     * SQL text of each class's INSERT, keyed by simple class name; it is compiled only inside
     * createDatabase.
     */
    private HashMap<String, String> insert_statement;
    /**
     * CREATE TABLE statements in addTable order, handed to OpenHelper when the database is opened.
     */
    private ArrayList<String> create_statement;
    private SQLiteDatabase database;
    private Context context;
    /**
     * Compiled insert statements, keyed like insert_statement and reused by every insertRecord
     * call for that class.
     */
    private HashMap<String, SQLiteStatement> insert_table_map;

    public DatabaseManager(Context context) {
        try {
            this.context = context;
            create_statement = new ArrayList<String>();
            insert_statement = new HashMap<String, String>();
            insert_table_map = new HashMap<String, SQLiteStatement>();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public boolean createDatabase(String database_name, int database_version) {
	try {
	    	database = new OpenHelper(context, database_name, database_version,
		    create_statement).getWritableDatabase();
		// Inserts are compiled only here, so a table added after this call gets no compiled
		// insert.
		for (Map.Entry<String, String> entry : insert_statement.entrySet()) {
		    SQLiteStatement statement = database.compileStatement(entry.getValue());
		    insert_table_map.put(entry.getKey(), statement);
		}
		return true;
	} catch (SQLiteDatabaseLockedException e) {
	    	return false;
	}
    }

    public long insertRecord(Object object) {
	// SQLite bind positions start at 1.
	int cont = 1;
	String table_name = object.getClass().getSimpleName();
	log.i("DatabaseManager insertRecord table_name: " + table_name);
	HashMap<String, BasicVariables> object_value = toDatabase(object);
	// Null when the class was not registered through addTable before createDatabase, so the first
	// use of statement throws NullPointerException.
	SQLiteStatement statement = insert_table_map.get(table_name);
	// Each value is bound at its column's position, relying on this map iterating in the same
	// order it did when insert_statement built the column list.
	for (Map.Entry<String, BasicVariables> pairs : object_value.entrySet()) {
	    if (utility.stringCompareIgnoreCase(pairs.getValue().variable_type,
		    "class java.lang.String")) {
		// bindString takes no null: a null String is stored as NULL.
		if (pairs.getValue()._String == null)
		    statement.bindNull(cont);
		else
		    statement.bindString(cont, pairs.getValue()._String);
	    } else if (utility.stringCompareIgnoreCase(pairs.getValue().variable_type,
		    "int"))
		statement.bindLong(cont, pairs.getValue()._int);
	    else if (utility.stringCompareIgnoreCase(pairs.getValue().variable_type,
		    "float"))
		statement.bindDouble(cont, pairs.getValue()._float);
	    else if (utility.stringCompareIgnoreCase(pairs.getValue().variable_type,
		    "double"))
		statement.bindDouble(cont, pairs.getValue()._double);
	    else if (utility.stringCompareIgnoreCase(pairs.getValue().variable_type,
		    "boolean")) {
		// Booleans are stored as 1 or 0, while floats above are widened to double.
		if (pairs.getValue()._boolean)
		    statement.bindLong(cont, 1);
		else
		    statement.bindLong(cont, 0);
	    } else if (utility.stringCompareIgnoreCase(pairs.getValue().variable_type,
		    "long")) {
		statement.bindLong(cont, pairs.getValue()._long);
	    }
	    // Incremented even for an unrecognised type, so that placeholder stays unbound and later
	    // columns keep their positions.
	    cont++;
	}
	// Returns the new row ID, or -1 if the insert failed.
	return statement.executeInsert();
    }

    public void addTable(Object object) {
	// toDatabase runs once for each statement, and both calls must yield the same keys in the same
	// order.
	create_statement.add(createStatement(toDatabase(object), object.getClass().getSimpleName()));
	/**
	 * create an insert_statement for the object
	 */
	String insertStatement = insert_statement(toDatabase(object), object.getClass().getSimpleName());
	insert_statement.put(object.getClass().getSimpleName(), insertStatement);
    }

    /**
     * Looks up toDatabase only among the methods declared by the direct superclass, not by the
     * class itself; a missing method or a failed invocation yields an empty map.
     */
    private HashMap<String, BasicVariables> toDatabase(Object object) {
	Method toDatabaseMethod = null;
	try {
	    toDatabaseMethod = object.getClass().getSuperclass()
		    .getDeclaredMethod("toDatabase");
	} catch (NoSuchMethodException e1) {
	    e1.printStackTrace();
	    return new HashMap<String, BasicVariables>();
	}
	HashMap<String, BasicVariables> result = new HashMap<String, BasicVariables>();
	try {
	    result = (HashMap<String, BasicVariables>) toDatabaseMethod.invoke(object);
	} catch (IllegalAccessException e) {
	    e.printStackTrace();
	} catch (IllegalArgumentException e) {
	    e.printStackTrace();
	} catch (InvocationTargetException e) {
	    e.printStackTrace();
	}
	return result;
    }

    private String insert_statement(HashMap<String, BasicVariables> object_value,
	    String table_name) {
	// Example: keys a and b for table T give INSERT INTO T ( a , b )  values (  ? ,  ? ); the last
	// entry closes both lists.
	int cont = 0;
	String columns = "", values = "";
	String insert = "INSERT INTO " + table_name + " ( ";

	for (Map.Entry<String, BasicVariables> pairs : object_value.entrySet()) {
	    if (cont == object_value.entrySet().size() - 1) {
		columns = columns + pairs.getKey() + " ) ";
		values = values + " ? )";
	    } else {
		columns = columns + pairs.getKey() + " , ";
		values = values + " ? , ";
	    }
	    cont++;
	}
	log.i("Query builded successfuly...");
	log.i("Are you happy? " + insert + columns + " values ( " + values);
	return insert + columns + " values ( " + values;
    }

    private String createStatement(HashMap<String, BasicVariables> object_value,
	    String table_name) {
	// Example: columns a and b with database types t1 and t2 give CREATE TABLE T ( a t1 , b t2 )
	// for table T.
	int cont = 0;
	String statement = "CREATE TABLE " + table_name + " ( ";
	for (Map.Entry<String, BasicVariables> pairs : object_value.entrySet()) {
	    if (cont == object_value.entrySet().size() - 1) {
		statement = statement + pairs.getKey() + " " + pairs.getValue().database_type
			+ " ) ";
	    } else {
		statement = statement + pairs.getKey() + " " + pairs.getValue().database_type
			+ " , ";
	    }
	    cont++;
	}
	log.i("Query builded successfuly...");
	log.i("Are you happy? " + statement);
	return statement;
    }

    public void startTransaction() {
	// Pairs with endTransaction, which always marks the transaction successful before ending it,
	// so the work commits.
	database.beginTransaction();
    }

    public ArrayList<String> selectChannelNumbers(String selectString) {
	Cursor c = null;
	ArrayList<String> info = null;
	try {
	    // The select string runs verbatim with no bind arguments.
	    c = database.rawQuery(selectString, null);
	    info = new ArrayList<String>();
	    if (c.moveToFirst()) {
		do {
		    // Each row's channel_number column is read as a string, in cursor order.
		    info.add(c.getString(c.getColumnIndex("channel_number")));
		} while (c.moveToNext());
	    }
	    log.i("DatabaseManager select1 " + info);
	} finally {
	    // Closes the cursor even when the query or a read throws.
	    if (c != null) {
		c.close();
	    }
	}
	return info;
    }

    public void endTransaction() {
	database.setTransactionSuccessful();
	database.endTransaction();
    }

    public SQLiteDatabase getDatabase() {
	return database;
    }

    public ArrayList<HashMap<String, String>> select(String selectString, ArrayList<String> data) {
	Cursor c = null;
	ArrayList<HashMap<String, String>> info = null;
	try {
	    c = database.rawQuery(selectString, null);
	    info = new ArrayList<HashMap<String, String>>();
	    if (c.moveToFirst()) {
		do {
		    HashMap<String, String> data_loaded = new HashMap<String, String>();
		    // Each row becomes a map from every name in data to that column's string value.
		    for(String entry : data){
			data_loaded.put(entry, c.getString(c.getColumnIndex(entry)));
		    }
		    info.add(data_loaded);
		} while (c.moveToNext());
	    }
	} finally {
	    if (c != null) {
		c.close();
	    }
	}
	return info;
    }

     public boolean deleteEntity(String entityName){
	 try{
	     // A null where clause deletes every row but leaves the table itself in place.
	     database.delete(entityName, null, null);
	     return true;
	 }catch(Exception e){
	     e.printStackTrace();
	 }
	 return false;
     }
}
