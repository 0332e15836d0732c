/*
 * Holds one product as Jackson reads it from the product list, or as it is written inside an
 * account's products. Its fields are set only by Jackson or by the id constructor, and are read
 * through the getters.
 */
package com.tallazo.android.sleep.ihome.api.models;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;
import org.codehaus.jackson.annotate.JsonProperty;
import org.codehaus.jackson.map.annotate.JsonSerialize;

/**
 * A product of the iHome catalog. The product list fills every field; a product chosen at
 * registration is sent with its id only.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
@JsonSerialize(include = JsonSerialize.Inclusion.NON_NULL)
public class IHomeProduct {

	/**
	 * Each field is bound by its annotation because there are no setters.
	 */
	@JsonProperty
	private String id;
	@JsonProperty
	private String name;
	@JsonProperty
	private String description;
	/**
	 * Absolute URL of the product picture.
	 */
	@JsonProperty
	private String imageUrl;

	/**
	 * Used by Jackson.
	 */
	public IHomeProduct() {
	}

	/**
	 * The other fields stay null, and NON_NULL inclusion leaves them out, so this product is
	 * written as just {"id": ...}.
	 */
	public IHomeProduct(String id) {
		this.id = id;
	}

	/**
	 * 
	 * @return id
	 */
	public String getId() {
		return id;
	}

	/**
	 * 
	 * @return name
	 */
	public String getName() {
		return name;
	}

	/**
	 * 
	 * @return description
	 */
	public String getDescription() {
		return description;
	}

	/**
	 * 
	 * @return imageUrl
	 */
	public String getImageUrl() {
		return imageUrl;
	}

	/**
	 * The name, which is what ArrayAdapter's filter matches the typed text against.
	 */
	@Override
	public String toString() {
		// Returns null when the JSON had no name.
		return name;
	}

}
