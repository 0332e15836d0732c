/*
 * Sends a GET without a token for the product list.
 */
package com.tallazo.android.sleep.ihome.api.task;

import com.tallazo.android.sleep.ihome.api.models.IHomeProduct;

import java.util.List;

import org.codehaus.jackson.type.TypeReference;

/**
 * Loads the product list with execute(). The result is a List of IHomeProduct, or null on any
 * failure (an error answer included, since the caller casts the result to a List).
 */
public class IHomeProductsTask extends IHomeApiTask<Void> {

	@Override
	protected Object doInBackground(Void... params) {
		Object result = get("products", null, new TypeReference<List<IHomeProduct>>() {});
		// Narrows the shared result contract: an IHomeError and a null both become null, so only a
		// parsed list reaches the caller.
		return (result instanceof List) ? result : null;
	}

}
