package com.zenrivio.epo.notifications.ui;

import com.zenrivio.epo.core.ui.ActionBeanBase;

/**
 * This class captures the HTML form variables of a command.
 */
public abstract class CommandActionBase extends ActionBeanBase
{
	/** the tool command's executable name */
	protected String m_cmdName = "";

	/** command display name */
	protected String m_cmdDisplayName = "";

	/** command arguments */
	protected String m_cmdArgs = "";

	/** command id */
	protected String m_cmdId = "";

	/**
	 * @return the m_cmdName
	 */
	public String getToolsCmdExeName()
	{
		// Every field starts as "", so getters return non-null until a setter is given null.
		return m_cmdName;
	}

	/**
	 * @param cmdName the m_cmdName to set
	 */
	public void setToolsCmdExeName(String cmdName)
	{
		this.m_cmdName = cmdName;
	}

	/**
	 * @return the m_cmdDisplayName
	 */
	public String getToolsCmdDisplayName()
	{
		return m_cmdDisplayName;
	}

	/**
	 * @param cmdDisplayName the m_cmdDisplayName to set
	 */
	public void setToolsCmdDisplayName(String cmdDisplayName)
	{
		this.m_cmdDisplayName = cmdDisplayName;
	}

	/**
	 * @return the m_cmdArgs
	 */
	public String gettoolsCmdArgs()
	{
		return m_cmdArgs;
	}

	/**
	 * @param cmdArgs the m_cmdArgs to set
	 */
	public void setToolsCmdArgs(String cmdArgs)
	{
		this.m_cmdArgs = cmdArgs;
	}

	/**
	 * @return the m_cmdId
	 */
	public String getToolsCmdId()
	{
		return m_cmdId;
	}

	/**
	 * @param cmdId the m_cmdId to set
	 */
	public void setToolsCmdId(String cmdId)
	{
		// The id is kept as a string; DeleteCommandAction requires it to be an integer of 0 or
		// more and parses it.
		this.m_cmdId = cmdId;
	}
}
