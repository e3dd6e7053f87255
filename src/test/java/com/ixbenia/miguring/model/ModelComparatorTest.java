/*
 * Checks the sort order of two comparators. LastModifiedFileComparator orders files oldest first
 * by modification time. CallLogAndMessageComparator orders a mixed list of call-log and message
 * models newest first, reading each model's own time field, including an order time held as a
 * string.
 */
package com.ixbenia.miguring.model;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertSame;

import com.ixbenia.miguring.util.CallLogAndMessageComparator;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class ModelComparatorTest {
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	/** The cache cleaners delete from the front, so the oldest file must come first. */
	@Test
	public void oldestFileFirst() throws Exception {
		// The creation order c, a, b differs from both the name order and the expected result, so
		// neither could make the test pass by accident.
		File newest = folder.newFile("c");
		File oldest = folder.newFile("a");
		File middle = folder.newFile("b");
		oldest.setLastModified(1000000000000L);
		middle.setLastModified(1500000000000L);
		newest.setLastModified(1600000000000L);
		File[] files = {newest, oldest, middle};

		Arrays.sort(files, new LastModifiedFileComparator());

		assertArrayEquals(new File[]{oldest, middle, newest}, files);
	}

	/** Call logs and messages mix newest first by the times the models carry. */
	@Test
	public void callLogsAndMessagesNewestFirst() {
		CallLogRecord call = new CallLogRecord();
		call.setDateMill(3000L);
		MessageComment comment = new MessageComment();
		comment.setCreateTime(5000L);
		MessageOrder order = new MessageOrder();
		// The order time is a string; ranking it between 5000 and 3000 shows the comparator
		// compares it as a number alongside the long times.
		order.setOrderTime("4000");
		MessageLikeUserRecord like = new MessageLikeUserRecord();
		like.setCreateTime(1000L);
		// The input order is shuffled relative to the expected 5000, 4000, 3000, 1000.
		List<Object> items = new ArrayList<Object>(Arrays.asList(like, call, order, comment));

		Collections.sort(items, new CallLogAndMessageComparator());

		assertSame(comment, items.get(0));
		assertSame(order, items.get(1));
		assertSame(call, items.get(2));
		assertSame(like, items.get(3));
	}
}
