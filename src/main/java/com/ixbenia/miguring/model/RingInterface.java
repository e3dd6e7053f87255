/*
 * Declares three getters for a tone's name, singer name and listen URL; MusicBoxToneItemModel
 * implements them.
 */
package com.ixbenia.miguring.model;

public interface RingInterface {

	public String getToneName();

	public String getSingerName();

	public String getListenUrl();

}
