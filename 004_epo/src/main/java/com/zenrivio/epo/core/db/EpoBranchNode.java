package com.zenrivio.epo.core.db;

import com.zenrivio.epo.core.db.base.DatabaseObject;
import com.zenrivio.epo.core.db.base.DatabaseUtil;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Vector;

/**
 * A node of the directory tree: a row of the BranchNode table (AutoID, NodeName, Type, ParentID).
 * The global root sits above the directory; sites, groups and lost &amp; found nodes sit below it.
 */
public class EpoBranchNode extends DatabaseObject
{
    public static final String TABLE_NAME = "BranchNode";

    /** Node types. */
    public static final int TYPE_GROUP = 3;
    public static final int TYPE_DIRECTORY = 4;
    public static final int TYPE_LOST_AND_FOUND = 5;
    public static final int TYPE_SITE = 6;
    public static final int TYPE_GLOBAL_ROOT = 7;

    /** Property names, 1-based: [1] is the id column, [2] the node name. */
    public static final String[] PROP_NAMES = { "", "AutoId", "NodeName", "Type", "ParentId" };

    /** Separator of the names in an ancestry path. */
    public static final String PATH_SEPARATOR = "\\";

    private static final String SQL_SELECT = "select * from BranchNode where ";

    private long m_id = INVALID_ID;
    private String m_nodeName = null;
    private int m_type = 0;
    private long m_parentId = 0;

    /**
     * Empty node, filled from a row.
     */
    public EpoBranchNode()
    {
    }

    /**
     * @return the node and its ancestors up to the directory, topmost first (the global root is
     *         not part of it), or null when there is no node of that id
     */
    public static LinkedList getAncestry(Connection con, long nodeId)
        throws SQLException
    {
        EpoBranchNode node = getById(con, nodeId);
        if (node == null)
        {
            return null;
        }
        LinkedList ancestry = new LinkedList();
        while (node != null && node.getType() != TYPE_GLOBAL_ROOT && !ancestry.contains(node))
        {
            ancestry.addFirst(node);
            node = getById(con, node.getParentId());
        }
        return ancestry;
    }

    /**
     * @return the names of the node's ancestry joined by backslashes, e.g. Directory\Site1\Group1,
     *         or "" when there is no node of that id
     */
    public static String getAncestryAsString(Connection con, long nodeId)
        throws SQLException
    {
        LinkedList ancestry = getAncestry(con, nodeId);
        if (ancestry == null)
        {
            return "";
        }
        StringBuffer path = new StringBuffer();
        for (Iterator it = ancestry.iterator(); it.hasNext(); )
        {
            path.append(((EpoBranchNode) it.next()).getNodeName());
            if (it.hasNext())
            {
                path.append(PATH_SEPARATOR);
            }
        }
        return path.toString();
    }

    /**
     * @return the directory node, or null when the tree has none
     */
    public static EpoBranchNode getDirectoryRoot(Connection con)
        throws SQLException
    {
        return getFirst(con, "Type=?", TYPE_DIRECTORY);
    }

    /**
     * @return the global root node, or null when the tree has none
     */
    public static EpoBranchNode getGlobalRoot(Connection con)
        throws SQLException
    {
        return getFirst(con, "Type=?", TYPE_GLOBAL_ROOT);
    }

    /**
     * @return the lost &amp; found node directly under the directory
     * @throws SQLException if the tree has none
     */
    public static EpoBranchNode getGlobalLostAndFound(Connection con)
        throws SQLException
    {
        EpoBranchNode directory = getDirectoryRoot(con);
        EpoBranchNode node = (directory == null) ? null
            : getFirst(con, "Type=" + TYPE_LOST_AND_FOUND + " and ParentID=?", directory.getId());
        if (node == null)
        {
            throw new SQLException("The directory has no lost & found node");
        }
        return node;
    }

    /**
     * @return the root node of a site account, or the directory for a global account
     */
    public static EpoBranchNode getNodeForUser(Connection con, EpoUser user)
        throws SQLException
    {
        Long rootNodeId = user.getRootNodeId();
        if (rootNodeId == null || rootNodeId.longValue() == 0)
        {
            return getDirectoryRoot(con);
        }
        return getById(con, rootNodeId.longValue());
    }

    /**
     * @return all site nodes, by name
     */
    public static EpoBranchNode[] getSiteList(Connection con)
        throws SQLException
    {
        Vector sites = query(con, "Type=? order by NodeName", TYPE_SITE);
        return (EpoBranchNode[]) sites.toArray(new EpoBranchNode[sites.size()]);
    }

    /**
     * @return the node of that id, or null
     */
    public static EpoBranchNode getById(Connection con, long nodeId)
        throws SQLException
    {
        return getFirst(con, "AutoID=?", nodeId);
    }

    private static EpoBranchNode getFirst(Connection con, String where, long param)
        throws SQLException
    {
        Vector nodes = query(con, where, param);
        return nodes.isEmpty() ? null : (EpoBranchNode) nodes.firstElement();
    }

    private static Vector query(Connection con, String where, long param)
        throws SQLException
    {
        PreparedStatement stmt = con.prepareStatement(SQL_SELECT + where);
        try
        {
            stmt.setLong(1, param);
            return getByQuery(con, stmt, EpoBranchNode.class);
        }
        finally
        {
            DatabaseUtil.close(stmt);
        }
    }

    public boolean equals(Object o)
    {
        return (o instanceof EpoBranchNode) && ((EpoBranchNode) o).m_id == m_id;
    }

    public int hashCode()
    {
        return (int) m_id;
    }

    public int getNumColumns()
    {
        return 4;
    }

    public int getNumProperties()
    {
        return 4;
    }

    public String getPropertyName(int propIdx)
    {
        return PROP_NAMES[propIdx];
    }

    /**
     * The tree is read-only here.
     */
    public String getInsertSql()
    {
        return "";
    }

    public void prepareInsert(PreparedStatement stmt)
    {
        throw new UnsupportedOperationException("BranchNode rows are not written here");
    }

    public String getUpdateSql()
    {
        return null;
    }

    public void prepareUpdate(PreparedStatement stmt)
    {
        throw new UnsupportedOperationException("BranchNode rows are not written here");
    }

    public void setUniqueID(int id)
    {
        m_id = id;
    }

    public long getAutoId()
    {
        return m_id;
    }

    public void setAutoId(long id)
    {
        m_id = id;
    }

    /**
     * Same as getAutoId.
     */
    public long getId()
    {
        return m_id;
    }

    public String getNodeName()
    {
        return m_nodeName;
    }

    public void setNodeName(String nodeName)
    {
        m_nodeName = nodeName;
    }

    public int getType()
    {
        return m_type;
    }

    public void setType(int type)
    {
        m_type = type;
    }

    public long getParentId()
    {
        return m_parentId;
    }

    public void setParentId(long parentId)
    {
        m_parentId = parentId;
    }
}
