// Stand-in for com.velrator.sdk.net.IAsyncResult of the velrator mobile tracking SDK, whose other
// classes are only partly in src/main/java (no registry serves the SDK). Only what UrlFetchTask calls.
package com.velrator.sdk.net;

/**
 * Told by UrlFetchTask whether a track-back request came back with a body.
 */
public interface IAsyncResult {

	void onTrackBackSuccess();

	void onTrackBackFailure();
}
