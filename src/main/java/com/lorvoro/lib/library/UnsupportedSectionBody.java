package com.lorvoro.lib.library;

/**
 * Empty abstract type with no members; it cannot be instantiated.
 */
public abstract class UnsupportedSectionBody {
}
