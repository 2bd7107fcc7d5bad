package com.zenrivio.epo.common.policy.db;

import com.zenrivio.epo.core.db.EpoUser;
import com.zenrivio.epo.core.db.base.DatabaseObject;
import com.zenrivio.epo.core.db.base.DatabaseUtil;
import com.zenrivio.epo.core.util.resource.Resource;

import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;
import java.util.Vector;

import org.apache.log4j.Logger;

/**
 * This class maps to the EPOPolicyTypes table.
 */
public class PolicyType extends DatabaseObject {

  private static final Logger m_log = Logger.getLogger(PolicyType.class.getName());

  /*****************************************************************************************
   * Constants
   ****************************************************************************************/
  public static final int NUM_COLUMNS = 6;
  /**
   * PROPERTY_NAMES has seven entries because slot 0 is an empty placeholder, so the 1-based
   * COLUMN_ constants index it directly; both counts cover only the six real columns.
   */
  public static final int NUM_PROPERTIES = 6;
  public static final int MAX_LEN_NAME = 128;
  public static final int MAX_LEN_URL = 1024;

  // column index for each property
  private static final int COLUMN_TYPE_ID         = 1;
  private static final int COLUMN_TYPE_TEXT_ID    = 2;
  private static final int COLUMN_CATEGORY_TEXT_ID= 3;
  private static final int COLUMN_FEATURE_TEXT_ID = 4;
  private static final int COLUMN_SINGLETON       = 5;
  private static final int COLUMN_LEGACY          = 6;

  // names for each property
  public static final String[] PROPERTY_NAMES = {
   "", "TypeID", "TypeTextID", "CategoryTextID", "FeatureTextID", "Singleton", "Legacy"
  };

  /*****************************************************************************************
   * Members
   ****************************************************************************************/
  // properties
  private int          m_nTypeID          = 0;
  private String       m_strType          = "";
  private String       m_strCategory      = "";
  private String       m_strFeature       = "";
  private boolean      m_bSingleton       = false;
  private boolean      m_bLegacy          = false;

  // non-db properties
  private String       m_strDisplayFeatureName    = "";
  private String       m_strDisplayCategoryName    = "";
  private String       m_strDisplayTypeName    = "";

  /*****************************************************************************************
   * Database
   ****************************************************************************************/

  /**
   * Set values from the result set row.
   */
  public void setValues( ResultSet rs ) throws SQLException {
    // Columns are read by name, so any query feeding this row must return these column labels, in
    // any order.
    m_nTypeID         = rs.getInt    (PROPERTY_NAMES[COLUMN_TYPE_ID]);
    m_strType         = rs.getString (PROPERTY_NAMES[COLUMN_TYPE_TEXT_ID]);
    m_strCategory     = rs.getString (PROPERTY_NAMES[COLUMN_CATEGORY_TEXT_ID]);
    m_strFeature      = rs.getString (PROPERTY_NAMES[COLUMN_FEATURE_TEXT_ID]);
    m_bSingleton      = rs.getBoolean(PROPERTY_NAMES[COLUMN_SINGLETON]);
    m_bLegacy         = rs.getBoolean(PROPERTY_NAMES[COLUMN_LEGACY]);
  }

  /**
   * Get unique query sql statement.
   */
  public String getUniqueQuerySql() {
    return ("select * from EPOPolicyTypes where TypeID = ?");
  }

  /**
   * Get unique id sql statement.
   */
  public String getUniqueIdSql() {
    return ("select * from EPOPolicyTypes where TypeID = ?");
  }

  /**
   * Prepare unique query.
   */
  public void prepareUniqueQuery( PreparedStatement stmt ) throws SQLException {
    // Both unique queries take TypeID as their only parameter.
    setParam( stmt, 1, m_nTypeID );
  }

  /**
   * Get insert sql statement.
   */
  public String getInsertSql() {
    // Parameter 1 is the user id set by add, 2 to 6 come from prepareInsert, and 7 is the INTEGER
    // output that carries the new TypeID.
    return ("EPOPolicy_AddPolicyType ?,?,?,?,?,?,?");
  }

  /**
   * Prepare insert.
   */
  public void prepareInsert( PreparedStatement stmt ) throws SQLException {
    // Starts at 2 because add binds the user id to parameter 1 first.
    setParam( stmt, 2,  m_strFeature    );
    setParam( stmt, 3,  m_strCategory   );
    setParam( stmt, 4,  m_strType       );
    setParam( stmt, 5,  m_bSingleton    );
    setParam( stmt, 6,  m_bLegacy       );

  }

  /**
   * Get update sql statement.
   */
  public String getUpdateSql() {
    // Parameter 1 is the user id set by update; only TypeID, Singleton and Legacy follow, so the
    // three text ids are never sent on update.
    return ("EPOPolicy_UpdatePolicyType ?,?,?,?");
  }

  /**
   * Prepare update.
   */
  public void prepareUpdate( PreparedStatement stmt ) throws SQLException {
    // Starts at 2 because update binds the user id to parameter 1 first.
    setParam( stmt, 2,  m_nTypeID       );
    setParam( stmt, 3,  m_bSingleton    );
    setParam( stmt, 4,  m_bLegacy       );
  }

  /**
   * Sets the unique id for the current row from the internal autoId (set after add).
   */
  public void setUniqueID( int autoId ) throws SQLException {
    m_nTypeID = autoId;
  }

  /*****************************************************************************************
   * Implementation
   ****************************************************************************************/
  /**
   * Get number of columns in this object.
   */
  public int getNumColumns() { return( NUM_COLUMNS ); }

  /**
   * Get number of properties in this object.
   */
  public int getNumProperties() { return( NUM_PROPERTIES ); }

  /**
   * Get name for specific property.
   */
  public String getPropertyName( int index ) { return( PROPERTY_NAMES[index] ); }

  /**
   * Getters and setters
   */
  public int getTypeID() { return( m_nTypeID ); }
  public String getTypeTextID() { return( m_strType ); }
  public String getCategoryTextID() { return( m_strCategory ); }
  public String getFeatureTextID() { return( m_strFeature ); }
  public boolean getSingleton() { return( m_bSingleton ); }
  public boolean getLegacy() { return( m_bLegacy ); }

  public void setTypeID( int id ) { m_nTypeID = id; }
  public void setTypeTextID( String id ) { m_strType = id; }
  public void setCategoryTextID( String id ) { m_strCategory = id; }
  public void setFeatureTextID( String id ) { m_strFeature = id; }
  public void setSingleton( boolean b ) { m_bSingleton = b; }
  public void setLegacy( boolean b ) { m_bLegacy = b; }
  
  /**
   * Return the localized name for display purposes
   *
   * @return String
   */
  public String getDisplayName(Connection conn, String locale, int languageID) {

    CallableStatement stmt = null;

    try {
      // An empty cached name means not yet looked up. If m_strType is itself empty, the cache
      // stays empty and every call queries again.
      if (m_strDisplayTypeName.length() == 0) {
        stmt = conn.prepareCall("EPOPolicy_GetLocaleDisplayText ?,?,?,?");

        setParam(stmt, 1, locale, MAX_LEN_NAME);
        setParam(stmt, 2, m_strType, MAX_LEN_NAME);
        setParam(stmt, 3, languageID);
        stmt.registerOutParameter(4, Types.VARCHAR);

        stmt.execute();

        String temp = stmt.getString(4);
        // No localized text falls back to the raw type text id, so the caller always gets some
        // name.
        if (temp.length() > 0) {
          m_strDisplayTypeName = temp;
        } else {
          m_strDisplayTypeName = m_strType;
        }
      }
      if (stmt != null) {
        stmt.close();
      }

    } catch (SQLException e) {
      // On a database error the raw text id is returned, so the call never throws.
      m_strDisplayTypeName = m_strType;
    }

    return (m_strDisplayTypeName);
  }
  
  
  public String getDisplayFeatureName(Connection conn, String locale, int languageID) {

    CallableStatement stmt = null;

    try {
      // Same caching and fallback as getDisplayName, keyed on the feature text id.
      if (m_strDisplayFeatureName.length() == 0) {
        stmt = conn.prepareCall("EPOPolicy_GetLocaleDisplayText ?,?,?,?");

        setParam(stmt, 1, locale, MAX_LEN_NAME);
        setParam(stmt, 2, m_strFeature, MAX_LEN_NAME);
        setParam(stmt, 3, languageID);
        stmt.registerOutParameter(4, Types.VARCHAR);

        stmt.execute();

        String temp = stmt.getString(4);
        if (temp.length() > 0) {
          m_strDisplayFeatureName = temp;
        } else {
          m_strDisplayFeatureName = m_strFeature;
        }
      }
      if (stmt != null) {
        stmt.close();
      }

    } catch (SQLException e) {
      m_strDisplayFeatureName = m_strFeature;
    }

    return (m_strDisplayFeatureName);
  }

  public String getDisplayCategoryName(Connection conn, String locale, int languageID) {

    CallableStatement stmt = null;

    try {
      // Same caching and fallback as getDisplayName, keyed on the category text id.
      if (m_strDisplayCategoryName.length() == 0) {
        stmt = conn.prepareCall("EPOPolicy_GetLocaleDisplayText ?,?,?,?");

        setParam(stmt, 1, locale, MAX_LEN_NAME);
        setParam(stmt, 2, m_strCategory, MAX_LEN_NAME);
        setParam(stmt, 3, languageID);
        stmt.registerOutParameter(4, Types.VARCHAR);

        stmt.execute();

        String temp = stmt.getString(4);
        if (temp.length() > 0) {
          m_strDisplayCategoryName = temp;
        } else {
          m_strDisplayCategoryName = m_strCategory;
        }
      }
      if (stmt != null) {
        stmt.close();
      }

    } catch (SQLException e) {
      m_strDisplayCategoryName = m_strCategory;
    }

    return (m_strDisplayCategoryName);
  }

  /**
   * Look up a localized name
   *
   * @param conn Connection
   * @param keyName String
   * @param keyValue String - text id to look up
   * @param languageID int - language to look up
   * @return String - looked up name or keyValue if not found
   */
  public static String getDisplayKeyName(
    Connection   conn,
    String       keyName,
    String       keyValue,
    int          languageID
    ) {

    // Unlike the instance lookups, nothing is cached, so every call queries the database.
    String retVal = "";

    try {
      CallableStatement stmt = conn.prepareCall("EPOPolicy_GetLocaleDisplayText ?,?,?,?");

      setParam(stmt, 1, keyName, MAX_LEN_NAME);
      setParam(stmt, 2, keyValue, MAX_LEN_NAME);
      setParam(stmt, 3, languageID);
      stmt.registerOutParameter(4, Types.VARCHAR);

      stmt.execute();

      String temp = stmt.getString(4);
      // An empty result means no localized text exists, so keyValue is returned as stated in the
      // doc comment.
      if (temp.length() > 0) {
        retVal = temp;
      } else {
        retVal = keyValue;
      }

      if (stmt != null) {
        stmt.close();
      }

    } catch (SQLException e) {
      retVal = keyValue;
    }

    return (retVal);
  }

  /*****************************************************************************************
   * Actions
   ****************************************************************************************/
  /**
   * Add object.
   */
  public void add( Connection conn, boolean bResetModifiedFlag ) throws SQLException {
    // Always throws, which forces callers onto the overloads that take a user id.
    throw( new SQLException( "add requires a userID, please use add(Connection, int)"));
  }

  /**
   * Update object.
   */
  public void update( Connection conn, boolean bResetModifiedFlag) throws SQLException {
    // Always throws, which forces callers onto update(Connection, int).
    throw( new SQLException( "update requires a userID, please use update(Connection, int)"));
  }



  /** Adds this type and assigns it to the given feature, or to its own
   * feature text id if no feature is given.
   * @param conn
   * @param featuretextid
   * @param userid
   * @throws SQLException
   */
  public void add( Connection conn, String featuretextid, int userid ) throws SQLException {

    CallableStatement stmt = null;
    try {
      // Create the type in the database
      stmt = conn.prepareCall( getInsertSql() );
      setParam( stmt, 1,  userid );
      prepareInsert( stmt );
      // The procedure returns the new TypeID here.
      stmt.registerOutParameter( 7, Types.INTEGER );
      stmt.execute();
      // The id must be stored before the assignment call below, which binds getTypeID().
      setTypeID( stmt.getInt(7));


      // Associate this type with the feature

      DatabaseUtil.close( stmt );
      stmt =  conn.prepareCall("EPOPolicy_AssignTypeToProduct ?,?,?, '', ''");
      setParam(stmt, 1, userid);
      setParam(stmt, 2, getTypeID());
      // A null feature assigns the type to its own feature text id, which is what add(Connection,
      // int) relies on.
      if (featuretextid == null) {
        setParam(stmt, 3, getFeatureTextID());
      }
      else {
        setParam(stmt, 3, featuretextid);
      }
      stmt.execute();

    } finally {
      DatabaseUtil.close( stmt );
    }
  }

  /**
   * Add a new policy type assigned to its own feature text id
   * @param conn Connection
   * @param userID int
   * @throws SQLException
   */
  public void add( Connection conn, int userID) throws SQLException {
    this.add(conn, null, userID);
  }

  /**
   * Update an existing policy type
   * @param conn Connection
   * @param userID int - who is doing the update
   * @throws SQLException java.sql.SQLException on database error
   */
  public void update( Connection conn, int userID ) throws SQLException {
    CallableStatement stmt = null;
    try {
      stmt = conn.prepareCall( getUpdateSql() );
      setParam( stmt, 1, userID );
      prepareUpdate( stmt );
      stmt.execute();

    } finally {
      DatabaseUtil.close( stmt );
    }
  }

  /**
   * Create a Policy Object based off this Type
   * @param conn Connection
   * @param strPolicyName String
   * @param idSX int - owner id, reset to 0 for a global admin
   * @return the created PolicyObject
   */
  public PolicyObject createPolicyObject(Connection conn, String strPolicyName, int idSX) throws SQLException {
    // Ids of 0 or less skip the lookup. A global admin's id becomes 0, so the policy is created
    // with owner 0.
    if (idSX > 0)
    {
      EpoUser user = EpoUser.getById(conn, idSX);
      if (user != null && user.isGlobalAdmin())
      {
        idSX = 0;
      }
    }
    PolicyObject policy = new PolicyObject();
    policy.setName(strPolicyName);
    policy.setTypeID(m_nTypeID);
    policy.setOwnerID(idSX);
    policy.setEditFlags(0);
    policy.add(conn, idSX);
    // The commit comes after the add and before the owner name is loaded.
    conn.commit();
    policy.setOwnerName( conn );
    return policy;
  }

  /**
   * Copy an existing Policy Object based off this Type
   * @param conn Connection
   * @param idPO int - policy id
   * @param strPolicyName String - policy name
   * @param idAdmin int - admin id
   * @param bLock boolean - create locked policy if true
   * @return PolicyObject created if successfully else null is returned
   */
  public PolicyObject copyPolicyObject( Connection conn, int idPO, String strPolicyName, int idAdmin, boolean bLock ) throws SQLException {
    CallableStatement stmt = null;
    PolicyObject policy = null;
    try {
      // Same global-admin rule as createPolicyObject: such an admin is passed as 0.
      if (idAdmin > 0)
      {
        EpoUser user = EpoUser.getById(conn, idAdmin);
        if (user != null && user.isGlobalAdmin())
        {
          idAdmin = 0;
        }
      }

      PolicyObject.getById( conn, idPO );

      stmt = conn.prepareCall("EPOPolicy_CopyPolicyObject ?,?,?,?,?,?");

      setParam( stmt, 1, idAdmin );
      setParam( stmt, 2, idPO );
      setParam( stmt, 3, strPolicyName, MAX_LEN_NAME );
      // The same admin id fills both the user and the owner parameters.
      setParam( stmt, 4, idAdmin );
      setParam( stmt, 5, bLock );
      // The procedure returns the id of the copy, which is then loaded and returned.
      stmt.registerOutParameter( 6, Types.INTEGER );
      stmt.execute();
      conn.commit();
      policy = PolicyObject.getById( conn, stmt.getInt(6) );
      return( policy );

    } catch (Exception e) {
      // Every failure is logged at debug level and swallowed, so callers see null rather than an
      // exception.
      m_log.debug("CopyPolicy exception, err="+e.toString());
    } finally {
      if (stmt != null) {
        stmt.close();
      }
    }
    return(policy);
  }

  /**
   * Get all of the policy objects available for this policy type
   * @param conn Connection
   * @return PolicyObject[]
   * @throws SQLException on error
   */
  public PolicyObject[] getAvailablePolicies( Connection conn ) throws SQLException {
    Vector items = getByQuery( conn, "execute EPOPolicy_GetPolicyByType "+m_nTypeID, PolicyObject.class);
    PolicyObject result[] = new PolicyObject[0];
    // Passing a zero-length array makes toArray allocate one of the right size, so the result has
    // one entry per row.
    result = (PolicyObject[]) (items.toArray(result));
    for (int i=0; i<items.size(); i++) {
      result[i].setOwnerName( conn );
    }
    return (result);
  }

  /**
   * Returns a PolicyType by its TypeID
   * @param conn Connection
   * @param typeId int
   * @return PolicyType
   * @throws SQLException on database error
   */
  public static final PolicyType getById( Connection conn, int typeId ) throws SQLException
  {
	    Vector v =  getByQuery(conn, "execute EPOPolicy_GetTypeByID " + typeId, PolicyType.class);
	    // An unknown typeId gives an empty Vector, and get(0) then throws
	    // ArrayIndexOutOfBoundsException rather than returning null.
	    PolicyType returnType = (PolicyType)(v.get(0));
	    return(returnType);
  }

  /**
   * Delete from database by id
   * @param conn
   * @param typeId int
   * @param idAdmin int
   * @throws SQLException
   */
  public static final void deleteFromDatabase( Connection conn, int typeId, int idAdmin ) throws SQLException
  {
      // Both ids are ints, so concatenating them cannot break the statement text.
      DatabaseUtil.executeUpdate(conn, "execute EPOPOlicy_DeletePolicyType " + typeId + "," + idAdmin);
  }

  /**
   * Checks whether or not an admin has view/edit policies for a given type
   * @param conn Connection
   * @param user EpoUser
   * @param typeId int
   * @return boolean
   */
  public static final boolean isAccessible( Connection conn, EpoUser user, int typeId ) {
    boolean bRC = false;
    if (user != null) {
        int adminId = (int)user.getAutoId();
        // Global accounts see every type without a table lookup. Accounts that are neither global
        // nor site, and a null user, get false.
        if (user.isGlobalAccount()) {
            bRC = true;
        } else if (user.isSiteAccount()) {
            try {
                PreparedStatement stmt = null;
                // A site account with an id of 0 or less is never granted access.
                if (adminId > 0) {
                    stmt = conn.prepareStatement( "select TypeID from EPOPolicyTypePermissions where UserID=?" );
                    stmt.setInt(1, adminId);
                    ResultSet rs = stmt.executeQuery();
                    // Every permitted TypeID for the user is scanned until one matches typeId.
                    while (rs.next()) {
                        if (rs.getInt(1) == typeId) {
                            bRC = true;
                            break;
                        }
                    }
                }
                if (stmt != null) {
                stmt.close();
                }
            } catch (Exception e) { // treat as not accessible, be kind to the down stream caller
            }
        }
    }
    return( bRC );
  }

  
  public static PolicyType getTypeByTextID(Connection conn, String typeTextID, String categoryTextID, String featureTextID) throws SQLException{
      
      // Each text id is placed in a quoted literal, so quote doubles embedded single quotes, for
      // example a'b becomes a''b.
      String querySQL = "execute EPOPolicy_GetTypeByTextID '"+quote(typeTextID)+"','"+quote(categoryTextID)+"','"+quote(featureTextID)+"'";
      Vector types = getByQuery( conn, querySQL, PolicyType.class );
      
      // No match returns null. More than one match throws, so a non-null result is always the
      // single matching type.
      if (types.size() == 0){
          return (null);
      }
      if (types.size() > 1){
          throw (new SQLException( Resource.getString("db_morethan_one"))); 
      }
      return ((PolicyType)types.firstElement());
      
    }

  /**
   * Escapes single quotes for use inside a quoted SQL string literal.
   */
  private static String quote(String value) {
      // Only single quotes are escaped, which is enough inside a '...' literal. Null is passed
      // through unchanged.
      return (value == null ? null : value.replace("'", "''"));
  }
  
}
