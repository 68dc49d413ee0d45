// Stand-in of the host server: the row window of a query (0-based offset and row count).
package com.adventnet.ds.query;

public class Range {

    final int startIndex;
    final int numOfObjects;

    public Range(int startIndex, int numOfObjects) {
        this.startIndex = Math.max(0, startIndex);
        this.numOfObjects = numOfObjects;
    }
}
