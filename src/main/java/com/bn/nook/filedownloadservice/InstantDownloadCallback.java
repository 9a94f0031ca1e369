/*
 * Local receiving end for download callbacks; onDownloadError is redeclared without
 * RemoteException, so direct Java calls to it need no catch.
 */
package com.bn.nook.filedownloadservice;

public abstract class InstantDownloadCallback extends IInstantDownloadServiceCallback.Stub {

	public abstract void onDownloadError(String uid, String errormsg);
}
