/*
 * Plain Jackson model for one phone entry: a number with optional description and type, all
 * strings that stay null until set, the number included when the no-argument constructor is used.
 */
package com.welviro.oetouch.model;

import com.welviro.sdk.util.JsonModel;

@JsonModel
public class Phone {

	private String number;
	private String description;
	private String type;

	public Phone() {
		this(null);
	}

	public Phone(String number) {
		this.number = number;
	}

	public String getDescription() {
		return description;
	}
	public String getNumber() {
		return number;
	}
	public String getType() {
		return type;
	}

	public void setDescription(String description) {
		this.description = description;
	}
	public void setNumber(String number) {
		this.number = number;
	}
	public void setType(String type) {
		this.type = type;
	}



}
