package com.zenrivio.epo.common.ui.util;

import java.util.LinkedList;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

/**
 * One entry of the session's page stack: a list page and the details pages opened from it, so
 * that closing a details page returns to the page beneath it. An entry holds the page's action
 * under "pageUrl", its bean class, the query of its list and the pagination manager, so that a
 * details page can step through the list's rows.
 */
public class UIPropStack extends java.util.HashMap
{
    /** Session attribute holding the stack (a LinkedList, top first). */
    public static final String SESSION_ATTRIBUTE = "uiPropStack";

    /** Keys of an entry. */
    public static final String PAGE_URL = "pageUrl";
    public static final String BEAN_CLASS = "beanClass";
    public static final String QUERY = "query";
    public static final String PAGINATION_MGR = "paginationMgr";
    public static final String DB_CLASS = "dbClass";
    public static final String JOIN = "join";
    public static final String WHERE = "where";

    /** Request parameter naming the details page being closed. */
    public static final String CLOSING_PAGE_PARAM = "closeDetailsClicked";

    /**
     * Starts a new stack with a list page at its bottom.
     */
    public static void initPropStack(String pageUrl, HttpServletRequest request, Class beanClass, String query,
                                     PaginationMgr pagMgr, Class dbClass, String join, String where)
    {
        getStack(request.getSession()).clear();
        pushPropStack(pageUrl, request, beanClass, query, pagMgr, dbClass, join, where);
    }

    /**
     * Puts a page on top of the stack; a page already on top is replaced (as after a refresh).
     */
    public static void pushPropStack(String pageUrl, HttpServletRequest request, Class beanClass, String query,
                                     PaginationMgr pagMgr, Class dbClass, String join, String where)
    {
        UIPropStack entry = new UIPropStack();
        entry.put(PAGE_URL, pageUrl);
        entry.put(BEAN_CLASS, beanClass);
        entry.put(QUERY, query);
        entry.put(PAGINATION_MGR, pagMgr);
        entry.put(DB_CLASS, dbClass);
        entry.put(JOIN, join);
        entry.put(WHERE, where);

        LinkedList stack = getStack(request.getSession());
        synchronized (stack)
        {
            if (!stack.isEmpty() && pageUrl.equals(((UIPropStack) stack.getFirst()).get(PAGE_URL)))
            {
                stack.removeFirst();
            }
            stack.addFirst(entry);
        }
    }

    /**
     * @return the top entry, or null when the stack is empty
     */
    public static UIPropStack peekPropStack(HttpSession session)
    {
        LinkedList stack = getStack(session);
        synchronized (stack)
        {
            return stack.isEmpty() ? null : (UIPropStack) stack.getFirst();
        }
    }

    /**
     * Takes the top entry off.
     *
     * @return it, or null when the stack is empty
     */
    public static UIPropStack popPropStack(HttpSession session)
    {
        LinkedList stack = getStack(session);
        synchronized (stack)
        {
            return stack.isEmpty() ? null : (UIPropStack) stack.removeFirst();
        }
    }

    /**
     * Brings the page being closed (the closeDetailsClicked parameter) to the top, dropping the
     * entries above it, as when the user went back in the browser instead of closing them.
     */
    public static void alignStack(HttpServletRequest request)
    {
        String closing = request.getParameter(CLOSING_PAGE_PARAM);
        LinkedList stack = getStack(request.getSession());
        synchronized (stack)
        {
            int pos = -1;
            for (int ii = 0; ii < stack.size() && pos < 0; ++ii)
            {
                if (((UIPropStack) stack.get(ii)).get(PAGE_URL).equals(closing))
                {
                    pos = ii;
                }
            }
            for (int ii = 0; ii < pos; ++ii)
            {
                stack.removeFirst();
            }
        }
    }

    private static LinkedList getStack(HttpSession session)
    {
        synchronized (session)
        {
            LinkedList stack = (LinkedList) session.getAttribute(SESSION_ATTRIBUTE);
            if (stack == null)
            {
                stack = new LinkedList();
                session.setAttribute(SESSION_ATTRIBUTE, stack);
            }
            return stack;
        }
    }
}
