package com.bridatec.datasdk.api.internal.util;

/**
 * Holds the request parameters in three separate maps: required protocol parameters, optional
 * protocol parameters and application parameters. Each field stays null until its setter is
 * called.
 */
public class RequestParametersHolder {
	
	@SuppressWarnings("rawtypes")
	private VaneHashMap protocalMustParams;
	
	@SuppressWarnings("rawtypes")
	private VaneHashMap protocalOptParams;

	@SuppressWarnings("rawtypes")
	private VaneHashMap applicationParams;
	
	public RequestParametersHolder(){
	}

	/**
	 * @return the protocalMustParams
	 */
	@SuppressWarnings("rawtypes")
	public VaneHashMap getProtocalMustParams() {
		// Returns the stored map itself, so changes made by the caller show up in this holder.
		return protocalMustParams;
	}

	/**
	 * @param protocalMustParams the protocalMustParams to set
	 */
	@SuppressWarnings("rawtypes")
	public void setProtocalMustParams(VaneHashMap protocalMustParams) {
		// Keeps the given reference without copying it, so later changes to the map show up here.
		this.protocalMustParams = protocalMustParams;
	}

	/**
	 * @return the protocalOptParams
	 */
	@SuppressWarnings("rawtypes")
	public VaneHashMap getProtocalOptParams() {
		return protocalOptParams;
	}

	/**
	 * @param protocalOptParams the protocalOptParams to set
	 */
	@SuppressWarnings("rawtypes")
	public void setProtocalOptParams(VaneHashMap protocalOptParams) {
		this.protocalOptParams = protocalOptParams;
	}

	/**
	 * @return the applicationParams
	 */
	@SuppressWarnings("rawtypes")
	public VaneHashMap getApplicationParams() {
		return applicationParams;
	}

	/**
	 * @param applicationParams the applicationParams to set
	 */
	@SuppressWarnings("rawtypes")
	public void setApplicationParams(VaneHashMap applicationParams) {
		this.applicationParams = applicationParams;
	}
}
