/*
 * Resolves host names to IP text and back with InetAddress, returning the input unchanged on
 * UnknownHostException; each lookup first prints an empty line.
 */
package dortanor.common.utils;

import java.net.InetAddress;
import java.net.UnknownHostException;

public class IpNameTranslator
{
	public IpNameTranslator()
	{
	}
	
	public static String  getHostIp(String hostName)
	{
		System.out.println("");
		try
		{
			InetAddress host = InetAddress.getByName(hostName);
			
			return host.getHostAddress();
		}
		catch(UnknownHostException e)
		{
			// unresolved: fall back to the given name
		}
		return hostName;
	}
	
	public static String  getHostName(String ip)
	{
		System.out.println("");
		try
		{
			InetAddress host = InetAddress.getByName(ip);
			
			// For an address literal getByName does no lookup; getHostName then does a reverse
			// lookup and returns the address text if none is found.
			return host.getHostName();
		}
		catch(UnknownHostException e)
		{
			// unresolved: fall back to the given address
		}
		return ip;
	}
	
	public static void main(String []args)
	{
		System.out.println(IpNameTranslator.getHostName("workstation.example"));
	}
}
