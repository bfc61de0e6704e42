package com.obsalio.mobile;

/**
 * Checked exception carrying a numeric error code from ErrorCode, or -1 when built only from a
 * message and cause.
 */
public class ObsalioException extends Exception {

	/**
	 * Codes are grouped by range: 100 to 110 general, 131 to 136 validation, 151 to 156 user, 171
	 * to 172 geo point.
	 */
	public enum ErrorCode {
		// General Error Codes
		EC_INTERNAL_SERVER_ERROR(100),
		EC_IO_EXCEPTION(101),
		EC_NULL_EXCEPTION(102),
		EC_HTTP_PROTOCOL_EXCEPTION(103),
		EC_INVALID_URL(104),
		EC_INVALID_JSON(105),
		EC_INVALID_DATE_FORMAT(106),
		EC_INVALID_REQUEST(107),
		EC_INVALID_RESPONSE(108),
		EC_UNSUPPORTED_ENCODING(109),
		EC_INVALID_ACTION_TOKEN(110),

		// Validation Error Codes
		EC_REQUIRED_FIELD(131), 
		EC_INVALID_DATA_TYPE(132), 
		EC_INVALID_KEY(133), 
		EC_INVALID_PATH(134), 
		EC_INVALID_OBJECT_NAME(135), 
		EC_VALUE_ZERO (136),
		
		// User Error Codes
		EC_INVALID_EMAIL(151),
		EC_INVALID_PASSWORD(152),
		EC_ALREADY_REGISTERED_EMAIL(153),
		EC_USER_LOGIN_ERROR(154),
		EC_USER_REGISTER_ERROR(155),
		EC_USER_UPDATE_ERROR(156),
		
		// GeoPoint Error Codes
		EC_INVALID_LATITUDE(171),
		EC_INVALID_LONGITUDE(172);
		
		private final int errorCode;
		
		ErrorCode(int errorCode){
			this.errorCode = errorCode;
		}
		
		public int getValue(){
			return this.errorCode;
		}
	}
	
	private int code;
	private static final long serialVersionUID = 1L;
	
	public ObsalioException(ErrorCode code, String message)
	{
		super(message);
		// A null code throws NullPointerException here.
		this.code = code.getValue();
	}
	
	public ObsalioException(String message, Throwable cause)
	{
		super(message, cause);
		// -1 matches no ErrorCode value and marks a wrapped cause with no code.
		this.code = -1;
	}
	
	public ObsalioException(Throwable cause)
	{
		super(cause);
		this.code = -1;
	}
	
	public int getCode()
	{
		return this.code;
	} 
}
