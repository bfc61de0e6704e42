package com.obsalio.mobile;

import com.obsalio.mobile.ObsalioException.ErrorCode;

/**
 * 
 * Location of the user. Defined with the latitude and longitude.
 * 
 */
public class ObsalioGeoLocation {

	/**
	 * The no-argument constructor leaves the point at 0, 0.
	 */
	private double latitude = 0.0d;
	private double longitude = 0.0d;

	public ObsalioGeoLocation() {

	}

	/**
	 * 
	 * @param latitude
	 *            of user's current location. Must be within the range (-90.0,
	 *            90.0)
	 * @param longitude
	 *            of user's current location. Must be within the range (-180.0,
	 *            +180.0)
	 * @throws ObsalioException
	 */
	public ObsalioGeoLocation(double latitude, double longitude) throws ObsalioException {
		// Latitude is checked first, so a bad latitude throws before longitude is looked at.
		setLatitude(latitude);
		setLongitude(longitude);
	}

	public double getLatitude() {
		return latitude;
	}

	public void setLatitude(double latitude) throws ObsalioException {
		// Both bounds are inclusive, so exactly ±90 is accepted. NaN fails both comparisons and is
		// stored.
		if (latitude > 90.0d || latitude < -90.0d) {
			throw new ObsalioException(ErrorCode.EC_INVALID_LATITUDE,
					"Latitude must be within the range of (-90.0, 90.0)");
		}

		this.latitude = latitude;
	}

	public double getLongitude() {
		return longitude;
	}

	public void setLongitude(double longitude) throws ObsalioException {
		if (longitude > 180.0d || longitude < -180.0d) {
			throw new ObsalioException(ErrorCode.EC_INVALID_LONGITUDE,
					"Longitude must be within the range (-180.0, 180.0)");
		}

		this.longitude = longitude;
	}

}
