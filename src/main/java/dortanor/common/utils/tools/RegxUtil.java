/*
 * Checks whether a map group rule's mask and selected group fit together: the literal mask text
 * 'null' means no mask and passes, a group below 1 fails, and a group beyond the compiled mask's
 * capturing groups fails, as does a mask that does not compile. Each outcome is logged at debug
 * level.
 */
package dortanor.common.utils.tools;

import dortanor.common.system.types.mapsymbols.GroupRuleAttributeFields;

import org.apache.log4j.Category;

import java.util.regex.Pattern;

public class RegxUtil
{
  protected static Category cat = Category.getInstance(dortanor.common.utils.tools.RegxUtil.class.getName());

  public static boolean isMapGroupRuleValid(GroupRuleAttributeFields toEval)
  {
    String mask = toEval.getMask();
    if (mask.equals("null")) {
      if (cat.isDebugEnabled())
        cat.debug(" isRegxValid return true  on " + toEval + " mask is null !!! ");

      return true;
    }
    int group = toEval.getSelectedGroup();
    try
    {
      if (group < 1) {
        if (cat.isDebugEnabled())
          cat.debug(" isRegxValid return false  on " + toEval + " selected group not good !! ");

        return false;
      }
      // The count comes from the pattern itself, so for '(\w+)-(\d+)' groups 1 and 2 pass and 3
      // fails.
      if (group > Pattern.compile(mask).matcher("").groupCount()) {
        if (cat.isDebugEnabled())
          cat.debug(" isRegxValid return false  on " + toEval + " selected group exceeds mask groups !! ");

        return false;
      }
    } catch (Throwable t) {
      if (cat.isDebugEnabled())
        cat.debug(" isRegxValid return false  on " + toEval + "   " + t);

      return false;
    }
    if (cat.isDebugEnabled())
      cat.debug(" isRegxValid return true  on " + toEval + " every thing is good ! ");

    return true;
  }
}
