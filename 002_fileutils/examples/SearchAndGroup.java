/*
 * A command-line example. FileSearchThread puts every found file into a synchronized list and
 * prints each folder it finishes, while main blocks on a latch until the done callback fires. Two
 * duplicate methods then group that same list. The list is synchronized because batches arrive on
 * the search thread.
 */
import com.tordarix.callback.Function;
import com.tordarix.callback.FunctionSet;
import com.tordarix.fileutils.ADuplicateMethod;
import com.tordarix.fileutils.AListFileAction;
import com.tordarix.fileutils.CLFile;
import com.tordarix.fileutils.DMFileProperty;
import com.tordarix.fileutils.DMSimilarImage;
import com.tordarix.fileutils.FileCriteria;
import com.tordarix.fileutils.FileSearchThread;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.concurrent.CountDownLatch;

/**
 * Searches the folder given as the argument, prints each finished folder, then groups the found
 * files by name and size and by similar image, and prints the groups.
 */
public class SearchAndGroup {
    public static void main(String[] args) throws InterruptedException {
        final List<CLFile> found = Collections.synchronizedList(new ArrayList<>());
        final CountDownLatch done = new CountDownLatch(1);
        FileSearchThread search = new FileSearchThread(new AListFileAction() {
            @Override
            public void action(List<CLFile> list) {
                found.addAll(list);
            }
        }, new Function() {
            @Override
            public void execute() {
                done.countDown();
            }
        }, new FunctionSet<List<String>>() {
            @Override
            public void set(List<String> folders) {
                for (String folder : folders) System.out.println("Folder done: " + folder);
            }
        });
        FileCriteria fc = new FileCriteria();
        // Needs one folder argument; with none, args[0] throws ArrayIndexOutOfBoundsException.
        fc.addPath(args[0]);
        search.start(fc);
        // Only the done callback counts the latch down, so main waits for as long as that callback
        // has not fired.
        done.await();

        printGroups("Same name and size", new DMFileProperty(true, false, true), found);
        printGroups("Similar images", new DMSimilarImage(90, true), found);
    }

    private static void printGroups(String title, ADuplicateMethod method, List<CLFile> files) {
        // getFiles runs before suspend, as ADuplicateMethod requires, to prepare what the method
        // compares.
        method.getFiles(files);
        List<CLFile> grouped = method.suspend(files);
        // Sorting by group puts the members of each set on consecutive lines.
        grouped.sort(Comparator.comparingInt(CLFile::getGroup));
        System.out.println(title + ":");
        for (CLFile f : grouped) System.out.println("  group " + f.getGroup() + ": " + f.getFullPath());
    }
}
