package com.galteria.mosaic;

import java.awt.image.BufferedImage;
import java.util.UUID;

/**
 * Represents a tile used in the creation of a mosaic
 */
public class MosaicTile {
    private final BufferedImage image;
    private final String id;
    private final String imagePath;

    /**
     * Creates a MosaicTile
     * @param image The image of the MosaicTile
     * @param imagePath The file path to the image of the tile
     */
    public MosaicTile(BufferedImage image, String imagePath) {
        this.image = image;
        this.imagePath = imagePath;
        // Each instance gets a fresh random UUID, so two tiles built from the same image still
        // have distinct IDs for lookups.
        this.id = UUID.randomUUID().toString();
    }

    /**
     * Creates a MosaicTile
     * @param image The image of the MosaicTile
     */
    public MosaicTile(BufferedImage image) {
        this.image = image;
        // Tiles built this way have no path, so getImagePath returns null for them.
        this.imagePath = null;
        this.id = UUID.randomUUID().toString();
    }

    public BufferedImage getImage() {
        return image;
    }

    public String getImagePath() {
        return imagePath;
    }

    public String getId() {
        return id;
    }
}
