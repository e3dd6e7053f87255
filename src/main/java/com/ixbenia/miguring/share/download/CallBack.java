/*
 * Marker interface adding no members to java.util.Observer, so callbacks receive results through
 * Observer.update.
 */
package com.ixbenia.miguring.share.download;

import java.util.Observer;

public interface CallBack extends Observer {
}
