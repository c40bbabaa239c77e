package fr.calnevia.campanile.cms.data;

/**
 * The CMS config file, read by Gson: {"response":{"settings":{"inapp":{...},"webview":{...}}}}.
 */
public class ConfigFileDto {
	private Response response;

	public Response getResponse() {
		return response;
	}

	public static class Response {
		private Settings settings;

		public Settings getSettings() {
			return settings;
		}
	}

	public static class Settings {
		private Inapp inapp;
		private Webview webview;

		public Inapp getInapp() {
			return inapp;
		}

		public Webview getWebview() {
			return webview;
		}
	}

	/** App versions; min_update is compared with the versionCode. */
	public static class Inapp {
		private String current_update;
		private String min_update;

		public String getCurrent_update() {
			return current_update;
		}

		public String getMin_update() {
			return min_update;
		}
	}

	/** URLs of the pages opened in web views. */
	public static class Webview {
		private String legal_notice;
		private String terms_and_conditions;
		private String passforyou_ad;

		public String getLegal_notice() {
			return legal_notice;
		}

		public String getTerms_and_conditions() {
			return terms_and_conditions;
		}

		public String getPassforyou_ad() {
			return passforyou_ad;
		}
	}
}
