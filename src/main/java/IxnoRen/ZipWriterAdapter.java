/*
 * Wraps a ZipEngine, loading it with defaults at construction, and relays every engine callback to
 * an optional ZipListener. With these defaults, overwrite, recursion, stored paths, encryption and
 * signing are off, compression level is 0, the type is zip, and password and key data are empty.
 * decode hands a value to the engine's config and rethrows its checked exception unchecked.
 */
package IxnoRen;

public class ZipWriterAdapter implements ZipCallbacks
{
	private ZipEngine zip = null;
	private ZipListener listener = null;

	public ZipWriterAdapter()
	{
		this(null);
	}

	public ZipWriterAdapter(ZipListener listener)
	{
		this(listener, null);
	}

	public ZipWriterAdapter(ZipListener listener, Object parent)
	{
		this.listener = listener;

		try
		{
			// When no parent is given, the adapter itself serves as the engine's owner as well as
			// its callback target.
			zip = new ZipEngine(this, (parent == null ? this : parent));
			zip.settingUp = true; // enable the internal setting mode.

			// The setters run in order inside one try, so an ArchiveException from any of them
			// skips the rest.
			zip.setOverwrite(false);
			zip.setRecurse(false);
			zip.setCompressionLevel(0);
			zip.setIncludePaths(false);
			zip.setArchiveType("zip");
			zip.setEncrypt(false);
			// The algorithm and hash names are preset even though encryption and signing start
			// disabled.
			zip.setEncryptionAlgorithm("AES128");
			zip.setPassword("");
			zip.setPasswordBytes(new byte[0]);
			zip.setKeyFile("");
			zip.setKeyData(new byte[0]);
			zip.setSign(false);
			zip.setHashAlgorithm("SHA256");
		}
		catch (ArchiveException e)
		{
		}

		zip.settingUp = false; // disable the internal setting mode.
	}

	/**
	 * Returns the engine's config result for the value, and turns any ArchiveException into an
	 * UncheckedArchiveException.
	 */
	public String decode(String value)
	{
		try
		{
			return zip.config(value);
		}
		catch (ArchiveException ex)
		{
			throw new UncheckedArchiveException(ex);
		}
	} 

	@Override
	public void onStatus(int action, String storageEngine)
	{
		// Each forwarding method drops the event when no listener was supplied.
		if (listener != null)
		{
			listener.onStatus(action, storageEngine);
		}	  
	}

	@Override
	public void onMessage(String subject, String body, String[] attachments)
	{
		if (listener != null)
		{
			listener.onMessage(subject, body, attachments);
		}	   
	}

	@Override
	public void onProgress(long totalSent, int paymentId, int otherVar, boolean[] items)
	{
		if (listener != null)
		{
			listener.onProgress(totalSent, paymentId, otherVar, items);
		}	   
	}

	@Override
	public void onNotice(String additionalData, String message)
	{
		if (listener != null)
		{
			listener.onNotice(additionalData, message);
		}	   
	}

	@Override
	public void onEntry(String reserved, String disposable, String spares)
	{
		if (listener != null)
		{
			listener.onEntry(reserved, disposable, spares);
		}	  
	}

	@Override
	public void onLog(String allocatedSuccessfullyBytes)
	{  
		if (listener != null)
		{
			listener.onLog(allocatedSuccessfullyBytes);
		}
	}

	@Override
	public void onError(String itemSizeKb, int itemSizeBytes)
	{  
		if (listener != null)
		{
			listener.onError(itemSizeKb, itemSizeBytes);
		}
	}	
}
