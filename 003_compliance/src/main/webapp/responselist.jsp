<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib prefix="epo" uri="http://zenrivio.com/epo/tags" %>
<%
	// The automatic responses (displayresponselist.do). DisplayResponseListBean puts into the
	// request responseInfo (the add link calling doAction('displayaddresponse.do') and the table in
	// running order: checkboxes respid_<id>, rows calling editResponse(id)) and allowedToEdit.
	// manageautoreponse.do reads the checked respid_<id> and responseEnabled (enable, disable or
	// delete); reorderresponses.do responseEnabled (moveUp or moveDown); responserunnow.do runs the
	// checked responses for the machines their conditions find; displayeditresponse.do reads
	// parameter_ (the response's id). exportresponse.do sends all responses as a file that
	// importresponse.do (multipart, the file in importResponseFile) adds back.
	boolean allowedToEdit = !Boolean.FALSE.equals(request.getAttribute("allowedToEdit"));
	String disabled = allowedToEdit ? "" : " disabled";
%>
<html>
<head>
<title><epo:message bundleRef="jspResourceBundleParam" key="common_rogue_machines"/></title>
<script type="text/javascript">
function doAction(action) { var f = document.theForm; f.action = action; f.submit(); }
function manage(what, action) { document.theForm.responseEnabled.value = what; doAction(action); }
function editResponse(id) { location.href = 'displayeditresponse.do?parameter_=' + id; }
function setAllCheckboxes(on) {
	var e = document.theForm.elements;
	for (var i = 0; i < e.length; i++)
		if (e[i].type == 'checkbox' && !e[i].disabled) e[i].checked = on;
}
function toggleAllCheckboxes(id) { setAllCheckboxes(document.getElementById(id).checked); }
function clickCheckboxCell(event) { }
function colorRowText(event, color) { }
</script>
</head>
<body>
<jsp:include page="tabs.jsp"/>

<form name="theForm" action="displayresponselist.do" method="post">
<input type="hidden" name="responseEnabled" value="">

<%= request.getAttribute("responseInfo") %>

<p>
<input type="button" id="enableResponses" value="<epo:message bundleRef="jspResourceBundleParam" key="responselist_enable"/>"<%= disabled %> onclick="manage('enable', 'manageautoreponse.do')">
<input type="button" id="disableResponses" value="<epo:message bundleRef="jspResourceBundleParam" key="responselist_disable"/>"<%= disabled %> onclick="manage('disable', 'manageautoreponse.do')">
<input type="button" id="deleteResponses" value="<epo:message bundleRef="jspResourceBundleParam" key="common_delete"/>"<%= disabled %> onclick="manage('delete', 'manageautoreponse.do')">
<input type="button" id="moveUp" value="<epo:message bundleRef="jspResourceBundleParam" key="common_up"/>"<%= disabled %> onclick="manage('moveUp', 'reorderresponses.do')">
<input type="button" id="moveDown" value="<epo:message bundleRef="jspResourceBundleParam" key="common_down"/>"<%= disabled %> onclick="manage('moveDown', 'reorderresponses.do')">
<input type="button" id="runNow" value="<epo:message bundleRef="jspResourceBundleParam" key="responselist_run_now"/>"<%= disabled %> onclick="doAction('responserunnow.do')">
</p>
</form>

<h4><epo:message bundleRef="jspResourceBundleParam" key="responselist_export_import"/></h4>
<p><a id="exportResponses" href="exportresponse.do"><epo:message bundleRef="jspResourceBundleParam" key="responselist_export"/></a></p>
<form name="importForm" action="importresponse.do" method="post" enctype="multipart/form-data">
<input type="file" id="importResponseFile" name="importResponseFile">
<input type="submit" id="importResponses" value="<epo:message bundleRef="jspResourceBundleParam" key="responselist_import"/>"<%= disabled %>>
</form>
</body>
</html>
