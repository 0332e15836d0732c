/*
 * Wraps the two strings given to execute into a login request, posted without a token.
 */
package com.tallazo.android.sleep.ihome.api.task;

import com.tallazo.android.sleep.ihome.api.models.IHomeUser;

import java.util.HashMap;
import java.util.Map;

import org.codehaus.jackson.type.TypeReference;

/**
 * Logs in with execute(username, password). The result is the IHomeUser with its access token, an
 * IHomeError (for example a wrong password), or null when the service cannot be reached.
 */
public class IHomeAccountLoginTask extends IHomeApiTask<String> {

	@Override
	protected Object doInBackground(String... params) {
		// The map is written as {"username": ..., "password": ...}. execute must get at least two
		// strings, or reading params[1] throws.
		Map<String, String> credentials = new HashMap<String, String>();
		credentials.put("username", params[0]);
		credentials.put("password", params[1]);
		return post("account/login", null, credentials, new TypeReference<IHomeUser>() {});
	}

}
