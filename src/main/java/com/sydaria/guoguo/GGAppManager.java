package com.sydaria.guoguo;

import com.sydaria.guoguo.model.User;

/**
 * App-wide state of the running session: the user who signed in last.
 */
public class GGAppManager {

	private static User user;

	public static void setUser(User user) {
		GGAppManager.user = user;
	}
}
