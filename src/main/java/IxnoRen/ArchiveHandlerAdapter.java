/*
 * Wraps an ArchiveEngine, loading it with a fixed set of defaults at construction, and relays
 * every engine callback to an optional ArchiveListener. The engine is given this adapter as its
 * callback target, so events reach the listener only through the forwarding methods below. When no
 * listener is set, those events are dropped. translate hands a spec string to the engine's config
 * and turns its checked ArchiveException into an UncheckedArchiveException.
 */
package IxnoRen;

public class ArchiveHandlerAdapter implements ArchiveCallbacks
{
	private ArchiveEngine handler = null;
	private ArchiveListener listener = null;

	public ArchiveHandlerAdapter()
	{
		this(null);
	}

	public ArchiveHandlerAdapter(ArchiveListener listener)
	{
		this(listener, null);
	}

	public ArchiveHandlerAdapter(ArchiveListener listener, Object parent)
	{
		this.listener = listener;

		try
		{
			// When no parent is given, the adapter itself is passed as the engine's owner as well
			// as its callback target.
			handler = new ArchiveEngine(this, (parent == null ? this : parent));
			handler.settingUp = true; // enable the internal setting mode.

			// The defaults are applied in order inside one try, so an ArchiveException from any
			// setter skips the setters after it.
			handler.setOverwrite(false);
			handler.setArchiveFile("");
			handler.setMode(4);
			handler.setCompression(0);
			handler.setPassword("");
			handler.setKeyring("");
			handler.setUserId("");
		}catch (ArchiveException e)
		{
		}

		handler.settingUp = false; // disable the internal setting mode.
	}

	/**
	 * Returns whatever the engine's config produces for the spec, and rethrows any failure
	 * unchecked so callers need no throws clause.
	 */
	public String translate(String spec)
	{
		try
		{
			return handler.config(spec);
		} catch (ArchiveException ex)
		{
			throw new UncheckedArchiveException(ex);
		}
	}

	@Override
	public void onPrompt(int action, boolean[] options)
	{
		// Each forwarding method does nothing when no listener was supplied.
		if (listener != null)
		{
			listener.onPrompt(action, options);
		}
	}

	@Override
	public void onAction(int action)
	{
		if (listener != null)
		{
			listener.onAction(action);
		}
	}

	@Override
	public void onProgress(String command, int filesTotal, int bytesTotal, String filePacking, boolean[] options)
	{
		if (listener != null)
		{
			listener.onProgress(command, filesTotal, bytesTotal, filePacking, options);
		}
	}

	@Override
	public void onFileList(String[] filenames, boolean[] options)
	{
		if (listener != null)
		{
			listener.onFileList(filenames, options);
		}
	}

	@Override
	public void onData(byte[] buffer, String relName, long bytesWritten, int objectType)
	{
		if (listener != null)
		{
			listener.onData(buffer, relName, bytesWritten, objectType);
		}
	}
}
