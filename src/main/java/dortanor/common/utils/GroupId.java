/*
 * Maps a numeric group code to a PatternGroupId constant: 1 through 7 select ALL, COLLECTORS,
 * VIEW, TOPOLOGY, REPORT, SERVERDATA and PATHMANAGER in that order, and any other value, including
 * 0 or negatives, returns null.
 */
package dortanor.common.utils;

import com.mercury.topaz.cmdb.shared.tql.definition.group.PatternGroupId;

public class GroupId
{
	  
	public static PatternGroupId getPatternGroupIdByInt(int goupIdInt)
	{
		PatternGroupId groupId = null;
		switch(goupIdInt)
		{
		case 1:
			groupId = PatternGroupId.PATTERN_GROUP_ALL;
			break;
		case 2:
			groupId = PatternGroupId.PATTERN_GROUP_COLLECTORS;
			break;
		case 3:
			groupId = PatternGroupId.PATTERN_GROUP_VIEW;
			break;
		case 4:
			groupId = PatternGroupId.PATTERN_GROUP_TOPOLOGY;
			break;
		case 5:
			groupId = PatternGroupId.PATTERN_GROUP_REPORT;
			break;
		case 6:
			groupId = PatternGroupId.PATTERN_GROUP_SERVERDATA;
			break;
		case 7:
			groupId = PatternGroupId.PATTERN_GROUP_PATHMANAGER;
			break;
		
		}
		return groupId;
	}
	
}
