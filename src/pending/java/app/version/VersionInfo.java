package app.version;

import app.text.DictionaryText;

public interface VersionInfo {
	
	/**
	 * Each derived entry is built from rootVersion or toolVersion, so it must be declared after
	 * the entry it extends.
	 */
	public final static DictionaryText rootVersion = new DictionaryText("1.0.10118");
	public final static DictionaryText version3 = rootVersion.extend("3.0");
	public final static DictionaryText javaVersion49 = version3.extend("49");
	public final static DictionaryText javaVersion50 = version3.extend("50");
	public final static DictionaryText javaVersion55 = version3.extend("55");
	public final static DictionaryText toolVersion = new DictionaryText("1.0.18033.2");
	public final static DictionaryText formatVersion12 = toolVersion.extend("1.2");
	public final static DictionaryText formatVersion24 = toolVersion.extend("2.4");

}
