package com.telsator.apis.reader.dmobjects;

import android.app.Activity;
import android.content.Context;
import android.view.View;

/**
 * A page object written outside the reader: CustomDMObject loads the class named in the issue,
 * hands it its content and a navigator, asks it for its view and tells it the page's lifecycle.
 */
public interface ExternalDMObjectInterface {

    void initialize(Activity activity, String contentPath, String objectName, DMNavigationInterface navigator);

    /** @return the object's view, or null for none */
    View getView(Context context);

    void onViewDestroyed(View view);

    void onPageLoad();

    void onPageUnload();

    void onPageDisappearing(View view);

    void onPageDisappearingStopped(View view);
}
