/*
 * Holds one list of TileMatch results, stored and returned by reference rather than copied.
 */
package com.galteria.mosaic;

import java.util.ArrayList;

public class TileMatches {
    /**
     * Stays null after the no-argument constructor until setTiles is called.
     */
    ArrayList<TileMatch> tiles = null;

    public TileMatches() {}

    public TileMatches(ArrayList<TileMatch> tiles) {
        this.tiles = tiles;
    }

    public ArrayList<TileMatch> getTiles() {
        return tiles;
    }

    public void setTiles(ArrayList<TileMatch> tiles) {
        this.tiles = tiles;
    }
}
