package com.lorvoro.cloudcall;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;

import com.bn.nook.util.LaunchUtils;

import app.cloud2.DialogHelper;
import app.cloud2.FailureResult;
import app.resources5.StringResources;

/**
 * A base class for activities that are going to perform some cloud work that must 
 * cooperate with the cloud request service. It automatically handles service errors
 * using one of the ErrorHandlers provided.
 * 
 * It extends AutomatedCloudCallActivity, so the request is sent automatically
 * once the service is connected.
 */
public abstract class HandleErrorsCloudCallActivity
	extends AutomatedCloudCallActivity
{
	private static final int PURCHASE_ERROR_DIALOG = 50;

	/**
	 * Implemented as a callback for cloud request errors 
	 */
    protected void onCloudError(FailureResult errorInfo) {
        if (!isFinishing()) {
            if (isStoreRequired()) {
                if (errorInfo.isRecoverable()) {
                    startActivityForResult(
                            LaunchUtils.createErrorDialogIntent(null, null,
                                    Integer.parseInt(errorInfo.getErrorCode()),
                                    errorInfo.getErrorCode(), null),
                            PURCHASE_ERROR_DIALOG);
				} else {
					releaseService();
					dispatchError(errorInfo);
				}
			} else {
				releaseService();
				dispatchError(errorInfo);
            }
		} else {
			// already finishing, so just release the service
			releaseService();
		}
	}

	private void dispatchError(FailureResult errorInfo) {
		getErrorHandler().handleError(errorInfo);
	}
	
	/**
	 * Subclasses implement this to set the way in which problems with the 
	 * service will result in action. See subclassed error handlers. 
	 * 
	 * @return an ErrorHandler to handle service problems
	 */
	protected abstract ErrorHandler getErrorHandler();
	
	public static interface ErrorHandler {
		/**
		 * Callback for service errors
		 * @param errorInfo
		 */
		void handleError(FailureResult errorInfo);
		
		/**
		 * Handle a default problem, for example, failed at getting service
		 */
		void handleDefault();
	}
	
	/**
	 * Closes the activity when the error has been handled.
	 */
	public class FinishErrorHandler extends DialogErrorHandler {
		public FinishErrorHandler(int defaultMessageId) {
			super(defaultMessageId);
		}
		
		@Override
		protected void onDismissed() {
			finish();
		}
	}
	
	/**
	 * Just display an error
	 */
	public abstract class DialogErrorHandler implements ErrorHandler {
		private int messageResId;
		
		protected abstract void onDismissed();
		
		protected DialogErrorHandler(int defaultMessageId) {
			this.messageResId = defaultMessageId;
		}
		
		private void onConfirmClicked(DialogInterface dialogInterface) {
			onDismissed();
		}
		
		private void onCancelClicked(DialogInterface dialogInterface) {
			onDismissed();
			
		}
		@Override
		public void handleError(FailureResult errorInfo) {
			DialogHelper.showErrorDialog(HandleErrorsCloudCallActivity.this,
					getString(StringResources.title_e_generic),
					errorInfo.getDetailOr(getString(messageResId)),
					errorInfo.getErrorCode(),
					dialogInterface -> onConfirmClicked(dialogInterface));
		}

		@Override
		public void handleDefault() {
			DialogHelper.showGenericError(HandleErrorsCloudCallActivity.this,
					getString(messageResId),
					dialog -> onCancelClicked(dialog));
		}		
	}
	
	/**
	 * Just finish the activity
	 */
	public class ExitErrorHandler implements ErrorHandler {
		@Override
		public void handleError(FailureResult errorInfo) {
			handleDefault();
		}
		
		@Override
		public void handleDefault() {
			finishWithResultOf(HandleErrorsCloudCallActivity.this, Activity.RESULT_CANCELED);
		}
	}
	
	public void cancelAndFinish() {
		finishWithResult(2);
	}
	private void finishWithResult(int resultCode) {
		setResult(resultCode);
		finish();
		overridePendingTransition( 0 , 0 );
	}
	
	static void finishWithResultOf(HandleErrorsCloudCallActivity activity, int resultCode) {
		activity.finishWithResult(resultCode);
	}
	    
    protected void retryDelayed() {
        new Handler().postDelayed(new Runnable() {
			
			@Override
			public void run() {
				// need to verify that we are in the running state
				if(!HandleErrorsCloudCallActivity.this.isFinishing() && !HandleErrorsCloudCallActivity.this.isServiceUnbound()) {
					retryCall();		
				}
			}
		}, 5000L);
    	
    }
            
    /**
	 * Releases the service before finishing.
	 */
	@Override
	public void finish() {
		releaseService();
		super.finish();
	}
    
    protected abstract boolean isStoreRequired();

	@Override
	protected void onServiceFailed() {
		dispatchDefaultError();
	}
	
    private void dispatchDefaultError() {
		getErrorHandler().handleDefault();
	}

		
	@Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == PURCHASE_ERROR_DIALOG && resultCode == LaunchUtils.defaultLimit)
            retryDelayed();
        else
            finish();
    }	

	@Override
	public void onBackPressed() {
		cancelAndFinish();
	}
}
