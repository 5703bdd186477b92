/*
 * The comparisons of one ComparisonChain, held as a plain ArrayList.
 */
package IxnoRen;

import java.util.ArrayList;

public class ComparisonList extends ArrayList<ColumnComparison> {
}
