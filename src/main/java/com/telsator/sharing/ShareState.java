package com.telsator.sharing;

/** Simple state machine for the share motion */
public enum ShareState {
    /**
     * Listed in forward order; only SELECT_PROVIDER steps back, to SELECT_CLIPPING.
     */
    NONE,
    SELECT_CONTENT,
    SELECT_CLIPPING,
    SELECT_PROVIDER,
    RUN_ACTIVITY,
    FINISHED,
};
