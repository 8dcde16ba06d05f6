/*
 * Tests the two duplicate methods. DMFileProperty works on hand-made file records, and
 * DMSimilarImage on PNG files drawn into a temporary folder. Both tests call suspend again on a
 * grown list, to show that existing group numbers stay and that new members join them.
 */
package com.tordarix.fileutils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import javax.imageio.ImageIO;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class DuplicateMethodTest {
    @Rule
    public TemporaryFolder temp = new TemporaryFolder();

    private static CLFile clFile(String path, long size) {
        return new CLFile(path, size, new Date());
    }

    @Test
    public void filePropertyGroupsEqualFilesAndKeepsTheirNumbers() {
        CLFile a1 = clFile("/x/a.txt", 10);
        CLFile a2 = clFile("/y/a.txt", 10);
        CLFile aOtherSize = clFile("/z/a.txt", 11);
        CLFile b1 = clFile("/x/b.txt", 10);
        CLFile b2 = clFile("/y/b.txt", 10);
        CLFile alone = clFile("/w/c.txt", 5);
        List<CLFile> files = new ArrayList<>(List.of(a1, a2, aOtherSize, b1, b2, alone));
        DMFileProperty method = new DMFileProperty(true, true, true);
        method.getFiles(files);

        List<CLFile> result = method.suspend(files);
        // Only the two pairs stay: a.txt at 11 bytes and c.txt have no partner with the same name
        // and size.
        assertEquals(4, result.size());
        assertFalse(result.contains(aOtherSize));
        assertFalse(result.contains(alone));
        assertEquals(a1.getGroup(), a2.getGroup());
        assertEquals(b1.getGroup(), b2.getGroup());
        assertNotEquals(a1.getGroup(), b1.getGroup());
        int groupA = a1.getGroup();
        int groupB = b1.getGroup();

        // the next suspend keeps the numbers and adds a new member to its set
        CLFile a3 = clFile("/q/a.txt", 10);
        files.add(a3);
        method.suspend(files);
        assertEquals(groupA, a1.getGroup());
        assertEquals(groupA, a3.getGroup());
        assertEquals(groupB, b2.getGroup());

        // another method takes fresh numbers: extension and size alone put c.txt with the others
        CLFile c = clFile("/v/d.txt", 5);
        // A new instance still draws from the shared static counter, so its group lies above both
        // groupA and groupB.
        new DMFileProperty(false, true, true).suspend(List.of(alone, c));
        assertTrue(c.getGroup() > Math.max(groupA, groupB));
    }

    /**
     * Draws a black square with white shapes: centre gives a white middle square, otherwise an L
     * made of the top-left quarter and a left strip; degrees turns the drawing about the centre.
     */
    private File image(String name, int size, int degrees, boolean centre) throws Exception {
        BufferedImage image = new BufferedImage(size, size, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        g.setColor(Color.BLACK);
        g.fillRect(0, 0, size, size);
        // The graphics are rotated rather than the image, so the canvas stays square and a shape
        // turned by 90 degrees stays fully on it.
        g.rotate(Math.toRadians(degrees), size / 2.0, size / 2.0);
        g.setColor(Color.WHITE);
        if (centre) {
            g.fillRect(size / 4, size / 4, size / 2, size / 2);
        } else {
            g.fillRect(0, 0, size / 2, size / 2);
            g.fillRect(0, 0, size / 8, size);
        }
        g.dispose();
        File file = this.temp.newFile(name);
        ImageIO.write(image, "png", file);
        return file;
    }

    private static CLFile clFile(File file) {
        return clFile(file.getPath(), file.length());
    }

    @Test
    public void similarImageGroupsCopiesResizedAndTurnedImages() throws Exception {
        File picture = this.image("pic.png", 64, 0, false);
        File copy = this.temp.newFile("copy.png");
        Files.copy(picture.toPath(), copy.toPath(), StandardCopyOption.REPLACE_EXISTING);
        File text = this.temp.newFile("note.png");
        // A .png name that holds text, so reading it as an image fails.
        Files.writeString(text.toPath(), "not an image");
        // The order matters: the first three are expected to match, the fourth only when rotations
        // count, and the last two never.
        List<File> all = List.of(picture, copy, this.image("big.png", 128, 0, false),
                this.image("turned.png", 64, 90, false), this.image("other.png", 64, 0, true), text);

        for (boolean rotateIgnore : new boolean[] {false, true}) {
            List<CLFile> files = new ArrayList<>();
            for (File f : all) files.add(clFile(f));
            DMSimilarImage method = new DMSimilarImage(90, rotateIgnore);
            method.getFiles(files);
            List<CLFile> result = method.suspend(files);

            // The picture, its copy and the 128-pixel version always match, while turned.png joins
            // only with rotateIgnore, and other.png and the text file never do.
            assertEquals(rotateIgnore ? 4 : 3, result.size());
            // files keeps the order of all, so index 3 is turned.png.
            assertTrue(result.containsAll(files.subList(0, 3)));
            assertEquals(rotateIgnore, result.contains(files.get(3)));
            for (CLFile f : result) assertEquals(files.get(0).getGroup(), f.getGroup());

            // a copy found later joins the same group
            int group = files.get(0).getGroup();
            CLFile later = clFile(copy);
            files.add(later);
            // getFiles runs again, so the new record is prepared before suspend.
            method.getFiles(files);
            assertTrue(method.suspend(files).contains(later));
            assertEquals(group, later.getGroup());
        }

        // a new copy that matches two earlier groups joins them into one, each file listed once
        List<CLFile> files = new ArrayList<>();
        // The picture and its copy each appear twice, with big.png in between.
        for (File f : List.of(picture, copy, all.get(2), picture, copy)) files.add(clFile(f));
        // Preset groups: the first pair is in 7, while big.png and the second picture are in 8,
        // all similar to each other, and the last copy has no group.
        files.get(0).setGroup(7);
        files.get(1).setGroup(7);
        files.get(2).setGroup(8);
        files.get(3).setGroup(8);
        DMSimilarImage method = new DMSimilarImage(90, false);
        method.getFiles(files);
        List<CLFile> result = method.suspend(files);
        // All five come back once each, merged under the number that the last copy ends up with.
        assertEquals(5, result.size());
        for (CLFile f : result) assertEquals(files.get(4).getGroup(), f.getGroup());
    }
}
