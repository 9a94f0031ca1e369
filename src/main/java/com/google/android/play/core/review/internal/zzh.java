/*
 * Callback interface through which a Bundle is delivered to y1.
 */
package com.google.android.play.core.review.internal;

import android.os.Bundle;
import android.os.IInterface;

public interface zzh extends IInterface {
    void y1(Bundle bundle);
}
