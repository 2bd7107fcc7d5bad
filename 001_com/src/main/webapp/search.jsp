<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" trimDirectiveWhitespaces="true" %>
<%@ taglib prefix="epo" uri="http://zenrivio.com/epo/tags" %>
<%@ page import="org.apache.commons.lang.StringEscapeUtils" %>
<%
	// The search page of a list (displaysearch.do, DisplaySearchAction): conditions on the
	// notifications' properties, joined by "and" or "or". The action puts into the request the
	// list's PageState name (searchPageStateName) and its action (searchReturnAction), the
	// properties and their values (conditionValuessDef), the operators of each property type
	// (conditionOperatorsDef) and the property select (conditionSelectHTML), which the compiled
	// fragments inputlib.jsp and conditionlib.jsp (inputlib_jsp, conditionlib_jsp) turn into the
	// condition rows; a search already set comes back as conditionMasterLogicOp and
	// searchFilterParams (["operator","property","1","value",...]) and is shown again.
	// The form posts to search.do: conditionMasterLogicOp (and | or) and for each condition N
	// conditionProp:N (the property), conditionType:N (the operator) and conditionParamN:0 (the
	// value); search.do makes the condition and returns to searchReturnAction.
	String pageStateName = (String) request.getAttribute("searchPageStateName");
	String returnAction = (String) request.getAttribute("searchReturnAction");
	String filterParams = (String) request.getAttribute("searchFilterParams");
	if (filterParams == null)
		filterParams = "[]";
%>
<html>
<head>
<title><epo:message bundleRef="resourceBundleParameter" key="alerting_title"/></title>
<script type="text/javascript">
var conditionCount = 0;
var condParamIndex = 0;
var filterParams   = <%= filterParams %>;

// Browser helpers the fragments call.
function getEventSource( e )
{
    return e.target ? e.target : e.srcElement;
}
function parseEvent( e )
{
    return e.which ? e.which : e.keyCode;
}
function stopEvent( e )
{
    if ( e.preventDefault )
        e.preventDefault();
    e.returnValue = false;
}
function focusOn( id )
{
    var o = document.getElementById( id );
    if ( o != null )
        o.focus();
}
function getParentRow( o )
{
    while ( o != null && o.tagName != "TR" )
        o = o.parentNode;
    return o;
}
function disableControl( o, flag )
{
    if ( o != null )
        o.disabled = flag;
}
</script>
<script type="text/javascript">
<jsp:include page="inputlib.jsp"/>
</script>
<script type="text/javascript">
<jsp:include page="conditionlib.jsp"/>
</script>
<script type="text/javascript">
function enableButtons()
{
    var t = document.getElementById( "conditionTable" );
    disableControl( document.theForm.btnOK, t.rows.length < 2 || !enableButtonsCheckConditionsFilled() );
}
function deleteRow( e )
{
    var row = getParentRow( getEventSource( e ) );
    row.parentNode.removeChild( row );
    enableButtons();
}
// Shows the search already set: one condition row per condition of filterParams.
function loadConditions()
{
    var i = 0;
    while ( i + 2 < filterParams.length )
    {
        var condNum = conditionCount;
        var numValues = Number( filterParams[i + 2] );
        addCondition();
        var sel = document.getElementById( "conditionProp:" + condNum );
        sel.selectedIndex = getSelectedIndex( sel, filterParams[i + 1] );
        redrawConditionParamsViaSelect( sel );
        var op = document.getElementById( "conditionType:" + condNum );
        op.selectedIndex = getSelectedIndex( op, filterParams[i] );
        condParamIndex = 0;
        for ( var k = 0; k < numValues; k++ )
            setConditionParamStrings( getEventPropertyTypeFromPropName( filterParams[i + 1] ), filterParams[i + 3 + k], condNum );
        i += 3 + numValues;
    }
    setConditionRadioButton();
    enableButtons();
}
function cancelSearch()
{
    document.location = "<%= StringEscapeUtils.escapeJavaScript(returnAction) %>";
}
</script>
</head>
<body onload="loadConditions()">
<%@ include file="/WEB-INF/jspf/masthead.jspf" %>

<form name="theForm" action="search.do" method="post">
<input type="hidden" name="searchPageStateName" value="<%= StringEscapeUtils.escapeHtml(pageStateName) %>">
<input type="hidden" name="searchReturnAction" value="<%= StringEscapeUtils.escapeHtml(returnAction) %>">
<p>
<input type="radio" id="radio1" name="conditionMasterLogicOp" value="and" checked><label id="radiolabel1" for="radio1"><epo:message bundleRef="resourceBundleParameter" key="search_all_conditions"/></label>
<input type="radio" id="radio2" name="conditionMasterLogicOp" value="or"><label id="radiolabel2" for="radio2"><epo:message bundleRef="resourceBundleParameter" key="search_any_condition"/></label>
<%-- with one condition the choice is disabled and not sent; this one is sent after it --%>
<input type="hidden" name="conditionMasterLogicOp" value="and">
</p>
<table id="conditionTable" border="1" cellpadding="3" cellspacing="0">
<tr>
	<th><epo:message bundleRef="resourceBundleParameter" key="search_property"/></th>
	<th><epo:message bundleRef="resourceBundleParameter" key="search_comparison"/></th>
	<th><epo:message bundleRef="resourceBundleParameter" key="search_value"/></th>
	<th></th>
</tr>
</table>
<p>
<input type="button" id="addButton" value="<epo:message bundleRef="resourceBundleParameter" key="search_add_condition"/>" onclick="addCondition()">
<input type="submit" id="btnOK" name="btnOK" value="<epo:message bundleRef="resourceBundleParameter" key="search_ok"/>">
<input type="button" id="cancelButton" value="<epo:message bundleRef="resourceBundleParameter" key="search_cancel"/>" onclick="cancelSearch()">
</p>
</form>
</body>
</html>
