/*
 * Encrypts and decrypts strings with a 16-round Feistel block cipher over 64-bit blocks,
 * structured like DES, and carries the ciphertext as lowercase hex. An encode call first turns the
 * text into UTF-8 bytes held one per char. It then derives encrypt and decrypt round keys from a
 * fixed text key and encrypts eight bytes at a time, ending with one fully zero block, before
 * hex-encoding the result; decoding runs the same path in reverse. Key derivation passes through
 * the shared scratchKeys buffer into the static encryptKeys and decryptKeys arrays, so setKey must
 * run before any block is processed. This shared static state is why the public methods are
 * synchronized.
 */
package com.lanleria.security;

import java.io.UnsupportedEncodingException;

public class DesCipher
{

	/**
	 * Selects the subkey order in computeKeySchedule; decryption reverses the round order so
	 * cryptBlock can serve both directions unchanged.
	 */
	static final short ENCRYPT_MODE = 0;
	static final short DECRYPT_MODE = 1;

	/**
	 * Staging buffer: packSubkeys writes each finished schedule here and loadScratch copies it
	 * out, so one schedule must be copied away before the next is computed.
	 */
	static long[] scratchKeys = new long[32];
	/**
	 * Packed round keys, two words per round for 16 rounds; each iteration of the cryptBlock loop
	 * consumes four of them in order.
	 */
	static long[] encryptKeys = new long[32];
	/**
	 * Filled by deriveKeys with the subkey pairs in reverse round order and read by decryptBlocks.
	 */
	static long[] decryptKeys = new long[32];
	
	/**
	 * Picks a key byte's bits from most significant (index 0) to least significant (index 7).
	 */
	static short bitMasks[] = { 0x80, 0x40, 0x20, 0x10, 0x08, 0x04, 0x02, 0x01 };	
	/**
	 * Entry j sets bit 23-j, so subkey bit j of a 24-bit half is placed most-significant first.
	 */
	static long keyBitValues[] = {
		0x800000L, 0x400000L, 0x200000L, 0x100000L, 0x080000L, 0x040000L, 0x020000L, 0x010000L,
		0x008000L, 0x004000L, 0x002000L, 0x001000L, 0x000800L, 0x000400L, 0x000200L, 0x000100L,
		0x000080L, 0x000040L, 0x000020L, 0x000010L, 0x000008L, 0x000004L, 0x000002L, 0x000001L };
	
	/**
	 * Each entry k names key bit k, read from char k>>3 with mask bitMasks[k&7]; for example 56
	 * reads the top bit of the eighth char. No entry has k&7 equal to 7, so the lowest bit of each
	 * key byte never affects the schedule, and only the first eight chars are read.
	 */
	static char permutedChoice1[] = {
		56, 48, 40, 32, 24, 16, 8, 0, 57, 49, 41, 33, 25, 17,
		9, 1, 58, 50, 42, 34, 26, 18, 10, 2, 59, 51, 43, 35,
		62, 54, 46, 38, 30, 22, 14, 6, 61, 53, 45, 37, 29, 21,
		13, 5, 60, 52, 44, 36, 28, 20, 12, 4, 27, 19, 11, 3 };
	/**
	 * Indices into the rotated 56-bit key: the first 24 are all below 28 and fill the first subkey
	 * word from the left half, while the last 24 are 28 or more and fill the second word from the
	 * right half.
	 */
	static char permutedChoice2[] = {
		13, 16, 10, 23, 0, 4, 2, 27, 14, 5, 20, 9,
		22, 18, 11, 3, 25, 7, 15, 6, 26, 19, 12, 1,
		40, 51, 30, 36, 46, 54, 29, 39, 50, 44, 32, 47,
		43, 48, 38, 55, 33, 52, 45, 41, 49, 35, 28, 31 };	
	/**
	 * Cumulative rotation for each round, because computeKeySchedule rotates the original halves
	 * every time; the final 28 is a full turn, so round 16 uses the unrotated halves.
	 */
	static char keyShifts[] = { 1, 2, 4, 6, 8, 10, 12, 14, 15, 17, 19, 21, 23, 25, 27, 28 };
	
	// Data tables	
	static long sBox1[] = {
		0x01010400L, 0x00000000L, 0x00010000L, 0x01010404L, 0x01010004L, 0x00010404L, 0x00000004L, 0x00010000L,
		0x00000400L, 0x01010400L, 0x01010404L, 0x00000400L, 0x01000404L, 0x01010004L, 0x01000000L, 0x00000004L,
		0x00000404L, 0x01000400L, 0x01000400L, 0x00010400L, 0x00010400L, 0x01010000L, 0x01010000L, 0x01000404L,
		0x00010004L, 0x01000004L, 0x01000004L, 0x00010004L, 0x00000000L, 0x00000404L, 0x00010404L, 0x01000000L,
		0x00010000L, 0x01010404L, 0x00000004L, 0x01010000L, 0x01010400L, 0x01000000L, 0x01000000L, 0x00000400L,
		0x01010004L, 0x00010000L, 0x00010400L, 0x01000004L, 0x00000400L, 0x00000004L, 0x01000404L, 0x00010404L,
		0x01010404L, 0x00010004L, 0x01010000L, 0x01000404L, 0x01000004L, 0x00000404L, 0x00010404L, 0x01010400L,
		0x00000404L, 0x01000400L, 0x01000400L, 0x00000000L, 0x00010004L, 0x00010400L, 0x00000000L, 0x01010004L };
	static long sBox2[] = {
		0x80108020L, 0x80008000L, 0x00008000L, 0x00108020L, 0x00100000L, 0x00000020L, 0x80100020L, 0x80008020L,
		0x80000020L, 0x80108020L, 0x80108000L, 0x80000000L, 0x80008000L, 0x00100000L, 0x00000020L, 0x80100020L,
		0x00108000L, 0x00100020L, 0x80008020L, 0x00000000L, 0x80000000L, 0x00008000L, 0x00108020L, 0x80100000L,
		0x00100020L, 0x80000020L, 0x00000000L, 0x00108000L, 0x00008020L, 0x80108000L, 0x80100000L, 0x00008020L,
		0x00000000L, 0x00108020L, 0x80100020L, 0x00100000L, 0x80008020L, 0x80100000L, 0x80108000L, 0x00008000L,
		0x80100000L, 0x80008000L, 0x00000020L, 0x80108020L, 0x00108020L, 0x00000020L, 0x00008000L, 0x80000000L,
		0x00008020L, 0x80108000L, 0x00100000L, 0x80000020L, 0x00100020L, 0x80008020L, 0x80000020L, 0x00100020L,
		0x00108000L, 0x00000000L, 0x80008000L, 0x00008020L, 0x80000000L, 0x80100020L, 0x80108020L, 0x00108000L };
	static long sBox3[] = {
		0x00000208L, 0x08020200L, 0x00000000L, 0x08020008L, 0x08000200L, 0x00000000L, 0x00020208L, 0x08000200L,
		0x00020008L, 0x08000008L, 0x08000008L, 0x00020000L, 0x08020208L, 0x00020008L, 0x08020000L, 0x00000208L,
		0x08000000L, 0x00000008L, 0x08020200L, 0x00000200L, 0x00020200L, 0x08020000L, 0x08020008L, 0x00020208L,
		0x08000208L, 0x00020200L, 0x00020000L, 0x08000208L, 0x00000008L, 0x08020208L, 0x00000200L, 0x08000000L,
		0x08020200L, 0x08000000L, 0x00020008L, 0x00000208L, 0x00020000L, 0x08020200L, 0x08000200L, 0x00000000L,
		0x00000200L, 0x00020008L, 0x08020208L, 0x08000200L, 0x08000008L, 0x00000200L, 0x00000000L, 0x08020008L,
		0x08000208L, 0x00020000L, 0x08000000L, 0x08020208L, 0x00000008L, 0x00020208L, 0x00020200L, 0x08000008L,
		0x08020000L, 0x08000208L, 0x00000208L, 0x08020000L, 0x00020208L, 0x00000008L, 0x08020008L, 0x00020200L };
	static long sBox4[] = {
		0x00802001L, 0x00002081L, 0x00002081L, 0x00000080L, 0x00802080L, 0x00800081L, 0x00800001L, 0x00002001L,
		0x00000000L, 0x00802000L, 0x00802000L, 0x00802081L, 0x00000081L, 0x00000000L, 0x00800080L, 0x00800001L,
		0x00000001L, 0x00002000L, 0x00800000L, 0x00802001L, 0x00000080L, 0x00800000L, 0x00002001L, 0x00002080L,
		0x00800081L, 0x00000001L, 0x00002080L, 0x00800080L, 0x00002000L, 0x00802080L, 0x00802081L, 0x00000081L,
		0x00800080L, 0x00800001L, 0x00802000L, 0x00802081L, 0x00000081L, 0x00000000L, 0x00000000L, 0x00802000L,
		0x00002080L, 0x00800080L, 0x00800081L, 0x00000001L, 0x00802001L, 0x00002081L, 0x00002081L, 0x00000080L,
		0x00802081L, 0x00000081L, 0x00000001L, 0x00002000L, 0x00800001L, 0x00002001L, 0x00802080L, 0x00800081L,
		0x00002001L, 0x00002080L, 0x00800000L, 0x00802001L, 0x00000080L, 0x00800000L, 0x00002000L, 0x00802080L };
	static long sBox5[] = {
		0x00000100L, 0x02080100L, 0x02080000L, 0x42000100L, 0x00080000L, 0x00000100L, 0x40000000L, 0x02080000L,
		0x40080100L, 0x00080000L, 0x02000100L, 0x40080100L, 0x42000100L, 0x42080000L, 0x00080100L, 0x40000000L,
		0x02000000L, 0x40080000L, 0x40080000L, 0x00000000L, 0x40000100L, 0x42080100L, 0x42080100L, 0x02000100L,
		0x42080000L, 0x40000100L, 0x00000000L, 0x42000000L, 0x02080100L, 0x02000000L, 0x42000000L, 0x00080100L,
		0x00080000L, 0x42000100L, 0x00000100L, 0x02000000L, 0x40000000L, 0x02080000L, 0x42000100L, 0x40080100L,
		0x02000100L, 0x40000000L, 0x42080000L, 0x02080100L, 0x40080100L, 0x00000100L, 0x02000000L, 0x42080000L,
		0x42080100L, 0x00080100L, 0x42000000L, 0x42080100L, 0x02080000L, 0x00000000L, 0x40080000L, 0x42000000L,
		0x00080100L, 0x02000100L, 0x40000100L, 0x00080000L, 0x00000000L, 0x40080000L, 0x02080100L, 0x40000100L };
	static long sBox6[] = {
		0x20000010L, 0x20400000L, 0x00004000L, 0x20404010L, 0x20400000L, 0x00000010L, 0x20404010L, 0x00400000L,
		0x20004000L, 0x00404010L, 0x00400000L, 0x20000010L, 0x00400010L, 0x20004000L, 0x20000000L, 0x00004010L,
		0x00000000L, 0x00400010L, 0x20004010L, 0x00004000L, 0x00404000L, 0x20004010L, 0x00000010L, 0x20400010L,
		0x20400010L, 0x00000000L, 0x00404010L, 0x20404000L, 0x00004010L, 0x00404000L, 0x20404000L, 0x20000000L,
		0x20004000L, 0x00000010L, 0x20400010L, 0x00404000L, 0x20404010L, 0x00400000L, 0x00004010L, 0x20000010L,
		0x00400000L, 0x20004000L, 0x20000000L, 0x00004010L, 0x20000010L, 0x20404010L, 0x00404000L, 0x20400000L,
		0x00404010L, 0x20404000L, 0x00000000L, 0x20400010L, 0x00000010L, 0x00004000L, 0x20400000L, 0x00404010L,
		0x00004000L, 0x00400010L, 0x20004010L, 0x00000000L, 0x20404000L, 0x20000000L, 0x00400010L, 0x20004010L };
	static long sBox7[] = {
		0x00200000L, 0x04200002L, 0x04000802L, 0x00000000L, 0x00000800L, 0x04000802L, 0x00200802L, 0x04200800L,
		0x04200802L, 0x00200000L, 0x00000000L, 0x04000002L, 0x00000002L, 0x04000000L, 0x04200002L, 0x00000802L,
		0x04000800L, 0x00200802L, 0x00200002L, 0x04000800L, 0x04000002L, 0x04200000L, 0x04200800L, 0x00200002L,
		0x04200000L, 0x00000800L, 0x00000802L, 0x04200802L, 0x00200800L, 0x00000002L, 0x04000000L, 0x00200800L,
		0x04000000L, 0x00200800L, 0x00200000L, 0x04000802L, 0x04000802L, 0x04200002L, 0x04200002L, 0x00000002L,
		0x00200002L, 0x04000000L, 0x04000800L, 0x00200000L, 0x04200800L, 0x00000802L, 0x00200802L, 0x04200800L,
		0x00000802L, 0x04000002L, 0x04200802L, 0x04200000L, 0x00200800L, 0x00000000L, 0x00000002L, 0x04200802L,
		0x00000000L, 0x00200802L, 0x04200000L, 0x00000800L, 0x04000002L, 0x04000800L, 0x00000800L, 0x00200002L };
	static long sBox8[] = {
		0x10001040L, 0x00001000L, 0x00040000L, 0x10041040L, 0x10000000L, 0x10001040L, 0x00000040L, 0x10000000L,
		0x00040040L, 0x10040000L, 0x10041040L, 0x00041000L, 0x10041000L, 0x00041040L, 0x00001000L, 0x00000040L,
		0x10040000L, 0x10000040L, 0x10001000L, 0x00001040L, 0x00041000L, 0x00040040L, 0x10040040L, 0x10041000L,
		0x00001040L, 0x00000000L, 0x00000000L, 0x10040040L, 0x10000040L, 0x10001000L, 0x00041040L, 0x00040000L,
		0x00041040L, 0x00040000L, 0x10041000L, 0x00001000L, 0x00000040L, 0x10040040L, 0x00001000L, 0x00041040L,
		0x10001000L, 0x00000040L, 0x10000040L, 0x10040000L, 0x10040040L, 0x10000000L, 0x00040000L, 0x10001040L,
		0x00000000L, 0x10041040L, 0x00040040L, 0x10000040L, 0x10040000L, 0x10001000L, 0x10001040L, 0x00000000L,
		0x10041040L, 0x00041000L, 0x00041000L, 0x00001040L, 0x00001040L, 0x00040040L, 0x10000000L, 0x10041000L };

	/**
	 * Builds both schedules from the same key: the encrypt one into the given array and the
	 * decrypt one into decryptKeys. Each computeKeySchedule call overwrites scratchKeys, so the
	 * loadScratch after it must come before the next call.
	 */
	static void deriveKeys(long keySchedule[], String textKey)
	{
		computeKeySchedule(textKey, ENCRYPT_MODE);
		loadScratch(keySchedule);
		computeKeySchedule(textKey, DECRYPT_MODE);
		loadScratch(decryptKeys);
	}

    /**
     * Must run before encrypt or decrypt, since both read the static schedules it fills.
     */
    static void setKey(String textKey)
	{
		deriveKeys(encryptKeys, textKey);
	}


	// Generates the key schedule for the given key and mode
	// and stores it in the scratch key storage.

	static void computeKeySchedule(String key, short keyMode)
	{
		int		i, j, k; 				// Loop counters
		int     cd_id, ip, itera, kid;	// Loop counters
		char	lkey[] = new char[56];	// Permuted key bits
		char	rkey[] = new char[56];	// Rotated key bits
		long	newKey[] = new long[32];// The scratch key schedule
	
		// Only chars 0 to 7 are indexed, via k>>3 with k at most 63; a key shorter than eight
		// chars throws ArrayIndexOutOfBoundsException, and each char's bits above its low byte are
		// ignored by the masks.
		char mkey[] = key.toCharArray();	// Convert key to an array
	
		// Permute the key bits
		for (j = 0; j < 56; ++j)
		{
			k = permutedChoice1[j];
			// Stores each selected key bit as 0 or 1 so the rotation below can move single bits by
			// index.
			if ((mkey[k >> 3] & bitMasks[k&7]) == 0)
				lkey[j] = 0;
			else
				lkey[j] = 1;
		}
	
		// Generate 16 key schedule groups
		for (itera = 0; itera < 16; ++itera)
		{
			// Subkey pair index, in reverse order when decrypting
			i = (keyMode == DECRYPT_MODE) ? (15 - itera) << 1 : (itera<<1); 
			// The subkey pair occupies slots i and i+1; when decrypting, round 0 writes slots 30
			// and 31, and itera 2 gives i = 26.
			kid = i + 1;
			// Initialize two sub keys
			newKey[kid] = newKey[i] = (long) 0;
	
			// Rotate both key halves by this round's shift
			for (j = 0; j < 28; ++j)
			{
				// Rotates the left half left by the cumulative shift, wrapping within bits 0 to
				// 27; with shift 4, rkey[0] = lkey[4] and rkey[27] = lkey[3].
				ip = j + keyShifts[itera];
				if (ip < 28)				
					rkey[j] = lkey[ip];
				else
					rkey[j] = lkey[ip-28];				
			}
            for (j = 28; j < 56; ++j)
			{
				// Same rotation for the right half, wrapping within 28 to 55: with shift 4, j = 55
				// gives ip = 59 and takes lkey[31].
				ip = j + keyShifts[itera];
				if (ip < 56)				
					rkey[j] = lkey[ip];
				else
					rkey[j] = lkey[ip-28];				
			}
	
			// Select the subkey bits
			for (j = 0; j < 24; ++j)
			{
				
				// Fills the two 24-bit subkey words from the first and last 24 permutedChoice2
				// entries respectively.
				if (rkey[permutedChoice2[j]] != 0)
					newKey[i] |= keyBitValues[j];

				if (rkey[permutedChoice2[j + 24]] != 0)
					newKey[kid] |= keyBitValues[j];
			}
		}
		// The raw pairs still need regrouping into the 6-bit layout that cryptBlock indexes.
		packSubkeys(newKey);	// Pack the key schedule		
	}	

	// Packs the raw subkey pairs into the round key layout used by cryptBlock().
	static void packSubkeys(long newKey[])
	{
		long	scratchScheduler[] = new long[32];
		int		i, j, k; 

		j = k = 0;
		// Each pass takes the pair (2i, 2i+1) and emits two words at j and j+1. Writing newKey[i]
		// never clobbers a pair still to be read, since that index was already consumed at an
		// earlier or the same step.
		for (i = 0; i < 16; ++i)
		{
			newKey[i] = newKey[k++];
			scratchScheduler[j] = newKey[i];
			// The first word holds the 6-bit groups at bits 18-23 and 6-11 of each half, placed at
			// bits 24-29, 16-21, 8-13 and 0-5 so cryptBlock can pick each one with a shift and
			// 0x3f.
			scratchScheduler[j] &= (long) 0x00fc0000; scratchScheduler[j] <<= 6;
			scratchScheduler[j] |= (long) (newKey[i] & (long) 0x00000fc0) << 10;
			scratchScheduler[j] |= (long) (newKey[k] & (long) 0x00fc0000) >> 10;
			scratchScheduler[j++] |= (long) (newKey[k] & (long) 0x00000fc0) >> 6;
			// The second word takes the other two groups of each half, bits 12-17 and 0-5, into
			// the same four byte slots.
			scratchScheduler[j] = (long) newKey[i] & (long) 0x0003f000; scratchScheduler[j] <<= 12;
			scratchScheduler[j] |= (long) (newKey[i] & (long) 0x0000003f) << 16;
			scratchScheduler[j] |= (long) (newKey[k] & (long) 0x0003f000) >> 4;
			scratchScheduler[j++] |= (long) (newKey[k++] & (long) 0x0000003f);
		}
		// Publishes the result to scratchKeys, where loadScratch picks it up.
		storeScratch(scratchScheduler);
	}

	// Copies a key scheduler into the scratch key storage array.
	// Called by packSubkeys()
	static void storeScratch(long scheduler[])
	{
	  for (int i=0; i < 32; ++i)
		scratchKeys[i] = scheduler[i];
	}

	// Copies a key scheduler from the scratch key storage array.
	// Called by deriveKeys()
	static void loadScratch(long scheduler[])
	{
	  for (int i=0; i < 32; ++i)
		scheduler[i] = scratchKeys[i];
	}

	// Performs the actual encoding or decoding according to
	// the scheduler key.
	static void cryptBlock(long block[], long scheduler[]) 
	{
		long	right, left, work, fval;
		int		j;

		// Permute array
		left = block[0]; right = block[1];

		// Initial permutation done as swap steps: each step exchanges the masked bits between the
		// halves at the given shift distance, and the same steps are undone in reverse order after
		// the rounds.
		work = ((left >> 4) ^ right) & 0x0f0f0f0f;
		right ^= work;
		left ^= (work << 4);
		
		work = ((left >> 16) ^ right) & 0x0000ffff;
		right ^= work; 
		left ^= (work << 16);
		
		work = ((right >> 2) ^ left) & 0x33333333;
		left ^= work;
		right ^= work << 2;

		work = ((right >> 8) ^ left) & 0x00ff00ff;
		left ^= work;
		right ^= (work << 8);
		// Rotates left by one bit within 32 bits; the mask drops the bit that the long shift
		// pushes above bit 31.
		right = ((right << 1) | ((right >> 31) & 1)) & 0xffffffffL;
		
		// The mask is a long literal because the int 0xaaaaaaaa is negative and would widen with
		// all upper 32 bits set.
		work = (left ^ right) & 0xaaaaaaaaL;
		left ^= work;
		right ^= work;
		left = ((left << 1) | ((left >> 31) & 1)) & 0xffffffffL;
		
		// Encode or decode, depending on scheduler
		j = 0;
		// Each iteration runs two rounds, first updating left from right and then right from left,
		// and uses four schedule words, so the 8 iterations consume all 32.
		for (int i = 0; i < 8; ++i)
		{
			// Rotating right by 4 lines up the 6-bit groups for the odd-numbered boxes, whose
			// lookups are combined with OR. Bits moved above bit 31 are never read, since the
			// highest group taken is bits 24 to 29.
			work = ((right << 28) | (right >> 4)) ^ scheduler[j++];
			fval = sBox7[(int) (work & 0x0000003f)]
				 | sBox5[(int) ((work >> 8) & 0x0000003f)]
				 | sBox3[(int) ((work >> 16) & 0x0000003f)]
				 | sBox1[(int) ((work >> 24) & 0x0000003f)];
			// The unrotated half, XORed with the second word of the pair, feeds the even-numbered
			// boxes.
			work = right ^ scheduler[j++];
			left ^= fval
				  | sBox8[(int) (work & 0x0000003f)]
			      | sBox6[(int) ((work >> 8) & 0x0000003f)]
			   	  | sBox4[(int) ((work >> 16) & 0x0000003f)]
			   	  | sBox2[(int) ((work >> 24) & 0x0000003f)];

			work = ((left << 28) | (left >> 4)) ^ scheduler[j++];
			fval = sBox7[(int) (work & 0x0000003f)]
				 | sBox5[(int) ((work >> 8) & 0x0000003f)]
				 | sBox3[(int) ((work >> 16) & 0x0000003f)]
				 | sBox1[(int) ((work >> 24) & 0x0000003f)];
			work = left ^ scheduler[j++];
			right ^= fval
				   | sBox8[(int) (work & 0x0000003f)]
				   | sBox6[(int) ((work >> 8) & 0x0000003f)]
				   | sBox4[(int) ((work >> 16) & 0x0000003f)]
				   | sBox2[(int) ((work >> 24) & 0x0000003f)];
		}

		// Unpermute array
		right = (right << 31) | (right >> 1);
		// Undoes the one-bit rotations and then the swap steps, in reverse order of the initial
		// permutation.
		work = (left ^ right) & 0xaaaaaaaaL;
		left ^= work;
		right ^= work;
		left = (left << 31) | (left >> 1);
		work = ((left >> 8) ^ right) & 0xff00ff;
		right ^= work;
		left ^= work << 8;
		work = ((left >> 2) ^ right) & 0x33333333;
		right ^= work;
		left ^= work << 2;
		work = ((right >> 16) ^ left) & 0x0000ffff;
		left ^= work;
		right ^= (work << 16);
		work = ((right >> 4) ^ left) & 0x0f0f0f0f;
		left ^= work;
		right ^= (work << 4);
	
		// Writes the halves back in swapped order; with the schedule reversed, this lets a second
		// call undo the first.
		block[0] = right; block[1] = left;
	}

    // Packs up to 8 characters of the text, one byte each,
	// into the two slots of the passed array.
	static void packBlock(char text[], long block[])
	{
		int i;

		// If we have an empty block, don't bother
		if (text.length <= 0)
		{
			block[0] = 0; block[1] = 0;
		}
		else
		{
			i=0;
			block[1] = 0;
			// Bytes go in most significant first, the first four chars into block[0]. A shorter
			// text leaves the remaining low bytes zero, so "abc" gives block[0] = 0x61626300 and
			// block[1] = 0. Chars past the eighth are ignored, and only each char's low 8 bits are
			// kept.
			if (text.length > i) block[0] = ((long)(text[i++]&0xff)) << 24;
			if (text.length > i) block[0] |= ((long)(text[i++]&0xff)) << 16;
			if (text.length > i) block[0] |= ((long)(text[i++]&0xff)) << 8;
			if (text.length >i) block[0] |= ((long)(text[i++]&0xff));
		
			if (text.length > i) block[1] = ((long)(text[i++]&0xff)) << 24;
			if (text.length > i) block[1] |= ((long)(text[i++]&0xff)) << 16;
			if (text.length > i) block[1] |= ((long)(text[i++]&0xff)) << 8;
			if (text.length > i) block[1] |= ((long)(text[i]&0xff));
			
		}
	}


	// Reverses the process by which 8 characters are packed
	// into 2 longs, by ((long)(text[i]&0xff)) << 24, etc.
	static String unpackBlock(long block[], String text)
	{
		// The text argument is discarded; the result is always eight chars, each from 0 to 255, in
		// the order packBlock read them.
		text = "" + (char) ((block[0] >> 24) & 0xff); 
		text = text + (char) ((block[0] >> 16) & 0xff);
		text = text + (char) ((block[0] >> 8) & 0xff);
		text = text + (char) (block[0] & 0xff);
		text = text + (char) ((block[1] >> 24) & 0xff);
		text = text + (char) ((block[1] >> 16) & 0xff);
		text = text + (char) ((block[1] >> 8) & 0xff);
		text = text + (char) ((block[1]) & 0xff);

		return text;
	}

	// Repeatedly calls packBlock(), cryptBlock() and unpackBlock()
	// until all the text has been processed, using DECRYPT keys
	// to decrypt the blocks.
	static String decryptBlocks(String line, int count)
	{
		String message = "";
		long block[] = new long[2];
        int textLength, nextBlock;
        textLength = nextBlock = 0;
        message = new String();
		String text = "";
	
        // Convert text to a character array
		char cLine[] = line.toCharArray();
		// Counts the full 8-char blocks still in line. While it is positive, line holds at least
		// eight chars, so substring(8) below cannot go out of range.
		textLength = cLine.length/8;
	
        // Runs exactly count blocks whatever the text length, because once the text is used up
        // each pass packs an empty array and processes a zero block. For example, 12 chars with
        // count 3 give a full block, then 4 chars plus zero padding, then a zero block.
        for (int i=0; i < count; ++i)
        {
			packBlock(cLine, block);
			cryptBlock(block, decryptKeys);
			text = unpackBlock(block, String.valueOf(cLine));
			// substring
			if (textLength > 0)
			{
				line = line.substring(8);
				int lLine = line.length();				
				cLine = line.toCharArray();
			}
			else
            {	
				line = "";				
				cLine = line.toCharArray();
            }
            
			--textLength;        
			// The output is always 8 * count chars.
			message = message + text;
		}
        return message;
    }

    // Repeatedly calls packBlock(), cryptBlock() and unpackBlock()
	// until all the text has been processed, using ENCRYPT keys
	// to encrypt the blocks.
	static String encryptBlocks(String line, int count)
	{
		String message = "";
		long block[] = new long[2];
		int textLength, nextBlock;
		textLength = nextBlock = 0;
		message = new String();
		String text = "";
	
		// Convert text to a character array
		char cLine[] = line.toCharArray();
		// Same block walk as decryptBlocks, differing only in using encryptKeys.
		textLength = cLine.length/8;
	
		for (int i=0; i < count; ++i)
        {
			packBlock(cLine, block);
			cryptBlock(block, encryptKeys);
			text = unpackBlock(block, String.valueOf(cLine));
			// substring
			if (textLength > 0)
			{
				line = line.substring(8);
				int lLine = line.length();				
				cLine = line.toCharArray();
			}
			else
            {	
				line = "";				
				cLine = line.toCharArray();
            }
            
			--textLength;        
			message = message + text;
		}
        return message;  
	}

	/**
	 * size is the number of 8-char blocks, not a char count.
	 */
	static String encrypt(String text, int size)
	{
        String eString;
		eString = encryptBlocks(text, size);
		return eString;
	}

    /**
     * Writes two lowercase hex digits per char from its low 8 bits, so char 0xA9 gives a9. The
     * input from encrypt holds only values 0 to 255, so nothing is lost, and fromHex reads this
     * format back.
     */
    static String toHex(String text, int passLen)
    {
		int k=32;
      
        String textString = "";
        String entText = "";
        StringBuffer sb = new StringBuffer();

        String hexHolding = new String("0123456789abcdef");
        int hex;
      
        for (int i = 0; i < text.length(); i++)
        {
          char textSlot = text.charAt(i);   

          hex = ((textSlot & 0xF0) >>4);
          sb.append(hexHolding.charAt(hex));
          hex = (textSlot & 0x0F);
          sb.append(hexHolding.charAt(hex));
        }
      return sb.toString();
    }

	/**
	 * Appends '|' as an end marker so decodeTagged can cut off the padding. passes adds one block
	 * beyond the data: "abc|" is 4 chars, giving (4+7)/8+1 = 2 blocks and 32 hex digits. A null
	 * line is concatenated as the text null.
	 */
	public static synchronized String encodeTagged(String line)
	{
		String returnString;
		int lineCount, passes, stringLength;
		lineCount = 0;
		passes = stringLength = 0;
		
       	// Converting first makes every char a single UTF-8 byte, as packBlock keeps only 8 bits
       	// per char.
       	String cString=toLatin1(line + "|");

		String eKey = "PLACEHOLDER_SECRET_KEY_0";
        passes = ((cString.length()+8-1)/8)+1;
        stringLength = passes*8+1;

		line=cString;
		// Recomputes both static schedules on each call before any block is processed.
		setKey(eKey);

        returnString = toHex(encrypt(line, passes), 8*passes);

		int l=returnString.length();
		for(int i=0;i<2*passes-l;i++)
			returnString=returnString+"0";
		return returnString;
          
   	 }


	/**
	 * Same steps as encodeTagged without the end marker.
	 */
	public static synchronized String com_Encode(String text)
	{
		String returnString;
		int lineCount, passes, stringLength;
		lineCount = 0;
		passes = stringLength = 0;
		
       	String cString=toLatin1(text);

		String eKey = "PLACEHOLDER_SECRET_KEY_0";
        passes = ((cString.length()+8-1)/8)+1;
        stringLength = passes*8+1;

		text=cString;
		setKey(eKey);

        returnString = toHex(encrypt(text, passes), 8*passes);

		int l=returnString.length();
		for(int i=0;i<2*passes-l;i++)
			returnString=returnString+"0";
		return returnString;

	}

	/**
	 * Reads digit pairs high nibble first, so 4f gives 4*16+15 = 79. Any char outside 0-9 is taken
	 * as a lowercase a-f digit, so input must be in toHex's format, and an odd length throws
	 * StringIndexOutOfBoundsException on the second read.
	 */
	static String fromHex(String text)
	{
		int sPos, dPos, textLen, hex;
		String hexAdjusted = "";
		String returnString = "";
		sPos = dPos = textLen = hex = 0;
		textLen = text.length();

		// step through text string
		for (sPos = 0; sPos < textLen; ++sPos)
        {
            // step down and get byte out of text string
			hex = (int)((text.charAt(sPos) >= '0' && text.charAt(sPos) <= '9')?(text.charAt(sPos) - 48):(text.charAt(sPos) - 97)+10);
			hex = (hex * (int)16);
			// Moves to the low digit; the loop's own increment then steps past the pair.
			++sPos;
			hex = (hex + ((text.charAt(sPos) >= '0' && text.charAt(sPos) <= '9') ? (int)(text.charAt(sPos) - 48) : ((int)((text.charAt(sPos) - 97) + 10))));
			returnString =returnString + 	(char) hex;
        } 
          
      	return returnString;
    }

	public static synchronized String decodeTagged(String st)
	{
		String key;
		String returnString;
		int lineCount,passes, stringLength;
		lineCount = 0;
		passes = stringLength = 0;
		
		key = "PLACEHOLDER_SECRET_KEY_0";
		// This is the byte count divided by 8 and rounded up: 32 hex digits are 16 bytes, and
		// (15/8)+1 = 2 blocks.
		passes = (((st.length()/2)-1)/8)+1;
		stringLength = passes*8+1;
		String text= fromHex(st);
		

		setKey(key);
		returnString = fromLatin1(decrypt(text, passes));

		// The last '|' is the marker that encodeTagged appended, since the zero padding after it
		// decodes to NUL chars. Input with no '|' gives index -1, and substring then throws
		// StringIndexOutOfBoundsException.
		returnString=returnString.substring(0, returnString.lastIndexOf('|'));
		return returnString; 
	}

	/**
	 * Unlike decodeTagged, nothing is trimmed, so the result keeps the zero padding as trailing
	 * NUL chars.
	 */
	public static synchronized String com_Decode(String st)
	{
		String key;
		String returnString;
		int lineCount,passes, stringLength;
		lineCount = 0;
		passes = stringLength = 0;
		
		key = "PLACEHOLDER_SECRET_KEY_0";
		// An empty string gives (-1/8)+1 = 1 in integer division, so one zero block is still
		// decrypted.
		passes = (((st.length()/2)-1)/8)+1;
		stringLength = passes*8+1;
		String text= fromHex(st);
		

		setKey(key);
		returnString = fromLatin1(decrypt(text, passes));

		return returnString;
	}


	/**
	 * size counts 8-char blocks, matching what encrypt was given.
	 */
	static String decrypt(String line, int size)
	{
		String dString;
		dString = decryptBlocks(line, size);
		return dString;
	}


	// Converts a string from its 8859_1 Latin representation back to
    // the internal representation.
	public static synchronized String fromLatin1(String line)
	{
		String eString = null;
		if (line == null)
			return null;
		try {
			// Treats each char as one byte via ISO-8859-1 and decodes those bytes as UTF-8,
			// reversing toLatin1: the chars 0xC3 0xA9 become é. If a charset is unsupported, a
			// copy of the input is returned.
			eString = new String(line.getBytes("8859_1"),"UTF8");
		}
		catch (UnsupportedEncodingException uee) {eString = new String(line);}
		
        return eString;
	}

    // Converts a string from its internal representation to
	// its 8859_1 Latin representation.
	public static synchronized String toLatin1(String line)
	{
		String eString = null;
		if (line == null)
			return null;
		eString = new String(line);
		try {
			// Each UTF-8 byte becomes one char from 0 to 255, so é becomes the two chars 0xC3 and
			// 0xA9; on UnsupportedEncodingException a copy of the input is returned.
			eString = new String(line.getBytes("UTF8"),"8859_1");
		}
		catch (UnsupportedEncodingException uee) {eString = new String(line) ;}

		return eString;
	}



}
