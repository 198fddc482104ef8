/*
 * Checks that CodeGen turns a quadruple file into MIPS text with CRLF line ends: the first two
 * lines are left out of the output, and only the two = quadruples produce code.
 */
package bit.minisys.minicc.codegen;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class CodeGenTest {
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();
	
	@Test
	public void generatesOnlyAssignments() throws Exception {
		File in = folder.newFile("test.y");
		File out = new File(folder.getRoot(), "test.asm");
		// Each quadruple is written as number(op,arg1,arg2,result); the + quadruple gives no code,
		// and a appears once in .data although it is assigned twice.
		Files.writeString(in.toPath(), "header\nheader\n1(=,5,/,a)\n2(+,a,1,t)\n3(=,7,/,a)\n");
		
		new CodeGen(in.getPath()).generate(out.getPath());
		
		assertEquals(".data\r\na: .word\r\n"
				+ ".text\r\n.globl main\r\nmain:\r\n"
				+ "	la $a0, a\r\n	li $v0, 5\r\n	sw $v0, 0($a0)\r\n"
				+ "	la $a0, a\r\n	li $v0, 7\r\n	sw $v0, 0($a0)\r\n", Files.readString(out.toPath()));
	}
	
}
