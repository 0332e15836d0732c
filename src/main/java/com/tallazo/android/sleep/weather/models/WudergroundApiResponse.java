/*
 * Top-level object that Jackson binds a weather API response into: a numeric version, the
 * terms-of-service text and a nested Features object, all set through the setters, with unknown
 * keys ignored.
 */
package com.tallazo.android.sleep.weather.models;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class WudergroundApiResponse {	
	
	Number version;   
	String termsofService;   
	private Features features; 
	
	public Number getVersion() {
		return version;
	}
	
	public void setVersion(Number _version) {
		this.version = _version;
	}
	
	/**
	 * The bean property name comes from this accessor pair, termsOfService with a capital O, not
	 * from the field's spelling.
	 */
	public String getTermsOfService() {
		return termsofService;
	}
	
	public void setTermsOfService(String _termsOfService) {
		this.termsofService = _termsOfService;
	}

	public Features getFeatures() {
		return features;
	}

	public void setFeatures(Features features) {
		this.features = features;
	}
	
	
	
}
