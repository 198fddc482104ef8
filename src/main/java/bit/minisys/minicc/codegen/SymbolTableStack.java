/*
 * Tracks variables per nested scope as a list of name-to-register maps, with the innermost scope
 * last, and takes registers from a shared MIPS pool and gives them back to it. pushTable opens a
 * scope and popTable closes it, so calls must pair. addVarible and popTable need at least one open
 * scope.
 */
package bit.minisys.minicc.codegen;

import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Map;

public class SymbolTableStack {
	private static int REG_COUNT=30;
	
	private LinkedList<HashMap<String,Integer>> stack;
	public MIPS MIPS_REG;
	
	public SymbolTableStack() {
		stack = new LinkedList<HashMap<String,Integer>>();
		MIPS_REG = new MIPS();		
	}
	
	public HashMap<String,Integer> popTable() {
		HashMap<String,Integer> temp=stack.getLast();
		
//		先把要pop的table的元素对应的寄存器归还，再移除该表
		Iterator<Map.Entry<String, Integer> > it = temp.entrySet().iterator(); 
        while (it.hasNext()) { 
            Map.Entry<String, Integer> pair = it.next();
            MIPS_REG.putFreeReg(pair.getValue());
        }
		return stack.removeLast();
	}
	
	public boolean pushTable() {
		return stack.add(new HashMap<String,Integer>());
	}
	
	/**
	 * Registers the name in the innermost scope; redeclaring it in the same scope replaces the
	 * entry and gives the earlier register back to the pool.
	 */
	public Integer addVarible(String name) {
		int tempReg=MIPS_REG.getFreeReg();
		if(tempReg!=-1) {
			Integer oldReg=stack.getLast().put(name, tempReg);
			if(oldReg!=null)
				MIPS_REG.putFreeReg(oldReg);
		}		
		return tempReg;
	}
	
	public Integer findSymbol(String Var) {
		int Reg=-1;
		
		// Outer scopes come first, so the last match, the innermost declaration, wins, and an
		// unknown name gives -1.
		for(HashMap<String,Integer> s:stack) {
			if(s.containsKey(Var))
				Reg=s.get(Var);
		}
		
		return Reg;
	}
	
//	判断寄存器是否正在被使用
	public boolean isUsedforVar(int RegNum) {
		
		// Searches every open scope by value, so a register held by a shadowed outer variable
		// still counts as used.
		for(HashMap<String,Integer> s:stack) {
			if(s.containsValue(RegNum))
				return true;
		}
		
		return false;
	}
	
	
}
