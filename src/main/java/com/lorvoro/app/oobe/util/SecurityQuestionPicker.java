package com.lorvoro.app.oobe.util;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.TypedArray;
import android.text.Html;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import androidx.appcompat.widget.AppCompatTextView;

import app.display.DisplayDimens;
import app.resources4.LayoutRes2;
import app.resources4.StyleableIds;
import app.resources4.ViewIds;

import com.lorvoro.app.oobe.SecurityQuestion;
import com.lorvoro.lib.epdcommon.EpdUtils;
import com.lorvoro.lib.epdcommon.view.EpdListFooterView;
import com.lorvoro.lib.epdcommon.view.EpdListView;
import com.lorvoro.lib.epdcommon.view.EpdPageInterface;
import com.lorvoro.view.ColumnPaddedAdapter;
import com.lorvoro.view.NookAlertDialog;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Text view that opens a single-choice dialog of security questions and then shows the picked
 * question, or the prompt in grey when none is picked. setModel must run before a click or any
 * getter, because the list and the dialog are built there.
 */
public class SecurityQuestionPicker
  extends AppCompatTextView
  implements View.OnClickListener
{
  private Dialog dialog;
  private boolean userSelected = false;
  private ListView listView;
  private EpdListFooterView footerView;
  private int pageSize = 7;
  private SecurityQuestionSelectedListener selectedListener;
  private View.OnClickListener clickListener = null;
  private String prompt;
  
  public SecurityQuestionPicker(Context paramContext, AttributeSet paramAttributeSet) {
    super(paramContext, paramAttributeSet);
    // Registers through super because setOnClickListener below is overridden to store an extra
    // listener instead; onClick runs that one after showing the dialog.
    super.setOnClickListener(this);
    TypedArray localTypedArray = paramContext.obtainStyledAttributes(paramAttributeSet, StyleableIds.SecurityQuestionSpinner);
    // The prompt attribute is required: getText returns null when it is absent and toString then
    // throws.
    prompt = localTypedArray.getText(StyleableIds.SecurityQuestionSpinner_attr_prompt).toString();
    
    localTypedArray.recycle();
  }
  
  /**
   * Returns -1 when nothing is checked.
   */
  public int getSelectedSecurityQuestionPosition() {
    return listView.getCheckedItemPosition();
  }
  
  public int getSelectedSecurityQuestionIdOrMinus1()
  {
    SecurityQuestion localSecurityQuestion = getSelectedSecurityQuestionOrNull();
    return localSecurityQuestion != null ? localSecurityQuestion.id : -1;
  }
  
  public SecurityQuestion getSelectedSecurityQuestionOrNull() {
    SecurityQuestion localObject = null;
    if (listView.getCheckedItemPosition() != -1) {
      // Each adapter item is a map built in buildAdapter; the "SecurityQuestion" key holds the
      // question object.
      localObject = (SecurityQuestion)((Map)listView.getAdapter().getItem(listView.getCheckedItemPosition()))
        .get("SecurityQuestion");
    }
    return localObject;
  }
  
  public void onClick(View paramView)
  {
    // Shown before the OK button is looked up; it stays disabled until a row has been picked at
    // least once.
    dialog.show();
    if (!EpdUtils.isEnabled()) {
      ((NookAlertDialog)dialog).getButton(-1).setEnabled(userSelected);
    } else {
      dialog.findViewById(ViewIds.dialog_ok).setEnabled(userSelected);
      EpdUtils.fullRefreshAfter(listView, true, DisplayDimens.getPageWidthLarge());
    }
    if (clickListener != null) {
      clickListener.onClick(paramView);
    }
  }
  /**
   * -1 is ignored and keeps any earlier selection. Otherwise the selection counts as the user's,
   * so OK is enabled on the next open.
   */
  public void setSelectedSecurityQuestionPosition(int paramInt) {
    if (paramInt != -1) {
      userSelected = true;
      listView.setItemChecked(paramInt, true);
      updateHtmlFromSelection();
    }
  }
  

  /**
   * Each call builds a new list and dialog. On e-ink the dialog is a plain paged Dialog with its
   * own OK button; otherwise it is a NookAlertDialog.
   */
  public void setModel(final SecurityQuestion[] paramArrayOfSecurityQuestion)
  {
    View localView = LayoutInflater.from(getContext()).inflate(LayoutRes2.o_security_question_composite, null);
    
    listView = ((ListView)localView.findViewById(ViewIds.list_view));
    final SimpleAdapter localSimpleAdapter = buildAdapter(paramArrayOfSecurityQuestion);
    listView.setAdapter(localSimpleAdapter);
    listView.setChoiceMode(1);
    listView.setOnItemClickListener(new AdapterView.OnItemClickListener()
    {
      public void onItemClick(AdapterView<?> paramAnonymousAdapterView, View paramAnonymousView, int paramAnonymousInt, long paramAnonymousLong)
      {
        // Only the first pick enables OK and notifies the listener, always with true; later picks
        // send nothing.
        if (!userSelected) {
          userSelected = true;
          if (!EpdUtils.isEnabled()) {
            ((NookAlertDialog)dialog).getButton(-1).setEnabled(userSelected);
          } else {
            dialog.findViewById(ViewIds.dialog_ok).setEnabled(userSelected);
          }
          if (selectedListener != null) {
            selectedListener.onSelectionChanged(userSelected);
          }
        }
        
        if ((EpdUtils.isEnabled()) && ((listView.getAdapter() instanceof ColumnPaddedAdapter))) {
          ((ColumnPaddedAdapter)listView.getAdapter()).selectPosition(paramAnonymousInt, paramArrayOfSecurityQuestion.length);
          localSimpleAdapter.notifyDataSetChanged();
        }
      }
    });
    if (!EpdUtils.isEnabled()) {
      NookAlertDialog.Builder localBuilder = new NookAlertDialog.Builder(getContext());
      
      localBuilder.setPositiveButton(17039370, (paramAnonymousDialogInterface, paramAnonymousInt) -> dismissOnOk(paramAnonymousDialogInterface, paramAnonymousInt));
      
      localBuilder.setView2(localView);
      
      dialog = localBuilder.create();
      dialog.getWindow().setSoftInputMode(5);
    } else {
      footerView = ((EpdListFooterView)localView.findViewById(ViewIds.footer));
      // With fewer than pageSize rows there is one page and no footer; exactly pageSize rows still
      // shows the footer with one page.
      if (localSimpleAdapter.getCount() < pageSize) {
        footerView.setVisibility(View.GONE);
      } else {
        // For example, 16 questions with 7 per page gives ceil(2.29) = 3 pages.
        int i = (int)Math.ceil((float)localSimpleAdapter.getCount() / pageSize);
        if ((listView instanceof EpdPageInterface)) {
          footerView.setPageInterface((EpdPageInterface)listView);
        }
        footerView.setTotalPages(i);
      }
      if ((listView instanceof EpdListView)) {
        ((EpdListView)listView).setFooterView(footerView);
        ((EpdListView)listView).setPerPageCount(pageSize);
        ((EpdListView)listView).setNoScroll(true);
      }
      // Runs on every layout pass, but resizes only once, since the height is no longer
      // wrap-content afterwards.
      listView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener()
      {
        public void onGlobalLayout() {
          // Limit a wrap-content list to the height of one page of rows
          if (listView.getCount() > pageSize) {
            ViewGroup.LayoutParams localLayoutParams = listView.getLayoutParams();
            if (localLayoutParams.height == -2) {
              // For example, 60 px rows and 2 px dividers give 7 * 60 + 6 * 2 = 432 px.
              localLayoutParams.height = (pageSize * listView.getChildAt(0).getHeight() + listView.getDividerHeight() * (pageSize - 1));
              listView.setLayoutParams(localLayoutParams);
              if ((listView.getAdapter() instanceof ColumnPaddedAdapter)) {
                ((ColumnPaddedAdapter)listView.getAdapter()).updatePadHeight(listView.getChildAt(0).getHeight(), listView.getDividerHeight(), localLayoutParams.height);
              }
            }
          }
        }
      });
      localView.findViewById(ViewIds.dialog_ok_divider).setVisibility(View.VISIBLE);
      
      View localButton = localView.findViewById(ViewIds.dialog_ok);
      localButton.setVisibility(View.VISIBLE);
      // Disabled until a row is picked; onClick enables it again when a pick exists.
      localButton.setEnabled(false);
      localButton.setOnClickListener(new View.OnClickListener()
      {
        public void onClick(View paramAnonymousView)
        {
          // Dismissal runs onDialogDismissed, which updates the shown text.
          dialog.dismiss();
        }
      });
      dialog = new Dialog(getContext(), 16973837)
      {
        public boolean onKeyDown(int paramAnonymousInt, KeyEvent paramAnonymousKeyEvent) {
          // Page keys only act while the footer is visible, that is with at least pageSize rows;
          // the key still goes on to the dialog.
          if ((footerView != null) && (footerView.getVisibility() == 0)) {
            if (EpdUtils.isNextPageKey(paramAnonymousInt)) {
              footerView.onClickNextAction();
            } else if (EpdUtils.isPreviousPageKey(paramAnonymousInt)) {
              footerView.onClickPreviousAction();
            }
          }
          return super.onKeyDown(paramAnonymousInt, paramAnonymousKeyEvent);
        }
      };
      dialog.setContentView(localView);
      dialog.getWindow().setSoftInputMode(3);
    }
    // A tap outside cannot close the dialog; every dismissal goes through onDialogDismissed.
    dialog.setCanceledOnTouchOutside(false);
    dialog.setOnDismissListener(paramAnonymousDialogInterface -> onDialogDismissed(paramAnonymousDialogInterface));
    // Starts with the grey prompt until a question is picked.
    setHtmlOrNull((String)null);
  }
  
  public void setOnSecurityQuestionSelectedListener(SecurityQuestionSelectedListener paramSecurityQuestionSelectedListener) {
    selectedListener = paramSecurityQuestionSelectedListener;
  }
  
  private void dismissOnOk(DialogInterface paramDialogInterface, int paramInt) {
    dialog.dismiss();
  }
  
  private void onDialogDismissed(DialogInterface paramDialogInterface) {
    updateHtmlFromSelection();
  }
  
  /**
   * Closing without a pick shows the prompt again.
   */
  private void updateHtmlFromSelection() {
    SecurityQuestion localSecurityQuestion = getSelectedSecurityQuestionOrNull();
    String str = localSecurityQuestion != null ? localSecurityQuestion.question : null;
    setHtmlOrNull(str);
  }
  
  private void setHtmlOrNull(String paramString) {
    // The question text is also parsed as HTML, so markup in it is applied.
    String localString = paramString == null ? wrapWithFontColor(prompt, "#7D8080") : paramString;
    
    setText(Html.fromHtml(localString));
  }
  
  private static String wrapWithFontColor(String paramString1, String paramString2) {
    return "<font color=\"" + paramString2 + "\">" + paramString1 + "</font>";
  }
  
  private SimpleAdapter buildAdapter(SecurityQuestion[] paramArrayOfSecurityQuestion) {
    ArrayList localArrayList = new ArrayList();
    for (SecurityQuestion localSecurityQuestion : paramArrayOfSecurityQuestion) {
      // One map per row: "questionAsString" feeds the row text, "SecurityQuestion" is read back by
      // getSelectedSecurityQuestionOrNull.
      LinkedHashMap localLinkedHashMap = new LinkedHashMap();
      localLinkedHashMap.put("questionAsString", localSecurityQuestion.question);
      localLinkedHashMap.put("SecurityQuestion", localSecurityQuestion);
      localArrayList.add(localLinkedHashMap);
    }
    String[] arrayOfString = { "questionAsString" };
    int[] arrayOfInt = { 16908308 };
    if (EpdUtils.isEnabled()) {
      return new ColumnPaddedAdapter(getContext(), localArrayList, LayoutRes2.simple_list_item_radio_button, arrayOfString, arrayOfInt, pageSize);
    }
    return new SimpleAdapter(getContext(), localArrayList, LayoutRes2.simple_list_item_radio_button, arrayOfString, arrayOfInt);
  }
  
  /**
   * Does not replace the internal listener; the given one is called after the dialog is shown.
   */
  public void setOnClickListener(View.OnClickListener paramOnClickListener) {
    clickListener = paramOnClickListener;
  }
  


  /**
   * Called only once per model, with true, when the first row is picked.
   */
  public static abstract interface SecurityQuestionSelectedListener
  {
    public abstract void onSelectionChanged(boolean paramBoolean);
  }
}
