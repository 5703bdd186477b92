/*
 * Callback interface that ArchiveEngine's constructor accepts, for prompts, actions, progress,
 * file lists and written data.
 */
package IxnoRen;

public interface ArchiveCallbacks
{
	void onPrompt(int action, boolean[] options);

	void onAction(int action);

	void onProgress(String command, int filesTotal, int bytesTotal, String filePacking, boolean[] options);

	void onFileList(String[] filenames, boolean[] options);

	void onData(byte[] buffer, String relName, long bytesWritten, int objectType);
}
