/*
 * Receives the success and failure counts of a batch send, or a network failure code.
 */
package analytics.snowplow;

public interface EventBatchCallback {
	void onProgress(int success, int failure);
	void onFailure(int networkConnectionFailureCode);
}
