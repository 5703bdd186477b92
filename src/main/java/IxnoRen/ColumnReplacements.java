package IxnoRen;

import java.util.HashMap;

/**
 * Columns of other tables and the columns of this table that an equality join makes equal to them.
 */
public class ColumnReplacements extends HashMap<ColumnExpression, ColumnExpression> {
}
