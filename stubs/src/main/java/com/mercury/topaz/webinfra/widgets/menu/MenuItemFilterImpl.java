// Stand-in for the outside web framework: the base of a filter that decides whether a menu item shows for a session.
package com.mercury.topaz.webinfra.widgets.menu;

import com.mercury.topaz.webinfra.session.SessionUserData;

import javax.servlet.http.HttpSession;

public abstract class MenuItemFilterImpl {

	public abstract boolean isVisible(SessionUserData userData, HttpSession session);
}
