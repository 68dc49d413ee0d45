// Stand-in of the host server: the comparators of a Criteria.
package com.adventnet.ds.query;

public interface QueryConstants {
    int EQUAL = 0;
    /** The value is a pattern with '*' as wildcard, compared case-insensitively. */
    int LIKE = 2;
    int IN = 8;
    int NOT_IN = 9;
}
