/*
 * Adapts an AuthResponse to the CloudErrorCode type by forwarding its error code; getCode returns
 * that same value.
 */
package com.lorvoro.app.oobe;

import auth.AuthResponse;
import app.cloud2.CloudErrorCode;

public class CloudSourceAdapter extends CloudErrorCode {
   private AuthResponse source;

   public CloudSourceAdapter(AuthResponse source) {
      this.source = source;
   }

   @Override
   public String getErrorCode() {
      return this.source.getErrorCode();
   }

   @Override
   public String getCode() {
      return this.getErrorCode();
   }
}
