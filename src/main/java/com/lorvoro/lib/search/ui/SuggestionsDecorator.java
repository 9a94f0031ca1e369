/*
 * Marker interface with no methods; adapters store one through setDecorator.
 */
package com.lorvoro.lib.search.ui;

public interface SuggestionsDecorator
{
}
