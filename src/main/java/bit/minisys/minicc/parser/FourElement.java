package bit.minisys.minicc.parser;

/**
 * One quadruple: its number, the op, two arguments and the result.
 */
public class FourElement {
	private int id;
	private String op;
	private String arg1;
	private String arg2;
	/**
	 * The result is typed Object, so callers reading it must cast it or call toString themselves.
	 */
	private Object result;
	
	public FourElement(int id, String op, String arg1, String arg2, Object result) {
		this.id = id;
		this.op = op;
		this.arg1 = arg1;
		this.arg2 = arg2;
		this.result = result;
	}
	
	public String getOp() {
		return op;
	}
	
	public String getArg1() {
		return arg1;
	}
	
	public Object getResult() {
		return result;
	}
	
}
