package com.example.autolink;

/**
 * Begin and end are indices into the text that the Scanner searched.
 */
public interface LinkSpan {

    /**
     * @return the index where the potential link begins
     */
    int getBeginIndex();

    /**
     * @return the index where the potential link ends
     */
    int getEndIndex();

    /**
     * @return the type of the resolved link span.
     */
    LinkType getType();
}
