package com.lanleria.security;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;

public class DesCipherTest
{
	// FIPS 46-3 worked example, through the code's own key schedule and block function
	@Test
	public void knownAnswerBlock()
	{
		long block[] = new long[2];
		DesCipher.setKey(DesCipher.fromHex("133457799bbcdff1"));
		DesCipher.packBlock(DesCipher.fromHex("0123456789abcdef").toCharArray(), block);
		DesCipher.cryptBlock(block, DesCipher.encryptKeys);
		String cipher = DesCipher.unpackBlock(block, "");
		assertEquals("85e813540f0ab405", DesCipher.toHex(cipher, 8));

		DesCipher.packBlock(cipher.toCharArray(), block);
		DesCipher.cryptBlock(block, DesCipher.decryptKeys);
		assertEquals("0123456789abcdef", DesCipher.toHex(DesCipher.unpackBlock(block, ""), 8));
	}

	@Test
	public void taggedPair()
	{
		// A fixed expected string holds only while the same text always encodes to the same
		// output.
		assertEquals("67da98547cee0077d8950616247f9fd6", DesCipher.encodeTagged("hello"));
		assertEquals("hello", DesCipher.decodeTagged("67da98547cee0077d8950616247f9fd6"));
		assertEquals("h\u00e9llo \u20ac", DesCipher.decodeTagged(DesCipher.encodeTagged("h\u00e9llo \u20ac")));
		// the cut is at the tag alone: empty text, a '|' and a leading space come back whole
		assertEquals("", DesCipher.decodeTagged(DesCipher.encodeTagged("")));
		assertEquals(" a|b", DesCipher.decodeTagged(DesCipher.encodeTagged(" a|b")));
	}

	// calls from several threads share the static key schedules
	@Test
	public void taggedPairAcrossThreads() throws InterruptedException
	{
		// A one-element array lets the lambdas add to a count; the lock keeps concurrent
		// increments from being lost.
		int wrong[] = new int[1];
		Thread threads[] = new Thread[4];
		for (int t = 0; t < threads.length; t++)
		{
			threads[t] = new Thread(() -> {
				for (int i = 0; i < 2000; i++)
					if (!"67da98547cee0077d8950616247f9fd6".equals(DesCipher.encodeTagged("hello")))
						synchronized (wrong) { wrong[0]++; }
			});
			threads[t].start();
		}
		for (Thread thread : threads)
			thread.join();
		assertEquals(0, wrong[0]);
	}

	// last piece of 2 characters: the second half of that block must be zero padding
	@Test
	public void untaggedPair()
	{
		// Ten characters come back as 24: com_Decode keeps the fourteen trailing NULs, while
		// decodeTagged returns the text exactly.
		assertEquals("abcdefghij" + "\0".repeat(14), DesCipher.com_Decode(DesCipher.com_Encode("abcdefghij")));
	}

	@Test
	public void latin1Pair()
	{
		// "é" becomes its two UTF-8 bytes, 0xC3 and 0xA9, each held as one char.
		assertEquals("\u00c3\u00a9", DesCipher.toLatin1("\u00e9"));
		assertEquals("\u00e9", DesCipher.fromLatin1("\u00c3\u00a9"));
		assertNull(DesCipher.toLatin1(null));
	}
}
