/*
 * Read-only parameter bean; type, id and name are all text, so filtering by paraType compares
 * strings, not numbers.
 */
package com.torvovo.cloudresume.entity;

/**
 * A parameter of the raw "param" file (root "pareType"); paraType is one of the 100xx codes.
 */
public class Parameter {
	private String paraType;
	private String paraId;
	private String paraName;

	public String getParaType() {
		return paraType;
	}

	public String getParaId() {
		return paraId;
	}

	public String getParaName() {
		return paraName;
	}
}
