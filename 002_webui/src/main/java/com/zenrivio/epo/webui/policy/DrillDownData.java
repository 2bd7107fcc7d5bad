package com.zenrivio.epo.webui.policy;

/**
 * Plain holder for drill-down values. The three ids start at 0, and ProductID stays null until
 * setProductID is called.
 */
public class DrillDownData
{

	/**
     	 *
     	 * Creates an instance of DrillDownData class with default values
     	 */
	public DrillDownData()
	{
		NodeID = 0;
		NodeType = 0;
		SlotID = 0;
		ProductID = null;
	}
	
	/**
     	 *
     	 * Returns NodeID
     	 */
	public int getNodeID()
	{
		return NodeID;
	}
	
	/**
     	 *
     	 * Sets NodeID
     	 */
	public void setNodeID(int nodeID)
	{
		NodeID = nodeID;
	}
	
	/**
     	 *
     	 * Returns NodeType
     	 */
	public int getNodeType()
	{
		return NodeType;
	}
	
	/**
     	 *
     	 * Sets NodeType
     	 */
	public void setNodeType(int nodeType)
	{
		NodeType = nodeType;
	}
	
	/**
     	 *
     	 * Returns SlotID
     	 */
	public int getSlotID()
	{
		return SlotID;
	}
	
	/**
     	 *
     	 * Sets SlotID
     	 */
	public void setSlotID(int slotID)
	{
		SlotID = slotID;
	}
	
	/**
     	 *
     	 * Returns ProductID
     	 */
	public String getProductID()
	{
		return ProductID;
	}
	
	/**
     	 *
     	 * Sets ProductID
     	 */
	public void setProductID(String productID)
	{
		ProductID = productID;
	}

	private int NodeID;
	private int NodeType;
	private int SlotID;
	private String ProductID;

}
