// Stand-in for the outside time service: hands out a time source that reads GMT time from this machine's clock.
package com.mercury.infra.config.mtime;

public class MTimeFactory {

	public static MTime create() {
		return new MTime();
	}

	public static class MTime {

		/**
		 * Seconds since 1 January 1970 GMT, with the milliseconds as the fraction.
		 */
		public double getGMTTime() {
			return System.currentTimeMillis() / 1000.0;
		}
	}
}
