package com.lorvoro.app;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class NookKeyReceiver
  extends BroadcastReceiver
{
  private void openLastReadBook(Context context)
  {
    Intent intent = new Intent("com.bn.nook.intent.action.OPEN_LAST_READ_BOOK");
    // NEW_TASK | CLEAR_TASK: a receiver context has no task of its own, and
    // any existing task is cleared.
    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
    intent.putExtra("currentRead_keyPressed", true);
    intent.putExtra("currentRead_keyboard_pressed", true);
    context.startActivity(intent);
  }
  
  @Override
  public void onReceive(Context context, Intent intent)
  {
    openLastReadBook(context);
  }
}
