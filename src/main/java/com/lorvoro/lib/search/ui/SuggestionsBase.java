/*
 * Empty abstract base with only a no-argument constructor and no members.
 */
package com.lorvoro.lib.search.ui;

public abstract class SuggestionsBase
{

    public SuggestionsBase()
    {
    }
}
