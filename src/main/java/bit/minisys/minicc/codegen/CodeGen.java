/*
 * Reads a text file of quadruple records into a list and turns them into a MIPS-style assembly
 * file with a .data section and a .text section that starts at main. Only "=" records produce
 * code: each result name gets one .word declaration the first time it appears, then a
 * load-address, load-immediate, store sequence. Other operators are only printed to the console.
 * The constructor must run before generate, which fills the shared var list.
 */
package bit.minisys.minicc.codegen;

import bit.minisys.minicc.parser.FourElement;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.util.ArrayList;

public class CodeGen {
	ArrayList<FourElement> fourElementList = new ArrayList<FourElement>();
	
	StringBuffer data = null;
	StringBuffer text = null;
	/**
	 * Names already declared in the data section; generate appends to it, so calling generate
	 * again declares no name twice.
	 */
	ArrayList<String> var = new ArrayList<String>();
	
	public CodeGen(String path) throws IOException {
		File file = new File(path);
		BufferedReader br = new BufferedReader(new FileReader(file));
		try {
			String line = null;
			line = br.readLine();
			// The first two lines are headers, read and discarded before records are numbered from
			// 1.
			line = br.readLine();
			String[] splitter = null;
			int fourEleId = 0;
			while ((line = br.readLine()) != null) {
				fourEleId++;
				splitter = line.split(",");
				// Drops the first two characters of field one and the last character of field
				// four; a line with fewer than four comma-separated fields throws
				// ArrayIndexOutOfBoundsException.
				FourElement fourElement = new FourElement(fourEleId, splitter[0].substring(2,splitter[0].length()),
						splitter[1], splitter[2], splitter[3].substring(0, splitter[3].length() - 1));
			
				fourElementList.add(fourElement);  //将四元式存入四元式链表，方便调用
			}
		} finally {
			br.close();
		}
	}
	
	public boolean isDefined(String s) {
		if(var.contains(s))
			return true;
		return false;
	}
	
	public void generate(String output) throws IOException {
		File file = new File(output);
		BufferedWriter bw = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(file), "utf-8"));
		data = new StringBuffer();
		text = new StringBuffer();
		data.append(".data" + "\r\n");
		text.append(".text" + "\r\n.globl main\r\nmain:\r\n");
		
		int i = 0;
		String temp = null;
		
		for(i=0; i<fourElementList.size(); i++) {
			FourElement fourElement = fourElementList.get(i);
			if(fourElement.getOp().equals("=")) {
				temp = fourElement.getResult().toString();
				// Without this check, a variable assigned twice would get two identical labels.
				if(!isDefined(temp)) {
					data.append(temp + ": " + ".word" + "\r\n");
					var.add(temp);
				}
				text.append("	la $a0, " + temp + "\r\n");
				// arg1 becomes the immediate as written, so only a constant source fits this
				// sequence.
				text.append("	li $v0, " + fourElement.getArg1() + "\r\n");
				text.append("	sw $v0, 0($a0)" + "\r\n");
			} else {
				System.out.println("OP: " + fourElement.getOp());
			}
		}
		// Data is written before text so the declarations come first in the output.
		bw.write(data.toString());
		bw.write(text.toString());
		
		bw.close();
	}
	
	public static void main(String[] args) throws IOException {
		CodeGen codeGen = new CodeGen("input/test.y");
		codeGen.generate("input/test.asm");
		
		System.out.println("Code Generating Finished!");

	}

}
