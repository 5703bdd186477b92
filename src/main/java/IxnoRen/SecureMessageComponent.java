/*
 * Wraps a secure message engine as a component. The constructor builds the engine with this object
 * as its event sink and loads default settings, getProperty reads engine configuration by name,
 * and each engine callback is passed on to an optional listener. The engine is private and reached
 * only through getProperty, so after construction the component offers its configuration lookup
 * and its events. A checked ComponentException from the engine is rethrown as an unchecked
 * ComponentRuntimeException.
 */
package IxnoRen;

public class SecureMessageComponent
  implements SecureMessageEvents
{
  /**
   * Assigned only in the constructor; all defaults and lookups act on this one instance.
   */
  private SecureMessageEngine client = null;
  /**
   * Set only by the constructor and never reassigned here. When it is null, every event is
   * dropped.
   */
  private SecureMessageListener listener = null;
  
  public SecureMessageComponent()
  {
    this(null);
  }
  
  public SecureMessageComponent(SecureMessageListener listener)
  {
    this(listener, null);
  }
  
  public SecureMessageComponent(SecureMessageListener listener, Object firedFrom)
  {
    // Stored before the engine is created, so events raised while the defaults are applied already
    // reach the listener.
    this.listener = listener;
    try
    {
      // Apply default property values while the engine is marked as initializing
      this.client = new SecureMessageEngine(this, firedFrom != null ? firedFrom : this);
      // The flag covers every default below and is cleared outside the try, so it returns to false
      // even when a default is rejected.
      this.client.initializing = true;
      this.client.setActive(false);
      this.client.setInputFile("");
      this.client.setDetachedSignature(false);
      this.client.setInputMessage("");
      this.client.setOutputFile("");
      this.client.setCertificateStore("");
      this.client.setCertificatePassword("");
      // Most defaults are empty or false. The others are 3DES encryption, sha-256 signature
      // hashing, store type 0, mode 0 and a timeout of 60.
      this.client.setEncryptionAlgorithm("3DES");
      this.client.setRecipientCertificate("");
      this.client.setRecipientStore("");
      this.client.setCertificateStoreType(0);
      this.client.setCertificateSubject("");
      this.client.setSignerCertificate("");
      this.client.setSignerStore("");
      this.client.setSignerPassword("");
      this.client.setSignerSubject("");
      this.client.setSignerKeyId("");
      this.client.setMessageHeaders("");
      this.client.setMessageBody("");
      this.client.setFrom("");
      this.client.setTo("");
      this.client.setCc("");
      this.client.setIncludeCertificate(false);
      this.client.setBcc("");
      this.client.setSubject("");
      this.client.setReplyTo("");
      this.client.setDate("");
      this.client.setMessageId("");
      this.client.setContentType("");
      this.client.setCharset("");
      this.client.setIncludeChain(false);
      this.client.setCompress(false);
      this.client.setCompressionAlgorithm("");
      this.client.setOutputMessage("");
      this.client.setSignature("");
      this.client.setOverwrite(false);
      this.client.setSignedData("");
      this.client.setSignatureHashAlgorithm("sha-256");
      this.client.setMode(0);
      this.client.setKeyPassword("");
      this.client.setKeyFile("");
      this.client.setTimeout(60);
      this.client.setAttachment("");
      this.client.setAttachmentName("");
      this.client.setSource("");
    }
    catch (ComponentException ignored) {}
    this.client.initializing = false;
  }
  
  public String getProperty(String spec)
  {
    try
    {
      // Returns the engine's config value for spec. A spec the engine rejects leaves as
      // ComponentRuntimeException.
      return this.client.config(spec);
    }
    catch (ComponentException e)
    {
      throw new ComponentRuntimeException(e);
    }
  }
  
  @Override
  public void onConnected(int statusCode, String description)
  {
    // Each callback is forwarded unchanged when a listener is present and ignored otherwise.
    if (this.listener != null) {
      this.listener.onConnected(statusCode, description);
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
  public void onError(int statusCode, String description)
  {
    if (this.listener != null) {
      this.listener.onError(statusCode, description);
    }
  }
  
  @Override
  public void onConnectionEvent(String connectionEvent, boolean[] cancel)
  {
    if (this.listener != null) {
      // The cancel array is the engine's own object, so a listener that sets cancel[0] changes
      // what the engine reads afterwards. onFileData below passes its array the same way.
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
  public void onTransfer(int errorCode, long pos, int bytesRead, byte[] data)
  {
    if (this.listener != null) {
      this.listener.onTransfer(errorCode, pos, bytesRead, data);
    }
  }
}
