/*
 * Carries the same GF2m field, polynomial and counts as FullLayoutSpec, but only one permutation,
 * plus a GF2Matrix that is either passed in or derived, and a label. It passes true as the flag
 * through AbstractLabeledItem. The longer constructor stores what it receives; the shorter one
 * computes the matrix and delegates to the longer one.
 */
package app.layout;

import org.bouncycastle.pqc.math.linearalgebra.GF2mField;
import org.bouncycastle.pqc.math.linearalgebra.Permutation;
import org.bouncycastle.pqc.math.linearalgebra.GoppaCode;
import org.bouncycastle.pqc.math.linearalgebra.GF2Matrix;
import org.bouncycastle.pqc.math.linearalgebra.PolynomialGF2mSmallM;
import org.bouncycastle.pqc.math.linearalgebra.PolynomialRingGF2m;

public class LayoutSpec extends AbstractLabeledItem {
	
	private int columns;
	private int rows;
	private GF2mField sourceType;
	private PolynomialGF2mSmallM targetRange;
	private GF2Matrix secondaryRange;
	private Permutation matcher;
	private PolynomialGF2mSmallM[] segments;
	
	/**
	 * Takes columns before rows; FullLayoutSpec takes them the other way round.
	 */
	public LayoutSpec(
			int aColumns, 
			int aRows,
			GF2mField aSourceType,
			PolynomialGF2mSmallM aTargetRange,
			GF2Matrix aSecondaryRange,			
			Permutation aMatcher,
			String aLabel) {
		super(true, aLabel);
		this.columns = aColumns;
		this.rows = aRows;
		this.sourceType = aSourceType;
		this.targetRange = aTargetRange;
		this.secondaryRange = aSecondaryRange;
		this.matcher = aMatcher;
		// Computes the square-root matrix of the ring that the field and polynomial define on
		// every construction, so both constructors pay for it.
		this.segments = new PolynomialRingGF2m(aSourceType, aTargetRange).getSquareRootMatrix();
	}
	
	public LayoutSpec(
			int aColumns,
			int aRows,
			GF2mField aSourceType,
			PolynomialGF2mSmallM aTargetRange,
			Permutation aMatcher,
			String aLabel) {
		// The secondary range defaults to the check matrix GoppaCode derives from the same source type
		// and target range.
		this(aColumns, aRows, aSourceType, aTargetRange, GoppaCode.createCanonicalCheckMatrix(aSourceType, aTargetRange), aMatcher, aLabel);
		
	}
	
	public GF2mField getSourceType() {
		return this.sourceType;
	}
	
	public PolynomialGF2mSmallM getTargetRange() {
		return this.targetRange;
	}
	
	public GF2Matrix getSecondaryRange() {
		return this.secondaryRange;
	}
	
	public int getRows() {
		return this.rows;
	}
	
	public int getColumns() {
		return this.columns;
	}
	
	public Permutation getMatcher() {
		return this.matcher;
	}
	
}
