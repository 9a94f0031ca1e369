/*
 * Abstract class declaring no members; it holds no state or behavior.
 */
package app.product.cursor;

public abstract class ProductMetaBase {
}
