/*
 * Stand-in for Firebase's FirebaseOptions, which no registry reachable here serves: holds the
 * app id and API key given to FirebaseApp.initializeApp.
 */
package com.google.firebase;

public class FirebaseOptions {
	final String applicationId;
	final String apiKey;

	FirebaseOptions(String applicationId, String apiKey) {
		this.applicationId = applicationId;
		this.apiKey = apiKey;
	}

	public static class Builder {
		private String applicationId;
		private String apiKey;

		public Builder setApplicationId(String applicationId) {
			this.applicationId = applicationId;
			return this;
		}

		public Builder setApiKey(String apiKey) {
			this.apiKey = apiKey;
			return this;
		}

		/**
		 * Unlike Firebase, a missing application id passes.
		 */
		public FirebaseOptions build() {
			return new FirebaseOptions(applicationId, apiKey);
		}
	}
}
