/*
 * Keeps the free MIPS register numbers 8 through 25 on a stack, so the register most recently
 * given back is the next one handed out, and turns numbers into assembler names. Callers take
 * registers with pop or getFreeReg and give them back with putFreeReg or freeRegs. While the saved
 * flag is off, top and pop hold back the last seven pool entries.
 */
package bit.minisys.minicc.codegen;

import java.util.Stack;

public class MIPS {
	private Stack<Integer> regs;
	private boolean isSavedUsable;
//	可用的寄存器
	
	public MIPS() {
		// Pushed in ascending order, so 25 ($t9) sits on top and is handed out first, then 24, 23
		// and so on.
		regs=new Stack<Integer>();
		regs.push(8);
		regs.push(9);
		regs.push(10);
		regs.push(11);
		regs.push(12);
		regs.push(13);
		regs.push(14);
		regs.push(15);
		regs.push(16);
		regs.push(17);
		regs.push(18);
		regs.push(19);
		regs.push(20);
		regs.push(21);
		regs.push(22);
		regs.push(23);
		regs.push(24);
		regs.push(25);
		setSavedUsable(false);
	}
	
	
	public String getReturnReg() {
		return "$v0";
	}
	
	
	/**
	 * Any number outside 2, 4 to 7 and 8 to 25 gives "UNKNOWN", for example 3 or 26.
	 */
	public String getRegName(int reg) {
		
		if(reg==2) 
			return "$v0";
		
		if(reg==4) 
			return "$a0";
		
		if(reg==5) 
			return "$a1";
		
		if(reg==6) 
			return "$a2";
		
		if(reg==7) 
			return "$a3";
		
		if(reg==8) 
			return "$t0";
		
		if(reg==9) 
			return "$t1";
		
		if(reg==10) 
			return "$t2";
		
		if(reg==11) 
			return "$t3";
		
		if(reg==12) 
			return "$t4";
		
		if(reg==13) 
			return "$t5";
		
		if(reg==14) 
			return "$t6";
		
		if(reg==15) 
			return "$t7";
				
		if(reg==16) 
			return "$s0";
		
		if(reg==17) 
			return "$s1";
		
		if(reg==18) 
			return "$s2";
		
		if(reg==19) 
			return "$s3";
		
		if(reg==20) 
			return "$s4";
		
		if(reg==21) 
			return "$s5";
		
		if(reg==22) 
			return "$s6";
		
		if(reg==23) 
			return "$s7";
		
		if(reg==24) 
			return "$t8";
		
		if(reg==25) 
			return "$t9";
		
		return "UNKNOWN";
	}
	
	public int getAvailableRegNum() {
		if(isSavedUsable) {
			return regs.size();
		}
		else {
			// Seven entries are held back while the flag is off, so a full pool of 18 reports 11,
			// and a pool of 5 reports -2.
			return regs.size()-7;
		}
	}
	
	public boolean isSavedUsable() {
		return isSavedUsable;
	}
	public void setSavedUsable(boolean isSavedUsable) {
		this.isSavedUsable = isSavedUsable;
	}
	
	public int top() {
		// With the flag off and seven or fewer entries left, the process ends.
		if(regs.size()<=7&&!isSavedUsable) {
			System.out.println("not enough memory!");
			System.exit(-1);
		}
		else {
			if(!regs.isEmpty())
				return regs.peek();
			else {
				System.out.println("not enough memory!");
				System.exit(-1);
			}			
		}
		return -1;
	}
	public int pop(){
		if(regs.size()<=7&&!isSavedUsable) {
			System.out.println("not enough memory!");
			System.exit(-1);
		}
		else {
			if(!regs.isEmpty())
				return regs.pop();
			else {
				System.out.println("not enough memory!");
				System.exit(-1);
			}			
		}
		return -1;
	}
	
	public void putFreeReg(int i) {
		regs.push(i);
	}
	
//	判断寄存器是否用完
	public boolean hasReg() {
		return (!regs.empty());
	}
	
//	无寄存器时报错
	public int getFreeReg() {
		// Unlike pop, this ignores the saved flag and fails only on an empty pool, exiting with
		// status 1.
		if(regs.empty()) {
			System.out.println("There is no more register available!");
			System.exit(1);
		}
			
		return regs.pop();
	}
	
//	将usedRegs中的寄存器丢弃，放回regs
	public void freeRegs(Stack<Integer> usedRegs) {
		while(!usedRegs.empty()) {
			regs.push(usedRegs.pop());
		}
	}
	
	public boolean needSave(int regNum) {
		// Numbers 16 to 23 are $s0 to $s7.
		if(regNum>=16&&regNum<=23) {
			return true;
		}
		return false;
	}
	
}
