package com.baidu.mapapi.map;

/**
 * Stand-in for the Baidu map SDK's MyLocationData: where the "my location" dot stands, made by
 * its Builder; the map stand-in draws no dot.
 */
public class MyLocationData {

	public static class Builder {

		public Builder latitude(double latitude) {
			return this;
		}

		public Builder longitude(double longitude) {
			return this;
		}

		public Builder accuracy(float accuracy) {
			return this;
		}

		public Builder direction(float direction) {
			return this;
		}

		public MyLocationData build() {
			return new MyLocationData();
		}
	}
}
