package com.jalvivio.enjoywifi.util;

/**
 * Shadow settings for ShadowViewHelper, sizes in px.
 */
public class ShadowProperty {

	private int shadowColor;
	private int shadowDy;
	private int shadowRadius;

	public ShadowProperty setShadowColor(int shadowColor) {
		this.shadowColor = shadowColor;
		return this;
	}

	public ShadowProperty setShadowDy(int shadowDy) {
		this.shadowDy = shadowDy;
		return this;
	}

	public ShadowProperty setShadowRadius(int shadowRadius) {
		this.shadowRadius = shadowRadius;
		return this;
	}

	int getShadowColor() {
		return shadowColor;
	}

	int getShadowDy() {
		return shadowDy;
	}

	int getShadowRadius() {
		return shadowRadius;
	}

	/**
	 * The room the shadow takes on each side of the view's content: radius plus offset.
	 */
	public int getShadowOffset() {
		return shadowRadius + shadowDy;
	}
}
