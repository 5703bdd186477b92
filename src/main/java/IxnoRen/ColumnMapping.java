package IxnoRen;

import java.util.ArrayList;
import java.util.List;

/**
 * Pairs the columns of the rows a write reads with the columns of the target table: names[i] is
 * read from the rows and written as columns[i].
 */
class ColumnMapping {

    final String[] names;
    final ColumnInfo[] columns;

    ColumnMapping(RowReader rows, QueryStatement statement, TableInfo table, CoreConnection session) throws DriverException {
        List<String> found = new ArrayList<String>();
        List<ColumnInfo> targets = new ArrayList<ColumnInfo>();
        for (ColumnInfo column : table.getColumns()) {
            if (!column.isOutput() && rows.findColumn(column.getName()) >= 0) {
                found.add(column.getName());
                targets.add(column);
            }
        }
        names = found.toArray(new String[0]);
        columns = targets.toArray(new ColumnInfo[0]);
    }
}
