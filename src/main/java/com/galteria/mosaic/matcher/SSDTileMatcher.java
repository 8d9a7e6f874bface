package com.galteria.mosaic.matcher;

import com.galteria.mosaic.MosaicTile;
import com.galteria.mosaic.TileMatch;

import java.awt.image.BufferedImage;
import java.util.ArrayList;

/**
 * This class creates mosaic tiles from an array of tiles, using the
 * SSD (Sum of Squared Differences) method of finding matching images
 */
public class SSDTileMatcher extends TileMatcher {
    /**
     * Creates a mosaic maker that maps a grid of 1x1 pixels from a source image to closely matching
     * color tiles from a list of tiles. This mosaic maker uses SSD (Sum of squared differences) as a comparision method
     * to see if two sub-grids of images are similar or not.
     * @param tiles The tiles to use for the mosaic
     * @param numOptions The number of mosaic options to save for each position in the mosaic resulting image
     * @param tileWidth The width of the tiles used to compose the mosaic
     * @param tileHeight The height of the tiles use to compose the mosaic
     */
    public SSDTileMatcher(ArrayList<MosaicTile> tiles, int numOptions, int tileWidth, int tileHeight) {
        super(tiles, numOptions, tileWidth, tileHeight);
    }

    /**
     * For an input image, find a mosaic tile that is the best match using SSD (Sum of squared differences).
     *
     * @param refImage The image that we are trying to create a mosaic for.
     * @param xOffset The x offset in the refImage to start looking for image matches
     * @param yOffset The y offset in the refImage to start looking for image matches
     * @return An ArrayList of TileMatch objects. Should contain numOptions matches, sorted by best match. If
     * less than numOptions matches were found, just return what is found. If no matches were found, return an empty list.
     */
    @Override
    public ArrayList<TileMatch> findTileForMosaic(BufferedImage refImage, int xOffset, int yOffset) {
        ArrayList<TileMatch> matchList = new ArrayList<>();
        // This is MAX_VALUE until matchList reaches numOptions entries; only then can a tile be
        // abandoned.
        double worstScore = Double.MAX_VALUE;

        //
        // The gist of the algorithm is to create a grid of pixels for a starting point in the reference image
        // (source image that we're making a mosaic of). For each of these pixels we grab the red, green, and blue
        // value. We do the same for a tile that we are considering to see if it is a good match. We then subtract
        // each color component of the grid of pixels (reference image) and a tile point to find the difference,
        // square the result (forces a positive value and makes larger number more "important"), and sum these
        // values. If the current score is already greater than the worst score in the matchList, we stop the
        // current row since we know it can't be a better tile.
        //
        // This is an expensive process so we also do some caching and value re-using for speed optimization.
        //
        int[][] refRed = new int[refImage.getWidth()][refImage.getHeight()];
        int[][] refGreen = new int[refImage.getWidth()][refImage.getHeight()];
        int[][] refBlue = new int[refImage.getWidth()][refImage.getHeight()];
        // The flags are separate because a cached channel of 0 cannot be told apart from an empty
        // slot.
        boolean[][] isPixelCached = new boolean[refImage.getWidth()][refImage.getHeight()];

        for (MosaicTile tile : tiles) {
            double score = 0;
            boolean invalid = false;
            int[] tilePixels = new int[tileWidth * tileHeight];
            // This is a row-major copy of the tile's top-left tileWidth x tileHeight pixels, in
            // the loops' order. The image must be at least that large.
            tile.getImage().getRGB(0, 0, tileWidth, tileHeight, tilePixels, 0, tileWidth);

            int tilePixelIndex = 0;

            for (int row = yOffset; row < yOffset + tileHeight; ++row) {
                // The tile-sized region at (xOffset, yOffset) must lie within refImage, since the
                // cache arrays are indexed directly.
                for (int col = xOffset; col < xOffset + tileWidth; ++col) {

                    int rRed = refRed[col][row];
                    int rGreen = refGreen[col][row];
                    int rBlue = refBlue[col][row];

                    // This is the expensive way to get the rgb values
                    // Shortcut: Only do this if we haven't looked at this pixel before
                    // (see if the value has been cached yet)
                    if (!isPixelCached[col][row]) {
                        int refRGB = refImage.getRGB(col, row);
                        // The masks strip alpha and leave each channel in 0..255.
                        rRed = ((refRGB >> 16) & 0xFF);
                        rGreen = ((refRGB >> 8) & 0xFF);
                        rBlue = (refRGB & 0xFF);

                        // Cache the results since we expect this pixel to be revisited multiple times
                        refRed[col][row] = rRed;
                        refGreen[col][row] = rGreen;
                        refBlue[col][row] = rBlue;
                        isPixelCached[col][row] = true;
                    }

                    int tileRGB = tilePixels[tilePixelIndex++];
                    int tRed = ((tileRGB >> 16) & 0xFF);
                    int tGreen = ((tileRGB >> 8) & 0xFF);
                    int tBlue = (tileRGB & 0xFF);

                    // One pixel adds at most 3 x 65025 = 195075. The sum is a double because an
                    // int would overflow past about 11,000 pixels per tile (2,147,483,647 /
                    // 195075).
                    score += Math.pow(rRed - tRed, 2) + Math.pow(rGreen - tGreen, 2) + Math.pow(rBlue - tBlue, 2);

                    // We are checking in the inner loop here to stop the math for this row
                    // if the current total score is already greater than the worst score in our sorted match list.
                    if (worstScore < score) {
                        // The comparison is strict, so a tile equal to the current worst is scored
                        // completely.
                        invalid = true;
                        // This breaks only the column loop; the flag tells addTileToMatchList to
                        // drop this tile.
                        break;
                    }
                }
            }

            // The returned cutoff applies to every tile still to be scored.
            worstScore = addTileToMatchList(matchList, tile, score, invalid, worstScore);
        }

        return matchList;
    }
}
