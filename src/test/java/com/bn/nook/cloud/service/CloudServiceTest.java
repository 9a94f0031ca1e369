/*
 * Builds the cloud service without calling create and hands sendReportingEvent a download-failure
 * event whose error code has no domain. The test has no assertion, so it passes as long as the
 * call returns without throwing.
 */
package com.bn.nook.cloud.service;

import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The cloud service as the app's download code hands it a reporting event. */
@RunWith(RobolectricTestRunner.class)
public class CloudServiceTest {

    @Test
    public void aFailedDownloadsCodeWithoutADomainIsReported() {
        Intent event = new Intent("com.bn.nook.intent.action.do_send_reporting_event")
                .putExtra("com.bn.nook.app.extra.event.code", 6).putExtra("com.bn.nook.download.ERROR_CODE", "500");
        Robolectric.buildService(CloudService.class).get().sendReportingEvent(event);
    }
}
