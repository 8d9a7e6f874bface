/*
 * Tests run Main.run end to end on small one-colour PNG pictures written into a temporary folder,
 * then read pixels of the written mosaic back to see which tile filled each cell. The picture and
 * pixel helpers write such pictures and read a colour back. assertMistake swaps System.err to
 * capture a failing run's message and puts the old stream back afterwards. One test calls
 * loadTiles and createMatcher directly to inspect a matcher's ranked matches, and another checks
 * how TimeTracker formats a time.
 */
package com.galteria.mosaic;

import com.galteria.mosaic.matcher.TileMatcher;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.CsvSource;

import javax.imageio.ImageIO;
import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

class MainTest {
    @TempDir
    Path dir;

    /** Writes a picture of one colour and returns its path. */
    String picture(String name, int width, int height, Color color) throws IOException {
        BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
        for (int x = 0; x < width; ++x) {
            for (int y = 0; y < height; ++y) {
                image.setRGB(x, y, color.getRGB());
            }
        }
        File file = dir.resolve(name).toFile();
        // Names such as tiles/a.png need their subfolder made before ImageIO can write the file.
        file.getParentFile().mkdirs();
        ImageIO.write(image, "png", file);
        return file.getPath();
    }

    Color pixel(String path, int x, int y) throws IOException {
        return new Color(ImageIO.read(new File(path)).getRGB(x, y));
    }

    @ParameterizedTest
    @CsvSource({"ssd, 150, 0, 0", "average, 0, 200, 0", "brightness, 0, 59, 0", "red, 200, 255, 255"})
    void eachMatcherPicksTheTileOfItsRule(String matcher, int red, int green, int blue) throws IOException {
        // Each tile holds the colour that one CsvSource row expects for its matcher, all measured
        // against the same red source.
        picture("tiles/a.png", 3, 3, new Color(150, 0, 0));
        picture("tiles/b.png", 3, 3, new Color(0, 200, 0));
        picture("tiles/c.png", 3, 3, new Color(0, 59, 0));
        picture("tiles/d.png", 3, 3, new Color(200, 255, 255));
        String source = picture("source.png", 3, 3, new Color(200, 0, 0));
        String output = dir.resolve("mosaic.png").toString();

        // A 3x3 source with 2x2 tiles gives 3 / 2 = 1 column and 1 row, so the mosaic is 2x2 and
        // pixel 1,1 lies in its only cell.
        assertEquals(0, Main.run(new String[] {source, dir.resolve("tiles").toString(), output, matcher, "2", "2"}));

        BufferedImage mosaic = ImageIO.read(new File(output));
        assertEquals(2, mosaic.getWidth());
        assertEquals(2, mosaic.getHeight());
        assertEquals(new Color(red, green, blue), pixel(output, 1, 1));
    }

    @Test
    void aTileDoesNotStandBesideItself() throws IOException {
        Color best = new Color(100, 100, 100);
        Color second = new Color(110, 100, 100);
        picture("tiles/best.png", 2, 2, best);
        picture("tiles/far.png", 2, 2, Color.BLACK);
        picture("tiles/second.png", 2, 2, second);
        // With 2x2 tiles a 6x4 source gives 3 columns and 2 rows. All three tiles are kept as
        // options, ranked best, second, far, and chooseTiles gives this trace: cell 0,0 takes
        // best, cell 0,1 rules best out on its left and takes second, and cell 0,2 takes best
        // again. On the next row, 1,0 has best above it, 1,1 has second both left and above, and
        // 1,2 has best both left and above.
        String source = picture("source.png", 6, 4, best);
        String tiles = dir.resolve("tiles").toString();
        String output = dir.resolve("mosaic.png").toString();

        assertEquals(0, Main.run(new String[] {source, tiles, output, "ssd", "2", "2"}));
        Color[][] expected = {{best, second, best}, {second, best, second}};
        for (int row = 0; row < 2; ++row) {
            for (int col = 0; col < 3; ++col) {
                assertEquals(expected[row][col], pixel(output, col * 2, row * 2), "cell " + row + "," + col);
            }
        }

        // With one option kept, every match is ruled out beside the first cell and the best one is taken.
        assertEquals(0, Main.run(new String[] {source, tiles, output, "ssd", "2", "2", "1"}));
        // Cell 0,1 keeps only best, which is ruled out, so chooseTiles falls back to
        // cellMatches.getFirst().
        assertEquals(best, pixel(output, 2, 0));
        assertEquals(best, pixel(output, 0, 2));
    }

    @Test
    void aMatcherKeepsNoMoreThanOptionsMatchesBestFirst() throws IOException {
        picture("tiles/a.png", 2, 2, Color.BLACK);
        picture("tiles/b.png", 2, 2, new Color(90, 90, 90));
        picture("tiles/c.png", 2, 2, Color.WHITE);
        picture("tiles/d.png", 2, 2, new Color(100, 100, 100));
        BufferedImage source = ImageIO.read(new File(picture("source.png", 2, 2, new Color(100, 100, 100))));
        ArrayList<MosaicTile> tiles = Main.loadTiles(dir.resolve("tiles").toFile(), 2, 2);
        // Only two of the four matches are kept: d, which equals the source, then b, the nearest
        // grey.
        TileMatcher matcher = Main.createMatcher("ssd", tiles, 2, 2, 2);

        ArrayList<TileMatch> matches = matcher.findTileForMosaic(source, 0, 0);

        assertEquals(2, matches.size());
        assertTrue(matcher.getTileById(matches.get(0).getId()).getImagePath().endsWith("d.png"));
        assertTrue(matcher.getTileById(matches.get(1).getId()).getImagePath().endsWith("b.png"));
    }

    @Test
    void aUsersMistakeGivesItsMessageAndStatusOne() throws IOException {
        String tiles = new File(picture("tiles/a.png", 2, 2, Color.RED)).getParent();
        String source = picture("source.png", 2, 2, Color.RED);
        String notAPicture = dir.resolve("notes.txt").toString();
        Files.writeString(Path.of(notAPicture), "text");
        String output = dir.resolve("mosaic.png").toString();

        // Two arguments are fewer than the three that run needs.
        assertMistake("usage:", source, tiles);
        assertMistake("unknown matcher 'fancy'", source, tiles, output, "fancy");
        assertMistake("must be whole numbers", source, tiles, output, "ssd", "2", "x");
        assertMistake("must be at least 1", source, tiles, output, "ssd", "0", "2");
        // A 2-pixel-wide source over 3-pixel-wide tiles gives 2 / 3 = 0 columns.
        assertMistake("is smaller than one tile of 3x2", source, tiles, output, "ssd", "3", "2");
        assertMistake("cannot read the source picture", notAPicture, tiles, output, "ssd", "2", "2");
        // listFiles returns null for a folder that does not exist, so loadTiles returns an empty
        // list.
        assertMistake("is missing or holds no readable picture", source, dir.resolve("none").toString(), output);
        Files.createDirectory(dir.resolve("empty"));
        assertMistake("is missing or holds no readable picture", source, dir.resolve("empty").toString(), output);
        // ImageIO has no writer for the extension xyz, so write returns false.
        assertMistake("cannot write pictures of format 'xyz'", source, tiles, dir.resolve("mosaic.xyz").toString(), "ssd", "2", "2");
    }

    void assertMistake(String message, String... args) throws IOException {
        // The real stream is kept so that the finally block can restore it even when the assertion
        // fails.
        PrintStream err = System.err;
        ByteArrayOutputStream captured = new ByteArrayOutputStream();
        System.setErr(new PrintStream(captured, true));
        try {
            assertEquals(1, Main.run(args));
        } finally {
            System.setErr(err);
        }
        // The captured text serves as the failure message, showing what was printed instead.
        assertTrue(captured.toString().contains(message), captured.toString());
    }

    @Test
    void formatTimeShowsHoursMinutesAndSeconds() {
        // As nanoseconds, 3,723,000,000,000 is 3,723 seconds: 1 hour, 2 minutes and 3 seconds.
        assertEquals("01:02:03", new TimeTracker().formatTime(3_723_000_000_000L));
    }
}
