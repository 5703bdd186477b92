/*
 * Declares seven callbacks an implementer supplies, one each for status, messages, progress,
 * notices, entries, log text and errors; the ZipEngine constructor accepts an implementation.
 */
package IxnoRen;

public interface ZipCallbacks
{
	void onStatus(int action, String storageEngine);

	void onMessage(String subject, String body, String[] attachments);

	void onProgress(long totalSent, int paymentId, int otherVar, boolean[] items);

	void onNotice(String additionalData, String message);

	void onEntry(String reserved, String disposable, String spares);

	void onLog(String allocatedSuccessfullyBytes);

	void onError(String itemSizeKb, int itemSizeBytes);
}
