package bit.minisys.minicc.codegen;

import bit.minisys.minicc.tree.TreeNode;
import bit.minisys.minicc.tree.TreeNodeType;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.dom4j.Document;
import org.dom4j.DocumentException;
import org.dom4j.Element;
import org.dom4j.io.SAXReader;
import org.dom4j.io.XMLWriter;

public class RegAlloc implements IMiniCCRegalloc {
	/**
	 * Static, so the scopes and the register pool are shared by every RegAlloc and persist between
	 * runs.
	 */
	private static SymbolTableStack stack = new SymbolTableStack();
	/**
	 * Reads the tree from infile, allocates registers and writes the same tree to outfile, each
	 * allocated node with its register's name in the attribute "reg".
	 */
	public void run(String infile, String outfile) throws DocumentException, IOException {
		Document document = new SAXReader().read(new File(infile));
		TreeNode root = readTree(document.getRootElement());
		algo( root);
		writeRegs(document.getRootElement(), root);
		XMLWriter writer = new XMLWriter(new FileOutputStream(outfile));
		writer.write(document);
		writer.close();
	}

//	标签为结点类型，name属性为结点名
	TreeNode readTree( Element element) {
		TreeNode node = new TreeNode(TreeNodeType.valueOf(element.getName()), element.attributeValue("name"));
		for(Element child:element.elements()) {
			node.getChildren().add(readTree(child));
		}
		return node;
	}

	void writeRegs( Element element, TreeNode node) {
		if(node.getRegAllocatedFlag()) {
			element.addAttribute("reg", stack.MIPS_REG.getRegName(node.getRegNum()));
		}
		List<Element> elements = element.elements();
		for(int i=0;i<elements.size();i++) {
			writeRegs(elements.get(i), node.getChildren().get(i));
		}
	}

	/**
	 * The outermost table is never popped, so registers of variables in it stay taken.
	 */
	void algo( TreeNode root) {
		// Initialize symbol tables
		stack.pushTable();

		// Walk the abstract syntax tree
		walk( root);
	}


	/**
	 * Registers of names declared inside the block go back to the pool when the block closes.
	 */
	void scope( TreeNode rootOfScope) { 
		stack.pushTable();
		walk( rootOfScope);
		stack.popTable();
	}

//	判断是否是新的作用域
	boolean isScopeIdentifier( TreeNode n) { 
		if(n.getType()==TreeNodeType.TNT_CMPND_STMT) return true;
		else return false;
	}
	
//	判断是否是赋值语句
	boolean isAssignment( TreeNode n) {
		if(n.getType()==TreeNodeType.TNT_ASNMT_EXP)
			return true;
		else return false;
	}

	boolean isDeclaration( TreeNode n) {
		if(n.getType()==TreeNodeType.TNT_INIT_DECLR) 
			return true;
		else return false;
	}
	
	
	void walk( TreeNode root) {
		TreeNode temp;
		for(TreeNode cnode:root.getChildren()) {
			if( isScopeIdentifier( cnode)) {
				scope( cnode);
			}
			else if( isDeclaration( cnode)) {
				walkDeclaration(cnode);
			}
			else if( isAssignment( cnode)) {
				// The identifier must come before the right side among the children, or temp is
				// still null when the result is redirected.
				temp=null;
				for(TreeNode n:cnode.getChildren()) {
					if( n.getType()==TreeNodeType.TNT_ID ) {
						temp=n;
//						先给赋值号左边的identifier分配寄存器
						temp.setRegAllocatedFlag(true);
						// findSymbol gives -1 for an undeclared name.
						temp.setRegNum(stack.findSymbol(temp.getName()));
						
						continue;
					}
					else {
						if(n.getType()==TreeNodeType.TNT_ASNMT_OPRTR)
							continue;
						else {
							calcMaxTempRegNum( n);
							walkAssignment( n);
							// The right side's result register is freed if it is a temporary and the
							// node is relabelled to the target variable's register, so the value is
							// computed straight into it.
							if(n.getRegAllocatedFlag()) {
								freeTempReg(n.getRegNum());
								n.setRegNum(temp.getRegNum());
								n.getChildren().get(0).setRegNum(temp.getRegNum());
							}
								
						}
					}
				}
			}
//			函数调用
			else if(cnode.getType()==TreeNodeType.TNT_FUNC_CALL||cnode.getName().equals("functionCall")) {
				List<TreeNode> children = cnode.getChildren();
				// Child 0 is skipped; only children 1 onward are walked as arguments.
				for(int i=1;i<children.size();i++) {
					walkAssignment(children.get(i));
				}
				freeArgRegs(cnode);
			}
			
			else if( cnode.getType()==TreeNodeType.TNT_EXP) {
				calcMaxTempRegNum( cnode);
				walkAssignment( cnode);
				freeTempReg(cnode.getRegNum());
			}
//			花括号里面的形参的类型声明
			else if(cnode.getType()==TreeNodeType.TNT_PARA_DECL) {
				// Child 1 gets a fresh register in the current scope.
				cnode.getChildren().get(1).setRegAllocatedFlag(true);
				cnode.getChildren().get(1).setRegNum(stack.addVarible(cnode.getChildren().get(1).getName()));
			}
			else {
				walk( cnode);
			}
		}
	}

	/**
	 * Expects the declarator before the initializer; only the first initializer is handled.
	 */
	void walkDeclaration(TreeNode root) {
		TreeNode temp=null;
		for(TreeNode cnode:root.getChildren()) {
			if( cnode.getType()==TreeNodeType.TNT_DECLR) {
				
				temp = cnode;
			}
			else if(cnode.getType()==TreeNodeType.TNT_INIT_NOML) {
//				只有一个子结点
				calcMaxTempRegNum(cnode.getChildren().get(0));
				walkAssignment(cnode.getChildren().get(0));
				
				if(cnode.getChildren().get(0).getRegAllocatedFlag()) {
					cnode.setRegAllocatedFlag(true);
					cnode.setRegNum(cnode.getChildren().get(0).getRegNum());
					// A freed temporary is taken straight back by addVarible because the pool is
					// a stack, so the variable lands where the initial value already is, e.g.
					// result in 19 gives variable in 19; after $v0 or another variable's register
					// the variable gets a register of its own.
					freeTempReg(cnode.getRegNum());
					
//					identifier
					temp.getChildren().get(0).setRegAllocatedFlag(true);
//					把identifier压入栈
					temp.getChildren().get(0).setRegNum(stack.addVarible(temp.getChildren().get(0).getName()));
					return;
				}
				else {
//					identifier
					temp.getChildren().get(0).setRegAllocatedFlag(true);
//					把identifier压入栈
					temp.getChildren().get(0).setRegNum(stack.addVarible(temp.getChildren().get(0).getName()));
					// The initializer had no register, such as a constant, so its value goes
					// straight into the variable's new register.
					cnode.setRegAllocatedFlag(true);
//					为表达式恒等式的右边分配的寄存器
					cnode.setRegNum(temp.getChildren().get(0).getRegNum());
					return;
				}							
			}
		}
//		当没有初始化语句的时候，语句中只有declarator一个子结点
//		identifier
		temp.getChildren().get(0).setRegAllocatedFlag(true);
//		把identifier压入栈
		temp.getChildren().get(0).setRegNum(stack.addVarible(temp.getChildren().get(0).getName()));
	}


	/**
	 * Stores in maxTempRegNum how many registers the subtree needs; ID and constant children add
	 * nothing, and the result is at least 1.
	 */
	void calcMaxTempRegNum( TreeNode root) { 
		List<TreeNode> SubExps = new ArrayList<TreeNode>();
		int maxRegs = 0;
				
		if( root.getType()==TreeNodeType.TNT_CONST) {
			return;
		}
		else if( root.getType()==TreeNodeType.TNT_ID) {
			return;
		}
		else if( root.getType()==TreeNodeType.TNT_EXP) {
			calcMaxTempRegNum( root.getChildren().get(0));
			root.maxTempRegNum= root.getChildren().get(0).maxTempRegNum; 
			return;
			
		}
		for(TreeNode ch:root.getChildren()) {
			if(ch.getType()==TreeNodeType.TNT_UNKNOWN) {
				
			}
			else if(ch.getType()==TreeNodeType.TNT_ID||ch.getType()==TreeNodeType.TNT_CONST) {
				
			}
			else {
				calcMaxTempRegNum( ch);
				SubExps.add(ch);
			}
		}
		
		Collections.sort(SubExps, new Comparator<TreeNode>() {
			@Override
			public int compare(TreeNode o1, TreeNode o2) {
				return o1.maxTempRegNum-o2.maxTempRegNum; 
			}
		});
		
		// In ascending order, each subexpression needs one more register than those before it.
		// Needs 2 and 2 give max(1,2)=2, then max(3,2)=3; needs 1 and 2 give 2.
		for( TreeNode ch:SubExps) {
			maxRegs++;
			if( ch.maxTempRegNum > maxRegs)
				maxRegs = ch.maxTempRegNum;
		}
		if( maxRegs == 0) 
			maxRegs++;
		root.maxTempRegNum = maxRegs;
	}


	
	/**
	 * Assigns result registers bottom-up; an ID reuses its variable's register and a call yields 2
	 * ($v0).
	 */
	void walkAssignment( TreeNode root) {
		List<TreeNode> SubExps = new ArrayList<TreeNode>();
		List<Integer> usingReg = new ArrayList<Integer>();
		
		if( root.getType()==TreeNodeType.TNT_CONST) {
			return;
		}
		else if( root.getType()==TreeNodeType.TNT_ID) {
			root.setRegAllocatedFlag(true);
			root.setRegNum(stack.findSymbol(root.getName()));
			return;
		}
		else if( root.getType()==TreeNodeType.TNT_EXP) {
			walkAssignment( root.getChildren().get(0));
			root.setRegAllocatedFlag(true);
			root.setRegNum(root.getChildren().get(0).getRegNum());
			return;
		}
//		函数调用
		else if(root.getType()==TreeNodeType.TNT_FUNC_CALL) {
			List<TreeNode> children = root.getChildren();
			for(int i=1;i<children.size();i++) {
				walkAssignment(children.get(i));
				// The flag is set only inside the loop, so a call with no arguments keeps it
				// false.
				root.setRegAllocatedFlag(true);
			}
			freeArgRegs(root);
//			返回值在$v0
			root.setRegNum(2);
			return;
		}
		
		
		
		
		for(TreeNode ch:root.getChildren()) {
			if(ch.getType()==TreeNodeType.TNT_UNKNOWN) {
				
			}
			else if(ch.getType()==TreeNodeType.TNT_ID||ch.getType()==TreeNodeType.TNT_CONST) {
				walkAssignment(ch);
			}			
			else {
				SubExps.add(ch);
			}
		}
		
		// The most demanding subexpression is evaluated first; calcNo records this order starting
		// at 0.
		Collections.sort(SubExps, new Comparator<TreeNode>() {
			@Override
			public int compare(TreeNode o1, TreeNode o2) {
				return o2.maxTempRegNum-o1.maxTempRegNum;
			}
		});
		
		
		int CalcNo=0;
		for( TreeNode ch:SubExps) {
			if(ch.getType()==TreeNodeType.TNT_EXP) {
				walkAssignment( ch.getChildren().get(0));
				ch.setRegAllocatedFlag(true);
				ch.setRegNum(ch.getChildren().get(0).getRegNum());
				
				usingReg.add(ch.getRegNum());
			}
			else {
				walkAssignment( ch);
				usingReg.add(ch.getRegNum());
			}
			
			ch.calcNo=CalcNo;
			CalcNo++;
		}
		
		// With only leaf operands, the node needs a fresh register of its own.
		if(SubExps.isEmpty()) {
			root.setRegAllocatedFlag(true);
			root.setRegNum(stack.MIPS_REG.getFreeReg());
			return;
		}
		
		// All temporary operand registers are released before the result is picked; since the pool
		// is a stack, the result reuses the last one released.
		for(Integer i:usingReg) {
			freeTempReg(i);
		}
		
		root.setRegAllocatedFlag(true);
		root.setRegNum(stack.MIPS_REG.getFreeReg());
	}

	/**
	 * Gives a register back to the pool only if it is one of the pool's (8 to 25) and holds no
	 * variable, so $v0 (2) and the -1 of an undeclared name stay out.
	 */
	void freeTempReg( int reg) {
		if(reg>=8&&reg<=25&&!stack.isUsedforVar(reg))
			stack.MIPS_REG.putFreeReg(reg);
	}

	/**
	 * Once all arguments of the call are evaluated, their temporaries go back to the pool.
	 */
	void freeArgRegs( TreeNode call) {
		for(int i=1;i<call.getChildren().size();i++) {
			if(call.getChildren().get(i).getRegAllocatedFlag())
				freeTempReg(call.getChildren().get(i).getRegNum());
		}
	}

	public static void main(String[] args) throws DocumentException, IOException {
		RegAlloc regAlloc = new RegAlloc();
		regAlloc.run(args[0], args[1]);
		
		System.out.println("Register Allocating Finished!");
	}

}
