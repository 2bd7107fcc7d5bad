/*
 * A JSP iteration tag that sums logged notifications by one grouping chosen in session page state:
 * product family, event category, user rule or priority. At start it reads the filters from the
 * PageState, builds a locale-sorted map of groups and counts NotificationLog rows for each group.
 * The connection given to setConnection is used once per start and is passed to DatabaseUtil.close
 * afterwards. Each pass of the body then sees one row as the request attributes name, count and
 * groupbysexp, and mcAfterBody moves on to the next row.
 */
package com.zenrivio.epo.notifications.ui.tags;

import com.zenrivio.epo.common.ui.tags.TagSupport;
import com.zenrivio.epo.common.ui.util.PageState;
import com.zenrivio.epo.core.db.base.DatabaseUtil;
import com.zenrivio.epo.core.servlet.util.UserUtil;
import com.zenrivio.epo.core.util.StringUtil;
import com.zenrivio.epo.notifications.db.AlertFamily;
import com.zenrivio.epo.notifications.db.AlertUserRule;
import com.zenrivio.epo.notifications.db.EventCategory;
import com.zenrivio.epo.notifications.db.NotificationLog;
import com.zenrivio.epo.notifications.ruleEngine.rules.notificationTarget.NotificationTargetFactory;
import com.zenrivio.epo.notifications.util.Resource;

import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.text.Collator;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;
import java.util.Stack;
import java.util.TreeMap;
import java.util.Vector;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.jsp.JspException;
import javax.servlet.jsp.PageContext;

import org.apache.log4j.Logger;

public class SummaryIterator
   extends TagSupport
{
  public static final String SUMMARY_ATTRIBUTE = "summary";
  /**
   * Matched against PageState.getGroupBy() in mcStartTag; any other value makes it throw a
   * JspException.
   */
  public static final int SUMMARY_GROUP_BY_PRODUCT = 0;
  public static final int SUMMARY_GROUP_BY_CATEGORY = 1;
  public static final int SUMMARY_GROUP_BY_PRIORITY = 2;
  public static final int SUMMARY_GROUP_BY_RULE = 3;


  private static final Logger m_log =
    Logger.getLogger(SummaryIterator.class);

  /**
   * Must be set through setConnection before the start tag; the assert below is only checked when
   * JVM assertions are on.
   */
  private Connection      m_con;
  /**
   * One row per group, in map key order; null when there is nothing to group by, which makes the
   * body skipped.
   */
  private SummaryRow[]    m_rows;
  private int             m_index;
  /**
   * Name of the session attribute that holds the PageState.
   */
  private String          m_pageState;
  private String          m_lang = null;

  public SummaryIterator()
  {
    m_log.debug("Creating a new summary iterator.");
  }

  /**
   * Turns any failure in setNextSummaryRow into a JspException, so mcAfterBody only has to declare
   * JspException.
   */
  private void execute()
    throws JspException
  {
    try
    {
      m_log.debug("Setting up next summary row.");
      setNextSummaryRow();
    }
    catch (Exception x)
    {
      m_log.error(Resource.getString("summaryiterator_setnextsummaryrow_failed"), x);
      throw new JspException(x);
    }
  }

  /**
   *  Called when the start tag is encountered. It counts the logged
   *  notifications for each group of the selected group-by. If there
   *  is nothing to display, we return SKIP_BODY.
   */
  public int mcStartTag()
    throws Exception
  {
    m_log.debug("in mcStartTag()");

    int ret = SKIP_BODY;

    m_lang = UserUtil.getLanguageForUser((HttpServletRequest)pageContext.getRequest());
    
    // The language drives both the collator and every translated label, so the tag stops at once
    // without it.
    if(null == m_lang) {
      throw new NullPointerException("Language was null.");
    }
    
    m_log.debug("This tag will display with language: "+ m_lang);

    m_index = 0;

    assert m_con != null;

    try
    {
      String tableName = "NotificationLog";
      int    timeFilter = 0;
      int    siteFilter = 0;
      int    groupBy = SUMMARY_GROUP_BY_PRODUCT;
      String groupByColumn = "";
      // The collator sorts keys by the user's language rules, and that order becomes the row
      // order. Putting an existing key again replaces its Item, so two rules with the same name
      // give one row.
      TreeMap groupByMap = new TreeMap(Collator.getInstance(new Locale(m_lang)));

      PageState pageState = (PageState) pageContext.getAttribute(m_pageState, PageContext.SESSION_SCOPE);

      // If no PageState is stored under m_pageState, this throws a NullPointerException, which is
      // logged and rethrown below.
      timeFilter = pageState.getTimeFilter();
      siteFilter = pageState.getSiteFilter();
      groupBy = pageState.getGroupBy();

      m_log.debug("Got the basics, figuring out the group-by");

      if (groupBy == SUMMARY_GROUP_BY_PRODUCT)
      {
        groupByColumn = NotificationLog.PROPERTY_NAMES[13];
        m_log.debug("Selecting all AlertFamily from DB");
        AlertFamily af[] = AlertFamily.getAll(m_con);
        for (int index = 0; index < af.length; index++)
        {
          String xval = af[index].getName();
          m_log.debug("Setting up groupByMap with key: " + xval);
          //  Use the name as the value and its translation as the label
          //  so that it displays to the screen properly ...
          groupByMap.put(xval, new Item(Resource.getDataString(xval, m_lang), "like", xval));
        }
      }
      else if (groupBy == SUMMARY_GROUP_BY_CATEGORY)
      {
        groupByColumn = NotificationLog.PROPERTY_NAMES[14];
        m_log.debug("Selecting all EventCategory from DB");
        EventCategory ec[] = EventCategory.getAll(m_con);
        for (int index = 0; index < ec.length; index++)
        {
          String xval = ec[index].getName();
          m_log.debug("Setting up groupByMap with key: " + xval);
          groupByMap.put(xval, new Item(Resource.getDataString(xval, m_lang), "like", xval));
        }
      }
      else if (groupBy == SUMMARY_GROUP_BY_RULE)
      {
        groupByColumn = NotificationLog.PROPERTY_NAMES[8];
        m_log.debug("Selecting all AlertUserRule from DB");
        Vector userRules = AlertUserRule.getAllUserRules(m_con,
                                                         AlertUserRule.class,
                                                         new NotificationTargetFactory(m_con));
        int size = userRules.size();
        for (int index = 0; index < size; index++)
        {
          AlertUserRule rule = (AlertUserRule)userRules.elementAt(index);
          m_log.debug("Setting up groupByMap with key: " + rule.getRuleName());
          // Rows are keyed and sorted by rule name, but they are matched by rule id with "=".
          groupByMap.put(rule.getRuleName(),
                         new Item(rule.getRuleName(), "=", Long.toString(rule.getId())));
        }
      }
      else if (groupBy == SUMMARY_GROUP_BY_PRIORITY)
      {
        groupByColumn = NotificationLog.PROPERTY_NAMES[7];
        m_log.debug("Creating list of all Priority values");
        // The keys "0", "1" and "2" sort the priority values in reverse: value 2 is shown first,
        // then 1, then 0.
        groupByMap.put("0", new Item(Resource.getString("common_priority_2", m_lang), "=", Integer.toString(2)));
        groupByMap.put("1", new Item(Resource.getString("common_priority_1", m_lang),  "=", Integer.toString(1)));
        groupByMap.put("2", new Item(Resource.getString("common_priority_0", m_lang),  "=", Integer.toString(0)));
      }
      else
      {
        m_log.error(Resource.getString("summaryiterator_unexpected_group_by_value"));
        throw new JspException(Resource.getString("summaryiterator_unexpected_group_by_value", m_lang));
      }

      //  All query parameters are now set, perform the query ...
      fillRows(tableName, timeFilter, siteFilter, groupByMap, groupByColumn);
    }
    catch (Exception e)
    {
      m_log.error(Resource.getString("tablerow_dbquery_failed"), e);
      // Rethrown after logging; the finally block below still runs.
      throw e;
    }
    finally
    {
      // Runs on both success and failure; later rows need no database access because fillRows has
      // already stored every count.
      DatabaseUtil.close(m_con);
    }

    if (m_rows != null && m_rows.length > 0)
    {
      ret = EVAL_BODY_INCLUDE;
      // Publishes the first row before the body is first evaluated.
      execute();
    }

    return ret;
  }

  /**
   * For each map key, in iteration order, this builds a SQL where clause and a matching
   * s-expression, then stores the row count and the s-expression in the row at the same index.
   */
  protected void fillRows( String tableName, int timeFilter, int siteFilter,
                           Map groupByMap, String groupByColumn )
    throws SQLException
  {
    if (groupByMap != null && groupByMap.size() > 0)
    {
      int size = groupByMap.size();
      Iterator ki = groupByMap.keySet().iterator();

      m_rows = new SummaryRow[size];
      for (int index = 0; index < m_rows.length; index++)
         m_rows[index] = new SummaryRow();

      String thisWhereClause = "";
      // Collects the s-expression terms for one group; it is cleared at the start of each group.
      Stack pseudoStack = new Stack();

      for (int index = 0; index < size; index++)
      {
        pseudoStack.clear();
        Item item = (Item)groupByMap.get((String)(ki.next()));
        m_rows[index].setItem(item.label);
        String sexpOperand = ""; 
        if (item.comparritor.equals("like"))
        {
          // For the value Foo this gives "where col like '%Foo%'", a substring match; quoteLiteral
          // doubles single quotes first.
          thisWhereClause = "where " + groupByColumn + " " + item.comparritor + " '%" + quoteLiteral(item.value) + "%'";
          sexpOperand = "contains";
        }
        else    //  compare against the value directly
        {
          // The value goes in unquoted, e.g. "where col = 2"; this suits the numeric priority and
          // rule-id values.
          thisWhereClause = "where " + groupByColumn + " " + item.comparritor + " " + (item.value);
          sexpOperand = "eq";
        }
        // In the s-expression the value is wrapped in double quotes as is, with no escaping.
        pseudoStack.push(new String(" ( " + sexpOperand + " " + groupByColumn + " \"" + item.value + "\" ) "));

        if (timeFilter != 0)
        {
          // timeFilter is subtracted from the current time in milliseconds, so 3600000 sets the
          // cutoff one hour ago. Rows whose column is null are also counted. This filter adds no
          // s-expression term.
          Timestamp timeCutoff = new Timestamp(System.currentTimeMillis() - timeFilter);
          thisWhereClause = thisWhereClause + " and (" + NotificationLog.PROPERTY_NAMES[6] +
            " is null or " + NotificationLog.PROPERTY_NAMES[6] + " > '" + timeCutoff + "')";
        }
        if (siteFilter != 0)
        {
          thisWhereClause = thisWhereClause + " and " + NotificationLog.PROPERTY_NAMES[10] + 
                            "=" + siteFilter;
          pseudoStack.push(new String("( eq " + NotificationLog.PROPERTY_NAMES[10] + " " + siteFilter + " ) "));
        }
        //  Combine the stacked operands into one "and" s-expression
        String intermedWhereClause = "( and " + (String) pseudoStack.pop()+ " ";
        while (pseudoStack.size() > 0 )
        {
          intermedWhereClause += " " + (String) pseudoStack.pop();
        }
        String groupSexp = intermedWhereClause + " ) ";
        

        m_log.debug("For index: " + index + ", querying DB table " + tableName + " with whereClause: " + thisWhereClause);
        m_log.debug("SExp clause is: " + groupSexp);
        m_rows[index].setCount(DatabaseUtil.countRows(m_con, tableName, thisWhereClause));
        m_rows[index].setGroupSexp(groupSexp);
     }
     return;
    }

    m_log.debug("Nothing to group by.");
    // mcStartTag reads null as nothing to display.
    m_rows = null;
    return;
  }

  /**
   * Doubles each single quote so the value stays inside a SQL string literal, e.g. it's becomes
   * it''s. Null returns null and other characters are left as they are.
   */
  private static String quoteLiteral(String value)
  {
    if (value == null)
      return null;
    StringBuffer sb = new StringBuffer(value.length() + 8);
    for (int i = 0; i < value.length(); i++)
    {
      char c = value.charAt(i);
      if (c == '\'')
        sb.append('\'');
      sb.append(c);
    }
    return sb.toString();
  }

  /**
   * One group: label is displayed, comparritor is "like" or "=", and value is matched in both the
   * SQL and the s-expression.
   */
  private class Item
  {
    String label = null;
    String value = null;
    String comparritor = null;

    Item(String lab, String comp, String val)
    {
      // A null label throws NullPointerException here.
      label = new String(lab);
      comparritor = comp;
      value = val;
    }
  }

  /**
   * Moves to the next row and publishes it, returning EVAL_BODY_AGAIN until the last row has been
   * shown. The body only runs when m_rows is non-empty, so m_rows is never null here.
   */
  public int mcAfterBody()
    throws JspException
  {
    ++m_index;

    int  ret = SKIP_BODY;
    if(m_index < m_rows.length)
    {
      ret = EVAL_BODY_AGAIN;
      execute();
    }

    return ret;
  }

  public int mcEndTag()
    throws JspException
  {
    return EVAL_PAGE;
  }

  /**
   * Request-scope attributes are overwritten on each pass, so the body always sees the current
   * row. The name is passed through StringUtil.safeHtml before it reaches the page.
   */
  private void setNextSummaryRow()
    throws Exception
  {
    SummaryRow row = null;
    if (m_index < m_rows.length)
    {
      row = m_rows[m_index];
    }

    m_log.debug("Setting the name: " + row.getItem());
    pageContext.setAttribute("name", StringUtil.safeHtml(row.getItem()), PageContext.REQUEST_SCOPE);
    m_log.debug("Setting the count; " + row.getCount());
    pageContext.setAttribute("count", row.getCount(), PageContext.REQUEST_SCOPE);
    m_log.debug("setting the SExp: " + row.getGroupSexp());
    pageContext.setAttribute("groupbysexp", row.getGroupSexp(), PageContext.REQUEST_SCOPE);
  }

  public Connection getConnection()
  {
    return m_con;
  }

  public void setConnection(Connection con)
  {
    m_con = con;
  }

  public String getpagestate() {
    return m_pageState;
  }

  /**
   * The lower-case name makes the bean property, and so the tag attribute, "pagestate".
   */
  public void setpagestate(String ps) {
    m_pageState = ps;
  }

  /**
   * A non-static inner class, so each row is tied to its iterator instance. Inside SummaryIterator
   * this class, not the top-level SummaryRow, is the one used.
   */
  public class SummaryRow
  {
    private String m_item = null;
    private String m_timeFilter = null;
    private String m_siteFilter = null;
    private String m_groupSexp = null;
    /**
     * Starts at zero until fillRows stores the real count.
     */
    private Long   m_count = new Long(0);

    public SummaryRow()
    {
    }

    public String getItem()
    {
      return m_item;
    }

    public void setItem(String item)
    {
      m_item = item;
    }

    public String getTimeFilter()
    {
      return m_timeFilter;
    }

    public void setTimeFilter(String timeFilter)
    {
      m_timeFilter = timeFilter;
    }

    public String getSiteFilter()
    {
      return m_siteFilter;
    }

    public void setSiteFilter(String siteFilter)
    {
      m_siteFilter = siteFilter;
    }

    public String getGroupSexp()
    {
      return m_groupSexp;
    }

    public void setGroupSexp(String groupSexp)
    {
      m_groupSexp = groupSexp;
    }

    public Long getCount()
    {
      return m_count;
    }

    public void setCount(long count)
    {
      m_count = new Long(count);
    }

    public void setCount(Long count)
    {
      m_count = count;
    }
  }

}
