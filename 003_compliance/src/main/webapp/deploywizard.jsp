<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib prefix="epo" uri="http://zenrivio.com/epo/tags" %>
<%@ page import="com.zenrivio.epo.compliance.ui.deploywizard.DeployWizardStateBean" %>
<%@ page import="org.apache.commons.lang.StringEscapeUtils" %>
<%
	// The sensor deployment wizard (initdeploywizard.do, then deploywizard.do), whose state is the
	// session's deployWizBean; deploywizard.do copies the request's parameters into it (curStep,
	// deploymentAuto, NumberSensorsPerSubnet, deploymentCriteria, HostnameOperation,
	// HostnameValue, SensorDeploySubnetDetailsIndex, SensorDeployHostIndex, SensorDeploySubnetIndex,
	// SensorInstallDir) and shows the current step:
	// 1 how machines are chosen: the compiled step-1 page, inside this page's form theForm;
	// 2 the machines of one subnet (sensorDeployDetails: the subnet's neighbours through
	//   displayAnother(subnet), the machines with checkboxes machineId<node id>:<name> that
	//   markhosts.do and unmarkhosts.do read, the pages through displayMore(index)), currentSubnet;
	// 3 the subnets with the chosen machines (sensorDeployInfo, pages through displayMore(index)),
	//   then deploysensors.do with SensorInstallDir.
	// canceldeploy.do ends the wizard and returns to the action it was started from.
	DeployWizardStateBean wizard = (DeployWizardStateBean) session.getAttribute("deployWizBean");
	int step = (wizard == null) ? 1 : wizard.getCurStep();
%>
<html>
<head>
<title><epo:message bundleRef="jspResourceBundleParam" key="common_rogue_machines"/></title>
<script type="text/javascript">
function doAction(action) { var f = document.theForm; f.action = action; f.submit(); }
function goToStep(step) { document.theForm.curStep.value = step; doAction('deploywizard.do'); }
// what the step-1 page's script calls
function setupBrowsers() { }
function stopTimer() { }
function disableControl(control, off) { if (control) control.disabled = off; }
function disableNextAndFinishButtons(off) {
	var next = document.getElementById('nextButton');
	if (next) next.disabled = off;
}
function validatePosInt(event) { }
function blankInvalidPosNum(event) { }
function colorRowText(event, color) { }
function clickCheckboxCell(event) { }
function clickNonCheckboxCell(id, position) { }
function setAllCheckboxes(on) {
	var e = document.theForm.elements;
	for (var i = 0; i < e.length; i++)
		if (e[i].type == 'checkbox' && !e[i].disabled) e[i].checked = on;
}
function toggleAllCheckboxes(id) { setAllCheckboxes(document.getElementById(id).checked); }
<% if (step == 1) { %>
function nextStep() { if (validatePage()) goToStep(2); }
function pageLoaded() { onLoad(); }
<% } else if (step == 2) { %>
function displayAnother(subnet) {
	document.theForm.SensorDeploySubnetDetailsIndex.value = subnet;
	document.theForm.SensorDeployHostIndex.value = 1;
	goToStep(2);
}
function displayMore(index) { document.theForm.SensorDeployHostIndex.value = index; goToStep(2); }
function pageLoaded() { }
<% } else { %>
function displayMore(index) { document.theForm.SensorDeploySubnetIndex.value = index; goToStep(3); }
function pageLoaded() { }
<% } %>
</script>
</head>
<body onload="pageLoaded()">
<jsp:include page="tabs.jsp"/>

<form name="theForm" action="deploywizard.do" method="post">
<input type="hidden" name="curStep" value="<%= step %>">
<h3 id="wizardStep"><epo:message bundleRef="jspResourceBundleParam" key='<%= "deploywizard_step" + step %>'/></h3>
<% if (step == 1) { %>
<p><epo:message bundleRef="jspResourceBundleParam" key="sensordeploypref_intro"/></p>
<jsp:include page="deploywizardstep1.jsp"/>
<p>
<input type="button" id="nextButton" value="<epo:message bundleRef="jspResourceBundleParam" key="deploywizard_next"/>" onclick="nextStep()">
<input type="button" id="cancelButton" value="<epo:message bundleRef="jspResourceBundleParam" key="common_cancel"/>" onclick="doAction('canceldeploy.do')">
</p>
<% } else if (step == 2) { %>
<input type="hidden" name="SensorDeploySubnetDetailsIndex" value="<%= wizard.getSensorDeploySubnetDetailsIndex() %>">
<input type="hidden" name="SensorDeployHostIndex" value="<%= wizard.getSensorDeployHostIndex() %>">
<p><epo:message bundleRef="jspResourceBundleParam" key="deploywizard_subnet"/> <b id="currentSubnet"><%= StringEscapeUtils.escapeHtml(String.valueOf(request.getAttribute("currentSubnet"))) %></b></p>
<%= request.getAttribute("sensorDeployDetails") %>
<p>
<input type="button" id="markHosts" value="<epo:message bundleRef="jspResourceBundleParam" key="deploywizard_mark"/>" onclick="doAction('markhosts.do')">
<input type="button" id="unmarkHosts" value="<epo:message bundleRef="jspResourceBundleParam" key="deploywizard_unmark"/>" onclick="doAction('unmarkhosts.do')">
</p>
<p>
<input type="button" id="backButton" value="<epo:message bundleRef="jspResourceBundleParam" key="deploywizard_back"/>" onclick="goToStep(1)">
<input type="button" id="nextButton" value="<epo:message bundleRef="jspResourceBundleParam" key="deploywizard_next"/>" onclick="goToStep(3)">
<input type="button" id="cancelButton" value="<epo:message bundleRef="jspResourceBundleParam" key="common_cancel"/>" onclick="doAction('canceldeploy.do')">
</p>
<% } else { %>
<input type="hidden" name="SensorDeploySubnetIndex" value="<%= StringEscapeUtils.escapeHtml(String.valueOf(request.getAttribute("sensorDeploySubnetIndex"))) %>">
<%= request.getAttribute("sensorDeployInfo") %>
<p>
<label for="SensorInstallDir"><epo:message bundleRef="jspResourceBundleParam" key="deploywizard_install_dir"/></label>
<input type="text" id="SensorInstallDir" name="SensorInstallDir" size="50" value="<%= StringEscapeUtils.escapeHtml(wizard.getSensorInstallDir() == null ? "" : wizard.getSensorInstallDir()) %>">
</p>
<p>
<input type="button" id="backButton" value="<epo:message bundleRef="jspResourceBundleParam" key="deploywizard_back"/>" onclick="goToStep(2)">
<input type="button" id="deployButton" value="<epo:message bundleRef="jspResourceBundleParam" key="deploywizard_deploy"/>"<%= wizard.getDeployEnabled() ? "" : " disabled" %> onclick="doAction('deploysensors.do')">
<input type="button" id="cancelButton" value="<epo:message bundleRef="jspResourceBundleParam" key="common_cancel"/>" onclick="doAction('canceldeploy.do')">
</p>
<% } %>
</form>
</body>
</html>
