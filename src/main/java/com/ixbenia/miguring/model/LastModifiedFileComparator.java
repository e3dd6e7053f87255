/*
 * Orders files by modification time, oldest first.
 */
package com.ixbenia.miguring.model;

import java.io.File;
import java.util.Comparator;

/**
 * 按最后修改时间排序，旧文件在前。
 * The cache cleaners delete from the front and stop at the first file from today, so older
 * files must come first.
 */
public class LastModifiedFileComparator implements Comparator<File> {

    @Override
    public int compare(File lhs, File rhs) {
        long l1 = lhs.lastModified();
        long l2 = rhs.lastModified();
        // The times are compared rather than subtracted, because casting l1 - l2 to int could
        // overflow and flip the sign. A file that does not exist reports 0 and sorts first.
        if (l1 < l2) return -1;
        else if (l1 > l2) return 1;
        else return 0;
    }
}
