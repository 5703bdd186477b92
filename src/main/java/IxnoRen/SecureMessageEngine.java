/*
 * Holds the settings of a secure-message job as plain fields: input and output files or message
 * text, certificate stores and passwords for signing and encryption, mail header fields,
 * compression, attachment and timeout. Each getter returns its field and each setter stores the
 * value as given, with no check, conversion or link to any other field. The config method hands a
 * text spec to ComponentConfig.apply together with this engine. No setter starts any work, so
 * settings can be made in any order.
 */
package IxnoRen;

class SecureMessageEngine
{
  boolean initializing = false;
  /**
   * Starts false; setActive is its only writer in this class and isActive its only reader.
   */
  private boolean active;
  private String inputFile;
  private boolean detachedSignature;
  private String inputMessage;
  private String outputFile;
  private String certificateStore;
  private String certificatePassword;
  private String encryptionAlgorithm;
  private String recipientCertificate;
  private String recipientStore;
  /**
   * An int code kept as given; it defaults to 0, and any int, negatives included, is stored.
   */
  private int certificateStoreType;
  private String certificateSubject;
  private String signerCertificate;
  private String signerStore;
  private String signerPassword;
  private String signerSubject;
  private String signerKeyId;
  private String messageHeaders;
  private String messageBody;
  private String from;
  private String to;
  private String cc;
  private boolean includeCertificate;
  private String bcc;
  private String subject;
  private String replyTo;
  private String date;
  private String messageId;
  private String contentType;
  private String charset;
  private boolean includeChain;
  private boolean compress;
  private String compressionAlgorithm;
  private String outputMessage;
  private String signature;
  private boolean overwrite;
  private String signedData;
  private String signatureHashAlgorithm;
  /**
   * Kept as a raw int like certificateStoreType; the values it may take are not defined in this
   * class.
   */
  private int mode;
  private String keyPassword;
  private String keyFile;
  /**
   * Zero by default, and setTimeout stores negatives too; no unit is applied in this class.
   */
  private int timeout;
  private String attachment;
  private String attachmentName;
  private String source;

  /**
   * The body is empty, so every field starts at its Java default: strings null, flags false, ints
   * 0.
   */
  SecureMessageEngine(SecureMessageEvents callbacks, Object parent)
  {
  }

  // The config call: "Name" reads a setting, "Name=Value" sets it and returns "".
  public String config(String spec) throws ComponentException
  {
    // Passes this engine and the spec unchanged to ComponentConfig.apply and returns whatever it
    // returns, exceptions included.
    return ComponentConfig.apply(this, spec);
  }

  public boolean isActive()
  {
    // Reports the stored flag only, not whether any input or certificate has been set.
    return active;
  }

  public void setActive(boolean value) throws ComponentException
  {
    // Only stores the flag: setting true starts nothing and reads none of the other settings.
    active = value;
  }

  public String getInputFile()
  {
    // Null until setInputFile is called, since the constructor leaves it unset.
    return inputFile;
  }

  public void setInputFile(String value) throws ComponentException
  {
    // The path text is kept as given; nothing here checks that the file exists or can be read.
    inputFile = value;
  }

  public boolean isDetachedSignature()
  {
    return detachedSignature;
  }

  public void setDetachedSignature(boolean value) throws ComponentException
  {
    detachedSignature = value;
  }

  public String getInputMessage()
  {
    return inputMessage;
  }

  public void setInputMessage(String value) throws ComponentException
  {
    // Independent of inputFile: setting one does not clear the other, so both can hold values at
    // once.
    inputMessage = value;
  }

  public String getOutputFile()
  {
    return outputFile;
  }

  public void setOutputFile(String value) throws ComponentException
  {
    // Kept as given; whether an existing file may be replaced is held in the separate overwrite
    // flag, which this setter does not read.
    outputFile = value;
  }

  public String getCertificateStore()
  {
    return certificateStore;
  }

  public void setCertificateStore(String value) throws ComponentException
  {
    certificateStore = value;
  }

  public String getCertificatePassword()
  {
    // Returns the same String reference that was stored; nothing is masked.
    return certificatePassword;
  }

  public void setCertificatePassword(String value) throws ComponentException
  {
    // Stored as plain text in a String field, with no check against the certificate store.
    certificatePassword = value;
  }

  public String getEncryptionAlgorithm()
  {
    return encryptionAlgorithm;
  }

  public void setEncryptionAlgorithm(String value) throws ComponentException
  {
    encryptionAlgorithm = value;
  }

  public String getRecipientCertificate()
  {
    return recipientCertificate;
  }

  public void setRecipientCertificate(String value) throws ComponentException
  {
    recipientCertificate = value;
  }

  public String getRecipientStore()
  {
    return recipientStore;
  }

  public void setRecipientStore(String value) throws ComponentException
  {
    recipientStore = value;
  }

  public int getCertificateStoreType()
  {
    return certificateStoreType;
  }

  public void setCertificateStoreType(int value) throws ComponentException
  {
    // Any int is stored, with no check against a list of store kinds.
    certificateStoreType = value;
  }

  public String getCertificateSubject()
  {
    return certificateSubject;
  }

  public void setCertificateSubject(String value) throws ComponentException
  {
    certificateSubject = value;
  }

  public String getSignerCertificate()
  {
    return signerCertificate;
  }

  public void setSignerCertificate(String value) throws ComponentException
  {
    // Kept apart from recipientCertificate: signing and encryption settings live in separate
    // fields.
    signerCertificate = value;
  }

  public String getSignerStore()
  {
    return signerStore;
  }

  public void setSignerStore(String value) throws ComponentException
  {
    signerStore = value;
  }

  public String getSignerPassword()
  {
    return signerPassword;
  }

  public void setSignerPassword(String value) throws ComponentException
  {
    signerPassword = value;
  }

  public String getSignerSubject()
  {
    return signerSubject;
  }

  public void setSignerSubject(String value) throws ComponentException
  {
    signerSubject = value;
  }

  public String getSignerKeyId()
  {
    return signerKeyId;
  }

  public void setSignerKeyId(String value) throws ComponentException
  {
    signerKeyId = value;
  }

  public String getMessageHeaders()
  {
    return messageHeaders;
  }

  public void setMessageHeaders(String value) throws ComponentException
  {
    messageHeaders = value;
  }

  public String getMessageBody()
  {
    return messageBody;
  }

  public void setMessageBody(String value) throws ComponentException
  {
    messageBody = value;
  }

  public String getFrom()
  {
    return from;
  }

  public void setFrom(String value) throws ComponentException
  {
    // Stored as one string; no address parsing or splitting happens here.
    from = value;
  }

  public String getTo()
  {
    return to;
  }

  public void setTo(String value) throws ComponentException
  {
    // Like from, the value stays one unparsed string; the same holds for cc and bcc.
    to = value;
  }

  public String getCc()
  {
    return cc;
  }

  public void setCc(String value) throws ComponentException
  {
    cc = value;
  }

  public boolean isIncludeCertificate()
  {
    return includeCertificate;
  }

  public void setIncludeCertificate(boolean value) throws ComponentException
  {
    includeCertificate = value;
  }

  public String getBcc()
  {
    return bcc;
  }

  public void setBcc(String value) throws ComponentException
  {
    bcc = value;
  }

  public String getSubject()
  {
    return subject;
  }

  public void setSubject(String value) throws ComponentException
  {
    subject = value;
  }

  public String getReplyTo()
  {
    return replyTo;
  }

  public void setReplyTo(String value) throws ComponentException
  {
    replyTo = value;
  }

  public String getDate()
  {
    return date;
  }

  public void setDate(String value) throws ComponentException
  {
    // The date is kept as text; it is neither parsed nor formatted here.
    date = value;
  }

  public String getMessageId()
  {
    return messageId;
  }

  public void setMessageId(String value) throws ComponentException
  {
    messageId = value;
  }

  public String getContentType()
  {
    return contentType;
  }

  public void setContentType(String value) throws ComponentException
  {
    contentType = value;
  }

  public String getCharset()
  {
    return charset;
  }

  public void setCharset(String value) throws ComponentException
  {
    // Any name is stored; no charset lookup is made here.
    charset = value;
  }

  public boolean isIncludeChain()
  {
    return includeChain;
  }

  public void setIncludeChain(boolean value) throws ComponentException
  {
    includeChain = value;
  }

  public boolean isCompress()
  {
    return compress;
  }

  public void setCompress(boolean value) throws ComponentException
  {
    // Does not set compressionAlgorithm, and setting compressionAlgorithm does not turn this flag
    // on.
    compress = value;
  }

  public String getCompressionAlgorithm()
  {
    return compressionAlgorithm;
  }

  public void setCompressionAlgorithm(String value) throws ComponentException
  {
    compressionAlgorithm = value;
  }

  public String getOutputMessage()
  {
    return outputMessage;
  }

  public void setOutputMessage(String value) throws ComponentException
  {
    outputMessage = value;
  }

  public String getSignature()
  {
    return signature;
  }

  public void setSignature(String value) throws ComponentException
  {
    signature = value;
  }

  public boolean isOverwrite()
  {
    return overwrite;
  }

  public void setOverwrite(boolean value) throws ComponentException
  {
    overwrite = value;
  }

  public String getSignedData()
  {
    return signedData;
  }

  public void setSignedData(String value) throws ComponentException
  {
    signedData = value;
  }

  public String getSignatureHashAlgorithm()
  {
    return signatureHashAlgorithm;
  }

  public void setSignatureHashAlgorithm(String value) throws ComponentException
  {
    signatureHashAlgorithm = value;
  }

  public int getMode()
  {
    return mode;
  }

  public void setMode(int value) throws ComponentException
  {
    // Any int is stored; mode is read back only by getMode in this class.
    mode = value;
  }

  public String getKeyPassword()
  {
    return keyPassword;
  }

  public void setKeyPassword(String value) throws ComponentException
  {
    keyPassword = value;
  }

  public String getKeyFile()
  {
    return keyFile;
  }

  public void setKeyFile(String value) throws ComponentException
  {
    keyFile = value;
  }

  public int getTimeout()
  {
    return timeout;
  }

  public void setTimeout(int value) throws ComponentException
  {
    // Stores the value as given, so 0, the default, and negative values both pass through.
    timeout = value;
  }

  public String getAttachment()
  {
    return attachment;
  }

  public void setAttachment(String value) throws ComponentException
  {
    // Independent of attachmentName; setting the file does not fill in its name.
    attachment = value;
  }

  public String getAttachmentName()
  {
    return attachmentName;
  }

  public void setAttachmentName(String value) throws ComponentException
  {
    attachmentName = value;
  }

  public String getSource()
  {
    return source;
  }

  public void setSource(String value) throws ComponentException
  {
    // Like every other setter it only replaces the stored value, and null is accepted.
    source = value;
  }
}
