// Stand-in for the MIGU voice-ads SDK (not served by any registry): an ad size.
package com.zendarel.voiceads;

public class MIGUAdSize {

	public static final MIGUAdSize FULLSCREEN = new MIGUAdSize(-1, -1);

	private int width;
	private int height;

	public MIGUAdSize(int width, int height) {
		this.width = width;
		this.height = height;
	}

	public int getWidth() {
		return width;
	}

	public int getHeight() {
		return height;
	}

	public boolean isSizeValid(MIGUAdSize size) {
		return size != null && width == size.width && height == size.height;
	}
}
