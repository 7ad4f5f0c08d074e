// Stand-in for the Tencent location SDK: a location request; the stand-in answers each request once, whatever it asks.
package com.tencent.map.geolocation;

public class TencentLocationRequest {
	public static TencentLocationRequest create() {
		return new TencentLocationRequest();
	}

	public TencentLocationRequest setInterval(long interval) {
		return this;
	}

	public TencentLocationRequest setRequestLevel(int requestLevel) {
		return this;
	}
}
