/*
 * Finds duplicates by equal file properties. suspend buckets files by a key built from the chosen
 * mix of name, extension and size. Each bucket holding two or more files becomes one duplicate
 * group, and its files are returned together. getFiles prepares nothing; it only logs each file
 * and honours the stop flag.
 */
package com.tordarix.fileutils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DMFileProperty extends ADuplicateMethod {
    private boolean name;
    private boolean extension;
    private boolean size;

    public DMFileProperty(boolean name, boolean extension, boolean size) {
        super();
        this.name = name;
        this.extension = extension;
        this.size = size;
    }

    @Override
    public int getSuspendTime() {
        return 7000;
    }

    @Override
    public void getFiles(List<CLFile> list) {
        for (CLFile f: list) {
            if (stop.get()) return;
            EventLog.OUT.log("Analizing..." + f.getFullPath());
        }
    }

    @Override
    public List<CLFile> suspend(List<CLFile> listAll) {
        Map<String, List<CLFile>> map = new HashMap<>();
        for (CLFile f : listAll) {
            String key = this.getKey(f);
            List<CLFile> list = map.get(key);
            if (list == null) {
                list = new ArrayList<>();
                map.put(key, list);
            }
            list.add(f);
        }
        List<CLFile> result = new ArrayList<>();
        int group;
        for (Map.Entry<String, List<CLFile>> entry : map.entrySet()) {
            // Files that match no other file are not duplicates and stay ungrouped.
            if (entry.getValue().size() < 2) continue;

            group = -1;
            for (CLFile f : entry.getValue()) {
                // Reuses a positive group already carried by a member, so files grouped in an
                // earlier pass keep their number; otherwise a fresh number comes from groupIndex.
                if (f.getGroup() > 0) { group = f.getGroup(); break; }
            }
            if (group < 0) group = ++this.groupIndex;
            for (CLFile f : entry.getValue()) f.setGroup(group);

            result.addAll(entry.getValue());
        }
        return result;
    }

    private String getKey(CLFile f) {
        String result = "";

        // Example: with name and size on, a.txt of 120 bytes gives ";a.txt;120". With every flag
        // off, all files share the empty key and form one group.
        if (this.name) result += ";" + f.getFileName();
        if (this.extension) result += ";" + f.getExt();
        if (this.size) result += ";" + f.getSize();

        return result;
    }
}
