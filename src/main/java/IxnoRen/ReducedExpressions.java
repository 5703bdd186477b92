/*
 * A plain ArrayList of Expression nodes, given its own type and adding no members.
 */
package IxnoRen;

import java.util.ArrayList;

public class ReducedExpressions extends ArrayList<Expression> {
}
