/*
 * Fetches the account for one access token with a GET request.
 */
package com.tallazo.android.sleep.ihome.api.task;

import com.tallazo.android.sleep.ihome.api.models.IHomeUser;

import org.codehaus.jackson.type.TypeReference;

/**
 * Loads the account of execute(accessToken). The result is the IHomeUser, an IHomeError (for
 * example an unknown token), or null when the service cannot be reached.
 */
public class IHomeAccountUserInfoTask extends IHomeApiTask<String> {

	@Override
	protected Object doInBackground(String... params) {
		// A null token sends the request without an Authorization header.
		return get("account", params[0], new TypeReference<IHomeUser>() {});
	}

}
