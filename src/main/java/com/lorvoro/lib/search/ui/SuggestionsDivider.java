/*
 * Empty abstract class with only a no-argument constructor, nothing else.
 */
package com.lorvoro.lib.search.ui;

public abstract class SuggestionsDivider
{

    public SuggestionsDivider()
    {
    }
}
