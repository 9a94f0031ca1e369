/*
 * Reads the analytics module list from the DMAnalyticsModules.plist asset through the reader cache
 * and turns it into a map from module class name to string parameters. The plist is loaded once in
 * the constructor. readModules then walks the root array, expecting each entry to be a dictionary
 * with a Module string and an optional Parameters dictionary of string values. A later entry with
 * the same Module name replaces an earlier one.
 */
package com.telsator.analytics;

import com.longevitysoft.android.xml.plist.domain.Array;
import com.longevitysoft.android.xml.plist.domain.Dict;
import com.longevitysoft.android.xml.plist.domain.PList;
import com.longevitysoft.android.xml.plist.domain.PListObject;
import com.telsator.ReaderPresenter;
import com.telsator.reader.FlipViewer;

import java.util.HashMap;
import java.util.Map;

/**
 * Utility class to read analytic configurations from a plist file
 * 
 */

final class ModuleConfigReader {

	private PList plist = null;

	/**
	 * Initialize using specified AnalyticsManager
	 * 
	 * @param manager
	 *            The specified AnalyticsManager.
	 */
	ModuleConfigReader(AnalyticsManager2 manager) {
		// If readPlist yields null, readModules reports it by returning null.
		plist = ReaderPresenter.readPlist(manager.repositories.getReaderCache(),
				"file:///android_asset/DMAnalyticsModules.plist");
	}

	private static Map<String, String> toStringMap(Map<String, PListObject> map) {
		Map<String, String> result = new HashMap<String, String>();

		// Keys and values are paired by index, which works because keySet and values of the same
		// unmodified map iterate in matching order. Every value must be a plist string, or the
		// cast throws.
		Object[] key = map.keySet().toArray();
		Object[] dmStringValue = map.values().toArray();

		for (int i = 0; i < key.length; i++) {
			result.put((String) key[i],
					((com.longevitysoft.android.xml.plist.domain.String) dmStringValue[i])
							.getValue());
		}

		return result;
	}

	/**
	 * Read Modules.
	 * 
	 * @return Map of module class names to their parameters, or null when the
	 *         plist is not available.
	 */
	final Map<String, Map<String, String>> readModules() {
		
		if (plist == null) {
			FlipViewer.logDebug("AnalyticsManager",
					"DMAnalyticsModules.plist is not available.");
			return null;
		}

		Map<String, Map<String, String>> modules = new HashMap<String, Map<String, String>>();

		Array rootElement = (Array) plist.getRootElement();
		for (int i = 0; i < rootElement.size(); i++) {
			Dict extension = (Dict) rootElement.get(i);

			String module = extension
					.getConfiguration("Module")
					.getValue();

			Dict parameters = (Dict) extension
					.getConfigurationObject("Parameters");

			Map<String, String> moduleParameters = new HashMap<String, String>();
			// A module without Parameters gets an empty map, never null.
			if (parameters != null) {
				moduleParameters = toStringMap(parameters.getConfigMap());
			}

			modules.put(module, moduleParameters);
		}

		return modules;
	}
}
