<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib prefix="epo" uri="http://zenrivio.com/epo/tags" %>
<%@ page import="com.zenrivio.epo.compliance.db.HNSParameterizer" %>
<%@ page import="com.zenrivio.epo.compliance.db.Host" %>
<%@ page import="com.zenrivio.epo.compliance.db.Network" %>
<%@ page import="com.zenrivio.epo.compliance.db.Sensor" %>
<%@ page import="com.zenrivio.epo.core.servlet.util.UserUtil" %>
<%@ page import="org.apache.commons.lang.StringEscapeUtils" %>
<%
	// The search filter of a list (displaysearch.do). DisplaySearchBean puts into the request
	// searchPaginationMgrName (the list: Host or Subnet), searchReturnAction (the list's action),
	// conditionValuesDef and conditionOperatorsDef (the list's condition properties and the
	// operators of each property type, as for responses) and, when the list has a filter,
	// conditionMasterLogicOp and searchFilterParams (operator, property, count, values... per
	// condition).
	// search.do reads searchPaginationMgrName, searchReturnAction, conditionMasterLogicOp and
	// conditionType:<n>, conditionProp:<n>, conditionParam<n>:<k> (written from the rows when the
	// form is sent), keeps the filter in the list's state and shows the list; statusFlags=2 makes
	// the list apply it.
	String lang = UserUtil.getLanguageForUser(request);
	String masterOp = (String) request.getAttribute("conditionMasterLogicOp");
	String saved = (String) request.getAttribute("searchFilterParams");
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
%>
<html>
<head>
<title><epo:message bundleRef="jspResourceBundleParam" key="common_rogue_machines"/></title>
<script type="text/javascript">
var valueDefs = <%= request.getAttribute("conditionValuesDef") %>;
var operatorDefs = <%= request.getAttribute("conditionOperatorsDef") %>;
var propNames = <%= propNames %>;
var savedConditions = <%= saved == null ? "null" : saved %>;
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
}
function fill() {
	for (var row = 0; row < ROWS; row++) {
		var s = el('condProp' + row);
		option(s, '', '');
		for (var i = 0; i < propOrder.length; i++) option(s, propOrder[i], propNames[propOrder[i]] || propOrder[i]);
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
}
</script>
</head>
<body onload="fill()">
<jsp:include page="tabs.jsp"/>

<form name="theForm" action="search.do" method="post" onsubmit="writeFields(); return true;">
<input type="hidden" name="searchPaginationMgrName" value="<%= StringEscapeUtils.escapeHtml(String.valueOf(request.getAttribute("searchPaginationMgrName"))) %>">
<input type="hidden" name="searchReturnAction" value="<%= StringEscapeUtils.escapeHtml(String.valueOf(request.getAttribute("searchReturnAction"))) %>">
<input type="hidden" name="statusFlags" value="2">
<input type="hidden" name="index" value="1">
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
<div id="generated"></div>
<p>
<input type="submit" id="searchButton" value="<epo:message bundleRef="jspResourceBundleParam" key="search_apply"/>">
<input type="button" id="cancelButton" value="<epo:message bundleRef="jspResourceBundleParam" key="common_cancel"/>" onclick="location.href='<%= StringEscapeUtils.escapeJavaScript(String.valueOf(request.getAttribute("searchReturnAction"))) %>'">
</p>
</form>
</body>
</html>
