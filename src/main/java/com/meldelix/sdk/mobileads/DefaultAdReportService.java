/*
 * Sends the SDK's "initialized" event to the ad engine: reportInitialized posts a one-entry map
 * under the "report" name through the remote service it was given.
 */
package com.meldelix.sdk.mobileads;

import java.util.HashMap;
import java.util.Map;

/**
 * Reports the SDK's events to the ad engine.
 */
class DefaultAdReportService extends BaseAdService implements AdReportService {
    private final DefaultAdRemoteService mRemoteService;

    DefaultAdReportService(DefaultAdRemoteService remoteService) {
        mRemoteService = remoteService;
    }

    @Override
    public void reportInitialized() {
        Map<String, Object> report = new HashMap<String, Object>();
        report.put("event", "initialized");
        // The third argument is null, so nothing here looks at the engine's answer.
        mRemoteService.post("report", report, null);
    }
}
