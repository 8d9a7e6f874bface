package com.galteria.mosaic;

import com.galteria.mosaic.matcher.BrightnessMatcher;
import com.galteria.mosaic.matcher.RGBAverageMatcher;
import com.galteria.mosaic.matcher.RedChannelMatcher;
import com.galteria.mosaic.matcher.SSDTileMatcher;
import com.galteria.mosaic.matcher.TileMatcher;

import javax.imageio.ImageIO;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;

/**
 * Makes a mosaic of a source picture from a folder of tile pictures.
 */
public class Main {
    static final String USAGE = "usage: java -jar target/mosaic.jar SOURCE TILES OUTPUT "
            + "[ssd|average|brightness|red] [TILE_WIDTH] [TILE_HEIGHT] [OPTIONS]";

    /**
     * Runs the program and exits with its status.
     * @param args SOURCE TILES OUTPUT [MATCHER] [TILE_WIDTH] [TILE_HEIGHT] [OPTIONS]
     * @throws IOException When the mosaic cannot be written to OUTPUT
     */
    static public void main(String[] args) throws IOException {
        // Exits the JVM with run's status; tests call run instead, so a failed check can end the
        // test run.
        System.exit(run(args));
    }

    /**
     * Makes the mosaic that the arguments ask for and writes it out.
     * @param args SOURCE TILES OUTPUT [MATCHER] [TILE_WIDTH] [TILE_HEIGHT] [OPTIONS]
     * @return 0 when the mosaic was written, 1 after a user's mistake
     * @throws IOException When the mosaic cannot be written to OUTPUT
     */
    static public int run(String[] args) throws IOException {
        if (args.length < 3) {
            return fail("SOURCE, TILES and OUTPUT are needed; " + USAGE);
        }
        // Defaults: ssd matcher, 100x100 tiles and 10 options kept per cell.
        String matcherName = args.length > 3 ? args[3] : "ssd";
        int tileWidth, tileHeight, numOptions;
        try {
            tileWidth = args.length > 4 ? Integer.parseInt(args[4]) : 100;
            tileHeight = args.length > 5 ? Integer.parseInt(args[5]) : 100;
            numOptions = args.length > 6 ? Integer.parseInt(args[6]) : 10;
        } catch (NumberFormatException e) {
            return fail("TILE_WIDTH, TILE_HEIGHT and OPTIONS must be whole numbers; " + USAGE);
        }
        if (tileWidth < 1 || tileHeight < 1) {
            return fail("TILE_WIDTH and TILE_HEIGHT must be at least 1; " + USAGE);
        }

        // The matcher gets this list while it is still empty and it is filled only below, so an
        // unknown matcher name fails before any tile is read.
        ArrayList<MosaicTile> tiles = new ArrayList<>();
        TileMatcher matcher = createMatcher(matcherName, tiles, numOptions, tileWidth, tileHeight);
        if (matcher == null) {
            return fail("unknown matcher '" + matcherName + "'; " + USAGE);
        }
        TimeTracker timeTracker = new TimeTracker();
        tiles.addAll(loadTiles(new File(args[1]), tileWidth, tileHeight));
        if (tiles.isEmpty()) {
            return fail("the tiles folder " + args[1] + " is missing or holds no readable picture");
        }
        timeTracker.printCheckpoint("Loading the tiles");

        BufferedImage source = readImage(new File(args[0]));
        if (source == null) {
            return fail("cannot read the source picture " + args[0]);
        }
        // Integer division drops the remainder: a 250x130 source with 100x100 tiles gives 2
        // columns and 1 row, and its right 50 and bottom 30 pixels are never covered.
        int columns = source.getWidth() / tileWidth;
        int rows = source.getHeight() / tileHeight;
        if (columns == 0 || rows == 0) {
            return fail("the source picture " + args[0] + " is smaller than one tile of " + tileWidth + "x" + tileHeight);
        }
        TileMatches[][] matches = new TileMatches[rows][columns];
        for (int row = 0; row < rows; ++row) {
            for (int col = 0; col < columns; ++col) {
                // Each cell's top-left pixel in the source is (col * tileWidth, row * tileHeight).
                matches[row][col] = new TileMatches(matcher.findTileForMosaic(source, col * tileWidth, row * tileHeight));
            }
        }
        timeTracker.printCheckpoint("Finding the matches");

        // The output covers only the whole cells, so it can be smaller than the source; a 3x3
        // source with 2x2 tiles gives a 2x2 mosaic.
        BufferedImage mosaic = new BufferedImage(columns * tileWidth, rows * tileHeight, BufferedImage.TYPE_INT_RGB);
        Graphics2D graphics = mosaic.createGraphics();
        // All cells must be matched before choosing, because each choice rules out the tiles
        // chosen to the left and above.
        for (BestMatch[] bestRow : chooseTiles(matches, matcher, tiles)) {
            for (BestMatch best : bestRow) {
                graphics.drawImage(tiles.get(best.tileIndex()).getImage(), best.col() * tileWidth, best.row() * tileHeight, null);
            }
        }
        graphics.dispose();
        // The format is the text after the last dot: "mosaic.png" gives "png". A name with no dot
        // gives the whole file name, because lastIndexOf returns -1.
        String format = args[2].substring(args[2].lastIndexOf('.') + 1);
        // ImageIO.write returns false when no writer handles the format, and the file is then not
        // written.
        if (!ImageIO.write(mosaic, format, new File(args[2]))) {
            return fail("cannot write pictures of format '" + format + "' to " + args[2]);
        }
        timeTracker.printCheckpoint("Making the mosaic");
        timeTracker.printTotal("Mosaic");
        return 0;
    }

    /**
     * Reads the pictures of a folder in file-name order, skipping files that are not pictures.
     * @param folder The folder of tile pictures
     * @param tileWidth The width each tile is scaled to
     * @param tileHeight The height each tile is scaled to
     * @return The tiles, empty when the folder is missing or holds no picture
     */
    static public ArrayList<MosaicTile> loadTiles(File folder, int tileWidth, int tileHeight) {
        ArrayList<MosaicTile> tiles = new ArrayList<>();
        // listFiles returns null when the folder is missing or is not a directory.
        File[] files = folder.listFiles();
        if (files == null) {
            return tiles;
        }
        // Sorting by name keeps the tile order, and so every tile index, the same from run to run.
        Arrays.sort(files);
        for (File file : files) {
            BufferedImage image = readImage(file);
            if (image != null) {
                // Every tile is stretched to exactly tileWidth by tileHeight, whatever its own
                // aspect ratio. Any alpha is dropped.
                BufferedImage scaled = new BufferedImage(tileWidth, tileHeight, BufferedImage.TYPE_INT_RGB);
                Graphics2D graphics = scaled.createGraphics();
                graphics.drawImage(image, 0, 0, tileWidth, tileHeight, null);
                graphics.dispose();
                tiles.add(new MosaicTile(scaled, file.getPath()));
            }
        }
        return tiles;
    }

    /**
     * Creates the matcher that a name stands for.
     * @param name ssd, average, brightness or red
     * @param tiles The tiles to match
     * @param numOptions The number of matches to keep for each cell
     * @param tileWidth The width of the tiles
     * @param tileHeight The height of the tiles
     * @return The matcher, or null for an unknown name
     */
    static public TileMatcher createMatcher(String name, ArrayList<MosaicTile> tiles, int numOptions, int tileWidth, int tileHeight) {
        return switch (name) {
            case "ssd" -> new SSDTileMatcher(tiles, numOptions, tileWidth, tileHeight);
            case "average" -> new RGBAverageMatcher(tiles, numOptions, tileWidth, tileHeight);
            case "brightness" -> new BrightnessMatcher(tiles, numOptions, tileWidth, tileHeight);
            case "red" -> new RedChannelMatcher(tiles, numOptions, tileWidth, tileHeight);
            default -> null;
        };
    }

    /**
     * Chooses a tile for each cell in row order, ruling out the tiles chosen for the cells to its left and above.
     * @param matches The matches of each cell, best first
     * @param matcher The matcher that found them
     * @param tiles The tiles that the matcher was given
     * @return The chosen tile of each cell
     */
    static public BestMatch[][] chooseTiles(TileMatches[][] matches, TileMatcher matcher, ArrayList<MosaicTile> tiles) {
        BestMatch[][] chosen = new BestMatch[matches.length][];
        for (int row = 0; row < matches.length; ++row) {
            chosen[row] = new BestMatch[matches[row].length];
            for (int col = 0; col < matches[row].length; ++col) {
                ArrayList<TileMatch> cellMatches = matches[row][col].getTiles();
                for (TileMatch match : cellMatches) {
                    // Only the left and upper neighbours are checked, so a tile may repeat
                    // diagonally or two cells apart.
                    if ((col > 0 && match.getId().equals(chosen[row][col - 1].tileId()))
                            || (row > 0 && match.getId().equals(chosen[row - 1][col].tileId()))) {
                        // This changes the TileMatch objects held in matches, and no flag is ever
                        // set back to valid. A second call on the same matches sees the flags of
                        // the first.
                        match.setIsValid(false);
                    }
                }
                // When every option is ruled out, the best match is taken even if it repeats a
                // neighbour. Each cell needs at least one match, or getFirst throws.
                TileMatch choice = cellMatches.stream().filter(TileMatch::getIsValid).findFirst().orElse(cellMatches.getFirst());
                // The tile must be in tiles; otherwise indexOf gives -1 and tiles.get fails when
                // the mosaic is drawn.
                chosen[row][col] = new BestMatch(row, col, tiles.indexOf(matcher.getTileById(choice.getId())), choice.getId());
            }
        }
        return chosen;
    }

    /**
     * Reads a picture.
     * @param file The picture's file
     * @return The picture, or null when ImageIO cannot read it
     */
    static BufferedImage readImage(File file) {
        try {
            // ImageIO.read returns null when no reader recognises the file, so non-pictures come
            // back as null like unreadable files.
            return ImageIO.read(file);
        } catch (IOException e) {
            return null;
        }
    }

    /**
     * Prints a user's mistake on stderr.
     * @param message What is wrong
     * @return The exit status 1
     */
    static int fail(String message) {
        System.err.println("mosaic: " + message);
        return 1;
    }
}
