/*
 * Drives RegAlloc end to end: each test wraps a statement fragment in a program and a compound
 * statement, writes it as XML, and runs the allocator into a second file. It then flattens the
 * output tree and reads the reg attribute of chosen nodes. Expected registers are mostly compared
 * with each other. The fixed values are $v0 for a call, UNKNOWN for an undeclared name and null
 * for a callee name.
 */
package bit.minisys.minicc.codegen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

import org.dom4j.DocumentException;
import org.dom4j.Element;
import org.dom4j.io.SAXReader;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * RegAlloc's pool is static and shared by these runs, so registers are compared between nodes.
 */
public class RegAllocTest {
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();
	
	/**
	 * Both newFile calls create fresh, distinct files, so run can be called more than once in a
	 * test.
	 */
	private List<Element> run(String tree) throws Exception {
		File in = folder.newFile();
		File out = folder.newFile();
		Files.writeString(in.toPath(), "<TNT_PROGRAM name=\"program\"><TNT_CMPND_STMT name=\"compoundStatement\">"
				+ tree + "</TNT_CMPND_STMT></TNT_PROGRAM>");
		new RegAlloc().run(in.getPath(), out.getPath());
		List<Element> all = new ArrayList<Element>();
		flatten(new SAXReader().read(out).getRootElement(), all);
		return all;
	}
	
	/**
	 * The walk visits a parent before its children, and children left to right, so list order
	 * follows source order and get(0) is the first occurrence.
	 */
	private void flatten(Element element, List<Element> all) {
		all.add(element);
		for(Element child:element.elements()) {
			flatten(child, all);
		}
	}
	
	/**
	 * Collects reg from every element with this tag and name, in source order; an element without
	 * a reg attribute adds null.
	 */
	private List<String> regs(List<Element> all, String type, String name) {
		List<String> regs = new ArrayList<String>();
		for(Element element:all) {
			if(element.getName().equals(type) && element.attributeValue("name").equals(name))
				regs.add(element.attributeValue("reg"));
		}
		return regs;
	}
	
	/**
	 * Builds "int id" with an optional initializer; pass an empty string for none.
	 */
	private String declaration(String id, String init) {
		return "<TNT_DECL name=\"declaration\"><TNT_UNKNOWN name=\"int\"/><TNT_INIT_DECLR name=\"initDeclarator\">"
				+ "<TNT_DECLR name=\"declarator\"><TNT_ID name=\"" + id + "\"/></TNT_DECLR>"
				+ init + "</TNT_INIT_DECLR></TNT_DECL>";
	}
	
	@Test
	public void annotatesVariablesAssignmentsAndCalls() throws Exception {
		// int a = 1; int b; b = g(a) + a; x = 2;
		List<Element> all = run(declaration("a", "<TNT_INIT_NOML name=\"initializer\"><TNT_CONST name=\"1\"/></TNT_INIT_NOML>")
				+ declaration("b", "")
				+ "<TNT_ASNMT_EXP name=\"assignment\"><TNT_ID name=\"b\"/><TNT_ASNMT_OPRTR name=\"=\"/>"
				+ "<TNT_EXP name=\"expression\"><TNT_ADD_EXP name=\"additive\">"
				+ "<TNT_FUNC_CALL name=\"functionCall\"><TNT_ID name=\"g\"/><TNT_ID name=\"a\"/></TNT_FUNC_CALL>"
				+ "<TNT_UNKNOWN name=\"+\"/><TNT_ID name=\"a\"/></TNT_ADD_EXP></TNT_EXP></TNT_ASNMT_EXP>"
				+ "<TNT_ASNMT_EXP name=\"assignment\"><TNT_ID name=\"x\"/><TNT_ASNMT_OPRTR name=\"=\"/>"
				+ "<TNT_CONST name=\"2\"/></TNT_ASNMT_EXP>");
		
		List<String> a = regs(all, "TNT_ID", "a");
		List<String> b = regs(all, "TNT_ID", "b");
		// a appears in its declarator, as the call argument and as the right operand, and all
		// three carry one register.
		assertEquals(List.of(a.get(0), a.get(0), a.get(0)), a);
		assertEquals(List.of(b.get(0), b.get(0)), b);
		assertNotEquals(a.get(0), b.get(0));
		// The initializer takes a's register, and the expression and the sum take b's, so a value
		// is computed straight into its target variable.
		assertEquals(a.get(0), regs(all, "TNT_INIT_NOML", "initializer").get(0));
		assertEquals(b.get(0), regs(all, "TNT_EXP", "expression").get(0));
		assertEquals(b.get(0), regs(all, "TNT_ADD_EXP", "additive").get(0));
		// A call's value is in $v0, and the callee name gets no reg attribute at all.
		assertEquals("$v0", regs(all, "TNT_FUNC_CALL", "functionCall").get(0));
		assertNull(regs(all, "TNT_ID", "g").get(0));
		// x was never declared, so it gets UNKNOWN.
		assertEquals("UNKNOWN", regs(all, "TNT_ID", "x").get(0));
	}
	
	@Test
	public void innerBlockGivesRegisterBack() throws Exception {
		// { int c; } int d;
		List<Element> all = run("<TNT_CMPND_STMT name=\"compoundStatement\">" + declaration("c", "") + "</TNT_CMPND_STMT>"
				+ declaration("d", ""));
		
		// c's register comes back when the inner block closes, so d, declared next, gets the same
		// one.
		assertEquals(regs(all, "TNT_ID", "c"), regs(all, "TNT_ID", "d"));
	}
	
	@Test
	public void onlyTemporariesGoBackToThePool() throws Exception {
		// int a = 1; int b; b = (g(a)); int c = (a); int d = g(a); a * a; g(a * a); b = g(a * a) + (a); int e;
		String id = "<TNT_EXP name=\"expression\"><TNT_ID name=\"a\"/></TNT_EXP>";
		String call = "<TNT_FUNC_CALL name=\"functionCall\"><TNT_ID name=\"g\"/><TNT_ID name=\"a\"/></TNT_FUNC_CALL>";
		String square = "<TNT_MUL_EXP name=\"multiplicative\"><TNT_ID name=\"a\"/><TNT_UNKNOWN name=\"*\"/><TNT_ID name=\"a\"/></TNT_MUL_EXP>";
		String callSquare = "<TNT_FUNC_CALL name=\"functionCall\"><TNT_ID name=\"g\"/>" + square + "</TNT_FUNC_CALL>";
		String assign = "<TNT_ASNMT_EXP name=\"assignment\"><TNT_ID name=\"b\"/><TNT_ASNMT_OPRTR name=\"=\"/><TNT_EXP name=\"expression\">";
		List<Element> all = run(declaration("a", "<TNT_INIT_NOML name=\"initializer\"><TNT_CONST name=\"1\"/></TNT_INIT_NOML>")
				+ declaration("b", "") + assign + call + "</TNT_EXP></TNT_ASNMT_EXP>"
				+ declaration("c", "<TNT_INIT_NOML name=\"initializer\">" + id + "</TNT_INIT_NOML>")
				+ declaration("d", "<TNT_INIT_NOML name=\"initializer\">" + call + "</TNT_INIT_NOML>")
				+ "<TNT_EXP name=\"expression\">" + square + "</TNT_EXP>" + callSquare
				+ assign + "<TNT_ADD_EXP name=\"additive\">" + callSquare + "<TNT_UNKNOWN name=\"+\"/>" + id
				+ "</TNT_ADD_EXP></TNT_EXP></TNT_ASNMT_EXP>" + declaration("e", ""));
		
		// The five declared variables keep five distinct registers, none of them $v0, although
		// temporaries are taken and released between the declarations.
		List<String> vars = new ArrayList<String>();
		for(String name:List.of("a", "b", "c", "d", "e"))
			vars.add(regs(all, "TNT_ID", name).get(0));
		assertEquals(5, new HashSet<String>(vars).size());
		assertFalse(vars.contains("$v0"));
		// All three a*a products get the register e later receives: each temporary is released
		// after use, so each later request gets that same register.
		String e = vars.get(4);
		assertEquals(List.of(e, e, e), regs(all, "TNT_MUL_EXP", "multiplicative"));
	}
	
	@Test(expected = DocumentException.class)
	public void malformedXmlThrows() throws Exception {
		// An unclosed element is not well-formed XML, and the test expects DocumentException to
		// come out of run.
		run("<TNT_DECL name=\"declaration\">");
	}
	
}
