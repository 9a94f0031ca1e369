/*
 * Hosts the issue reader as a fragment that fills the activity's content area, driven by the issue
 * path, id and title extras of the launching intent. onCreate builds the core repository that
 * getCoreRepository hands out. onStart reads the extras and checks that the issue folder holds
 * magazine.xml. addFragment is called from both onStart and onResume but adds the reader at most
 * once. A missing path finishes the activity; a missing magazine.xml shows an error dialog whose
 * OK button re-activates the product and whose dismissal finishes the activity.
 */
package com.lorvoro.app.wwreader;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.bn.nook.cloud.iface.Log;
import com.bn.nook.model.product.ProductModel;
import com.bn.nook.model.product.ProductUtils;
import com.bn.nook.util.IntentUtils;
import com.bn.nook.util.ReaderUtils;
import com.bn.nook.util.SyncUtils;
import com.lorvoro.view.NookAlertDialog;
import com.telsator.apis.DMExternal;
import com.telsator.apis.downloads.ProgressiveIssueDownloadInterface;
import com.telsator.apis.reader.ReaderActivityInterface;

import hooks.ActivityHooks;

import java.io.File;

public class WWReaderActivity extends FragmentActivity implements ReaderActivityInterface  {
	private Fragment fragment = null;
	/**
	 * Set after the first addFragment attempt, so the onResume call that follows onStart, and any
	 * later start, adds no second fragment.
	 */
	private boolean fragmentAdded = false;
	/**
	 * Blocks addFragment once the issue is known to be unusable.
	 */
	private boolean invalidMagazine = false;
	private Object coreRepository;
	/**
	 * Read from the launch_from_widget extra; it decides how back is handled.
	 */
	private boolean launchFromWidget = false;

	private String issuePath;
	private String issueId;
	private String issueTitle;
	
	
	
	/**
	 * Adds the reader fragment to this activity for showing the magazine.
	 */
	private void addFragment() {
		// This is set once magazine.xml is found missing, or the intent names no issue, so the call
		// from onResume adds nothing behind the error dialog or to a finishing activity.
		if (invalidMagazine) {
			Log.w("WWReaderActivity", "addFragment: Invalid magazine");
			return;
		}
		if (fragmentAdded) {
			Log.d("WWReaderActivity", "addFragment: Fragment already added");
			return;
		}

		fragment = createReaderFragment(issuePath, issueId, issueTitle, "dau");
		Log.d("WWReaderActivity", "addFragment: " + fragment);
		if (fragment != null) {
			getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commit();
		}
		// Set even when the factory returned null, so a failed creation is not retried on later
		// resumes.
		fragmentAdded = true;
	}

	/**
	 * Create an instance of the reader fragment
	 */
	private Fragment createReaderFragment(String issuePath, String issueId, String issueTitle, String entryPoint) {

		return DMExternal.createReaderFragment(issuePath, issueId, issueTitle, entryPoint);
	}
	@Override
	public ProgressiveIssueDownloadInterface getProgressiveIssueDownload(String issueId) {
		// added an empty implementation. Return null.
		return null;
	}
	
	@Override
	public Object getToolBarInterface() {
		// added an empty implementation. Return null.
		return null;
	}

	@Override
	public Object getCoreRepository() {
		return coreRepository;
	}
	
	@Override
	public void onBackPressed() {
		Log.d("WWReaderActivity", "onBackPressed");
		// Widget launches close through ReaderUtils instead of the default back handling.
		if (!launchFromWidget) {
			super.onBackPressed();
		} else {
			ReaderUtils.closeActivity(this);
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		Log.d("WWReaderActivity", "onCreate");
		
		// Built before super.onCreate and kept for the activity's lifetime; getCoreRepository
		// returns this object.
		coreRepository = DMExternal.createCoreRepository(this);
		
		IntentUtils.applyOrientation(this, 7);
		super.onCreate(savedInstanceState);
		if (getIntent() != null) {
			launchFromWidget = getIntent().getBooleanExtra("launch_from_widget", false);
			Log.d("WWReaderActivity", "mLaunchFromWidget = " + launchFromWidget);
		}

		ActivityHooks.installHooks(this);
	}

	@Override
	protected void onDestroy() {
		Log.d("WWReaderActivity", "onDestroy");
		super.onDestroy();
	}

	@Override
	protected void onPause() {
		Log.d("WWReaderActivity", "onPause");
		super.onPause();
		// Each pause triggers a cloud sync after the superclass has run its own pause handling.
		SyncUtils.triggerCloudSync();
	}
	
	@Override
	protected void onRestart() {
		Log.d("WWReaderActivity", "onRestart");
		super.onRestart();
	}
	
	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		Log.d("WWReaderActivity", "onRestoreInstanceState");
		super.onRestoreInstanceState(savedInstanceState);
	}
	
	@Override
	protected void onResume() {
		Log.d("WWReaderActivity", "onResume");
		super.onResume();
		// Second add attempt; in a normal start it finds fragmentAdded or invalidMagazine already
		// set and returns.
		addFragment();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		Log.d("WWReaderActivity", "onSaveInstanceState");
	}

	@Override
	protected void onStart() {
		super.onStart();

		// The extras are read again on every start, including after onRestart, and feed both
		// addFragment and onErrorDialogOk.
		Intent intent = getIntent();
		issuePath = intent.getStringExtra("com.bn.nook.intent.extra.wwreader.issue.path");
		issueId = intent.getStringExtra("com.bn.nook.intent.extra.wwreader.issue.id");
		issueTitle = intent.getStringExtra("com.bn.nook.intent.extra.wwreader.issue.title");

		Log.d("WWReaderActivity", "onStart: issuePath = " + issuePath + ", issueId = " +  issueId + ", issueTitle = " + issueTitle);

		if (issuePath == null) {
			Log.w("WWReaderActivity", "Ignoring intent to launch WWReader as issuePath is null");
			// invalidMagazine is also set, so the addFragment call from onResume returns early.
			finish();
			invalidMagazine = true;
			return;
		}

		// Check magazine.xml exists
		File xml = new File(issuePath + "/magazine.xml");
		
		ViewGroup contentView = (ViewGroup)findViewById(android.R.id.content);
		// Only a folder that contains magazine.xml is handed to the reader; for example, path
		// /x/issue is checked as /x/issue/magazine.xml.
		if (xml.exists()) {
			addFragment();
		} else {
            NookAlertDialog error = new NookAlertDialog.Builder(this)
                    .setPositiveButton("OK", (dialog, which) -> onErrorDialogOk(dialog, which))
                    .setOnDismissListener(dialog -> finishOnDismiss(dialog)).setTitle4(this.getString(com.telsator.digimagsolution.R.string.error_open_book_title))
                    .setMessageResource(com.telsator.digimagsolution.R.string.error_redownload_book).create();
            // Touching outside cannot dismiss the dialog; OK dismisses it, and the dismiss
            // listener then finishes the activity.
            error.setCanceledOnTouchOutside(false);
            error.show();

            invalidMagazine = true;
		}

        // Applied on every start, whether the reader or the error dialog is shown.
        contentView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LOW_PROFILE | View.SYSTEM_UI_FLAG_FULLSCREEN);
	}

    private void onErrorDialogOk(DialogInterface dialog, int which) {
        // The issue id is looked up as the product's EAN; with no matching product the dialog just
        // dismisses.
        ProductModel productModel = ProductUtils.getProductByEan(this, issueId);
        if (productModel != null) {
            if (productModel.isRentable()) {
                // Rentable products are rented before they are activated.
                ProductUtils.rentProduct(this, issueId, productModel);
            }
            productModel.activate();
        }
        dialog.dismiss();
    }

    private void finishOnDismiss(DialogInterface dialog) {
        // Any dismissal, by OK or otherwise, ends the activity.
        finish();
    }

    @Override
	protected void onStop() {
		Log.d("WWReaderActivity", "onStop");
		super.onStop();
	}

}
