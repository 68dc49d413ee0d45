// Stand-in of the host server: the comparators of a Criteria.
package com.adventnet.ds.query;

public interface QueryConstants {
    int EQUAL = 0;
    int NOT_EQUAL = 1;
    /** The value is a pattern with '*' as wildcard, compared case-insensitively. */
    int LIKE = 2;
    int GREATER_THAN = 5;
    int LESS_THAN = 7;
    int IN = 8;
    int NOT_IN = 9;
}
