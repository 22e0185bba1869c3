/*
 * Base for a SQL query that forwards success and error results unchanged to the ResultSink from
 * getDelegate(), and reads its flags and text from named parameters that subclasses supply through
 * getParam.
 */
package app.support;

import java.io.Serializable;
import java.util.HashMap;
import java.util.List;
import operations.ResultSink;

public abstract class SqlQueryBase implements ResultSink {
    // Selects the toString() format; always 1 here.
    public final int variant;

    public SqlQueryBase() {
        variant = 1;
    }

    @Override
    public void success(Serializable serializable) {
        getDelegate().success(serializable);
    }

    @Override
    public void error(HashMap hashMap, String str) {
        getDelegate().error(hashMap, str);
    }

    public abstract ResultSink getDelegate();

    public abstract Object getParam(String str);

    public abstract String getStatement();

    public boolean hasNoResult() {
        // Only a parameter equal to Boolean.TRUE counts; a missing (null) or false "noResult"
        // gives false.
        return Boolean.TRUE.equals(getParam("noResult"));
    }

    public abstract boolean isBatch();

    @Override
    public String toString() {
        switch (variant) {
            case 1:
                // Joins statement, sql and arguments with single spaces; a "sql" parameter that is
                // not a String, or "arguments" that is not a List, throws ClassCastException here.
                return getStatement() + (char) 32 + ((String) getParam("sql")) + " " + ((List) getParam("arguments"));
            default:
                return super.toString();
        }
    }
}
