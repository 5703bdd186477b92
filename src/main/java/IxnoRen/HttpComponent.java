/*
 * Exposes an HTTP engine as a component with plain setters and getters, and passes the engine's
 * events on to one listener. Each setter hands its value to the HttpEngine held in client and
 * rethrows a checked ComponentException as an unchecked ComponentRuntimeException, so callers need
 * no throws clause. Getters return the engine's values directly. The constructor builds the engine
 * with this object as its event sink, so every callback the engine raises lands in one of the on*
 * methods. Those methods forward the callback only while a listener is set. The listener can be
 * replaced at any time through setListener, and a null listener drops events silently.
 */
package IxnoRen;

import java.io.InputStream;
import java.io.OutputStream;

public class HttpComponent
  implements HttpEngineEvents
{
  /**
   * Holds all the state. It is assigned only in the constructor and never replaced, so every
   * wrapper method acts on the same engine instance.
   */
  private HttpEngine client = null;
  /**
   * Receives forwarded events. It may be null, and then each on* method does nothing.
   */
  private HttpComponentListener listener = null;
  
  public HttpComponent()
  {
    // Chains to the two-argument constructor, so a component built this way sends its events
    // nowhere until setListener is called.
    this(null);
  }
  
  public HttpComponent(HttpComponentListener listener)
  {
    // Passes a null firedFrom, so the engine is given this component as its reported source.
    this(listener, null);
  }
  
  public HttpComponent(HttpComponentListener listener, Object firedFrom)
  {
    // The listener is stored before the engine exists, so any event the engine raises while the
    // defaults below are applied already reaches it.
    this.listener = listener;
    try
    {
      // Apply default property values while the engine is marked as initializing
      this.client = new HttpEngine(this, firedFrom != null ? firedFrom : this);
      // The flag stays true for every default below. It is cleared after the try block, so it goes
      // back to false even if a default is rejected.
      this.client.initializing = true;
      this.client.setActive(false);
      this.client.setUser("");
      // Most defaults are empty or zero; the exceptions are following redirects, which is on, and
      // a timeout of 60.
      this.client.setFollowRedirects(true);
      this.client.setPassword("");
      this.client.setPort(0);
      this.client.setRetries(0);
      this.client.setDomain("");
      this.client.setRealm("");
      this.client.setOtherHeaders("");
      this.client.setMode(0);
      this.client.setTimeout(60);
      this.client.setMaxBytes(0L);
      this.client.setSource("");
      this.client.setHeader("");
    }
    catch (ComponentException ignored) {}
    this.client.initializing = false;
  }
  
  public void setListener(HttpComponentListener listener)
  {
    this.listener = listener;
  }
  
  public void setUser(String user)
  {
    try
    {
      this.client.setUser(user);
    }
    catch (ComponentException e)
    {
      // Every setter below uses the same pattern: an engine error is rethrown unchecked, so a
      // rejected value surfaces at the call site instead of being swallowed as in the constructor.
      throw new ComponentRuntimeException(e);
    }
  }
  
  public String getUsername()
  {
    // Reads the same engine property that setUser writes, although the accessor names differ.
    return this.client.getUser();
  }
  
  public void setPassword(String password)
  {
    try
    {
      this.client.setPassword(password);
    }
    catch (ComponentException e)
    {
      throw new ComponentRuntimeException(e);
    }
  }
  
  public int getPort()
  {
    return this.client.getPort();
  }
  
  public void setPort(int port)
  {
    try
    {
      this.client.setPort(port);
    }
    catch (ComponentException e)
    {
      throw new ComponentRuntimeException(e);
    }
  }
  
  public boolean isSecure()
  {
    return this.client.isSecure();
  }
  
  public void setSecure(boolean secure)
  {
    try
    {
      this.client.setSecure(secure);
    }
    catch (ComponentException e)
    {
      throw new ComponentRuntimeException(e);
    }
  }
  
  public String getHost()
  {
    return this.client.getHost();
  }
  
  public void setHost(String host)
  {
    try
    {
      this.client.setHost(host);
    }
    catch (ComponentException e)
    {
      throw new ComponentRuntimeException(e);
    }
  }
  
  public void clearProxyHeaders()
  {
    // Acts on the engine's own proxy header collection with no exception wrapping, so clearing
    // here empties what the engine uses.
    this.client.getProxyHeaders().clear();
  }
  
  public void addProxyHeader(String name, String value)
  {
    // Each call appends a new HeaderEntry. Nothing here checks for an existing entry with the same
    // name, so adding a name twice adds two entries.
    this.client.getProxyHeaders().add(new HeaderEntry(name, value));
  }
  
  public void clearCredentials()
  {
    try
    {
      // Installs a newly constructed Credentials object in the engine rather than clearing the
      // existing one in place.
      this.client.setCredentials(new Credentials());
    }
    catch (ComponentException e)
    {
      throw new ComponentRuntimeException(e);
    }
  }
  
  public void setProxyEnabled(boolean option)
  {
    try
    {
      // Each proxy setter fetches the engine's proxy object again and changes one field on it.
      this.client.getProxy().setEnabled(option);
    }
    catch (ComponentException e)
    {
      throw new ComponentRuntimeException(e);
    }
  }
  
  public void setProxyPort(int option)
  {
    try
    {
      this.client.getProxy().setPort(option);
    }
    catch (ComponentException e)
    {
      throw new ComponentRuntimeException(e);
    }
  }
  
  public void setProxyHost(String option)
  {
    try
    {
      this.client.getProxy().setHost(option);
    }
    catch (ComponentException e)
    {
      throw new ComponentRuntimeException(e);
    }
  }
  
  public void setProxyUser(String option)
  {
    try
    {
      this.client.getProxy().setUser(option);
    }
    catch (ComponentException e)
    {
      throw new ComponentRuntimeException(e);
    }
  }
  
  public void setProxyType(int option)
  {
    try
    {
      this.client.getProxy().setType(option);
    }
    catch (ComponentException e)
    {
      throw new ComponentRuntimeException(e);
    }
  }
  
  public void setProxyPassword(String option)
  {
    try
    {
      this.client.getProxy().setPassword(option);
    }
    catch (ComponentException e)
    {
      throw new ComponentRuntimeException(e);
    }
  }
  
  public int getRetries()
  {
    return this.client.getRetries();
  }
  
  public void setRetries(int retries)
  {
    try
    {
      this.client.setRetries(retries);
    }
    catch (ComponentException e)
    {
      throw new ComponentRuntimeException(e);
    }
  }
  
  public String getErrorText()
  {
    return this.client.getErrorText();
  }
  
  public void setContentType(String value)
  {
    try
    {
      this.client.setContentType(value);
    }
    catch (ComponentException e)
    {
      throw new ComponentRuntimeException(e);
    }
  }
  
  public void setAccept(String value)
  {
    try
    {
      this.client.setAccept(value);
    }
    catch (ComponentException e)
    {
      throw new ComponentRuntimeException(e);
    }
  }
  
  public boolean isFollowRedirects()
  {
    // This class offers no matching setter; the only assignment made here is the constructor
    // default of true.
    return this.client.isFollowRedirects();
  }
  
  public void setUserAgent(String agent)
  {
    try
    {
      this.client.setUserAgent(agent);
    }
    catch (ComponentException e)
    {
      throw new ComponentRuntimeException(e);
    }
  }
  
  public void setDomain(String domain)
  {
    try
    {
      this.client.setDomain(domain);
    }
    catch (ComponentException e)
    {
      throw new ComponentRuntimeException(e);
    }
  }
  
  public void setWorkstation(String workstation)
  {
    try
    {
      this.client.setWorkstation(workstation);
    }
    catch (ComponentException e)
    {
      throw new ComponentRuntimeException(e);
    }
  }
  
  public void setCharset(String charset)
  {
    try
    {
      this.client.setCharset(charset);
    }
    catch (ComponentException e)
    {
      throw new ComponentRuntimeException(e);
    }
  }
  
  public int getHeaderCount()
  {
    // Valid indexes for getHeaderName and getHeaderValue run from 0 to this count minus 1.
    return this.client.getHeaders().size();
  }
  
  public String getHeaderName(int index)
  {
    // The index goes straight to elementAt without a range check here. Name and value are looked
    // up separately, so a pair is consistent only if both calls use the same index against an
    // unchanged header list.
    ResponseHeader header = this.client.getHeaders().elementAt(index);
    return header.getName();
  }
  
  public String getHeaderValue(int index)
  {
    ResponseHeader header = this.client.getHeaders().elementAt(index);
    return header.getValue();
  }
  
  public String getRealm()
  {
    return this.client.getRealm();
  }
  
  public void setRealm(String realm)
  {
    try
    {
      this.client.setRealm(realm);
    }
    catch (ComponentException e)
    {
      throw new ComponentRuntimeException(e);
    }
  }
  
  public byte[] getRequestBody()
  {
    return this.client.getRequestBody();
  }
  
  public void setRequestBody(byte[] bytes)
  {
    try
    {
      // The array is cloned before the engine gets it, so later changes to the caller's array do
      // not alter the stored body; null is passed through as null.
      this.client.setRequestBody(bytes != null ? bytes.clone() : null);
    }
    catch (ComponentException e)
    {
      throw new ComponentRuntimeException(e);
    }
  }
  
  public void addCredential(String uri, int authType)
  {
    try
    {
      // Each call builds a new UriCredential for one URI and adds it to the engine.
      // clearCredentials is the only way offered here to remove them.
      this.client.addCredential(new UriCredential(uri, authType));
    }
    catch (ComponentException e)
    {
      throw new ComponentRuntimeException(e);
    }
  }
  
  public void setAuthTypeCode(int value)
  {
    try
    {
      // Takes the raw numeric code; setAuthType maps names onto the same call.
      this.client.getAuth().setType(value);
    }
    catch (ComponentException e)
    {
      throw new ComponentRuntimeException(e);
    }
  }
  
  public void setAuthType(String value)
  {
    // Matching ignores case, so "digest" and "Digest" both select code 1. The names BASIC, DIGEST,
    // PROPRIETARY, NONE, NTLM and NEGOTIATE map to 0 through 5 in the order tested.
    try
    {
      if (value == null) {
        // A null or unknown name is thrown as a ComponentException inside the try, so it leaves
        // through the same unchecked wrapper as engine errors.
        throw new ComponentException("The Enum string value can't be null.");
      }
      if (value.equalsIgnoreCase("BASIC")) {
        // setAuthTypeCode wraps its own failures already, and the ComponentRuntimeException it
        // throws passes through the catch below unchanged.
        setAuthTypeCode(0);
      } else if (value.equalsIgnoreCase("DIGEST")) {
        setAuthTypeCode(1);
      } else if (value.equalsIgnoreCase("PROPRIETARY")) {
        setAuthTypeCode(2);
      } else if (value.equalsIgnoreCase("NONE")) {
        setAuthTypeCode(3);
      } else if (value.equalsIgnoreCase("NTLM")) {
        setAuthTypeCode(4);
      } else if (value.equalsIgnoreCase("NEGOTIATE")) {
        setAuthTypeCode(5);
      } else {
        throw new ComponentException("The Enum string value '" + value + "' is invalid.");
      }
    }
    catch (ComponentException e)
    {
      throw new ComponentRuntimeException(e);
    }
  }
  
  public void setAuthFlag(boolean value)
  {
    try
    {
      this.client.getAuth().setFlag(value);
    }
    catch (ComponentException e)
    {
      throw new ComponentRuntimeException(e);
    }
  }
  
  public void setAuthDomain(String value)
  {
    try
    {
      this.client.getAuth().setDomain(value);
    }
    catch (ComponentException e)
    {
      throw new ComponentRuntimeException(e);
    }
  }
  
  public void setAuthLevel(int value)
  {
    try
    {
      this.client.getAuth().setLevel(value);
    }
    catch (ComponentException e)
    {
      throw new ComponentRuntimeException(e);
    }
  }
  
  public void setAuthHost(String value)
  {
    try
    {
      this.client.getAuth().setHost(value);
    }
    catch (ComponentException e)
    {
      throw new ComponentRuntimeException(e);
    }
  }
  
  public void setAuthMode(int value)
  {
    try
    {
      this.client.getAuth().setMode(value);
    }
    catch (ComponentException e)
    {
      throw new ComponentRuntimeException(e);
    }
  }
  
  public void setAuthRealm(String value)
  {
    try
    {
      this.client.getAuth().setRealm(value);
    }
    catch (ComponentException e)
    {
      throw new ComponentRuntimeException(e);
    }
  }
  
  public void setFormEncoding(String encoding)
  {
    try
    {
      this.client.setFormEncoding(encoding);
    }
    catch (ComponentException e)
    {
      throw new ComponentRuntimeException(e);
    }
  }
  
  public void addSetting(int dataType, String section, String setting, String value)
  {
    try
    {
      // Each call wraps the four values in a new SettingEntry and adds it to the engine.
      this.client.addSetting(new SettingEntry(dataType, section, setting, value));
    }
    catch (ComponentException e)
    {
      throw new ComponentRuntimeException(e);
    }
  }
  
  public void setRequestType(int value)
  {
    try
    {
      // Writes the engine's mode, the same property the constructor resets with setMode(0), so a
      // request type and a mode are one value.
      this.client.setMode(value);
    }
    catch (ComponentException e)
    {
      throw new ComponentRuntimeException(e);
    }
  }
  
  public String getVerb()
  {
    // Only a getter exists here; the verb comes from the engine.
    return this.client.getVerb();
  }
  
  public void setTimeout(int value)
  {
    try
    {
      this.client.setTimeout(value);
    }
    catch (ComponentException e)
    {
      throw new ComponentRuntimeException(e);
    }
  }
  
  public int getResultCount()
  {
    return this.client.getResultCount();
  }
  
  public byte[] getResponseBytes()
  {
    return this.client.getResponseBytes();
  }
  
  public void setMaxBytes(long value)
  {
    try
    {
      this.client.setMaxBytes(value);
    }
    catch (ComponentException e)
    {
      throw new ComponentRuntimeException(e);
    }
  }
  
  public String getResponseText()
  {
    return this.client.getResponseText();
  }
  
  public String getRedirectUrl()
  {
    return this.client.getRedirectUrl();
  }
  
  public void setSource(String value)
  {
    try
    {
      this.client.setSource(value);
    }
    catch (ComponentException e)
    {
      throw new ComponentRuntimeException(e);
    }
  }
  
  public void setTarget(String value)
  {
    try
    {
      this.client.setTarget(value);
    }
    catch (ComponentException e)
    {
      throw new ComponentRuntimeException(e);
    }
  }
  
  public void setQuery(String value)
  {
    try
    {
      this.client.setQuery(value);
    }
    catch (ComponentException e)
    {
      throw new ComponentRuntimeException(e);
    }
  }
  
  public String getFileName()
  {
    return this.client.getFileName();
  }
  
  public void setHeader(String header)
  {
    try
    {
      this.client.setHeader(header);
    }
    catch (ComponentException e)
    {
      throw new ComponentRuntimeException(e);
    }
  }
  
  public String resolveName(String name)
  {
    try
    {
      // Passes the name to the engine's config method and returns its result. A name the engine
      // rejects surfaces as ComponentRuntimeException.
      return this.client.config(name);
    }
    catch (ComponentException e)
    {
      throw new ComponentRuntimeException(e);
    }
  }
  
  public void setNode(String value)
  {
    try
    {
      this.client.setNode(value);
    }
    catch (ComponentException e)
    {
      throw new ComponentRuntimeException(e);
    }
  }
  
  public void setKey(String value)
  {
    try
    {
      this.client.setKey(value);
    }
    catch (ComponentException e)
    {
      throw new ComponentRuntimeException(e);
    }
  }
  
  public void setValue(String value)
  {
    try
    {
      this.client.setValue(value);
    }
    catch (ComponentException e)
    {
      throw new ComponentRuntimeException(e);
    }
  }
  
  public void reset()
  {
    try
    {
      this.client.reset();
    }
    catch (ComponentException e)
    {
      throw new ComponentRuntimeException(e);
    }
  }
  
  public void setSuffix(String value)
  {
    try
    {
      this.client.setSuffix(value);
    }
    catch (ComponentException e)
    {
      throw new ComponentRuntimeException(e);
    }
  }
  
  public void setPrefix(String value)
  {
    try
    {
      this.client.setPrefix(value);
    }
    catch (ComponentException e)
    {
      throw new ComponentRuntimeException(e);
    }
  }
  
  public void flush()
  {
    try
    {
      this.client.flush();
    }
    catch (ComponentException e)
    {
      throw new ComponentRuntimeException(e);
    }
  }
  
  public void writeTo(OutputStream stream)
  {
    try
    {
      // The stream is handed to the engine as it is; this wrapper neither flushes nor closes it,
      // and readFrom below does the same with its input stream.
      this.client.writeTo(stream);
    }
    catch (ComponentException e)
    {
      throw new ComponentRuntimeException(e);
    }
  }
  
  public void readFrom(InputStream stream)
  {
    try
    {
      this.client.readFrom(stream);
    }
    catch (ComponentException e)
    {
      throw new ComponentRuntimeException(e);
    }
  }
  
  @Override
  public void onConnected(int statusCode, String description)
  {
    // Every engine callback follows this shape: it is forwarded unchanged when a listener is set
    // and dropped otherwise. The listener field is read once per event, so a swap through
    // setListener takes effect for the next event.
    if (this.listener != null) {
      this.listener.onConnected(statusCode, description);
    }
  }
  
  @Override
  public void onConnectionStatus(String host, int statusCode, String description)
  {
    if (this.listener != null) {
      this.listener.onConnectionStatus(host, statusCode, description);
    }
  }
  
  @Override
  public void onDisconnected(int statusCode, String description)
  {
    if (this.listener != null) {
      this.listener.onDisconnected(statusCode, description);
    }
  }
  
  @Override
  public void onEndTransfer(int amount)
  {
    if (this.listener != null) {
      this.listener.onEndTransfer(amount);
    }
  }
  
  @Override
  public void onError(int statusCode, String description)
  {
    if (this.listener != null) {
      this.listener.onError(statusCode, description);
    }
  }
  
  @Override
  public void onHeader(String name, String value)
  {
    if (this.listener != null) {
      this.listener.onHeader(name, value);
    }
  }
  
  @Override
  public void onIndexedHeader(int index, String name, String value)
  {
    if (this.listener != null) {
      this.listener.onIndexedHeader(index, name, value);
    }
  }
  
  @Override
  public void onConnectionEvent(String connectionEvent, boolean[] cancel)
  {
    if (this.listener != null) {
      // The cancel array is passed on as the same object, so a listener that sets cancel[0]
      // changes the value the engine sees after this call returns.
      this.listener.onConnectionEvent(connectionEvent, cancel);
    }
  }
  
  @Override
  public void onLogMessage(String header, String message, String logType, String threadId, String timestamp, boolean cancel)
  {
    if (this.listener != null) {
      this.listener.onLogMessage(header, message, logType, threadId, timestamp, cancel);
    }
  }
  
  @Override
  public void onFileData(byte[] buffer, String filePath, String fileId, String mimeType, boolean[] cancel)
  {
    if (this.listener != null) {
      // As with onConnectionEvent, the buffer and the cancel array are the engine's own objects,
      // so a listener's writes to them are visible to the engine.
      this.listener.onFileData(buffer, filePath, fileId, mimeType, cancel);
    }
  }
  
  @Override
  public void onMessage(String message)
  {
    if (this.listener != null) {
      this.listener.onMessage(message);
    }
  }
  
  @Override
  public void onStartTransfer(int size)
  {
    if (this.listener != null) {
      this.listener.onStartTransfer(size);
    }
  }
  
  @Override
  public void onStatus(String sNode, int sType, String value)
  {
    if (this.listener != null) {
      this.listener.onStatus(sNode, sType, value);
    }
  }
  
  @Override
  public void onTransfer(int errorCode, long pos, int bytesRead, byte[] data)
  {
    if (this.listener != null) {
      // Forwards the transfer progress as it arrives. errorCode, pos and bytesRead are passed
      // exactly as the engine reported them.
      this.listener.onTransfer(errorCode, pos, bytesRead, data);
    }
  }
}
