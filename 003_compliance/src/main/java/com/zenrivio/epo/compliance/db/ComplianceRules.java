/*
 * Maps rows of the MPEComplianceRules table to objects and back, and also carries multi-page
 * editing state that is never written to the table. Static finders run a query through the
 * inherited getByQuery, passing this class so each row comes back as a ComplianceRules filled by
 * setValues. Saving goes the other way: getInsertSql or getUpdateSql supplies the statement, and
 * prepareInsert or prepareUpdate binds the fields to it. The page number, direction flag, highest
 * page reached and language id live only in memory alongside the persisted fields.
 */
package com.zenrivio.epo.compliance.db;

import com.zenrivio.epo.core.db.base.DatabaseObject;
import com.zenrivio.epo.core.db.base.DatabaseUtil;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Vector;

import org.apache.log4j.Logger;

public class ComplianceRules extends DatabaseObject {
    private static final Logger m_log = Logger
    .getLogger(ComplianceRules.class);
    
    /**
     * Positions are 1-based JDBC column indexes for "select *", so they assume the table's
     * physical column order. If the table's columns are reordered, setValues reads the wrong
     * fields.
     */
    public static final int COL_RULE_ID = 1, COL_RULE_NAME = 2, COL_RULE_DESCRIPTION = 3, COL_OS = 4, COL_GROUPING_RULES = 5, COL_ASSIGNED_SIGNATURE_LIST = 6;

    public static final int MAX_LEN_RULE_NAME = 255;

    public static final int MAX_LEN_RULE_DESCRIPTION = 255;

    public static final int MAX_LEN_GROUPING_RULES = 255;

    public static final int MAX_ASSIGNED_SIGNATURE_LIST = 255;

    public static final int MAX_LEN_OS = 255;
    
    
    /**
     * Slot 0 is blank so that each COL_ constant indexes its own name; for example,
     * PROPERTY_NAMES[COL_OS] is "OsList".
     */
    public static final String[] PROPERTY_NAMES = { "", "AutoId",
												    "RuleName",
												    "RuleDescription",
												    "OsList",
												    "GroupingRules",
												    "AssignedSignatureList",
													};
    
    // m_ruleID exists in the database as autoid
    private int m_ruleID = 0;

    private String m_ruleName = "";

    private String m_ruleDescription = "";    

    // list of the Operating Systems
    private String m_OsList = "0"; 
    
    /**
     * There is no setter for this field, so it is filled only by setValues and is written as "" on
     * insert otherwise.
     */
    private String m_GroupingRules = ""; 

    // the page the user is on
    private String m_pageNumber = "1";

    // are we going forward or backward?
    private boolean m_goingForward = true;

    // are we editing from the edit page?
    private boolean m_editMode = false;

    // the highest page number reached so far
    private int m_lastPageNumberCompleted = 1;

    /**
     * Not persisted, and null until setLanguageId is called.
     */
    private String m_lang = null;
    
    // assigned signature list
    private String m_assignedSignatureList = "";
    
    public ComplianceRules() {
       
    }

    /**
     * AutoID is left out so that the database assigns it. The five placeholders are filled in this
     * order by prepareInsert.
     */
    public String getInsertSql() {
        return "insert into MPEComplianceRules (RuleName, RuleDescription, OS, " +
        		"GroupingRules, AssignedSignatureList) values (?,?,?,?,?)";
    }

    public String getUpdateSql() {
        return "update MPEComplianceRules set RuleName=?, RuleDescription=?, " +
        		"OS=?, GroupingRules=?, AssignedSignatureList=? where AutoID = ?";
    }
    
    /**
     * The parameter indexes must follow the column order in getInsertSql. Each string is passed to
     * setParam with its column's length limit.
     */
    public void prepareInsert(PreparedStatement insert) throws SQLException {
        setParam(insert, 1, m_ruleName, MAX_LEN_RULE_NAME);
        setParam(insert, 2, m_ruleDescription, MAX_LEN_RULE_DESCRIPTION);
        setParam(insert, 3, m_OsList, MAX_LEN_OS);
        setParam(insert, 4, m_GroupingRules, MAX_LEN_GROUPING_RULES);
        setParam(insert, 5, m_assignedSignatureList, MAX_ASSIGNED_SIGNATURE_LIST);
    }
    
    /**
     * The insert bindings are reused because the update's SET list has the same five columns in
     * the same order, leaving index 6 for the AutoID in the where clause. Both SQL strings must
     * therefore keep their column order in step.
     */
    public void prepareUpdate(PreparedStatement update) throws SQLException {
        prepareInsert(update);
        setParam(update, 6, m_ruleID);
    }
    
    /**
     * Returns null rather than an empty array when the table has no rows, so callers must check
     * for null.
     */
    public static final ComplianceRules[] get(Connection conn)
            throws SQLException {
        m_log.debug("Retrieving records...");
        Vector records = getByQuery(conn,
                "select * from MPEComplianceRules",
                ComplianceRules.class);
        m_log.debug("After Query...");

        if (records.size() < 1) {
            return null;
        }
        
        return (ComplianceRules[]) records
        .toArray(new ComplianceRules[0]);
    }
    
    /**
     * Unlike get, this throws SQLException when no row matches. The int id is placed directly into
     * the SQL text.
     */
    public static final ComplianceRules getByID(Connection conn, int ruleid)
    throws SQLException {
        Vector records = getByQuery(conn,
        		"select * from MPEComplianceRules where AutoID = " + ruleid,
                ComplianceRules.class);
        if (records.size() < 1)
            throw new SQLException("Query to retrieve compliance rules did not return any rows.");

        return (ComplianceRules) records.get(0);
    }

    /**
     * When several rules share a name, the first row returned wins. A null name is concatenated as
     * the text null, so the query matches a rule literally named "null".
     */
    public static final ComplianceRules getByName(Connection conn, String name)
    throws SQLException {
        // escape single quotes so the name stays inside the string literal
        String escapedName = name == null ? null : name.replace("'", "''");
        Vector records = getByQuery(conn,
        		"select * from MPEComplianceRules where RuleName = '" + escapedName +  "'",
                ComplianceRules.class);
        if (records.size() < 1)
            throw new SQLException("Query to retrieve compliance rules did not return any rows.");

        return (ComplianceRules) records.get(0);
    }

    public static final void deleteFromDatabase(Connection conn, int ruleID) throws SQLException {
        DatabaseUtil.executeUpdate(conn, "delete from MPEComplianceRules where AutoID=" + ruleID);
    }
    
    /**
     * "top 1" fetches a single row with no filter. The query has no placeholders, which is why
     * prepareUniqueQuery binds nothing.
     */
    public String getUniqueQuerySql() {
        return "select top 1 * from MPEComplianceRules";
    }
    
    public void prepareUniqueQuery(PreparedStatement select) throws SQLException {}
    public void setUniqueID(int id) throws SQLException {
        int x=m_ruleID;
    }
    
    /**
     * Columns are read by the COL_ positions. Grouping rules are assigned directly because this
     * class has no setter for them.
     */
    public void setValues(ResultSet rs) throws SQLException {
        setRuleID(rs.getInt(COL_RULE_ID));
        setRuleName(rs.getString(COL_RULE_NAME));
        setRuleDescription(rs.getString(COL_RULE_DESCRIPTION));
        setOsList(rs.getString(COL_OS));    
        m_GroupingRules = rs.getString(COL_GROUPING_RULES);
        setAssignedSignatureList(rs.getString(COL_ASSIGNED_SIGNATURE_LIST));
    }

    public int getRuleID() {
        return m_ruleID;
    }

    public void setRuleID(int ruleID) {
        m_ruleID = ruleID;
    }

    public String getRuleName() {
        return m_ruleName;
    }

    public void setRuleName(String ruleName) {
        m_ruleName = ruleName;
    }


    public String getRuleDescription() {
        return m_ruleDescription;
    }

    public void setRuleDescription(String ruleDescription) {
        m_ruleDescription = ruleDescription;
    }

    /**
     * Every read and write of the OS list is logged at debug level.
     */
    public String getOsList() {
        m_log.debug("m_OsList: " + m_OsList);
        return m_OsList;
    }

    public void setOsList(String OsList) {
        m_log.debug("Set m_OsList: " + OsList);
        m_OsList = OsList;
    }
    

    public String getPageNumber() {
        return m_pageNumber;
    }

    /**
     * The direction comes from comparing the new page with the current one, so moving to the same
     * page counts as not going forward. For example, going from "3" to "2" sets m_goingForward to
     * false and keeps the highest page at 3. A non-numeric value throws NumberFormatException
     * before any field changes.
     */
    public void setPageNumber(String pageNumber) {
        int newPage = Integer.parseInt(pageNumber);
        int oldPage = Integer.parseInt(m_pageNumber);

        m_goingForward = newPage > oldPage;

        m_pageNumber = pageNumber;
        int page = Integer.parseInt(pageNumber);
        // Inside this method the highest page only ever grows.
        if (page > m_lastPageNumberCompleted) {
            m_lastPageNumberCompleted = page;
        }
    }

    public int getPageNumberAsInt() {
        return Integer.parseInt(m_pageNumber);
    }

    public boolean goingForward() {
        return m_goingForward;
    }

    public boolean editMode() {
        return m_editMode;
    }

    /**
     * Replaces the highest-page mark outright, so unlike setPageNumber it can lower it.
     */
    public void setLastPageNumberCompleted(int pageNumber) {
        m_lastPageNumberCompleted = pageNumber;
    }

    public int getLastPageNumberCompleted() {
        return m_lastPageNumberCompleted;
    }

    public void setLanguageId(String lang) {
        this.m_lang = lang;
    }

    public String getLanguageId() {
        return this.m_lang;
    }
    
    public void setAssignedSignatureList(String assignedSignatureList) {
        this.m_assignedSignatureList = assignedSignatureList;
    }
    
    public String getAssignedSignatureList() {
        return this.m_assignedSignatureList;
    }    
}
