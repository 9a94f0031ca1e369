package com.lorvoro.lib.shop.widget;

import android.content.Context;

import com.bn.nook.model.product.ProductModel;
import com.bn.nook.widget.purchase.AbstractPurchaseButton;

/**
 * The info button that the product details show beside a locally playable product's purchase
 * button: a purchase button that shows the product's title and does nothing when clicked.
 */
public class InfoButton extends AbstractPurchaseButton {

    public InfoButton(Context context, ProductModel product) {
        super(context, product);
        setText(product.getTitle());
    }
}
