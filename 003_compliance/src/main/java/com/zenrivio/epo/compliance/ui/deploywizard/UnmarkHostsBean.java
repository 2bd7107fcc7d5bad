/*
 * Removes the hosts the user selected from one subnet of the deployment wizard's host list.
 * validate must run first. It loads the wizard state bean from the session into m_state, passes it
 * to BeanUtil.initBean with the request, checks the chosen subnet index and requires at least one
 * machineId parameter. execute then reads m_state, takes the subnet at that index and removes each
 * selected host before returning to the wizard.
 */
package com.zenrivio.epo.compliance.ui.deploywizard;

import com.zenrivio.epo.common.ui.util.SessionUtil;
import com.zenrivio.epo.compliance.ui.util.SubnetInfo;
import com.zenrivio.epo.compliance.util.Resource;
import com.zenrivio.epo.core.servlet.util.UserUtil;
import com.zenrivio.epo.core.ui.ActionBeanBase;
import com.zenrivio.epo.core.ui.InvalidParameterException;
import com.zenrivio.epo.core.util.BeanUtil;

import java.util.Enumeration;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Class used for updating the state to exclude hosts from deployment.
 *
 */
public class UnmarkHostsBean extends ActionBeanBase
{
    
    /**
     * Set by validate and read by execute, so execute depends on validate having run on the same
     * bean instance.
     */
    private DeployWizardStateBean m_state;
    
    /**
     * Validates that the subnet index is present and has a value.
     * @param request The request from the UI
     * @return null
     * @exception Exception for any problem
     * @throws InvalidParameterException if the subnet index is missing.  
     *         <p>
     *         Returns an error page if the user has not selected any hosts
     *         to remove from the deploy list
     */
    public String validate( HttpServletRequest request )
        throws Exception 
    {
        // get state bean from session
        m_state = (DeployWizardStateBean) request.getSession().getAttribute(
            "deployWizBean" );

        if( m_state != null )
        {
            // initBean is called with the request before the index is read, so the index checked
            // below is the bean's value after that call.
            BeanUtil.initBean( request, m_state );
        }

        if( m_state == null )
        {
            String error = Resource.getString( 
                "deploysensorsbean_no_state_bean", 
                m_lang );
            SessionUtil.setActionTakenPageAttr( 
                request, 
                Resource.getString( "jsputil_action_failed", m_lang ), 
                error, 
                "displaysubnets.do" );
    
            // This page name is returned as the error, and its link leads back to the subnet
            // display.
            return( "actiontaken.jsp" );
        }
        
        String lang = UserUtil.getLanguageForUser( request );

        Integer index = m_state.getSensorDeploySubnetDetailsIndex();
        
        // Index 0 is the first subnet; null or any negative value stops the request with an
        // exception instead of an error page.
        if( index == null || index.intValue() <= -1 )
        {
            // this should never happen
            throw new InvalidParameterException(
                "Error: UnmarkHostsBean - missing subnet index." );
        }
        
        // check that the user has made a selection
        if( SessionUtil.atLeastOneStartsWith( request, 
            "machineId" ) == false )
        {
            String error = Resource.getString( 
                "unmarkhostsbean_missing_selection", 
                lang );

            SessionUtil.setActionTakenPageAttr( 
                request, 
                Resource.getString( "jsputil_user_input_required", lang ), 
                error, 
                "deploywizard.do" );

            // With no host checked there is nothing to remove, so the user is sent back to the
            // wizard with a message.
            return( "actiontaken.jsp" );
        }
        
        return( null );
    } // validate

    /**
     * Unmark the selected hosts from the state.
     * 
     * @param request The request from the UI
     * @param response The response to send back the UI
     * 
     * @return the next url to display
     * 
     * @exception Exception for any problem
     */
    public String execute( HttpServletRequest request, 
            HttpServletResponse response )
        throws Exception
    {
        // Unboxing and getAt rely on validate having rejected a null or negative index.
        int index = m_state.getSensorDeploySubnetDetailsIndex();
        SubnetInfo subnetObject = m_state.getHostList().getAt( index ); 
        
        Enumeration keys = request.getParameterNames();
        
        while (keys.hasMoreElements()) {
            String key = (String)keys.nextElement();

            // Only keys that begin with machineId name hosts; other parameters are ignored.
            if( key.indexOf( "machineId" ) == 0 )
            {
                // get the leaf node id.
                String value = key.substring( 
                    "machineId".length(), 
                    key.length() ); 

                // parse out id and hostname
                String tmpLeafNodeId = 
                    value.substring( 0, value.indexOf( ":" ) );

                // Keys look like machineId<leafNodeId>:<hostname> and are split at the first
                // colon, so "machineId42:hostA" removes leaf node "42" with hostname "hostA". A
                // hostname may itself contain colons, and a key with no colon makes substring
                // throw.
                String tmpHostname = 
                    value.substring( value.indexOf( ":" )+1, value.length() );

                // remove from subnet info array
                subnetObject.removeHost( tmpLeafNodeId, tmpHostname );
            }
        }
        
        // Returning the wizard action redisplays the list without the removed hosts.
        return( "deploywizard.do" );
    }
}

/* vim:set ts=4 expandtab: */
