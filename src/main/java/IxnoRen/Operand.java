package IxnoRen;

/**
 * Every node of a parsed statement is an operand, so a condition can stand where a value stands.
 */
public abstract class Operand extends Expression {
	
	public boolean hasFunction() {
		return false;
	}
}
