package com.zenrivio.epo.notifications.ruleEngine;

import java.io.InputStream;
import java.io.OutputStream;

/**
 * This is a RuleBase with associated logic to run graphs of rules.
 * If true, execute the list of 'trueList', otherwise execute 'falseList'.
 * The list are executed in order.  Each rule operates on the same
 * message as the previous rule.
 */
public interface RuleEngineInterface extends RuleInterface
{
  
  /**
   * Load the rule set.
   *
   * @param is  Input stream to read the rules rules from.
   */
  public void loadRules(InputStream is);
  
  /**
   * Load the rules set.
   *
   * @param filename   read rule from this file.
   */
  public void loadRules(String filename);
  
  /**
   * Save the rule set as an xml file.
   *
   * @param os  Output stream to write the rules rules to.
   */
  public void saveRules(OutputStream os);
  
  /**
   * Save the rules set.
   *
   * @param filename   write rule to this file.
   */
  public void saveRules(String filename);

  
}
