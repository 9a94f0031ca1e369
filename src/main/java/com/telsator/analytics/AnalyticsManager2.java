/*
 * Loads the analytics modules named in a plist configuration and passes tracked events on to them.
 * initializeModules2 gets a map from class name to parameters through ModuleConfigReader. It
 * creates each class through its no-argument constructor, makes sure the module's directory
 * exists, and keeps the module only if its initialize call returns true. Each trackHit overload
 * logs the event and hands it, under a fixed event name, to every module kept so far.
 * initializeModules2 may run only once, and trackHit calls made before it reach no module because
 * the list starts empty.
 */
package com.telsator.analytics;

import com.telsator.apis.analytics.AnalyticsManagerInterface;
import com.telsator.apis.analytics.AnalyticsModuleInterface;
import com.telsator.apis.analytics.parameters.HitHotspotOpenParameters;
import com.telsator.apis.analytics.parameters.HitMediaCloseParameters;
import com.telsator.apis.analytics.parameters.HitMediaEndParameters;
import com.telsator.apis.analytics.parameters.HitMediaOpenParameters;
import com.telsator.apis.analytics.parameters.HitMediaPlayParameters;
import com.telsator.apis.analytics.parameters.HitSlideForSlideShowOnPageParameters;
import com.telsator.apis.analytics.parameters.HitVisitToPageParameters;
import com.telsator.apis.analytics.parameters.HitVisitToURLParameters;
import com.telsator.reader.FlipViewer;
import com.telsator.repositories.RepositoryHub;
import com.telsator.util.AppPaths;

import java.io.File;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/**
 * The AnalyticsManager is the class responsible for loading all the analytics
 * modules listed in DMAnalyticsModules.plist. It initializes the modules and
 * routes the events it receives to the modules that were loaded.
 */
public class AnalyticsManager2 implements AnalyticsManagerInterface {

	/**
	 * Holds the modules whose initialize returned true, in the order the config map's keys were
	 * iterated; every trackHit walks this list.
	 */
	private List<AnalyticsModuleInterface> modules = new LinkedList<AnalyticsModuleInterface>();
	/**
	 * Set only at the end of initializeModules2, so a second call throws instead of loading every
	 * module twice.
	 */
	private boolean initialized = false;
	/**
	 * Package-visible so ModuleConfigReader can reach the reader cache; it also supplies the
	 * activity handed to each module.
	 */
	RepositoryHub repositories;

	/**
	 * Creates the manager.
	 * 
	 * @param repositories
	 *            The repositories.
	 */
	public AnalyticsManager2(RepositoryHub repositories) {
		this.repositories = repositories;
	}

	@Override
	public void unregisterModule(AnalyticsModuleInterface module) {
		// Removes only the first equal occurrence; a module that was never registered is ignored.
		if (modules.contains(module)) {
			modules.remove(module);
		}
	}

	/**
	 * Initiate all the modules listed in the Dictionary objects in
	 * DMAnalyticsModules.plist.
	 */
	public final void initializeModules2() {
		if (initialized) {
			throw new UnsupportedOperationException(
					"Unsupported operation: initializeModules() called more than once.");
		}
		
		ClassLoader classLoader = AnalyticsManager2.class.getClassLoader();
		Map<String, Map<String, String>> moduleConfigs = new ModuleConfigReader(this)
				.readModules();
		
		// A null map means the plist was unavailable: no module loads, but the manager is still
		// marked initialized.
		if (moduleConfigs != null) {
			for (String className : moduleConfigs.keySet()) {
				try {
					FlipViewer.logDebug("AnalyticsManager", "Loading module: " + className);
	                Class<?> classToLoad = classLoader.loadClass (className);
	                AnalyticsModuleInterface module = (AnalyticsModuleInterface) classToLoad.newInstance();
	                // Each module receives its own mutable copy of its parameter map.
	                HashMap<String, String> map = new HashMap<String, String>();
	                map.putAll(moduleConfigs.get(className));
	                
					String modulePath = AppPaths.getAnalyticsModulePath(repositories
							.getActivity(), className);
					File modulePathFile = new File(modulePath);
					// Creates the per-class directory, parents included, before the path is given
					// to initialize.
					if (!modulePathFile.exists())
						modulePathFile.mkdirs();
					
					boolean isloaded = module.initialize(map, repositories
							.getActivity(), modulePath, this);
					
					// A module that returns false from initialize is dropped and receives no
					// events.
					if (isloaded)
						modules.add(module);
	            }
				catch (ClassNotFoundException | InstantiationException | IllegalAccessException e) {
					// A class that fails to load or instantiate is logged and skipped, so the
					// remaining modules still load. Other exceptions, such as a ClassCastException
					// from a class that does not implement the module interface, propagate and
					// leave initialized false.
					e.printStackTrace();
				}
			}
		}
		initialized = true;
	}

	public final void trackHit(HitHotspotOpenParameters eventDetails) {
		FlipViewer.logDebug("AnalyticsManager", eventDetails.toString());
		
		for (AnalyticsModuleInterface module : modules) {
			// Each overload maps its parameter type to one event name, for example
			// HitHotspotOpenParameters to hitHotspotOpen; these names appear in
			// AnalyticsEventType.
			module.fireEvent("hitHotspotOpen", eventDetails);
		}
	}

	public final void trackHit(HitMediaCloseParameters eventDetails) {
		FlipViewer.logDebug("AnalyticsManager", eventDetails.toString());
		for (AnalyticsModuleInterface module : modules) {
			module.fireEvent("mediaClose", eventDetails);
		}

	}

	public final void trackHit(HitMediaEndParameters eventDetails) {
		FlipViewer.logDebug("AnalyticsManager", eventDetails.toString());
		for (AnalyticsModuleInterface module : modules) {
			module.fireEvent("mediaEnd", eventDetails);
		}

	}

	public final void trackHit(HitMediaOpenParameters eventDetails) {
		FlipViewer.logDebug("AnalyticsManager", eventDetails.toString());
		for (AnalyticsModuleInterface module : modules) {
			module.fireEvent("mediaOpen", eventDetails);
		}
	}

	public final void trackHit(HitMediaPlayParameters eventDetails) {
		FlipViewer.logDebug("AnalyticsManager", eventDetails.toString());
		for (AnalyticsModuleInterface module : modules) {
			module.fireEvent("mediaPlay", eventDetails);
		}
	}

	public final void trackHit(
			HitSlideForSlideShowOnPageParameters eventDetails) {
		FlipViewer.logDebug("AnalyticsManager", eventDetails.toString());
		
		for (AnalyticsModuleInterface module : modules) {
			module.fireEvent("hitSlideForSlideShowOnPage", eventDetails);
		}
	}

	public final void trackHit(HitVisitToPageParameters eventDetails) {
		FlipViewer.logDebug("AnalyticsManager", eventDetails.toString());
		
		for (AnalyticsModuleInterface module : modules) {
			module.fireEvent("hitVisitToPage", eventDetails);
		}

	}

	public final void trackHit(HitVisitToURLParameters eventDetails) {
		FlipViewer.logDebug("AnalyticsManager", eventDetails.toString());
		for (AnalyticsModuleInterface module : modules) {
			module.fireEvent("hitVisitToURL", eventDetails);
		}

	}

}
