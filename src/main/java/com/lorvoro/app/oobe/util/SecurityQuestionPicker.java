/*
 * Shows a text view that, when tapped, opens a single-choice dialog listing security questions,
 * then displays the chosen question's text, or a greyed prompt while nothing is picked. setModel
 * builds the list, its adapter and the dialog, so it must run before onClick or any selection
 * getter, since they all read listView or dialog. EpdUtils.isEnabled() picks one of two dialog
 * styles: an alert dialog with a positive button, or a plain Dialog with its own OK button, paged
 * footer and page-key handling. OK stays disabled until userSelected is set, and any dismissal
 * refreshes the shown text.
 */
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
import android.view.WindowManager;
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

public class SecurityQuestionPicker
  extends AppCompatTextView
  implements View.OnClickListener
{
  private Dialog dialog;
  /**
   * Set on the first selection and never reset; each time the dialog opens, this decides whether
   * OK is enabled.
   */
  private boolean userSelected = false;
  private ListView listView;
  private EpdListFooterView footerView;
  /**
   * Rows per page, used for the footer's page count, the padded adapter and the cap on list
   * height.
   */
  private int pageSize = 7;
  private SecurityQuestionSelectedListener selectedListener;
  /**
   * Extra listener stored by the overridden setOnClickListener; this view always stays its own
   * registered click handler.
   */
  private View.OnClickListener clickListener = null;
  private String prompt;
  
  public SecurityQuestionPicker(Context context, AttributeSet attributeSet) {
    super(context, attributeSet);
    // Calls super directly, because this class's own setOnClickListener only stores an extra
    // listener.
    super.setOnClickListener(this);
    TypedArray typedArray = context.obtainStyledAttributes(attributeSet, StyleableIds.SecurityQuestionSpinner);
    // Prompt text shown in grey while no question is selected.
    prompt = typedArray.getText(StyleableIds.SecurityQuestionSpinner_attr_prompt).toString();
    
    typedArray.recycle();
  }
  
  /**
   * Yields -1 when nothing is checked; setSelectedSecurityQuestionPosition treats -1 as "leave
   * unchanged".
   */
  public int getSelectedSecurityQuestionPosition() {
    return listView.getCheckedItemPosition();
  }
  
  public int getSelectedSecurityQuestionIdOrMinus1()
  {
    SecurityQuestion securityQuestion = getSelectedSecurityQuestionOrNull();
    return securityQuestion != null ? securityQuestion.id : -1;
  }
  
  public SecurityQuestion getSelectedSecurityQuestionOrNull() {
    SecurityQuestion question = null;
    // Each adapter item is a map built in buildAdapter, so the question object is read back from
    // its "SecurityQuestion" key.
    if (listView.getCheckedItemPosition() != -1) {
      question = (SecurityQuestion)((Map)listView.getAdapter().getItem(listView.getCheckedItemPosition()))
        .get("SecurityQuestion");
    }
    return question;
  }
  
  public void onClick(View view)
  {
    dialog.show();
    // OK is found differently per dialog style, and its state is set after show() so a reopened
    // dialog reflects any earlier pick.
    if (!EpdUtils.isEnabled()) {
      ((NookAlertDialog)dialog).getButton(DialogInterface.BUTTON_POSITIVE).setEnabled(userSelected);
    } else {
      dialog.findViewById(ViewIds.dialog_ok).setEnabled(userSelected);
      EpdUtils.fullRefreshAfter(listView, true, DisplayDimens.getPageWidthLarge());
    }
    // The outside listener runs only after the dialog has been shown.
    if (clickListener != null) {
      clickListener.onClick(view);
    }
  }
  public void setSelectedSecurityQuestionPosition(int position) {
    // Passing -1 leaves both the checked row and the displayed text as they were.
    if (position != -1) {
      userSelected = true;
      listView.setItemChecked(position, true);
      updateHtmlFromSelection();
    }
  }
  

  public void setModel(final SecurityQuestion[] questions)
  {
    // Inflated without a parent; this one content view goes into whichever dialog is built below.
    View content = LayoutInflater.from(getContext()).inflate(LayoutRes2.o_security_question_composite, null);
    
    listView = ((ListView)content.findViewById(ViewIds.list_view));
    final SimpleAdapter simpleAdapter = buildAdapter(questions);
    listView.setAdapter(simpleAdapter);
    listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
    listView.setOnItemClickListener(new AdapterView.OnItemClickListener()
    {
      public void onItemClick(AdapterView<?> adapterView, View view, int position, long id)
      {
        // Only the first click enables OK and calls onSelectionChanged(true); later clicks that
        // change the choice do not notify again.
        if (!userSelected) {
          userSelected = true;
          if (!EpdUtils.isEnabled()) {
            ((NookAlertDialog)dialog).getButton(DialogInterface.BUTTON_POSITIVE).setEnabled(userSelected);
          } else {
            dialog.findViewById(ViewIds.dialog_ok).setEnabled(userSelected);
          }
          if (selectedListener != null) {
            selectedListener.onSelectionChanged(userSelected);
          }
        }
        
        // The padded adapter tracks the selected row itself, so it gets the position and the real
        // question count, then the list is redrawn.
        if ((EpdUtils.isEnabled()) && ((listView.getAdapter() instanceof ColumnPaddedAdapter))) {
          ((ColumnPaddedAdapter)listView.getAdapter()).selectPosition(position, questions.length);
          simpleAdapter.notifyDataSetChanged();
        }
      }
    });
    if (!EpdUtils.isEnabled()) {
      NookAlertDialog.Builder builder = new NookAlertDialog.Builder(getContext());
      
      // OK only dismisses; the displayed text is updated by the dismiss listener set further down,
      // which both dialog styles share.
      builder.setPositiveButton(17039370, (dialogInterface, which) -> dismissOnOk(dialogInterface, which));
      
      builder.setView2(content);
      
      dialog = builder.create();
      dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
    } else {
      footerView = ((EpdListFooterView)content.findViewById(ViewIds.footer));
      // A count below pageSize hides the footer; otherwise pages round up, e.g. 15 rows with
      // pageSize 7 give ceil(15/7.0) = 3 pages, and exactly 7 rows still show a one-page footer.
      if (simpleAdapter.getCount() < pageSize) {
        footerView.setVisibility(View.GONE);
      } else {
        int pageCount = (int)Math.ceil((float)simpleAdapter.getCount() / pageSize);
        if ((listView instanceof EpdPageInterface)) {
          footerView.setPageInterface((EpdPageInterface)listView);
        }
        footerView.setTotalPages(pageCount);
      }
      if ((listView instanceof EpdListView)) {
        ((EpdListView)listView).setFooterView(footerView);
        ((EpdListView)listView).setPerPageCount(pageSize);
        ((EpdListView)listView).setNoScroll(true);
      }
      // Runs on every layout, but only acts while the height is still WRAP_CONTENT, so it sets the
      // height once. Rows of 60 px with 1 px dividers give 7*60 + 1*6 = 426 px. It needs a
      // laid-out first child.
      listView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener()
      {
        public void onGlobalLayout() {
          // Limit a wrap-content list to the height of one page of rows
          if (listView.getCount() > pageSize) {
            ViewGroup.LayoutParams layoutParams = listView.getLayoutParams();
            if (layoutParams.height == ViewGroup.LayoutParams.WRAP_CONTENT) {
              layoutParams.height = (pageSize * listView.getChildAt(0).getHeight() + listView.getDividerHeight() * (pageSize - 1));
              listView.setLayoutParams(layoutParams);
              if ((listView.getAdapter() instanceof ColumnPaddedAdapter)) {
                ((ColumnPaddedAdapter)listView.getAdapter()).updatePadHeight(listView.getChildAt(0).getHeight(), listView.getDividerHeight(), layoutParams.height);
              }
            }
          }
        }
      });
      content.findViewById(ViewIds.dialog_ok_divider).setVisibility(View.VISIBLE);
      
      View okButton = content.findViewById(ViewIds.dialog_ok);
      okButton.setVisibility(View.VISIBLE);
      // Starts disabled; onClick and the item click listener enable it once a question is chosen.
      okButton.setEnabled(false);
      okButton.setOnClickListener(new View.OnClickListener()
      {
        public void onClick(View view)
        {
          dialog.dismiss();
        }
      });
      // Next/previous page keys turn the footer's page while it is visible; every key still
      // reaches the default handling.
      dialog = new Dialog(getContext(), 16973837)
      {
        public boolean onKeyDown(int keyCode, KeyEvent keyEvent) {
          if ((footerView != null) && (footerView.getVisibility() == View.VISIBLE)) {
            if (EpdUtils.isNextPageKey(keyCode)) {
              footerView.onClickNextAction();
            } else if (EpdUtils.isPreviousPageKey(keyCode)) {
              footerView.onClickPreviousAction();
            }
          }
          return super.onKeyDown(keyCode, keyEvent);
        }
      };
      dialog.setContentView(content);
      dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
    }
    dialog.setCanceledOnTouchOutside(false);
    // Every dismissal, by OK or otherwise, re-reads the checked row and updates the shown text.
    dialog.setOnDismissListener(dialogInterface -> onDialogDismissed(dialogInterface));
    // Starts with the grey prompt until a question is chosen.
    setHtmlOrNull(null);
  }
  
  public void setOnSecurityQuestionSelectedListener(SecurityQuestionSelectedListener securityQuestionSelectedListener) {
    selectedListener = securityQuestionSelectedListener;
  }
  
  private void dismissOnOk(DialogInterface dialogInterface, int which) {
    dialog.dismiss();
  }
  
  private void onDialogDismissed(DialogInterface dialogInterface) {
    updateHtmlFromSelection();
  }
  
  private void updateHtmlFromSelection() {
    SecurityQuestion securityQuestion = getSelectedSecurityQuestionOrNull();
    String question = securityQuestion != null ? securityQuestion.question : null;
    setHtmlOrNull(question);
  }
  
  private void setHtmlOrNull(String html) {
    // Null shows the prompt inside a grey font tag; a question string goes to Html.fromHtml as is,
    // so any markup in it is interpreted.
    String text = html == null ? wrapWithFontColor(prompt, "#7D8080") : html;
    
    setText(Html.fromHtml(text));
  }
  
  private static String wrapWithFontColor(String text, String color) {
    return "<font color=\"" + color + "\">" + text + "</font>";
  }
  
  private SimpleAdapter buildAdapter(SecurityQuestion[] questions) {
    ArrayList arrayList = new ArrayList();
    for (SecurityQuestion securityQuestion : questions) {
      LinkedHashMap linkedHashMap = new LinkedHashMap();
      // "questionAsString" feeds the row's text view through from/to; the object itself rides
      // along for getSelectedSecurityQuestionOrNull.
      linkedHashMap.put("questionAsString", securityQuestion.question);
      linkedHashMap.put("SecurityQuestion", securityQuestion);
      arrayList.add(linkedHashMap);
    }
    String[] from = { "questionAsString" };
    int[] to = { 16908308 };
    // In EpdUtils mode the padded adapter also receives pageSize; both adapters use the same row
    // layout and mapping.
    if (EpdUtils.isEnabled()) {
      return new ColumnPaddedAdapter(getContext(), arrayList, LayoutRes2.simple_list_item_radio_button, from, to, pageSize);
    }
    return new SimpleAdapter(getContext(), arrayList, LayoutRes2.simple_list_item_radio_button, from, to);
  }
  
  /**
   * Overrides View's setter so an outside listener is kept apart and runs after the dialog opens,
   * instead of replacing this view's handler.
   */
  public void setOnClickListener(View.OnClickListener onClickListener) {
    clickListener = onClickListener;
  }
  


  /**
   * Callback for the first selection only; onSelectionChanged is always passed true.
   */
  public static abstract interface SecurityQuestionSelectedListener
  {
    public abstract void onSelectionChanged(boolean selected);
  }
}
