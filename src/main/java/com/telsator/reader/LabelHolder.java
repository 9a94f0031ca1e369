/*
 * Caches a label row's TextView so recycled rows skip findViewById.
 */
package com.telsator.reader;

import android.widget.TextView;

final class LabelHolder {
      TextView label;
}
