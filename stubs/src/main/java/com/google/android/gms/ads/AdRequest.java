// Stand-in for the ad service's request: it only carries what its builder was given.
package com.google.android.gms.ads;

import android.location.Location;

public final class AdRequest {

	final boolean testing;
	final Location location;

	private AdRequest(Builder builder) {
		testing = builder.testing;
		location = builder.location;
	}

	public static final class Builder {

		private boolean testing;
		private Location location;

		/** Marks the request as a test request. */
		public Builder a(boolean testing) {
			this.testing = testing;
			return this;
		}

		public Builder setLocation(Location location) {
			this.location = location;
			return this;
		}

		/** Builds the request. */
		public AdRequest a() {
			return new AdRequest(this);
		}
	}
}
