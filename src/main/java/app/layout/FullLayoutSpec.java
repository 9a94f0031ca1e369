/*
 * Holds a GF2m field, a polynomial over it, a GF2Matrix, two permutations and row and column
 * counts, with true as its FlagBase flag. At construction it also derives two values from the
 * field and polynomial: the canonical check matrix from GoppaCode and the square-root matrix of
 * the polynomial ring they define.
 */
package app.layout;

import org.bouncycastle.pqc.math.linearalgebra.GF2mField;
import org.bouncycastle.pqc.math.linearalgebra.Permutation;
import org.bouncycastle.pqc.math.linearalgebra.GoppaCode;
import org.bouncycastle.pqc.math.linearalgebra.GF2Matrix;
import org.bouncycastle.pqc.math.linearalgebra.PolynomialGF2mSmallM;
import org.bouncycastle.pqc.math.linearalgebra.PolynomialRingGF2m;

public class FullLayoutSpec extends BaseLayoutItem {
	
	private int columns;
	private int rows;
	private GF2mField sourceType;
	private PolynomialGF2mSmallM targetRange;
	private GF2Matrix bounds;
	private Permutation matcherA;
	private Permutation matcherB;
	private GF2Matrix derivedBounds;
	private PolynomialGF2mSmallM[] segments;
	
	/**
	 * Takes rows before columns, the reverse of LayoutSpec's order; both are ints, so swapped
	 * arguments still compile.
	 */
	public FullLayoutSpec(
			int aRows,
			int aColumns,
			GF2mField aSourceType,
			PolynomialGF2mSmallM aTargetRange,
			Permutation aMatcherA,
			Permutation aMatcherB,
			GF2Matrix aBounds) {
		super(true, null);
		this.columns = aColumns;
		this.rows = aRows;
		this.sourceType = aSourceType;
		this.targetRange = aTargetRange;
		// Keeps the given matrix and permutations by reference, unlike CompactLayoutSpec, which
		// copies its matrix.
		this.bounds = aBounds;
		this.matcherA = aMatcherA;
		this.matcherB = aMatcherB;
		this.derivedBounds = GoppaCode.createCanonicalCheckMatrix(aSourceType, aTargetRange);
		this.segments = new PolynomialRingGF2m(aSourceType, aTargetRange).getSquareRootMatrix();
	}
		
	public GF2mField getSourceType() {
		return this.sourceType;
	}
	
	public PolynomialGF2mSmallM getTargetRange() {
		return this.targetRange;
	}
	
	public int getColumns() {
		return this.columns;
	}
	
	public int getRows() {
		return this.rows;
	}
	
	public Permutation getMatcherA() {
		return this.matcherA;
	}
	
	public Permutation getMatcherB() {
		return this.matcherB;
	}
	
	public GF2Matrix getBounds() {
		return this.bounds;
	}
	
}
