<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib prefix="epo" uri="http://zenrivio.com/epo/tags" %>
<%@ page import="com.zenrivio.epo.common.db.destination.Contact" %>
<%@ page import="com.zenrivio.epo.compliance.action.concrete.ExternalToolAction" %>
<%@ page import="com.zenrivio.epo.compliance.db.EventTypes" %>
<%@ page import="com.zenrivio.epo.compliance.db.HNSParameterizer" %>
<%@ page import="com.zenrivio.epo.compliance.db.Host" %>
<%@ page import="com.zenrivio.epo.compliance.db.Network" %>
<%@ page import="com.zenrivio.epo.compliance.db.Sensor" %>
<%@ page import="com.zenrivio.epo.compliance.db.action.ActionBase" %>
<%@ page import="com.zenrivio.epo.compliance.server.Server" %>
<%@ page import="com.zenrivio.epo.compliance.ui.util.ActionUtil" %>
<%@ page import="com.zenrivio.epo.core.servlet.util.UserUtil" %>
<%@ page import="java.util.Iterator" %>
<%@ page import="java.util.Map" %>
<%@ page import="org.apache.commons.lang.StringEscapeUtils" %>
<%
	// Adding (displayaddresponse.do) or changing (displayeditresponse.do) an automatic response.
	// DisplayAddResponseBean puts into the request parameter_ (where the form goes: addresponse.do,
	// or updateresponse.do when changing), conditionValuesDef (the condition properties: "condition",
	// name, type, count of enumerated values, the values...) and conditionOperatorsDef (per property
	// type: "conditionType", type, count, then label and operator pairs); when changing also
	// responseName (as a script string), responseId, responseEvent (evt_<type>), responseEnabled
	// ("checked" or ""), conditionMasterLogicOp, responseActionConditions (operator, property,
	// count, values... per condition, or null) and responseActionParams (type, count, settings...
	// per action).
	// addresponse.do and updateresponse.do read responseName, responseId, responseEvent,
	// responseEnabled, conditionMasterLogicOp, conditionType:<n> with conditionProp:<n> and
	// conditionParam<n>:<k> (an IP address takes four, a MAC address six, a time its number and
	// unit: 0 seconds, 1 minutes, 2 hours, 3 days), and actionType:<n> (type_id, or Tool_<id>) with
	// actionParam<n>:<property>. This page writes those fields from its rows when it is sent.
	String lang = UserUtil.getLanguageForUser(request);
	String target = (String) request.getAttribute("parameter_");
	if (target == null)
		target = "addresponse.do";
	String responseId = (String) request.getAttribute("responseId");
	String responseEvent = (String) request.getAttribute("responseEvent");
	String masterOp = (String) request.getAttribute("conditionMasterLogicOp");
	String conditions = (String) request.getAttribute("responseActionConditions");
	String actionParams = (String) request.getAttribute("responseActionParams");
	boolean editing = "updateresponse.do".equals(target);
	boolean enabled = !editing || "checked".equals(request.getAttribute("responseEnabled"));
	int[] eventTypes = { EventTypes.NEW_ROGUE_HOST, EventTypes.USER_REQUEST, EventTypes.SUBNET_UNCOVERED,
		EventTypes.SENSOR_PUSH_FAILED, EventTypes.AGENT_PUSH_FAILED, EventTypes.ANY, EventTypes.NONE };

	// the condition properties' names, and the actions with their settings, for the script
	HNSParameterizer params = new HNSParameterizer(new Host(), new Network(), new Sensor());
	StringBuffer propNames = new StringBuffer("{");
	for (int i = 0; i < params.getNumParamProperties(); i++) {
		if (params.useInConditions(i)) {
			propNames.append(propNames.length() > 1 ? "," : "").append('"')
				.append(StringEscapeUtils.escapeJavaScript(params.getParamPropertyName(i))).append("\":\"")
				.append(StringEscapeUtils.escapeJavaScript(params.getParamPropertyDisplayName(i, lang))).append('"');
		}
	}
	propNames.append("}");
	StringBuffer actionDefs = new StringBuffer("[");
	Map actions = ActionUtil.getActions();
	for (Iterator it = actions.entrySet().iterator(); it.hasNext(); ) {
		Map.Entry entry = (Map.Entry) it.next();
		ActionBase action = (ActionBase) entry.getValue();
		String type = (action instanceof ExternalToolAction)
			? "Tool_" + ((ExternalToolAction) action).getToolIdAsString()
			: action.getType() + "_" + action.getId();
		actionDefs.append(actionDefs.length() > 1 ? "," : "").append("{value:\"")
			.append(StringEscapeUtils.escapeJavaScript(type)).append("\",label:\"")
			.append(StringEscapeUtils.escapeJavaScript(String.valueOf(entry.getKey()))).append("\",props:[");
		int n = (action instanceof ExternalToolAction || action.getType().equals("reference")) ? 0 : action.getNumProperties();
		for (int i = 1; i <= n; i++) {
			String value;
			try {
				value = action.getPropertyAsString(i);
			} catch (Exception e) {
				value = "";
			}
			actionDefs.append(i > 1 ? "," : "").append("[\"")
				.append(StringEscapeUtils.escapeJavaScript(action.getPropertyName(i))).append("\",\"")
				.append(StringEscapeUtils.escapeJavaScript(value == null ? "" : value)).append("\"]");
		}
		actionDefs.append("]}");
	}
	actionDefs.append("]");
	StringBuffer contacts = new StringBuffer("[");
	Contact[] contactList = Server.getContacts();
	for (int i = 0; contactList != null && i < contactList.length; i++) {
		contacts.append(i > 0 ? "," : "").append("[\"").append(contactList[i].getId()).append("\",\"")
			.append(StringEscapeUtils.escapeJavaScript(contactList[i].getName())).append("\"]");
	}
	contacts.append("]");
%>
<html>
<head>
<title><epo:message bundleRef="jspResourceBundleParam" key="common_rogue_machines"/></title>
<script type="text/javascript">
var valueDefs = <%= request.getAttribute("conditionValuesDef") %>;
var operatorDefs = <%= request.getAttribute("conditionOperatorsDef") %>;
var propNames = <%= propNames %>;
var actionDefs = <%= actionDefs %>;
var contacts = <%= contacts %>;
var savedConditions = <%= conditions == null ? "null" : conditions %>;
var savedActions = <%= actionParams == null ? "[]" : actionParams %>;
var ROWS = 4;
var props = {}, propOrder = [], operators = {};
for (var i = 0; i < valueDefs.length; ) {
	var n = parseInt(valueDefs[i + 3], 10);
	props[valueDefs[i + 1]] = { type: valueDefs[i + 2], values: valueDefs.slice(i + 4, i + 4 + n) };
	propOrder.push(valueDefs[i + 1]);
	i += 4 + n;
}
for (var i = 0; i < operatorDefs.length; ) {
	var n = parseInt(operatorDefs[i + 2], 10), list = [];
	for (var j = 0; j < n; j++) list.push([operatorDefs[i + 3 + 2 * j], operatorDefs[i + 4 + 2 * j]]);
	operators[operatorDefs[i + 1]] = list;
	i += 3 + 2 * n;
}
function el(id) { return document.getElementById(id); }
function option(select, value, text) { var o = document.createElement('option'); o.value = value; o.text = text; select.add(o); }
function redrawCondition(row) {
	var prop = props[el('condProp' + row).value], op = el('condOp' + row), cell = el('condValue' + row);
	op.length = 0;
	cell.innerHTML = '';
	if (!prop) return;
	var ops = operators[prop.type] || [];
	for (var i = 0; i < ops.length; i++) option(op, ops[i][1], ops[i][0]);
	if (prop.type == '2') {
		var s = document.createElement('select'); s.id = 'condVal' + row;
		for (var i = 0; i < prop.values.length; i++) option(s, i, prop.values[i]);
		cell.appendChild(s);
	} else {
		cell.innerHTML = '<input type="text" size="20" id="condVal' + row + '">'
			+ (prop.type == '3' ? ' - <input type="text" size="20" id="condValHigh' + row + '">' : '')
			+ (prop.type == '1' ? ' <select id="condUnit' + row + '"><option value="0"><epo:message bundleRef="jspResourceBundleParam" key="common_seconds"/></option>'
				+ '<option value="1"><epo:message bundleRef="jspResourceBundleParam" key="common_minutes"/></option>'
				+ '<option value="2"><epo:message bundleRef="jspResourceBundleParam" key="common_hours"/></option>'
				+ '<option value="3"><epo:message bundleRef="jspResourceBundleParam" key="common_days"/></option></select>' : '');
	}
}
function redrawAction(row) {
	var cell = el('actParams' + row), def = null;
	cell.innerHTML = '';
	for (var i = 0; i < actionDefs.length; i++) if (actionDefs[i].value == el('actType' + row).value) def = actionDefs[i];
	if (!def) return;
	for (var i = 0; i < def.props.length; i++) {
		var name = def.props[i][0], id = 'actParam' + row + '_' + (i + 1), html;
		if (name == 'ContactID') {
			html = '<select id="' + id + '">';
			for (var j = 0; j < contacts.length; j++) html += '<option value="' + contacts[j][0] + '">' + contacts[j][1] + '</option>';
			html += '</select>';
		} else if (name == 'Body') {
			html = '<textarea cols="50" rows="3" id="' + id + '"></textarea>';
		} else {
			html = '<input type="text" size="40" id="' + id + '">';
		}
		cell.innerHTML += '<div>' + name + ': ' + html + '</div>';
	}
	for (var i = 0; i < def.props.length; i++) setValue('actParam' + row + '_' + (i + 1), def.props[i][1]);
}
function setValue(id, value) {
	var e = el(id);
	if (!e) return;
	e.value = value;
	if (e.tagName == 'SELECT' && e.selectedIndex < 0) e.selectedIndex = 0;
}
function addField(name, value) {
	var input = document.createElement('input');
	input.type = 'hidden'; input.name = name; input.value = value;
	el('generated').appendChild(input);
}
function writeFields() {
	el('generated').innerHTML = '';
	for (var row = 0; row < ROWS; row++) {
		var name = el('condProp' + row).value, prop = props[name];
		if (!prop) continue;
		var op = el('condOp' + row).value, value = el('condVal' + row).value, p = 'conditionParam' + row + ':';
		addField('conditionType:' + row, op);
		addField('conditionProp:' + row, name);
		if (prop.type == '3') {
			var low = value.split('.'), high = el('condValHigh' + row).value.split('.');
			for (var k = 0; k < 4; k++) addField(p + k, low[k] || '0');
			if (op == 'ipInRange' || op == 'ipNotInRange')
				for (var k = 0; k < 4; k++) addField(p + (4 + k), high[k] || '0');
		} else if (prop.type == '4') {
			addField(p + 0, value.replace(/[^0-9a-fA-F]/g, ''));
			for (var k = 1; k < 6; k++) addField(p + k, '');
		} else {
			addField(p + 0, value);
			if (prop.type == '1') addField(p + 1, el('condUnit' + row).value);
		}
	}
	for (var row = 0; row < ROWS; row++) {
		var type = el('actType' + row).value;
		if (type == '') continue;
		addField('actionType:' + row, type);
		for (var i = 1; el('actParam' + row + '_' + i); i++) addField('actionParam' + row + ':' + i, el('actParam' + row + '_' + i).value);
	}
}
function fill() {
	for (var row = 0; row < ROWS; row++) {
		var s = el('condProp' + row);
		option(s, '', '');
		for (var i = 0; i < propOrder.length; i++) option(s, propOrder[i], propNames[propOrder[i]] || propOrder[i]);
		var a = el('actType' + row);
		option(a, '', '');
		for (var i = 0; i < actionDefs.length; i++) option(a, actionDefs[i].value, actionDefs[i].label);
	}
	var row = 0;
	for (var i = 0; savedConditions && i < savedConditions.length && row < ROWS; row++) {
		var n = parseInt(savedConditions[i + 2], 10);
		el('condProp' + row).value = savedConditions[i + 1];
		redrawCondition(row);
		el('condOp' + row).value = savedConditions[i];
		var prop = props[savedConditions[i + 1]];
		if (prop && prop.type == '1') {
			el('condVal' + row).value = parseInt(savedConditions[i + 3], 10) / 1000;
		} else if (el('condVal' + row)) {
			el('condVal' + row).value = savedConditions[i + 3];
			if (n > 1 && el('condValHigh' + row)) el('condValHigh' + row).value = savedConditions[i + 4];
		}
		i += 3 + n;
	}
	row = 0;
	for (var i = 0; i < savedActions.length && row < ROWS; row++) {
		var n = parseInt(savedActions[i + 1], 10), a = el('actType' + row);
		for (var j = 0; j < a.options.length; j++) {
			var v = a.options[j].value;
			if (v == 'Tool_' + savedActions[i] || v.indexOf(savedActions[i] + '_') == 0) { a.value = v; break; }
		}
		redrawAction(row);
		for (var k = 1; k <= n; k++) setValue('actParam' + row + '_' + k, savedActions[i + 1 + k]);
		i += 2 + n;
	}
<% if (editing) { %>
	document.theForm.responseName.value = "<%= request.getAttribute("responseName") %>";
<% } %>
}
</script>
</head>
<body onload="fill()">
<jsp:include page="tabs.jsp"/>

<form name="theForm" action="<%= StringEscapeUtils.escapeHtml(target) %>" method="post" onsubmit="writeFields(); return true;">
<% if (editing) { %>
<input type="hidden" name="responseId" value="<%= StringEscapeUtils.escapeHtml(responseId) %>">
<% } %>
<table>
<tr>
	<td><label for="responseName"><epo:message bundleRef="jspResourceBundleParam" key="displayresponselistbean_name"/></label></td>
	<td><input type="text" id="responseName" name="responseName" size="50" value=""></td>
</tr>
<tr>
	<td><label for="responseEnabled"><epo:message bundleRef="jspResourceBundleParam" key="displayresponselistbean_enabled"/></label></td>
	<td><input type="checkbox" id="responseEnabled" name="responseEnabled"<%= enabled ? " checked" : "" %>></td>
</tr>
<tr>
	<td><label for="responseEvent"><epo:message bundleRef="jspResourceBundleParam" key="displayresponselistbean_event"/></label></td>
	<td><select id="responseEvent" name="responseEvent">
<% for (int i = 0; i < eventTypes.length; i++) { String value = "evt_" + eventTypes[i]; %>
		<option value="<%= value %>"<%= value.equals(responseEvent) ? " selected" : "" %>><%= StringEscapeUtils.escapeHtml(EventTypes.asString(eventTypes[i], lang)) %></option>
<% } %>
	</select></td>
</tr>
</table>

<h4><epo:message bundleRef="jspResourceBundleParam" key="addresponse_conditions"/></h4>
<p>
<select id="conditionMasterLogicOp" name="conditionMasterLogicOp">
	<option value="and"<%= "or".equals(masterOp) ? "" : " selected" %>><epo:message bundleRef="jspResourceBundleParam" key="addresponse_all"/></option>
	<option value="or"<%= "or".equals(masterOp) ? " selected" : "" %>><epo:message bundleRef="jspResourceBundleParam" key="addresponse_any"/></option>
</select>
</p>
<table id="conditions">
<% for (int row = 0; row < 4; row++) { %>
<tr>
	<td><select id="condProp<%= row %>" onchange="redrawCondition(<%= row %>)"></select></td>
	<td><select id="condOp<%= row %>"></select></td>
	<td id="condValue<%= row %>"></td>
</tr>
<% } %>
</table>

<h4><epo:message bundleRef="jspResourceBundleParam" key="displayresponselistbean_actions"/></h4>
<table id="actions">
<% for (int row = 0; row < 4; row++) { %>
<tr valign="top">
	<td><select id="actType<%= row %>" onchange="redrawAction(<%= row %>)"></select></td>
	<td id="actParams<%= row %>"></td>
</tr>
<% } %>
</table>

<div id="generated"></div>
<p>
<input type="submit" id="saveResponse" value="<epo:message bundleRef="jspResourceBundleParam" key="jsputil_save"/>">
<input type="button" id="cancelButton" value="<epo:message bundleRef="jspResourceBundleParam" key="common_cancel"/>" onclick="location.href='displayresponselist.do'">
</p>
</form>
</body>
</html>
