package IxnoRen;

import java.sql.SQLException;
import java.util.Set;

public abstract class BaseDriver {
  /**
   * Refuses a property name (already normalised to lower case) that is not in knownProps.
   */
  protected void checkPropertyName(Set<String> knownProps, String name) throws SQLException {
    if (!knownProps.contains(name)) {
      throw JdbcUtil.createSQLException("Unknown connection property: " + name);
    }
  }
}
