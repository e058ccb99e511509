package com.framework.utilityframe.database;

/**
 * One column of an object: its Java type (Field.getType().toString()), its SQL type and its value.
 */
public class BasicVariables {
    public String variable_type;
    public String database_type;
    public String _String;
    public int _int;
    public float _float;
    public double _double;
    public boolean _boolean;
    public long _long;
}
