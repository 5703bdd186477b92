/*
 * Proxy settings HttpEngine reads when opening a connection: the proxy is used only when enabled
 * with a non-empty host, port 0 becomes 80, and a non-empty user adds a Basic Proxy-Authorization
 * header.
 */
package IxnoRen;

/** The proxy settings of HttpEngine; the type code is only kept. */
class HttpProxySettings
{
  boolean enabled;
  String host = "";
  int port;
  String user = "";
  String password = "";
  int type;
  
  public void setEnabled(boolean enabled) throws ComponentException
  {
    this.enabled = enabled;
  }
  
  public void setHost(String host) throws ComponentException
  {
    // Trimmed, so a blank host counts as empty and turns the proxy off.
    this.host = host == null ? "" : host.trim();
  }
  
  public void setPort(int port) throws ComponentException
  {
    if (port < 0 || port > 65535) {
      throw new ComponentException("Invalid proxy port: " + port);
    }
    this.port = port;
  }
  
  public void setUser(String user) throws ComponentException
  {
    this.user = user == null ? "" : user;
  }
  
  public void setPassword(String password) throws ComponentException
  {
    this.password = password == null ? "" : password;
  }
  
  public void setType(int type) throws ComponentException
  {
    this.type = type;
  }
}
