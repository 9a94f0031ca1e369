package com.lorvoro.lib.shop;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.text.style.UnderlineSpan;
import android.view.View;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.ViewFlipper;

import androidx.appcompat.app.AppCompatActivity;

import app.resources4.ColorRes;
import app.resources4.DrawableRes2;
import app.resources4.LayoutRes2;
import app.resources4.StringResources;
import app.resources4.ViewIds;
import app.support.LocaleUtil;

import com.bn.nook.model.product.ProductModel;
import com.bn.nook.model.product.ProductUtils;
import com.bn.nook.util.CommonLaunchUtils;
import com.bn.nook.util.NookSystemUtils;
import com.bn.nook.util.ProductInfoUtils;
import com.lorvoro.lib.epdcommon.EpdUtils;
import com.lorvoro.lib.shop.widget.TwoButtonCustomRadioGroup;
import com.lorvoro.usage.AnalyticsManager;
import com.lorvoro.view.ButtonBar;

import java.text.NumberFormat;

import style.NookStyle;

/**
 * Subscription dialog with two purchase options. Flipper child 0 is confirmation, 1 the free-trial
 * terms and 2 the print-subscriber notes.
 */
public class SubscriptionConfirmationActivity2
  extends AppCompatActivity
  implements View.OnClickListener
{
  private ProductModel product;
  private ScrollView scrollView;
  private TwoButtonCustomRadioGroup optionGroup;
  private ViewFlipper flipper;
  private ButtonBar buttonBar;
  private String[] sampleEans = new String[2];

  /**
   * Static accessors let the anonymous link listener reach the private views.
   */
  static ButtonBar getButtonBar(SubscriptionConfirmationActivity2 activity)
  {
    return activity.buttonBar;
  }

  static ViewFlipper getFlipper(SubscriptionConfirmationActivity2 activity)
  {
    return activity.flipper;
  }

  /**
   * The underline spans the whole string.
   */
  private CharSequence underlineText(int paramInt)
  {
    String str = getString(paramInt);
    SpannableString localSpannableString = new SpannableString(str);
    localSpannableString.setSpan(new UnderlineSpan(), 0, str.length(), 0);
    return localSpannableString;
  }

  private String formatMonthlyPrice(NumberFormat paramNumberFormat, float paramFloat)
  {
    return getString(StringResources.subscription_price_per_month, new Object[] { paramNumberFormat.format(paramFloat) });
  }

  public static void launch(Context paramContext, ProductModel paramProductModel)
  {
    launchWithOptions(paramContext, paramProductModel, false);
  }

  /**
   * The product travels as a parcelable. onCreate reads "free_trial", and a missing flag counts as
   * false.
   */
  private static void launchWithOptions(Context paramContext, ProductModel paramProductModel, boolean paramBoolean)
  {
    Intent localIntent = new Intent(paramContext, SubscriptionConfirmationActivity2.class);
    localIntent.setFlags(67108864);
    localIntent.putExtra("product_details_product", ProductUtils.toParcelable(paramProductModel));
    localIntent.putExtra("free_trial", paramBoolean);
    paramContext.startActivity(localIntent);
  }

  public static void launchFreeTrial(Context paramContext, ProductModel paramProductModel)
  {
    launchWithOptions(paramContext, paramProductModel, true);
  }

  /**
   * Option index i buys sampleEans[1 - i]. Option 0 is the annual option, priced from index 1.
   * Unlike the other buttons, this one always finishes the activity, even when offline or when no
   * option is checked.
   */
  @Override
  public void onClick(View paramView)
  {
    int id = paramView.getId();
    if (id == android.R.id.button1)
    {
      if (NookSystemUtils.checkConnectivityOrShowDialog(this))
      {
        int i = optionGroup.getCheckedIndex();
        if (i >= 0)
        {
          String str = null;
          if (i == 0) {
            str = sampleEans[1];
          } else {
            str = sampleEans[0];
          }
          // The chosen EAN is recorded for analytics before the purchase starts.
          AnalyticsManager.getInstance().pdpData.mSampleEan = str;
          CommonLaunchUtils.startPurchase(this, str, product);
        }
      }
      finish();
    }
    else if (id == android.R.id.button2)
    {
      if (flipper.getDisplayedChild() == 0)
      {
        finish();
        return;
      }
      scrollView.fullScroll(33);
      flipper.setDisplayedChild(0);
      setTitle(StringResources.subscription_confirmation_title);
      buttonBar.setButtonPositiveVisibility(0);
      buttonBar.setButtonNegative(17039360);
    }
    else if (id == ViewIds.free_trial_terms_link)
    {
    	scrollView.fullScroll(33);
      flipper.setDisplayedChild(1);
      setTitle(StringResources.free_trial_title);
      buttonBar.setButtonPositiveVisibility(8);
      buttonBar.setButtonNegative(StringResources.back);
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
    setTitle(StringResources.subscription_confirmation_title);
    setContentView(LayoutRes2.subscription_confirm_dialog2);
    Bundle bundle = getIntent().getExtras();
    scrollView = (ScrollView) findViewById(ViewIds.scrolview);
    // The extras must hold the product under this key.
    product = ((ProductModel)bundle.getParcelable("product_details_product"));
    String str1 = product.getTitle();

    boolean bool = bundle.getBoolean("free_trial");
    flipper = ((ViewFlipper) findViewById(ViewIds.flipper));
    flipper.setDisplayedChild(0);
    if (bool) {
      ((TextView)findViewById(ViewIds.free_trial_text)).setText(StringResources.free_trial_terms_txt__vendor_uml);
    }

    buttonBar = (ButtonBar)findViewById(ViewIds.button_bar);
    optionGroup = ((TwoButtonCustomRadioGroup)findViewById(ViewIds.subscription_options));

    TextView localStringBuilder = (TextView)findViewById(ViewIds.free_trial_terms_link);

    String str3 = null;
    String str17;
    String str4;
    // Free and owned: only option 0 is shown, labelled free and checked. sampleEans[1] is filled
    // because option 0 maps to that slot.
    if ((product.isFree()) && (product.isLocallyOwned()))
    {
      str17 = getString(StringResources.subscription_explanation_free_no_trial_1st);
      str4 = getString(StringResources.subscription_explanation_free_no_trial_2nd, new Object[] { "https://shop.example/my_library" });
      buttonBar.setButtonPositive(StringResources.btn_confirm);
      localStringBuilder.setVisibility(8);
      String str18 = getString(StringResources.free_subscription);
      optionGroup.setButtonLabels(0, str18, null);
      optionGroup.setCheckedIndex(0, true);
      optionGroup.setButtonVisibility(1, 8);
      sampleEans[1] = product.getPlaybackEan();
    }
    else
    {
      if (bool)
      {
    	  str17 = getString(StringResources.subscription_explanation_1st);
    	  str4 = getString(StringResources.subscription_explanation_2nd, 
    			  new Object[] { "https://shop.example/my_library" });
    	  // The terms link is clickable only in the trial case. Without a trial it is hidden
    	  // further down.
    	  localStringBuilder.setOnClickListener(this);
    	  buttonBar.setButtonPositive(StringResources.btn_start_my_free_trial);
      }
      else
      {
        str17 = getString(StringResources.choose_subscription_option_for);
        buttonBar.setButtonPositive(StringResources.confirm_subscription);
        str4 = null;
      }
      float[] arrayOfFloat1 = new float[2];
      float[] arrayOfFloat2 = new float[2];
      String[] arrayOfString = new String[2];
      ProductInfoUtils.fillFrequencyFactors(product, arrayOfFloat1);
      // Slot 0 holds the monthly option and slot 1 the annual one, for both prices and EANs.
      product.fillPurchaseOptions(arrayOfFloat2, sampleEans, arrayOfString);
      // The annual price is divided by its frequency factor, for example 120 / 12 = 10.
      String str8 = product.formatPrice(this, arrayOfFloat2[1] / arrayOfFloat1[1]);
      String str9 = product.formatPrice(this, arrayOfFloat2[1]);
      int i1 = LocaleUtil.isSupported() ? StringResources.annual_subscription_price_plus_tax_msg : StringResources.annual_subscription_price_msg;
      
      String str10 = getString(i1, new Object[] { str8, str9 });
      optionGroup.setButtonLabels(0, getString(StringResources.annual_subscription_tag), str10);
      
      String str11 = product.formatPrice(this, arrayOfFloat2[0] / arrayOfFloat1[0]);
      String str12 = product.formatPrice(this, arrayOfFloat2[0]);
      
      int i2 = LocaleUtil.isSupported() ? StringResources.monthly_subscription_price_plus_tax_msg : StringResources.monthly_subscription_price_msg;
      
      String str13 = getString(i2, new Object[] { str11, str12 });
      
      // str3 stays null unless a "P" value in (0, 100] or a "D" discount applies. A null str3
      // means the monthly option gets no link.
      String str14 = product.getCoverImage();
      if (!TextUtils.isEmpty(str14))
      {
        NumberFormat localNumberFormat = NumberFormat.getPercentInstance();
        localNumberFormat.setMaximumFractionDigits(0);
        float f1 = product.getDiscountPrice();
        if (str14.equalsIgnoreCase("P"))
        {
          if (f1 == 100.0F)
          {
            str3 = getString(StringResources.subscription_explanation_discount, 
            		new Object[] { getString(StringResources.subscription_price_free) });
          }
          else if ((f1 > 0.0F) && (f1 < 100.0F))
          {
            str3 = getString(StringResources.subscription_explanation_discount, 
            		new Object[] { formatMonthlyPrice(localNumberFormat, f1 / 100.0F) });
          }
        }
        else if (str14.equalsIgnoreCase("D"))
        {
          float f2 = 1.0F - f1 / product.getSubscriptionPrice();
          str3 = getString(StringResources.subscription_explanation_discount, 
          			new Object[] { formatMonthlyPrice(localNumberFormat, f2) });
        }
      }
      CharSequence str19 = null;
      SpannableString localSpannableString = null;
      View.OnClickListener onClickListener = null;
      if (str3 != null)
      {
        str19 = underlineText(StringResources.active_print_subscribers_link);
        
        localSpannableString = new SpannableString(str19);
        localSpannableString.setSpan(new ForegroundColorSpan(getResources().getColor(ColorRes.text_color_paper_link)), 
        		0, str19.length(), 0);
        
        TextView localTextView = (TextView)findViewById(ViewIds.active_print_subscribers_notes);
        localTextView.setText(str3);
        
        // Opens page 2, hides the positive button and relabels the negative button "back". onClick
        // then returns to page 0.
        onClickListener = new View.OnClickListener()
        {
          @Override
          public void onClick(View paramAnonymousView)
          {
            SubscriptionConfirmationActivity2.getFlipper(SubscriptionConfirmationActivity2.this).setDisplayedChild(2);
            SubscriptionConfirmationActivity2.getButtonBar(SubscriptionConfirmationActivity2.this).setButtonPositiveVisibility(8);
            SubscriptionConfirmationActivity2.getButtonBar(SubscriptionConfirmationActivity2.this).setButtonNegative(StringResources.back);
            SubscriptionConfirmationActivity2.this.setTitle(StringResources.active_print_subscribers_link);
          }
        };
      }
      optionGroup.configureButton(1, getString(StringResources.monthly_subscription_tag), str13, localSpannableString, null, onClickListener);
      // Option 0, the annual option, is checked by default.
      optionGroup.setCheckedIndex(0, true);
    }
    ((TextView)findViewById(ViewIds.explanation_1st)).setText(str17);
    TextView titleView = (TextView)findViewById(ViewIds.title_textview);
    titleView.setText(str1);
    // str4 is null only when there is no trial. In that case explanation_2nd is hidden rather than
    // set, and the renewal terms are shown instead.
    if (bool)
    {
      ((TextView)findViewById(ViewIds.explanation_2nd)).setText(str4);
    }
    else
    {
      findViewById(ViewIds.explanation_2nd).setVisibility(8);
      findViewById(ViewIds.free_trial_terms_link).setVisibility(8);
      findViewById(ViewIds.choose_subscription_option).setVisibility(8);
      findViewById(ViewIds.non_free_trial_spacing_1).setVisibility(0);
      TextView renewTerms = (TextView)findViewById(ViewIds.renew_terms);
      renewTerms.setText(getString(StringResources.renew_terms, new Object[] { "https://shop.example/my_library" }));
      renewTerms.setVisibility(0);
    }
    // Button bar.
    buttonBar.setButtonPositiveOnClickListener(this);
    buttonBar.setButtonNegativeOnClickListener(this);
  }
}
