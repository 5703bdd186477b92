/*
 * Wraps one operand as a negated condition: a filter whose only child is that operand.
 */
package IxnoRen;

import java.util.Collections;
import java.util.List;

public class NotExpression extends Operand {
	private Operand inner;
	
	public NotExpression(Operand inner) {
		this.inner = inner;
	}
	
	@Override
	public List<Operand> getChildren() {
		return Collections.singletonList(inner);
	}
	
	@Override
	public boolean isFilter() {
		return true;
	}
}
