/*
 * Pins down how MIPS names register numbers, how many registers the allocator may use, and which
 * registers need saving.
 */
package bit.minisys.minicc.codegen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class MIPSTest {
	
	@Test
	public void namesRegistersInEachRange() {
		MIPS mips = new MIPS();
		assertEquals("$v0", mips.getRegName(2));
		assertEquals("$a0", mips.getRegName(4));
		assertEquals("$a3", mips.getRegName(7));
		assertEquals("$t0", mips.getRegName(8));
		assertEquals("$t7", mips.getRegName(15));
		assertEquals("$s0", mips.getRegName(16));
		assertEquals("$s7", mips.getRegName(23));
		assertEquals("$t8", mips.getRegName(24));
		assertEquals("$t9", mips.getRegName(25));
		// Register 3 falls between $v0 and $a0 and gets no name, as do numbers below 2 or above
		// 25.
		assertEquals("UNKNOWN", mips.getRegName(3));
		assertEquals("UNKNOWN", mips.getRegName(26));
		assertEquals("UNKNOWN", mips.getRegName(-1));
	}
	
	@Test
	public void holdsBackSevenUnlessSavedUsable() {
		MIPS mips = new MIPS();
		// The default count is 11, and enabling savedUsable adds seven, giving 18.
		assertEquals(11, mips.getAvailableRegNum());
		mips.setSavedUsable(true);
		assertEquals(18, mips.getAvailableRegNum());
	}
	
	@Test
	public void needSaveOnlyForSixteenToTwentyThree() {
		MIPS mips = new MIPS();
		// needSave is true only from 16 to 23, the $s0 to $s7 range in getRegName; 15 ($t7) and 24
		// ($t8) are the numbers just outside it.
		assertFalse(mips.needSave(15));
		assertTrue(mips.needSave(16));
		assertTrue(mips.needSave(23));
		assertFalse(mips.needSave(24));
	}
	
}
