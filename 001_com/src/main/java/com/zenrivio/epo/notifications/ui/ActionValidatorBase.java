package com.zenrivio.epo.notifications.ui;

import com.zenrivio.epo.core.ui.ActionBeanBase;
import com.zenrivio.epo.notifications.util.Progress;
import com.zenrivio.epo.notifications.util.ProgressListener;
import com.zenrivio.epo.notifications.util.Resource;

import java.io.BufferedWriter;
import java.io.IOException;

import javax.servlet.http.HttpServletResponse;

import org.apache.log4j.Logger;

/**Base class for actions that use the validate interface to echo html 
 * progress information to the browser.
 */
public abstract class ActionValidatorBase extends ActionBeanBase
{
    /**
     * The listener added by setupProgressListeners; removeProgressListeners removes this same
     * instance, so a later setup call replaces the reference and only the newest listener can be
     * removed.
     */
    private ProgressListener m_pl; 
    /**
     * Leaves the clsLabel span open so each step message lands inside it; makeHtmlBottom closes
     * that span.
     */
    private static final String HTML_TOP = 
        "<html>\r\n" +
        "<head>\r\n" +
        "<link rel=STYLESHEET type=\"text/css\" " +
        "href=\"alerting.css\">\r\n" +
        "</head>\r\n" +    
        "<body>\r\n" +
        "<div class=\"clsPageBody\">\r\n" +
        "<span class=\"clsLabel\">\r\n";
    
    /**Generates the close button at the bottom of the status window.
     * @return the "closing" HTML for the status popup window.
     */
    private String makeHtmlBottom()
    {
        // The button label uses the action's language, m_lang.
        String sClose = Resource.getString("common_close", m_lang);
          
        StringBuffer sb = new StringBuffer();
        sb.append("</span>\r\n")
        .append("<p>\r\n")
        .append("<center><input type=\"button\" class=\"clsBtn\" name=\"close\" value=\"")
        .append(sClose)
        .append("\" onClick=\"window.close();\"></center>\r\n");
        return sb.toString();
    }
    
    /**Adds progress listeners so that progress information will be echoed 
     * back to the browser.
     * 
     * @param progress the progress object to add the listeners to.
     * @param response the HttpServletResponse to write the HTML to.
     * 
     * The state of the progress object is sent to the client with HTML of class
     * name clsLabel. Custom style sheets can modify this class to change look 
     * of output.
     * 
     * @see removeProgressListeners
     */
    public void setupProgressListeners(Progress progress, HttpServletResponse response) 
    {
        try
        {
            // Every write below is flushed at once so the browser shows each step as it happens
            // rather than when a buffer fills.
            BufferedWriter out = new BufferedWriter(response.getWriter());
            out.write(HTML_TOP);
            out.flush();        
            m_pl = new ProgressWriterListener(out);
            progress.addProgressListener(m_pl);
        }
        catch(IOException ioe)
        {
            // On IOException no listener is added; progress still runs but nothing is echoed.
            m_log.error(Resource.getString("actiontesterbase_ioerror"), ioe);
        }
    }
    
    /**Removes and progress listeners.
     * @param progress the progress object to remove the listeners from.
     * 
     * @see setupProgressListeners
     */
    public void removeProgressListeners(Progress progress)
    {
        progress.removeProgressListener(m_pl);
    }
        
    /**
     * Writes one line of HTML per step to the popup, using the enclosing action's m_lang and
     * m_log.
     */
    private class ProgressWriterListener implements ProgressListener
    {
        private BufferedWriter out;
        
        public ProgressWriterListener(BufferedWriter out)
        {
            this.out = out;
        }
                
        public void startStep(int step, int totalSteps, String name)
        {
            m_log.debug("Starting step: " + step);
            try
            {
                // The pattern gets step, totalSteps and name as arguments 0, 1 and 2, e.g. 2, 5
                // and the step name; keep this order in step with the resource text.
                String sMsg = Resource.formatString("actiontesterbase_startingstep", 
                    new Object[]{new Integer(step), new Integer(totalSteps), name}, m_lang);
                m_log.debug("Writing: " + sMsg);
                out.write(sMsg);
                out.flush();
            }
            catch(IOException ioe)
            {
                m_log.error(Resource.getString("actiontesterbase_ioerror"), ioe);
            }
        }
        
        public void endStep(int step, int totalSteps, String result)
        {
            m_log.debug("Ending step: " + step);
            try
            {
               // The result is written as given, followed by a line break, so each finished step
               // ends its own line.
               String sMsg = result + "<br>\r\n";
               m_log.debug("Writing: " + sMsg);
                out.write(sMsg);
                out.flush();
            }
            catch(IOException ioe)
            {
                m_log.error(Resource.getString("actiontesterbase_ioerror"), ioe);
            }
        }
        
        public String getLanguage()
        {
        	return m_lang;
        }
    }

    /**Writes the HTML for the bottom of the status window.
     * @param out The BufferedWriter to write to.
     * @throws IOException when out throws one.  
     */
    public void addPopupBottom(BufferedWriter out)
    throws IOException
    {
        // Closes the clsLabel span and adds the close button; call this after the last step, and
        // flush so the button shows at once.
        out.write(makeHtmlBottom());
        out.flush();
    }
    /**
     * Static, so the inner listener can log through it as well.
     */
    private static final Logger m_log = Logger.getLogger(ActionValidatorBase.class);
}
