package com.example.autolink;

/**
 * Implementations write the formatted link into ref, using text and the span's indices.
 */
public interface LinkRenderer {

    /**
     * Given a {@link LinkSpan} with the appropriate type, apply
     * the format onto the text.
     *
     * @param link the parsed link that triggered this call.
     * @param text the original text.
     * @param ref the Built link.
     */
    void render(LinkSpan link, CharSequence text, StringBuilder ref);
}
