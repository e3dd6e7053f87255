/*
 * Instrumentation test case that declares a single test method, testAdd.
 */
package com.ixbenia.miguring.test;

import android.test.InstrumentationTestCase;

public class LMNetworkServiceTest extends InstrumentationTestCase {
    public void testAdd() throws Exception {
    }
}
