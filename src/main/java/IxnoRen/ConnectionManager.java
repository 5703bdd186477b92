package IxnoRen;

import java.util.ArrayList;
import java.util.Hashtable;

/**
 * Builds the core of each connection. A connection made with UseConnectionPooling=true makes a
 * pool for its connection string: the pool keeps that connection's settings, and a pooled core that
 * is closed waits in it for the next connection with the same string.
 */
public class ConnectionManager {
  private static final ConnectionManager instance = new ConnectionManager();

  private final Hashtable<String, Pool> pools = new Hashtable<String, Pool>();

  public static ConnectionManager getInstance() {
    return instance;
  }

  /**
   * The pool made for the connection string; null when none was made.
   */
  public Pool findPooled(String connectionString) {
    return pools.get(connectionString);
  }

  /**
   * A core for the settings. With a pool for the connection string, an idle core of the pool or a
   * new one built from the pool's settings (props then hold only the string's own values).
   */
  public synchronized CoreConnection createConnection(String kind, String connectionString, Hashtable<String, Object> props) {
    Pool pool = pools.get(connectionString);
    if (pool == null && "true".equalsIgnoreCase(String.valueOf(props.get("useconnectionpooling")).trim())) {
      pool = new Pool(props);
      pools.put(connectionString, pool);
    }
    if (pool == null) {
      return new CoreConnection(props);
    }
    CoreConnection core = pool.idle.isEmpty() ? new CoreConnection(new Hashtable<String, Object>(pool.settings)) : pool.idle.remove(pool.idle.size() - 1);
    core.open(pool);
    return core;
  }

  public static class Pool {
    private final Hashtable<String, Object> settings;
    private final ArrayList<CoreConnection> idle = new ArrayList<CoreConnection>();

    private Pool(Hashtable<String, Object> settings) {
      this.settings = settings;
    }

    /**
     * Takes a closed core back for the next connection.
     */
    void release(CoreConnection core) {
      synchronized (getInstance()) {
        idle.add(core);
      }
    }
  }
}
