/*
 * Converts IPv4 addresses and subnet masks between dotted text and 32-bit values held in a long,
 * and derives network ranges from them. Text goes through splitIp and parseIpToLong. Masks are
 * also reduced to a prefix length by parseSubnetToLong, which is the form the bit-level breakout
 * methods take. calculateNodesPerNetwork combines these to give the first and last address of a
 * network, and calculateNodesCountPerNetwork turns that range into a count.
 */
package dortanor.common.utils;

import java.util.StringTokenizer;
import java.util.Vector;

public class IPUtil
{
	
	/**
	 * Long.parseLong gives 4294967295, with the low 32 bits set, used as an all-ones mask for XOR.
	 */
	private   static long FFFFFFFF = Long.parseLong("FFFFFFFF", 16);
	
	public static void main(String []args)
	{
		try
		{
			long[] ll = null;
			 
			 ll = IPUtil.calculateNodesPerNetwork("10.0.48.0","255.255.255.0");
			 System.out.println("ll " + ll[0] + " : " + ll[1]);
			 System.out.println("ll " + IPUtil.formatLongToIp(ll[0]) + " : " + IPUtil.formatLongToIp(ll[1]));
			 
			 ll = IPUtil.calculateNodesPerNetwork("10.0.49.0","255.255.255.0");
			 System.out.println("ll " + ll[0] + " : " + ll[1]);
			 System.out.println("ll " + IPUtil.formatLongToIp(ll[0]) + " : " + IPUtil.formatLongToIp(ll[1]));
			 
			 long l = IPUtil.calculateNodesCountPerNetwork("10.0.48.32", "255.255.255.224");
			 System.out.println("count " + l);
			
			 if(true)
				 System.exit(111);
			
			 System.out.println(IPUtil.breakoutSubnetAddress("10.0.48.32", "255.255.255.224"));
			 
			 long ip = IPUtil.parseIpToLong("10.0.64.153");
			 System.out.println("ip=" + ip);
			 System.out.println("ip=" + IPUtil.formatLongToIp(ip));
			 ip = IPUtil.parseIpToLong("10.0.64.198");
			 System.out.println("ip=" + ip);
			 System.out.println("ip=" + IPUtil.formatLongToIp(ip));
			  int mask = (int)IPUtil.parseSubnetToLong("255.255.255.224");
			 System.out.println("mask=" + mask);
			  mask = (int)IPUtil.parseSubnetToLong("255.255.255.224");
			 System.out.println("mask=" + mask);
			 
			 long subnet = IPUtil.breakoutSubnetAddress(ip, mask);
			 System.out.println("subnet=" + IPUtil.formatLongToIp(subnet));
			 
			 long block = IPUtil.breakoutBlock(ip, mask);			
			 System.out.println("block: " + block + ", mask: " +  mask + ", ip: " + IPUtil.formatLongToIp(ip));
			 System.out.println("block=" + IPUtil.formatLongToIp(block));

			 block = IPUtil.breakoutBlock(167788697L, 27);
			 
			 System.out.println("block=" + block);

			 
			 System.out.println("block: " + block + ", mask: " +  27 + ", ip: " + IPUtil.formatLongToIp(167788697L));
		}
		catch(Throwable th)
		{
			th.printStackTrace();
		}
	}
	
	//This method converts a subnet mask string to its prefix length
		//255.255.255.240 = 28
		
		public static long parseSubnetToLong(String ip) throws Exception 
		{

			long orig = IPUtil.parseIpToLong(ip);
		
			long subnet = orig;
			int r = 0;
		
			// Counts leading one bits from bit 31; shifting a long moves earlier bits above bit
			// 31, where they no longer affect the test.
			while((subnet & 0x80000000L) != 0)
			{
				r++;
				subnet <<= 1;
			}

			long temp = (0xFFFFFFFFL >> (32 - r)) << (32 - r);
		
			if (temp != orig)
				throw new Exception("The string " + ip + " is not a valid subnet mask");
		
			return r;
		}
		
//		This method converts ip address in string to long
		
		public static long parseIpToLong(String ip) throws Exception 
		{
		    // Validate the ip address
		    String[] num = splitIp(ip);

		    long r = 0;
		    for (int i = 0, t = 0; i < 4; i++) 
		    {		    
				try 
				{
				    t = Integer.parseInt(num[i]);
				} catch (NumberFormatException e) {
				    throw new Exception("invalid ip format, contains non numeric characters, ip: " + ip);
				}

				if (t < 0 || t > 255) 
				    throw new Exception("Range exceeded (0 > x < 255) for octet at " + i + ", ip: " + ip);
				
				r <<= 8;
				r |= t;
  		    }

      		    return r;
		}
		
		public static String[] splitIp(String ip) throws Exception 
		{

		    	Vector vector = new Vector();
		    	
		    	StringTokenizer tt = new StringTokenizer(ip, ".");
		    	
		    	while (tt.hasMoreTokens())
		    	{
		    		vector.add(tt.nextToken());
		    	}	    	
		    		    	
		    	String[] num = (String[])vector.toArray(new String[vector.size()]);
		    	
		    	// StringTokenizer drops empty pieces, so repeated dots are collapsed before this
		    	// count of four is checked.
		    	if (num.length != 4) 
		    	{
		    		throw new Exception("Wrong number of octets");
		        }
		    	
		    	return num;
		}
		
		//This method formats a long IP to its string value
		
		public static String formatLongToIp(long ip) 
		{
		    StringBuffer b = new StringBuffer(15);
		    // Shifts each octet down and masks it to 0..255; bits above 31 are ignored.
		    b.append(Integer.toString((int)((ip >> 24) & 0xFFL)));
		    b.append('.');
		    b.append(Integer.toString((int)((ip >> 16) & 0xFFL)));
		    b.append('.');
		    b.append(Integer.toString((int)((ip >>  8) & 0xFFL)));
		    b.append('.');
		    b.append(Integer.toString((int)(ip & 0xFFL)));

		    return b.toString();
		}

		//203.0.113.22
		//255.255.255.192
		//to get 203.0.113.0
	
		
		public static  String breakoutSubnetAddress(String ip, String subnetMask)  throws Exception 
		{
			long _ip = IPUtil.parseIpToLong(ip);
		   	
		    //extract the subnet from the IP
		    int mask = (int)IPUtil.parseSubnetToLong(subnetMask);	    
		    
		    long breakoutSubnet = IPUtil.breakoutSubnetAddress(_ip, mask);
		   	    		    
		    return IPUtil.formatLongToIp(breakoutSubnet);
		}
//this method returns base and end of IP in network  
		public static   long[] calculateNodesPerNetwork(String netAddress, String subnetMask) throws Exception 
		{
			long _baseIP = IPUtil.parseIpToLong(IPUtil.breakoutSubnetAddress(netAddress, subnetMask));
			long numberOfNodes =  IPUtil.parseIpToLong(subnetMask) ^ FFFFFFFF ;
			long _endIP = _baseIP + numberOfNodes;	    	    
		    return new long[]{_baseIP, _endIP};
		}
		
public static   long calculateNodesCountPerNetwork(String ip, String subnetMask) throws Exception 
{
	long []range = calculateNodesPerNetwork(ip,subnetMask);
	
    // This returns the address count, including both ends. For a /27 it is 32.
    return range[1] - range[0] + 1;
}



/**
 * Breaks out the subnet address from the given ip address, described by the mask.
 */
public static long breakoutSubnetAddress(long ip, int mask) throws Exception 
{
    if (mask > 32 || mask < 1)
        throw new Exception("mask range exceeded mask=" + mask);
    long m = 0xFFFFFFFFL >> mask;	    
    long subnet = ip & ~m;	    
    return subnet;
}

/**
 * Breaks out the host part of the address, described by the mask.
 */
public static long breakoutBlock(long ip, int mask) throws Exception 
{
    if (mask > 31 || mask < 1)
        throw new Exception("mask range exceeded mask=" + mask);
    long m = 0xFFFFFFFFL >> mask;	    
    return ip & m ;
}

}
