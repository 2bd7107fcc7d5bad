package com.zenrivio.epo.common.ui;

import com.zenrivio.epo.common.ui.util.SessionUtil;
import com.zenrivio.epo.common.ui.util.UIPropStack;
import com.zenrivio.epo.core.servlet.util.UserUtil;
import com.zenrivio.epo.core.ui.ActionBeanBase;
import com.zenrivio.epo.core.util.resource.Resource;

import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.log4j.Logger;

/**
 * The CloseDetailsActionBean handles request to close a details screen.
 */
public class CloseDetailsActionBean 
  extends ActionBeanBase
{

  // Constructor.
  // No implementation needed.
  public CloseDetailsActionBean()
  {
  }

  /**
   * Check that a valid request came in for closing a details screen.
   * <p>
   * @param p_request The servlet request.
   * @return Returns a destination page if we encounter an error, such as a
   * missing parameter.
   * @throws Exception On an internal errror this exception is thrown. Destination
   * page is the error page.
   */
  public String validate(HttpServletRequest p_request)
    throws Exception   
  {
    String language = UserUtil.getLanguageForUser(p_request);
    // Must equal the parameter name read in execute; execute relies on this check having found the
    // parameter.
    String sClosingDetailsPageName = "closeDetailsClicked";

    // Make sure their is something in the servlet request.
    if (p_request.getParameter(sClosingDetailsPageName) == null)
    {
      SessionUtil.setActionTakenPageAttr(p_request, 
                                         Resource.getString("jsputil_action_failed",
                                                            language),
                                         Resource.getString("closedetailsbean_no_parameter",
                                                            language),
                                         "start.jsp");
      // A non-null result is the destination page on error; null means the request passed
      // validation.
      return "actiontaken.jsp";
    }

    return null;
  }

  /**
   * Handles the close details request.
   * <p>
   * @param p_request The servlet request.
   * @param p_response The servlet response. Not used in this method.
   * @return Returns a destination page.
   * @throws Exception On an internal errror this exception is thrown. Destination
   * page is the error page.
   */
  public String execute(HttpServletRequest p_request,
                        HttpServletResponse p_response)
    throws Exception
  {
    // Fallback destination when closing the top entry leaves the stack empty.
    String  sNextPageName = "login.do";
    Map     propMap = null;
    String  sClosingDetailsPageName = "closeDetailsClicked";
    // Non-null only because validate has already rejected requests without it; equals is called on
    // it below.
    String  sEmbeddedActionString = p_request.getParameter(sClosingDetailsPageName);

    m_log.debug("Closing details page.");

    // Setting the flag indicating that the current operation is CLOSE.
    m_log.debug("Setting the close operation flag to true.");
    p_request.setAttribute("staticOperation", "true");

    // Align the stack to fix any kind of mismatch on the stack.
    m_log.debug("Aligning the stack.");
    UIPropStack.alignStack(p_request);

    // Get the current top page on the stack.
    m_log.debug("Popping the top entry from the stack.");
    // Peek leaves the entry in place; it is removed only when the URLs match. The stack must not
    // be empty here, as the entry is dereferenced at once.
    propMap = UIPropStack.peekPropStack(p_request.getSession());
    m_log.debug("Current top entry is: " + propMap);

    // Log the action string from the request.
    m_log.debug("embededActionString: " + sEmbeddedActionString);

    // Extract the action string from the stack entry.
    m_log.debug("action in map:" + propMap.get("pageUrl").toString());

    // If the two URLs are same then allow the close
    // operation to happen (to unwind the stack).
    // If the URLs differ, then the user probably hit
    // the Refresh button (or the F5 key). To handle
    // this case we should allow a short-circuit,
    // which we do below and not unwind the stack.
    if (sEmbeddedActionString.equals(propMap.get("pageUrl").toString()))
    {
      m_log.debug("Entries are the same, allowing the close action.");

      // Pop the top entry of the stack.
      UIPropStack.popPropStack(p_request.getSession());

      // Top of stack is what we want to go to.
      m_log.debug("Evaluating the URL on the new top of stack.");
      // After the pop, the entry beneath the closed page is the destination; null means the stack
      // is now empty.
      propMap =(Map)UIPropStack.peekPropStack(p_request.getSession());
      m_log.debug("New top entry is: " + propMap);

      // Determine the effect destination URL name for the close operation.
      // If the stack is empty, fall back to the login page.
      if (propMap != null)
      {
        sNextPageName = (String)propMap.get("pageUrl");
        m_log.debug("Nextpage URL is: " + sNextPageName);
      }
    }
    else
    {
      // Short-circuit. Go to the page on the top of the stack.
      m_log.debug("URL for request doesn't match the URL on the top of the stack, assuming refresh.");

      // Get the top page on the stack.
      sNextPageName = (String)propMap.get("pageUrl");
    }

    // On a URL mismatch the stack was left unchanged, so a refreshed close request does not pop a
    // second entry.
    return sNextPageName;
  }

  private Logger  m_log = Logger.getLogger( CloseDetailsActionBean.class );

}
