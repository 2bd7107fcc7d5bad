package com.zenrivio.epo.compliance.ui.deploywizard;

import com.zenrivio.epo.compliance.db.Configuration;
import com.zenrivio.epo.compliance.ui.util.EpoHostList;

import org.apache.log4j.Logger;

/**
 * Simple struct that holds the deploy wizard state.  This bean represents
 * the container which holds all the state for the deploy wizard.  This
 * bean is stored in the session.
 */
public class DeployWizardStateBean {
    /**
     * Log4j logger.
     */
    private static final Logger m_log = Logger.getLogger(
        DeployWizardStateBean.class);

    /**
     * The current step.
     */
    private int m_curStep = 1;

    /**
     * Return action to return to when user clicks cancel.
     */
    private String m_returnAction = "displaysubnets.do";

    /**
     * The list of hosts to deploy to.
     */
    private EpoHostList m_hostList = new EpoHostList();

    /**
     * The number of sensors per subnet to deploy to.
     */
    private Integer m_numberSensorsPerSubnet = new Integer(3);

    /**
     * The deployment automatic mode.
     */
    private Boolean m_deploymentAuto = Boolean.TRUE;

    /**
     * True if auto selection is complete.
     */
    private boolean m_autoSelectionDone = false;

    /**
     * The current deployment criteria.
     */
    private String m_deploymentCriteria = "03";

    /**
     * The currently chosen hostname operation.
     */
    private int m_hostnameOperation;

    /**
     * The currently chosen hostname value.
     */
    private String m_hostnameValue;

    /**
     * The current selected subnet for sensor deployment.
     */
    private Integer m_sensorDeploySubnetIndex;

    /**
     * The current subnet details index.
     */
    private Integer m_sensorDeploySubnetDetailsIndex;

    /**
     * The current deploy host index.
     */
    private Integer m_sensorDeployHostIndex;

    /**
     * The sensor install dir.
     */
    private String m_sensorInstallDir;

    /**
     * True if the deploy button is enabled.
     */
    private boolean m_deployEnabled;

    /**
     * Default constructor is empty.
     */
    public DeployWizardStateBean() {
        // No action
    }

    /**
     * Convenience constructor that sets up the deployment wizard bean
     * initial state according to the given host list and configuration.
     * @param hostList the host list to deploy to.
     * @param cfg the current configuration.
     */
    public DeployWizardStateBean(final EpoHostList hostList,
            final Configuration cfg) {
        // The host list is kept by reference, not copied. DeploySensorsBean clears it after
        // deploying, which also empties the list passed in here.
        setHostList(hostList);
        // Configuration values replace the field defaults, such as criteria "03", three sensors
        // per subnet and automatic mode.
        setDeploymentCriteria(cfg.getSensorDeployPref());
        setNumberSensorsPerSubnet(new Integer(cfg.getNumSensorsPerSubnet()));
        // new Boolean(String) is true only for "true" in any case. Any other text, including null,
        // gives false. DeploySensorsBean stores it back with toString, so "true" and "false"
        // round-trip.
        setDeploymentAuto(new Boolean(cfg.getSensorDeployAuto()));
        // Must be a decimal integer string. Null or other text makes this constructor throw
        // NumberFormatException.
        setHostnameOperation(Integer.parseInt(cfg.getSensorDeployHostOp()));
        setHostnameValue(cfg.getSensorDeployHostValue());
        // May be null or empty here. DeploySensorsBean.validate rejects that before deploying.
        setSensorInstallDir(cfg.getSensorInstallDir());
    }

    /**
     * @return the current step.
     */
    public int getCurStep() {
        // Steps 1 to 3 each have a helper in DeployWizardBean. Any other value has none, and
        // validation fails.
        return m_curStep;
    }

    /**
     * @param curStep the current step.
     */
    public void setCurStep(final int curStep) {
        m_curStep = curStep;
    }

    /**
     * @return the returnAction.
     */
    public String getReturnAction() {
        // Target for cancel and for input-required pages. It defaults to "displaysubnets.do".
        return m_returnAction;
    }

    /**
     * @param returnAction the action to set.
     */
    public void setReturnAction(final String returnAction) {
        m_returnAction = returnAction;
    }

    /**
     * @return the hostList
     */
    public EpoHostList getHostList() {
        // Returns the live list, so changes by callers change this state.
        return m_hostList;
    }

    /**
     * @param hostList the hostList to set
     */
    public void setHostList(final EpoHostList hostList) {
        m_hostList = hostList;
    }

    /**
     * @return the numberSensorsPerSubnet
     */
    public Integer getNumberSensorsPerSubnet() {
        return m_numberSensorsPerSubnet;
    }

    /**
     * @param numberSensorsPerSubnet the numberSensorsPerSubnet to set
     */
    public void setNumberSensorsPerSubnet(final Integer numberSensorsPerSubnet) {
        m_numberSensorsPerSubnet = numberSensorsPerSubnet;
    }

    /**
     * @return the deploymentAuto
     */
    public Boolean getDeploymentAuto() {
        // Must be non-null before deploying, because DeploySensorsBean calls toString on it.
        return m_deploymentAuto;
    }

    /**
     * @param deploymentAuto the deploymentAuto to set
     */
    public void setDeploymentAuto(final Boolean deploymentAuto) {
        m_deploymentAuto = deploymentAuto;
    }

    /**
     * @return the autoSelectionDone
     */
    public boolean isAutoSelectionDone() {
        return m_autoSelectionDone;
    }

    /**
     * @param autoSelectionDone the autoSelectionDone to set
     */
    public void setAutoSelectionDone(final boolean autoSelectionDone) {
        m_autoSelectionDone = autoSelectionDone;
    }

    /**
     * @return the deploymentCriteria
     */
    public String getDeploymentCriteria() {
        return m_deploymentCriteria;
    }

    /**
     * @param deploymentCriteria the deploymentCriteria to set
     */
    public void setDeploymentCriteria(final String deploymentCriteria) {
        m_deploymentCriteria = deploymentCriteria;
    }

    /**
     * @return the hostnameOperation
     */
    public int getHostnameOperation() {
        // Is 0 when the bean is built with the default constructor.
        return m_hostnameOperation;
    }

    /**
     * @param hostnameOperation the hostnameOperation to set
     */
    public void setHostnameOperation(final int hostnameOperation) {
        m_hostnameOperation = hostnameOperation;
    }

    /**
     * @return the hostnameValue
     */
    public String getHostnameValue() {
        return m_hostnameValue;
    }

    /**
     * @param hostnameValue the hostnameValue to set
     */
    public void setHostnameValue(final String hostnameValue) {
        m_hostnameValue = hostnameValue;
    }

    /**
     * @return the sensorDeploySubnetIndex
     */
    public Integer getSensorDeploySubnetIndex() {
        return m_sensorDeploySubnetIndex;
    }

    /**
     * @param sensorDeploySubnetIndex the sensorDeploySubnetIndex to set
     */
    public void setSensorDeploySubnetIndex(
            final Integer sensorDeploySubnetIndex) {
        m_sensorDeploySubnetIndex = sensorDeploySubnetIndex;
    }

    /**
     * @return the sensorDeploySubnetDetailsIndex
     */
    public Integer getSensorDeploySubnetDetailsIndex() {
        return m_sensorDeploySubnetDetailsIndex;
    }

    /**
     * @param sensorDeploySubnetDetailsIndex the
     * sensorDeploySubnetDetailsIndex to set
     */
    public void setSensorDeploySubnetDetailsIndex(
            final Integer sensorDeploySubnetDetailsIndex) {
        m_sensorDeploySubnetDetailsIndex = sensorDeploySubnetDetailsIndex;
    }

    /**
     * @return the sensorDeployHostIndex
     */
    public Integer getSensorDeployHostIndex() {
        return m_sensorDeployHostIndex;
    }

    /**
     * @param sensorDeployHostIndex the sensorDeployHostIndex to set
     */
    public void setSensorDeployHostIndex(final Integer sensorDeployHostIndex) {
        m_sensorDeployHostIndex = sensorDeployHostIndex;
    }

    /**
     * @return the sensorInstallDir
     */
    public String getSensorInstallDir() {
        // Must be non-empty before DeploySensorsBean will deploy.
        return m_sensorInstallDir;
    }

    /**
     * @param sensorInstallDir the sensorInstallDir to set
     */
    public void setSensorInstallDir(final String sensorInstallDir) {
        m_sensorInstallDir = sensorInstallDir;
    }

    /**
     * @return true if deploy button should be enabled.
     */
    public boolean getDeployEnabled() {
        return m_deployEnabled;
    }

    /**
     * @param deployEnabled true if deploy button should be enabled.
     */
    public void setDeployEnabled(final boolean deployEnabled) {
        m_deployEnabled = deployEnabled;
    }
}
