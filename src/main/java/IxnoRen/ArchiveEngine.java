/*
 * Keeps an archive component's settings in plain fields behind getters and setters. The config
 * method passes "Name" or "Name=Value" to ComponentConfig.applyArchive, which finds these
 * accessors by reflection, so their names are the setting names that config accepts.
 */
package IxnoRen;

class ArchiveEngine
{
	/**
	 * There is no getter or setter for this field, so config("settingUp") reads it through the
	 * field fallback ("false"), while "settingUp=true" finds no setter and ends as
	 * ArchiveException 101.
	 */
	boolean settingUp = false;
	private boolean overwrite;
	private String archiveFile;
	private int mode;
	private int compression;
	private String password;
	private String keyring;
	private String userId;

	ArchiveEngine(ArchiveCallbacks callbacks, Object parent)
	{
	}

	// The config call: "Name" reads a setting, "Name=Value" sets it and returns "".
	public String config(String spec) throws ArchiveException
	{
		return ComponentConfig.applyArchive(this, spec);
	}

	public boolean isOverwrite()
	{
		return overwrite;
	}

	/**
	 * An ArchiveException thrown by a setter reaches a config caller unchanged. A value that does
	 * not parse, as in "Mode=x" for an int setter, becomes ArchiveException 101 instead.
	 */
	public void setOverwrite(boolean value) throws ArchiveException
	{
		overwrite = value;
	}

	public String getArchiveFile()
	{
		return archiveFile;
	}

	public void setArchiveFile(String value) throws ArchiveException
	{
		archiveFile = value;
	}

	public int getMode()
	{
		return mode;
	}

	public void setMode(int value) throws ArchiveException
	{
		mode = value;
	}

	public int getCompression()
	{
		return compression;
	}

	public void setCompression(int value) throws ArchiveException
	{
		compression = value;
	}

	public String getPassword()
	{
		return password;
	}

	public void setPassword(String value) throws ArchiveException
	{
		password = value;
	}

	public String getKeyring()
	{
		return keyring;
	}

	public void setKeyring(String value) throws ArchiveException
	{
		keyring = value;
	}

	public String getUserId()
	{
		return userId;
	}

	public void setUserId(String value) throws ArchiveException
	{
		userId = value;
	}
}
