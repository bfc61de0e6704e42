package com.obsalio.mobile;

/**
 * code holds the numeric ErrorCode value, or -1 when the exception is built from a cause without
 * one.
 */
public class ObsalioException extends Exception {

	private static final long serialVersionUID = 1L;

	private int code;

	/**
	 * The errors which can be thrown when a problem occurs while sending an
	 * event to the server or sending a push to any device.
	 */
	public enum ErrorCode {
		EC_INTERNAL_SERVER_ERROR(100),
		/**
		 * I/O exception occurs while sending event to the server.
		 */
		EC_IO_EXCEPTION(101),
		/**
		 * Null exception occurs while sending event to the server.
		 */
		EC_NULL_EXCEPTION(102),
		/**
		 * HTTP protocol exception occurs while sending event to the server.
		 */
		EC_HTTP_PROTOCOL_EXCEPTION(103),
		EC_INVALID_URL(104),
		/**
		 * The data sent to the server is not in the Json format.
		 */
		EC_INVALID_JSON(105),
		EC_INVALID_DATE_FORMAT(106),
		EC_INVALID_REQUEST(107),
		EC_INVALID_RESPONSE(108),
		/**
		 * The data uses an unsupported character encoding.
		 */
		EC_UNSUPPORTED_ENCODING(109),
		EC_INVALID_ACTION_TOKEN(110),
		/**
		 * The limitations of your license are exceeded. The license is expired
		 * or some service limit which is in your plan is exceeded.
		 */
		EC_LIMIT_EXCEEDED(111), 
		/**
		 * Your account type is limited to use the service.
		 */
		EC_ACCOUNT_TYPE_LIMIT(112),
		/**
		 * A field of an entity is required but it is not given. An exception is
		 * thrown when sending any push of any type.
		 */
		EC_REQUIRED_FIELD(131),
		EC_INVALID_DATA_TYPE(132), 
		/**
		 * The event key is given but it is not valid. An exception is thrown
		 * when sending an event.
		 */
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
		// Facebook and Twitter login errors, after the user group
		EC_FACEBOOK_INVALID_JSON(157),
		EC_FACEBOOK_INVALID_URL(158),
		EC_FACEBOOK_IO_EXCEPTION(159),
		EC_FB_ERROR(160),
		EC_TW_ERROR(161),

		/**
		 * Thrown by ObsalioGeoLocation.setLatitude for values outside -90..90.
		 */
		EC_INVALID_LATITUDE(171),

		/**
		 * Thrown by ObsalioGeoLocation.setLongitude for values outside -180..180.
		 */
		EC_INVALID_LONGITUDE(172),
		/**
		 * The custom push sent without a message content.
		 */
		EC_PUSH_MESSAGE_EMPTY(201),
		/**
		 * The limit of the message content characters is exceeded.
		 */
		EC_PUSH_MESSAGE_LIMIT(202),
		/**
		 * Push error occurs. Message can not be sent.
		 */
		EC_PUSH_ERROR(203),
		/**
		 * The push token removed. Double check the device plaform and pushToken.
		 */
		EC_PUSH_DEVICE_NOT_REGISTERED(204);

		private final int errorCode;

		ErrorCode(int errorCode) {
			this.errorCode = errorCode;
		}

		public int getValue() {
			return errorCode;
		}
	}

	/**
	 * Constructs an {@code ObsalioException} with the specified code and detail
	 * message.
	 * 
	 * @param code
	 *            The error code
	 * @param message
	 *            The detail message
	 */
	public ObsalioException(ErrorCode code, String message) {
		// code must not be null, or getValue throws NullPointerException.
		super(message);
		this.code = code.getValue();
	}

	/**
	 * Constructs an {@code ObsalioException} with the specified code and cause.
	 */
	public ObsalioException(ErrorCode code, Throwable cause) {
		super(cause);
		this.code = code.getValue();
	}

	/**
	 * Constructs an {@code ObsalioException} with the specified detail message
	 * and cause.
	 * 
	 * @param message
	 *            The detail message
	 * @param cause
	 *            The cause
	 */
	public ObsalioException(String message, Throwable cause) {
		super(message, cause);
		code = -1;
	}

	/**
	 * Constructs an {@code ObsalioException} with the specified cause, and a
	 * detail message of <tt>(cause==null ? null : cause.toString())</tt>
	 * (which typically contains the class and detail message of <tt>cause</tt>
	 * 
	 * @param cause
	 *            The cause
	 */
	public ObsalioException(Throwable cause) {
		super(cause);
		code = -1;
	}

	public int getCode() {
		return code;
	}

}
