/*
 * Callbacks HttpEngine fires during flush, in order: connected, each header with its index,
 * transfer start, chunks and end, disconnected; onError comes last for a status of 400 or more, or
 * with -1 when the request fails.
 */
package IxnoRen;

public interface HttpEngineEvents
{
  void onConnected(int statusCode, String description);
  
  void onConnectionStatus(String host, int statusCode, String description);
  
  void onDisconnected(int statusCode, String description);
  
  void onEndTransfer(int amount);
  
  void onError(int statusCode, String description);
  
  void onHeader(String name, String value);
  
  void onIndexedHeader(int index, String name, String value);
  
  void onConnectionEvent(String connectionEvent, boolean[] cancel);
  
  void onLogMessage(String header, String message, String logType, String threadId, String timestamp, boolean cancel);
  
  void onFileData(byte[] buffer, String filePath, String fileId, String mimeType, boolean[] cancel);
  
  void onMessage(String message);
  
  void onStartTransfer(int size);
  
  void onStatus(String sNode, int sType, String value);
  
  /**
   * From HttpEngine: errorCode 0, pos as bytes read before this chunk, data a copy of the chunk.
   */
  void onTransfer(int errorCode, long pos, int bytesRead, byte[] data);
}
