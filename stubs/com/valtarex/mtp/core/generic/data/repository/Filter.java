package com.valtarex.mtp.core.generic.data.repository;

/**
 * Stand-in for the platform's query filter: it holds the query string that getPage matches.
 */
public class Filter {

    private String query;

    public String getQuery() {
        return query;
    }

    public void setQuery(String query) {
        this.query = query;
    }
}
