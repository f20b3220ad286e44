package com.jalvivio.enjoywifi.function.link;

/**
 * An operation text from the server (GET_OPERATION_INFO), e.g. "1" free rows, "2" password rows,
 * "10" splash image, "20" app-wall banner.
 */
public class WifiOperationInfo {
	public String title;
	/** Indonesian title. */
	public String titleyn;
	/** "#RRGGBB" */
	public String color_value;
	/** Icon image URL. */
	public String icon;
	private String picUrl;

	public String getPicUrl() {
		return picUrl;
	}

	public void setPicUrl(String picUrl) {
		this.picUrl = picUrl;
	}
}
