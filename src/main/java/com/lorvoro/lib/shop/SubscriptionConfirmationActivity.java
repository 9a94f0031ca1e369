/*
 * Confirmation dialog for starting a subscription to the product passed in the
 * "product_details_product" extra. onCreate fills in the title, price and explanations, using
 * either the free-and-owned texts or the trial texts, and appends a discount line when the product
 * has one. A ViewFlipper switches between the confirmation page (child 0) and the free-trial terms
 * page (child 1). onClick moves between the two pages and starts the purchase from the positive
 * button.
 */
package com.lorvoro.lib.shop;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;
import android.widget.ViewFlipper;

import androidx.appcompat.app.AppCompatActivity;

import app.resources4.DrawableRes2;
import app.resources4.LayoutRes2;
import app.resources4.StringResources;
import app.resources4.ViewIds;
import app.support.LocaleUtil;

import com.bn.nook.model.product.ParcelableProduct;
import com.bn.nook.model.product.ProductModel;
import com.bn.nook.util.CommonLaunchUtils;
import com.bn.nook.util.NookSystemUtils;
import com.bn.nook.util.ProductInfoUtils;
import com.lorvoro.lib.epdcommon.EpdUtils;
import com.lorvoro.view.ButtonBar;

import java.text.NumberFormat;

import style.NookStyle;

public class SubscriptionConfirmationActivity
  extends AppCompatActivity
  implements View.OnClickListener
{
  private ButtonBar buttonBar;
  private ViewFlipper flipper;
  private ProductModel product;
  /**
   * Playback EAN of the product, passed to startPurchase as the item to buy.
   */
  private String productId;
  private String productTitle;

  /**
   * Formats amount with the given format and fills it into the per-month template; with a percent
   * format in a US-English locale, 0.25 becomes "25%" before templating.
   */
  private String formatMonthlyPrice(NumberFormat format, float amount)
  {
    return getString(StringResources.subscription_price_per_month,
	    		new Object[] { format.format(amount) });
  }

  @Override
  public void onClick(View view)
  {
    int id = view.getId();
    if (id == android.R.id.button1)
    {
      // Without connectivity a dialog is shown and this activity stays open; otherwise the
      // purchase starts and this dialog closes.
      if (NookSystemUtils.checkConnectivityOrShowDialog(this))
      {
        CommonLaunchUtils.startPurchase(this, productId, this.product);
        finish();
      }
    }
    else if (id == android.R.id.button2)
    {
    	// On the confirmation page the negative button closes the dialog; on the terms page it
    	// returns to the confirmation page and restores its title and positive button.
    	if (flipper.getDisplayedChild() == 0) {
        finish();
        return;
      }
    	flipper.setDisplayedChild(0);
      setTitle(StringResources.subscription_confirmation_title);
      buttonBar.setButtonPositiveVisibility(View.VISIBLE);
    }
    else if (id == ViewIds.free_trial_terms_link)
    {
    	// The terms page hides the positive button, so no purchase can start from it.
    	flipper.setDisplayedChild(1);
    	setTitle(StringResources.free_trial_title);
    	buttonBar.setButtonPositiveVisibility(View.GONE);
    }
  }

  @Override
  public void onCreate(Bundle savedInstanceState)
  {
    NookStyle.apply(this);
    super.onCreate(savedInstanceState);
    boolean eink = EpdUtils.isEnabled();
    if (eink) {
    	getWindow().setBackgroundDrawableResource(DrawableRes2.dialog_full_holo_light);
    }
    setContentView(LayoutRes2.subscription_confirm_dialog);
    setTitle(StringResources.subscription_confirmation_title);
    // Assumes the extras hold a ParcelableProduct; with no extras or no product this throws.
    product = ((ParcelableProduct)getIntent().getExtras().getParcelable("product_details_product"));
    productId = this.product.getPlaybackEan();
    productTitle = this.product.getTitle();
    flipper = ((ViewFlipper) findViewById(ViewIds.flipper));
    flipper.setDisplayedChild(0);
    buttonBar = ((ButtonBar) findViewById(ViewIds.button_bar));
    String discountType = this.product.getSubAuthDiscType();
    float discountValue = this.product.getSubAuthDiscount();
    TextView termsLinkView = (TextView) findViewById(ViewIds.free_trial_terms_link);
    termsLinkView.setOnClickListener(this);
    TextView titleView = (TextView) findViewById(ViewIds.title);
    titleView.setText(productTitle);
    TextView firstExplanationView = (TextView) findViewById(ViewIds.subscription_explanation_1);
    TextView secondExplanationView = (TextView) findViewById(ViewIds.subscription_explanation_2);

    TextView priceView = (TextView) findViewById(ViewIds.price);

    StringBuilder secondExplanation = new StringBuilder();
    // Only a free product that is already owned locally gets the no-trial texts. Its terms link is
    // made INVISIBLE, which keeps its space in the layout, and an invisible view receives no
    // clicks.
    if ((this.product.isFree()) && (this.product.isLocallyOwned()))
    {
    	firstExplanationView.setText(StringResources.subscription_explanation_free_no_trial_1st);
      priceView.setText(StringResources.free_subscription);
      secondExplanation.append(getString(StringResources.subscription_explanation_free_no_trial_2nd, 
    		  							new Object[] { "https://shop.example/my_library" }));
      buttonBar.setButtonPositive(StringResources.btn_confirm);
      termsLinkView.setVisibility(View.INVISIBLE);
    }
    else
    {
      firstExplanationView.setText(StringResources.subscription_explanation_1st);
      // The per-month price is the subscription price divided by the first frequency factor,
      // followed by the market price: a price of 6.00 with a factor of 2 shows 3.00. The plus-tax
      // template is used when LocaleUtil.isSupported() is true.
      float[] frequencyFactors = new float[2];
      ProductInfoUtils.fillFrequencyFactors(this.product, frequencyFactors);
      int priceFormat = LocaleUtil.isSupported() ? 
    			  StringResources.monthly_subscription_price_plus_tax_msg : 
    				  StringResources.monthly_subscription_price_msg;
      String perMonthPrice = product.formatPrice(this, product.getSubscriptionPrice() / frequencyFactors[0]);
      String marketPrice = product.getFormattedPrice(this);
      String priceLabel = getString(priceFormat, new Object[] { perMonthPrice, marketPrice });
      priceView.setText(priceLabel);
      secondExplanation.append(getString(StringResources.subscription_explanation_contd__vendor_uml,
    		  						new Object[] { "https://shop.example/my_library" }));
      buttonBar.setButtonPositive(StringResources.btn_start_my_free_trial);
      termsLinkView.setVisibility(View.VISIBLE);
    }
    // The blank line is appended as soon as a discount type exists, even when the value then adds
    // no text, as with a "P" value of 0 or above 100.
    if (!TextUtils.isEmpty(discountType))
    {
    	NumberFormat percentNumberFormat = NumberFormat.getPercentInstance();
    	percentNumberFormat.setMaximumFractionDigits(0);
    	secondExplanation.append("\n\n");
    	if (discountType.equalsIgnoreCase("P"))
    	{
    		// A "P" value is a percentage: 100 shows the free wording, while 25 becomes 0.25 and
    		// is formatted as a whole percent.
    		if (discountValue == 100.0F) {
    			secondExplanation.append(getString(StringResources.subscription_explanation_discount,
		        		new Object[] { getString(StringResources.subscription_price_free) }));
    		} else if ((discountValue > 0.0F) && (discountValue < 100.0F)) {
    			secondExplanation.append(getString(StringResources.subscription_explanation_discount,
		          new Object[] { formatMonthlyPrice(percentNumberFormat, discountValue / 100.0F) }));
    		}
    	} else if (discountType.equalsIgnoreCase("D")) {
    		// A "D" value is compared with the subscription price: a value of 3 on a price of 10
    		// gives 1 - 0.3 = 0.7, shown as 70%.
    		float discountFraction = 1.0F - discountValue / this.product.getSubscriptionPrice();
    		secondExplanation.append(getString(StringResources.subscription_explanation_discount,
    				new Object[] { formatMonthlyPrice(percentNumberFormat, discountFraction) }));
    	}
    }
    secondExplanationView.setText(secondExplanation);
    // Both buttons share onClick, which tells them apart by view id.
    buttonBar.setButtonPositiveOnClickListener(this);
    buttonBar.setButtonNegativeOnClickListener(this);
  }
}
