package com.daltedex.business.func.firebase.push.model;

/**
 * The state of the alarm messages to query.
 */
public enum QueryState {
    /**
     * The number is kept apart from ordinal(), so reordering the constants keeps each value.
     */
    WAITING(0), SENT(1), REVOKED(2);

    private final int state;

    QueryState(int state) {
        this.state = state;
    }

    public int getState() {
        return state;
    }
}
