/*
 * Maps one directory-tree row, from BranchNode or LeafNode with its columns aliased to NodeID,
 * NodeType, ParentID, Name and Platform, to an object, and answers policy questions about it
 * through stored procedures and SQL on the caller's connection. getById and getParentNode load a
 * node and then call setNodePath so the display path is filled; nodes loaded any other way keep an
 * empty path. getManagedProducts merges the node's filtered product codes with repository products
 * into one quoted IN list for a final Software query. getEffectivePolicySlots folds several result
 * sets into one slot list grouped by policy type, and getPrevPolicySlot walks up parent by parent.
 * The base-class insert, update and id hooks do nothing, so nodes are only read.
 */
package com.zenrivio.epo.common.policy.db;

import com.zenrivio.epo.core.db.base.DatabaseObject;

import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.StringTokenizer;
import java.util.Vector;

import org.apache.log4j.Logger;

/** Represents an EPO directory node
 */
public class EPODirNode extends DatabaseObject {

// Private instance data:

    // Get a reference to the logger:
    private static final Logger m_log = Logger.getLogger(EPODirNode.class.getName());

    //Strings
    private static final String STR_GLOBAL_ROOT_NAME = "Global Default";
    /**
     * setNodePath strips this prefix from procedure paths and gives it as the whole path of a type
     * 7 node; its 10 characters plus one separator make the 11 skipped there.
     */
    private static final String STR_GLOBAL_ROOT = "GlobalRoot";

    // Static data
    public static final int NUM_COLUMNS    = 5;
    public static final int NUM_PROPERTIES = 5;
    public static final int MAX_LEN_NAME   = 128;

    // Column numbers, 1-based:

    private static final int COLUMN_NODE_ID   = 1;
    private static final int COLUMN_NODE_TYPE = 2;
    private static final int COLUMN_PARENT_ID = 3;
    private static final int COLUMN_NAME      = 4;
    private static final int COLUMN_PLATFORM  = 5;

    // Property names

    public static final String[] PROPERTY_NAMES = {
        "",            // Just so that next property name corresponds to column number
        "NodeID",      // 1
        "NodeType",    // 2
        "ParentID",    // 3
        "Name",        // 4
        "Platform"     // 5
    };

    // Instance data:

    private int    m_nNodeID;                // COLUMN_NODE_ID
    private int    m_nNodeType;              // COLUMN_NODE_TYPE
    private int    m_nParentID;              // COLUMN_PARENT_ID
    private String m_strName;                // COLUMN_NAME
    private String m_strPlatform;            // COLUMN_PLATFORM
    /**
     * Set only by setNodePath, so it stays empty unless the node came from getById or
     * getParentNode.
     */
    private String m_strNodePath;            // from store proc AVIDALSP_GetNodePath

// Implementation:

    {
        m_nNodeID        = 0;                // COLUMN_NODE_ID
        m_nNodeType      = 0;                // COLUMN_NODE_TYPE
        m_nParentID      = 0;                // COLUMN_PARENT_ID
        m_strName        = "";               // COLUMN_NAME
        m_strPlatform    = "";               // COLUMN_PLATFORM
        m_strNodePath    = "";               // from store proc AVIDALSP_GetNodePath
    }

    /**
     * Columns are read by label, not position, so every query that builds nodes must alias its
     * columns to the PROPERTY_NAMES labels, as getById and getParentNode do with AutoID as NodeID
     * and NodeName as Name; the node path is not set here.
     */
    public void setValues(ResultSet resultSet) throws java.sql.SQLException {
        m_nNodeID     = resultSet.getInt(PROPERTY_NAMES[COLUMN_NODE_ID]);
        m_nNodeType   = resultSet.getInt(PROPERTY_NAMES[COLUMN_NODE_TYPE]);
        m_nParentID   = resultSet.getInt(PROPERTY_NAMES[COLUMN_PARENT_ID]);
        m_strName     = resultSet.getString(PROPERTY_NAMES[COLUMN_NAME]);
        m_strPlatform = resultSet.getString(PROPERTY_NAMES[COLUMN_PLATFORM]);
    }

    /**
     * The unique-query, insert and id hooks return empty SQL or do nothing; nodes enter only
     * through getByQuery.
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
        // Update reuses the empty insert SQL and binding, so it has no effect either.
        return getInsertSql();
    }

    public void prepareUpdate(PreparedStatement statement) throws java.sql.SQLException {
        prepareInsert(statement);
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
     * index is the 1-based column number; 0 gives the blank placeholder and anything above 5 is
     * outside the array.
     */
    public String getPropertyName(int index) {
        return PROPERTY_NAMES[index];
    }

    public int getNodeID() {
        return m_nNodeID;
    }

    public int getNodeType() {
        return m_nNodeType;
    }

    public int getParentID() {
        return m_nParentID;
    }

    /**
     * A type 7 node always shows the fixed display name whatever its stored name; every other type
     * returns the stored name, which is null if the column was null.
     */
    public String getName() {
        // Return different name according to NodeType
        if (m_nNodeType == 7)
            return STR_GLOBAL_ROOT_NAME;
        
        return m_strName;
    }

    public String getPlatform() {
        return m_strPlatform;
    }

    public String getNodePath() {
        return m_strNodePath;
    }

    /**
     * Types 1 and 2 ask the procedure for the parent's path and append their own name; every other
     * type asks for its own path. Example: a type 1 node named PC1 whose parent path comes back as
     * GlobalRoot\Sales ends with Sales\PC1.
     */
    private void setNodePath(Connection connection) {
        // If it's global root
        if (m_nNodeType == 7)
        {
            m_strNodePath = STR_GLOBAL_ROOT;
            return;
        }

        String strSQL = "";
        // Any SQLException from preparing, running or reading the procedure replaces the path with
        // the plain node name.
        try {
            strSQL="EXEC AVIDALSP_GetNodePath ";

            if (m_nNodeType == 1 || m_nNodeType == 2)
                strSQL += m_nParentID;
            else
                strSQL += m_nNodeID;

            PreparedStatement statementParent = connection.prepareStatement(strSQL);
            ResultSet resultSetParent = statementParent.executeQuery();

            // If no row comes back or the path lacks the prefix, the field keeps its earlier value
            // (empty for a fresh node), so types 1 and 2 then end with only a separator and their
            // name.
            if (resultSetParent.next()) {
                String strNodePath = resultSetParent.getString("PathName");
                // Remove the GlobalRoot
                if (strNodePath.startsWith(STR_GLOBAL_ROOT)) {
                    // 11 skips "GlobalRoot" and the separator after it
                    m_strNodePath = strNodePath.substring(11);
                 }
            }

            if (m_nNodeType == 1 || m_nNodeType == 2)
                m_strNodePath = m_strNodePath + "\\" + m_strName;

            if (statementParent != null) {
                statementParent.close();
            }
        } catch(SQLException e) {
            // If there is any exception, just use the name.
            m_strNodePath = m_strName;
        }

    }

    public void add(Connection connection) throws java.sql.SQLException {
    }

    public void update(Connection connection) throws java.sql.SQLException {
    }

    // Get list of managed EPO products for this node
    public EPOProduct[] getManagedProducts(Connection connection, boolean filtered) throws java.sql.SQLException {

        // Unfiltered calls return the global managed list and ignore the node. Filtered calls
        // build one comma list of quoted, upper-cased codes in three steps and run the final
        // Software query with it.
        if (!filtered) {
            // Get list of non-filtered tree products
            return EPOProduct.getAllManagedProducts(connection);
        } else {
            // Step 1 - get the filtered list of product codes for this tree node
            String strInClause = "";               // Quoted codes, each followed by ','

            // The node's own filtered codes come first; upper-casing them matches the upper-cased
            // repository codes in the text checks below.
            PreparedStatement statement = connection.prepareStatement("EXEC EPOPolicy_GetFilteredProductCodeList "
                       + m_nNodeID + "," + m_nNodeType);

            for (ResultSet resultSet = statement.executeQuery(); resultSet.next(); )
            {
                String strProductCode = resultSet.getString(1).toUpperCase();
                strInClause += quoteLiteral(strProductCode) + ",";
            }

            if (statement != null) {
                statement.close();
            }

            // Step 2 - get list of repository products that are not listed yet and
            //          match the node platform
            String strRepoInClause = "";               // Quoted codes, each followed by ','

            // Candidate repository products have RepoFlag bit 2 set and arrive in code order.
            PreparedStatement statementRepoProducts = connection.prepareStatement(
                "SELECT DISTINCT ProductCode, PlatformsSupported FROM Software WHERE (RepoFlag & 2) > 0 ORDER BY ProductCode ASC");

            for (ResultSet resultSet = statementRepoProducts.executeQuery(); resultSet.next(); )
            {
                String strProductCode = resultSet.getString(1).toUpperCase();

                // A code is skipped if it already occurs as text anywhere in either list, so a
                // code repeated in this result set is considered only once.
                if (strInClause.indexOf(strProductCode) == -1 && strRepoInClause.indexOf(strProductCode) == -1)
                {
                    // A node with an empty platform, such as any parent from getParentNode,
                    // accepts every product; otherwise isPlatformMatch must accept the product's
                    // PlatformsSupported text.
                    String strPlatformsSupported = resultSet.getString(2);

                    // If node - platform filter matched
                    if ((m_strPlatform.length() == 0) || (m_strPlatform.length() > 0
                         && isPlatformMatch(strPlatformsSupported, m_strPlatform)))
                   {

                        // Step 2.1 - add product to global list if it has an entry flagged with RepoFlag 4
                        PreparedStatement statementChildRepoProducts = connection.prepareStatement(
                            "SELECT RepoFlag FROM Software WHERE (RepoFlag & 4) > 0 AND ProductCode=?");
                        statementChildRepoProducts.setString(1, strProductCode);
                        ResultSet resultChildRepoProducts = statementChildRepoProducts.executeQuery();

                        // A product with any RepoFlag bit 4 row is added outright; others are
                        // added only if isProductVersionHigher finds a listed code with the same
                        // first eight characters and a lower version, so products unrelated to the
                        // node's codes stay out.
                        if (resultChildRepoProducts.next())
                        {
                            strRepoInClause += quoteLiteral(strProductCode) + ",";
                        }
                        // otherwise
                        else
                        {
                            // Step 2.2 - Only add product to global list if it's of a higher version than ANY of the products
                            //            in the directly installed products list for this node
                            if (isProductVersionHigher(strInClause, strProductCode))
                                strRepoInClause += quoteLiteral(strProductCode) + ",";
                        }
                        statementChildRepoProducts.close();
                    }
                }
            }

            // Both lists end with a comma, so trimming one trailing comma below leaves a valid IN
            // list.
            String strGlobalInClause = strInClause + strRepoInClause;

            if (statementRepoProducts != null) {
                statementRepoProducts.close();
            }

            // If there is no installed product found, we will at least include default EPO agent
            if (strGlobalInClause.endsWith(","))
                strGlobalInClause = strGlobalInClause.substring(0, strGlobalInClause.length()-1);
            // When both steps found nothing, the single fixed default code keeps the IN clause
            // from being empty.
            if (strGlobalInClause.length() == 0)
                strGlobalInClause = "'EPOAGENT3000'";

            // Step 3 - do final query and return product objects
            String strSql = "SELECT DISTINCT Software.ProductCode as ProductID, SoftwareName as ProductName, " +
                "ProductVersion, ProductFamily, PlatformsSupported as SupportedPlatforms " +
                "FROM Software INNER JOIN EPOPolicyProductToTypes ON Software.ProductCode=EPOPolicyProductToTypes.ProductCode " +
                "WHERE (RepoFlag & 2) > 0 and Software.ProductCode IN (" +
                strGlobalInClause + ") and (Language='0409' or Language='0000') " +
                "ORDER BY ProductName ASC, Software.ProductVersion ASC";
            // Rows must also join EPOPolicyProductToTypes, have RepoFlag bit 2 and Language '0409'
            // or '0000', so a listed code can still yield no product.
            return (EPOProduct[])EPOProduct.getByQuery(connection, strSql, EPOProduct.class).toArray(new EPOProduct[0]);
        }
    }

    /**
     * Slots stay grouped by policy type id. A slot matching an earlier entry's type and slot id
     * replaces it in place, so later result sets override earlier ones; a new slot id for a known
     * type goes right after that type's run; a new type is appended. Example: with [T1/S1, T2/S1],
     * an incoming T1/S2 is inserted at index 1, giving [T1/S1, T1/S2, T2/S1].
     */
    public PolicySlot[] getEffectivePolicySlots(Connection connection, String strProductID) throws java.sql.SQLException {
        CallableStatement cs = null;
        String strSQL = "EPOPolicy_GetNodePolicyAssignmentsEx ?,?,?";

        cs=connection.prepareCall(strSQL);
        setParam(cs, 1, m_nNodeID);
        setParam(cs, 2, m_nNodeType);
        setParam(cs, 3, strProductID, EPOProduct.MAX_LEN_NAME);

        Vector slots = new Vector();

        // execute is true while the current result is a result set; getMoreResults moves on and
        // ends the loop at the first update count or when none remain.
        boolean bResult = cs.execute();

        while (bResult)
        {
            ResultSet resultSet = cs.getResultSet();
            while (resultSet.next())
            {
                try
                {
                    PolicySlot slot = new PolicySlot();
                    slot.setValues(resultSet);
                    boolean bAdded = false;

                    for (int i = 0; i < slots.size(); ++i)
                    {
                        PolicySlot slotProd = (PolicySlot)slots.get(i);

                        if (slotProd.getPolicyTypeID() == slot.getPolicyTypeID())
                        {
                            // The scan moves forward only while the type stays the same, so i ends
                            // on the first entry of another type or at the list size.
                            while (i < slots.size())
                            {
                                // Policy type id has not changed
                                if (slot.getSlotID() == slotProd.getSlotID())
                                {
                                    // Found the slot object
                                    slots.set(i, slot);
                                    bAdded = true;
                                    break;
                                }
                                ++i;
                                if (i < slots.size())
                                    slotProd = (PolicySlot)slots.get(i);
                                else
                                    break;
                                
                                // Policy type id has changed to another product
                                if (slot.getPolicyTypeID() != slotProd.getPolicyTypeID())
                                    break;
                            }

                            // Slot was not found, add to slots
                            if (slot.getSlotID() != slotProd.getSlotID())
                            {
                                // If i is below the size, another type follows, so inserting here
                                // keeps this type's run contiguous.
                                if (i < slots.size())
                                {
                                    slots.add(i, slot);       // Add before next product
                                }
                                else
                                {
                                    slots.add(slot);          // Add at end of list
                                }
                                bAdded = true;
                            }
                            break;
                        }
                    }

                    // Policy type not found
                    if (!bAdded)
                    {
                        // No entry of this type exists yet, so the slot starts a new run at the
                        // end.
                        slots.add(slot);
                    }
                }
                catch(Exception ex)
                {
                    // Any failure while building or placing a slot is logged and rethrown as an
                    // SQLException with the original message and stack trace, ending the whole
                    // read.
                    String strMessage = "Internal Error: error in EPODirNode.getEffectivePolicySlots():" + ex.getMessage();
                    m_log.error(strMessage, ex);

                    SQLException exp = new SQLException(strMessage);
                    exp.setStackTrace(ex.getStackTrace());
                    throw exp;
                }
            }
            bResult = cs.getMoreResults();
        }

        if (cs != null)
        {
            cs.close();
        }
        return (PolicySlot[])slots.toArray(new PolicySlot[0]);
    }

    /** Returns the "previous" slot to the given one */
    public PolicySlot getPrevPolicySlot(Connection connection, int nID) throws java.sql.SQLException {
        // The node itself is never checked: the first step already moves to the parent. Each
        // ancestor is queried by slot id and the first row found is returned; null comes back once
        // a type 7 ancestor has been checked without a row.
        EPODirNode node = this;
        while (true)
        {
            // getParentNode also computes the parent's path, so each level adds that procedure
            // call.
            node = node.getParentNode(connection);
            PolicySlot slot = null;

            CallableStatement cs=null;
            String strSQL = "EPOPolicy_GetNodePolicyAssignmentBySlotID ?,?,?";

            cs = connection.prepareCall(strSQL);
            setParam(cs, 1, node.m_nNodeID);
            setParam(cs, 2, node.m_nNodeType);
            setParam(cs, 3, nID);

            if (cs.execute())
            {
                ResultSet resultSet = cs.getResultSet();
                if (resultSet.next())
                {
                    slot = new PolicySlot();
                    slot.setValues(resultSet);
                    cs.close();
                    return slot;
                }
            }

            cs.close();

            if (node.getNodeType() == 7)
                break;
        }
        return (PolicySlot)null;
    }

    /** Returns all the policy slots in which this node has broken inheritance */
    public PolicySlot[] getBrokenInheritancePolicySlots(Connection connection, int nPolicyTypeID) throws java.sql.SQLException {
        // The ids are joined into the procedure text and the rows are mapped to PolicySlot through
        // getByQuery.
        String strSQL = "EPOPolicy_GetNodeBrokenInheritancePolicyAssignments "
                        + m_nNodeID + ", " + m_nNodeType + ", " + nPolicyTypeID;

        return (PolicySlot[])PolicySlot.getByQuery(connection, strSQL, PolicySlot.class).toArray(new PolicySlot[0]);
    }

    /**
     * Parents are looked up in BranchNode only, by AutoID and without a type filter, and come back
     * with an empty platform; get(0) takes the first row.
     */
    public EPODirNode getParentNode(Connection connection) throws java.sql.SQLException {
        // Use autoID as nodeID, nodeType is required here
        String strSQL =
            "select AutoID as NodeID, Type as NodeType, ParentID, NodeName as Name, '' as Platform " +
            "from BranchNode where AutoID=" + m_nParentID;

        EPODirNode result = (EPODirNode)getByQuery(connection, strSQL, EPODirNode.class).get(0);
        result.setNodePath(connection);

        return result;
    }

    /**
     * Types 1, 2 and 24 are read from LeafNode together with the agent platform; every other type
     * is read from BranchNode with an empty platform. Both id and type must match, and the path is
     * filled before returning.
     */
    public static final EPODirNode getById(Connection connection, int nodeID, int nodeType) throws java.sql.SQLException {
        // Use autoID as nodeID, nodeType is required here
        String strSQL;
        if (nodeType == 1 ||
            nodeType == 2 ||
            nodeType == 24)
        {
            strSQL =
                "select AutoID as NodeID, Type as NodeType, ParentID, NodeName as Name, AgentPlatform as Platform " +
                    "from LeafNode where AutoID=" + nodeID + " and Type=" + nodeType;
        } else {
            strSQL =
                "select AutoID as NodeID, Type as NodeType, ParentID, NodeName as Name, '' as Platform " +
                    "from BranchNode where AutoID=" + nodeID + " and Type=" + nodeType;
        }
        EPODirNode result = (EPODirNode)getByQuery(connection, strSQL, EPODirNode.class).get(0);
        result.setNodePath(connection);

        return result;
    }

    /**
     * Specified text is OS:major:minor[:hotfix]; supported text is |-separated entries
     * OS[:major:minor[:hotfix]] with an optional -major:minor[:hotfix] upper bound. Versions pack
     * as (major<<24)+(minor<<8)+hotfix, so 5:1 is 83886080+256 = 83886336, inside a 5:0-6:0 entry
     * (83886080 to 100663296). An entry without a version has minimum 0 and no maximum; any parse
     * error or missing part gives false.
     */
    private boolean isPlatformMatch(String strPlatformsSupported, String strSpecified) {
        boolean bMatch = false;

        try {
        // Get System OS
            String[] arrSpec = strSpecified.split(":");
            String strSysOS = arrSpec[0];
            int nSysMajor = Integer.parseInt(arrSpec[1]);
            int nSysMinor = Integer.parseInt(arrSpec[2]);
            int nSysHotfix = 0;
            if (arrSpec.length > 3)
                nSysHotfix = Integer.parseInt(arrSpec[3]);

            int nSysVersion = (nSysMajor << 24) + (nSysMinor << 8) + nSysHotfix;

            String strPlatform = null;
            String strMaxVer = null;

            StringTokenizer tokens = new StringTokenizer(strPlatformsSupported, "|");
            while (tokens.hasMoreTokens()) {
                strMaxVer = null;

                strPlatform = tokens.nextToken();
                int nVersionStart = strPlatform.indexOf('-');
                // Only a dash after the first character marks an upper bound.
                if (nVersionStart > 0) {
                    // Contains a maximum version, first part is OS
                    String strOSVersion = strPlatform.substring(0, nVersionStart);
                    strMaxVer = strPlatform.substring(nVersionStart + 1);
                    strPlatform = strOSVersion;
                }

                String[] arrProduct = strPlatform.split(":");
                String strProductOS = arrProduct[0];

                int nProductVersion = 0;
                if (arrProduct.length > 1) {
                    int nMajor = Integer.parseInt(arrProduct[1]);
                    int nMinor = Integer.parseInt(arrProduct[2]);
                    int nHotfix = 0;
                    if (arrProduct.length > 3)
                        nHotfix = Integer.parseInt(arrProduct[3]);

                    nProductVersion = (nMajor << 24) + (nMinor << 8) + nHotfix;
                }

                // Parse the maximum version
                int nMaxVersion = Integer.MAX_VALUE;
                if (strMaxVer != null) {
                    String[] arrMax = strMaxVer.split(":");
                    int nMaxMajor = Integer.parseInt(arrMax[0]);
                    int nMaxMinor = Integer.parseInt(arrMax[1]);
                    int nMaxHotfix = 0;
                    if (arrMax.length > 2)
                        nMaxHotfix = Integer.parseInt(arrMax[2]);

                    nMaxVersion = (nMaxMajor << 24) + (nMaxMinor << 8) + nMaxHotfix;
                }

                // The first entry for the system OS decides the match
                if (strProductOS.equalsIgnoreCase(strSysOS)) {
                    if (nSysVersion >= nProductVersion && nSysVersion <= nMaxVersion)
                        bMatch = true;
                    break;
                }
            }

        } catch(Exception e) {
            bMatch = false;
        }

        return bMatch;
    }

    /**
     * Codes split into an eight-character base and a version. The text between a listed base and
     * the next comma still holds the closing quote, which the four-character trim removes.
     * Example: ABCDEFGH2000 against 'ABCDEFGH1000', gives 2000 > 1000, so true. No matching base,
     * a short code or an unparsable version gives false.
     */
    private boolean isProductVersionHigher(String strInstalledProducts, String strCompare) {
        boolean bHigher = false;

        try {

            String strProductBase = strCompare.substring(0, 8);
            String strVersion = strCompare.substring(8);
            if (strVersion.length() > 4 && !Character.isDigit(strVersion.charAt(4)))
                strVersion = strVersion.substring(0, 4);

            int nVersion = Integer.parseInt(strVersion);

            int nIndex = strInstalledProducts.indexOf(strProductBase, 0);
            // Each listed code follows a quote, so a real match is at index 1 or later; -1 ends
            // the loop.
            while (nIndex > 0) {
                int nEndPos = strInstalledProducts.indexOf(',', nIndex);

                // Get the version of StrInstalledProduct
                String strInstalledVersion = strInstalledProducts.substring(nIndex + 8, nEndPos);
                if (strInstalledVersion.length() > 4 && !Character.isDigit(strInstalledVersion.charAt(4)))
                    strInstalledVersion = strInstalledVersion.substring(0, 4);

                int nInstalledVersion = Integer.parseInt(strInstalledVersion);
                if (nVersion > nInstalledVersion) {
                    bHigher = true;
                    break;
                }

                // The search resumes at the comma, so each listed code is checked once.
                nIndex = strInstalledProducts.indexOf(strProductBase, nEndPos);
            }
        } catch (Exception e) {
            bHigher = false;
        }

        return bHigher;
    }

    /**
     * Each single quote is doubled and the result wrapped in quotes, so O'K becomes 'O''K' inside
     * the IN lists.
     */
    private static String quoteLiteral(String strValue) {
        return "'" + strValue.replace("'", "''") + "'";
    }
}
