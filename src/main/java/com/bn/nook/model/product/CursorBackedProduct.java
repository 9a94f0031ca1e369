/*
 * Holds a product's data in a ProductCursor and manages that cursor's life: the constructor wraps
 * the given cursor at a row, isRentable reports whether it is still open and positioned, and
 * onActivated runs the onClose hook, then closes the cursor and drops it.
 */
package com.bn.nook.model.product;

/**
 * base class for cursor-backed product models.
 */
public abstract class CursorBackedProduct extends ProductModel
{
    protected ProductCursor cursor;

    /**
     * A null cursor is allowed; the field then stays null and isRentable returns false.
     */
    protected CursorBackedProduct(ProductCursor cursor, int position)
    {
        if (cursor != null)
            this.cursor = new ProductCursor(cursor, position);
    }

    @Override
    public final boolean isRentable()
    {
        return cursor != null && !cursor.isClosed() && cursor.getPosition() >= 0;
    }

    @Override
    protected final void onActivated()
    {
        onClose();
        if (cursor != null) {
            cursor.close();
            cursor = null;
        }
    }

    protected void onClose()
    {
        // hook run right before the cursor is closed.
    }

    @Override
    public String toString()
    {
        return "CursorBackedProduct {" + cursor + "}";
    }

    @Override
    void setOverrideCause(RuntimeException overrideCause)
    {
        super.setOverrideCause(overrideCause);
        if (cursor != null) cursor.setColumnError(overrideCause);
    }
}
