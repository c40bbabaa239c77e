package fr.calnevia.campanile.cms.data;

import java.util.List;

/**
 * The CMS banners, read by Gson: {"status":{"code":200},"response":{"locations":[{"type":..,"banners":[..]}]}}.
 */
public class BannersDto {
	private Status status;
	private Response response;

	public Status getStatus() {
		return status;
	}

	public Response getResponse() {
		return response;
	}

	public static class Status {
		private int code;

		public int getCode() {
			return code;
		}
	}

	public static class Response {
		private List<Location> locations;

		public List<Location> getLocations() {
			return locations;
		}

		/** The banners of one screen: type is homepage, favorite or search. */
		public static class Location {
			private String type;
			private Banner[] banners;

			public String getType() {
				return type;
			}

			public Banner[] getBanners() {
				return banners;
			}

			/** link_type is external, in-app-webview or other (the description is shown). */
			public static class Banner {
				private String id;
				private String picture;
				private String link_type;
				private String link_value;
				private String description;

				public String getId() {
					return id;
				}

				public String getPicture() {
					return picture;
				}

				public String getLink_type() {
					return link_type;
				}

				public String getLink_value() {
					return link_value;
				}

				public String getDescription() {
					return description;
				}
			}
		}
	}
}
