package app.layout;

import app.curl.AudiobookUtils;
import app.curl.BaseRequest;
import app.curl.CurlPage;
import app.curl.CurlTexture;
import app.curl.CustomerId;
import app.curl.DeviceInfo;

public class LayoutSpec extends AbstractLabeledItem {
	
	private int columns;
	private int rows;
	private AudiobookUtils sourceType;
	private CustomerId targetRange;
	private CurlTexture secondaryRange;
	private BaseRequest matcher;
	private CustomerId[] segments;
	
	public LayoutSpec(
			int aColumns, 
			int aRows,
			AudiobookUtils aSourceType,
			CustomerId aTargetRange,
			CurlTexture aSecondaryRange,			
			BaseRequest aMatcher,
			String aLabel) {
		// Always passes true as the flag, while SimpleLayoutSpec always passes false.
		super(true, aLabel);
		this.columns = aColumns;
		this.rows = aRows;
		this.sourceType = aSourceType;
		this.targetRange = aTargetRange;
		this.secondaryRange = aSecondaryRange;
		this.matcher = aMatcher;
		// Segments come from the source type and target range, so they are fixed at construction.
		this.segments = new DeviceInfo(aSourceType, aTargetRange).getSegments();
	}
	
	public LayoutSpec(
			int aColumns,
			int aRows,
			AudiobookUtils aSourceType,
			CustomerId aTargetRange,
			BaseRequest aMatcher,
			String aLabel) {
		// The secondary range defaults to the texture CurlPage derives from the same source type
		// and target range.
		this(aColumns, aRows, aSourceType, aTargetRange, CurlPage.textureFor(aSourceType, aTargetRange), aMatcher, aLabel);
		
	}
	
	public AudiobookUtils getSourceType() {
		return this.sourceType;
	}
	
	public CustomerId getTargetRange() {
		return this.targetRange;
	}
	
	public CurlTexture getSecondaryRange() {
		return this.secondaryRange;
	}
	
	public int getRows() {
		return this.rows;
	}
	
	public int getColumns() {
		return this.columns;
	}
	
	public BaseRequest getMatcher() {
		return this.matcher;
	}
	
}
