/*
 * Holds the parameter keys, command names, result codes and messages exchanged with the proxy,
 * including its command for removing a server.
 */
package dortanor.common.system.defines;

public class DortanorProxyConsts{

	public static final String PARAM_SERVER_IP = "serverIP";
	public static final String PARAM_SERVER_LIST = "param_serverList";

	public static final String SERVER_LIST_ATTR = "serverList";
	
	public static final String PROXY_CMD = "proxyCommand";
	public static final String PROXY_REMOVE_SERVER = "removeServer";
	
	//--------------------------------
	// Error code
	//--------------------------------
	public static final int ERR_CODE_OK = 500;
	/**
	 * Result codes start at 500; ERR_CODE_OK is 500, not 0, so success checks must compare against
	 * the constant.
	 */
	public static final int ERR_CODE_REMOVE_SERVER = 501;
	
	//--------------------------------
	// Error msg
	//--------------------------------
	public static final String ERR_MSG_OK = "ok";
	public static final String ERR_MSG_REMOVE_SERVER = "cant remove server";
	
}
