/*
 * Completes the sensor deployment wizard. validate reads the wizard state from the session
 * attribute deployWizBean, applies the request to it and requires an install directory. execute
 * saves the wizard's choices into the server configuration, creates one user request event and
 * runs a DeploySensorAction for every host of every subnet in the state's host list. validate must
 * run first on the same instance, since execute reads the m_state it stores. Failures on single
 * hosts are collected rather than thrown, and they decide between a notice page and the action
 * list.
 */
package com.zenrivio.epo.compliance.ui.deploywizard;

import com.zenrivio.epo.common.ui.util.SessionUtil;
import com.zenrivio.epo.compliance.action.ActionInvocationException;
import com.zenrivio.epo.compliance.action.ActionInvoker;
import com.zenrivio.epo.compliance.action.EPOActionContext;
import com.zenrivio.epo.compliance.action.concrete.DeploySensorAction;
import com.zenrivio.epo.compliance.db.Configuration;
import com.zenrivio.epo.compliance.db.Network;
import com.zenrivio.epo.compliance.event.EventFactory;
import com.zenrivio.epo.compliance.event.concrete.UserRequestEvent;
import com.zenrivio.epo.compliance.server.Server;
import com.zenrivio.epo.compliance.ui.util.EpoHostList;
import com.zenrivio.epo.compliance.ui.util.SubnetInfo;
import com.zenrivio.epo.compliance.util.Resource;
import com.zenrivio.epo.core.db.base.DatabaseUtil;
import com.zenrivio.epo.core.ui.ActionBeanBase;
import com.zenrivio.epo.core.util.BeanUtil;

import java.sql.Connection;
import java.sql.SQLException;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.log4j.Logger;

/**
 * Bean used by the sensor deployment wizard to deploy
 * the sensor to each node represented by a SubnetInfo.
 */
public class DeploySensorsBean extends ActionBeanBase {

    /**
     * The deploy wizard state.
     */
    private DeployWizardStateBean m_state;

    /**
     * Log4j logger.
     */
    private static final Logger m_log =
        Logger.getLogger(DeploySensorsBean.class.getName());

    /**
     * {@inheritDoc}
     */
    public String validate(final HttpServletRequest request) throws Exception {
        // A null result means validation passed and execute may run; any page name sends the user
        // to that page instead.
        String destinationPage = null;

        // Extract the deploy wizard bean.
        m_state = (DeployWizardStateBean)
            request.getSession().getAttribute("deployWizBean");

        // Request values are applied to the session state before the install directory check
        // below, so a directory sent with this request is the one tested.
        if (m_state != null) {
            BeanUtil.initBean(request, m_state);
        }

        if (m_state == null) {
            String msg = Resource.getString(
                    "deploysensorsbean_no_state_bean", m_lang);

            // With no state there is no stored return action, so the failure page links back to
            // the subnet list.
            SessionUtil.setActionTakenPageAttr(request,
                    Resource.getString("jsputil_action_failed", m_lang), msg,
                    "displaysubnets.do");

            return "actiontaken.jsp";
        }

        if (!SessionUtil.isNonEmptyString(m_state.getSensorInstallDir())) {
            String msg = Resource.getString(
                            "deploysensorsbean_need_install_dir", m_lang);

            // Unlike the missing-state case, this prompt links back to the wizard's stored return
            // action so the user can re-enter the directory.
            SessionUtil.setActionTakenPageAttr(request,
                    Resource.getString("jsputil_user_input_required", m_lang),
                    msg, m_state.getReturnAction());

            return "actiontaken.jsp";
        }

        return destinationPage;
    }

    /**
     * Update the configuration with data that have been gathered
     * from the various sensor deployment UI pages.  The configuration
     * is then written back to the database and a server reload of
     * the config is triggered.
     * @param cfg the current configuration.
     * @param sensorInstallDir the sensor installation dir.
     * @throws Exception an error occurred updating configuration.
     */
    private void updateConf(final Configuration cfg,
            final String sensorInstallDir) throws Exception {
        // The configuration object is changed in place, written on one connection and committed;
        // if update or commit throws, the finally block still closes the connection and the reload
        // below is skipped.
        Connection conn = Server.getDb().getConnection();

        try {
            cfg.setSensorDeployAuto(m_state.getDeploymentAuto().toString());
            cfg.setNumSensorsPerSubnet(m_state.getNumberSensorsPerSubnet());
            cfg.setSensorDeployPref(m_state.getDeploymentCriteria());
            // The int operation is stored as text, e.g. 2 becomes "2", which
            // DeployWizardStateBean's Configuration constructor parses back with Integer.parseInt.
            cfg.setSensorDeployHostOp(String.valueOf(m_state.
                    getHostnameOperation()));
            cfg.setSensorDeployHostValue(m_state.getHostnameValue());
            cfg.setSensorInstallDir(sensorInstallDir);
            cfg.update(conn);
            conn.commit();
        } finally {
            DatabaseUtil.close(conn);
        }

        // The reload runs only after the commit succeeded and the connection is closed.
        Server.reloadConfiguration();
    }

    /**
     * Create a new UserRequestEvent.
     * @return the new user request event.
     * @throws SQLException a database error occurred.
     */
    private UserRequestEvent createUserRequestEvent() throws SQLException {
        Connection conn = Server.getDb().getConnection();

        try {
            return EventFactory.createUserRequestEvent(conn);
        } finally {
            DatabaseUtil.close(conn);
        }
    }

    /**
     * Fetch a network by SubnetInfo.
     * @param subnet the subnet info.
     * @return the fetched network.
     * @throws SQLException a database error occurred.
     */
    private Network getNetwork(final SubnetInfo subnet) throws SQLException {
        Connection conn = Server.getDb().getConnection();

        try {
            return Network.getBySubnetInfo(conn, subnet.getNetworkAddress(),
                    subnet.getSubnetMask());
        } finally {
            DatabaseUtil.close(conn);
        }
    }

    /**
     * {@inheritDoc}
     */
    public String execute(final HttpServletRequest request,
            final HttpServletResponse response) throws Exception {
        String destination;
        boolean anyFailures = false;
        // m_state is the one stored by validate; it is dereferenced here with no null check.
        String sensorInstallDir = m_state.getSensorInstallDir();
        Configuration cfg = Server.getConfiguration();
        // A single DeploySensorAction instance is reused for every host.
        DeploySensorAction action = null;

        // Need to set the sensor install dir.
        action = new DeploySensorAction();
        // Settings are saved before any host is touched, so they persist even if a deployment
        // below fails or throws.
        updateConf(cfg, sensorInstallDir);

        // One event is created for the whole run, and every host's context carries its type and
        // id.
        UserRequestEvent urq = createUserRequestEvent();
        EpoHostList hostList = m_state.getHostList();
        for (int i = 0; i < hostList.size(); i++) {
            SubnetInfo subnet = hostList.getAt(i);
            Network net = getNetwork(subnet);
            if (net == null) {
                // A subnet missing from the database ends the run; hosts of earlier subnets are
                // already deployed and the host list is not cleared.
                throw new ActionInvocationException(Resource.getString(
                    "deploysensorsbean_netfindfailed", m_lang));
            }

            for (int j = 0; j < subnet.size(); j++) {
                // Leaf node ids are held as strings; a non-numeric one throws
                // NumberFormatException, which is not caught here and also ends the run.
                int nodeId = Integer.parseInt(subnet.getLeafNodeIdAt(j));
                String hostname = subnet.getHostnameAt(j);
                EPOActionContext context =
                    new EPOActionContext(urq.getEventType(),
                            urq.getId(), net, nodeId, hostname);
                try {
                    // Only ActionInvocationException is caught, so a failed host is logged and
                    // flagged while the loop goes on to the remaining hosts.
                    ActionInvoker.invokeAction(action, context);
                } catch (ActionInvocationException e) {
                    m_log.error(Resource.getString(
                                "deploysensorsbean_failed"), e);
                    anyFailures = true;
                }

                // This line runs for each host whether or not its invocation above failed.
                m_log.info(Resource.formatString(
                            "deploysensorsbean_template_installed_to",
                                hostname));
            }
        }

        // getHostList returns the state bean's own list, so this empties the list held in the
        // session once every subnet has been processed.
        hostList.clear();

        // Any failure sends the user to a notice page that continues to the action list; otherwise
        // they go to the action list directly.
        if (anyFailures) {
            String msg = Resource.getString(
                            "deploysensorsbean_failures", m_lang);

            SessionUtil.setActionTakenPageAttr(request,
                    Resource.getString("jsputil_user_input_required", m_lang),
                    msg, "displayactionlist.do");

            destination = "actiontaken.jsp";
        } else {
            destination = "displayactionlist.do";
        }

        return destination;
    }
}
