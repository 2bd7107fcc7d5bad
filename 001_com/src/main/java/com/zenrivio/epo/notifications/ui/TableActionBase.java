package com.zenrivio.epo.notifications.ui;

import com.zenrivio.epo.core.db.base.DatabaseObject;
import com.zenrivio.epo.core.ui.ActionBean;

import java.util.Iterator;
import java.util.Set;
import java.util.Vector;

import javax.servlet.http.HttpServletRequest;

import org.apache.log4j.Logger;

/**
 * Base class for handling selection from table checkbox input.  Can select
 * either one or many entries (with a single checkbox or one for each row),
 * but does not support multiple selection columns on the same page.
 */
public abstract class TableActionBase implements ActionBean {
   /** Logging */
   private final static Logger m_log = 
      Logger.getLogger(TableActionBase.class);
   
   /** Vector of objects that were selected. */
   protected Vector m_dbos = new Vector();
   
   protected String m_lang = null;
 
   /** 
    * Gets the base checkbox string that precedes the ID in the request
    * keys. 
    * @return The checkbox string that precedes the ID.
    */
   public abstract String getBaseCheckboxString();
   
   /**
    * Gets a DatabaseObject back from the database.
    * @param id The ID of the object to retrieve.
    * @return The DatabaseObject retrieved from the database. 
    */
   public abstract DatabaseObject getDbo(long id) throws Exception;
   
   /**
    * Sets the locale/language that determines the language for language-dependent
    * pieces of the site.
    * @param langId The locale/language to support.
    */
   public void setLanguageId(String langId) {
      m_lang = langId;
   }

   /**
    * Gets the locale/language being used to generate the rule.
    * @return The locale/language being used to generate the rule.
    */
   public String getLanguageId() {
      return m_lang;
   }
   
   /**
    * Initializes the bean based on data from an HTML request.  
    * Specifically, this tries to get the ID of the selected rule(s).
    * @param request The request containing the HTML data used to control
    *           the bean.
    */
   public void initBean(HttpServletRequest request) {
      // Any key containing the base string anywhere is parsed. The id is taken from the text after
      // the base string's length, which assumes the key starts with it. For example, base "rule_"
      // and key "rule_42" give 42.
      String baseString = getBaseCheckboxString();
      // This assert only runs when assertions are enabled.
      assert(baseString != null);

      int baseLength = baseString.length();      
      
      Set keys = request.getParameterMap().keySet();
      Iterator itr = keys.iterator();
      while (itr.hasNext()) {
         String key = (String)itr.next();
         m_log.debug("Found a parameter: " + key);
         
         int index = -1;
         if (key.indexOf(baseString) != -1) {
            m_log.debug("Paramater " + key + " contains the base checkbox string, " +
            		"parsing out id.");
            try {
               String idStr = key.substring(baseLength);
               m_log.debug("Id is: " + idStr);
               // A suffix that is not an int, including values past the int range, is logged and
               // skipped.
               index = Integer.parseInt(idStr);
               DatabaseObject obj = getDbo(index);
               
               // A null result is skipped. Objects accumulate across calls in parameter-map order.
               if (obj != null) {
                  m_log.debug("Successfully retrieved a database object, storing it.");
                  m_dbos.add(obj);
               }
            }
            catch (NumberFormatException e) {
               //Swallow
               m_log.debug("The checkbox didn't parse out to string and number correctly.", e);
            }
            catch (Exception e) {
               // Any lookup failure is logged at debug level only, and that row is left out of the
               // selection.
               m_log.debug("Failed to retrieve " + index + 
                     " from the database.", e);
            }
         }
      }
   }
   
   /**
    * Validates that at least one entry was selected.  If none was, returns
    * the page to go to instead, otherwise returns null to continue on with
    * the action.
    */
   public String validate(HttpServletRequest request) {
      // When nothing is selected, every subclass goes back to the rule list.
      if (m_dbos.size() == 0) {
         return "displayrulelist.do";
      }
      
      return null;
   }
}
