// Stand-in for the Tencent location SDK: a position with the place names that Android's Geocoder gave for it ("" when unknown).
package com.tencent.map.geolocation;

import android.location.Address;
import android.location.Location;

public class TencentLocation {
	private final Location location;
	private final Address address;

	TencentLocation(Location location, Address address) {
		this.location = location;
		this.address = address == null ? new Address(null) : address;
	}

	public double getLatitude() {
		return location.getLatitude();
	}

	public double getLongitude() {
		return location.getLongitude();
	}

	public String getNation() {
		return s(address.getCountryName());
	}

	public String getProvince() {
		return s(address.getAdminArea());
	}

	public String getCity() {
		return s(address.getLocality());
	}

	public String getDistrict() {
		return s(address.getSubLocality());
	}

	public String getStreet() {
		return s(address.getThoroughfare());
	}

	public String getStreetNo() {
		return s(address.getSubThoroughfare());
	}

	public String getAddress() {
		return s(address.getMaxAddressLineIndex() < 0 ? null : address.getAddressLine(0));
	}

	private static String s(String value) {
		return value == null ? "" : value;
	}
}
