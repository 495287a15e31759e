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
		assertEquals("67da98547cee0077d8950616247f9fd6", DesCipher.encodeTagged("hello"));
		assertEquals("hello", DesCipher.decodeTagged("67da98547cee0077d8950616247f9fd6"));
		assertEquals("h\u00e9llo \u20ac", DesCipher.decodeTagged(DesCipher.encodeTagged("h\u00e9llo \u20ac")));
	}

	// last piece of 2 characters: the second half of that block must be zero padding
	@Test
	public void untaggedPair()
	{
		assertEquals("abcdefghij" + "\0".repeat(14), DesCipher.com_Decode(DesCipher.com_Encode("abcdefghij")));
	}

	@Test
	public void latin1Pair()
	{
		assertEquals("\u00c3\u00a9", DesCipher.toLatin1("\u00e9"));
		assertEquals("\u00e9", DesCipher.fromLatin1("\u00c3\u00a9"));
		assertNull(DesCipher.toLatin1(null));
	}
}
