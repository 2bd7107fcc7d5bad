/*
 * Maps one product row of the Software table, aliased to ProductID, ProductName, ProductVersion,
 * ProductFamily and SupportedPlatforms, to a read-only object. Instances come from getByQuery in
 * getById, in getAllManagedProducts and in EPODirNode's filtered product query; the insert, update
 * and id hooks do nothing. getPolicyTypes passes this product's code to a stored procedure and
 * maps the rows to PolicyType.
 */
package com.zenrivio.epo.common.policy.db;

import com.zenrivio.epo.core.db.base.DatabaseObject;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

/** Represents a product installed under EPO
 *  Note: These products are read-only
 */
public class EPOProduct extends DatabaseObject
{

// Static data:

    public static final int NUM_COLUMNS    = 5;
    public static final int NUM_PROPERTIES = 5;
    public static final int MAX_LEN_NAME   = 128;

    // Column numbers, 1-based:

    private static final int COLUMN_PRODUCT_ID      = 1;
    private static final int COLUMN_PRODUCT_NAME    = 2;
    private static final int COLUMN_PRODUCT_VERSION = 3;
    private static final int COLUMN_PRODUCT_FAMILY  = 4;
    private static final int COLUMN_PLATFORMS       = 5;

    // Property names

    public static final String[] PROPERTY_NAMES = {
        "",                  // Just so that next property name corresponds to column number
        "ProductID",         // 1
        "ProductName",       // 2
        "ProductVersion",    // 3
        "ProductFamily",     // 4
        "SupportedPlatforms" // 5
    };

// Instance data:

    private String  m_strProductID;          // COLUMN_PRODUCT_ID
    private String m_strProductName;         // COLUMN_PRODUCT_NAME
    private String m_strProductVersion;      // COLUMN_PRODUCT_VERSION
    private String m_strProductFamily;       // COLUMN_PRODUCT_FAMILY
    private String m_strSupportedPlatforms;  // COLUMN_PLATFORMS

// Implementation:

    {
        m_strProductID = "";
        m_strProductName = "";
        m_strProductVersion = "";
        m_strProductFamily = "";
        m_strSupportedPlatforms = "";
    }

    /**
     * Columns are read by label, so each query must alias Software columns to the PROPERTY_NAMES
     * labels; a null column replaces the empty default with null.
     */
    public void setValues(ResultSet resultSet) throws java.sql.SQLException {
        m_strProductID          = resultSet.getString(PROPERTY_NAMES[COLUMN_PRODUCT_ID]);
        m_strProductName        = resultSet.getString(PROPERTY_NAMES[COLUMN_PRODUCT_NAME]);
        m_strProductVersion     = resultSet.getString(PROPERTY_NAMES[COLUMN_PRODUCT_VERSION]);
        m_strProductFamily      = resultSet.getString(PROPERTY_NAMES[COLUMN_PRODUCT_FAMILY]);
        m_strSupportedPlatforms = resultSet.getString(PROPERTY_NAMES[COLUMN_PLATFORMS]);
    }

    /**
     * Empty SQL and no-op bindings mean products are never written through this class.
     */
    public String getUniqueQuerySql() {
        return "";
    }

    public String getUniqueIdSql() {
        return "";
    }

    public void prepareUniqueQuery(PreparedStatement statement) throws java.sql.SQLException {
    }

    public String getInsertSql() {
        return "";
    }

    public void prepareInsert(PreparedStatement statement) throws java.sql.SQLException {
    }

    public String getUpdateSql() {
        return "";
    }

    public void prepareUpdate(PreparedStatement statement) throws java.sql.SQLException {
    }

    public void setUniqueID(int id) throws java.sql.SQLException {
    }

    public int getNumColumns() {
        return NUM_COLUMNS;
    }

    public int getNumProperties() {
        return NUM_PROPERTIES;
    }

    /**
     * index is 1-based; 0 returns the blank placeholder.
     */
    public String getPropertyName(int index) {
        return PROPERTY_NAMES[index];
    }

    public String getProductID() {
        return m_strProductID;
    }

    public String getProductName() {
        return m_strProductName;
    }

    public String getProductVersion() {
        return m_strProductVersion;
    }

    public String getProductFamily() {
        return m_strProductFamily;
    }

    public String getSupportedPlatforms() {
        return m_strSupportedPlatforms;
    }

    public void add(Connection connection) throws java.sql.SQLException {
    }

    public void update(Connection connection) throws java.sql.SQLException {
    }

    /**
     * String.valueOf turns a null code into the text null instead of failing.
     */
    public PolicyType[] getPolicyTypes(Connection connection) throws java.sql.SQLException {
        // Escape quotes so the id stays inside the string literal
        String strSQL = "execute EPOPolicy_GetTypes '" + String.valueOf(m_strProductID).replace("'", "''") + "'";
        return (PolicyType[])PolicyType.getByQuery(connection, strSQL, PolicyType.class).toArray(new PolicyType[0]);
    }

    /**
     * TOP 1 returns a single row even when several Software rows share the code, and get(0) takes
     * it.
     */
    public static final EPOProduct getById(Connection connection, String productID) throws java.sql.SQLException {
        // Escape quotes so the id stays inside the string literal
        String strProductID = String.valueOf(productID).replace("'", "''");
        return (EPOProduct)getByQuery(connection, "SELECT TOP 1 ProductCode AS ProductID, SoftwareName AS ProductName, " +
                                             "ProductVersion, ProductFamily, PlatformsSupported AS SupportedPlatforms " +
                                             "FROM Software WHERE ProductCode='" + strProductID + "'", EPOProduct.class).get(0);
    }

    public static final EPOProduct[] getAllManagedProducts(Connection connection) throws java.sql.SQLException {

        // Unlike the filtered query in EPODirNode, this keeps only Language '0409' and takes no IN
        // list; the join keeps products listed in EPOPolicyProductToTypes, and DISTINCT folds
        // duplicate join rows.
        String strSql = "SELECT DISTINCT Software.ProductCode as ProductID, SoftwareName as ProductName, " +
                        "ProductVersion, ProductFamily, PlatformsSupported as SupportedPlatforms " +
                        "FROM Software INNER JOIN EPOPolicyProductToTypes ON Software.ProductCode=EPOPolicyProductToTypes.ProductCode " +
                        "WHERE (RepoFlag & 2) > 0 and Language='0409' ORDER BY ProductName ASC, Software.ProductVersion ASC";

        return (EPOProduct[])getByQuery(connection, strSql, EPOProduct.class).toArray(new EPOProduct[0]);
    }
}
