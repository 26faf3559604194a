/*
 * Command-line tool that tells a server to reload patches by POSTing cmd=loadPatches to the
 * /mam/downloader path on a given host and port. doPost writes the parameters as a form-encoded
 * body and returns the response stream, which main does not read. main exits with status 1 on
 * wrong arguments and with 0 otherwise, even after a printed failure.
 */
package dortanor.server.utils;

import java.io.IOException;
import java.io.InputStream;
import java.io.PrintWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Enumeration;
import java.util.Properties;

public class ReloadPatches
{
	protected static final String NEXT_PARAMETER = "&";
	protected static final String PARAMETER_EQUALS = "=";
	
	/**
	 * The caller owns the returned stream. getInputStream sends the request and throws IOException
	 * for error response codes.
	 */
	public static InputStream doPost(String urlRequest, Properties nameValuePairs)
		throws IOException
	{
			URL url;
			PrintWriter out;
			HttpURLConnection con;
			
			// Build the URLConnection and get the I/O streams
			url = new URL(urlRequest);
			con = (HttpURLConnection) url.openConnection();
			
			// don't use cached response
			con.setUseCaches(false);
			
			// Set POST-specific flags
			con.setDoOutput(true);
			
			// Get an output stream for writing POST data
			out = new PrintWriter(con.getOutputStream());
			
			// add parameters
			if(nameValuePairs != null)
			{
				Enumeration enumeration= nameValuePairs.keys();
				while(enumeration.hasMoreElements())
				{
					String name = (String) enumeration.nextElement();
					// Only values are URL-encoded, with the platform default charset; names are
					// written as they are, so "a b" as a value becomes "a+b".
					String value = URLEncoder.encode(nameValuePairs.getProperty(name));
					// Adds "&" only between pairs; for example, the single pair here produces the
					// body "cmd=loadPatches". The pairs follow the order of the Properties key
					// enumeration.
					String end = enumeration.hasMoreElements() ? NEXT_PARAMETER : "";
					out.print(name + PARAMETER_EQUALS  +
						value + end);
				}
			}
			
			// Closing the writer flushes the body, which must be complete before the response is
			// requested.
			out.close();
			
			// Get an input stream for reading the response
			InputStream inputStr = con.getInputStream();
			return inputStr;
	}
	
	    	
	public static void main(String[] args)
	{
		if (args.length != 2 ) {
			System.out.println("Usage: ipaddress port");
			System.exit(1);
		}
		
		
		Properties parameters = new Properties();
		parameters.setProperty("cmd", "loadPatches");
		
		try
		{
			String requestStr = "http://" + args[0]+":"+args[1]+"/mam/downloader";
			doPost(requestStr, parameters);
		}
		catch(Exception exc)
		{
			exc.printStackTrace();
		}
		
		// Exits with 0 whether or not the request succeeded.
		System.exit(0);
		
	}
	

}
