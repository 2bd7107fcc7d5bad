/*
 * A bean holding a category label, time-filter text, a group s-expression and a row count. The
 * count starts at zero and can be set from a primitive or a boxed value. Within SummaryIterator
 * the name SummaryRow refers to that class's own inner class, not to this one.
 */
package com.zenrivio.epo.notifications.ui.tags;

public class SummaryRow
{
  private String m_category = null;
  private String m_timeFilter = null;
  private String m_groupSexp = null;
  private Long   m_count = new Long(0);

  public SummaryRow()
  {
  }

  public String getCategory()
  {
    return m_category;
  }

  public void setCategory(String category)
  {
    m_category = category;
  }

  public String getTimeFilter()
  {
    return m_timeFilter;
  }

  public void setTimeFilter(String timeFilter)
  {
    m_timeFilter = timeFilter;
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
