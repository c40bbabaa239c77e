/*
 * Callback that tells a listener which banner from the banner response was clicked.
 */
package fr.calnevia.campanile.listeners;

import fr.calnevia.campanile.cms.data.BannersDto;

public interface OnBannerClickListener {
	void onBannerClick(BannersDto.Response.Location.Banner b);
}
