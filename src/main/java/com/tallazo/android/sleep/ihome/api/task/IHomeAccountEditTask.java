/*
 * Chooses one of two POST endpoints from the register flag and sends the whole user as the body.
 */
package com.tallazo.android.sleep.ihome.api.task;

import com.tallazo.android.sleep.ihome.api.models.IHomeUser;

import org.codehaus.jackson.type.TypeReference;

/**
 * Registers a new account or saves an edited one, with execute(user). An edit is authenticated by
 * the user's access token; when it changes the password, the user also carries the current one.
 * The result is the saved IHomeUser (with a new access token after registration), an IHomeError,
 * or null when the service cannot be reached.
 */
public class IHomeAccountEditTask extends IHomeApiTask<IHomeUser> {

	/**
	 * True to register a new account, false to save an existing one.
	 */
	protected boolean register;

	public IHomeAccountEditTask(boolean register) {
		this.register = register;
	}

	@Override
	protected Object doInBackground(IHomeUser... params) {
		IHomeUser user = params[0];
		if (register) {
			// No token is sent, since a new account has none yet.
			return post("account/register", null, user, new TypeReference<IHomeUser>() {});
		}
		// The token is taken from the user itself, so a user without one is sent with no
		// Authorization header.
		return post("account", user.getAccessToken(), user, new TypeReference<IHomeUser>() {});
	}

}
