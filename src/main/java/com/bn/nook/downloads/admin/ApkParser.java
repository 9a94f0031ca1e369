/*
 * Reads the package name from an APK's AndroidManifest.xml without installing it. parsePackage
 * checks the file, loads it into a fresh AssetManager and opens the manifest as a binary XML
 * parser. It then passes control through parseManifest to readPackageName, which checks the name
 * with validatePackageName. The outcome is a ParsedPackage, or null with errorCode recording the
 * step that failed. errorCode and path are instance state rewritten by each parsePackage call, so
 * one instance should not parse two files at once.
 */
package com.bn.nook.downloads.admin;

import android.content.res.AssetManager;
import android.content.res.Resources;
import android.content.res.XmlResourceParser;
import android.util.AttributeSet;
import android.util.DisplayMetrics;

import com.bn.nook.cloud.iface.Log;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Constructor;
import java.lang.reflect.Method;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class ApkParser {
    /**
     * Outcome of the last parsePackage call. It is reset to 0 at the start, set to 1 for a
     * directory or a rejected non-.apk file, 2 when the asset path cannot be loaded, 3 when
     * manifest parsing throws, 5 when no valid package name is read, and 4 only if none of these
     * was set.
     */
    private int errorCode = 0;
    private String path;
    
    public ApkParser(String path) {
	this.path = path;
    }

    /**
     * The suffix test is case-sensitive, so "App.APK" is not treated as an APK file.
     */
    private static final boolean isApkFile(String fileName) {
	return fileName.endsWith(".apk");
    }

    private ParsedPackage parseManifest(Resources res,
	    XmlResourceParser xml, int flags, String[] outError)
	    throws XmlPullParserException, IOException {
	// The same object is passed as both pull parser and attribute set, which works because
	// XmlResourceParser implements both interfaces.
	String pkgName = readPackageName(xml, xml, flags, outError);
	if (pkgName == null) {
	    errorCode = 5;
	    return null;
	}
	return new ParsedPackage(pkgName);
    }

    private static String readPackageName(XmlPullParser parser,
	    AttributeSet attrs, int flags, String[] outError)
	    throws IOException, XmlPullParserException {
	int type;
	// Advances to the first start tag (event type 2 is XmlPullParser.START_TAG). Reaching
	// END_DOCUMENT first means the manifest has no elements.
	do {
	    type = parser.next();
	    if (type == 2) {
		break;
	    }
	} while (type != XmlPullParser.END_DOCUMENT);

	if (type != 2) {
	    outError[0] = "No start tag found";
	    return null;
	}

	if (!parser.getName().equals("manifest")) {
	    outError[0] = "No <manifest> tag";
	    return null;
	}
	
	// The attribute is looked up with a null namespace, because the manifest's package attribute
	// is unprefixed.
	String pkgName = attrs.getAttributeValue(null, "package");
	if (pkgName == null || pkgName.length() == 0) {
	    outError[0] = "<manifest> does not specify package";
	    return null;
	}

	// The bad-name error is waived for the package "android", which has no '.' separator and would
	// otherwise be rejected.
	String nameError = validatePackageName(pkgName, true);
	if (nameError != null && !"android".equals(pkgName)) {
	    outError[0] = "<manifest> specifies bad package name \""
		    + pkgName + "\": " + nameError;
	    return null;
	}
	// Interned so that equal package names from repeated parses share one String instance.
	return pkgName.intern();
    }

    /**
     * Returns null for a valid name, or an error message. Each dot-separated segment must start
     * with a letter, and later characters may be letters, digits or '_'. For example,
     * "com.example" passes, "1abc" gives "bad character '1'", and "abc" with requireSeparator
     * gives the missing-separator message.
     */
    private static String validatePackageName(String pkgName,
	    boolean requireSeparator) {
	final int N = pkgName.length();
	char c;
	boolean hasSep = false;
	boolean front = true;
	for (int i = 0; i < N;) {
	    c = pkgName.charAt(i);
	    if (front) {
		if (c >= 'a' && c <= 'z' || c >= 'A' && c <= 'Z') {
		    front = false;
		    i++;
		    continue;
		}
	    } else if (c >= 'a' && c <= 'z' || c >= 'A' && c <= 'Z'
		    || c >= '0' && c <= '9' || c == '_') {
		i++;
		continue;
	    }
	    // Reached for a segment's first character that is not a letter, or for a later character
	    // outside the allowed set. Only '.' continues, and it starts a new segment.
	    if (c != '.') {
		return "bad character '" + c + "'";
	    }

	    hasSep = true;
	    front = true;
	    i++;
	}
	if (hasSep || !requireSeparator)
	    return null;
	else
	    return "must have at least one '.' separator";
    }
    
    /**
     * Returns the parsed package, or null with errorCode set. On every path after the asset
     * manager is created, the asset manager is closed before returning, and the parser too once
     * the manifest was opened.
     */
    public ParsedPackage parsePackage(File packageFile, String externalPath,
	    DisplayMetrics metrics, int flags) {
	ParsedPackage pkg;
	errorCode = 0;
	path = packageFile.getPath();
	if (!packageFile.isFile()) {
	    Log.w("PackageParser", "Skipping dir: " + path);
	    errorCode = 1;
	    return null;
	}
	if (!isApkFile(packageFile.getName())) {
	    // Non-.apk files are rejected only when flag bit 4 is set. Flag bit 1 then suppresses the
	    // warning, and bit 2 turns on the scan log line below.
	    if ((flags & 4) != 0) {
		if ((flags & 1) == 0)
		    Log.w("PackageParser",
			    "Skipping non-package file: " + path);
		errorCode = 1;
		return null;
	    }
	}
	
	if ((flags & 2) != 0)
	    Log.d("PackageParser", "Scanning package: " + path);
	
	boolean needClose = false;
	XmlResourceParser parser = null;
	AssetManager assetRef = null;
	try {
	    // The AssetManager is created and addAssetPath is called through reflection, so that the
	    // APK's resources can be loaded from an arbitrary file path.
	    Class clsAssetMgr = Class
		    .forName("android.content.res.AssetManager");
	    Constructor ctorAssetMgr = clsAssetMgr.getConstructor(null);
	    ctorAssetMgr.setAccessible(true);
	    assetRef = (AssetManager) ctorAssetMgr.newInstance(null);
	    Class[] mParams = { String.class };
	    Method mtdAddAssetPath = AssetManager.class.getMethod(
		    "addAssetPath", mParams);
	    mtdAddAssetPath.setAccessible(true);
	    Integer Result = (Integer) mtdAddAssetPath.invoke(assetRef, path);
	    // addAssetPath returns a cookie identifying the added APK, and 0 means it could not be
	    // added. The cookie selects which APK's AndroidManifest.xml is opened.
	    if (Result != 0) {
		parser = assetRef.openXmlResourceParser(Result,
			"AndroidManifest.xml");
	    } else {
		Log.w("PackageParser", "Failed adding asset path:" + path);
		needClose = true;
	    }
	} catch (Exception e) {
	    Log.w("PackageParser", "Unable to read AndroidManifest.xml of " + path, e);
	    needClose = true;
	}
	
	// Both failure branches above end here, closing the half-set-up asset manager and reporting
	// code 2.
	if (needClose) {
	    if (assetRef != null)
		assetRef.close();
	    errorCode = 2;
	    return null;
	}

	String[] outError = new String[1];
	Exception parseException;
	try {
	    // A Resources object over the new asset manager is built for parseManifest. metrics comes
	    // from the caller, and a null configuration is passed.
	    Resources res = new Resources(assetRef, metrics, null);
	    pkg = parseManifest(res, parser, flags, outError);
	    parseException = null;
	} catch (Exception e) {
	    errorCode = 3;
	    parseException = e;
	    pkg = null;
	}
	if (pkg == null) {
	    if (parseException != null) {
		Log.w("PackageParser", path, parseException);
	    } else {
		// Without an exception, the parser's position description shows where in the manifest
		// readPackageName stopped, followed by its error text.
		Log.w("PackageParser", path + " (at "
			+ parser.getPositionDescription() + "): " + outError[0]);
	    }

	    parser.close();
	    assetRef.close();
	    if (errorCode == 0) {
		errorCode = 4;
	    }
	    return null;
	}
	
	parser.close();
	assetRef.close();
	
	// versionName receives the caller's externalPath unchanged, and codePath receives the file
	// path that was parsed.
	pkg.versionName = externalPath;
	pkg.codePath = path;
	return pkg;
    }
    
    /**
     * Result holder, in which only packageName is fixed at construction. toString prints an
     * identity hash, so two holders with the same name can be told apart in logs.
     */
    public static final class ParsedPackage {
	public final String packageName;
	public String versionName;
	public String codePath;
	
	public ParsedPackage(String packageName) {
	    this.packageName = packageName;
	}

	@Override
	public String toString() {
	    return "Package{"
		    + Integer.toHexString(System.identityHashCode(this))
		    + " " + packageName + "}";
	}
    }
}
