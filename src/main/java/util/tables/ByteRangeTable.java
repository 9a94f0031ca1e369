/*
 * Immutable-looking holder for a byte value range plus four lookup arrays, with value-based equals
 * and hashCode over all of them. The bounds are stored as unsigned ints and the range is their
 * difference. The arrays are kept by reference and returned by the getters as is, so changing one
 * through a getter changes this table's equality and hash.
 */
package util.tables;

import java.util.Arrays;

public class ByteRangeTable
{
    /* members */
    private int minValue;
    private int maxValue;
    private int rangeSize;
    private short[][][] primaryTables;
    private short[][][] secondaryTables;
    private short[][] matrix;
    private short[] values;

    public ByteRangeTable(byte minValue, byte maxValue, short[][][] primaryTables, short[][][] secondaryTables, short[][] matrix, short[] values)
    {
        // The 0xff mask reads each byte as unsigned, so byte -1 becomes 255, not -1.
        this.minValue = (int) minValue & 0xff;
        this.maxValue = (int) maxValue & 0xff;
        // Not clamped. For example, min 0x10 and max 0x05 give 5 - 16 = -11.
        this.rangeSize = this.maxValue - this.minValue;

        this.primaryTables = primaryTables;
        this.secondaryTables = secondaryTables;
        this.matrix = matrix;
        this.values = values;
    }

    public short[][][] getPrimaryTables()
    {
        return primaryTables;
    }

    public short[][][] getSecondaryTables()
    {
        return secondaryTables;
    }

    public short[] getValues()
    {
        return values;
    }

    public short[][] getMatrix()
    {
        return matrix;
    }

    public int getRange()
    {
        return rangeSize;
    }

    @Override
    public boolean equals(Object obj)
    {
        boolean isEqual = false;
        // Compares scalars first and then each array by content, so two tables built from separate
        // but identical arrays are equal.
        if (((obj != null) && (obj instanceof ByteRangeTable)))
        {
            ByteRangeTable table = (ByteRangeTable) obj;
            if ((minValue == table.getMinValue()) && (maxValue == table.getMaxValue()) && (rangeSize == table.getRange()))
            {
                if ((Arrays.deepEquals(primaryTables, table.getPrimaryTables())))
                {
                    if ((Arrays.deepEquals(secondaryTables, table.getSecondaryTables())))
                    {
                        if ((Arrays.deepEquals(matrix, table.getMatrix())))
                        {
                            if ((Arrays.equals(values, table.getValues())))
                            {
                                isEqual = true;
                            }
                        }
                    }
                }


            }
        }
        return (isEqual);
    }

    public int getMinValue()
    {
        return (minValue);
    }

    public int getMaxValue()
    {
        return (maxValue);
    }

    /**
     * Combines the same fields that equals compares, so equal tables hash alike. Int arithmetic
     * wraps on overflow.
     */
    @Override
    public int hashCode()
    {
        int result = 0;
        // Example for min 0, max 255, range 255: the first three steps give 0, then 255, then
        // 255*37 + 255 = 9690, before the array hashes are folded in.
        result = (result * 37) + minValue;
        result = (result * 37) + maxValue;
        result = (result * 37) + rangeSize;
        result = (result * 37) + Arrays.deepHashCode ( primaryTables );
        result = (result * 37) + Arrays.deepHashCode ( secondaryTables );
        result = (result * 37) + Arrays.deepHashCode ( matrix );
        result = (result * 37) + Arrays.hashCode ( values );
        return result;
    }

} // end of class ByteRangeTable
