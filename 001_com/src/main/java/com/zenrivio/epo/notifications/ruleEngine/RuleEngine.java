package com.zenrivio.epo.notifications.ruleEngine;

import com.zenrivio.epo.notifications.ruleEngine.rules.RuleBase;
import com.zenrivio.epo.notifications.util.Resource;

import java.beans.ExceptionListener;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;

import org.apache.log4j.Logger;

/**
 * This is a RuleBase with associated logic to run graphs of rules.
 * If true, execute the list of 'trueList', otherwise execute 'falseList'.
 * The list are executed in order.  Each rule operates on the same
 * message as the previous rule.
 */
public class RuleEngine implements RuleEngineInterface, ExceptionListener
{
  /**
   * Shared by all engines; each timer thread names itself after its engine, so log lines can be
   * told apart.
   */
  private static final Logger m_log = Logger.getLogger(RuleEngine.class);
    
  String engineName;
  boolean shuttingDown = false;

  /**
   * dynamic attributes, can be changed by rule action such as
   * "SetLocalAttributes". Static attributes are defined in the rule.xml.
   */
  Hashtable globalContext;  
  Thread timerThread;
  /**
   * The timer calls onTime, then sleeps this long, so ticks are at least one second apart plus
   * however long onTime takes.
   */
  final long SLEEP_MSEC = 1 * 1000; // 1 second timer

  RuleInterface rules;

  private void initEngine(String name)
  {
      this.engineName = name;
      // A fresh RuleBase means rules is never null, even before loadRules or if loading fails.
      this.rules = new RuleBase();
      this.globalContext = new Hashtable();
  }
  
  public RuleEngine()
  {
      super();
      initEngine("ruleEngine");
  }

  /**
   * Constructor
   *
   * @param name      the name of this engine.
   */
  public RuleEngine(String name)
  {
    super();
      initEngine(name);
  }
  
  private void doTimer()
  {
      m_log.debug("Starting timer thread");
      this.timerThread = new Thread()
      {
          public void run()
          {
              try
              {
                    setName(engineName + " timer");
                    m_log.debug("Timer thread has started");
                    // The loop ends through the InterruptedException from sleep. An interrupt that
                    // arrives while onTime runs stays pending and ends the next sleep at once.
                    while (!shuttingDown)
                    {
                        // Milliseconds since the epoch, passed as a double to match the onTime
                        // signature.
                        double now = System.currentTimeMillis();
                        onTime(now, RuleEngine.this.globalContext);
                        Thread.sleep(SLEEP_MSEC);
                    }
              }
              catch (InterruptedException e)
              {
                  m_log.debug("Timer thread has been stopped");
              }

          }
      };
      
      this.timerThread.start();
  }

  /**
   * Test.
   * Load the rule set, start the engine, then stop the engine.
   *
   * @param args  command-line parameters.
   */
  public static void main(String[] args)
  {
    RuleEngine engine = new RuleEngine("Default");

    m_log.debug("ruleEngine is loading default rules...");
    engine.loadRules("rules.xml");
    m_log.debug("ruleEngine is starting");
    engine.start();

    m_log.debug("ruleEngine is stopping");
    engine.stop();
  }
  
  /**
   * @return the number of rule in the rule engine, also, we subtract
   *         one for the initial RuleBase rules.
   */
  public int size()
  {
      // The root RuleBase counts itself, so it is taken off; rules reporting 4 gives 3.
      return this.rules.size() - 1;
  }

  /**
   * Load the rule set.
   *
   * @param is  Input stream to read the rules rules from.
   */
  public void loadRules(InputStream is)
  {
    // A null result keeps the previous rule set. The engine passes itself as ExceptionListener, so
    // failures reported through it are logged by exceptionThrown.
    RuleInterface rules = RuleBase.loadRules(is, this);

    if (rules != null)
    	this.rules = rules;
  }

  /**
   * Load the rules set.
   *
   * @param filename   read rule from this file.
   */
  public void loadRules(String filename)
  {
    RuleInterface rules = (RuleInterface) RuleBase.loadRules(filename, this);

    if (rules != null)
    	this.rules = rules;
  }

  /**
   * Save the rule set as an xml file.
   *
   * @param os  Output stream to write the rules rules to.
   */
  public void saveRules(OutputStream os)
  {
    RuleBase.saveRules(os, this.rules);
  }

  /**
   * Save the rules set.
   *
   * @param filename   write rule to this file.
   */
  public void saveRules(String filename)
  {
    RuleBase.saveRules(filename, this.rules);
  }

  /**
   * Add the rule to the end of the falseList.
   *
   * @param ruleListener   rule to add.
   */
  public void addFalseRule(RuleListenerInterface ruleListener)
  {
    this.rules.addFalseRule(ruleListener);
  }

  /**
   * Add the rule to the end of the trueList.
   *
   * @param ruleListener   rule to add.
   */
  public void addTrueRule(RuleListenerInterface ruleListener)
  {
    this.rules.addTrueRule(ruleListener);
  }
  
  /**
   * Returns a flag indicating whether this Rule is started
   *
   * @return true is this rule is started.
   */
  public boolean isStarted()
  {
  	return this.rules.isStarted();
  }

  /**
   * Remove the rule from the falseList.
   *
   * @param ruleListener   rule to remove.
   */
  public void removeFalseRule(RuleListenerInterface ruleListener)
  {
    this.rules.removeFalseRule(ruleListener);
  }

  /**
   * Remove the rule from the trueList.
   *
   * @param ruleListener   rule to remove.
   */
  public void removeTrueRule(RuleListenerInterface ruleListener)
  {
    this.rules.removeTrueRule(ruleListener);
  }

  /**
   * Start the rule Base
   */
  public void start()
  {
      // The timer starts before the rules, but onTime does nothing until isStarted is true.
      doTimer();
      this.rules.start();
  }

  /**
   * Stop and shutdown the ruleBase.
   * Also stops and shutdown the timer.  Note, you might need to call it twice.
   * Once to stop the timer, where this call is going to cascade into the 
   * sub-rules.  Note, we are ignoring the returned values, but this could
   * cause a problem if we threw runtime exceptions from the stop call.
   */
  public void stop()
  {
      // The timer is interrupted only while the rules still report started, so this must run
      // before rules.stop().
      if (isStarted())
      {
	      if (this.timerThread != null)
	      {
	          this.timerThread.interrupt();
	      }
      }
      
      this.rules.stop();
  }

  /**
   * Passes the message on to the rules if the engine is started.
   *
   * @param mi  the return values in the return value.
   * @param context         content of the rule base.
   *
   * @return the result of the rules, or false if the engine is not started.
   */
  public boolean onMessage(MessageAdaptorInterface mi, Hashtable context)
  {
      m_log.debug("Starting onMessage for ruleEngine.");
      // Messages that arrive while stopped are dropped and reported as false.
      if (isStarted())
      {
  	    m_log.debug("calling onMessage for the rules themselved.");
  	    return this.rules.onMessage(mi, context);
      }
      else
      {
  	    m_log.debug("ruleEngine is not started, returning false.");
  	    return false;
      }
  }

  /**
   * ID
   */
  public String getRuleID()
  {
    return rules.getRuleID();
  }

  /**
   * return the ruleID for this rule as an Object
   */
  public Object getRuleIDAsObject()
  {
    return rules.getRuleIDAsObject();
  }

  /**
   * Retrieve from the rules parameters.
   * This includes names of servers, return values, message positions, default settings.
   * @param rules Rules to retrieve
   */
  public void updateMessage(RuleInterface rules)
  {
    this.rules.updateMessage(rules);
  }
  
    /**
     * Update the rules for the current engine.
     *
     * @param rules  the new rules
     */
  public void doUpdate(RuleInterface rules)
  {
    m_log.debug("Updating rules in ruleEngine.");
    // Must run while this.rules still holds the current tree: each current rule's updateRule is
    // called with the new rule of the same ID before the new tree replaces it.
    updateRules(this.rules, rules);
    setRules(rules);
    m_log.debug("Done updating rule, calling setRules.");
  }

    /**
     * The engine holds no rule text; setRuleText discards its argument.
     */
    public String getRuleText()
    {
        return null;
    }

    public void setRuleText(String ruleText)
    {
    }

  /**
   * flat get rules call
   */
  public RuleInterface getRules() {
      return this.rules;
  }

  /**
   * flat set the rule.
   */
  public void setRules(RuleInterface rules) {
      this.rules = rules;
  }
  
  
  /**
   * Calls the onTime on the rules if the engine is started.
   *
   * @param now         timestamp in milliseconds
   * @param context     Return values.
   */
  public void onTime(double now, Hashtable context)
  {
    if (isStarted())
      rules.onTime(now, context);
  }

  /**
   * @return the list of false rules
   */
  public List getFalseRules() {
  	return getRules().getFalseRules();
  }
  
  /**
   * @return the list of truee rules
   */
  public List getTrueRules() {
  	return getRules().getTrueRules();
  }
  

  /**
   * implementation of Exception Handler interface.
   * @param e
   */
  public void exceptionThrown(Exception e) {
  	m_log.error(Resource.getString("ruleengine_load_failed"),e);
  }
  
  
  /**
   * @param map a map to collect the rules into.
   * @param compositeRule the rule to sort into the map
   */
  public static HashMap collectAllRules(HashMap map, RuleInterface compositeRule)
  {
      // Rules are keyed by ID, so a later rule with the same ID replaces an earlier one. Traversal
      // is depth-first, true list before false list.
      String key = compositeRule.getRuleID();
      
      m_log.debug("collect rule..." + key);
   
      map.put(key, compositeRule);
      
      Object obj = null;
      
	  // A child that is not a RuleInterface, or any other failure, is printed and ends this level
	  // only. The remaining siblings are skipped and the partly filled map is returned.
	  try {
		  List list = compositeRule.getTrueRules();
		  Iterator iterator = list.iterator();
		  while(iterator.hasNext()) {
			  obj = iterator.next();
		      collectAllRules(map, (RuleInterface) obj);
		  }
		  
		  list = compositeRule.getFalseRules();
		  iterator = list.iterator();
		  while(iterator.hasNext()) {
			  obj = iterator.next();
		      collectAllRules(map, (RuleInterface) obj);
		  }

	  } catch (Exception e) {
		  e.printStackTrace();
	  }
	  
	  return map;
	  
    
  }

    /**
     * Sort the rules tree so that the main domRule
     * has a Hashtable.
     *
     * @param rules         the parent rule.
     *
     * @return a Hashtable of rules the main holds all rules, and subrules.
     */
    public static HashMap collectAllRules(RuleInterface rules)
    {
  	return collectAllRules(new HashMap(), rules);
    }
  
  
  /**
   * Update rules in the orignal main (dst) from the one in the src.
   * Copy any changes from any rules in src to the equivalent rules in dst.
   * Basically, updates changes in source rules to the dst rules.
   *
   * @param src       changes to copy over.
   * @param dst       original main with rules to change.
   */
  static void updateRules(RuleInterface src, RuleInterface dst)
  {
      m_log.debug("Get Source rules..."+src);
      HashMap srcRulesMap = collectAllRules(src);

      m_log.debug("Get Destination rules..."+dst);
      HashMap dstRulesMap = collectAllRules(dst);

      m_log.debug("Get key iterATOR...");
      try
      {
      	  Iterator iterator = srcRulesMap.keySet().iterator();
  	      m_log.debug("Got the key iterator ");
  	
  	      // Only IDs present in both trees are updated; rules found in only one tree are left as
  	      // they are.
  	      while (iterator.hasNext()) // for each rule
  	      {
  	        String ruleId = (String) iterator.next();
  		    RuleInterface srcRule = (RuleInterface) srcRulesMap.get(ruleId);
  		    RuleInterface dstRule = (RuleInterface) dstRulesMap.get(ruleId);
  	
  		    m_log.debug("Process rule " + ruleId);
  		    
  		    if (srcRule != null && dstRule != null) {
  		    	srcRule.updateRule(dstRule);
  		    }
  	      }
      }
      catch (RuntimeException e)
      {
        // A runtime failure stops the loop, so rules after it in map order get no update.
        e.printStackTrace();
      }
  }
  
  /**
   * Update the rule with the new values
   */
  public void updateRule(RuleInterface rule) {
  	
  }

}
