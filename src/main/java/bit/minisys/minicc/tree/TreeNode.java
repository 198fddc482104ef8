/*
 * Holds one syntax tree node: its kind, its name text, an ordered list of child nodes, and a flag
 * plus a number for the register that holds the node's value.
 */
package bit.minisys.minicc.tree;

import java.util.ArrayList;
import java.util.List;

/**
 * A syntax tree node; register allocation records in it the register that holds its value.
 */
public class TreeNode {
	private TreeNodeType type;
	private String name;
	/**
	 * getChildren returns this same list, so a caller builds the tree by adding children to it
	 * directly.
	 */
	private List<TreeNode> children = new ArrayList<TreeNode>();
	private boolean regAllocatedFlag;
	/**
	 * This field stays 0 until it is set, so regAllocatedFlag, not this value, tells whether a
	 * register was ever given.
	 */
	private int regNum;
	
//	子表达式所需的寄存器数
	public int maxTempRegNum;
//	子表达式的计算次序
	public int calcNo;
	
	public TreeNode(TreeNodeType type, String name) {
		this.type = type;
		this.name = name;
	}
	
	public TreeNodeType getType() {
		return type;
	}
	
	public String getName() {
		return name;
	}
	
	public List<TreeNode> getChildren() {
		return children;
	}
	
	public boolean getRegAllocatedFlag() {
		return regAllocatedFlag;
	}
	
	public void setRegAllocatedFlag(boolean regAllocatedFlag) {
		this.regAllocatedFlag = regAllocatedFlag;
	}
	
	public int getRegNum() {
		return regNum;
	}
	
	public void setRegNum(int regNum) {
		this.regNum = regNum;
	}
	
}
