/*
 * Holds an archive engine's settings: overwrite, recursion, compression level, path inclusion,
 * archive type, encryption, password, key file, signing and hash algorithm. Most settings have a
 * getter and a setter, while the password bytes and key data have a setter only. The config method
 * hands a setting text, together with this engine, to ComponentConfig.applyArchive. Of all the
 * setters, only setCompressionLevel checks its input.
 */
package IxnoRen;

class ZipEngine
{
	boolean settingUp = false;
	/**
	 * Every setting starts at the Java default of false, 0 or null until a setter or config gives
	 * it a value.
	 */
	private boolean overwrite;
	private boolean recurse;
	private int compressionLevel;
	private boolean includePaths;
	private String archiveType;
	private boolean encrypt;
	private String encryptionAlgorithm;
	private String password;
	private byte[] passwordBytes;
	private String keyFile;
	private byte[] keyData;
	private boolean sign;
	private String hashAlgorithm;

	ZipEngine(ZipCallbacks callbacks, Object parent)
	{
	}

	// The config call: "Name" reads a setting, "Name=Value" sets it and returns "".
	public String config(String spec) throws ArchiveException
	{
		// Parsing and lookup happen in ComponentConfig.applyArchive, which receives this engine;
		// its result is returned unchanged, and any ArchiveException it throws passes through.
		return ComponentConfig.applyArchive(this, spec);
	}

	public boolean isOverwrite()
	{
		return overwrite;
	}

	public void setOverwrite(boolean value) throws ArchiveException
	{
		overwrite = value;
	}

	public boolean isRecurse()
	{
		return recurse;
	}

	public void setRecurse(boolean value) throws ArchiveException
	{
		recurse = value;
	}

	public int getCompressionLevel()
	{
		return compressionLevel;
	}

	public void setCompressionLevel(int value) throws ArchiveException
	{
		// Only negative levels are rejected, with code 101: -1 throws, while 0 and any positive
		// value, however large, are stored.
		if (value < 0)
		{
			throw new ArchiveException(101, "Invalid compression level: " + value);
		}
		compressionLevel = value;
	}

	public boolean isIncludePaths()
	{
		return includePaths;
	}

	public void setIncludePaths(boolean value) throws ArchiveException
	{
		includePaths = value;
	}

	public String getArchiveType()
	{
		return archiveType;
	}

	public void setArchiveType(String value) throws ArchiveException
	{
		archiveType = value;
	}

	public boolean isEncrypt()
	{
		return encrypt;
	}

	public void setEncrypt(boolean value) throws ArchiveException
	{
		encrypt = value;
	}

	public String getEncryptionAlgorithm()
	{
		return encryptionAlgorithm;
	}

	public void setEncryptionAlgorithm(String value) throws ArchiveException
	{
		encryptionAlgorithm = value;
	}

	public String getPassword()
	{
		return password;
	}

	public void setPassword(String value) throws ArchiveException
	{
		// The text password is kept apart from passwordBytes, and neither setter updates the other
		// field.
		password = value;
	}

	public void setPasswordBytes(byte[] value) throws ArchiveException
	{
		passwordBytes = value;
	}

	public String getKeyFile()
	{
		return keyFile;
	}

	public void setKeyFile(String value) throws ArchiveException
	{
		keyFile = value;
	}

	public void setKeyData(byte[] value) throws ArchiveException
	{
		keyData = value;
	}

	public boolean isSign()
	{
		return sign;
	}

	public void setSign(boolean value) throws ArchiveException
	{
		sign = value;
	}

	public String getHashAlgorithm()
	{
		return hashAlgorithm;
	}

	public void setHashAlgorithm(String value) throws ArchiveException
	{
		hashAlgorithm = value;
	}
}
