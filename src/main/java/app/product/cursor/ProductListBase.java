/*
 * Empty abstract class in the product cursor package, with no members.
 */
package app.product.cursor;

public abstract class ProductListBase {
}
