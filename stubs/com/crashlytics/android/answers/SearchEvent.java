/*
 * Stand-in for an Answers search event (see Answers): its query as text.
 */
package com.crashlytics.android.answers;

public class SearchEvent {
    private String query;

    public SearchEvent putQuery(String query) {
        this.query = query;
        return this;
    }

    @Override
    public String toString() {
        return "Search " + query;
    }
}
