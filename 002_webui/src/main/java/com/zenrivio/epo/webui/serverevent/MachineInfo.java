/*
 * Builds a MachineInfo XML element from six required text values and hands it out as a fragment
 * for embedding in a larger event document. Init must succeed before toXMLFragment returns
 * anything but null.
 */
package com.zenrivio.epo.webui.serverevent;

public class MachineInfo
{
	private String m_strXML;
	
	public boolean Init(String strMachineName, String strAgentGuid, String strIPAddress, String strOSName, String strUserName, String strTimeZoneBias)
	{
		boolean bSuccess = false;
		// All six values must be non-null and non-empty; otherwise nothing is built, any fragment
		// from an earlier successful call is kept, and false is returned.
		if (strMachineName != null && strMachineName.length() > 0 &&
			strAgentGuid != null && strAgentGuid.length() > 0 &&
			strIPAddress != null && strIPAddress.length() > 0 &&
			strOSName != null && strOSName.length() > 0 &&
			strUserName != null && strUserName.length() > 0 &&
			strTimeZoneBias != null && strTimeZoneBias.length() > 0)
		{
			m_strXML = "<MachineInfo><MachineName>" + escapeXml(strMachineName) + "</MachineName>" +
				"<AgentGUID>" + escapeXml(strAgentGuid) + "</AgentGUID>" +
				"<IPAddress>" + escapeXml(strIPAddress) + "</IPAddress>" + 
				"<OSName>" + escapeXml(strOSName) + "</OSName>" + 
				"<UserName>" + escapeXml(strUserName) + "</UserName>" + 
				"<TimeZoneBias>" + escapeXml(strTimeZoneBias) + "</TimeZoneBias>" + 
				"</MachineInfo>";
			bSuccess = true;
		}
		return bSuccess;
	}

	public String toXMLFragment()
	{
		return m_strXML;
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
					// Characters below 0x20 other than tab, newline and carriage return are
					// dropped, since XML 1.0 cannot carry them; so "a<b" with a 0x01 character
					// after the a becomes "a&lt;b".
					if (c >= 0x20 || c == '\t' || c == '\n' || c == '\r')
					{
						sb.append(c);
					}
			}
		}
		return sb.toString();
	}
}
