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
		/**
		 * The data sent to the server is not in the Json format.
		 */
		EC_INVALID_JSON(105),
		/**
		 * The data uses an unsupported character encoding.
		 */
		EC_UNSUPPORTED_ENCODING(109),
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
		/**
		 * The event key is given but it is not valid. An exception is thrown
		 * when sending an event.
		 */
		EC_INVALID_KEY(133),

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
