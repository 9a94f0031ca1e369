/*
 * Entry point for OOBE that checks the stored profile's registration. Unregistered users go to
 * OobeManager's intro or routing; registered users are reported as already logged in locally. When
 * a result arrives for request 1010 or 1040, intro or routing starts again.
 */
package com.lorvoro.app.oobe.recovery;

import auth.AuthStatus;
import auth.AuthenticationManager;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.bn.nook.cloud.iface.Log;
import com.lorvoro.app.oobe.OobeManager;

public class OFirst extends Activity {
   @Override
   protected void onActivityResult(int requestCode, int resultCode, Intent data) {
      super.onActivityResult(requestCode, resultCode, data);
      // Only the request code is checked; the result code and data are not used.
      if (requestCode == 1010 || requestCode == 1040) {
         OobeManager.getInstance().startIntroOrRoute(this);
      }

   }

   @Override
   protected void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
      AuthStatus regStatus = AuthenticationManager.create(this).getProfile();
      StringBuilder message = new StringBuilder();
      message.append("!regStatus.isRegistered() = ");
      message.append(!regStatus.isRegistered());
      Log.d("Oobe", message.toString());
      // Registered users skip the intro and are handed straight to the registration result
      // handling.
      if (!regStatus.isRegistered()) {
         Log.d("Oobe", "user reg status: not registered");
         OobeManager.getInstance().startIntroOrRoute(this);
      } else {
         Log.d("Oobe", "user reg status: already registered");
         OobeManager.getInstance().onRegistrationResult(this, OobeManager.RegistrationResult.SUCCESS_ALREADY_LOGGED_IN_LOCALLY);
      }

   }
}
