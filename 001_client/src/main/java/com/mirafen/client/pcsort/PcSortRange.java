/*
 * A range of PC boxes as zero-based indexes, both ends included. fromUserInput takes the one-based
 * numbers the user typed and throws IllegalArgumentException for a range that is empty, reversed
 * or past the last box.
 */
package com.mirafen.client.pcsort;

public record PcSortRange(int startBoxIndex, int endBoxIndex) {

    public static PcSortRange fromUserInput(int startUserBox, int endUserBox, int totalBoxes, int maxBoxes) {
        int lastUserBox = Math.min(totalBoxes, maxBoxes);
        if (startUserBox < 1 || endUserBox < startUserBox || endUserBox > lastUserBox) {
            throw new IllegalArgumentException("Invalid box range " + startUserBox + "-" + endUserBox);
        }
        return new PcSortRange(startUserBox - 1, endUserBox - 1);
    }
}
