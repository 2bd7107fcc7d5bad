package com.zenrivio.epo.compliance.ui;

import com.zenrivio.epo.common.ui.util.KeyValuePair;
import com.zenrivio.epo.common.ui.util.OrderedKeyValueList;
import com.zenrivio.epo.common.ui.util.SessionUtil;
import com.zenrivio.epo.compliance.db.ResponseDatabaseObject;
import com.zenrivio.epo.compliance.server.Server;
import com.zenrivio.epo.compliance.util.Resource;
import com.zenrivio.epo.core.db.base.DatabaseUtil;
import com.zenrivio.epo.core.servlet.util.UserUtil;
import com.zenrivio.epo.core.ui.ActionBeanBase;
import com.zenrivio.epo.core.ui.InvalidParameterException;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.Iterator;
import java.util.LinkedList;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Moves the selected responses one place up or down in ResponseOrder by swapping each with its
 * nearest neighbour.
 */
public class ReorderResponsesBean extends ActionBeanBase
{
    /**
     * Constructor
     **/
    public ReorderResponsesBean()
    {
        super();
    }

    /**
     * Validates that the responseEnabled parameter is present in the
     * request with a correct value, and that one or more response is
     * selected to move up or down.  If validation fails, sets
     * actiontaken.jsp's data and returns it.  Otherwise returns null.
     **/
    public String validate(HttpServletRequest request) throws Exception
    {
        String lang = UserUtil.getLanguageForUser(request);
        String respEnabled = request.getParameter("responseEnabled");
        // execute relies on this check; swapResponseOrder treats any value other than "moveUp" as
        // a move down.
        if (!SessionUtil.isNonEmptyString(respEnabled) ||
            (respEnabled.compareTo("moveUp") != 0 &&
             respEnabled.compareTo("moveDown") != 0))
        {
            // throw an error
            throw new InvalidParameterException("ReorderResponsesBean missing RESPSONE_ENABLED in requst.");
        }

        if (SessionUtil.atLeastOneIntStartsWith(request, "respid_"))
        {
            return null;
        }
        else
        {
            // at least one must be selected
            SessionUtil.setActionTakenPageAttr(
                request,
                Resource.getString("jsputil_user_input_required", lang),
                "Please select one or more responses to move up or down.",
                "displayresponselist.do");

            return "actiontaken.jsp";
        }
    }

    /**
     * Move the selected responses up or down one notch, depending
     * upon the value of the responseEnabled parameter in the
     * request.  Doing so involves swapping the ResponseOrder for the
     * selected responses with the adjacent response.  If a response is
     * already in the lowest or highest position, it refuses to move up
     * or down, respectively, and nothing will happen to it.
     *
     * @return "displayresponselist.do"
     */
    public String execute(
        HttpServletRequest request,
        HttpServletResponse response)
        throws Exception
    {
        String moveDir = request.getParameter("responseEnabled");
        OrderedKeyValueList ids = SessionUtil.getOrderedKVList(
                "respid_",
                request
            );
        LinkedList responseCheckedIDs = new LinkedList();
        Connection conn = null;

        try
        {

            conn = Server.getDb().getConnection();

            // order the selected responses by their ResponseOrder
            OrderedKeyValueList responsesInOrder = getIdsInOrder(ids, conn);

            // If we are moving down then reverse the list - what happens
            // in the rest of this method is precisely symetric if you
            // flip the direction of the list and swap 'up' and 'down'.
            if (moveDir.compareTo("moveDown")==0)
            {
                // Processing order matters. Moving up, the topmost selected response must go
                // first, so a block of adjacent selections moves together. With A at 2 and B at 3,
                // doing A first gives B 2 and A 1. Doing B first swaps B with A and then A back
                // with B, leaving both unchanged.
                responsesInOrder.reverseList();
            }

            // step through the slated-for-alteration responses, reorder them
            Iterator itr = responsesInOrder.iterator();
            while (itr.hasNext())
            {
                KeyValuePair responseID = (KeyValuePair) itr.next();
                // The value holds the response id; the key holds its order.
                swapResponseOrder(Integer.parseInt(responseID.value), moveDir, responseCheckedIDs, conn);
            }
        }
        finally
        {
        	// This is set in finally, so the ids moved before any failure still reach the page.
        	request.setAttribute("responseCheckedIDs", responseCheckedIDs);
        	DatabaseUtil.close(conn);
        }

        // Reload the server configuration
        Server.reloadConfiguration();

        request.setAttribute("responseEnabled", moveDir);

        return "displayresponselist.do";
    }

    /**
     * Each entry in the ids list has key=responseId.  This method
     * builds a list whose entries have key=ResponseOrder and
     * value=responseId.
     */
    private OrderedKeyValueList getIdsInOrder(
            OrderedKeyValueList ids,
            Connection conn
        )
        throws SQLException
    {
        ResponseDatabaseObject response = null;
        KeyValuePair idkvp = null;

        OrderedKeyValueList responsesInOrder = new OrderedKeyValueList();
        // For each of the checked responses, grab their ResponseOrder
        Iterator itr = ids.iterator();
        while (itr.hasNext())
        {
            idkvp = (KeyValuePair) itr.next();
            response = ResponseDatabaseObject.getById(conn, Integer.parseInt(idkvp.key));
            // Key: ResponseOrder, Value: ID.  We need the response
            // order to be the key so that the OKVList.add() method will
            // keep everything in the correct order!  This will be
            // ascending order, which is what we want to start with.
            KeyValuePair orderkvp = new KeyValuePair();
            orderkvp.key = Integer.toString(response.getResponseOrder());
            orderkvp.value = idkvp.key;
            responsesInOrder.add(orderkvp);
        }
        return responsesInOrder;
    }

    /**
     * Swaps the response order for the response with the passed-in ID with
     * the response having the adjacent ResponseOrder, either next lower
     * (if moving up) or next higher (if moving down).  Then updates the
     * two Database objects.
     *
     * If there is no response with the next lower (or higher) response
     * order then we cannot swap.
     *
     * @param id The response ID of the response to move down or up.
     * @param direction Specifies "moveUp" or "moveDown"
     * @param checkedIDs The ID of each response that was reordered is added to this list.
     */
    private void swapResponseOrder(
            int id,
            String direction,
            LinkedList checkedIDs,
            Connection conn
        )
        throws Exception
    {
        ResponseDatabaseObject theResponse = ResponseDatabaseObject.getById(conn, id);
        int currentOrder = theResponse.getResponseOrder();
        ResponseDatabaseObject swappingResponse = null;

        String getOtherResponseQ = null;
        if (direction.compareTo("moveUp") == 0)
        {
            // The neighbour is the nearest ResponseOrder strictly below (up) or above (down), so
            // gaps are skipped. With orders 1, 4 and 9, moving 9 up swaps it with 4.
            getOtherResponseQ = "select top 1 * from Responses where ResponseOrder < '" +
                                currentOrder + "' order by ResponseOrder desc";
        }
        else
        {
            getOtherResponseQ = "select top 1 * from Responses where ResponseOrder > '" +
                                currentOrder + "' order by ResponseOrder asc";
        }

        ResponseDatabaseObject[] swappingResponses = ResponseDatabaseObject.getByQuery(conn, getOtherResponseQ);

        // No neighbour means the response is already at that end. Nothing changes, and its id is
        // not added to checkedIDs.
        if (swappingResponses.length != 1)
        {
            // This means that either we are moving up, and this response (theResponse)
            // is already at the top, or we are moving down, and this response (theResponse)
            // is already at the bottom!  Either way, we can't do anything.
            return;
        }

        // We have a response with which to swap.
        swappingResponse = swappingResponses[0];

        int theResponseOrder = theResponse.getResponseOrder();
        int swappingResponseOrder = swappingResponse.getResponseOrder();

        // temporarily set the swapping response order to zero so that two
        // rows never hold the same ResponseOrder.  The real values are put
        // back below.
        swappingResponse.setResponseOrder(0);
        // Zero must not be the ResponseOrder of any real response, or this temporary value would
        // collide with it.
        swappingResponse.update(conn);

        theResponse.setResponseOrder(swappingResponseOrder);
        swappingResponse.setResponseOrder(theResponseOrder);

        // Update both rows
        theResponse.update(conn);
        // Each swap is committed before the next starts, so swaps already made stay even if a
        // later one throws.
        swappingResponse.update(conn);

        // and finally, remember that theResponse was successfully reordered
        conn.commit();
        checkedIDs.add(new Integer(theResponse.getId()));

        return;
    }
}
