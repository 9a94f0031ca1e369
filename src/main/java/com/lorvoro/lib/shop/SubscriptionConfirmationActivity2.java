/*
 * Confirmation dialog for a product handed over through launch or launchFreeTrial: it offers a
 * choice between an annual and a monthly subscription option, or confirms a free one. The
 * "free_trial" extra decides whether the trial wording, terms link and free-trial text are shown,
 * or the renewal terms instead. The option group's checked index selects an entry in sampleEans,
 * which is the item bought when the positive button is pressed. A ViewFlipper holds the main page
 * (child 0), the free-trial terms (child 1) and the print-subscriber notes (child 2), and onClick
 * and the monthly option's link move between these pages.
 */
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

public class SubscriptionConfirmationActivity2
  extends AppCompatActivity
  implements View.OnClickListener
{
  private ProductModel product;
  private ScrollView scrollView;
  private TwoButtonCustomRadioGroup optionGroup;
  private ViewFlipper flipper;
  private ButtonBar buttonBar;
  /**
   * Purchase EANs per option. Index 1 backs option button 0 (annual, or the free option) and index
   * 0 backs option button 1 (monthly); both are filled in onCreate.
   */
  private String[] sampleEans = new String[2];

  /**
   * Static accessors used by the anonymous link listener in onCreate.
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
   * Wraps the string in a SpannableString with one UnderlineSpan covering all of it.
   */
  private CharSequence underlineText(int stringId)
  {
    String text = getString(stringId);
    SpannableString underlined = new SpannableString(text);
    underlined.setSpan(new UnderlineSpan(), 0, text.length(), 0);
    return underlined;
  }

  private String formatMonthlyPrice(NumberFormat format, float amount)
  {
    return getString(StringResources.subscription_price_per_month, new Object[] { format.format(amount) });
  }

  /**
   * Opens the dialog without trial wording.
   */
  public static void launch(Context context, ProductModel product)
  {
    launchWithOptions(context, product, false);
  }

  /**
   * FLAG_ACTIVITY_CLEAR_TOP clears any activities above an existing instance of this screen. The
   * product is converted to a Parcelable for the extra, and paramBoolean becomes the "free_trial"
   * extra read in onCreate.
   */
  private static void launchWithOptions(Context context, ProductModel product, boolean paramBoolean)
  {
    Intent intent = new Intent(context, SubscriptionConfirmationActivity2.class);
    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
    intent.putExtra("product_details_product", ProductUtils.toParcelable(product));
    intent.putExtra("free_trial", paramBoolean);
    context.startActivity(intent);
  }

  public static void launchFreeTrial(Context context, ProductModel product)
  {
    launchWithOptions(context, product, true);
  }

  @Override
  public void onClick(View view)
  {
    int id = view.getId();
    if (id == android.R.id.button1)
    {
      if (NookSystemUtils.checkConnectivityOrShowDialog(this))
      {
        // A negative index means no option is checked, and nothing is bought. Checked index 0 maps
        // to sampleEans[1] and index 1 maps to sampleEans[0], matching how onCreate pairs button 0
        // with the annual prices[1].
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
      // The dialog closes here in every case, including when connectivity was missing or no option
      // was checked.
      finish();
    }
    else if (id == android.R.id.button2)
    {
      if (flipper.getDisplayedChild() == 0)
      {
        finish();
        return;
      }
      // Scrolling to the top first makes the main page start at its top. Pages 1 and 2 both return
      // to page 0 here, restoring the title, the positive button and the original negative label.
      scrollView.fullScroll(View.FOCUS_UP);
      flipper.setDisplayedChild(0);
      setTitle(StringResources.subscription_confirmation_title);
      buttonBar.setButtonPositiveVisibility(View.VISIBLE);
      buttonBar.setButtonNegative(17039360);
    }
    else if (id == ViewIds.free_trial_terms_link)
    {
    	// The terms page hides the positive button and relabels the negative one as back, so the
    	// next negative press returns to page 0.
    	scrollView.fullScroll(View.FOCUS_UP);
      flipper.setDisplayedChild(1);
      setTitle(StringResources.free_trial_title);
      buttonBar.setButtonPositiveVisibility(View.GONE);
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
    // Assumes the extras hold a product; with no extras this throws.
    product = ((ProductModel)bundle.getParcelable("product_details_product"));
    String title = product.getTitle();

    // bool is the "free_trial" extra, false when it is absent.
    boolean bool = bundle.getBoolean("free_trial");
    flipper = ((ViewFlipper) findViewById(ViewIds.flipper));
    flipper.setDisplayedChild(0);
    if (bool) {
      ((TextView)findViewById(ViewIds.free_trial_text)).setText(StringResources.free_trial_terms_txt__vendor_uml);
    }

    buttonBar = (ButtonBar)findViewById(ViewIds.button_bar);
    optionGroup = ((TwoButtonCustomRadioGroup)findViewById(ViewIds.subscription_options));

    TextView termsLinkView = (TextView)findViewById(ViewIds.free_trial_terms_link);

    String discountNote = null;
    String firstExplanation;
    String secondExplanation;
    // A free product that is already owned gets one option labelled free and the second button
    // hidden. Its playback EAN goes into sampleEans[1], the slot read when button 0 is checked.
    if ((product.isFree()) && (product.isLocallyOwned()))
    {
      firstExplanation = getString(StringResources.subscription_explanation_free_no_trial_1st);
      secondExplanation = getString(StringResources.subscription_explanation_free_no_trial_2nd, new Object[] { "https://shop.example/my_library" });
      buttonBar.setButtonPositive(StringResources.btn_confirm);
      termsLinkView.setVisibility(View.GONE);
      String freeLabel = getString(StringResources.free_subscription);
      optionGroup.setButtonLabels(0, freeLabel, null);
      optionGroup.setCheckedIndex(0, true);
      optionGroup.setButtonVisibility(1, View.GONE);
      sampleEans[1] = product.getPlaybackEan();
    }
    else
    {
      // With a trial the terms link becomes clickable; without one, secondExplanation stays null
      // and is never shown.
      if (bool)
      {
    	  firstExplanation = getString(StringResources.subscription_explanation_1st);
    	  secondExplanation = getString(StringResources.subscription_explanation_2nd, 
    			  new Object[] { "https://shop.example/my_library" });
    	  termsLinkView.setOnClickListener(this);
    	  buttonBar.setButtonPositive(StringResources.btn_start_my_free_trial);
      }
      else
      {
        firstExplanation = getString(StringResources.choose_subscription_option_for);
        buttonBar.setButtonPositive(StringResources.confirm_subscription);
        secondExplanation = null;
      }
      float[] frequencyFactors = new float[2];
      float[] prices = new float[2];
      String[] savings = new String[2];
      // Index 0 of prices, sampleEans and frequencyFactors belongs to the monthly option and index
      // 1 to the annual one, as the labels below use them.
      ProductInfoUtils.fillFrequencyFactors(product, frequencyFactors);
      product.fillPurchaseOptions(prices, sampleEans, savings);
      // The annual per-month figure is prices[1] divided by frequencyFactors[1]: 60.00 with a
      // factor of 12 shows 5.00 next to 60.00.
      String annualPerMonth = product.formatPrice(this, prices[1] / frequencyFactors[1]);
      String annualPrice = product.formatPrice(this, prices[1]);
      int annualPriceFormat = LocaleUtil.isSupported() ? StringResources.annual_subscription_price_plus_tax_msg : StringResources.annual_subscription_price_msg;
      
      String annualPriceLabel = getString(annualPriceFormat, new Object[] { annualPerMonth, annualPrice });
      optionGroup.setButtonLabels(0, getString(StringResources.annual_subscription_tag), annualPriceLabel);
      
      // The monthly label uses prices[0] divided by frequencyFactors[0] in the same way.
      String monthlyPerMonth = product.formatPrice(this, prices[0] / frequencyFactors[0]);
      String monthlyPrice = product.formatPrice(this, prices[0]);
      
      int monthlyPriceFormat = LocaleUtil.isSupported() ? StringResources.monthly_subscription_price_plus_tax_msg : StringResources.monthly_subscription_price_msg;
      
      String monthlyPriceLabel = getString(monthlyPriceFormat, new Object[] { monthlyPerMonth, monthlyPrice });
      
      // discountNote stays null unless a "P" value in (0, 100] or a "D" discount applies. A null
      // discountNote means the monthly option gets no link.
      String discountType = product.getSubAuthDiscType();
      if (!TextUtils.isEmpty(discountType))
      {
        NumberFormat percentFormat = NumberFormat.getPercentInstance();
        percentFormat.setMaximumFractionDigits(0);
        float discountValue = product.getSubAuthDiscount();
        if (discountType.equalsIgnoreCase("P"))
        {
          // 100 gives the free wording; a value such as 25 becomes 0.25, formatted as a whole
          // percent.
          if (discountValue == 100.0F)
          {
            discountNote = getString(StringResources.subscription_explanation_discount, 
            		new Object[] { getString(StringResources.subscription_price_free) });
          }
          else if ((discountValue > 0.0F) && (discountValue < 100.0F))
          {
            discountNote = getString(StringResources.subscription_explanation_discount, 
            		new Object[] { formatMonthlyPrice(percentFormat, discountValue / 100.0F) });
          }
        }
        else if (discountType.equalsIgnoreCase("D"))
        {
          // The discount value is compared with the subscription price: 3 off 10 gives 1 - 0.3 =
          // 0.7, formatted as 70%.
          float discountFraction = 1.0F - discountValue / product.getSubscriptionPrice();
          discountNote = getString(StringResources.subscription_explanation_discount, 
          			new Object[] { formatMonthlyPrice(percentFormat, discountFraction) });
        }
      }
      CharSequence linkText = null;
      SpannableString linkLabel = null;
      View.OnClickListener onClickListener = null;
      if (discountNote != null)
      {
        // The link text is underlined and then copied into a second SpannableString, which keeps
        // the underline and is colored across its full length.
        linkText = underlineText(StringResources.active_print_subscribers_link);
        
        linkLabel = new SpannableString(linkText);
        linkLabel.setSpan(new ForegroundColorSpan(getResources().getColor(ColorRes.text_color_paper_link)), 
        		0, linkText.length(), 0);
        
        // The note goes on page 2, the page the link opens.
        TextView notesView = (TextView)findViewById(ViewIds.active_print_subscribers_notes);
        notesView.setText(discountNote);
        
        onClickListener = new View.OnClickListener()
        {
          @Override
          public void onClick(View view)
          {
            // Shows the notes page, hides the purchase button and relabels the negative button as
            // back, so onClick's negative branch returns to page 0.
            SubscriptionConfirmationActivity2.getFlipper(SubscriptionConfirmationActivity2.this).setDisplayedChild(2);
            SubscriptionConfirmationActivity2.getButtonBar(SubscriptionConfirmationActivity2.this).setButtonPositiveVisibility(View.GONE);
            SubscriptionConfirmationActivity2.getButtonBar(SubscriptionConfirmationActivity2.this).setButtonNegative(StringResources.back);
            SubscriptionConfirmationActivity2.this.setTitle(StringResources.active_print_subscribers_link);
          }
        };
      }
      // Button 1 is the monthly option. Button 0 stays checked, so annual is the default choice.
      optionGroup.configureButton(1, getString(StringResources.monthly_subscription_tag), monthlyPriceLabel, linkLabel, null, onClickListener);
      optionGroup.setCheckedIndex(0, true);
    }
    ((TextView)findViewById(ViewIds.explanation_1st)).setText(firstExplanation);
    TextView titleView = (TextView)findViewById(ViewIds.title_textview);
    titleView.setText(title);
    // secondExplanation is null only when there is no trial. In that case explanation_2nd is
    // hidden rather than set, and the renewal terms are shown instead.
    if (bool)
    {
      ((TextView)findViewById(ViewIds.explanation_2nd)).setText(secondExplanation);
    }
    else
    {
      // The terms link and the option heading are hidden as well, and a spacing view is shown in
      // their place.
      findViewById(ViewIds.explanation_2nd).setVisibility(View.GONE);
      findViewById(ViewIds.free_trial_terms_link).setVisibility(View.GONE);
      findViewById(ViewIds.choose_subscription_option).setVisibility(View.GONE);
      findViewById(ViewIds.non_free_trial_spacing_1).setVisibility(View.VISIBLE);
      TextView renewTerms = (TextView)findViewById(ViewIds.renew_terms);
      renewTerms.setText(getString(StringResources.renew_terms, new Object[] { "https://shop.example/my_library" }));
      renewTerms.setVisibility(View.VISIBLE);
    }
    // Button bar.
    buttonBar.setButtonPositiveOnClickListener(this);
    // Both buttons go to onClick, which tells them apart by view id.
    buttonBar.setButtonNegativeOnClickListener(this);
  }
}
