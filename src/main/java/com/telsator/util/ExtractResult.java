package com.telsator.util;

/**
 * Extract result types
 */
enum ExtractResult
{
	/**
	 * UnzipTask also uses this as its starting value before a result is set.
	 */
	CANCELED,
	COMPLETED,
	FAILED
}
