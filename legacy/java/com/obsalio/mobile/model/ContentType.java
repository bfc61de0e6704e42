/*
 * Content-type record that, like the other models here, prefers a value stored through its setter
 * and otherwise reads the field of the same name from the underlying Model data. A setter
 * therefore overrides the data only with a non-null value, because setting null makes the getter
 * fall back to the data again.
 */
package com.obsalio.mobile.model;

import org.opensocial.models.Model;

public class ContentType extends Model  {

	private static final long serialVersionUID = -4634333218935648616L;
	private String typeName;
	private String description;
	private String definingServiceName;
	private String aclLinkPathType;

	public String getTypeName() {
		if (typeName != null) {
			return typeName;
		}
		return getFieldAsString("typeName");
	}

	public void setTypeName(String typeName) {
		this.typeName = typeName;
	}
	
	public String getDescription() {
		if (description != null) {
			return description;
		}
		return getFieldAsString("description");
	}

	public void setDescription(String description) {
		this.description = description;
	}

	/**
	 * Reads the "definingServiceName" field, so it pairs with setDefiningServiceName even though
	 * the getter name omits "Defining".
	 */
	public String getServiceName() {
		if (definingServiceName != null) {
			return definingServiceName;
		}
		return getFieldAsString("definingServiceName");
	}

	public void setDefiningServiceName(String definingServiceName) {
		this.definingServiceName = definingServiceName;
	}

	public String getAclLinkPathType() {
		if (aclLinkPathType != null) {
			return aclLinkPathType;
		}
		// Returns null-backed data lookups unchanged, so an absent field and an unset override
		// both come out as whatever getFieldAsString gives.
		return getFieldAsString("aclLinkPathType");
		}

	public void setAclLinkPathType(String aclLinkPathType) {
		this.aclLinkPathType = aclLinkPathType;
	}

}
