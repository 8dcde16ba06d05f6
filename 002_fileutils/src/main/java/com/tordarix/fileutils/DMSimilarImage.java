/*
 * Finds visually similar images in two phases. getFiles shrinks each image to an 8x8 picture and
 * caches its hash per file in map. suspend then compares the cached hashes and merges similar
 * files into numbered groups. Files already grouped in an earlier pass seed mapGroup and are not
 * used as comparison starters again, though they can still match a new file. The result is the
 * union of all group sets. Phase two reads only hashes stored by phase one, so getFiles must run
 * first for a file to be considered.
 */
package com.tordarix.fileutils;

import com.tordarix.fileutils.diverse.ImageUtils;

import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class DMSimilarImage extends ADuplicateMethod {
    /**
     * The tiny thumbnail size keeps each hash small and the pairwise comparison cheap.
     */
    private final static int IMG_WIDTH = 8;
    private final static int IMG_HEIGHT = 8;

    private static class ImageHash {
        byte[][] hash;
    }

    /**
     * Keyed by CLFile identity, so a hash is reused across repeated getFiles and suspend calls on
     * the same objects.
     */
    private Map<CLFile, ImageHash> map = new HashMap<>();

    private double similarPercent;
    private boolean rotateIgnore;

    public DMSimilarImage(double similarPercent, boolean rotateIgnore) {
        super();
        this.similarPercent = similarPercent;
        this.rotateIgnore = rotateIgnore;
    }

    @Override
    public int getSuspendTime() {
        return 20000;
    }

    @Override
    public void getFiles(List<CLFile> list) {
        ImageHash imageHash;
        BufferedImage bufferedImage;
        int[][] arrImg;
        for (CLFile f : list) {
            if (stop.get()) return;
            imageHash = this.getImageHash(f);
            // A file already in the cache is skipped, including one whose earlier read failed.
            if (imageHash != null) continue;

            EventLog.OUT.log("Analizing..." + f.getFullPath());
            imageHash = new ImageHash();
            try {
                bufferedImage = ImageUtils.getBufferedImage(f.getFullPath());
                bufferedImage = ImageUtils.resizeImage(bufferedImage, DMSimilarImage.IMG_WIDTH, DMSimilarImage.IMG_HEIGHT, true);
                arrImg = ImageUtils.convertToArray(bufferedImage);
                imageHash.hash = ImageUtils.getHash(arrImg);
            } catch (Throwable e) {
                // unreadable image: hash stays null and the file is skipped later
            }
            // Stored even when loading failed, with a null hash, so the image is not read again.
            this.setImageHash(f, imageHash);
        }
    }

    @Override
    public List<CLFile> suspend(List<CLFile> listAll) {
        List<CLFile> list = new ArrayList<>();
        Map<Integer, Set<CLFile>> mapGroup = new HashMap<>();
        Set<CLFile> setUsed = new HashSet<>();
        Set<CLFile> setEquals;
        int group;
        for (CLFile f : listAll) {
            // Files without a usable hash never enter the comparison list.
            if (this.getImageHash(f) == null || this.getImageHash(f).hash == null) continue;

            list.add(f);
            // Already grouped files are put in setUsed so they are not rescanned as starters, yet
            // they stay in list as match candidates.
            if (f.getGroup() >= 0) {
                setUsed.add(f);
                Set<CLFile> set = mapGroup.get(f.getGroup());
                if (set == null) {
                    set = new HashSet<>();
                    mapGroup.put(f.getGroup(), set);
                }
                set.add(f);
            }
        }
        for (int i = 0; i < list.size(); i ++) {
            if (setUsed.contains(list.get(i))) continue;

            // Stopping discards all partial grouping and returns an empty list.
            if (stop.get()) return new ArrayList<>(0);

            setEquals = new HashSet<>();

            // Compares the starter with every other file, already used ones included, so n
            // candidates cost about n*n similarity checks.
            for (int j = 0; j < list.size(); j ++) {
                if (i == j) continue;
                if (ImageUtils.isSimilar(this.getImageHash(list.get(i)).hash, this.getImageHash(list.get(j)).hash, this.similarPercent, this.rotateIgnore)) {
                    setEquals.add(list.get(j));
                }
            }
            if (!setEquals.isEmpty()) {
                setEquals.add(list.get(i));

                group = -1;
                for (CLFile f : setEquals) {
                    // No break here, so if members carry several existing groups, the one seen
                    // last during set iteration wins, and the others lose these members below.
                    if (f.getGroup() >= 0) { group = f.getGroup(); }
                }
                if (group < 0) group = ++this.groupIndex;
                for (CLFile f : setEquals) {
                    // A member moved from another group leaves that group's set.
                    if (f.getGroup() >= 0) mapGroup.get(f.getGroup()).remove(f);
                    f.setGroup(group);
                    setUsed.add(f);
                }
                Set<CLFile> set = mapGroup.get(group);
                if (set == null) {
                    set = new HashSet<>();
                    mapGroup.put(group, set);
                }
                set.addAll(setEquals);
            }
        }
        // Groups emptied by moves add nothing; every remaining member of every group is returned,
        // old and new.
        List<CLFile> result = new ArrayList<>();
        for (Map.Entry<Integer, Set<CLFile>> entry : mapGroup.entrySet()) {
            result.addAll(entry.getValue());
        }
        return result;
    }

    private ImageHash getImageHash(CLFile f) {
        return this.map.get(f);
    }

    private void setImageHash(CLFile f, ImageHash imageHash) {
        this.map.put(f, imageHash);
    }
}
