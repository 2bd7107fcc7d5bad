/*
 * Maps Java bean properties to database table columns and builds the insert, update and lookup SQL
 * for them. A ClassInfo is built once from a bean class, a table name and an ordered Column array.
 * It resolves each column's getter and setter by reflection, sorts the columns into identity and
 * updatable lists, and pre-builds the SQL strings. DatabaseObjectImpl instances share that
 * ClassInfo and hand themselves to it, so it can bind statement parameters from their getters and
 * fill their setters from result set rows. The Column subclasses hold the per-type JDBC
 * conversions, including how SQL NULL is written and read.
 */
package com.zenrivio.epo.core.db.base;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.sql.Clob;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.sql.Types;

/**
 * Base class that keeps no per-table state of its own; every accessor and SQL operation is
 * forwarded to the shared ClassInfo given at construction.
 */
public abstract class DatabaseObjectImpl extends DatabaseObject {

    // constants for column flags
    public static final int COL_UNIQUE_ID = 1;
    /**
     * Flags are single bits, so a column can combine them with bitwise OR, for example
     * COL_UNIQUE_ID | COL_IDENTITY = 3; the Column is... methods test each bit with a mask.
     */
    public static final int COL_IDENTITY = 2;
    public static final int COL_CALCULATED = 4;
    public static final int COL_READ_ONLY = 8;
    public static final int COL_WRITE_ONLY = 0x10;
    /**
     * An auto value is treated exactly like a read-only column, so it is left out of the INSERT
     * and UPDATE column lists and their parameters.
     */
    public static final int COL_AUTO_VALUE = COL_READ_ONLY;

    /**
     * Shared with every instance built from the same ClassInfo; all column metadata and generated
     * SQL is read from here.
     */
    private ClassInfo m_info = null;

    /**
     * The info is expected to be fully built, since its constructor resolves the reflective
     * methods and generates the SQL before it can be passed in.
     */
    public DatabaseObjectImpl(ClassInfo info) {
        m_info = info;
    }

    /**
     * Returns the array held by the ClassInfo itself, so changes made through it affect every
     * object that shares that info.
     */
    public Column[] getColumns() {
        return m_info.m_columns;
    }

    /**
     * No range check here, unlike the property accessors; an index outside the array throws
     * ArrayIndexOutOfBoundsException.
     */
    public Column getColumn(int columnIndex) {
        return m_info.m_columns[columnIndex];
    }

    /**
     * A column is updatable exactly when its read-only flag is clear.
     */
    public boolean isUpdateColumn(int columnIndex) {
        return m_info.isUpdateColumn(columnIndex);
    }

    public ClassInfo getClassInfo() {
        return m_info;
    }

    public String getTableName() {
        return m_info.m_tableName;
    }

    /**
     * The parameter order of this SQL matches the order in which prepareInsert binds the updatable
     * columns.
     */
    public String getInsertSql() {
        return m_info.m_insertSql;
    }

    /**
     * Binds one parameter per updatable column, starting at index 1, from this object's getters.
     */
    public void prepareInsert(PreparedStatement stmt)
        throws SQLException {
        m_info.prepareInsert(this, stmt);
    }

    public String getUpdateSql() {
        return m_info.m_updateSql;
    }

    /**
     * Binds the SET values first and then the WHERE key values after them, matching the layout of
     * getUpdateSql.
     */
    public void prepareUpdate(PreparedStatement stmt)
        throws SQLException {
        m_info.prepareUpdate(this, stmt);
    }

    /**
     * The query string stays empty when the ClassInfo has no identity columns, so such classes
     * fail here instead of returning unusable SQL.
     */
    public String getUniqueQuerySql() {
        if (m_info.m_uniqueQuerySql.length() == 0) {
            throw new UnsupportedOperationException(
                "getUniqueQuerySql not implemented for class " +
                getClass().toString());
        }
        return m_info.m_uniqueQuerySql;
    }

    /**
     * Empty unless the class has both identity columns and a unique-id column, because generateSql
     * only builds this string in that case.
     */
    public String getUniqueIdSql() {
        if (m_info.m_uniqueIdSql.length() == 0) {
            throw new UnsupportedOperationException("getUniqueIdSql not implemented" +
                " for class " + getClass().toString());
        }
        return m_info.m_uniqueIdSql;
    }

    public void prepareUniqueQuery(PreparedStatement stmt)
        throws SQLException {
        m_info.prepareUniqueQuery(this, stmt);
    }

    /**
     * Does nothing when the class has no unique-id column; otherwise the value goes through the
     * unique-id column's setter.
     */
    public void setUniqueID(int newId)
        throws SQLException {
        m_info.setUniqueID(this, newId);
    }

    /**
     * Copies values from the current row of the result set into this object's setters, by name or
     * by position depending on the ClassInfo setting.
     */
    public void setValues(ResultSet rs)
        throws SQLException {
        m_info.setValues(this, rs);
    }

    /**
     * Counts only the leading non-calculated columns, so it can be smaller than getNumProperties
     * when calculated properties follow them.
     */
    public int getNumColumns() {
        return m_info.m_numColumns;
    }

    /**
     * Includes calculated properties, which have getters but are not table columns.
     */
    public int getNumProperties() {
        return m_info.m_columns.length;
    }

    /**
     * Checks the index first, so a bad index raises IllegalArgumentException instead of an array
     * error.
     */
    public String getPropertyName(int columnIndex) {
        validateIndex(columnIndex);
        return m_info.m_columns[columnIndex].m_propertyName;
    }

    /**
     * Looks up the index of a property by name; the name is interned and compared by identity.
     */
    public int getPropertyIndex(String columnName) {
        // A match needs the stored property name to be the same interned instance, as string
        // literals are; a null name throws NullPointerException at intern.
        String temp = columnName.intern();
        for (int i = 0; i < m_info.m_columns.length; ++i) {
            // Returns the first match, so if a name appears twice the later column can never be
            // found by name.
            if (temp == m_info.m_columns[i].m_propertyName)
                return i;
        }
        throw new IllegalArgumentException("Property " + columnName + " is not a known property of this database object.");
    }

    /**
     * Fails with IllegalArgumentException from getPropertyIndex when the name is unknown.
     */
    public void setProperty(String propertyName, Object value) {
        int columnIndex = getPropertyIndex(propertyName);
        setProperty(columnIndex, value);
    }

    /**
     * Checks against the full array, calculated properties included, not against getNumColumns.
     */
    private void validateIndex(int columnIndex) {
        if ((columnIndex < 0) || (columnIndex >= m_info.m_columns.length)) {
            throw new IllegalArgumentException("The database object does not have a defined property at index: " + columnIndex);
        }
    }

    /**
     * Goes through the column's reflective setter, so the value must match the setter's parameter
     * type once unboxed.
     */
    public void setProperty(int columnIndex, Object value) {
        validateIndex(columnIndex);
        m_info.m_columns[columnIndex].callSetter(this, value);
    }

    /**
     * Returns the value boxed, as Method.invoke does for primitive getters, for example an int
     * property comes back as an Integer.
     */
    public Object getProperty(int columnIndex) {
        validateIndex(columnIndex);
        return m_info.m_columns[columnIndex].callGetter(this);
    }

    public Object getProperty(String propertyName) {
        int columnIndex = getPropertyIndex(propertyName);
        return getProperty(columnIndex);
    }

    ///////////////////
    // helper class: ClassInfo
    ///////////////////
    public static class ClassInfo {

        /**
         * Defaults to reading result rows by position, not by column name.
         */
        public ClassInfo(Class bean, String table, Column[] properties) {
            this(bean, table, false, properties);
        }

        /**
         * Column order matters: all non-calculated columns must come first, because initColumns
         * stops counting table columns at the first calculated one.
         */
        public ClassInfo(Class bean, String table, boolean resultsByName,
                         Column[] columns) {
            m_tableName = table;
            m_columns = columns;
            m_resultsByName = resultsByName;
            // The column lists built here must exist before generateSql runs, since the SQL is
            // assembled from them.
            initColumns(bean);
            generateSql();
        }

        /**
         * Changing this after construction affects every later setValues call for every object
         * sharing this info.
         */
        public void setResultsByName(boolean value) {
            m_resultsByName = value;
        }

        /**
         * Private helper shared by the outer object's isUpdateColumn and by the counting loop in
         * initColumns.
         */
        private boolean isUpdateColumn(int index) {
            return !m_columns[index].isReadOnly();
        }

        /**
         * Resolves every column's reflective methods first, then derives the table-column count,
         * the unique-id index and the identity and update lists.
         */
        private final void initColumns(Class bean) {
            try {
                for (int i = 0; i < m_columns.length; ++i) {
                    m_columns[i].init(bean);
                }
            } catch (NoSuchMethodException nsme) {
                throw new RuntimeException("Internal error: NoSuchMethod while initializing DBO " + bean + " " + nsme);
            }

            // now build up the list of identity columns
            int identityCount = 0;
            int updateCount = 0;
            int i;
            // For columns A, B, calculated C, D the loop stops at C, giving m_numColumns = 2; D is
            // then treated like a calculated property and is left out of all SQL.
            for (i = 0; (i < m_columns.length) && m_columns[i].isColumn(); ++i) {
                // If several columns carry the unique-id flag, the last one seen wins.
                if (m_columns[i].isUniqueID())
                    m_uniqueIDCol = i;
                if (m_columns[i].isIdentity())
                    identityCount++;
                if (isUpdateColumn(i))
                    updateCount++;
            }
            // i is the position where the loop stopped, either the array end or the first
            // calculated column.
            m_numColumns = i;
            // Without an updatable column the generated INSERT would have an empty column list, so
            // construction fails early instead.
            if (updateCount <= 0) {
                throw new RuntimeException("Internal error: DBO " + bean.getName() + " has no updatable columns!");
            }
            // Sized from the first pass so the second pass can fill the arrays in column order
            // with no resizing.
            m_identityCols = new Column[identityCount];
            m_updateCols = new Column[updateCount];
            int identityIndex = 0;
            int updateIndex = 0;
            // Keeps the original column order in both lists, which fixes the order of the SQL
            // columns and the parameter indexes.
            for (i = 0; i < m_numColumns; ++i) {
                if (m_columns[i].isIdentity()) {
                    m_identityCols[identityIndex] = m_columns[i];
                    identityIndex++;
                }
                if (!m_columns[i].isReadOnly()) {
                    m_updateCols[updateIndex] = m_columns[i];
                    updateIndex++;
                }
            }
        }  // end initColumns()

        /**
         * Builds all SQL strings once per ClassInfo; callers get the cached strings through the
         * public fields and accessor methods.
         */
        private void generateSql() {
            // -----------------------------------------
            // generate the INSERT statement
            // -----------------------------------------
            int i;
            StringBuffer buf = new StringBuffer();
            // The table name is wrapped in square brackets in INSERT and UPDATE only; the query
            // strings below use it bare.
            buf.append("insert into [").append(m_tableName).append("] (");
            for (i = 0; i < m_updateCols.length; ++i) {
                if (i != 0)
                    buf.append(", ");
                buf.append(m_updateCols[i].getColumnName());
            }
            // The first placeholder is written here and one more per extra column below, for
            // example three update columns give "values (?,?,?);".
            buf.append(") values (?");
            for (i = 1; i < m_updateCols.length; ++i) {
                buf.append(",?");
            }
            buf.append(");");
            m_insertSql = buf.toString();

            // -----------------------------------------
            // generate the UPDATE statement
            // -----------------------------------------
            buf.setLength(0);
            // For table T with update columns A and B and unique-id column ID this yields "update
            // [T] set A=?, B=? where ID=? ".
            buf.append("update [").append(m_tableName).append("] set ");
            for (i = 0; i < m_updateCols.length; ++i) {
                if (i != 0)
                    buf.append(", ");
                buf.append(m_updateCols[i].getColumnName()).append("=?");
            }
            // The WHERE clause is appended by an overridable method so subclasses can change the
            // key condition; prepareUpdateWhereClause must bind the matching parameters.
            appendUpdateWhereClause(buf);
            m_updateSql = buf.toString();

            // -----------------------------------------
            // generate the query statements
            // -----------------------------------------
            if (m_identityCols.length > 0) {
                // The shared suffix, for example "T where (K1=? and K2=?)", is reused by both
                // query strings so their parameter order is the same.
                buf.setLength(0);
                buf.append(m_tableName).append(" where (");
                for (i = 0; i < m_identityCols.length; ++i) {
                    if (i != 0)
                        buf.append(" and ");
                    buf.append(m_identityCols[i].getColumnName()).append("=?");
                }
                buf.append(")");
                // Parameters are the identity columns in order, bound by prepareUniqueQuery.
                m_uniqueQuerySql = "select * from " + buf.toString();
                // Needs a unique-id column in addition to identity columns; otherwise
                // m_uniqueIdSql stays empty and getUniqueIdSql throws.
                if (m_uniqueIDCol != -1) {
                    m_uniqueIdSql = "select " + m_columns[m_uniqueIDCol].getColumnName() + " from " + buf.toString();
                }
            } // end if (m_identityCols.length > 0)
        }

        /**
         * Uses the single unique-id column when there is one; otherwise it ANDs together every
         * identity column, matching prepareUpdateWhereClause.
         */
        protected void appendUpdateWhereClause(StringBuffer buf) {
            if (m_uniqueIDCol == -1) {
                buf.append(" where (");
                for (int i = 0; i < m_identityCols.length; ++i) {
                    if (i != 0)
                        buf.append(" and ");
                    buf.append(m_identityCols[i].getColumnName()).append("=?");
                }
                buf.append(")");
            } else {
                buf.append(" where ")
                .append(m_columns[m_uniqueIDCol].getColumnName())
                .append("=? ");
            }
        }

        /**
         * JDBC parameters are 1-based, so update column i is bound at index i + 1.
         */
        public final void prepareInsert(Object bean, PreparedStatement stmt)
            throws SQLException {
            for (int i = 0; i < m_updateCols.length; ++i) {
                m_updateCols[i].setParam(bean, stmt, i + 1);
            }
        }

        /**
         * Order matters: the SET parameters take indexes 1 to n and the key parameters start after
         * them.
         */
        public final void prepareUpdate(Object bean, PreparedStatement stmt)
            throws SQLException {
            // insert first
            prepareInsert(bean, stmt);
            // update where clause
            prepareUpdateWhereClause(bean, stmt, m_updateCols.length);
        }

        /**
         * offset is the number of parameters already bound; with two update columns and a
         * unique-id column the key goes to index 3.
         */
        protected void prepareUpdateWhereClause(Object bean, PreparedStatement stmt, int offset)
            throws SQLException {
            if (m_uniqueIDCol == -1) {
                for (int i = 0; i < m_identityCols.length; ++i) {
                    m_identityCols[i].setParam(bean, stmt, i + 1 + offset);
                }
            } else {
                // Binds only the unique-id value, since the WHERE clause then names just that
                // column.
                m_columns[m_uniqueIDCol].setParam(bean, stmt, 1 + offset);
            }
        }

        /**
         * Binds the identity columns in the same order in which generateSql wrote them into the
         * query.
         */
        public void prepareUniqueQuery(Object bean, PreparedStatement stmt)
            throws SQLException {
            for (int i = 0; i < m_identityCols.length; ++i) {
                m_identityCols[i].setParam(bean, stmt, i + 1);
            }
        }

        /**
         * Boxes the id as an Integer, so the unique-id column's setter has to accept an int or an
         * Integer.
         */
        public void setUniqueID(Object bean, int newId)
            throws SQLException {
            if (m_uniqueIDCol != -1) {
                m_columns[m_uniqueIDCol].setValue(bean, new Integer(newId));
            }
        }

        /**
         * Reads only as many columns as both the row and the table mapping have, and skips
         * write-only columns, which have no setter.
         */
        public final void setValues(Object bean, ResultSet rs)
            throws SQLException {

            // If the query returns 10 columns and the mapping has 6 table columns, only the first
            // 6 are read; if it returns 4, only 4 are read.
            int numColumns = rs.getMetaData().getColumnCount();
            if ( numColumns > m_numColumns ) {
                numColumns = m_numColumns;
            }
            for (int i = 0; i < numColumns; ++i) {
                // Write-only columns have no resolved setter, so they must be skipped here.
                if (!m_columns[i].isWriteOnly()) {
                    // call the setter
                    if (m_resultsByName) {
                        // By-name reads use each column's own name, so the select list may be in
                        // any order.
                        m_columns[i].getParam(bean, rs);
                    } else {
                        // Positional reads assume the result columns follow the mapping order, so
                        // result column i + 1 feeds mapping column i.
                        m_columns[i].getParam(bean, rs, i + 1);
                    }
                }
            }
        }

        /**
         * Used inside the generated SQL as given.
         */
        private String m_tableName = "";
        /**
         * Number of leading non-calculated columns; only these are read by setValues and counted
         * as table columns.
         */
        private int m_numColumns = 0;
        private boolean m_resultsByName = false;
        /**
         * -1 means no unique-id column; the WHERE logic and setUniqueID branch on this value.
         */
        private int m_uniqueIDCol = -1;
        /**
         * Subset of the table columns flagged as identity, in column order.
         */
        private Column[] m_identityCols = null;
        /**
         * Subset of the table columns that are not read-only, in column order; these define the
         * INSERT and UPDATE parameters.
         */
        private Column[] m_updateCols = null;
        /**
         * The full property list, calculated properties included, in the order given to the
         * constructor.
         */
        private Column[] m_columns = null;
        /**
         * Built once by generateSql; empty strings mean that SQL was not generated.
         */
        public String m_insertSql = "";
        public String m_updateSql = "";
        public String m_uniqueQuerySql = "";
        public String m_uniqueIdSql = "";
    }

    ///////////////////
    // helper class: Column
    ///////////////////
    public abstract static class Column {

        /**
         * Reflective methods are not resolved here; init must run before any get or set call.
         */
        public Column(String columnName, String propertyName, int flags) {
            m_columnName = columnName;
            m_propertyName = propertyName;
            m_flags = flags;
        }


        /**
         * Returns the getter result, boxed by reflection for primitive properties.
         */
        public final Object getValue(Object bean) {
            return (Object)callGetter(bean);
        }

        public final void setValue(Object bean, Object value) {
            callSetter(bean, value);
        }


        /**
         * Fetches the property through the getter, then lets the subclass choose the JDBC setter
         * and NULL handling.
         */
        public final void setParam(Object bean, PreparedStatement stmt, int paramIndex)
            throws SQLException {
            // get the data
            // -----------------------------------
            // call bean method
            Object value = callGetter(bean);
            // -----------------------------------
            setParam(stmt, paramIndex, value);
        }

        /**
         * Reads by this column's own name and passes the converted value straight to the bean's
         * setter.
         */
        public final void getParam(Object bean, ResultSet rs)
            throws SQLException {

            // get the data
            // -----------------------------------
            Object value = getParam(rs, m_columnName);
            // -----------------------------------


            // call bean method
            callSetter(bean, value);
        }

        /**
         * Same as the by-name read, but uses a 1-based result column position.
         */
        public final void getParam(Object bean, ResultSet rs, int paramIndex)
            throws SQLException {

            // get the data
            // -----------------------------------
            Object value = getParam(rs, paramIndex);
            // -----------------------------------

            // call bean method
            callSetter(bean, value);
        }


        /**
         * Invokes the no-argument getter; reflective failures come back wrapped in
         * RuntimeException, so callers see no checked exceptions.
         */
        private final Object callGetter(Object bean) {
            try {
                return (Object)m_getter.invoke(bean, (Object[])null);
            } catch (IllegalAccessException iae) {
                throw new RuntimeException(
                    "Internal Error: DBO getter threw exception " + iae);
            } catch (InvocationTargetException ite) {
                throw new RuntimeException(
                    "Internal Error: DBO getter threw exception " + ite);
            }
        }

        /**
         * Passes the value as the single argument; a value of the wrong type, or null for a
         * primitive setter, makes Method.invoke throw IllegalArgumentException, which is not
         * wrapped here.
         */
        private final void callSetter(Object bean, Object value) {
            try {
                m_setter.invoke(bean, new Object[] { value });
            } catch (IllegalAccessException iae) {
                throw new RuntimeException(
                    "Internal Error: DBO getter threw exception " + iae);
            } catch (InvocationTargetException ite) {
                throw new RuntimeException(
                    "Internal Error: DBO getter threw exception " + ite);
            }
        }

        /**
         * Resolves the bean getter and, for writable columns, the setter.
         */
        public final void init(Class beanClass)
            throws NoSuchMethodException {
            // Every property needs a public getter named "get" plus the property name, calculated
            // ones included; otherwise NoSuchMethodException is thrown.
            m_getter = beanClass.getMethod("get" + m_propertyName, null);
            // Calculated and write-only columns get no setter, so their setter stays null.
            if (isColumn() && !isWriteOnly()) {
                String setterName = "set" + m_propertyName;
                // The Java type chooses the setter overload, for example an IntColumn for property
                // Age needs setAge(int); a null type would look up a no-argument setter.
                Class param = getJavaType();
                m_setter = beanClass.getMethod(setterName,
                                               (param == null) ? null :
                                               new Class[] { param });
            }
        }

        /**
         * Each subclass names the setter parameter type and converts between JDBC values and the
         * boxed objects that reflection passes.
         */
        protected abstract Class getJavaType();
        protected abstract void setParam(PreparedStatement stmt, int paramIndex, Object value)
            throws SQLException;
        protected abstract Object getParam(ResultSet rs, int columnIndex)
            throws SQLException;
        protected abstract Object getParam(ResultSet rs, String columnName)
            throws SQLException;

        /**
         * Any column without the calculated flag counts as a real table column.
         */
        public final boolean isColumn() {
            return (m_flags & COL_CALCULATED) == 0;
        }

        public final boolean isUniqueID() {
            return (m_flags & COL_UNIQUE_ID) != 0; 
        }

        public final boolean isIdentity() {
            return (m_flags & COL_IDENTITY) != 0; 
        }

        public final boolean isReadOnly() {
            return (m_flags & COL_READ_ONLY) != 0;
        }

        public final boolean isWriteOnly() {
            return (m_flags & COL_WRITE_ONLY) != 0;
        }

        public final String getColumnName() { return m_columnName; }
        public final String getPropertyName() { return m_propertyName; }

        /**
         * Name used in the generated SQL and for by-name result reads.
         */
        private String m_columnName = "";
        /**
         * Suffix for the "get" and "set" method names, and the key for property lookup by name.
         */
        private String m_propertyName = "";
        private int m_flags = 0;
        /**
         * Stays null until init resolves it.
         */
        private Method m_getter = null;
        private Method m_setter = null;
    }

    ///////////////////
    // Column implementations
    ///////////////////

    // -------------------------------------------------------------------------------------
    //        IntColumn
    // -------------------------------------------------------------------------------------
    public static class IntColumn extends Column {
        /**
         * Column and property names may differ; the two-argument form uses one name for both.
         */
        public IntColumn(String columnName, String propertyName, int flags) {
            super(columnName, propertyName, flags);
        }

        public IntColumn(String name, int flags) {
            this(name, name, flags);
        }

        /**
         * The setter takes a primitive int while reads yield an Integer or null; reflection
         * unboxes the Integer, but a SQL NULL cannot be passed to an int setter.
         */
        protected Class getJavaType() { return int.class; }
        /**
         * A null getter result is written as SQL NULL of type INTEGER; any other value must be an
         * Integer.
         */
        protected void setParam(PreparedStatement stmt, int paramIndex, Object value)
            throws SQLException {
            if (value == null)
                stmt.setNull(paramIndex, Types.INTEGER);
            else
                stmt.setInt(paramIndex, ((Integer)value).intValue());
        }
        /**
         * getInt returns 0 for SQL NULL, so wasNull is what tells a real zero from NULL.
         */
        protected Object getParam(ResultSet rs, String columnName)
            throws SQLException {
            int value = rs.getInt(columnName);
            if (rs.wasNull())
                return null;
            return new Integer(value);
        }
        protected Object getParam(ResultSet rs, int columnIndex)
            throws SQLException {
            int value = rs.getInt(columnIndex);
            if (rs.wasNull())
                return null;
            return new Integer(value);
        }
    }

    // -------------------------------------------------------------------------------------
    //        IntegerColumn
    // -------------------------------------------------------------------------------------
    public static class IntegerColumn extends Column {
        public IntegerColumn(String columnName, String propertyName, int flags) {
            super(columnName, propertyName, flags);
        }

        public IntegerColumn(String name, int flags) {
            this(name, name, flags);
        }

        /**
         * Same JDBC handling as IntColumn, but the bean setter takes Integer, so a SQL NULL can
         * reach the property as null.
         */
        protected Class getJavaType() {
            return Integer.class;
        }
        protected void setParam(PreparedStatement stmt, int paramIndex, Object value)
            throws SQLException {
            if (value == null)
                stmt.setNull(paramIndex, Types.INTEGER);
            else
                stmt.setInt(paramIndex, ((Integer)value).intValue());
        }
        protected Object getParam(ResultSet rs, String columnName)
            throws SQLException {
            int value = rs.getInt(columnName);
            if (rs.wasNull())
                return null;
            return new Integer(value);
        }
        protected Object getParam(ResultSet rs, int columnIndex)
            throws SQLException {
            int value = rs.getInt(columnIndex);
            if (rs.wasNull())
                return null;
            return new Integer(value);
        }
    }

    // -------------------------------------------------------------------------------------
    //        StringColumn
    // -------------------------------------------------------------------------------------
    public static class StringColumn extends Column {

        /**
         * maxLength caps how many characters are written to the database; reads are not cut.
         */
        public StringColumn(String columnName, String propertyName, int flags, int maxLength) {
            super(columnName, propertyName, flags);
            m_maxLength = maxLength;
        }

        public StringColumn(String name, int flags, int maxLength) {
            this(name, name, flags, maxLength);
        }

        protected Class getJavaType() {
            return String.class;
        }
        protected void setParam(PreparedStatement stmt, int paramIndex, Object value)
            throws SQLException {
            String s = (String)value;
            // Longer values are cut silently, for example maxLength 5 turns "abcdefgh" into
            // "abcde"; null is passed to setString unchanged.
            if ( (s != null) && (s.length() > m_maxLength) )
                s = s.substring(0, m_maxLength);
            stmt.setString(paramIndex, s);
        }
        protected Object getParam(ResultSet rs, String columnName)
            throws SQLException {
            String s = rs.getString(columnName);
            if (rs.wasNull())
                return null;
            return s;
        }
        protected Object getParam(ResultSet rs, int columnIndex)
            throws SQLException {
            String s = rs.getString(columnIndex);
            if (rs.wasNull())
                return null;
            return s;
        }

        /**
         * Set by every constructor shown, so the 0 default is never the value in use.
         */
        private int m_maxLength = 0;
    }

    // -------------------------------------------------------------------------------------
    //        TimestampColumn
    // -------------------------------------------------------------------------------------
    public static class TimestampColumn extends Column {

        public TimestampColumn(String columnName, String propertyName, int flags) {
            super(columnName, propertyName, flags);
        }

        public TimestampColumn(String name, int flags) {
            this(name, name, flags);
        }

        protected Class getJavaType() {
            return Timestamp.class;
        }
        /**
         * Null becomes SQL NULL of type TIMESTAMP; other values must be Timestamp instances.
         */
        protected void setParam(PreparedStatement stmt, int paramIndex, Object value)
            throws SQLException {
            Timestamp ts = (Timestamp)value;
            if (ts == null)
                stmt.setNull(paramIndex, Types.TIMESTAMP);
            else
                stmt.setTimestamp(paramIndex, ts);
        }
        protected Object getParam(ResultSet rs, String columnName)
            throws SQLException {
            Timestamp ts = rs.getTimestamp(columnName);
            return ts; // obj will be null if sql evaluates to null
        }
        protected Object getParam(ResultSet rs, int columnIndex)
            throws SQLException {
            Timestamp ts = rs.getTimestamp(columnIndex);
            return ts; // obj will be null if sql evaluates to null
        }
    }

    // -------------------------------------------------------------------------------------
    //        BinaryColumn
    // -------------------------------------------------------------------------------------
    public static class BinaryColumn extends Column {
        public BinaryColumn(String columnName, String propertyName, int flags) {
            super(columnName, propertyName, flags);
        }

        public BinaryColumn(String name, int flags) {
            this(name, name, flags);
        }

        /**
         * The property getter and setter must use a byte array.
         */
        protected Class getJavaType() {
            return byte[].class;
        }
        protected void setParam(PreparedStatement stmt, int paramIndex, Object value)
            throws SQLException {
            byte[] bytes = (byte[])value;
            if (bytes == null)
                stmt.setNull(paramIndex, Types.BINARY);
            else
                stmt.setBytes(paramIndex, bytes);
        }
        protected Object getParam(ResultSet rs, String columnName)
            throws SQLException {
            return rs.getBytes(columnName); // returns null if sql evaluates to null
        }
        protected Object getParam(ResultSet rs, int columnIndex)
            throws SQLException {
            return rs.getBytes(columnIndex); // returns null if sql evaluates to null
        }
    }

    // -------------------------------------------------------------------------------------
    //        ClobColumn
    // -------------------------------------------------------------------------------------
    public static class ClobColumn extends Column {
        public ClobColumn(String columnName, String propertyName, int flags) {
            super(columnName, propertyName, flags);
        }

        public ClobColumn(String name, int flags) {
            this(name, name, flags);
        }

        /**
         * The bean sees the large text as a plain String in both directions.
         */
        protected Class getJavaType() {
            return String.class;
        }
        /**
         * Writes text with setString rather than as a Clob object; null is sent as SQL NULL with
         * the BINARY type code.
         */
        protected void setParam(PreparedStatement stmt, int paramIndex, Object value)
            throws SQLException {
            String s = (String)value;
            if (s == null)
                stmt.setNull(paramIndex, Types.BINARY);
            else
                stmt.setString(paramIndex, s);
        }
        protected Object getParam(ResultSet rs, String columnName)
            throws SQLException {
            Clob clob = rs.getClob(columnName);
            // Clob positions start at 1, so this reads the whole text; the length is cast to int
            // before the call.
            return (clob == null) ? null : clob.getSubString(1, (int)clob.length()); // clob is null if sql evaluates to null
        }
        protected Object getParam(ResultSet rs, int columnIndex)
            throws SQLException {
            Clob clob = rs.getClob(columnIndex);
            return (clob == null) ? null : clob.getSubString(1, (int)clob.length()); // clob is null if sql evaluates to null
        }
    }

    // -------------------------------------------------------------------------------------
    //        LongColumn
    // -------------------------------------------------------------------------------------
    public static class LongColumn extends Column {
        public LongColumn(String columnName, String propertyName, int flags) {
            super(columnName, propertyName, flags);
        }

        public LongColumn(String name, int flags) {
            this(name, name, flags);
        }

        /**
         * The setter takes a primitive long, so read values are unboxed from Long by reflection.
         */
        protected Class getJavaType() { return long.class; }
        protected void setParam(PreparedStatement stmt, int paramIndex, Object value)
            throws SQLException {
            // Null is written as SQL NULL with the INTEGER type code; non-null values must be
            // Long.
            if (value == null)
                stmt.setNull(paramIndex, Types.INTEGER);
            else {
                long temp = ((Long)value).longValue();
                stmt.setLong(paramIndex, temp);
            }
        }
        protected Object getParam(ResultSet rs, String columnName)
            throws SQLException {
            long value = rs.getLong(columnName);
            if (rs.wasNull())
                return null;
            return new Long(value);
        }
        protected Object getParam(ResultSet rs, int columnIndex)
            throws SQLException {
            long value = rs.getLong(columnIndex);
            if (rs.wasNull())
                return null;
            return new Long(value);
        }
    }

    // -------------------------------------------------------------------------------------
    //        BooleanColumn
    // -------------------------------------------------------------------------------------
    public static class BooleanColumn extends Column {
        /**
         * Chooses the setter signature in getJavaType: Boolean when nulls are allowed, primitive
         * boolean otherwise.
         */
        private boolean m_allowsNulls = false;

        public BooleanColumn(String columnName, String propertyName, int flags, boolean allowsNulls) {
            super(columnName, propertyName, flags);
            m_allowsNulls = allowsNulls;
        }

        public BooleanColumn(String columnName, String propertyName, int flags) {
            super(columnName, propertyName, flags);
        }

        public BooleanColumn(String name, int flags) {
            this(name, name, flags);
        }

        /**
         * Sets the flag after the chained constructor runs; this works because getJavaType is only
         * called later, from init.
         */
        public BooleanColumn(String name, int flags, boolean allowsNulls) {
            this(name, name, flags);
            m_allowsNulls = allowsNulls;
        }

        /**
         * Called from init, so the flag must be set before the ClassInfo is constructed.
         */
        protected Class getJavaType() {
            if (m_allowsNulls) {
                return Boolean.class;
            } else {
                return boolean.class;
            }
        }
        protected void setParam(PreparedStatement stmt, int paramIndex, Object value)
            throws SQLException {
            if (value == null)
                stmt.setNull(paramIndex, Types.BOOLEAN);
            else
                stmt.setBoolean(paramIndex, ((Boolean)value).booleanValue());
        }
        protected Object getParam(ResultSet rs, String columnName)
            throws SQLException {
            // getBoolean returns false for SQL NULL, so wasNull is checked to return null instead.
            boolean value = rs.getBoolean(columnName);
            if (rs.wasNull())
                return null;
            return new Boolean(value);
        }
        protected Object getParam(ResultSet rs, int columnIndex)
            throws SQLException {
            boolean value = rs.getBoolean(columnIndex);
            if (rs.wasNull())
                return null;
            return new Boolean(value);
        }
    }

    // -------------------------------------------------------------------------------------
    //        UniqueIdentifierColumn
    // -------------------------------------------------------------------------------------
    public static class UniqueIdentifierColumn extends Column {
        public UniqueIdentifierColumn(String columnName, String propertyName, int flags) {
            super(columnName, propertyName, flags);
        }

        public UniqueIdentifierColumn(String name, int flags) {
            this(name, name, flags);
        }

        /**
         * The identifier is carried as text on both the bean side and the JDBC side.
         */
        protected Class getJavaType() {
            return String.class;
        }

        protected void setParam(PreparedStatement stmt, int paramIndex, Object value)
            throws SQLException {
            if (value == null) {
                stmt.setNull(paramIndex, Types.VARCHAR);
            } else {
                stmt.setString(paramIndex, ((String)value));
            }
        }

        /**
         * Returns getString directly; for SQL NULL that is null, so no wasNull check is needed.
         */
        protected Object getParam(ResultSet rs, String columnName)
            throws SQLException {
            return rs.getString(columnName);
        }

        protected Object getParam(ResultSet rs, int columnIndex)
            throws SQLException {
            return rs.getString(columnIndex);
        }
    }
}
