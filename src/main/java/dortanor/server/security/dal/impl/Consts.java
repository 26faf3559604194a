/*
 * CMDB class and attribute names for users, profiles, map views and view profiles, plus the
 * attribute lists used as layout keys for each class.
 */
package dortanor.server.security.dal.impl;

public interface Consts {
	// classes
	static final String CLASS_USER = "user";
	static final String CLASS_PROFILE = "profile";
	static final String CLASS_VIEW = "mapview";
	static final String CLASS_VIEWPROFILE = "viewprofile";

	// attributes
	static final String ATTR_USER_NAME = "user_login";
	static final String ATTR_USER_PROFILE = "user_profile";
	static final String ATTR_PROFILE_VIEWS = "profile_viewlist";

	static final String ATTR_VIEW_NAME = "mapview_name";

	static final String ATTR_VIEWPROFILE_NAME = "viewprofile_name";
	static final String ATTR_VIEWPROFILE_EVENTS = "viewprofile_getevetns";

	/**
	 * Mixes constants with literal attribute names; the first and last entries equal
	 * ATTR_USER_NAME and ATTR_USER_PROFILE.
	 */
	static final String[] LAYOUT_USER =
		{ATTR_USER_NAME, "user_password", "user_fullname",
			"user_jobtitle", "user_company", "user_fileas", "user_telbusiness",
			"user_telhome", "user_businessfax", "user_mobile", "user_address",
			"user_email", "user_webpageaddress", "user_profile"};

	static final String[] LAYOUT_VIEW = {ATTR_VIEW_NAME};

	static final String[] LAYOUT_VIEWPROFILE = {ATTR_VIEWPROFILE_EVENTS};
}
