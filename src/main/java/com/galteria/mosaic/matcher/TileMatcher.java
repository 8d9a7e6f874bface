package com.galteria.mosaic.matcher;

import com.galteria.mosaic.MosaicTile;
import com.galteria.mosaic.TileMatch;

import java.awt.image.BufferedImage;
import java.util.ArrayList;

/**
 * The class that should be extended when making mosaics
 */
public abstract class TileMatcher {
    /**
     * These are the defaults used by the shorter constructors: 10 options per position and tiles
     * of 100 x 100 pixels.
     */
    ArrayList<MosaicTile> tiles = new ArrayList<>();
    int numOptions = 10;
    int tileWidth = 100;
    int tileHeight = 100;

    public TileMatcher() {}

    public TileMatcher(ArrayList<MosaicTile> tiles) {
        this.tiles = tiles;
    }

    public TileMatcher(ArrayList<MosaicTile> tiles, int numOptions) {
        this.tiles = tiles;
        this.numOptions = numOptions;
    }

    public TileMatcher(ArrayList<MosaicTile> tiles, int numOptions, int tileWidth, int tileHeight) {
        this.tiles = tiles;
        this.numOptions = numOptions;
        this.tileWidth = tileWidth;
        this.tileHeight = tileHeight;
    }

    /**
     * This is a linear scan by ID and returns null when no tile has that ID.
     */
    public MosaicTile getTileById(String id) {
        for (MosaicTile tile : tiles) {
            if (tile.getId().equals(id)) {
                return tile;
            }
        }
        return null;
    }

    /**
     * Takes in a list of possible tiles for a mosaic location and makes sure that the list will only contain numOptions items.
     *
     * @param matchList Stores the matching mosaic tiles for a location, sorted from best to worst
     * @param tile The tile to check if can be added to the list
     * @param score The score that this tile got for the current location of the mosaic
     * @param invalid A flag stating whether the tile was ruled out while scoring
     * @param worstScore The current worst score for this mosaic location
     * @return A double containing the revised worst score. Can be the same as the provided worst score.
     */
    public double addTileToMatchList(ArrayList<TileMatch> matchList, MosaicTile tile, double score, boolean invalid, double worstScore) {
        // Handle adding to handling sorting of the matchList.
        if (matchList.isEmpty()) {
            // The first tile is always kept, whatever its score, and worstScore is not updated on
            // this path.
            TileMatch match = new TileMatch(tile.getId(), score);
            matchList.add(match);
        }
        else {
            if (invalid) {
                // Do nothing. We considered this option and stopped processing it.
            }
            else {
                TileMatch lastMatch = matchList.getLast();
                // A match is inserted when it is strictly better than the current worst, or
                // whenever the list still has room. A full list ignores ties with its last entry.
                if (lastMatch.getScore() > score || matchList.size() < numOptions) {
                    TileMatch newMatch = new TileMatch(tile.getId(), score);
                    TileMatch.insertSorted(matchList, newMatch);
                    if (matchList.size() > numOptions) {
                        // This trims the list back to numOptions after an insert into a full list.
                        matchList.removeLast();
                    }
                }
                // The cutoff only tightens once the list is full; before that the caller's
                // worstScore comes back unchanged.
                if (matchList.size() == numOptions) {
                    worstScore = matchList.getLast().getScore();
                }
            }
        }
        return worstScore;
    }

    /**
     * The matchers here return up to numOptions matches sorted best first, and an empty list when
     * there are no tiles.
     */
    public abstract ArrayList<TileMatch> findTileForMosaic(BufferedImage refImage, int xOffset, int yOffset);
}
