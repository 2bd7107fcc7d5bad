package com.zenrivio.epo.notifications.ruleEngine.rules;

import com.zenrivio.epo.notifications.ruleEngine.MessageAdaptorInterface;
import com.zenrivio.epo.notifications.ruleEngine.messages.IniFixture;
import com.zenrivio.epo.utility.ini.IniFile;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.util.Hashtable;

import org.apache.log4j.Logger;

/**
 * Replaces a string message with a parsed IniFile, so later rules read it through IniFixture.
 */
public class ParseIniAction extends RuleBase
{

    /**
     * Call this method to evaluate the message represented by the
     * <code>MessageAdapterInterface</code> against an arbitrary set of
     * rules. If it's a match or not, fire off the correct set of additional rules.
     * <p>
     * This is the core method which must be implemented by subclasses.
     * </p>
     * @param adaptor the message to process.
     * @param parameters a table of parameters that are added by previously
     * executed rules, and can be added by the current rule for consumption
     * by subsequenct rules.
     * @return true if the message matched the rule condition code. false
     * otherwise.
     */
    public boolean evaluate(MessageAdaptorInterface adaptor,
                            Hashtable parameters)
    {
        // A non-String message fails this cast with a ClassCastException. A null message goes to
        // the false rules unchanged.
        String str = (String) adaptor.getMessage();
        if (str != null)
        {
            IniFile iniFile = new IniFile();
            StringBuffer sb = new StringBuffer(str);

            InputStreamReader isr;
            try
            {
                // The string is encoded and decoded with the same charset, so the reader sees the
                // original characters. Every Java platform is required to support UTF-8, so the
                // catch below is not expected to run.
                ByteArrayInputStream bais = new ByteArrayInputStream(str.getBytes("UTF-8"));
                isr = new InputStreamReader(bais, "UTF-8");
                iniFile.load(new BufferedReader(isr));
            } catch (UnsupportedEncodingException e)
            {
                Logger.getLogger(getClass().getName()).info("UnsupportedEncodingException", e);
                doFalseRules(adaptor, parameters);
                return false;
            }

            // The original timestamp is kept when the message is swapped. The fixture is set
            // before the true rules run, so they read the IniFile rather than the text.
            adaptor.setMessage(iniFile, adaptor.getTimeStamp());
            adaptor.setFixture(new IniFixture());
            doTrueRules(adaptor, parameters);
            return true;
        } else
        {
            doFalseRules(adaptor, parameters);
            return false;
        }
    }
}
