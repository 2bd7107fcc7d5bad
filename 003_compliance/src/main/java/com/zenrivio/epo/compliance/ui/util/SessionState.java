package com.zenrivio.epo.compliance.ui.util;

import com.zenrivio.epo.common.ui.util.PaginationState;
import com.zenrivio.epo.core.ui.InvalidParameterException;

import javax.servlet.http.HttpServletRequest;

/**
 * Session-scoped state of the user interface: the pagination state of each list, kept in the
 * session under the list's name, and the subnets marked for sensor deployment.
 */
public class SessionState
{
    /**
     * Session attribute holding the subnets marked for sensor deployment.
     */
    public static final String SESSION_EPO_HOST_LIST = "sessionEpoHostList";

    /**
     * Names of the lists whose pagination state carries a search condition: the machine list
     * and the subnet list.
     */
    private static final String[] PAG_UPDATER_NAMES = { "Host", "Subnet" };

    /**
     * Returns the pagination state of a list, sorted ascending when it is new.
     *
     * @see #getPaginationState(String, int, int, int, HttpServletRequest)
     */
    public static final PaginationState getPaginationState(String name, int sortCol,
            int itemsPerPage, HttpServletRequest request) throws Exception
    {
        return getPaginationState(name, sortCol, PaginationState.ORDER_ASCENDING, itemsPerPage,
                                  request);
    }

    /**
     * Returns the pagination state of a list, kept in the session under the list's name. A new
     * state starts with the given sort; an existing one takes the page size given and the index,
     * filter and sort parameters of the request.
     *
     * @param name          the list's name, e.g. "Host"
     * @param sortCol       the sort column of a new state
     * @param sortOrder     the sort order of a new state
     * @param itemsPerPage  the rows per page
     * @param request       the request, whose parameters update the state
     */
    public static final PaginationState getPaginationState(String name, int sortCol,
            int sortOrder, int itemsPerPage, HttpServletRequest request) throws Exception
    {
        PaginationState state = (PaginationState)request.getSession().getAttribute(name);
        if (state == null)
        {
            state = new PaginationState(sortCol, sortOrder, itemsPerPage, request);
            request.getSession().setAttribute(name, state);
        }
        else
        {
            state.getPagMgr().setItemsPerPage(itemsPerPage);
            state.setRequestAttributes(request);
        }
        return state;
    }

    /**
     * Returns the pagination state already kept under the given name.
     *
     * @throws InvalidParameterException if the session has no state of that name
     */
    public static final PaginationState getExistingPaginationMgr(String name,
            HttpServletRequest request) throws InvalidParameterException
    {
        PaginationState state = (PaginationState)request.getSession().getAttribute(name);
        if (state == null)
        {
            throw new InvalidParameterException("No pagination state named " + name
                                                + " in the session.");
        }
        return state;
    }

    /**
     * @return true if the name is that of a list whose pagination state can hold a search
     */
    public static final boolean isValidPagUpdaterName(String name)
    {
        for (int i = 0; i < PAG_UPDATER_NAMES.length; i++)
        {
            if (PAG_UPDATER_NAMES[i].equals(name))
            {
                return true;
            }
        }
        return false;
    }

    /**
     * Returns the subnets marked for sensor deployment, creating an empty list the first time.
     */
    public static final EpoHostList getEpoHostList(HttpServletRequest request)
    {
        EpoHostList list = (EpoHostList)request.getSession().getAttribute(SESSION_EPO_HOST_LIST);
        if (list == null)
        {
            list = new EpoHostList();
            request.getSession().setAttribute(SESSION_EPO_HOST_LIST, list);
        }
        return list;
    }
}
