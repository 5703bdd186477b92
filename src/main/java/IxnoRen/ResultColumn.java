package IxnoRen;

import java.sql.JDBCType;

/**
 * One column of a result: its name, the label the statement gives it, its java.sql.Types type and
 * its table.
 */
public class ResultColumn {
  private final String name;
  private final String label;
  private final int sqlType;
  private final String tableName;

  public ResultColumn(String name, String label, int sqlType, String tableName) {
    this.name = name;
    this.label = label;
    this.sqlType = sqlType;
    this.tableName = tableName;
  }

  public String getName() {
    return name;
  }

  public String getLabel() {
    return label;
  }

  public int getSqlType() {
    return sqlType;
  }

  /**
   * The JDBC name of the type, such as "VARCHAR" or "BIGINT".
   */
  public String getTypeName() {
    return JDBCType.valueOf(sqlType).getName();
  }

  public String getTableName() {
    return tableName;
  }
}
