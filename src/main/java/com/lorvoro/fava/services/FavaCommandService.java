/*
 * Bridges a WebSocket peer to local modules. onCreate opens the socket, onMessage parses each
 * incoming JSON command, and dispatchCommand routes it to the ReadAndRecord, SampleBook or Book
 * module or to usage tracking, sending the outcome back as a JSON callback or error string.
 * Commands run one at a time: onMessage waits on lock while busy is set, and busy is cleared with
 * a notify when a dispatch finishes or fails. Bound clients use the Messenger to register for
 * Message results from the Book module and to trigger actions such as replaying a recording. Audio
 * and recorder listeners report playback events and errors over the same socket.
 */
package com.lorvoro.fava.services;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.text.TextUtils;
import android.widget.Toast;

import modules.BookModule;
import modules.BuyNowModule;
import modules.ReadAndRecordModule;

import com.bn.nook.cloud.iface.Log;
import com.lorvoro.app.CallbackHandler;
import com.lorvoro.view.SafeToast;

import app.error.CodedException;
import app.resources.StringResources;
import websocket.WebSocketClient;
import audio.AudioPlayer;
import debug.DebugConfig;

import java.io.IOException;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FavaCommandService extends Service
    implements WebSocketClient.Listener, WebSocketClient.ErrorListener, WebSocketClient.CloseListener,
               ReadAndRecordModule.ErrorListener, AudioPlayer.PlaybackListener, AudioPlayer.ErrorListener,
               ReadAndRecordModule.StopListener, ReadAndRecordModule.RecorderObserver
{

	@Override
	public void onStopped()
	{

	}

	/**
	 * Sends an event whose event field is playbackComplete; nothing is sent after onSocketClosed
	 * has nulled the socket.
	 */
	@Override
	public void onPlaybackComplete()
	{
		if (socket != null)
		{
			socket.send(buildEventMessage("playbackComplete"));
		}
	}

	/**
	 * Reported under the fixed title "Unknown Playback Error", with the player's text as the error
	 * field.
	 */
	@Override
	public void onPlaybackFailed(String error)
	{
		if (socket != null)
		{
			socket.send(buildErrorMessage("Unknown Playback Error", error));
		}
	}

	private static final boolean DEBUG = DebugConfig.DEBUG;
	/**
	 * Null after onSocketClosed, and openSocket runs only from onCreate, so null-checked senders
	 * drop their messages for the rest of the service's life.
	 */
	private WebSocketClient socket;
	private ReadAndRecordModule player;
	private BuyNowModule sampleBookModule;
	private BookModule bookModule;
	/**
	 * Set by onMessage before a dispatch and cleared, with a notify on lock, when the dispatch
	 * ends or fails; reads and waits happen under lock.
	 */
	private boolean busy;
	// Arguments of the last dispatched command, reused by the START_RECORDING message
	private JSONArray lastParams;
	private JSONArray lastUsage;
	private final Object lock = new Object();
	/**
	 * Messenger reply targets of registered bound clients, guarded by synchronizing on the list
	 * itself; Book results that are Message objects are sent to each of them.
	 */
	private final ArrayList clients = new ArrayList();
	/**
	 * Handles bound-client messages by their what code: 1 and 2 register and unregister the
	 * sender's replyTo, 3 shows a toast, 4 forwards arg1 as rotate event data, 5 records a
	 * product-closed usage and answers with what 6, and 7 replays recording with the last
	 * command's arguments.
	 */
	private final CallbackHandler.MessageListener callbackHandler = new CallbackHandler.MessageListener() {
        @Override
        public void onMessage(Message message) {
            switch (message.what)
            {
                case 1:
                    if (FavaCommandService.DEBUG)
                        Log.d("FavaCommandService", "REGISTER CLIENT");
                    synchronized (clients)
                    {
                        clients.add(message.replyTo);
                    }
                    break;
                case 2:
                    if (FavaCommandService.DEBUG)
                        Log.d("FavaCommandService", "UNREGISTER CLIENT");
                    synchronized (clients)
                    {
                        clients.remove(message.replyTo);
                    }
                    break;
                case 3:
                    if (FavaCommandService.DEBUG)
                        Log.d("FavaCommandService", "OPEN GALLERY");
                    SafeToast.makeText(getApplicationContext(), "Open Gallery", Toast.LENGTH_SHORT).show();
                    break;
                case 4:
                    if (FavaCommandService.DEBUG)
                        Log.d("FavaCommandService", "ROTATE");

                    if (socket != null)
                    {
                        // Example: arg1 of 90 sends an object with type event, event rotate and
                        // data 90.
                        socket.send(buildEventWithData("rotate", message.arg1));
                    }

                    break;
                case 5:
                    if (FavaCommandService.DEBUG)
                        Log.d("FavaCommandService", "TRACK PRODUCT CLOSED");

                    try
                    {
                        JSONArray params = new JSONArray();
                        params.put("PRODUCT_CLOSED");

                        trackUsage("trackUsage", params);
                        // The answer goes to the sender's replyTo, so a message without one throws
                        // here and only the warning is logged.
                        message.replyTo.send(Message.obtain(null, 6));
                    }
                    catch (Exception ex)
                    {
                        Log.w("FavaCommandService", "Manual trackUsage call failed");
                    }

                    break;
                case 7:
                    if (FavaCommandService.DEBUG)
                        Log.d("FavaCommandService", "START_RECORDING");

                    try
                    {
                        // The entry is created before recording starts; both calls go through
                        // dispatchCommand and so send their own callbacks or errors.
                        dispatchCommand("ReadAndRecord", "createReadAndRecordEntry", lastParams, lastUsage);
                        dispatchCommand("ReadAndRecord", "startRecording", lastParams, lastUsage);
                    }
                    catch (Exception ex)
                    {
                        Log.e("FavaCommandService","START_RECORDING error: " + ex.getMessage());
                    }
                    break;
            }
        }
    };
	/**
	 * Its binder is what onBind returns; incoming messages reach callbackHandler through
	 * CallbackHandler.
	 */
	public final Messenger messenger = new Messenger(new CallbackHandler(callbackHandler));

	@Override
	public void onCreate()
	{
		super.onCreate();

		if (DEBUG)
			Log.d("FavaCommandService", "onCreate: ");

		// Listeners on the shared AudioPlayer and on the recorder are set before any command can
		// arrive, so their events route back to this service.
		AudioPlayer audioPlayer = AudioPlayer.getInstance();
		audioPlayer.setPlaybackListener(this);
		audioPlayer.setErrorListener(this);
		player = new ReadAndRecordModule(this.getApplicationContext());
		player.setStopListener(this);
		player.setErrorListener(this);
		player.setObserver(this);
		sampleBookModule = new BuyNowModule(this.getApplicationContext());
		bookModule = new BookModule(this.getApplicationContext());

		// Opened last, after every module exists, since incoming commands dispatch straight to
		// them.
		openSocket();
	}

	@Override
	public void onDestroy()
	{
		if (DEBUG)
			Log.d("FavaCommandService", "onDestroy");

		super.onDestroy();

		// Modules are released before the socket is closed.
		if (player != null)
		{
			if (DEBUG)
				Log.d("FavaCommandService", "onDestroy: rar");
			player.release();
		}
		if (sampleBookModule != null)
		{
			if (DEBUG)
				Log.d("FavaCommandService", "onDestroy: sbmod");
			sampleBookModule.release();
		}
		if (bookModule != null)
		{
			if (DEBUG)
				Log.d("FavaCommandService", "onDestroy: bmod");
			bookModule.release();
		}

		if (socket != null)
		{
			socket.close();
		}
	}

	@Override
	public IBinder onBind(Intent intent)
	{

		Log.d("FavaCommandService", "onBind: data = " + intent.getDataString());
		// The intent's data string selects the book module's storage mode; Android creates the
		// service, and so bookModule, before binding it.
		bookModule.setStorageMode(intent.getDataString());
		return this.messenger.getBinder();
	}

	/**
	 * Routes a parsed command to a module by name and sends a callback carrying module, method,
	 * params and the result's string form. Normal and invalid-module exits clear busy and notify
	 * lock; if an exception escapes a branch, the caller must clear busy itself, as onMessage
	 * does.
	 */
	private void dispatchCommand(String module, String method, JSONArray params, JSONArray usage) throws Exception
	{
		Object result;

		// Stored even when the module name later proves invalid.
		lastParams = params;
		lastUsage = usage;

		if (module.equals("ReadAndRecord"))
		{
			result = player.invoke(method, params);

			if (result != null)
			{
				// success only records whether the result is a Boolean, not its value.
				boolean success = (result instanceof Boolean);
				// Taken for any non-Boolean result, for Boolean true, and for hasAudioFile
				// whatever its value; only false from another method goes to the error branch.
				// Example: startRecording returning false sends the localized start error, while
				// hasAudioFile returning false is a normal callback with result "false".
				if ((!success || ((Boolean) result).booleanValue()) || (!success) || (method.equals("hasAudioFile")))
				{
					JSONArray callbackParams = new JSONArray();
					callbackParams.put(method);
					// usage needs at least two entries here, or getString throws a JSONException
					// that onMessage reports as an error.
					callbackParams.put(usage.getString(0));
					callbackParams.put(usage.getString(1));

					trackUsage("trackUsageByCallback", callbackParams);
					socket.send(buildCallbackMessage("ReadAndRecord", method, params, result.toString()));
				}
				else
				{
		            // A false from any method other than these four produces neither a callback
		            // nor an error.
		            String error = "";

		            if (method.equals("startRecording"))
		            {
		                error = getApplicationContext().getString(StringResources.recordingStartError);
		            }
		            else if (method.equals("stopRecording"))
		            {
		                error = getApplicationContext().getString(StringResources.recordingStopError);
		            }
		            else if (method.equals("startPlayback"))
		            {
		                error = getApplicationContext().getString(StringResources.recordingPlaybackStartError);
		            }
		            else if (method.equals("pausePlayback"))
		            {
		                error = getApplicationContext().getString(StringResources.recordingPlaybackPauseError);
		            }

		            if (!TextUtils.isEmpty(error))
		            {
    					socket.send(buildErrorMessage("Error", error));
		            }
				}
			}
			else
			{
				// org.json removes a key whose value is put as null, so this callback carries no
				// result field.
				socket.send(buildCallbackMessage("ReadAndRecord", method, params, null));
			}
		}
		else if (module.equals("SampleBook"))
		{
			JSONArray callbackParams = new JSONArray();
			callbackParams.put(method);
			callbackParams.put(usage.getString(0));

			// Usage is tracked before the module is invoked and uses only the first usage entry.
			trackUsage("trackUsageByCallback", callbackParams);

		    result = sampleBookModule.invoke(method, params);
		    // The result must be non-null, since toString is called on it.
		    socket.send(buildCallbackMessage("SampleBook", method, params, result.toString()));
		}
		else if (module.equals("Book"))
		{
			JSONArray callbackParams = new JSONArray();
			callbackParams.put(method);
			callbackParams.put(usage.getString(0));

			this.trackUsage("trackUsageByCallback", callbackParams);

			result = bookModule.invoke(method, params);

			// Message results are forwarded to the bound clients
			if (result.getClass().getName().equals(Message.class.getName()))
			{
				// Broadcast to remote clients (if any)
				synchronized (clients)
				{
					// Walks backwards so removing a client whose send threw RemoteException does
					// not shift an entry not yet visited.
					for (int i = clients.size() - 1; i >= 0; i--)
					{
						try
						{
							((Messenger) clients.get(i)).send((Message) result);
						}
						catch (RemoteException e)
						{
							clients.remove(i);
						}
					}
				}
			}

			if (socket != null)
			{
				// Send data/info back to socket client.
				socket.send(buildCallbackMessage("Book", method, params, result.toString()));
			}
		}
		else if (module.equals("Track"))
		{
			// First param followed by both usage entries
			JSONArray trackParams = new JSONArray();
			// Example: params ["open"] and usage ["home","grid"] give ["open","home","grid"];
			// trackUsage returns true, so the callback result is "true".
			trackParams.put(params.getString(0));
			trackParams.put(usage.getString(0));
			trackParams.put(usage.getString(1));

			result = trackUsage(method, trackParams);
			socket.send(buildCallbackMessage("Track", method, params, result.toString()));
		}
		else
		{
			// Released here because the throw skips the release at the end; onMessage's catch sets
			// busy false again, which changes nothing further.
			synchronized (this.lock)
			{
				busy = false;
				this.lock.notify();
			}

			throw new Exception("Invalid module " + module);
		}

		synchronized (this.lock)
		{
			busy = false;
			this.lock.notify();
		}
	}

	private void openSocket()
	{
		if (DEBUG)
			Log.d("FavaCommandService", "openSocket");

		try
		{
			// Listeners are attached before connect; on IOException only the stack trace is
			// printed and socket keeps the unconnected client.
			socket = new WebSocketClient();
			socket.setMessageListener(this);
			socket.setErrorListener(this);
			socket.setCloseListener(this);

			socket.connect();
		}
		catch (IOException ex)
		{
			ex.printStackTrace();
		}
	}

	@Override
	public void onSocketClosed()
	{
		if (DEBUG)
			Log.d("FavaCommandService", "onSocketClosed");

		socket = null;
	}

	/**
	 * params is stored as a string holding its JSON text rather than as a nested array; a
	 * JSONException is only printed and the partly filled object is still returned.
	 */
	private String buildCallbackMessage(String module, String method, JSONArray params, String result)
	{
		JSONObject message = new JSONObject();
		try
		{
			message.put("type", "callback");
			message.put("module", module);
			message.put("method", method);
			message.put("params", params.toString());
			message.put("result", result);
		}
		catch (JSONException ex)
		{
			ex.printStackTrace();
		}

		return message.toString();
	}

	/**
	 * Error payloads carry title and error; onMessage passes a CodedException's code as the title.
	 */
	private String buildErrorMessage(String title, String error)
	{
		JSONObject message = new JSONObject();
		try
		{
			message.put("type", "error");
			message.put("title", title);
			message.put("error", error);
		}
		catch (JSONException ex)
		{
			ex.printStackTrace();
		}

		return message.toString();
	}

	private String buildEventMessage(String event)
	{
		JSONObject message = new JSONObject();
		try
		{
			message.put("type", "event");
			message.put("event", event);
		}
		catch (JSONException ex)
		{
			ex.printStackTrace();
		}

		return message.toString();
	}

	private String buildEventWithData(String event, int data)
	{
		JSONObject message = new JSONObject();
		try
		{
			message.put("type", "event");
			message.put("event", event);
			message.put("data", data);
		}
		catch (JSONException ex)
		{
			ex.printStackTrace();
		}

		return message.toString();
	}

	@Override
	public void onMessage(String message)
	{
		try
		{
			// If busy wait.
			synchronized (this.lock)
			{
				// busy is rechecked after every wakeup, so a wakeup that finds it still set waits
				// again.
				while (busy)
				{
					this.lock.wait();
				}
			}

			// Expected shape:
			// {"type":"command","module":"Track","method":"m","params":["p"],"usage":["u0","u1"]};
			// a missing key or wrong value type throws JSONException, reported as Unknown Error.
			JSONObject jsonObject = new JSONObject(message);
			String messageType = jsonObject.getString("type");

			if (!messageType.equals("command"))
			{
				throw new Exception("Invalid message type.");
			}

			// Set only after the type check passes, so a rejected message never holds the flag.
			busy = true;

			dispatchCommand(jsonObject.getString("module"), jsonObject.getString("method"), jsonObject.getJSONArray("params"), jsonObject.getJSONArray("usage"));
		}
		catch (CodedException e)
		{
			e.printStackTrace();

			if (socket != null)
			{
				socket.send(buildErrorMessage(e.getCode(), e.getMessage()));
			}

			// Clean up
			synchronized (this.lock)
			{
				busy = false;
				this.lock.notify();
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();

			if (socket != null)
			{
				socket.send(buildErrorMessage("Unknown Error", e.getMessage()));
			}

			// Clean up
			synchronized (this.lock)
			{
				busy = false;
				this.lock.notify();
			}
		}
	}

	@Override
	public void onError(String error)
	{
		if (socket != null)
			socket.send(buildErrorMessage("Unknown Socket Error", error));
	}

	@Override
	public void onError(String title, String error)
	{
		if (socket != null)
			socket.send(buildErrorMessage(title, error));
	}

	/**
	 * Ignores both arguments and returns true, so the result of each Track callback is the text
	 * "true".
	 */
	public Object trackUsage(String methodName, JSONArray callbackParams)
	{
		return Boolean.valueOf(true);
	}
}
