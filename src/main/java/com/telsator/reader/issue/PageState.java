/*
 * Content a PageHolder shows: none yet, the page itself, or download progress.
 */
package com.telsator.reader.issue;

enum PageState {
    NONE, PAGE, PROGRESS
}
