package bit.minisys.minicc.tree;

/**
 * Kinds of syntax tree nodes; TNT_UNKNOWN is for token leaves such as keywords and operators.
 */
public enum TreeNodeType {
	/**
	 * The tests use these constant names as the XML element names of the trees they give RegAlloc.
	 */
	TNT_PROGRAM,
	TNT_FUNC_DEF,
	TNT_PARA_DECL,
	TNT_CMPND_STMT,
	TNT_DECL,
	TNT_INIT_DECLR,
	TNT_DECLR,
	TNT_INIT_NOML,
	TNT_EXP_STMT,
	TNT_EXP,
	TNT_ASNMT_EXP,
	TNT_ASNMT_OPRTR,
	TNT_ADD_EXP,
	TNT_MUL_EXP,
	TNT_FUNC_CALL,
	TNT_ID,
	TNT_CONST,
	TNT_UNKNOWN
}
