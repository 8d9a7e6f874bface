package com.galteria.mosaic.matcher;

import com.galteria.mosaic.MosaicTile;
import com.galteria.mosaic.TileMatch;

import java.awt.image.BufferedImage;
import java.util.ArrayList;

/**
 * This class creates mosaic tiles from an array of tiles, by finding mosaic tiles
 * by only looking at the red channel.
 */
public class RedChannelMatcher extends TileMatcher {
    /**
     * Creates a mosaic maker that maps a grid of 1x1 pixels from a source image to closely matching
     * color tiles from a list of tiles. This mosaic maker uses red channel values for matching.
     * @param tiles The tiles to use for the mosaic
     * @param numOptions The number of mosaic options to save for each position in the mosaic resulting image
     * @param tileWidth The width of the tiles used to compose the mosaic
     * @param tileHeight The height of the tiles use to compose the mosaic
     */
    public RedChannelMatcher(ArrayList<MosaicTile> tiles, int numOptions, int tileWidth, int tileHeight) {
        super(tiles, numOptions, tileWidth, tileHeight);
    }

    /**
     * For an input image, find a mosaic tile that is the best match using the red channel.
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

        // Until numOptions matches exist this cutoff is Double.MAX_VALUE, so no tile is skipped
        // early.
        double worstScore = Double.MAX_VALUE;

        // Only red is cached. The per-call cache lets every tile reuse each decoded reference
        // pixel.
        int[][] mosaicRed = new int[refImage.getWidth()][refImage.getHeight()];
        // No need for green/blue color data here.
        boolean[][] isPixelCached = new boolean[refImage.getWidth()][refImage.getHeight()];

        /*
        Each tile is compared pixel by pixel with the same-sized region of the reference image. For every pixel pair
        the squared difference of their red components is added to the tile's score. A score of 0 is a perfect match;
        lower scores are better matches.
        */

        for (MosaicTile tile : tiles) {
            double score = 0;
            boolean invalid = false;
            int[] tilePixels = new int[tileWidth * tileHeight];
            // Tile pixels come back row-major from the top-left tileWidth x tileHeight area. A
            // smaller tile image makes getRGB throw.
            tile.getImage().getRGB(0, 0, tileWidth, tileHeight, tilePixels, 0, tileWidth);

            int tilePixelIndex = 0;

            // The tile-sized region starting at the offsets must lie within refImage.
            for (int row = yOffset; row < yOffset + tileHeight; ++row) {
                for (int col = xOffset; col < xOffset + tileWidth; ++col) {

                    int mRed = mosaicRed[col][row];
                    // No need for green/blue color data here.

                    if (!isPixelCached[col][row]) {
                        int mosaicRGB = refImage.getRGB(col, row);
                        mRed = ((mosaicRGB >> 16) & 0xFF);
                        // No need for green/blue color data here.
                        mosaicRed[col][row] = mRed;
                        isPixelCached[col][row] = true;
                    }

                    int tileRGB = tilePixels[tilePixelIndex++];
                    int tRed = ((tileRGB >> 16) & 0xFF);

                    // Green and blue never count, so an all-blue tile and an all-black tile score
                    // the same. Each pixel adds at most 65025.
                    score += Math.pow(tRed - mRed, 2);

                    // We are checking in the inner loop here to stop the math for this row
                    // if the current total score is already greater than the worst score in our sorted match list.

                    if (worstScore < score) {
                        // The comparison is strict, so a tie with the current worst score keeps
                        // scoring.
                        invalid = true;
                        // This exits the column loop only; the invalid flag keeps the tile from
                        // being added.
                        break;
                    }
                }
            }

            // The tightened cutoff is fed into the next tile's scoring.
            worstScore = addTileToMatchList(matchList, tile, score, invalid, worstScore);
        }

        return matchList;
    }
}
