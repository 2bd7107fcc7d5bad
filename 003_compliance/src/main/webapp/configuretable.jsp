<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib prefix="epo" uri="http://zenrivio.com/epo/tags" %>
<%@ page import="org.apache.commons.lang.StringEscapeUtils" %>
<%
	// The columns of a list (displayconfiguretable.do, configureTableId 1 machines, 2 subnets,
	// 3 events, 4 actions). DisplayConfigureTableBean puts into the request configTableSelectedCols
	// and configTableAvailableCols (property numbers separated by colons),
	// configTableSwitchStatement (a script switch on index that sets optText, the column's title),
	// configTableReturnAction (the list's action), configureTableId and pageAdditionalTitle.
	// savetableconfig.do reads configTableSelectedCols (in the order shown), configureTableId and
	// configTableReturnAction, which it shows next.
	String returnAction = (String) request.getAttribute("configTableReturnAction");
%>
<html>
<head>
<title><epo:message bundleRef="jspResourceBundleParam" key="common_rogue_machines"/></title>
<script type="text/javascript">
function title(index) {
	var optText = index, optValue = index;
	<%= request.getAttribute("configTableSwitchStatement") %>
	return optText;
}
function el(id) { return document.getElementById(id); }
function fillList(select, cols) {
	var list = cols.split(':');
	for (var i = 0; i < list.length; i++) {
		if (list[i] == '') continue;
		var o = document.createElement('option'); o.value = list[i]; o.text = title(list[i]); select.add(o);
	}
}
function move(from, to) {
	for (var i = 0; i < from.length; ) {
		if (from.options[i].selected) {
			var o = from.options[i]; from.remove(i); o.selected = false; to.add(o);
		} else {
			i++;
		}
	}
}
function shift(up) {
	var s = el('selectedCols'), i = s.selectedIndex, j = up ? i - 1 : i + 1;
	if (i < 0 || j < 0 || j >= s.length) return;
	var o = s.options[i]; s.remove(i); s.add(o, j); s.selectedIndex = j;
}
function save() {
	var s = el('selectedCols'), cols = [];
	for (var i = 0; i < s.length; i++) cols.push(s.options[i].value);
	document.theForm.configTableSelectedCols.value = cols.join(':');
	return cols.length > 0;
}
function pageLoaded() {
	fillList(el('selectedCols'), "<%= StringEscapeUtils.escapeJavaScript((String) request.getAttribute("configTableSelectedCols")) %>");
	fillList(el('availableCols'), "<%= StringEscapeUtils.escapeJavaScript((String) request.getAttribute("configTableAvailableCols")) %>");
}
</script>
</head>
<body onload="pageLoaded()">
<jsp:include page="tabs.jsp"/>

<h3><epo:message bundleRef="jspResourceBundleParam" key="page_configure_table"/><%= StringEscapeUtils.escapeHtml(String.valueOf(request.getAttribute("pageAdditionalTitle"))) %></h3>
<form name="theForm" action="savetableconfig.do" method="post" onsubmit="return save()">
<input type="hidden" name="configTableReturnAction" value="<%= StringEscapeUtils.escapeHtml(returnAction) %>">
<input type="hidden" name="configureTableId" value="<%= StringEscapeUtils.escapeHtml(String.valueOf(request.getAttribute("configureTableId"))) %>">
<input type="hidden" name="configTableSelectedCols" value="">
<table>
<tr>
	<td><epo:message bundleRef="jspResourceBundleParam" key="configuretable_selected"/><br>
	<select id="selectedCols" multiple size="12" style="width:220px"></select></td>
	<td><input type="button" id="addColumns" value="&lt;" onclick="move(el('availableCols'), el('selectedCols'))"><br>
	<input type="button" id="removeColumns" value="&gt;" onclick="move(el('selectedCols'), el('availableCols'))"><br>
	<input type="button" id="columnUp" value="<epo:message bundleRef="jspResourceBundleParam" key="common_up"/>" onclick="shift(true)"><br>
	<input type="button" id="columnDown" value="<epo:message bundleRef="jspResourceBundleParam" key="common_down"/>" onclick="shift(false)"></td>
	<td><epo:message bundleRef="jspResourceBundleParam" key="configuretable_available"/><br>
	<select id="availableCols" multiple size="12" style="width:220px"></select></td>
</tr>
</table>
<p>
<input type="submit" id="saveColumns" value="<epo:message bundleRef="jspResourceBundleParam" key="jsputil_save"/>">
<input type="button" id="cancelButton" value="<epo:message bundleRef="jspResourceBundleParam" key="common_cancel"/>" onclick="location.href='<%= StringEscapeUtils.escapeJavaScript(returnAction) %>'">
</p>
</form>
</body>
</html>
