/*
 * Implementers report through isSection whether an entry is a section.
 */
package com.fenrotix.chaxter.framework;

public interface Item {
    public boolean isSection();
}
