/*
 * Replaces the inherited launch: ignores the target name, opens the last read book flagged as a
 * key press from the widget, adds FLAG_ACTIVITY_NEW_TASK only when newTask is set, then finishes.
 */
package com.lorvoro.app;

import android.content.Intent;

import com.bn.nook.app.RedirectActivity;

public class OpenRecentBookActivity
  extends RedirectActivity
{
  @Override
  protected void launchTarget(String target, boolean newTask)
  {
    Intent intent = new Intent("com.bn.nook.intent.action.OPEN_LAST_READ_BOOK");
    if (newTask) {
      intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    }
    intent.putExtra("currentRead_keyPressed", true);
    intent.putExtra("launch_from_widget", true);
    startActivity(intent);
    finish();
  }
}
