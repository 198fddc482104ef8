/*
 * Checks scoped variables: pushTable opens a scope and addVarible returns a register number.
 * findSymbol finds the innermost declaration first and gives -1 for a name never added.
 */
package bit.minisys.minicc.codegen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import org.junit.Test;

public class SymbolTableStackTest {
	
	@Test
	public void innerScopeShadowsAndGivesRegistersBack() {
		SymbolTableStack stack = new SymbolTableStack();
		stack.pushTable();
		int outer = stack.addVarible("x");
		stack.pushTable();
		int inner = stack.addVarible("x");
		assertNotEquals(outer, inner);
		assertEquals(inner, (int) stack.findSymbol("x"));
		
		stack.popTable();
		assertEquals(outer, (int) stack.findSymbol("x"));
		// After popTable the inner x's register is free again, so the next new variable gets that
		// same number.
		assertEquals(inner, (int) stack.addVarible("y"));
	}
	
	@Test
	public void undeclaredNameIsMinusOne() {
		SymbolTableStack stack = new SymbolTableStack();
		stack.pushTable();
		stack.addVarible("x");
		assertEquals(-1, (int) stack.findSymbol("never"));
	}
	
}
