/*
 * A perceptual-hash pipeline. An image file is read, scaled to the caller's size and reduced to
 * grey levels, then thresholded against its mean into a grid of bits. Two such grids are compared
 * cell by cell, optionally also under rotation.
 */
package com.tordarix.fileutils.diverse;

import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import javax.imageio.ImageIO;

/**
 * Reads, scales and hashes images, so similar pictures can be found by comparing small hashes.
 */
public class ImageUtils {

    public static BufferedImage getBufferedImage(String path) throws IOException {
        BufferedImage image = ImageIO.read(new File(path));
        // ImageIO.read returns null for a file that no reader understands, so such a file fails
        // with an exception instead.
        if (image == null) throw new IOException("Not an image: " + path);
        return image;
    }

    /**
     * With higherQuality the image is scaled smoothly by averaging, else by the faster default.
     */
    public static BufferedImage resizeImage(BufferedImage image, int width, int height, boolean higherQuality) {
        Image scaled = image.getScaledInstance(width, height, higherQuality ? Image.SCALE_AREA_AVERAGING : Image.SCALE_DEFAULT);
        // TYPE_INT_RGB has no alpha, so transparent areas end up over the black that a new image
        // starts with.
        BufferedImage result = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = result.createGraphics();
        g.drawImage(scaled, 0, 0, null);
        g.dispose();
        return result;
    }

    /**
     * Each pixel's grey level, indexed [row][column].
     */
    public static int[][] convertToArray(BufferedImage image) {
        int[][] result = new int[image.getHeight()][image.getWidth()];
        for (int y = 0; y < image.getHeight(); y++) {
            for (int x = 0; x < image.getWidth(); x++) {
                int rgb = image.getRGB(x, y);
                // An unweighted average of red, green and blue: (255, 0, 0) gives 85.
                result[y][x] = (((rgb >> 16) & 0xff) + ((rgb >> 8) & 0xff) + (rgb & 0xff)) / 3;
            }
        }
        return result;
    }

    /**
     * 1 where a cell is brighter than the mean of all cells, else 0.
     */
    public static byte[][] getHash(int[][] arr) {
        long sum = 0;
        int count = 0;
        for (int[] row : arr) {
            for (int value : row) {
                sum += value;
                count++;
            }
        }
        // An empty grid gets mean 0 and yields an empty hash.
        double mean = count == 0 ? 0 : (double) sum / count;
        byte[][] result = new byte[arr.length][];
        for (int i = 0; i < arr.length; i++) {
            result[i] = new byte[arr[i].length];
            for (int j = 0; j < arr[i].length; j++) {
                // The comparison is strictly greater, so an image of one flat colour hashes to all
                // zeros.
                result[i][j] = (byte) (arr[i][j] > mean ? 1 : 0);
            }
        }
        return result;
    }

    /**
     * True when at least similarPercent per cent of the cells are equal; with rotateIgnore also when
     * that holds for hash2 turned by 90, 180 or 270 degrees.
     */
    public static boolean isSimilar(byte[][] hash1, byte[][] hash2, double similarPercent, boolean rotateIgnore) {
        byte[][] turned = hash2;
        // Each pass turns the previous result once more, so the passes compare at 0, 90, 180 and
        // 270 degrees.
        for (int turn = 0; turn < (rotateIgnore ? 4 : 1); turn++) {
            if (turn > 0) turned = rotate(turned);
            if (getEqualPercent(hash1, turned) >= similarPercent) return true;
        }
        return false;
    }

    private static double getEqualPercent(byte[][] hash1, byte[][] hash2) {
        // Grids of different shapes count as 0 % equal, so a hash that is not square never matches
        // once it is turned by 90 degrees.
        if (hash1.length != hash2.length) return 0;
        int equal = 0;
        int count = 0;
        for (int i = 0; i < hash1.length; i++) {
            if (hash1[i].length != hash2[i].length) return 0;
            for (int j = 0; j < hash1[i].length; j++) {
                if (hash1[i][j] == hash2[i][j]) equal++;
                count++;
            }
        }
        // Two empty grids count as 100 %; 12 equal cells out of 16 give 75.0.
        return count == 0 ? 100 : equal * 100.0 / count;
    }

    // turned by 90 degrees clockwise
    private static byte[][] rotate(byte[][] hash) {
        int rows = hash.length;
        int columns = rows == 0 ? 0 : hash[0].length;
        // Rows and columns swap, and the width is taken from the first row, so all rows need the
        // same length.
        byte[][] result = new byte[columns][rows];
        for (int i = 0; i < rows; i++) {
            for (int j = 0; j < columns; j++) {
                // Cell (i, j) moves to row j and column rows-1-i: in a 2x2 grid the top-left cell
                // goes to the top right.
                result[j][rows - 1 - i] = hash[i][j];
            }
        }
        return result;
    }
}
