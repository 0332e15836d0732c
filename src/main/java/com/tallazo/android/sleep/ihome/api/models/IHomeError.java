/*
 * Holds the error text parsed from a failed iHome answer; IHomeApiTask reads every non-2xx body
 * into it.
 */
package com.tallazo.android.sleep.ihome.api.models;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;
import org.codehaus.jackson.annotate.JsonProperty;

/**
 * The body of every non-2xx answer of the iHome service: {"errorMessage": "..."}. The message is
 * meant to be shown to the user as it is.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class IHomeError {

	/**
	 * Jackson fills this through the annotation, since there is no setter; it stays null when the
	 * body lacks the key.
	 */
	@JsonProperty
	private String errorMessage;

	/**
	 * 
	 * @return errorMessage
	 */
	public String getErrorMessage() {
		return errorMessage;
	}

}
