/*
 * Constants for file download: a default root folder, a test root folder and a download buffer
 * size of 2 * 1024 = 2048.
 */
package com.ixbenia.miguring.share.download.util;

public interface Constants {
	String DEFAULT_ROOT_FILE_PATH = "files";
	String TEST_ROOT_FILE_PATH = "/Users/devuser/tp/service_file";
	int DOWN_BUFFER_SIZE = 2 * 1024;
}
