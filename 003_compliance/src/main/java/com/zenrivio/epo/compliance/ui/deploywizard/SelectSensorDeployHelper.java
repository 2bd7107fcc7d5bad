/*
 * Validates and applies the automatic sensor-placement step of the deployment wizard. subValidate
 * checks the per-subnet count, the criteria digits, the hostname operation and the hostname value,
 * and returns an error page name or null. execute then clears the host list. For each subnet entry
 * it asks the database for up to the requested number of hosts, using where and order text built
 * from the criteria digits. When a subnet yields too few hosts, filtering digits are dropped one
 * at a time and the query is retried. Both methods read the same DeployWizardStateBean through
 * getState().
 */
package com.zenrivio.epo.compliance.ui.deploywizard;

import com.zenrivio.epo.common.ui.util.SessionUtil;
import com.zenrivio.epo.compliance.db.epo.EpoHostUtil;
import com.zenrivio.epo.compliance.server.Server;
import com.zenrivio.epo.compliance.ui.util.EpoHostList;
import com.zenrivio.epo.compliance.ui.util.SubnetInfo;
import com.zenrivio.epo.compliance.util.Resource;
import com.zenrivio.epo.core.db.base.DatabaseUtil;
import com.zenrivio.epo.core.servlet.util.UserUtil;

import java.sql.Connection;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Helper class used to add machines to the 
 * deployment list based on sorting criteria.
 */

public class SelectSensorDeployHelper extends DeployWizardHelperBase {

    /**
     * The state bean given here is the one both subValidate and execute read through getState(),
     * so validation and execution see the same preferences.
     */
    public SelectSensorDeployHelper(DeployWizardStateBean state) {
        super(state);
    }

    /**
     * Validates the sort criteria preferences.  Returns an error page if
     * the user has selected an invalid sort criteria.
     *
     * @param request The request from the UI.
     *
     * @return Error html page if an error has occurred, null if no error.
     *
     * @exception Exception If an error occurs in the business logic layer.
     */
    public String subValidate(HttpServletRequest request) throws Exception {
        // number sensors per subnet can't be less than 1
        if (getState().getNumberSensorsPerSubnet() == null ||
            getState().getNumberSensorsPerSubnet().intValue() <= 0) {
            // Rejecting null here matters beyond validation, because execute unboxes this count
            // into an int.
            return showError( request, 
                "selectsensordeploybean_sensorcount_too_small" );
        }
        
        // The criteria, operation and hostname value only matter when automatic selection is on;
        // in manual mode only the count is checked.
        if (getState().getDeploymentAuto()) {
            // check deployment criteria is ok
            String deploymentCriteria = getState().getDeploymentCriteria();
            // The criteria are a string of single digits, each naming one criterion, so a null or
            // empty string has nothing to apply.
            if (!SessionUtil.isNonEmptyString(deploymentCriteria)) {
                return showError(request, 
                    "selectsensordeploybean_invalid_deploy_criteria");
            }
            
            boolean hostnameSelected = false;

            // Each character is parsed on its own, so "013" means criteria 0, 1 and 3 in that
            // order; a non-digit character makes Integer.parseInt throw NumberFormatException
            // instead of returning an error page.
            for (int i=0; i<deploymentCriteria.length(); i++) {
                int index = 
                    Integer.parseInt(String.valueOf(
                        deploymentCriteria.charAt(i) ));
                
                // verify the criteria is a known value
                if (index < 0 || index > 4) {
                    // Digits 0 to 4 match the cases buildQuery handles: 0 operating system, 1 RAM,
                    // 2 hostname, 3 last update and 4 CPU speed.
                    return showError(request, 
                        "selectsensordeploybean_invalid_deploy_criteria");
                }
                
                // criterion 2 is the hostname filter
                if (index == 2) {
                    hostnameSelected = true;
                }
            }

            // make sure the operation is kosher
            int hostnameOperation = getState().getHostnameOperation();

            // Operations 0 to 5 match the six hostname cases in buildQuery; the operation is
            // checked even when no hostname criterion is selected.
            if (hostnameOperation > 5 ||
                hostnameOperation < 0) {
                return showError(request, 
                    "selectsensordeploybean_invalid_hostname_operation");
            }

            // check that a hostname value has been provided if needed
            if (hostnameSelected == true && 
                !SessionUtil.isNonEmptyString( 
                    getState().getHostnameValue() )) {
                // Without a value, the hostname criterion would have nothing to put between the
                // LIKE quotes.
                return showError(request, 
                    "selectsensordeploybean_hostname_value_missing");
            }
        }
        
        // Null signals that the preferences passed, so the wizard may go on to execute.
        return null;
    }
    
    /**
     * Rebuilds the deployment host list from the sensor deployment
     * preferences. 
     * 
     * @param request The request from the UI.
     * @param response The response to send back to the UI.
     * 
     * @return String url of the next page to display.
     * 
     * @exception Exception If an error occurs in the business logic layer.
     */
    public String execute(HttpServletRequest request, 
                          HttpServletResponse response) throws Exception {
        
        Boolean deploymentAuto = getState().getDeploymentAuto();
        // Unboxing needs a non-null count, which subValidate requires.
        int numPerSubnet = getState().getNumberSensorsPerSubnet();
        
        String deploymentCriteria = getState().getDeploymentCriteria();
        String hostnameOperation = 
                String.valueOf( getState().getHostnameOperation() );
        String hostnameValue = getState().getHostnameValue();
        
        // clear out existing information
        EpoHostList epoHostList = getState().getHostList();
        // Hosts chosen earlier are cleared first so each run rebuilds the selection; the list is
        // then walked by size() to get the subnets to fill.
        epoHostList.clearHosts();
        
        // When automatic selection is off, the list stays cleared and the wizard page is shown
        // again.
        if( deploymentAuto )
        {
            // where and order by clauses of the host query
            StringBuffer where = new StringBuffer();
            StringBuffer order = new StringBuffer();
    
            Connection connection = null;
            
            try {
                // One connection serves every subnet query and is closed in the finally block,
                // even when a query throws.
                connection = Server.getEpoDb().getConnection();
        
                // The count is fixed before the loop, so the loop visits only the entries present
                // at the start, whatever addSubnet does to the list.
                int count = epoHostList.size(); // number of subnets
                int numPerSubnetOriginal = numPerSubnet;
        
                for( int k = 0; k < count; k++)
                {
                    // Each subnet starts from a fresh copy of the full criteria, so conditions
                    // dropped while retrying one subnet still apply to the next.
                    StringBuffer tmpDeploymentCriteria = 
                            new StringBuffer( deploymentCriteria );
                    
                    String subnet = epoHostList.getAt(k).m_networkAddress;
                    String subnetMask = epoHostList.getAt(k).m_subnetMask;
                    
                    // Get the list of nodes to install sensors on.
                    SubnetInfo subnetInfo = null;
                    
                    boolean keepTrying = true;
                    
                    // Each pass rebuilds the query from the current criteria. The loop ends when
                    // enough hosts come back or no filtering digit is left, and it always ends
                    // because every retry removes one character.
                    while( keepTrying == true )
                    {
                        // reset the query
                        where.delete( 0, where.length() );
                        // buildQuery only appends, so both buffers are emptied before each
                        // rebuild.
                        order.delete( 0, order.length() );

                        buildQuery( where, order, tmpDeploymentCriteria, 
                            Integer.parseInt( hostnameOperation ), 
                            hostnameValue );

                        // Get the list of nodes to install sensors on.
                        subnetInfo = EpoHostUtil.getHostIdsBySubnetWithPref( 
                                connection, subnet, subnetMask, 
                                numPerSubnet, where.toString(), 
                                order.toString() );
                        
                        // too few hosts found: drop a where condition and retry
                        if( subnetInfo.size() < numPerSubnetOriginal && 
                            removeNextWhereCondition( tmpDeploymentCriteria ) )
                        {
                            // Example: criteria "013" with 3 hosts wanted and 1 found. Digit 0 is
                            // removed, leaving "13", and the query runs again with only the
                            // ordering; the result of the failed attempt is discarded.
                            subnetInfo.clear();
                        }
                        else
                        {
                            // Stops with whatever the last query returned, which can still hold
                            // fewer hosts than requested when no filter is left to drop.
                            keepTrying = false;
                        }
                    } // while keepTrying
    
                    // now add this subnet and the nodeid's to the subnet info object
                    SubnetInfo newSubnet = 
                        epoHostList.addSubnet(
                        subnetInfo.m_networkAddress, 
                        subnetInfo.m_subnetMask );
                    
                    // Each host the query returned is added to the subnet entry created from the
                    // query's own network address and mask.
                    for( int i = 0; i < subnetInfo.size(); i++ )
                    {
                        newSubnet.addHost( 
                        subnetInfo.getLeafNodeIdAt(i), 
                        subnetInfo.getHostnameAt(i) );
                    }
                } // for number of subnets
            
            } finally {
                DatabaseUtil.close(connection);
            }
        }

        // return to main deployment wizard
        return "deploywizard.jsp"; 
    }

    /**
     * Builds the shared error page: a "user input required" title and the given message key, both
     * resolved in the user's language, with a link back to step 1 of the wizard; subValidate hands
     * back the returned page name as its error.
     */
    private String showError( HttpServletRequest request, String badMsg )
    {
        String lang = UserUtil.getLanguageForUser( request );
        
        SessionUtil.setActionTakenPageAttr( 
            request, 
            Resource.getString( "jsputil_user_input_required", lang ), 
            Resource.getString( badMsg, lang ), 
            "deploywizard.do?curStep=1" );
        
        return "actiontaken.jsp";
    }
    
    /**
     * Appends SQL text to dstWhere and dstOrder, one fragment per criterion digit, in the order of
     * the digits. Example: criteria "013" give the where text " and ( ln.AgentPlatform like
     * 'WNTS%' OR ln.AgentPlatform like 'WXPS%' ) " and the order text " order by
     * cp.TotalPhysicalMemory desc , ln.LastUpdate desc", so earlier digits sort first.
     */
    private void buildQuery( 
            StringBuffer dstWhere, 
            StringBuffer dstOrder,
            StringBuffer deploymentCriteria, 
            int hostnameOperation,
            String hostnameValue )
    {
        // The first ordering criterion writes " order by " and later ones write a comma, so the
        // order text is either empty or a single clause.
        boolean orderSet = false;
        
        // escape quotes so the value stays inside the SQL literal
        String safeHostnameValue = hostnameValue == null
            ? null : hostnameValue.replace( "'", "''" );
        
        // A digit outside 0 to 4 matches no case and adds nothing; each where fragment begins with
        // " and", so the where text is a chain of extra conditions rather than a complete clause.
        for( int i=0; i<deploymentCriteria.length(); i++ ) {
            int index = 
                Integer.parseInt(String.valueOf(
                    deploymentCriteria.charAt(i) ));
            
            // build query based on criteria
            switch( index ) {
                case 1: // total RAM
                    if( orderSet )
                    {
                        dstOrder.append( "," );
                    }
                    else
                    {
                        dstOrder.append( " order by " );
                        orderSet = true;
                    }
                    
                    dstOrder.append( " cp.TotalPhysicalMemory desc " );
                break;
                
                case 2: // hostname
                    // Only operations 0 to 5 add a condition, and any other value leaves the
                    // hostname criterion without effect. Example: operation 4 with value "web"
                    // adds " and cp.ComputerName like 'web%' ".
                    switch( hostnameOperation )
                    {
                        case 2: // equals
                            dstWhere.append(
                                " and cp.ComputerName like '")
                                .append( safeHostnameValue ).append( "' " );
                        break;

                        case 3: // does not equal
                            dstWhere.append(
                                " and cp.ComputerName NOT like '")
                                .append( safeHostnameValue ).append( "' " );
                        break;

                        case 0: // contains
                            dstWhere.append(
                                " and cp.ComputerName like '%")
                                .append( safeHostnameValue ).append( "%' " );
                        break;

                        case 1: // does not contain
                            dstWhere.append(
                                " and cp.ComputerName NOT like '%")
                                .append( safeHostnameValue ).append( "%' " );
                        break;

                        case 4: // starts with
                            dstWhere.append(
                                " and cp.ComputerName like '")
                                .append( safeHostnameValue ).append( "%' " );
                        break;
                        case 5: // ends with
                            dstWhere.append(
                                " and cp.ComputerName like '%")
                                .append( safeHostnameValue ).append( "' " );
                        break;
                    }
                break;
                
                // The two platform patterns are joined by OR inside parentheses, so the pair acts
                // as one condition beside the others joined by and.
                case 0: // operating system
                    // concatenate (os == w2k||wxp)
                    dstWhere.append(" and")
                            .append(" ( ln.AgentPlatform like 'WNTS%' OR")
                            .append(" ln.AgentPlatform like 'WXPS%' ) ");
                break;
                
                case 4: // CPU speed
                    if( orderSet )
                    {
                        dstOrder.append( "," );
                    }
                    else
                    {
                        dstOrder.append( " order by " );
                        orderSet = true;
                    }
                    
                    dstOrder.append( " cp.CPUSpeed desc " );
                break;
                
                case 3: // last update
                    if( orderSet )
                    {
                        dstOrder.append( "," );
                    }
                    else
                    {
                        dstOrder.append( " order by " );
                        orderSet = true;
                    }
                    
                    dstOrder.append( " ln.LastUpdate desc" );
                break;
            }
        }
    } // buildQuery

    /**
     * Removes the first digit that adds a where condition (0 or 2) and reports whether one was
     * found; the ordering digits 1, 3 and 4 are never removed. Example: "2014" becomes "014", then
     * "14", and a third call returns false.
     */
    private boolean removeNextWhereCondition( StringBuffer sourceDest )
    {
        boolean rc = false;
        
        // The loop reads a snapshot string, so deleting from sourceDest does not shift the
        // characters still being scanned.
        String tmp = sourceDest.toString();
        
        for( int i=0; i<tmp.length(); i++ ) {
            int index = 
                Integer.parseInt(String.valueOf(
                    tmp.charAt(i) ));
            
            // remove the first criterion that adds a where condition
            switch( index ) {
                
                case 2: // hostname
                case 0: // operating system
                    rc = true;
                    sourceDest.delete( i, i+1 );
                    // Moving i past the end stops the scan after one deletion, so each call drops
                    // only one condition.
                    i = tmp.length(); // iterate out
                break;
                
                default:
                break;
            }
        }
        
        return rc;
    }
    
    
} // SelectSensorDeployHelper
