package com.telsator.reader.dmobjects;

import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.telsator.apis.reader.dmobjects.ExternalDMObjectInterface;
import com.telsator.net.CustomObjectsReader;
import com.telsator.reader.FlipViewer;
import com.telsator.repositories.RepositoryScope;

/**
 * DMObject of "CustomObject" type.
 */
public final class CustomDMObject extends DMObject {

	// Type of custom object.
	private String customClassType = null;
	// Name of this object in the DM.
	private String objectName = null;
	// Local copy of content path for the issue.
	private String contentPath = null;
	// External object.
	private ExternalDMObjectInterface externalObject = null;
	// Layout page container in module.
	private FrameLayout container = null;
	// View as returned by external object.
	private View view = null;

	/**
	 * Constructor.
	 * @param pageId Page Id.
	 * @param left Left.
	 * @param top Top.
	 * @param width Width.
	 * @param height Height.
	 * @param repositories Repository.
	 * @param contentPath Content path.
	 */
	public CustomDMObject(String pageId, int left, int top, int width, int height, RepositoryScope repositories, String contentPath) {
		// contentPath is stored only so it can be passed to the external object when that object
		// is initialized.
		super(pageId, left, top, width, height, repositories);
		this.contentPath = contentPath;
	}

	/**
	 * Load external object.
	 * <p>
	 * Attempts to load the external object class with a name based on the type provided in the object metadata.
	 * Will log a message when unable to load.
	 * <p>
	 * Will set <code>externalObject</code> with the loaded object.
	 */
	private void loadExternalObject(){
		// Loading waits until both the type and the name are set, so whichever setter runs second
		// triggers it. Every later setter call creates a fresh instance.
		if(customClassType != null && objectName != null){

			// Look up the class name for the type in the configuration.
			CustomObjectsReader reader = new CustomObjectsReader(repositories.getReaderCache());
			String className = reader.getConfigValue(customClassType);

			// Log a message when null is returned.
			if(className == null){
				FlipViewer.logDebug("CustomDMObject", "Unable to map custom object class type '" + customClassType + "' to a class name.");
			}

			// Attempt to load the class.
			if(className != null){

				// The message starts as the access-error text so the IllegalAccessException branch
				// can keep it. A successful load clears it to null.
				String errorMessage = "Unable to instantiate external DMObject class, constructor not accessible.";
				try{
					ClassLoader classLoader = CustomDMObject.class.getClassLoader();
					Class<?> newClass = classLoader.loadClass(className);
					externalObject = (ExternalDMObjectInterface) newClass.newInstance();
					errorMessage = null;
				} catch (ClassNotFoundException e){
					errorMessage = "Unable to load external DMObject class.";
				} catch (InstantiationException e){
					errorMessage = "Unable to instantiate external DMObject class.";
				} catch (IllegalAccessException e){
					// Keep error message as is.
				}

				if(errorMessage != null){
					FlipViewer.logDebug("CustomDMObject", errorMessage);
				}

				// Config external object for use.
				if(externalObject != null){
					// Each newly created instance is initialized with the activity, the issue
					// content path, the object name and a navigator over the reader model.
					externalObject.initialize(repositories.getActivity(), contentPath, objectName, new DMNavigator(repositories.getReaderModel()));
				}
			}
		}
	}

	/**
	 * Remove/destroy view as returned by the external object.
	 * <p>
	 * Will set <code>view</code> and <code>container</code> to <code>null</code>.
	 */
	private void destroyView(){
		// This only acts after createView has built a container. The external object may then
		// receive a null view if it supplied none.
		if(container != null){
			if(externalObject != null){
                externalObject.onViewDestroyed(view);
			}
			if(container.getParent() != null){
				((ViewGroup) container.getParent()).removeView(container);
			}
			view = null;
			container = null;
		}
	}

	/**
	 * Sets the name of the object and reloads the external object.
	 * @param name Object name.
	 */
	public final void setObjectName(String name) {
		objectName = name;
		loadExternalObject();
	}

	/**
	 * Sets the type of the object and reloads the external object.
	 * @param type Object type.
	 */
	public final void setCustomClassType(String type){
		customClassType = type;
		loadExternalObject();
	}

	/**
	 * Callback when page gets in view.
	 */
	@Override
	public final void onPageInView(){
	}

	/**
	 * Callback when page gets out of view.
	 */
	@Override
	public final void onPageOutOfView(){
	}

	/**
	 * Calls <code>onPageLoad</code> on the external object.
	 */
	@Override
	public final void onPageLoad(FrameLayout page) {
		if(externalObject != null){
            externalObject.onPageLoad();
		}
	}

	/**
	 * Removes resources related to external object and calls <code>onPageUnload</code> on it.
	 */
	@Override
	public final void onPageRecycled(FrameLayout page) {
		// The view is released before onPageUnload, so the external object gets onViewDestroyed
		// first.
		destroyView();
		if(externalObject != null){
            externalObject.onPageUnload();
		}
	}

	/**
	 * Removes view and releases resources.
	 */
	@Override
	public final void onPageUnload(FrameLayout page) {
		destroyView();
	}

	/**
	 * Informs external object of onPageDisappearing with value of <code>view</code>.
	 */
	@Override
	public final void onPageDisappearing(FrameLayout page){
		if(externalObject != null){
			// view is null before createView and after destroyView, and it is passed on unchanged.
			externalObject.onPageDisappearing(view);
		}
	}

	/**
	 * Informs external object of onPageDisappearingStopped with value of <code>view</code>.
	 */
	@Override
	public final void onPageDisappearingStopped(FrameLayout page){
		if(externalObject != null){
            externalObject.onPageDisappearingStopped(view);
		}
	}

	/**
	 * Creates a view inside a layout on the page.
	 * <p>
	 * A container goes on the page with the size of the custom object and a view provided by the external object is
	 * added as a child.
	 */
	@Override
	public final void createView(FrameLayout page, Bundle savedState) {
		// Create container view.
		Context context = page.getContext();
		container = new FrameLayout(context);

		// Set position and size of container.
		FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(getWidth(), getHeight());
		// The margins put the container at the object's left and top on the page. Top-left gravity
		// makes those margins act as offsets.
		layoutParams.setMargins(getLeft(), getTop(), 0, 0);
		layoutParams.gravity = Gravity.TOP | Gravity.LEFT;
		container.setLayoutParams(layoutParams);

		// Get view from external object and add to container.
		if(externalObject != null){
            view = externalObject.getView(context);
            if(view != null){
            	container.addView(view);
            }
		}else{
			// The empty container is still added, so the page keeps a placeholder of the object's
			// size.
			FlipViewer.logDebug("CustomDMObject", "Unable to create view, external DMObject class is not loaded.");
		}

		// Add container to page.
		page.addView(container);
	}

	/**
	 * Save state.
	 * @return <code>null</code> is always returned, since no state is kept by a CustomDMObject.
	 */
	@Override
	public final Bundle saveState(){
		// Nothing is restored, because createView ignores savedState.
		return null;
	}
}
