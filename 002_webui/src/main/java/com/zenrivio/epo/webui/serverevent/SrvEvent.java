/*
 * Assembles a server event as a complete XML document and writes it in UTF-8 as a uniquely named
 * file under an Events folder in the database directory. Init builds the text once from a
 * MachineInfo fragment and the event fields and keeps it in m_strEvent. Send then writes that text
 * out, so Init must succeed first. Both methods report success as a boolean instead of throwing.
 */
package com.zenrivio.epo.webui.serverevent;

import com.zenrivio.epo.core.EpoCore;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

import org.apache.log4j.Logger;

public class SrvEvent
{
	private final Logger m_log = Logger.getLogger(this.getClass());
	/**
	 * Null until Init succeeds; a later successful Init replaces it, and a failed one leaves it as
	 * it was.
	 */
	private String m_strEvent;
	
	public boolean Init(MachineInfo machineInfo, 
						String strEventID, 
						String strEventSeverity, 
						String strSourceComputerIPv4,  
						String strAffectedComputersNames, 
						String strAdditionalInformation, 
						String strAffectedObjects, 
						String strAffectedComputerIPs, 
						String strThreatName)
	{
		boolean bSuccess = false;
		// Only the MachineInfo, the event ID and the severity are required. The MachineInfo should
		// already be initialised, because a null fragment would be concatenated as the text null.
		if (machineInfo != null && 
			strEventID != null && strEventID.length() > 0 &&
			strEventSeverity != null && strEventSeverity.length() > 0)
		{
			final String XML_HEADER = "<?xml version=\"1.0\" encoding=\"UTF-8\"?><ePOServerEvent>";
			m_strEvent = XML_HEADER;
			m_strEvent += machineInfo.toXMLFragment();
			
			m_strEvent += "<ePOSoftware ProductName=\"ePolicyOrchestrator\" ProductVersion=\"3.6.0\" ProductFamily=\"\">" +
				"<Event>" +
				"<EventID>" + escapeXml(strEventID) + "</EventID>" + 
				"<Severity>" + escapeXml(strEventSeverity) + "</Severity>" +
				"<GMTTime>" + getTimeISO8601() + "</GMTTime>" + 
				"<ProductID>EPOSRVR_3600</ProductID>";
			// Each optional field becomes an element only when it is non-null and non-empty, and
			// the elements always appear in this fixed order.
			if (strSourceComputerIPv4 != null && strSourceComputerIPv4.length() > 0)
			{
				m_strEvent += "<SourceComputers>" + escapeXml(strSourceComputerIPv4) + "</SourceComputers>";
			}
			if (strAffectedComputersNames != null && strAffectedComputersNames.length() > 0)
			{
				m_strEvent += "<AffectedComputerNames>" + escapeXml(strAffectedComputersNames) + "</AffectedComputerNames>";
			}
			if (strAdditionalInformation != null && strAdditionalInformation.length() > 0)
			{
				m_strEvent += "<AdditionalInformation>" + escapeXml(strAdditionalInformation) + "</AdditionalInformation>";
			}
			if (strAffectedObjects != null && strAffectedObjects.length() > 0)
			{
				m_strEvent += "<AffectedObjects>" + escapeXml(strAffectedObjects) + "</AffectedObjects>";
			}
			if (strAffectedComputerIPs != null && strAffectedComputerIPs.length() > 0)
			{
				m_strEvent += "<AffectedComputerIPs>" + escapeXml(strAffectedComputerIPs) + "</AffectedComputerIPs>";
			}
			if (strThreatName != null && strThreatName.length() > 0)
			{
				m_strEvent += "<ThreatName>" + escapeXml(strThreatName) + "</ThreatName>";
			}
			
			m_strEvent += "</Event></ePOSoftware>";
			
			m_strEvent += "</ePOServerEvent>";
			bSuccess = true;
		}
		else
		{
			m_log.debug("SrvEvent.Init() bad parameter");
		}
		
		return bSuccess;
	}
	
	public boolean Send()
	{
		boolean bSuccess = false;
		if (m_strEvent != null && m_strEvent.length() > 0)
		{
			// The name is built before any I/O. For example, directory D, clock 1000 and random 42
			// give D/Events/SrvEvent100042.xml.
			String strFilename = generateRandomFilename(EpoCore.getEpoDb().getEPODBDir());
			Writer writer;
			try
			{
				// The Events folder is made when missing, and the text is written in the UTF-8
				// its declaration names.
				new File(strFilename).getParentFile().mkdirs();
				writer = new OutputStreamWriter(new FileOutputStream(strFilename), "UTF-8");
				writer.write(m_strEvent);
				writer.close();
				bSuccess = true;
			}
			catch (IOException e)
			{
				// I/O failures are printed, not rethrown, and leave the result false.
				e.printStackTrace();
			}
		}
		else
		{
			m_log.debug("SrvEvent.Send() bad parameter");
		}
		return bSuccess;
	}
	
	private static final String generateRandomFilename(String strEPODBDir)
	{
	    StringBuffer filename = new StringBuffer();

	    // Math.random() lies in [0,1), so rand runs from 0 to Integer.MAX_VALUE - 1. It is
	    // appended directly after the millisecond clock, with no separator between the two
	    // numbers.
	    int rand = (int)(Math.random() * Integer.MAX_VALUE);

	    // Make the filename.
	    filename.append(strEPODBDir);
	    filename.append("/Events/SrvEvent");
	    filename.append(System.currentTimeMillis());
	    filename.append(rand);
	    filename.append(".xml");

	    return filename.toString();
	}
	
	private static String escapeXml(String s)
	{
		StringBuffer sb = new StringBuffer(s.length());
		for (int i = 0; i < s.length(); i++)
		{
			char c = s.charAt(i);
			switch (c)
			{
				case '<': sb.append("&lt;"); break;
				case '>': sb.append("&gt;"); break;
				case '&': sb.append("&amp;"); break;
				case '"': sb.append("&quot;"); break;
				case '\'': sb.append("&apos;"); break;
				default:
					if (c >= 0x20 || c == '\t' || c == '\n' || c == '\r')
					{
						sb.append(c);
					}
			}
		}
		return sb.toString();
	}

	private static final String getTimeISO8601()
	{
		// Seconds precision with no zone suffix, read in GMT because of the zone set below. For
		// example, five seconds past half past two in the afternoon GMT gives a time part of
		// T14:30:05.
		SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
		dateFormat.setTimeZone(TimeZone.getTimeZone("GMT"));
		Date date = new Date(System.currentTimeMillis());
		return dateFormat.format(date);
	}
}
