package app.layout;

import app.curl.AudiobookUtils;
import app.curl.BaseRequest;
import app.curl.CurlPage;
import app.curl.CurlTexture;
import app.curl.CustomerId;
import app.curl.DeviceInfo;

public class FullLayoutSpec extends BaseLayoutItem {
	
	private int columns;
	private int rows;
	private AudiobookUtils sourceType;
	private CustomerId targetRange;
	private CurlTexture bounds;
	private BaseRequest matcherA;
	private BaseRequest matcherB;
	private CurlTexture derivedBounds;
	private CustomerId[] segments;
	
	/**
	 * Rows come before columns here, the reverse of LayoutSpec, so swapping arguments at a call
	 * site swaps the two values.
	 */
	public FullLayoutSpec(
			int aRows,
			int aColumns,
			AudiobookUtils aSourceType,
			CustomerId aTargetRange,
			BaseRequest aMatcherA,
			BaseRequest aMatcherB,
			CurlTexture aBounds) {
		super(true, null);
		this.columns = aColumns;
		this.rows = aRows;
		this.sourceType = aSourceType;
		this.targetRange = aTargetRange;
		// Stored as given, not copied as CompactLayoutSpec does.
		this.bounds = aBounds;
		this.matcherA = aMatcherA;
		this.matcherB = aMatcherB;
		// Derived the same way LayoutSpec defaults its secondary range, and independent of
		// aBounds.
		this.derivedBounds = CurlPage.textureFor(aSourceType, aTargetRange);
		this.segments = new DeviceInfo(aSourceType, aTargetRange).getSegments();
	}
		
	public AudiobookUtils getSourceType() {
		return this.sourceType;
	}
	
	public CustomerId getTargetRange() {
		return this.targetRange;
	}
	
	public int getColumns() {
		return this.columns;
	}
	
	public int getRows() {
		return this.rows;
	}
	
	public BaseRequest getMatcherA() {
		return this.matcherA;
	}
	
	public BaseRequest getMatcherB() {
		return this.matcherB;
	}
	
	public CurlTexture getBounds() {
		return this.bounds;
	}
	
}
