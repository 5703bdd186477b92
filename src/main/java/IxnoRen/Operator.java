package IxnoRen;

/**
 * The comparison operators; the names are those of FilterOperator.
 */
public enum Operator {
	EQUAL("="), NOT_EQUAL("<>"), SMALLER("<"), SMALLER_EQUAL("<="), BIGGER(">"), BIGGER_EQUAL(">="), IN("IN"), LIKE("LIKE"), IS_NULL("IS NULL"), IS_NOT_NULL("IS NOT NULL");
	
	private String symbol;
	
	Operator(String symbol) {
		this.symbol = symbol;
	}
	
	public String getSymbol() {
		return symbol;
	}
	
	/**
	 * The operator true of a non-null value exactly when this one is false; null for IN and LIKE.
	 */
	public Operator negate() {
		switch(this) {
		case EQUAL: return NOT_EQUAL;
		case NOT_EQUAL: return EQUAL;
		case SMALLER: return BIGGER_EQUAL;
		case SMALLER_EQUAL: return BIGGER;
		case BIGGER: return SMALLER_EQUAL;
		case BIGGER_EQUAL: return SMALLER;
		case IS_NULL: return IS_NOT_NULL;
		case IS_NOT_NULL: return IS_NULL;
		default: return null;
		}
	}
	
	/**
	 * The operator with its operands swapped: 5 < x is x > 5.
	 */
	public Operator flip() {
		switch(this) {
		case SMALLER: return BIGGER;
		case SMALLER_EQUAL: return BIGGER_EQUAL;
		case BIGGER: return SMALLER;
		case BIGGER_EQUAL: return SMALLER_EQUAL;
		default: return this;
		}
	}
}
