/*
 * Contract for a register allocator run from one file into another.
 */
package bit.minisys.minicc.codegen;

import java.io.IOException;

import org.dom4j.DocumentException;

public interface IMiniCCRegalloc {
	void run(String infile, String outfile) throws DocumentException, IOException;
}
