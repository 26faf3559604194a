/*
 * Mutable pair of the trigger and affected CmdbIdWrapper for an action, with a nested LinkFactory
 * whose getLink returns a new instance on each call.
 */
package dortanor.framework.server.correlation.runtime;

import dortanor.framework.server.correlation.types.CmdbIdWrapper;

public class ActionLink{
		private CmdbIdWrapper trigger;
		private CmdbIdWrapper affected;
		public CmdbIdWrapper getAffected() {
			return affected;
		}
		public void setAffected(CmdbIdWrapper affected) {
			this.affected = affected;
		}
		public CmdbIdWrapper getTrigger() {
			return trigger;
		}
		public void setTrigger(CmdbIdWrapper trigger) {
			this.trigger = trigger;
		}
		public static class LinkFactory{
			
			public ActionLink getLink(){
				return new ActionLink();
			}
			
			public void free(ActionLink link){
				
			}
		}
	}
