/*
 * Response wrapper for council requests: the parsed payload sits in data, and the constants name
 * the columns of the councilResponse table.
 */
package com.lorrorio.gminy.data.responses;

import com.lorrorio.gminy.data.models.CouncilData;

public class ResponseCouncils extends ResponseBase {

	public static final String TABLE = "councilResponse";

	public static final String COL_ID = "id";
	public static final String COL_RULES = "rules";
	public static final String COL_VERIFICATION_DETAILS = "verificationDetails";
	public static final String COL_PRIVACY = "privacy";
	
	public CouncilData data;
	
}
