/*
 * Runs a credential prompt laid over the reader's pager for books that fail to open while locked.
 * handleOpenError records the open status and, unless credentials were already submitted, calls
 * show, which builds a fresh view on the UI thread, picks its input mode from the status code and
 * wires its buttons. Unlock passes the typed values to the user preferences, posts a handler
 * message and sets the submitted flag, which stays set until resetSubmitted or retryUnlock clears
 * it. Cancel finishes the activity. Every method shares the view field, which is null before
 * createView and after release.
 */
package pelvodex;

import android.view.View;

import com.bn.nook.cloud.iface.Log;
import com.bn.nook.reader.activities.ReaderActivity;
import com.bn.nook.reader.lib.ui.CredCheckerView;
import com.bn.nook.reader.util.ReaderHelper;

import app.reader.ReadingProgress;

public class PelvoDexController 
{
	private ReaderActivity activity;
	private CredCheckerView view;
	/**
	 * Only the unlock button sets this, and only resetSubmitted clears it; while it is true,
	 * handleOpenError does not show the prompt again.
	 */
	private boolean submitted = false;
	/**
	 * Kept so retryUnlock can reopen the prompt in the same mode as the last failure.
	 */
	private int lastOpenStatus;
	
	public PelvoDexController(ReaderActivity theActivity)
	{
		activity = theActivity;
	}

	public String getPassword()
	{
		return view.getPasswordText();
	}
	
	public void updateMode()
    {
        if(view != null)
        {
            view.hideKeyboard(ReadingProgress.getInstance().isPdf());
        }
    }
	
	public void hide()
    {
        if(view != null)
        {
            view.setVisibility(View.GONE);
        }
    }
	
	/**
	 * Any previous view is removed first, so each call leaves one new, hidden prompt in the pager.
	 * The add runs on the UI thread because Android views may only be changed there.
	 */
	public void createView()
	{
		if(view != null)
        {
			ReaderHelper.removeViewOnUiThread(activity, view);
            view = null;
        }
		if (view == null)
        {
            view = new CredCheckerView(activity);
            activity.runOnUiThread(new Runnable()
            {
				public void run()
				{
					activity.getPagerView().addView(view);
                    view.setVisibility(View.GONE);
				}
            });
        }
	}
	
	public void show(int msgType)
    {
        Log.d("CredChecker", "onShow: " + msgType);
        createView();
        activity.runOnUiThread(new Runnable()
        {
            public void run()
            {
            	try
            	{
        			view.setVisibility(View.GONE);
            		
        			view.setButtonOnclickListener(new View.OnClickListener()
        			{
						@Override
						public void onClick(View v)
						{
			                int nRId = v.getId();
			                // PDF books that are not encrypted send only the password. Every other
			                // book sends the user name and card number fields.
			                if(nRId == ReaderHelper.getCredentialsUnlockButtonId())
			                {
			                	if (ReadingProgress.getInstance().isPdf())
			                	{
			                		if(ReadingProgress.getInstance().isEncrypted())
									{
										activity.getUserPreferences().submitCredentials(view.getUserName(), view.getCreditCardNumber());
									}
			                		else
			                		{
									    activity.getUserPreferences().submitCredentials(null, view.getPasswordText());
			                		}
			                	}
			                	else
			                	{
			                		activity.getUserPreferences().submitCredentials(view.getUserName(),view.getCreditCardNumber());
			                	}
			                	
			                    activity.clearPendingReload();
			                    activity.sendHandlerMessage(21, 0, 0, null);
			                	submitted = true;
			                	
			                
			                }else if(nRId == ReaderHelper.getCredentialsCancelButtonId()) 
			                {
			                	// Cancelling a PDF clears its encrypted and locked flags on the
			                	// shared ReadingProgress before the activity finishes.
			                	if (ReadingProgress.getInstance().isPdf())
			                	{
			                		ReadingProgress.getInstance().setEncrypted(false);
			                        ReadingProgress.getInstance().setLocked(false);
			                	}
			                
			                    activity.finish();
			                }
			                
			                view.setVisibility(View.GONE);
					        view.hideKeyboard(false);
			                
						}
        			});
			        
			        // Reset all the fields values
			        view.clearFields();
			        
			    	// Status -222 selects the Adobe layout and asks for no input focus. Any other
			    	// status uses password mode, which is on only for -777, and focuses the input.
			    	// For example, status -777 gives password mode with focus.
			    	if (msgType == - 222)
					{
	        			view.setAdobeMode();
					}
	        		else
	        		{
	        			view.setPasswordMode(msgType == -777);
	        		}
			        
	        		view.focusInput(msgType != - 222);
			        view.setVisibility(View.VISIBLE);
            	}
            	catch (Throwable ex)
            	{
            		// An error while setting up the view is only logged, so the prompt can stay
            		// hidden.
            		Log.d("CredChecker", "onShow", ex);
            	}
            }
        });
    }

	/** The book closed: the prompt forgets what was typed into it and hides. */
	public void clear()
	{
		if (view != null)
		{
			view.clearFields();
		}
		hide();
	}

	/** The reader is going away: the prompt's view leaves the pager. */
	public void release()
	{
		if (view != null)
		{
			ReaderHelper.removeViewOnUiThread(activity, view);
			view = null;
		}
	}

	public void resetSubmitted()
	{
		submitted = false;
	}
	
	public boolean isSubmitted()
	{
		return submitted;
	}

	/** A failed unlock after the credentials were submitted offers the retry dialog. */
	public boolean isUnlockDialogEnabled()
	{
		return submitted;
	}

	/** A locked book asks for its credentials, unless they were submitted and the retry dialog asks. */
	public void handleOpenError(int openStatus)
	{
		lastOpenStatus = openStatus;
		if (!submitted)
		{
			show(openStatus);
		}
	}

	/** The retry dialog's answer: ask for the credentials again. */
	public void retryUnlock()
	{
		resetSubmitted();
		show(lastOpenStatus);
	}
}
