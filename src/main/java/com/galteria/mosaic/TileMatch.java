package com.galteria.mosaic;

import java.util.ArrayList;
import java.util.Collections;

import org.jetbrains.annotations.NotNull;

/**
 * Matches are ordered by ascending score, so a sorted list runs from best (lowest) to worst;
 * isValid plays no part in ordering.
 */
public class TileMatch implements Comparable<TileMatch> {
    private final String id;
    private double score;
    private boolean isValid;

    /**
     * Creates a mosaic tile match used to represent a possible tile match while creating a mosaic
     * @param id The ID of the mosaic tile
     * @param score The score of the tile (lower is better)
     */
    public TileMatch(String id, double score) {
        this.id = id;
        this.score = score;
        this.isValid = true;
    }

    /**
     * Returns if the tile match is still in contention to be considered.
     * @return A boolean value designating if the tile match is still valid.
     */
    public boolean getIsValid() { return this.isValid; }

    /**
     * Can be used to set if this match is still considered possible.
     * @param valid A boolean noting if this match is possible.
     */
    public void setIsValid(boolean valid) { this.isValid = valid; }

    public String getId() {
        return id;
    }

    public double getScore() {
        return score;
    }

    public void setScore(double score) {
        this.score = score;
    }

    @Override
    public int compareTo(@NotNull TileMatch other) {
        if (other.getScore() == this.getScore())
            return 0;
        // A lower score sorts first: this returns -1 when the other match has the higher score.
        return other.getScore() > this.getScore() ? -1 : 1;
    }

    /**
     * Utility method to help keep the results of mosaic tile matches properly sorted from best to worst.
     * @param tiles The sorted list of TileMatches to insert element into
     * @param element The element to insert
     */
    static public void insertSorted(ArrayList<TileMatch> tiles, TileMatch element) {
        // Search for the correct insertion point
        int index = Collections.binarySearch(tiles, element);

        // If the element is already present, binarySearch returns its index
        // If not present, binarySearch returns (-(insertion point) - 1)
        if (index >= 0) {
            // On a tie the new match goes directly after whichever equal entry binarySearch landed
            // on, which keeps the list sorted.
            tiles.add(index + 1, element);
        } else {
            // binarySearch encodes a miss as -(insertion point) - 1; for example, -3 decodes to
            // index 2.
            int insertionIndex = -(index + 1);
            tiles.add(insertionIndex, element);
        }
    }
}
