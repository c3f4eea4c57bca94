/*
 * Checks that Md5Utils.md5 returns the lowercase hex digest of a known input.
 */
package com.miridor.core;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class Md5UtilsTest {
	@Test
	public void md5IsLowerHexWithLeadingZeros() {
		assertEquals("900150983cd24fb0d6963f7d28e17f72", Md5Utils.md5("abc"));
	}
}
