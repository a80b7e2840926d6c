/*
 * Mutable record of aligner values in public int fields that start at 0, with constants 1 and 2
 * named upper and lower.
 */
package com.belnofen.ortho.items;

public class AlignerItem {
    public static final int ALIGNER_UPPER = 1, ALIGNER_LOWER = 2;
    public int alignerID = 0, currentAligner = 0, nextChange = 0, alertTime = 0, changeInterval = 0,
            totalAligners = 0, accountID = 0, arch = 0, startDate = 0;


}
