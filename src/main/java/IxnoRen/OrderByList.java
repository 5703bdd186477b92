/*
 * A list of SortField values with no added members, held by OrderByExpression.
 */
package IxnoRen;

import java.util.ArrayList;

public class OrderByList extends ArrayList<SortField> {
}
