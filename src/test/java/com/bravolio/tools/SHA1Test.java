package com.bravolio.tools;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class SHA1Test {

	@Test
	public void digestIsLowerCaseHexOfSha1() throws Exception {
		assertEquals("a9993e364706816aba3e25717850c26c9cd0d89d",
				new SHA1().getDigestOfString("abc".getBytes("US-ASCII")));
	}
}
