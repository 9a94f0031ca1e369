package com.lorvoro.home.widget;

/**
 * No members, and abstract, so it can never be instantiated.
 */
public abstract class ShowPreviousPlaceholder{}
