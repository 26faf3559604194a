// Stand-in for the outside logging API: hands out logs backed by log4j 1.2 loggers of the same name.
package com.mercury.infra.utils.logger;

import org.apache.log4j.Logger;

public class LogFactory {

	public static Log getEasyLog(String name) {
		return new Log(Logger.getLogger(name));
	}

	public static Log getEasyLog(Class clazz) {
		return new Log(Logger.getLogger(clazz));
	}
}
