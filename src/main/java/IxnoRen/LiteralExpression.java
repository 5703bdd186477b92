package IxnoRen;

/**
 * A value: a literal of the statement or a bound parameter.
 */
public class LiteralExpression extends Operand {
	private Object value;
	
	public LiteralExpression(Object value) {
		this.value = value;
	}
	
	public Object getValue() {
		return value;
	}
	
	@Override
	public boolean isLiteral() {
		return true;
	}
}
