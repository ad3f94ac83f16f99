package com.example.autolink;

/**
 * Interface for implementing URL finding logic.
 */
public interface Scanner {

    /**
     * Determines whether the given part of the text contains a link.
     *
     * @param text the original text being searched.
     * @param start the index where the original match occurred.
     * @param end the index of the end of the original match.
     * @return the {@link LinkSpan} if any.
     */
    LinkSpan scan(CharSequence text, int start, int end);
}
