/*
 * Adds the action context's host to the ePO database tree as a new leaf node under a named group.
 * invoke opens an ePO connection and calls findParentId, which walks BranchNode rows from the
 * global root through the directory node and lost-and-found node to the group whose name comes
 * from a resource string, creating that group if it is absent. It then rejects names containing a
 * colon and hosts already present, found either by agent lookup or by name under that group.
 * addToEpo inserts the leaf row, refreshes the timestamps on the group, directory and root rows,
 * and commits once. SQL errors are rethrown as ActionInvocationException, and the connection is
 * closed in invoke's finally block.
 */
package com.zenrivio.epo.compliance.action.concrete;

import com.zenrivio.epo.compliance.action.ActionContext;
import com.zenrivio.epo.compliance.action.ActionEnvironment;
import com.zenrivio.epo.compliance.action.ActionImplBase;
import com.zenrivio.epo.compliance.action.ActionInvocationException;
import com.zenrivio.epo.compliance.db.ActionStatus;
import com.zenrivio.epo.compliance.db.Configuration;
import com.zenrivio.epo.compliance.db.Host;
import com.zenrivio.epo.compliance.db.epo.EpoDatabase;
import com.zenrivio.epo.compliance.util.Resource;
import com.zenrivio.epo.core.db.base.DatabaseUtil;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

import org.apache.log4j.Logger;

public class AddToEPOTreeAction extends ActionImplBase
{
    /**
     * One logger is shared by every instance of this action.
     */
    private static final Logger m_log =
        Logger.getLogger( AddToEPOTreeAction.class );

    /**
     * Returned by getType as this action's type key.
     */
    public static final String TYPE = "add_to_epo";

    public String getType()
    {
        return TYPE;
    }

    /**
     * Override empty implementation.
     */
    public boolean showInActionList()
    {
        return true;
    }

    /**
     * Returns true if either check finds the host: the agent lookup in EpoDatabase, or a LeafNode
     * row with the host's friendly name under the group in info.parentId.
     */
    private boolean alreadyExistsInEpo(Host host, LookupInfo info,
            Connection con) throws SQLException
    {
        // Lookup method 1 is passed to getAgentInfo whenever ActionEnvironment has no
        // configuration.
        int defaultlookupMeth = 1; //Only used when no config available

        //Use the default lookup method from the configuration where available:
        Configuration config = ActionEnvironment.instance().getConfiguration();
        if (config != null)
        {
            defaultlookupMeth = config.getEpoDbLookupMethod();
        }

        // Any non-null agent record counts as a match, so the name check below is skipped.
        if (EpoDatabase.getAgentInfo(con, host, defaultlookupMeth) != null)
        {
            m_log.debug("The system failed the RMD algorithm test.  "
                    + "It already exists in ePO.");
            return true;
        }

        // otherwise, as a catch anything doing check, make sure the name isn't
        // already there (in case rmd alg is off, we don't want to create a new
        // leafnode with the same name as an existing one).
        PreparedStatement stmt = con.prepareStatement(
                "select AutoId from LeafNode where ParentId=? AND NodeName=?");
        // Both parent id and node name must match exactly, so a machine with the same name under
        // another group does not block the insert.
        stmt.setInt(1, info.parentId);
        stmt.setString(2, host.getFriendlyName());
        ResultSet rs = stmt.executeQuery();
        // One row is enough to report a duplicate; the row's value is not read.
        if (rs.next())
        {
            m_log
                .debug("The name query found an entry in the LeafNode table by the name "
                        + host.getFriendlyName());
            return true;
        }
        else
        {
            m_log
                .debug("Didn't find the system in the ePO database, either by the RMD algorithm, or by looking the Rogue Machines node.");
            return false;
        }
    }

    /**
     * Ids that were not found stay at the int default of 0, except parentId, which stays at -1.
     */
    private class LookupInfo
    {
        public int rootId;

        /**
         * Stays 0 when no Type=4 child of the root exists, and the lost-and-found query then
         * searches for ParentId=0.
         */
        public int dirId;

        public int lostFoundId;

        public int parentId = -1;
    }

    /**
     * @param con
     *            This connection needs to be committed by the caller.
     * @return LookupInfo
     */
    private synchronized LookupInfo findParentId(Connection con)
            throws SQLException
    {
        // A new LookupInfo is built on each call; callers treat parentId -1 as "no group could be
        // determined".
        LookupInfo info = new LookupInfo();

        //Get translated string:
        String rogueName = Resource.getString("addtoepotreeaction_groupnodename");

        // One Statement serves every query below; each executeQuery replaces the previous result
        // set.
        Statement stmt = con.createStatement();
        ResultSet rs = stmt
                .executeQuery("Select AutoId from BranchNode where Type=7 AND NodeName='GlobalRoot'");
        // Without a GlobalRoot node, the method returns with parentId at -1, the other ids at 0,
        // and no group is created.
        if (rs.next())
        {
            // Only the first matching row is used if several GlobalRoot nodes exist.
            info.rootId = rs.getInt(1);
            m_log.debug("Found root Id of: " + info.rootId);
        }
        else
        {
            // no root found, so return the lookup info as it is
            DatabaseUtil.close(stmt);
            return info;
        }

        // Ids are ints, so they are appended straight into the SQL text.
        String sql = "select AutoId from BranchNode where Type=4 and ParentId="
                + info.rootId;
        m_log.debug("Searching for directory ID with sql:" + sql);
        rs = stmt.executeQuery(sql);
        if (rs.next())
        {
            info.dirId = rs.getInt(1);
            m_log.debug("Found directory Id of: " + info.dirId);
        }

        // Type=5 is searched under the directory id; if none is found, the group goes directly
        // under the directory.
        sql = "select AutoId from BranchNode where Type=5 AND ParentId="
                + info.dirId;
        rs = stmt.executeQuery(sql);
        if (rs.next())
        {
            info.lostFoundId = rs.getInt(1);
            m_log.debug("Found lost&found ID of:" + info.lostFoundId);
        }
        else
        {
            // if we couldn't find a lost & found id, put the rogue systems
            // node in the main directory folder
            info.lostFoundId = info.dirId;
            // From here on, lostFoundId may equal dirId, so the group's parent is the directory
            // itself.
            m_log
                    .debug("Could not find Lost&Found ID, using directory ID of:"
                            + info.lostFoundId);
        }

        // find the parent node
        sql = "select AutoId from BranchNode where NodeName='" + rogueName
                + "' AND ParentId=" + info.lostFoundId;
        // The group is matched by its translated name and its parent id. A group with the same
        // name under a different parent is not found, and a new one is created.
        rs = stmt.executeQuery(sql);
        if (rs.next())
        {
            // An existing group is reused, so repeated invocations put every host under the same
            // node.
            info.parentId = rs.getInt(1);
        }
        else
        {

            // didn't find our rogue systems group. Lets create it
            StringBuffer b = new StringBuffer();
            // Column-to-value mapping: NodeName gets the translated name, Type gets 3, ParentID
            // gets lostFoundId, PolicyTimestamp gets 0x0, TheTimestamp gets @@DBTS,
            // TheHiddenTimestamp gets null, and TaskTimestamp gets 0x0.
            b.append("insert into BranchNode (NodeName, Type, ParentID, ");
            b.append("PolicyTimestamp, TheTimestamp, ");
            b.append("TheHiddenTimestamp, TaskTimestamp) VALUES(");
            b.append("'").append(rogueName).append("',");
            // branch node type of the group
            b.append(3).append(",");
            b.append(info.lostFoundId).append(",0x0,@@DBTS,");
            b.append("null, 0x0").append(")");
            // The insert is not committed here. On the success path, the commit in addToEpo covers
            // it together with the leaf insert.
            stmt.execute(b.toString());

            //Get the id of the inserted record:
            info.parentId = DatabaseUtil.getLastId(con);
            // parentId now holds the new group's id from DatabaseUtil.getLastId, read on the same
            // connection right after the insert.
            m_log.debug("Create Rogue Systems Id of:" + info.parentId);
        }
        m_log.debug("Found parentId of: " + info.parentId);

        DatabaseUtil.close(stmt);

        return info;
    }

    /**
     * Inserts the leaf row, touches the ancestor timestamps and commits. It relies on info coming
     * from findParentId on the same connection.
     */
    private void addToEpo(Host host, LookupInfo info, Connection con)
            throws SQLException
    {
        PreparedStatement pstmt = null;
        Statement stmt = null;
        try
        {
            // Only the parent id and name are bound. Type is fixed at 1, TheTimestamp gets @@DBTS,
            // and the agent and version columns get fixed 0x0, 0 or empty-string values.
            String sql = "insert into LeafNode "
                    + "(TheTimestamp,ParentID,NodeName,"
                    + "Type,AgentGUID,ModifiedPropsDate,"
                    + "LastUpdate,"
                    + "AgentState,AgentPubKey,AgentPubKeyLen,"
                    + "UninstallFlag,AgentPolicyVersion,"
                    + "AgentTaskVersion,AgentSiteInfoVersion,"
                    + "AgentEventFilterVersion,NodePath,AgentPlatform,URL,"
                    + "LastMaxPolicyVersion,LastMaxTaskVersion,"
                    + "SuperAgent,SuperAgentRepo)"
                    + "VALUES (@@DBTS,?,?,1,0x0,'','',1,"
                    + "0x0,0,0,0x0,0x0,0x0,0x0,'','','',0x0,0x0,0,0)";
            pstmt = con.prepareStatement(sql);
            stmt = con.createStatement();

            int index = 0;
            // The pre-increment gives bind positions 1 for the parent id and 2 for the name.
            pstmt.setInt(++index, info.parentId);
            pstmt.setString(++index, host.getFriendlyName());

            m_log.debug("Inserting new machine:" + host.getFriendlyName()
                            + " into ePO tree using parent ID of :"
                            + info.parentId);
            pstmt.executeUpdate();

            // Sets TheTimestamp to @@DBTS on the group, directory and root rows so those ancestors
            // show a change. When lostFoundId fell back to dirId, the OR terms still cover each
            // row once.
            sql = "update BranchNode set TheTimestamp=@@DBTS where "
                + "AutoId=" + info.parentId +
                " OR AutoId=" + info.dirId +
                " OR AutoId=" + info.rootId;
            m_log.debug("Updating the timestamps.");
            stmt.executeUpdate(sql);

            // This single commit also covers any group insert made earlier in findParentId.
            con.commit();
        }
        finally
        {
            // Both statements are closed whether or not the insert or update failed. The
            // connection is left to invoke.
            DatabaseUtil.close(pstmt);
            DatabaseUtil.close(stmt);
        }
    }

    /**
     * Basic requirements are:
     * * No colons in name
     * @param host
     * @return boolean
     */
    private boolean meetsMinRequirements(Host host)
    {
        // The only rule is no colon anywhere: "pc-12" passes and "pc:12" returns false.
        if (host.getFriendlyName().indexOf(':') != -1)
        {
            return false;
        }
        else
        {
            return true;
        }
    }

    /**
     * Order: null check, group lookup or creation, name rule, duplicate check, then insert.
     * Returns 0 on success.
     */
    public int invoke(ActionContext context, ActionStatus status)
            throws ActionInvocationException
    {
        Host host = context.getHost();

        // A missing host is rejected before any connection is opened.
        if (host == null)
        {
            throw new ActionInvocationException(
                    Resource.getString("addtoepotreeaction_nullhost"));
        }

        Connection epoDbCon = null;

        try
        {
            epoDbCon = ActionEnvironment.instance().getEPODbConnection();

            // This may already have inserted the group row before the checks below run.
            LookupInfo info = findParentId(epoDbCon);
            m_log.debug("Invoke found Parent ID of:"+info.parentId);
            //No parent group could be determined:
            if (info.parentId == -1)
            {
                // Thrown as SQLException so the catch below wraps it like other database errors.
                throw new SQLException(Resource.formatString(
                        "addtoepotreeaction_dirnodefound", host
                                .getFriendlyName()));
            }

            // The name rule is checked before the database duplicate check.
            if(!meetsMinRequirements(host))
            {
                throw new ActionInvocationException(Resource.formatString(
                        "addtoepotreeaction_minreqfailed", host.getFriendlyName()));
            }
            else if (alreadyExistsInEpo(host, info, epoDbCon))
            {
                throw new ActionInvocationException(Resource.formatString(
                        "addtoepotreeaction_leafnodeexists", host.getFriendlyName()));
            }

            // Reached only when the name is valid and neither check in alreadyExistsInEpo found
            // the host.
            addToEpo(host, info, epoDbCon);
            //This is the return status:
            return 0;
        }
        catch (SQLException e)
        {
            // Database errors, including the missing-root case, reach callers only as
            // ActionInvocationException.
            throw new ActionInvocationException(e);
        }
        finally
        {
            // The connection is closed on every path, including the exceptions thrown above.
            DatabaseUtil.close(epoDbCon);
        }
    }

    public int getNumProperties()
    {
        // This action takes no configurable properties, so getPropertyName returns null.
        return 0;
    }

    public String getPropertyName(int iProperty)
    {
        return null;
    }

    public String getActionStatusBaseKey()
    {
        // Base resource key for this action's status text.
        return "actionstatus_addto_epo_tree";
    }

    public boolean appliesToStatus(int status)
    {
        switch (status)
        {
            // Only status value 2 makes this action applicable.
            case 2:
                return true;
            default:
                return false;
        }
    }

} // class AddToEPOTreeAction
