/*
 * A hidden test harness for the reader activity. Alternating volume up/down presses open a chain
 * of list dialogs for either a timed page-turner test or a random stress test, and an intent with
 * a matching action starts an automated stress run directly. All state is static and is shared
 * between the UI thread and the worker threads. Each worker holds a screen-bright wake lock and
 * loops until testRunning goes false or its end time passes. Steps are logged to a stress log
 * file, and page-turner events are recorded as empty files under the measurements directory.
 */
package com.bn.nook.reader.util;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.PowerManager;
import android.view.KeyEvent;
import android.view.MotionEvent;

import com.bn.nook.cloud.iface.Log;
import com.bn.nook.reader.activities.ReaderActivity;
import com.lorvoro.view.NookAlertDialog;

import hooks.ActivityHooks;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.Writer;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Random;

public class RandomTestController {
      /**
       * Progress of the unlock sequence: counts of accepted up and down presses, and which key
       * must come next.
       */
      private static int upCounter = 0;
      private static int downCounter = 0;
      private static boolean isUpNext = true;
      /**
       * Absolute deadline in epoch milliseconds for the page-turner loop, or -1 when the run has
       * no time limit.
       */
      private static long endTime;
      private static long lastResetTime = 0;
      /**
       * Milliseconds the page-turner worker sleeps after each tap, and again after a nextPage call
       * that returns false.
       */
      private static long pageTurnDelay;
      /**
       * Milliseconds the stress worker sleeps between random actions; it stays 0 until a stress
       * delay is chosen.
       */
      private static long actionDelay;
      /**
       * Static even though the constructor sets it, so each new controller replaces the activity
       * that every static helper and worker thread uses.
       */
      private static ReaderActivity readerActivity;
      /**
       * Seeded once at class load and shared by every random choice in the stress actions.
       */
      private static Random random;
      /**
       * Run flag polled by the page-turner and stress loops; clearing it ends them after their
       * current sleep.
       */
      private static boolean testRunning;
      /**
       * Non-null while a menu or a test belongs to a controller; onKeyPressed uses it to choose
       * between the test menu and the stop prompt.
       */
      private static RandomTestController instance = null;
      private static final String measurementsDir;
      private static final String screenShotsDir;
      private static final String stressLogFile;
      /**
       * Kept in static fields so the static selection handlers can open the next dialog in the
       * chain.
       */
      private static NookAlertDialog pageTurnDelayDialog;
      private static NookAlertDialog startTestDialog;
      private static NookAlertDialog durationDialog;
      private static NookAlertDialog stressDelayDialog;
      /**
       * Instance field, read only by the instance method onStressDelaySelected.
       */
      private NookAlertDialog stressStartDialog;
      private static NookAlertDialog testTypeDialog;


      static {
            // Both delays start at 0 until a dialog or setter assigns them.
            pageTurnDelay = 0;
            actionDelay = 0;

            random = new Random(System.currentTimeMillis());
            // All three paths hang off the base directory that ActivityHooks reports.
            measurementsDir = ActivityHooks.getBaseDirectory() + "/measurements/";
            screenShotsDir = ActivityHooks.getBaseDirectory() + "/measurements/ScreenShots/";
            stressLogFile = ActivityHooks.getBaseDirectory() + "/measurements/rmsdk_stresstest.log";
      }

      /**
       * Assigns the shared static activity, so the latest controller decides which activity the
       * tests drive.
       */
      public RandomTestController(ReaderActivity readerActivity) {
            this.readerActivity = readerActivity;
      }

      public static  long getPageTurnDelay() {
            return pageTurnDelay;
      }

      /**
       * Formats the current time as day.month.year_hour.minute.second.millis; hh is the 12-hour
       * field and the pattern has no AM/PM marker.
       */
      public static String timestamp() {
            DateFormat sdf = new SimpleDateFormat("dd.MM.yyyy_hh.mm.ss.SSS");
            Calendar cal = Calendar.getInstance();
            cal.setTimeInMillis(System.currentTimeMillis());
            return sdf.format(cal.getTime());
      }

      /**
       * Logs the step, then jumps to a uniformly chosen chapter index in the range 0 to length-1.
       */
      private static void goToRandomChapter() {
            logStep("GETTING_CHAPTERS_LIST");

            String[] indexesList = ReaderActivity.getSettings().getChapterTitles();
            // Random.nextInt throws IllegalArgumentException on bound 0, so a book with no chapter
            // titles skips this action. n is a zero-based index into the titles.
            if (indexesList == null || indexesList.length == 0) return;
            int n = random.nextInt(indexesList.length);

            logStep("GOING_TO_CHAPTER_" + n);

            ReaderActivity.getSettings().goToChapter(n);
      }

      /**
       * Needs more than three of each key, so the shortest accepted sequence is eight presses: up,
       * down, up, down, up, down, up, down.
       */
      public static boolean isSecretMotionComplete() {
            return downCounter > 3 && upCounter > 3;
      }

      // Expects alternating volume up / volume down presses, starting with up.
      private static boolean updateSecretMotion(int keyCode) {
            // Returns true when the key fits the expected alternation and false after resetting on
            // any other key. It is called once per key press.
            Log.i("################", " mIsUpNext: " + isUpNext + " / mUpCounter: " + upCounter + " / mDownCounter: " + downCounter);
            // Starts the 10-second window on the very first call.
            if (lastResetTime == 0) {
                  lastResetTime = System.currentTimeMillis();
            }

            // too much time between two motions
            if (System.currentTimeMillis() - lastResetTime > 10000) {
                  resetSecretMotion();
            }

            // An up press is accepted only when up is expected, and a down press only when down is
            // expected.
            if ( !( isUpNext && keyCode == KeyEvent.KEYCODE_VOLUME_UP ) ) {
                  // The pressed key does not match the expected direction.
                  if ( ! ( !isUpNext && keyCode == KeyEvent.KEYCODE_VOLUME_DOWN ) ) {
                        // Any other key, including a repeated direction, starts the sequence over
                        // from up.
                        resetSecretMotion();
                        return false;
                  } else {
                        downCounter++;
                        isUpNext = true;
                  }
            } else {
                  upCounter ++;
                  isUpNext = false;
            }
            Log.i("################", " mIsUpNext: " + isUpNext + " / mUpCounter: " + upCounter + " / mDownCounter: " + downCounter);
            return true;
      }

      /**
       * Maps the menu index to milliseconds: 0..6 give 3 s, 5 s, 10 s, 15 s, 30 s, 1 min and 3
       * min; any other index gives 1000 ms.
       */
      private static void onPageTurnDelaySelected(DialogInterface dialog, int item) {
             long selectedValue;
            switch (item) {
                  case 0:
                        selectedValue = 3000;
                        break;
                  case 1:
                        selectedValue = 5000;
                        break;
                  case 2:
                        selectedValue = 10000;
                        break;
                  case 3:
                        selectedValue = 15000;
                        break;
                  case 4:
                        selectedValue = 30000;
                        break;
                  case 5:
                        selectedValue = 60000;
                        break;
                  case 6:
                        selectedValue = 180000;
                        break;
                  default:
                        selectedValue = 1000;
                        break;
            }

            setPageTurnDelay(selectedValue);
            // Next step of the page-turner chain; showTestMenu must have built durationDialog
            // first.
            durationDialog.show();
      }

      /**
       * Maps the menu index to a run length in milliseconds. Index 4 ("Infinitely") gives the -1
       * sentinel, and an unknown index gives 6000 ms.
       */
      private static void onDurationSelected(DialogInterface dialog, int item) {
            long selectedValue;
            switch (item) {
                  case 0:
                        selectedValue = 1 * 60 * 1000; // 1 min
                        break;
                  case 1:
                        selectedValue = 5 * 60 * 1000; // 5 min
                        break;
                  case 2:
                        selectedValue = 35 * 60 * 1000; // 35 min
                        break;
                  case 3:
                        selectedValue = 60 * 60 * 1000; // 60 min
                        break;
                  case 4:
                        selectedValue = -1;
                        break;
                  default:
                        selectedValue = 1000 * 6;
                        break;
            }

            // Fixes the deadline now, so time spent before the user taps Start still counts
            // against the run.
            scheduleEndTime(selectedValue);
            startTestDialog.show();
      }

      /**
       * Indexes 0..5 set 3000..8000 ms; any other index leaves actionDelay at its previous value.
       */
      private void onStressDelaySelected(DialogInterface dialog, int item) {
            switch (item) {
                  case 0: // 3 sec
                        actionDelay = 3000;
                        break;
                  case 1: // 4 sec
                        actionDelay = 4000;
                        break;
                  case 2: // 5 sec
                        actionDelay = 5000;
                        break;
                  case 3: // 6 sec
                        actionDelay = 6000;
                        break;
                  case 4: // 7 sec
                        actionDelay = 7000;
                        break;
                  case 5: // 8 sec
                        actionDelay = 8000;
                        break;
            }
            // Last step before the stress run is started.
            stressStartDialog.show();
      }

      /**
       * Start flips testRunning and launches the page-turner worker. Cancel drops the controller
       * and the key progress, so the next full sequence shows the menu again.
       */
      private void onStartTestChosen(DialogInterface dialog, int item) {
            switch (item) {
                  case 0 :
                        testRunning = !testRunning;
                        startAutoRenreVex();
                        break;
                  case 1 :
                        Log.i("################", " !!! CANCEL !!!");
                        Log.i("################", "Reseting state.");
                        instance = null;
                        resetSecretMotion();
                        break;
                  default:
                        break;
            }
      }

      /**
       * Stop clears the run flag, and the running worker exits at the top of its next iteration.
       * Continue (index 1) changes nothing.
       */
      private static void onStopOrContinueChosen(DialogInterface dialog, int item) {
            switch (item) {
                  case 0:
                        testRunning = false;
                        instance = null;
                        break;
                  default:
                        break;
            }
      }

      /**
       * Start flips testRunning and launches the stress worker; Cancel only drops the controller.
       */
      private void onStressStartChosen(DialogInterface dialog, int item) {
            switch (item) {
                  case 0:
                        testRunning = !testRunning;
                        startRandomTest();
                        break;
                  case 1:
                        instance = null;
                        break;
            }
      }

      /**
       * First menu of the chain: index 0 leads to the page-turner settings, index 1 to the stress
       * settings.
       */
      private static void onTestTypeChosen(DialogInterface dialog, int item) {

            switch (item) {
                  case 0 :
                        pageTurnDelayDialog.show();
                        break;
                  case 1:
                        stressDelayDialog.show();
                        break;
                  default:
                        break;
            }
      }

      /**
       * The event is carried in the file name; the file itself is created empty. When isEnabled is
       * false, only a logcat line is written.
       */
      private static void writeLogFile(String name, boolean isEnabled) {
            if (isEnabled) {
                  File sdCard = new File(measurementsDir + timestamp() + "_" + name);
                  Log.i("################", "PATH: " + sdCard.getPath());
                  try {
                        // createNewFile returns false when a file with that name already exists.
                        // IO failures are printed and swallowed.
                        if (sdCard.createNewFile()) {
                              Log.i("################", String.format("new file \"%s\" was created", sdCard.getPath()));
                        } else {
                              Log.i("################", String.format("new file \"%s\" was not created", sdCard.getPath()));

                        }
                  } catch (Exception ex) {
                        ex.printStackTrace();
                  }
            } else Log.i("################", "ignored writing log to file");
      }

      /**
       * Clears both counters and expects up next.
       */
      private static void resetSecretMotion() {
            Log.i("################", " Secret motion has been reset.");
            downCounter = 0;
            upCounter = 0;
            isUpNext = true;
            // Restarts the 10-second window for the next attempt.
            lastResetTime = System.currentTimeMillis();
      }

      /**
       * Holds a screen-bright wake lock for the whole run and runs random actions on a new thread
       * until testRunning is cleared.
       */
      private void startRandomTest() {
            Log.i("##########", "RMSDK Random test!");
            PowerManager pm = (PowerManager)readerActivity.getSystemService(Context.POWER_SERVICE);
            // ON_AFTER_RELEASE makes the screen stay on a little longer after the lock is
            // released.
            final PowerManager.WakeLock wakeLock = pm.newWakeLock( PowerManager.SCREEN_BRIGHT_WAKE_LOCK | PowerManager.ON_AFTER_RELEASE, "Stress");
            if (wakeLock != null && !wakeLock.isHeld()) {
                  wakeLock.acquire();
            }

            Thread a = new Thread(new Runnable() {
                  @Override
                  public void run() {
                        logStep(" >>>>>>>>> RMSDK Random stress test is started. <<<<<<<<<<<");
                        // Stops only through testRunning; this loop has no time limit.
                        while (testRunning) {
                              performRandomAction();
                              
                              // Redraws after each action when a presenter exists.
                              if (getReaderActivity().getReaderPresenter() != null) {
                                    getReaderActivity().getReaderPresenter().refresh(false);
                              }

                              try {
                                    // An interrupt only cuts the current sleep short; the loop
                                    // keeps going.
                                    Thread.sleep(actionDelay);
                              } catch (InterruptedException e) {
                              }
                        }
                        // Releases the lock only after the loop has ended.
                        if ( ( wakeLock != null ) && wakeLock.isHeld() ) {
                              wakeLock.release();
                        }

                        logStep(" >>>>>>>>> RMSDK Random stress test is stopped. <<<<<<<<<<<");
                  }
            });
            a.start();
      }

      private static void changeThemeRandomly() {
            // nextInt(6) yields 0..5, which map to background color indexes 1..6, so the default
            // branch is never reached.
            switch (random.nextInt(6)) {
                  case 0:
                        logStep("SET_BACKGROUND_COLOR_INDEX_1");
                        ReaderActivity.getSettings().setBackgroundColorIndex(1);
                        break;
                  case 1:
                        logStep("SET_BACKGROUND_COLOR_INDEX_2");
                        ReaderActivity.getSettings().setBackgroundColorIndex(2);
                        break;
                  case 2:
                        logStep("SET_BACKGROUND_COLOR_INDEX_3");
                        ReaderActivity.getSettings().setBackgroundColorIndex(3);
                        break;
                  case 3:
                        logStep("SET_BACKGROUND_COLOR_INDEX_4");
                        ReaderActivity.getSettings().setBackgroundColorIndex(4);
                        break;
                  case 4:
                        logStep("SET_BACKGROUND_COLOR_INDEX_5");
                        ReaderActivity.getSettings().setBackgroundColorIndex(5);
                        break;
                  case 5:
                        logStep("SET_BACKGROUND_COLOR_INDEX_6");
                        ReaderActivity.getSettings().setBackgroundColorIndex(6);
                        break;
                  default:
                        break;
            }
      }

      /**
       * Chooses one of the two font faces with equal chance.
       */
      private static void changeFontFaceRandomly() {
            switch (random.nextInt(2)) {
                  case 0:
                        logStep("SET_FONT_FACE_GELASIO");
                        ReaderActivity.getSettings().setFontFace("Gelasio");
                        break;
                  case 1:
                        logStep("SET_FONT_FACE_ROBOTO");
                        ReaderActivity.getSettings().setFontFace("Roboto");
                        break;
                  default:
                        break;
            }
      }

      private static void changeFontSizeRandomly() {
            // [7, 8.5, 9.75, 11, 13, 18, 24, 30]
            switch (random.nextInt(8)) {
                  case 0:
                        logStep("SET_FONT_SIZE_7");
                        ReaderActivity.getSettings().setDpi(7.0);
                        break;
                  case 1:
                        logStep("SET_FONT_SIZE_8.5");
                        ReaderActivity.getSettings().setDpi(8.5);
                        break;
                  case 2:
                        logStep("SET_FONT_SIZE_9.75");
                        ReaderActivity.getSettings().setDpi(9.75);
                        break;
                  case 3:
                        logStep("SET_FONT_SIZE_11");
                        ReaderActivity.getSettings().setDpi(11.0);
                        break;
                  case 4:
                        logStep("SET_FONT_SIZE_13");
                        ReaderActivity.getSettings().setDpi(13.0);
                        break;
                  case 5:
                        logStep("SET_FONT_SIZE_18");
                        ReaderActivity.getSettings().setDpi(18.0);
                        break;
                  case 6:
                        logStep("SET_FONT_SIZE_24");
                        ReaderActivity.getSettings().setDpi(24.0);
                        break;
                  case 7:
                        logStep("SET_FONT_SIZE_30");
                        ReaderActivity.getSettings().setDpi(30.0);
                        break;
                  default:
                        break;
            }
      }

      /**
       * The -1 sentinel is kept as is, so the page-turner loop treats endTime < 0 as a run with no
       * limit. Any other value becomes now + duration.
       */
      public static void scheduleEndTime(long duration) {
            if (duration == -1) {
                  endTime = -1;
            } else {
                  endTime = System.currentTimeMillis() + duration;
            }
      }

      public static void setPageTurnDelay(long p) {
            pageTurnDelay = p;
      }

      /**
       * Builds a titled list dialog whose item taps go to the listener, with the given activity as
       * owner.
       */
      private NookAlertDialog createDialog(Activity activity, CharSequence[] elements, String title, DialogInterface.OnClickListener listener) {
            NookAlertDialog.Builder dialogBuilder = new NookAlertDialog.Builder(activity);
            dialogBuilder.setTitle4(title);
            dialogBuilder.setItems(elements, listener);
            NookAlertDialog dialog = dialogBuilder.create();
            dialog.setOwnerActivity(activity);
            return dialog;
      }

      /**
       * File.mkdir creates only the last path segment, so the base directory must already exist.
       * Failure is only logged.
       */
      private static void ensureMeasurementsFolder() {
            File sdCard = new File(measurementsDir);
            if (!sdCard.exists()) {
                  boolean created = sdCard.mkdir();
                  if (created) {
                        Log.i("################", "The folder \"measurement\" was created.");
                        Log.i("################", "The folder \"measurement\" was created.");
                  } else {
                        Log.i("################", "The folder \"measurement\" was not created.");
                  }
            } else {
                  Log.i("################", "The folder \"measurement\" exist already.");
            }
      }

      /**
       * Sleeps for the given delay. An interruption ends the sleep early and is only printed.
       */
      private static void sleepQuietly(long delay) {
            try {
                  Thread.sleep(delay);
            } catch (InterruptedException e) {
                  e.printStackTrace();
            }
      }

      /**
       * Lets the anonymous worker Runnables reach the shared activity.
       */
      static ReaderActivity getReaderActivity() {
            return readerActivity;
      }

      // Will show the menu where user could choose what type of test to run.
      private void showTestMenu() {
            // Log files go into this folder, so it is checked before any test can start.
            ensureMeasurementsFolder();

              // Start test menu
              final CharSequence[] startTestElements = new CharSequence[] {"Start!", "Cancel"};
              // Builds all six dialogs up front and shows only the test type menu. The handlers
              // then open the rest in order: type, page turn delay, duration, start; or type,
              // stress delay, stress start.
              startTestDialog = createDialog(readerActivity, startTestElements, "Start test", startTestListener(startTestElements));

              // Test duration menu
              final CharSequence[] durationElements = new CharSequence[] {"1 min", "5 min", "35 min", "60 min", "Infinitely"};
              durationDialog = createDialog(readerActivity, durationElements, "Test duration", durationListener(durationElements));

              // Page turn delay menu
              final CharSequence[] delayElements = new CharSequence[] {"3 second", "5 seconds", "10 seconds", "15 seconds", "30  seconds", "1 min", "3 min"};
              pageTurnDelayDialog = createDialog(readerActivity, delayElements, "Please set page turn delay", pageTurnDelayListener(delayElements));


              // Stress test delay menu.
              final CharSequence[] stressSezondsElements = new CharSequence[] {"3 sec", "4 sec", "5 sec", "6 sec", "7 sec", "8 sec"};
              stressDelayDialog = createDialog(readerActivity, stressSezondsElements, "Please set delay between actions for Stress test", stressDelayListener(stressSezondsElements));


              final CharSequence[] stressStartElements = new CharSequence[] {"Start", "Cancel"};
              stressStartDialog = createDialog(readerActivity, stressStartElements, "Start stress test", stressStartListener(stressStartElements));

              final CharSequence[] elements = new CharSequence[] {"Page turner test", "Stress test"};
              testTypeDialog = createDialog(readerActivity, elements, "Please set page turn delay", testTypeListener(elements));

              // Entry point of the dialog chain.
              testTypeDialog.show();
        }

      /**
       * Each factory wraps one selection handler in a lambda that receives the dialog and the
       * tapped item index.
       */
      private DialogInterface.OnClickListener stressStartListener(CharSequence[] stressStartElements) {
            return (dialog, item) -> {
                  onStressStartChosen(dialog, item);
            };
      }

      private static DialogInterface.OnClickListener testTypeListener(CharSequence[] elements) {
            return (dialog, item) -> {
                  onTestTypeChosen(dialog, item);
            };
      }

      private static DialogInterface.OnClickListener stopContinueListener(CharSequence[] stopContinueElements) {
            return (dialog, item) -> {
                  onStopOrContinueChosen(dialog, item);
            };
      }

      private static DialogInterface.OnClickListener pageTurnDelayListener(CharSequence[] delayElements) {
            return (dialog, item) -> {
                  onPageTurnDelaySelected(dialog, item);
            };
      }

      private static DialogInterface.OnClickListener durationListener(CharSequence[] durationElements) {
            return (dialog, item) -> {
                  onDurationSelected(dialog, item);
            };
      }

      private DialogInterface.OnClickListener stressDelayListener(CharSequence[] stressSezondsElements) {
            return (dialog, item) -> {
                  onStressDelaySelected(dialog, item);
            };
      }

      private DialogInterface.OnClickListener startTestListener(CharSequence[] startTestElements) {
            return (dialog, item) -> {
                  onStartTestChosen(dialog, item);
            };
      }

      /**
       * Page-turner worker: holds a screen-bright wake lock and, on a new thread, turns pages and
       * taps until the run flag clears or endTime passes.
       */
      private static void startAutoRenreVex() {

             PowerManager pm = (PowerManager)readerActivity.getSystemService(Context.POWER_SERVICE);
             final PowerManager.WakeLock wakeLock = pm.newWakeLock( PowerManager.SCREEN_BRIGHT_WAKE_LOCK | PowerManager.ON_AFTER_RELEASE, "AUTO PAGE TURNER.");
             if (wakeLock != null && !wakeLock.isHeld()) {
                   wakeLock.acquire();
             }

             Runnable renreVex = new Runnable() {
                   @Override
                   public void run() {
                         // With a 15-second or longer delay, events are recorded as marker files;
                         // shorter delays write none.
                         boolean writeToFile = getPageTurnDelay() > 10000;

                         logToFile("_TEST_STARTED", writeToFile);

                         // Keeps going while the run flag is set and either the deadline is still
                         // in the future or endTime is the -1 sentinel.
                         while (testRunning && ((endTime - System.currentTimeMillis() > 0) || endTime < 0)) {
                               // Scroll forward one page
                               if ( !ReaderActivity.getSettings().nextPage() ) {
                                     // When nextPage returns false, it sends handler message 14
                                     // with arg 1 and waits one extra delay.
                                     getReaderActivity().sendHandlerMessage(14, 1, 0, null);
                                     sleepFor(pageTurnDelay);
                               }

                               // Rounds the one-based page index to two decimals, so an index of 4
                               // gives the marker name suffix "_pageIndex_5.0".
                               logToFile("_pageIndex_" + Math.round( (ReaderActivity.getSettings().getPageIndex() + 1.0) *
                                     100.0 ) / 100.0 /* for rounding*/ ,
                                     writeToFile);

                               // Tap near the right edge of the screen
                               int tapX = getReaderActivity().getWindowManager().getDefaultDisplay().getWidth() - 10;
                               // Builds an ACTION_UP event at x = display width - 10 and y = 500
                               // and passes it to the presenter, if one exists.
                               if (getReaderActivity().getReaderPresenter() != null) {
                                     getReaderActivity().getReaderPresenter().handleTouch(MotionEvent.obtain(
                                           System.currentTimeMillis(),
                                           System.currentTimeMillis(),
                                           MotionEvent.ACTION_UP, tapX,
                                           500, 0));
                               }

                               // Each iteration therefore waits at least pageTurnDelay, or twice
                               // that when nextPage returned false.
                               sleepFor(pageTurnDelay);
                         }
                         // Only a timed run that reached its end counts as finished. An infinite
                         // run always logs a stop by the user. Clearing here sets testRunning
                         // to false so the next start works.
                         if ( (endTime>0) && System.currentTimeMillis() >= endTime) {
                               testRunning = false;
                               instance = null;
                               logToFile("_TEST_FINISHED!" , writeToFile);
                         } else {
                               logToFile("_TEST_WAS_STOPPED_BY_USER!" , writeToFile);
                         }
                         // The lock is released only if this run still holds it.
                         if (wakeLock.isHeld()) {
                               wakeLock.release();
                         }
                   }
             };

             // The loop runs on its own thread so the sleeps do not block the UI thread.
             Thread a = new Thread(renreVex);
             a.start();
      }

      /**
       * Thin wrappers that let the anonymous Runnables call the private static helpers.
       */
      static void logToFile(String string, boolean b) {
            RandomTestController.writeLogFile(string, b);
      }

      static void sleepFor(long l) {
            RandomTestController.sleepQuietly(l);
      }

      /**
       * Ignores intents with any other action, compared case-insensitively. A matching intent
       * replaces any current controller and starts an automated stress run.
       */
      public static void startFromIntent(Intent intent, ReaderActivity readerActivity) {
            if (!intent.getAction().equalsIgnoreCase("Intent.Action.start_random_test_for_rmsdk_reader")) {
                  return;
            }

            instance = new RandomTestController(readerActivity);
            instance.runAutomatedTest(intent);
      }

      /**
       * Built fresh on each call, unlike the menu dialogs, which are built once in showTestMenu.
       */
      private void showStopOrContinueDialog() {
            final CharSequence[] stopContinueElements = new CharSequence[] {"Stop the test", "Continue test"};
            NookAlertDialog stopContinue = createDialog(readerActivity, stopContinueElements, "Stop current test?", stopContinueListener(stopContinueElements));
            stopContinue.show();
      }

      /**
       * Chooses forward or backward with equal chance and logs the choice before turning.
       */
      private static void turnPageRandomly() {
            boolean isDirectionForward = random.nextBoolean();
            logStep("TURN_PAGE_IS_FORWARD_" + isDirectionForward);

            if (isDirectionForward) {
                  ReaderActivity.getSettings().nextPage();
            } else {
                  ReaderActivity.getSettings().previousPage();
            }
      }

      /**
       * Returns the current controller, or null when no menu or test is active.
       */
      public static RandomTestController getInstance2() {
            return instance;
      }

      /**
       * Feeds every key press into the sequence; non-volume keys reset it.
       */
      public static void onKeyPressed(int keyCode, ReaderActivity activity) {
            // The order is: up, down, up, down, .... down
            if ( updateSecretMotion( keyCode ) ) {
                  // Returns early on each accepted press until the full eight-press sequence is
                  // in.
                  if (!isSecretMotionComplete()) {
                        return; // The entire sequence was not entered yet.
                  }
                  // Clears the progress so the same presses cannot trigger twice.
                  resetSecretMotion();
                  RandomTestController instance2 = getInstance2();

                  // With no controller, it shows the test menu; otherwise it asks whether to stop
                  // the current test.
                  if (instance2 == null) {
                        Log.i("################", " getInstance() == null : " + (getInstance2() == null));
                        instance = new RandomTestController(activity);
                        instance.showTestMenu();
                  } else {
                        Log.i("################", " ``getInstance() == null : " + (getInstance2() == null));
                        // An instance already exist that means that test is running and the new KeyPressed pattern presented. Should ask
                        // the user if the test really needs to be stopped.
                        getInstance2().showStopOrContinueDialog();
                  }
            }
      }


      /**
       * Appends "epochMillis : message" to the stress log, opening and closing the file on each
       * call. Any IO failure is printed and the line is lost.
       */
      static void logStep(String message) {
            File logFile = new File(stressLogFile);

            try {
                  if (!logFile.exists()) {
                        logFile.createNewFile();
                  }
                  // BufferedWriter for performance, true to set append to file flag
                  Writer output = new FileWriter(logFile,true);
                  // Closing the buffered writer also flushes the line to the file.
                  BufferedWriter buffWriter = new BufferedWriter(output);
                  buffWriter.write(System.currentTimeMillis() + " : " + message + "\n");
                  buffWriter.close();
                  output.close();
            } catch (Exception e) {
                  e.printStackTrace();
            }
      }

      /**
       * Alias kept for the automated run's messages; it writes to the same log.
       */
      static void logMessage(String message) {
            logStep(message);
      }

      /**
       * Picks one of five actions with equal chance and logs its category before the action logs
       * its own detail.
       */
      private void performRandomAction() {
            switch (random.nextInt(5)) {
                  case 0:
                        logStep("GO_TO_CHAPTER");
                        goToRandomChapter();
                        break;
                  case 1:
                        logStep("CHANGE_FONT_SIZE");
                        changeFontSizeRandomly();
                        break;
                  case 2:
                        logStep("CHANGE_FONT_FACE");
                        changeFontFaceRandomly();
                        break;
                  case 3:
                        logStep("CHANGE_THEME");
                        changeThemeRandomly();
                        break;
                  case 4:
                        logStep("TURN_PAGE");
                        turnPageRandomly();
                        break;
            }
      }

      /**
       * Automated stress run driven by intent extras. It ends only by time, because its loop never
       * reads testRunning.
       */
      public void runAutomatedTest(Intent intent) {
            Log.i("##########","Automated Random test!");
            // duration and delay are in milliseconds, with defaults of 120000 and 7000. The
            // starttime extra is read but its value is not used.
            final int duration = intent.getIntExtra("duration",120000);
            final int delay = intent.getIntExtra("delay", 7000);
            intent.getLongExtra("starttime", -1);

            String bookName = intent.getStringExtra("book");
            String additionalInfo = intent.getStringExtra("additional_info");

            ensureMeasurementsFolder();
            logStep(String.format(" >>>>>>>>> RMSDK Automated Random stress test for: %s is about to start. Additional information: %s", bookName, additionalInfo));

            PowerManager pm = (PowerManager)readerActivity.getSystemService(Context.POWER_SERVICE);
            final PowerManager.WakeLock wakeLock = pm.newWakeLock( PowerManager.SCREEN_BRIGHT_WAKE_LOCK | PowerManager.ON_AFTER_RELEASE, "Stress");
            if (wakeLock != null && !wakeLock.isHeld()) {
                  wakeLock.acquire();
            }

            Thread a = new Thread(new Runnable() {
                  @Override
                  public void run() {
                        logStep(" >>>>>>>>> RMSDK Automated Random stress test is started.");

                        long now = System.currentTimeMillis();
                        // Deadline fixed when the thread starts, not when the intent arrived.
                        long finishTime = duration + now;

                        // The check comes after each sleep, so the run can overshoot by up to one
                        // action plus one delay. With the defaults, that comes to about 18
                        // iterations.
                        while ( finishTime - now > 0 ) {
                              performRandomAction();

                              // The test not yet finished. Sleeping.
                              try {
                                    Thread.sleep(delay);
                              } catch (InterruptedException e) {
                              }

                              // Logs the remaining whole seconds, truncated by integer division,
                              // e.g. 1500 ms left logs 1.
                              now = System.currentTimeMillis();
                              logMessage(String.format("Test will be stopped in: %d ",((finishTime - now))/1000));
                        }
                        // The wake lock is released only after the time limit has passed.
                        if ( ( wakeLock != null ) && wakeLock.isHeld() ) {
                              wakeLock.release();
                        }

                        logMessage(" >>>>>>>>> RMSDK Automated Random stress test is stopped. <<<<<<<<<<<");
                  }
            });
            a.start();
      }
}
