/*
 * Allocates a direct ByteBuffer of the given byte size in little-endian order for audio data.
 */
package com.ixbenia.miguring.util;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public class BufferUtils {
	  public static ByteBuffer allocateAudioBuffer(int bufferSize)
		{
		  ByteBuffer buffer=ByteBuffer.allocateDirect(bufferSize);
		  buffer.order(ByteOrder.LITTLE_ENDIAN);
		  return buffer;
		}
}
