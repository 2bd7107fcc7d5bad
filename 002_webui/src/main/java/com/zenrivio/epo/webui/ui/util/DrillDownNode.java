package com.zenrivio.epo.webui.ui.util;

import com.zenrivio.epo.common.policy.db.PolicyObject;

/**
 * Drill down node used to display the directory paths for client task definitions
 * etc.
 */
public class DrillDownNode implements Comparable {

    //-----------------------------------------------------------
    // implement the Comparable interface
    //-----------------------------------------------------------
    public int compareTo(Object obj) {
        
        // The argument must be a DrillDownNode; any other type throws ClassCastException here.
        DrillDownNode o = (DrillDownNode)obj;
        
        // Nodes are ordered by directory path alone, in String's case-sensitive order, so two
        // nodes with equal paths compare as 0 whatever their type, id or policy. A null path on
        // this node throws NullPointerException.
        return m_directoryPath.compareTo(o.getDirectoryPath());
    }
    //-----------------------------------------------------------
    // getters and setters
    //-----------------------------------------------------------
    /**
     * Get the directory path of the node
     * 
     * @return String - directory path 
     */
    public String getDirectoryPath() {
        return m_directoryPath;
    }

    /**
     * Set the directory path of the node
     * 
     * @param path
     */
    public void setDirectoryPath(String path) {
        m_directoryPath = path;
    }
    
    /**
     * Get the current policy associated with the node
     * @return PolicyObject - Current policy, null if not set
     */
    public PolicyObject getCurrentPolicy() {
        return m_CurrentPolicy;
    }

    /**
     * Set the current policy associated with this node
     * @param policy
     */
    public void setCurrentPolicy(PolicyObject policy) {
        m_CurrentPolicy = policy;
    }
    
    /**
     * Get the node type: computer, group,...
     * @return int
     */
    public int getNodeType() {
        return m_nodeType;
    }

    /**
     * Set the node type: computer, group
     * @param type
     */
    public void setNodeType(int type) {
        m_nodeType = type;
    }


    /**
     * Get the node id
     * @return int
     */
    public int getNodeId() {
        return m_nodeId;
    }

    /**
     * Set the node id
     * @param id
     */
    public void setNodeId(int id) {
        m_nodeId = id;
    }
    
    //-----------------------------------------------------------
    // members
    //-----------------------------------------------------------
    private int m_nodeType = 0;
    private int m_nodeId = 0;
    /**
     * Starts as an empty string rather than null, so a node compared before setDirectoryPath is
     * called does not throw, and it sorts before any non-empty path.
     */
    private String m_directoryPath = "";
    private PolicyObject m_CurrentPolicy = null;

}
