/*
 * Runs two hidden reader tests, started by pressing volume-up then volume-down four times within
 * 15 seconds of the first up. A detected combo either opens a chain of list dialogs or, while a
 * test runs, a stop-or-continue dialog. The page-turn chain is test type, page delay, duration and
 * start; the stress chain is test type, action delay and confirmation. The page-turn test runs a
 * worker thread that posts one page turn to the UI thread per step delay, bouncing between first
 * and last page until its deadline passes or the shared TestConfig's started flag is cleared. The
 * stress test thread posts one randomly drawn reader action per action delay while stressRunning
 * stays true. Both run under a screen-bright wake lock and append timestamped lines to log files
 * under the base directory.
 */
package app.renrevex;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.os.PowerManager;
import android.view.KeyEvent;

import com.bn.nook.drpcommon.DRPCommonActivity;
import com.lorvoro.view.NookAlertDialog;

import hooks.ActivityHooks;

import reader.controls.ReaderControls;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.Writer;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Random;

public abstract class PageAutoTurner {

  // ---- Log files and configuration ----
  private static File logFile = new File(ActivityHooks.getBaseDirectory(), "drptestinfo.txt");
  /**
   * Appended to by logAction, one line per stress action or sub-choice; the measurement folder is
   * not created here.
   */
  private static String stressLogPath = ActivityHooks.getBaseDirectory() + "/measurement/drp_stresstest.log";
  /**
   * Static initializers run top to bottom, and the TestConfig constructor creates and writes
   * logFile, so logFile must stay declared above this line or the constructor would fail on a null
   * file.
   */
  private static final TestConfig config = new TestConfig(true);

  // ---- Dialogs ----
  private static NookAlertDialog startDialog;
  /**
   * These and startDialog are rebuilt on every combo that finds no test running; each listener
   * shows the next dialog of its chain, so all must exist before testTypeDialog is shown.
   */
  private static NookAlertDialog durationDialog;
  private static NookAlertDialog pageDelayDialog;
  private static NookAlertDialog actionDelayDialog;
  private static NookAlertDialog stressReadyDialog;
  private static NookAlertDialog testTypeDialog;

  // ---- Page Turner state ----
  private static DRPCommonActivity activity;
  private static PowerManager powerManager = null;
  private static PowerManager.WakeLock wakeLock = null;
  /**
   * Page index read on the UI thread by the page-turn step, before and after each turn.
   */
  private static int pageIndex = 0;
  /**
   * True from the stress start choice until the stop dialog or a failing action clears it; the
   * stress thread checks it once per loop.
   */
  private static boolean stressRunning = false;
  /**
   * Page-turn worker; the stop dialog checks isAlive on it to tell whether a page-turn test is
   * running.
   */
  private static Thread worker = null;
  private static int lastIndex = 0;
  /**
   * Milliseconds between stress actions; 0 until chosen, and it keeps the previous run's value if
   * the dialog gives an index outside 0 to 5.
   */
  private static long actionDelay = 0;

  // ---- Button trigger state ----
  private static boolean awaitingDown = true;
  /**
   * awaitingDown true means the next key must be volume-up; each accepted up flips it false and
   * each accepted down flips it back, so the counts can reach 4 and 4 only by strict alternation
   * starting with up.
   */
  private static int volumeUpCount = 0;
  private static int volumeDownCount = 0;
  /**
   * Time of the first accepted volume-up of the current sequence, -1 when no sequence is in
   * progress.
   */
  private static long firstKeyTime = -1;

  // ---- Stress test state ----
  private static ArrayList history = new ArrayList(55);
  private static long startTime = System.currentTimeMillis();
  /**
   * Shared generator seeded at class load, used by the random actions except gotoRandomPage, which
   * makes its own.
   */
  static Random random = new Random(System.currentTimeMillis());
  /**
   * Handle volume key events to detect the 4-up/4-down combo.
   * Returns true and shows the test dialogs (or the stop dialog while a test runs) if the combo is detected.
   */
  public static boolean onVolumeKey(int keyCode, DRPCommonActivity currentActivity) {
    // Any key that breaks the up, down, up, down alternation resets the whole sequence, and that
    // key is not counted as a fresh start even if it is volume-up.
    if (awaitingDown) {
      if (keyCode == KeyEvent.KEYCODE_VOLUME_UP) {
        awaitingDown = false;
        volumeUpCount++;
        // The 15-second window is measured from the first up, not from the latest key.
        if (firstKeyTime == -1) firstKeyTime = System.currentTimeMillis();
      } else {
        reset();
      }
    } else {
      if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN) {
        awaitingDown = true;
        volumeDownCount++;
      } else {
        reset();
      }
    }
    // After a reset firstKeyTime is -1, so now minus -1 exceeds 15000 and reset simply runs again.
    // Otherwise this drops a slow sequence: first up at t and fourth down at t+16000 gives 16000 >
    // 15000, so no dialog appears.
    if (System.currentTimeMillis() - firstKeyTime > 15000) {
      reset();
      return false;
    }
    // Only the fourth down can complete this, since the up count reaches 4 one key earlier with
    // downs still at 3.
    if (volumeUpCount == 4 && volumeDownCount == 4) {
      reset();
      // Kept for the dialogs and both test threads, which all act on this activity.
      activity = currentActivity;
      // With no test in progress the combo opens the setup dialogs; during either test it offers
      // to stop instead.
      if (!config.isStarted() && !stressRunning) {
        showTestDialogs(currentActivity);
      } else {
        confirmStop();
      }
      return true;
    }
    return false;
  }

  private static NookAlertDialog createDialog(Activity context, CharSequence[] items, String title,
      DialogInterface.OnClickListener listener) {
    NookAlertDialog.Builder dlg = new NookAlertDialog.Builder(context);
    dlg.setTitle4(title);
    dlg.setItems(items, listener);
    NookAlertDialog alertDlg = dlg.create();
    alertDlg.setOwnerActivity(context);
    return alertDlg;
  }



  /**
   * Package-level accessors and pass-throughs below let the anonymous listener and thread classes
   * reach the private static state and helpers.
   */
  static DRPCommonActivity getActivity() {
    return activity;
  }

  static NookAlertDialog getDurationDialog() {
    return durationDialog;
  }

  static NookAlertDialog getPageDelayDialog() {
    return pageDelayDialog;
  }

  static NookAlertDialog getStartDialog() {
    return startDialog;
  }

  static NookAlertDialog getStressReadyDialog() {
    return stressReadyDialog;
  }

  static NookAlertDialog getActionDelayDialog() {
    return actionDelayDialog;
  }

  static TestConfig getConfig() {
    return config;
  }

  static int getPageIndex() {
    return pageIndex;
  }

  static File getLogFile() {
    return logFile;
  }

  static boolean isStressRunning() {
    return stressRunning;
  }

  static long getActionDelay() {
    return actionDelay;
  }
  static Thread getWorker() {
    return worker;
  }


  static PowerManager.WakeLock getWakeLock() {
    return wakeLock;
  }

  static void setLastIndex(int i) { lastIndex = i; }
  static void setPageIndex(int i) { pageIndex = i; }
  static void setStressRunning(boolean running) {
    stressRunning = running;
  }
  static void setActionDelay(long delay) {
    actionDelay = delay;
  }
  static void setWorker(Thread worker) {
    PageAutoTurner.worker = worker;
  }

  static void runRandomAction() {
    performRandomAction();
  }

  static void writeLogEntry(String message, boolean append) {
    writeLog(message, append);
  }

  static void onStressTickEnd() {
    onStressTick();
  }

  static void startStress() {
    startStressThread();
  }

  static void logMessage(String message) {
    logAction(message);
  }

  /**
   * Listener for selecting delay (between page turns) for the page-turner.
   */
  private static DialogInterface.OnClickListener delayListener(final CharSequence[] items) {
    return new DialogInterface.OnClickListener() {
      @Override
      public void onClick(DialogInterface dialog, int which) {
        long millis;
        // which is the row in pageDelayItems, so rows 0 to 6 map in order to 3 s through 3 min;
        // the 1000 ms default covers any other index.
        switch (which) {
          case 0: millis = 3000; break;
          case 1: millis = 5000; break;
          case 2: millis = 10000; break;
          case 3: millis = 15000; break;
          case 4: millis = 30000; break;
          case 5: millis = 60000; break;
          case 6: millis = 3 * 60000; break;
          default: millis = 1000; break;
        }
        getConfig().setStepDelay(millis);
        // Page-turn setup continues with the duration choice.
        getDurationDialog().show();
      }
    };
  }

  /**
   * Listener for selecting total test duration.
   */
  private static DialogInterface.OnClickListener durationListener(final CharSequence[] items) {
    return new DialogInterface.OnClickListener() {
      @Override
      public void onClick(DialogInterface dialog, int which) {
        long durationMillis;
        // Rows match durationItems; row 4, Infinitely, stores -1 and the 6000 ms default covers
        // any other index.
        switch (which) {
          case 0: durationMillis = 60 * 1000L; break;       // 1 min
          case 1: durationMillis = 5 * 60 * 1000L; break;   // 5 min
          case 2: durationMillis = 35 * 60 * 1000L; break;  // 35 min
          case 3: durationMillis = 60 * 60 * 1000L; break;  // 60 min
          case 4: durationMillis = -1L; break;               // Infinite
          default: durationMillis = 6000L; break;            // Fallback
        }
        // The deadline is fixed now, so time spent on the start dialog counts toward the duration;
        // choosing 5 min at time t sets stopTime to t+300000.
        getConfig().setStopTimeAfter(durationMillis);
        getStartDialog().show();
      }
    };
  }

  /**
   * Listener for starting or stopping the auto page-turner test.
   */
  private static DialogInterface.OnClickListener startListener(final CharSequence[] items) {
    return new DialogInterface.OnClickListener() {
      @Override
      public void onClick(DialogInterface dialog, int which) {
        // Row 0 is Start!, row 1 is Cancel.
        if (which == 0) {
          // Set before the worker starts because its loop exits at once while started is false;
          // this also logs the start time and the configuration.
          getConfig().setStarted(true);
          if (getActivity() != null) {
            try {
              PageAutoTurner.setWorker(new Thread(new Runnable() {
                @Override
                public void run() {
                  try {
                    // Runs while there is no deadline (-1) or it lies ahead, and until the stop
                    // dialog clears started; both are checked once per step, after the sleep.
                    while ((getConfig().getStopTime() == -1
                        || System.currentTimeMillis() < getConfig().getStopTime()) && getConfig().isStarted()) {
                      // Run on UI thread for page navigation
                      getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                          setPageIndex(getActivity().getCurrentPageIndex(true));
                          // && binds tighter than ||, so the direction flips when going back at
                          // page 0 or going forward at or past the last page. With 10 pages at
                          // index 9 going forward it flips and moves back to 8, so the test
                          // bounces between the ends.
                          if (getPageIndex() == 0 && !getConfig().getForwardDirection()
                              || getPageIndex() >= getActivity().getPageCount() - 1 && getConfig()
                                  .getForwardDirection()) {
                            getConfig().setForwardDirection(!getConfig().getForwardDirection());
                          }
                          if (getConfig().getForwardDirection()) {
                            getActivity().goNextPage();
                          } else {
                            getActivity().goPreviousPage();
                          }
                          setPageIndex(getActivity().getCurrentPageIndex(true));
                          writeLogEntry(String.format("Page index after test step: %d;", getPageIndex()), true);
                        }
                      });
                      // The step delay is the gap between posts, not between completed turns.
                      pause(getConfig().getStepDelay());
                    }
                    // started still true here means the deadline ended the loop.
                    if (!getConfig().isStarted()) {
                      writeLogEntry("TEST WAS STOPPED BY USER!", true);
                    } else {
                      writeLogEntry("TEST FINISHED!", true);
                    }
                    // Clearing started lets the next combo open the setup dialogs again instead of
                    // the stop dialog.
                    if (getConfig().isStarted()) {
                      getConfig().setStarted(false);
                    }
                    // Releases the lock acquired when the combo opened the dialogs.
                    if (getWakeLock().isHeld()) {
                      getWakeLock().release();
                    }
                  } catch (Exception ex) {
                    ex.printStackTrace();
                  }
                }
              }));
              getWorker().start();
            } catch (Exception ex) {
              ex.printStackTrace();
            }
          }
        } else {
          // Cancel goes through stopTest, which releases the combo's wake lock because started is
          // false.
          stopTest();
        }
      }
    };
  }

  /**
   * Listener for pause/stop dialog during a page-turner test.
   */
  private static DialogInterface.OnClickListener stopListener(final CharSequence[] items) {
    return new DialogInterface.OnClickListener() {
      @Override
      public void onClick(DialogInterface dialog, int which) {
        // Row 0 is Stop the test, row 1 is Continue test.
        if (which == 0) {
          // Stops whichever test is active: the page-turn worker exits after its current sleep
          // once started is false, and the stress thread after its current iteration once
          // stressRunning is false.
          if ((getWorker() != null && getWorker().isAlive()) || isStressRunning()) {
            getConfig().setStarted(false);
            setStressRunning(false);
            setLastIndex(0);
          }
        } else {
          // pauseStart was set when this dialog opened, so the deadline moves by how long it
          // stayed open: opened at t and continued at t+20000 pushes stopTime 20000 later, and a
          // -1 deadline stays -1. The worker keeps stepping meanwhile; only the deadline moves.
          long pauseElapsed = System.currentTimeMillis() - getConfig().pauseStart;
          getConfig().extendStopTime(pauseElapsed);
        }
      }
    };
  }

  /**
   * Listener for selecting delay between actions in a stress test.
   */
  private static DialogInterface.OnClickListener actionDelayListener(final CharSequence[] items) {
    return new DialogInterface.OnClickListener() {
      @Override
      public void onClick(DialogInterface dialog, int which) {
        // Rows 0 to 5 give 3 to 8 s in 1 s steps; any other index keeps the previous actionDelay.
        switch (which) {
          case 0: setActionDelay(3000); break;
          case 1: setActionDelay(4000); break;
          case 2: setActionDelay(5000); break;
          case 3: setActionDelay(6000); break;
          case 4: setActionDelay(7000); break;
          case 5: setActionDelay(8000); break;
        }
        getStressReadyDialog().show();
      }
    };
  }

  /**
   * Listener for starting or stopping the stress test.
   */
  private static DialogInterface.OnClickListener stressStartListener(final CharSequence[] items) {
    return new DialogInterface.OnClickListener() {
      @Override
      public void onClick(DialogInterface dialog, int which) {
        switch (which) {
          case 0:
            // Set before the thread starts because its loop runs only while this is true.
            setStressRunning(true);
            startStress();
            break;
          case 1:
            // Cancel closes the dialog and lets stopTest release the combo's wake lock while no
            // page-turn test is started.
            getStressReadyDialog().dismiss();
            stopTest();
            break;
        }
      }
    };
  }

  /**
   * Listener for choosing test type (auto page turner or stress test).
   */
  private static DialogInterface.OnClickListener testTypeListener(final CharSequence[] items) {
    return new DialogInterface.OnClickListener() {
      @Override
      public void onClick(DialogInterface dialog, int which) {
        // Row 0 leads into the page-turn chain, row 1 into the stress chain.
        switch (which) {
          case 0:
            getPageDelayDialog().show();
            break;
          case 1:
            getActionDelayDialog().show();
            break;
        }
      }
    };
  }

  /**
   * Returns a formatted timestamp string.
   */
  private static String timestamp() {
    Calendar calendar = Calendar.getInstance();
    calendar.setTimeInMillis(System.currentTimeMillis());
    // Locale short date plus a 12-hour clock time with milliseconds and no AM/PM marker, so
    // morning and evening times look the same.
    return DateFormat.getDateInstance(DateFormat.SHORT).format(calendar.getTime()) + " "
        + new SimpleDateFormat("hh:mm:ss.SSS").format(calendar.getTime());
  }

  /**
   * Number of reader actions the random stress test draws from.
   */
  private static final int ACTION_ARR_LENGTH = 8;
  /**
   * Last drawn action, written on the UI thread by performRandomAction and read by the stress
   * thread to add the extra wait after a random-page jump.
   */
  static int actionType = 0;

  /**
   * Picks a random reader action, logs it and performs it.
   */
  private static void performRandomAction() {
    // nextInt(8) draws 0 to 7. The draw is kept in actionType.
    switch (actionType = random.nextInt(ACTION_ARR_LENGTH)) {
      // Each case logs its action name before running it, so a failing action still leaves its
      // name as the last stress log line.
      case 0:
        logAction("GO_TO_ARTICLE");
        gotoRandomArticle();
        break;
      case 1:
        logAction("CHANGE_FONT_SIZE");
        changeFontSize();
        break;
      case 2:
        logAction("CHANGE_FONT_FACE");
        changeFontFace();
        break;
      case 3:
        logAction("CHANGE_THEME");
        changeBackgroundColor();
        break;
      case 4:
        logAction("TURN_PAGE");
        turnPage();
        break;
      case 5:
        logAction("CHANGE_LINE_HEIGHT");
        changeLineHeight();
        break;
      case 6:
        logAction("CHANGE_MARGING");
        changeMargin();
        break;
      case 7:
        logAction("GOTO_RANDOM_PAGE");
        gotoRandomPage();
        break;
    }
  }

  private static void startStressThread() {
    // A separate lock from the combo's one, held only for this stress run; ON_AFTER_RELEASE keeps
    // the screen lit a little longer once it is released.
    PowerManager.WakeLock stressWakeLock = ((PowerManager) activity.getSystemService(Context.POWER_SERVICE)).newWakeLock(
        PowerManager.SCREEN_BRIGHT_WAKE_LOCK | PowerManager.ON_AFTER_RELEASE, "Stress");
    if (stressWakeLock != null && !stressWakeLock.isHeld()) {
      stressWakeLock.acquire();
    }
    new Thread(new Runnable() {
      @Override
      public void run() {
        logMessage(" >>>>>>>>> NERE Random stress test is started. <<<<<<<<<<<");
        // Checked once per iteration, so a stop takes effect after up to one action delay, or two
        // after a random-page jump.
        while (isStressRunning()) {
          getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
              // A RuntimeException from an action, such as nextInt rejecting a zero page or
              // article count, ends the stress run instead of escaping on the UI thread.
              try {
                runRandomAction();
              } catch (RuntimeException ex) {
                ex.printStackTrace();
                setStressRunning(false);
              }
            }
          });
          try {
            // The action was only posted, so this delay spans both the action itself and the gap
            // before the next one.
            Thread.sleep(getActionDelay());
          } catch (InterruptedException ex) {
          }
          // A random-page jump waits one extra action delay, here rather than on the UI thread.
          if (actionType == 7) {
            pause(getActionDelay());
          }
          // Hook after each stress step; onStressTick has no body.
          onStressTickEnd();
        }
        // Releases this run's own lock; stopTest then deals with the combo's lock.
        if (stressWakeLock != null && stressWakeLock.isHeld()) {
          stressWakeLock.release();
        }
        stopTest();
        logMessage(" >>>>>>>>> NERE Random stress test is stopped. <<<<<<<<<<<");
      }
    }).start();
  }

  private static void onStressTick() {
    // Nothing to do after a stress step.
  }

  private static void reset() {
    awaitingDown = true;
    volumeUpCount = 0;
    volumeDownCount = 0;
    firstKeyTime = -1;
  }

  // ---- Action implementations ----

  public static void stopTest() {
    // The combo's wake lock is released only while no page-turn test is marked started; wakeLock
    // is null before the first combo.
    history.clear();
    try {
      if (wakeLock != null && config != null && wakeLock.isHeld() && !config.isStarted()) {
        wakeLock.release();
      }
    } catch (Exception ex) {
      ex.printStackTrace();
    }
  }

  /**
   * 1- go to article
   */
  public static void gotoRandomArticle() {
    // nextInt throws IllegalArgumentException for zero articles, which ends the stress run.
    int articleCount = activity.getArticleCount();
    int articleIndex = random.nextInt(articleCount);
    logAction("GOTO_ARTICLE_INDEX_" + articleIndex);
    activity.goToArticle(articleIndex);
  }

  public static void changeFontSize() {
    ReaderControls controls = activity.getStorage();
    // Draw 0 to 7 maps to font size index draw+1, so indexes 1 to 8 are equally likely; refresh
    // afterwards applies the change.
    int fontSize = random.nextInt(8);
    switch (fontSize) {
      case 0:
        logAction("SET_FONT_SIZE_1");
        controls.setFontSizeIndex(1);
        break;
      case 1:
        logAction("SET_FONT_SIZE_2");
        controls.setFontSizeIndex(2);
        break;
      case 2:
        logAction("SET_FONT_SIZE_3");
        controls.setFontSizeIndex(3);
        break;
      case 3:
        logAction("SET_FONT_SIZE_4");
        controls.setFontSizeIndex(4);
        break;
      case 4:
        logAction("SET_FONT_SIZE_5");
        controls.setFontSizeIndex(5);
        break;
      case 5:
        logAction("SET_FONT_SIZE_6");
        controls.setFontSizeIndex(6);
        break;
      case 6:
        logAction("SET_FONT_SIZE_7");
        controls.setFontSizeIndex(7);
        break;
      case 7:
        logAction("SET_FONT_SIZE_8");
        controls.setFontSizeIndex(8);
        break;
    }
    controls.refresh();
  }

  public static void changeFontFace() {
    ReaderControls controls = activity.getStorage();
    // Draw 0 to 5 maps to setViewMode(draw+1), logged under the SET_FONT_FACE_INDEX name.
    int fontFaceIndex = random.nextInt(6);
    switch (fontFaceIndex) {
      case 0:
        logAction("SET_FONT_FACE_INDEX_1");
        controls.setViewMode(1);
        break;
      case 1:
        logAction("SET_FONT_FACE_INDEX_2");
        controls.setViewMode(2);
        break;
      case 2:
        logAction("SET_FONT_FACE_INDEX_3");
        controls.setViewMode(3);
        break;
      case 3:
        logAction("SET_FONT_FACE_INDEX_4");
        controls.setViewMode(4);
        break;
      case 4:
        logAction("SET_FONT_FACE_INDEX_5");
        controls.setViewMode(5);
        break;
      case 5:
        logAction("SET_FONT_FACE_INDEX_6");
        controls.setViewMode(6);
        break;
    }
    controls.refresh();
  }

  public static void changeBackgroundColor() {
    ReaderControls controls = activity.getStorage();
    // Draw 0 to 5 maps to setBrightness(draw+1), logged as a background color index.
    int colorIndex = random.nextInt(6);
    switch (colorIndex) {
      case 0:
        logAction("SET_BACKGROUND_COLOR_INDEX_1");
        controls.setBrightness(1);
        break;
      case 1:
        logAction("SET_BACKGROUND_COLOR_INDEX_2");
        controls.setBrightness(2);
        break;
      case 2:
        logAction("SET_BACKGROUND_COLOR_INDEX_3");
        controls.setBrightness(3);
        break;
      case 3:
        logAction("SET_BACKGROUND_COLOR_INDEX_4");
        controls.setBrightness(4);
        break;
      case 4:
        logAction("SET_BACKGROUND_COLOR_INDEX_5");
        controls.setBrightness(5);
        break;
      case 5:
        logAction("SET_BACKGROUND_COLOR_INDEX_6");
        controls.setBrightness(6);
        break;
    }
    controls.refresh();
  }

  private static void changeLineHeight() {
    ReaderControls controls = activity.getStorage();
    // Draw 0 to 2 maps to setPageIndex(draw+1), logged as a line height index.
    int lineHeightIndex = random.nextInt(3);
    switch (lineHeightIndex) {
      case 0:
        logAction("LINE_HEIGHT_INDEX_1");
        controls.setPageIndex(1);
        break;
      case 1:
        logAction("LINE_HEIGHT_INDEX_2");
        controls.setPageIndex(2);
        break;
      case 2:
        logAction("LINE_HEIGHT_INDEX_3");
        controls.setPageIndex(3);
        break;
    }
    controls.refresh();
  }

  private static void changeMargin() {
    ReaderControls controls = activity.getStorage();
    // Draw 0 to 2 maps to setMarginSize(draw+1).
    int marginIndex = random.nextInt(3);
    switch (marginIndex) {
      case 0:
        logAction("MARGIN_INDEX_1");
        controls.setMarginSize(1);
        break;
      case 1:
        logAction("MARGIN_INDEX_2");
        controls.setMarginSize(2);
        break;
      case 2:
        logAction("MARGIN_INDEX_3");
        controls.setMarginSize(3);
        break;
    }
    controls.refresh();
  }

  private static void turnPage() {
    // Forward and back are equally likely, with no check against the first or last page.
    boolean goForward = random.nextBoolean();
    if (goForward) {
      activity.goNextPage();
    } else {
      activity.goPreviousPage();
    }
  }

  private static void writeLog(String message, boolean append) {
    Writer fw = null;
    PrintWriter pw = null;
    try {
      // Each call opens, writes and closes the file, writing one line of timestamp, ']', a tab and
      // the message; the append flag also sets PrintWriter auto-flush, and any I/O error is
      // swallowed so logging never reaches the caller.
      fw = new FileWriter(logFile, append);
      pw = new PrintWriter(fw, append);
      pw.println(timestamp() + "]\t" + message);
    } catch (Exception e) {
    } finally {
      try {
        if (fw != null) {
          fw.close();
        }
        if (pw != null) {
          pw.close();
        }
      } catch (Exception ex) {
      }
    }
  }

  private static void pause(long millis) {
    try {
      Thread.sleep(millis);
    } catch (InterruptedException ex) {
      // An interrupt ends the sleep early and only prints the trace, so the caller continues at
      // once.
      ex.printStackTrace();
    }
  }

  private static void logAction(String action) {
    File file = new File(stressLogPath);
    try {
      // createNewFile throws if the measurement directory is missing; the exception is printed and
      // the action goes unlogged.
      if (!file.exists()) {
        file.createNewFile();
      }
      FileWriter fw = new FileWriter(file, true);
      BufferedWriter bw = new BufferedWriter(fw);
      // Each line is epoch milliseconds, ' : ', then the action name.
      bw.write(System.currentTimeMillis() + " : " + action + "\n");
      bw.close();
      fw.close();
    } catch (Exception ex) {
      ex.printStackTrace();
    }
  }

  private static void showTestDialogs(DRPCommonActivity currentActivity) {
    powerManager = (PowerManager) currentActivity.getApplicationContext().getSystemService(Context.POWER_SERVICE);
    // Any lock from an earlier combo is released first so repeated combos never stack
    // acquisitions.
    if (wakeLock != null && wakeLock.isHeld()) {
      wakeLock.release();
    }
    if ((wakeLock = powerManager.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK | PowerManager.ON_AFTER_RELEASE, "PageAutoTurnerLauncher")).isHeld()) {
      wakeLock.release();
    }
    // Held from the combo on; released when the page-turn worker ends, by stopTest while no
    // page-turn test is started, or on the next combo.
    wakeLock.acquire();

    // Build all dialogs
    final CharSequence[] startItems = {"Start!", "Cancel"};
    // Dialogs are built over activity, which onVolumeKey set to currentActivity just before this
    // call.
    startDialog = createDialog(activity, startItems, "Start test", startListener(startItems));

    final CharSequence[] durationItems = {"1 min", "5 min", "35 min", "60 min", "Infinitely"};
    durationDialog = createDialog(activity, durationItems, "Test duration", durationListener(durationItems));

    final CharSequence[] pageDelayItems = {"3 second", "5 seconds", "10 seconds", "15 seconds", "30  seconds", "1 min", "3 min"};
    pageDelayDialog = createDialog(activity, pageDelayItems, "Page turn delay", delayListener(pageDelayItems));

    final CharSequence[] stressActionItems = {"3 sec", "4 sec", "5 sec", "6 sec", "7 sec", "8 sec"};
    actionDelayDialog = createDialog(activity, stressActionItems, "Action delay for Stress test", actionDelayListener(stressActionItems));

    final CharSequence[] stressTypeDelayItems = {"Start stress test", "Cancel"};
    stressReadyDialog = createDialog(activity, stressTypeDelayItems, "Ready to start stress test?", stressStartListener(stressTypeDelayItems));

    // Show the test type selection dialog
    final CharSequence[] testTypeItems = {"Auto page turner", "Stress test"};
    testTypeDialog = createDialog(activity, testTypeItems, "Please select test type", testTypeListener(testTypeItems));

    // Only the first dialog is shown here; each listener opens the next one of its chain.
    testTypeDialog.show();
  }

  private static boolean confirmStop() {
    if (activity == null) return false;
    // Marks when the stop dialog opened so Continue can extend the deadline by the time it stayed
    // open.
    config.pauseStart = System.currentTimeMillis();
    final CharSequence[] stopItems = {"Stop the test", "Continue test"};
    NookAlertDialog stopDlg = createDialog(activity, stopItems, "Stop current test?", stopListener(stopItems));
    stopDlg.show();
    // The result is always false; onVolumeKey returns true for the combo regardless.
    return false;
  }

  public static void gotoRandomPage() {
    int totalPages = activity.getPageCount();
    // Uses its own Random instead of the shared one; a zero page count makes nextInt throw, which
    // ends the stress run. This local pageIndex hides the static field, which stays unchanged.
    int pageIndex = new Random().nextInt(totalPages);
    logAction("GOTO_RANDOM_PAGE_" + pageIndex);
    activity.goToPageFromTextView(pageIndex);
  }

  /**
   * Settings of the auto page-turner test.
   */
  private static class TestConfig {
    /**
     * Set by confirmStop and read by the stop dialog's Continue choice.
     */
    public long pauseStart = 0L;
    /**
     * Milliseconds between page-turn steps, 0 until chosen.
     */
    private long stepDelay = 0L;
    private Boolean forwardDirection = Boolean.TRUE;
    private boolean started = false;
    private long testStartTime = 0L;
    /**
     * Absolute epoch-millisecond deadline, or -1 for no deadline; 0 before a duration is chosen.
     */
    private long stopTime = 0L;

    public TestConfig(Boolean forward) {
      setForwardDirection(forward);
      // This runs during PageAutoTurner's class initialization, so the log file is created and
      // marked on first use of the class.
      if (!getLogFile().exists()) {
        try {
          getLogFile().createNewFile();
        } catch (IOException ex) {
          ex.printStackTrace();
        }
      }
      writeLogEntry("*************** LOG FILE INITITALIZED ******************", true);
    }

    public long getStepDelay() {
      return stepDelay;
    }

    public long getStopTime() {
      return stopTime;
    }

    public Boolean getForwardDirection() {
      return forwardDirection;
    }

    public boolean isStarted() {
      return started;
    }

    public void setForwardDirection(Boolean forward) {
      forwardDirection = forward;
    }

    /**
     * Sets the stop time to now plus the given duration; -1 means the test runs until stopped.
     */
    public void setStopTimeAfter(long durationMillis) {
      if (durationMillis == -1L) {
        stopTime = -1L;
      } else {
        stopTime = System.currentTimeMillis() + durationMillis;
      }
    }

    public void setStarted(boolean isStarted) {
      // Only starting records a start time and logs; stopping just clears the flag.
      if (isStarted) {
        testStartTime = System.currentTimeMillis();
      }
      started = isStarted;
      if (isStarted) {
        writeLogEntry("Test started at: " + testStartTime, true);
        // getConfig() returns this same instance, so this logs the current settings.
        writeLogEntry(getConfig().toString(), true);
      }
    }

    public void setStepDelay(long delay) {
      stepDelay = delay;
    }

    public void extendStopTime(long millis) {
      // A -1 deadline means no deadline, so there is nothing to extend.
      if (stopTime != -1L) {
        stopTime += millis;
      }
    }

    @Override
    public String toString() {
      // Example output with a 5 s step and no deadline:
      // Configuration:[Is_fw_Direction:true;Step_Delay:5000;Stop_time:-1;Is_test_started:true;Pause_time:0].
      return String.format("Configuration:[Is_fw_Direction:%s;Step_Delay:%d;Stop_time:%d;Is_test_started:%s;Pause_time:%d]",
          forwardDirection, Long.valueOf(stepDelay), Long.valueOf(stopTime), Boolean.valueOf(started),
          Long.valueOf(pauseStart));
    }
  }
}
