/*
 * Shows the account's default payment card inside a settings screen, either as a one-row list or
 * as an empty-state layout, each with a button that opens CreditCardAddFragment. Views are built
 * by setupViews, which both onCreateView and onConfigurationChanged call, and refreshCardState,
 * run on every resume and configuration change, sets the title bar for single or two-pane layout
 * and starts or repeats loading through a CreditCardViewModel scoped to the activity. That view
 * model loads card master data before payment methods; its state LiveData drives the progress bar
 * and error dialogs, and its payment-methods LiveData drives showCardSummary.
 */
package com.lorvoro.app.oobe;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;

import app.cloud2.CloudErrorCode;
import app.cloud2.DialogHelper;
import app.resources4.LayoutRes2;
import app.resources4.StringResources;
import app.resources4.ViewIds;

import com.bn.gpb.account.GpbPurchase;
import com.bn.nook.util.LaunchUtils;
import com.bn.nook.util.NookSystemUtils;
import com.lorvoro.app.profiles.LayoutModeDetector;
import com.lorvoro.lib.epdcommon.EpdUtils;
import com.lorvoro.view.SubActionBar;
import style.NookStyle;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The "Manage Credit Card" fragment in the system settings
 */
public class CreditCardManageFragment extends Fragment {

    /**
     * Created lazily by the first refreshCardState so its observers are registered only once;
     * later calls only refresh it.
     */
    private CreditCardViewModel viewModel = null;
    private View progressBar;

    // 分屏开关
    private boolean twoPane;
    private FrameLayout cardFrame;
    private View presentLayout;
    private View absentLayout;
    private TextView explainTextView;

    /**
     * Copied from the view model when payment methods arrive; addCardRow needs it to turn a card
     * type code into its display name.
     */
    private GpbPurchase.CCMasterDataResponseV1 masterData;
    /**
     * Kept beyond the views' lifetime so setupViews can put the same rows back into a freshly
     * inflated list.
     */
    private ListAdapter listAdapter;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onConfigurationChanged(@NonNull Configuration config) {
        super.onConfigurationChanged(config);

        // Inflates a fresh copy of the layout, rewires the view fields through setupViews and
        // swaps it into the fragment's root view, which must be a ViewGroup; refreshCardState then
        // recomputes the pane mode for the new configuration.
        LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View contentView = inflater.inflate(LayoutRes2.creditcard_manage, null);
        contentView = setupViews(contentView);

        ViewGroup container = (ViewGroup)getView();
        container.removeAllViews();
        container.addView(contentView);

        refreshCardState();
    }


    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return setupViews(inflater.inflate(LayoutRes2.creditcard_manage, container, false));
    }

    // 重点点击添加支付按钮 开打ADD页面 分屏的时候特殊处理了下
    private View.OnClickListener changeListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            FragmentManager fm = getParentFragmentManager();
            Fragment fragment = new CreditCardAddFragment();
            // In two-pane mode the add screen replaces only the details pane rather than the whole
            // fragment container, and the back stack entry lets back return to this screen.
            int containerId = twoPane ?
                    ViewIds.details_container : ViewIds.fragment_container;
            FragmentTransaction ft = fm.beginTransaction();
            ft.replace(containerId, fragment);
            ft.addToBackStack(null);
            ft.commit();
        }
    };

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // These references point into the old hierarchy; setupViews assigns them again when a view
        // is next built.
        cardFrame = null;
        presentLayout = null;
        absentLayout = null;
        progressBar = null;
    }

    /**
     * 自定义 ListAdapter，文本为空时隐藏对应视图
     * @param cardList 绑定的数据
     * @return new ListAdapter
     */
    private ListAdapter createCardListAdapter(List<Map<String, Object>> cardList) {
        // Keys must match those written by addCardRow and line up, position by position, with the
        // view IDs in the array below.
        String[] from = new String[] {
                "name",
                "type",
                "number_with_xxx_prefix",
                "expiration",
                "expiration_passed",
        };

        int[] to = new int[] {
                ViewIds.creditCardName,
                ViewIds.creditCardType,
                ViewIds.creditCardNumber,
                ViewIds.creditCardExpiration,
                ViewIds.creditCardExpirationPassed
        };

        return new SimpleAdapter(getActivity(), cardList, LayoutRes2.s_credit_card_item, from, to) {
            @Override
            public void setViewText(TextView v, String text) {
                super.setViewText(v, text);
                // SimpleAdapter binds an empty string when a row lacks a key, and addCardRow
                // writes only one of the two expiry keys, so this hides whichever expiry line does
                // not apply.
                v.setVisibility(TextUtils.isEmpty(text) ? View.GONE : View.VISIBLE);
            }
        };
    }

    /**
     * 将说明文字末尾的网站域名设为可点击链接
     */
    private void linkifyWebsite(TextView view) {
        String text = view.getText().toString();
        int textLength = text.length();
        // Assumes the text ends with the website domain: the span covers the last N characters, N
        // being the domain string's length, so a 60-character text with a 12-character domain
        // links positions 48 to 60. A domain longer than the text would make startPos negative and
        // setSpan throw.
        int startPos = textLength - getActivity().getString(StringResources.bn_website_domain_name).length();

        SpannableString content = new SpannableString(text);
        ClickableSpan clickableLink = new ClickableSpan() {
            @Override
            public void onClick(View view) {
                // When EpdUtils.isEnabled() returns true the click does nothing and no browser is
                // opened.
                if (EpdUtils.isEnabled()) {
                    return;
                }

                Uri uri = Uri.parse(getActivity().getString(StringResources.bn_website_url_name));
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                startActivity(intent);
            }
        };

        content.setSpan(clickableLink, startPos, textLength, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        view.setText(content);
        // Without LinkMovementMethod the TextView would not pass clicks to the span.
        view.setMovementMethod(LinkMovementMethod.getInstance());
    }

    /**
     * 添加失败时的提示框
     */
    private void showAddFailureDialog() {
        // finishWithResult is passed as the dialog callback and sets activity result code 2.
        DialogHelper.showGenericError(getActivity(),
                getString(StringResources.e_credit_card_add_generic_failure__vendorbn),
                this::finishWithResult);
    }

    /**
     * 网络连接异常提示
     */
    private void startCardAddActivity() {
        CloudErrorCode error = viewModel.getLastResponse();
        // The last response's error code must be numeric text because it is parsed to an int;
        // request code 50 ties this launch to the check in onActivityResult.
        Intent intent = LaunchUtils.createErrorDialogIntent(null, null, Integer.parseInt(error.getErrorCode()), error.getErrorCode(), null);
        startActivityForResult(intent, 50);
    }

    /**
     * 先查询到cc对应数据，再转译
     */
    private void addCardRow(GpbPurchase.PaymentTypeV1 paymentType, List<Map<String, Object>> cardList) {
        Map<String, Object> row = new LinkedHashMap<>();
        int expiredYear = paymentType.getExpiredYear();
        int expiredMonth = paymentType.getExpiredMonth();

        String name = paymentType.getFirstName() + " " + paymentType.getLastName();
        row.put("name", name);

        // masterData must already be set, which onPaymentMethodsLoaded does before calling
        // showCardSummary.
        String cardType = CreditCardHelper.getCardTypeName(masterData, paymentType.getType());
        row.put("type", cardType);

        // Eight asterisks are put in front of whatever number string the payment type carries.
        String number = "********" + paymentType.getCardNumber();
        row.put("number_with_xxx_prefix", number);

        String expiredMonthStr = OobeUtils.formatMonth(expiredMonth);

        // Exactly one of the two expiry keys is filled, which decides which expiry TextView the
        // adapter shows.
        if (!CreditCardHelper.isExpired(expiredYear, expiredMonth)) {
            row.put("expiration", getString(StringResources.cc_expires, expiredMonthStr, expiredYear));
        } else {
            row.put("expiration_passed", getString(StringResources.cc_expired, expiredMonthStr, expiredYear));
        }

        cardList.add(row);
    }

    private void finishWithResult(DialogInterface dialog1) {
        getActivity().setResult(2);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only the dialog started with request code 50 restarts loading, and only once the network
        // is connected again; the result code and data are not looked at.
        if (requestCode == 50 && NookSystemUtils.isNetworkConnected()) {
            viewModel.startLoading();
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        refreshCardState();
    }

    /**
     * 返回上一级页面
     */
    private void onBackClicked(View v) {
        getActivity().onBackPressed();
    }

    /**
     * 到这一步说明一般都读取完了，开始整合数据
     */
    private void onPaymentMethodsLoaded(GpbPurchase.PaymentMethodsResponseV1 response) {
        this.masterData = viewModel.getMasterData();
        showCardSummary(response);
    }

    /**
     * 刷新页面
     */
    private void refreshCardState() {
        AppCompatActivity activity = (AppCompatActivity)getActivity();
        // The fragment may be detached when this runs, in which case nothing is updated.
        if (activity == null) {
            return;
        }

        // Recomputed each time because a configuration change can switch between single and
        // two-pane layouts.
        this.twoPane = LayoutModeDetector.isDetailContainerVisible(getView());

        SubActionBar subActionBar = activity.findViewById(ViewIds.creditcard_sub_actionbar);

        // Single pane puts the title in the activity's title bar and hides the sub action bar;
        // two-pane shows the sub action bar with its own title and a back button.
        if (!twoPane) {
            NookStyle.setTitleText(activity, getString(StringResources.settings_title_manage_credit_card));
            subActionBar.setVisibility(View.GONE);
        } else {
            subActionBar.setVisibility(View.VISIBLE);
            subActionBar.setSubActionBarTitle(getString(StringResources.settings_title_manage_credit_card));
            subActionBar.setBackButtonAction(this::onBackClicked);
        }

        if (this.viewModel == null) {
            // Scoped to the activity, so the same instance and the master data it holds survive
            // this fragment's view being rebuilt and are shared with other fragments of that
            // activity asking for CreditCardViewModel.
            this.viewModel = new ViewModelProvider(activity).get(CreditCardViewModel.class);

            observeCardState();
            observePaymentMethods();
        } else {
            // Later calls ask the existing view model to reconnect and load again.
            this.viewModel.refresh();
        }
    }

    private void observeCardState() {
        this.viewModel.getState().observe(this, new Observer<CloudRequestViewModel.LoadState>() {
            @Override
            public void onChanged(@Nullable CloudRequestViewModel.LoadState state) {
                // LOADING and DONE only toggle the progress bar; NETWORK_RECONNECT opens the error
                // dialog activity and NETWORK_ERROR shows the generic add-failure dialog, while
                // other states, including null, are ignored.
                if (state == CloudRequestViewModel.LoadState.LOADING) {
                    progressBar.setVisibility(View.VISIBLE);
                } else if (state == CloudRequestViewModel.LoadState.DONE) {
                    progressBar.setVisibility(View.GONE);
                } else if (state == CloudRequestViewModel.LoadState.NETWORK_RECONNECT) {
                    startCardAddActivity();
                } else if (state == CloudRequestViewModel.LoadState.NETWORK_ERROR) {
                    showAddFailureDialog();
                }
            }
        });
    }
    private void observePaymentMethods() {
        // Each new payment-methods response re-runs showCardSummary with master data copied from
        // the view model.
        this.viewModel.getPaymentMethodsLiveData().observe(this, this::onPaymentMethodsLoaded);
    }

    /**
     * 执行表格展示
     */
    private void showCardSummary(GpbPurchase.PaymentMethodsResponseV1 response) {
        // Only the default payment method is shown, so the list holds at most one row.
        GpbPurchase.PaymentTypeV1 paymentType = CreditCardHelper.getDefaultPaymentType(response);

        if (paymentType != null) {
            List<Map<String, Object>> cardList = new ArrayList<>();
            addCardRow(paymentType, cardList);
            presentLayout.setVisibility(View.VISIBLE);
            presentLayout.bringToFront();

            absentLayout.setVisibility(View.GONE);

            ListView cardView = cardFrame.findViewById(ViewIds.list);

            // 制造表格
            listAdapter = createCardListAdapter(cardList);
            cardView.setAdapter(listAdapter);

            if (getActivity() != null) {
                // Stores the card as protobuf bytes in the activity's intent under
                // prefill_payment_type, where code reading that intent afterwards can find it.
                getActivity().getIntent().putExtra("prefill_payment_type", paymentType.toByteArray());
            }
        } else {
            // With no default card the empty-state layout is shown, and its button also leads to
            // the add screen.
            absentLayout.setVisibility(View.VISIBLE);
            absentLayout.bringToFront();
            presentLayout.setVisibility(View.GONE);
        }
    }

    private View setupViews(View contentView) {
        // Every lookup below goes through the cc_manage_frame container, so the layout must
        // contain it and it must hold each of those IDs.
        this.cardFrame = contentView.findViewById(ViewIds.cc_manage_frame);

        this.explainTextView = cardFrame.findViewById(ViewIds.explain_text_view);
        this.presentLayout = cardFrame.findViewById(ViewIds.creditcard_present_layout);
        this.absentLayout = cardFrame.findViewById(ViewIds.creditcard_absent_layout);
        this.progressBar = cardFrame.findViewById(ViewIds.creditcard_progress_bar);

        linkifyWebsite(explainTextView);

        ((Button)this.presentLayout.findViewById(ViewIds.change_credit_card)).setOnClickListener(changeListener);
        ((Button)this.absentLayout.findViewById(ViewIds.change_credit_card)).setOnClickListener(changeListener);

        // After a rebuild the rows shown before come back at once instead of waiting for a new
        // response.
        if (listAdapter != null) {
            ListView cardView = cardFrame.findViewById(ViewIds.list);
            cardView.setAdapter(listAdapter);
        }

        return contentView;
    }
}
