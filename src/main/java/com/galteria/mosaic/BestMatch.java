package com.galteria.mosaic;

/**
 * Saves information about a match that was found for a mosaic.
 * @param row       The zero-based row in the mosaic that the tile should be placed
 * @param col       The zero-based column in the mosaic that the tile should be placed
 * @param tileIndex The zero-based index in an array of MosaicTiles where the tile was found
 * @param tileId    The unique ID of the mosaic tile
 */
public record BestMatch(int row, int col, int tileIndex, String tileId) {
}
