package com.example.autolink;

/**
 * The type of a span decides which format a renderer applies.
 */
public enum LinkType {

    /**
     * Represents the text span as a URL.
     */
    URL,

    /**
     * Represents the text span as an email address.
     */
    EMAIL
}
