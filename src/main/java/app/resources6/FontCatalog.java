/*
 * Provides one shared ReaderState whose getWords returns a fixed catalog of fonts. Each entry is a
 * FontInfo built from a number, a name and a path under /fonts/. getInstance creates the object on
 * its first call and returns that same object afterwards, and the private constructor leaves
 * getInstance as the only way to get one. The three state checks return constants.
 */
package app.resources6;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import app.reader.FontInfo;
import reader.controls.ReaderState;

public class FontCatalog implements ReaderState {
	
	private static FontCatalog instance = null;
	private List fonts = null;
	
	private FontCatalog() {
		super();
	}
	
	/**
	 * Callers share one object, so every caller sees the same list once it has been cached in
	 * fonts.
	 */
	public static FontCatalog getInstance() {
		if (instance == null) {
			instance = new FontCatalog();	
		}
		return instance;
	}
	
	@Override
	public boolean isAvailable() {
		return false;
	}
	
	@Override
	public boolean isVisible() {
		return true;
	}

	@Override
	public boolean isActive() {
		return true;
	}

	// Built on first use and cached as an unmodifiable list.
	@Override
	public List<FontInfo> getWords() {
		if (this.fonts == null) {
			ArrayList temp = new ArrayList();
			// Numbers run 1 to 9 in list order, so entry n sits at index n - 1. OpenDyslexic,
			// number 7, is the only path ending in .otf rather than .ttf.
			temp.add(
					new FontInfo(
							1,
							"Baskervville",
							"/fonts/Baskervville-Regular.ttf"
						)
					);
			temp.add(
					new FontInfo(
							2,
							"Merriweather",
							"/fonts/Merriweather-Regular.ttf"
					)
				);
			temp.add(
					new FontInfo(
							3,
							"Gelasio",
							"/fonts/Gelasio-Regular.ttf"
					)
				);
			temp.add(
					new FontInfo(
							4,
							"Roboto",
							"/fonts/Roboto-Regular.ttf"
					)
				);
			temp.add(
					new FontInfo(
							5,
							"Jost",
							"/fonts/Jost-Regular.ttf"
					)
				);
			temp.add(
					new FontInfo(
							6,
							"Lato",
							"/fonts/Lato-Regular.ttf"
					)
				);
			temp.add(
					new FontInfo(
							7,
							"OpenDyslexic",
							"/fonts/OpenDyslexic-Regular.otf"
					)
				);
			temp.add(
					new FontInfo(
							8,
							"Crimson Text",
							"/fonts/CrimsonText-Regular.ttf"
					)
				);
			temp.add(
					new FontInfo(
							9,
							"Gentium Book",
							"/fonts/GentiumBookPlus-Regular.ttf"
					)
				);
			this.fonts = Collections.unmodifiableList(temp);
		}
		return this.fonts;
	}

}
