// The console's navigation for its pages: fnGotoNode opens the page of one of its entries.

// The policy catalog page.
var ENTRY_POLICY_CATALOG = "PolicyCatalog.jsp";

function fnGotoNode(entry)
{
    window.location.href = entry;
}
