/*
 * Checked exception carrying the id of an existing row that matched a new entry.
 */
package com.zenrivio.epo.common.db;

 class DuplicateEntryException extends Exception 
{
	

	public DuplicateEntryException(int id)
	{
		m_id=id;
	}
	
	public int getId(){ return m_id; }
	private int m_id;
}
