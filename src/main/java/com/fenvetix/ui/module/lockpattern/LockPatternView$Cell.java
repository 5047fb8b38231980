/*
 * Keeps a fixed 3x3 table of cells, built once in a static block. of returns the shared instance,
 * so cells can be compared with == as well as with equals, which is not overridden.
 */
package com.fenvetix.ui.module.lockpattern;

/**
 * One point of the 3x3 grid. There is one instance per point, so lists of cells compare equal
 * when they name the same points in the same order.
 */
public class LockPatternView$Cell {
    private static final LockPatternView$Cell[][] CELLS = new LockPatternView$Cell[3][3];

    static {
        for (int row = 0; row < 3; row++) {
            for (int column = 0; column < 3; column++) {
                CELLS[row][column] = new LockPatternView$Cell(row, column);
            }
        }
    }

    public final int row;
    public final int column;

    private LockPatternView$Cell(int row, int column) {
        this.row = row;
        this.column = column;
    }

    public static LockPatternView$Cell of(int row, int column) {
        // row and column must each be 0 to 2; any other value throws
        // ArrayIndexOutOfBoundsException.
        return CELLS[row][column];
    }

    @Override
    public String toString() {
        return "(row=" + row + ",column=" + column + ")";
    }
}
