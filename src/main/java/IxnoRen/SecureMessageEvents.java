/*
 * Callbacks for connection status, errors, log lines, file data, messages and transfer progress.
 */
package IxnoRen;

public interface SecureMessageEvents
{
  void onConnected(int statusCode, String description);

  void onDisconnected(int statusCode, String description);

  void onError(int statusCode, String description);

  void onConnectionEvent(String connectionEvent, boolean[] cancel);

  /**
   * Unlike the boolean[] cancel of onConnectionEvent and onFileData, this cancel is passed by
   * value, so the caller sees no change.
   */
  void onLogMessage(String header, String message, String logType, String threadId, String timestamp, boolean cancel);

  void onFileData(byte[] buffer, String filePath, String fileId, String mimeType, boolean[] cancel);

  void onMessage(String message);

  void onTransfer(int errorCode, long pos, int bytesRead, byte[] data);
}
