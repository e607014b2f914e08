/*
 * Reads and writes small text and JSON files under the app's internal files directory, keeping
 * those it writes in a format of a fixed byte prefix (HEADER) followed by text whose characters
 * are XOR-transformed. writeAtomically and appendSafely create the file, take a per-path
 * ReentrantLock from LOCKS with a 10-second timeout, write through a sibling ".tmp" file or append
 * in place, and release the lock in finally. readString takes the same lock, strips HEADER when
 * present and reverses the transform, so text written by writeFile comes back as plain text.
 * Directory listing, deletion and copying helpers sit alongside and use no locks.
 */
package cn.jiguang.file;

import android.text.TextUtils;

import java.io.BufferedOutputStream;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileFilter;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.ReentrantLock;

import org.json.JSONArray;
import org.json.JSONObject;

import cn.jiguang.log.Logger;

/**
 * 文件读写统一入口，支持追加、加锁、简单加密、自动容错等能力。
 */
public class FileUtils {

    // 自定义文件头，用于标记本模块的文件格式与加密策略
    private static final byte[] HEADER = xorTransform("").getBytes(StandardCharsets.UTF_8);

    // 文件级锁池，保证同一文件的读写操作串行执行
    private static final ConcurrentHashMap<String, ReentrantLock> LOCKS = new ConcurrentHashMap<>();

    /**
     * FileFilter that first applies the optional files-only or directories-only check and then,
     * when pattern is non-empty, tests the file name according to matchMode.
     */
    public static class FileMatcher implements FileFilter {
        public static final FileMatcher FILES_ONLY = new FileMatcher(true, false);
        public static final FileMatcher DIRS_ONLY = new FileMatcher(false, true);
        private final String pattern;
        private final int matchMode;
        private final boolean filesOnly;
        private final boolean dirsOnly;

        /**
         * Builds a type-only filter: pattern is null, so accept passes every entry that survives
         * the type check.
         */
        public FileMatcher(boolean filesOnly, boolean dirsOnly) {
            this.filesOnly = filesOnly;
            this.dirsOnly = dirsOnly;
            this.pattern = null;
            this.matchMode = 0;
        }

        /**
         * matchMode selects the name test in accept: 1 is prefix, 2 is suffix, 3 is exact equality
         * and 4 is substring; any other value rejects every entry whose pattern is non-empty.
         */
        public FileMatcher(boolean filesOnly, boolean dirsOnly, String pattern, int matchMode) {
            this.pattern = pattern;
            this.matchMode = matchMode;
            this.filesOnly = filesOnly;
            this.dirsOnly = dirsOnly;
        }

        /**
         * Passes dirsOnly = true with mode 3, so only directories whose name equals pattern are
         * accepted; a regular file with that name is rejected.
         */
        public static FileMatcher exactNameFilter(String pattern) {
            return new FileMatcher(false, true, pattern, 3);
        }

        @Override
        public boolean accept(File pathname) {
            if (filesOnly && !pathname.isFile()) {
                return false;
            }
            if (dirsOnly && !pathname.isDirectory()) {
                return false;
            }
            if (TextUtils.isEmpty(pattern)) {
                return true;
            }
            switch (matchMode) {
                case 1:
                    return pathname.getName().startsWith(pattern);
                case 2:
                    return pathname.getName().endsWith(pattern);
                case 3:
                    return pathname.getName().equals(pattern);
                case 4:
                    return pathname.getName().contains(pattern);
                default:
                    return false;
            }
        }
    }

    /**
     * Wraps listFiles for a path string and turns any thrown error into null, so callers only need
     * to check for null.
     */
    public static File[] listFilesByName(String path, FileFilter... fileMatcher) {
        try {
            return listFiles(new File(path), fileMatcher);
        } catch (Throwable e) {
            return null;
        }
    }

    /**
     * Each matcher filters one more level of depth, starting from root's children. For example,
     * with [DIRS_ONLY, exactNameFilter("a")], the first pass keeps root's subdirectories and the
     * second keeps the directories named "a" inside them; the returned array holds that deepest
     * level only.
     */
    public static File[] listFiles(File root, FileFilter... matchers) {
        if (root == null || !root.exists() || !root.isDirectory()) {
            return null;
        }

        // No filters, or a single null filter, lists every direct child unfiltered.
        if (matchers == null || matchers.length == 0 || (matchers.length == 1 && matchers[0] == null)) {
            return root.listFiles();
        }

        if (matchers.length == 1) {
            return root.listFiles(matchers[0]);
        }

        List<File> currentLevel = new LinkedList<>();
        currentLevel.add(root);
        for (FileFilter matcher : matchers) {
            List<File> nextLevel = new LinkedList<>();
            for (File parent : currentLevel) {
                // A null entry among several matchers takes every child at that level.
                File[] files = (matcher != null) ? parent.listFiles(matcher) : parent.listFiles();
                if (files != null && files.length > 0) {
                    Collections.addAll(nextLevel, files);
                }
            }
            // Returns null as soon as any level matches nothing, rather than an empty array.
            if (nextLevel.isEmpty()) {
                return null;
            }
            currentLevel = nextLevel;
        }
        return currentLevel.toArray(new File[0]);
    }

    /**
     * Returns the entry with the greatest lastModified. Because the comparison is strictly greater
     * than a start of 0, an entry reporting 0 is never chosen, ties keep the earlier entry, and an
     * array where every entry reports 0 gives null.
     */
    public static File getLatestFile(File[] files) {
        if (files == null || files.length == 0) {
            return null;
        }
        File latest = null;
        for (File file : files) {
            long latestTime = latest == null ? 0L : latest.lastModified();
            if (file.lastModified() > latestTime) {
                latest = file;
            }
        }
        return latest;
    }

    /**
     * Reads the file through readString(String) and parses the trimmed text; a blank name, empty
     * content or any parse or read error gives null.
     */
    public static JSONObject readJsonObject(String fileName) {
        try {
            if (TextUtils.isEmpty(fileName)) {
                Logger.debug("FileUtils", "file_name is null , give up read ");
                return null;
            }
            String jsonStr = readString(fileName);
            if (TextCheck.isEmpty(jsonStr)) {
                return null;
            }
            return new JSONObject(jsonStr.trim());
        } catch (Throwable e) {
            Logger.i("FileUtils", "can't build " + fileName + " into JsonObject, give up read :" + e);
            return null;
        }
    }

    /**
     * Same flow as readJsonObject but builds a JSONArray; every failure gives null.
     */
    public static JSONArray readJsonArray(String fileName) {
        try {
            if (TextUtils.isEmpty(fileName)) {
                Logger.debug("FileUtils", "file_name is null , give up read ");
                return null;
            }
            String jsonStr = readString(fileName);
            if (TextCheck.isEmpty(jsonStr)) {
                return null;
            }
            return new JSONArray(jsonStr.trim());
        } catch (Throwable e) {
            Logger.i("FileUtils", "can't build " + fileName + " into JSONArray, give up read :" + e);
            return null;
        }
    }

    /**
     * A null array passes null content on, and writeAtomically treats that as a request to delete
     * the file.
     */
    public static boolean writeJsonArray(String fileName, JSONArray jsonArray) {
        return writeFile(fileName, jsonArray != null ? jsonArray.toString() : null);
    }

    public static boolean writeJsonObject(String fileName, JSONObject jsonObj) {
        return writeFile(fileName, jsonObj != null ? jsonObj.toString() : null);
    }

    /**
     * Resolves fileName inside the files directory and replaces the whole file with HEADER plus
     * transformed content.
     */
    public static boolean writeFile(String fileName, String content) {
        return writeAtomically(getFile(fileName), content);
    }

    /**
     * Resolves fileName inside the files directory and appends; an existing file without HEADER is
     * rewritten into the prefixed format first.
     */
    public static boolean appendFile(String fileName, String content) {
        return appendSafely(getFile(fileName), content);
    }

    /**
     * fileName is resolved relative to the directory given by Context.getFilesDir(); when that is
     * null the method logs and returns null.
     */
    public static File getFile(String fileName) {
        File dir = ContextHolder.getContext().getFilesDir();
        if (dir != null) {
            return new File(dir, fileName);
        } else {
            Logger.i("FileUtils", "can't get file :" + fileName);
        }
        return null;
    }

    /**
     * Returns the decoded text, or null for a missing file, a directory, a file over 10 MB, a lock
     * timeout or any read error.
     */
    public static String readString(File file) {
        if (isInvalid(file)) {
            return null;
        }

        // 10MB size limit
        if (file.length() > 10 * 1024 * 1024) {
            // The size limit also keeps the later (int) cast of the content length in range.
            Logger.i("FileUtils", "File too large to read: " + file.getAbsolutePath() + ", size: " + file.length());
            return null;
        }

        // Same lock object that writers use for this absolute path, so a read never overlaps a
        // locked write or append to the same file.
        ReentrantLock lock = getLock(file.getAbsolutePath());
        FileChannel fileChannel = null;
        try {
            // use timeout for lock
            if (!lock.tryLock(10, TimeUnit.SECONDS)) {
                Logger.i("FileUtils", "read2String Failed to acquire file lock within timeout");
                return null;
            }
            fileChannel = new FileInputStream(file).getChannel();
            long fileSize = fileChannel.size();
            byte[] actualHeader = new byte[HEADER.length];
            boolean encrypted = false;
            long offsetFromStart = 0;
            // Files shorter than HEADER cannot carry it, so the prefix check is skipped for them.
            if (fileSize >= HEADER.length) {
                ByteBuffer headerBuffer = ByteBuffer.allocate(HEADER.length);
                fileChannel.read(headerBuffer);
                headerBuffer.flip();
                headerBuffer.get(actualHeader);
                encrypted = Arrays.equals(actualHeader, HEADER);
                if (encrypted) {
                    // For a prefixed file, content starts right after HEADER.
                    offsetFromStart = HEADER.length;
                }
            }
            long contentLength = fileSize - offsetFromStart;
            if (contentLength <= 0) {
                return encrypted ? "" : new String(actualHeader, StandardCharsets.UTF_8);
            }
            // allocateDirect can throw OutOfMemoryError for large content; that case is caught
            // separately below and gives null.
            ByteBuffer contentBuffer = ByteBuffer.allocateDirect((int) contentLength);
            fileChannel.position(offsetFromStart);
            fileChannel.read(contentBuffer);
            contentBuffer.flip();

            byte[] bytes = new byte[contentBuffer.remaining()];
            contentBuffer.get(bytes);
            String content = new String(bytes, StandardCharsets.UTF_8);

            // Prefixed content is run through xorTransform again, which restores the text because
            // the transform is its own inverse.
            return encrypted ?
                    xorTransform(content) :
                    new String(actualHeader, StandardCharsets.UTF_8) + content;
        } catch (OutOfMemoryError e) {
            Logger.i("FileUtils", "Out of memory reading file: " + file.getAbsolutePath());
            return null;
        } catch (Throwable e) {
            Logger.i("FileUtils", "read fail: " + e.getMessage());
            return null;
        } finally {
            if (fileChannel != null) {
                try {
                    fileChannel.close();
                } catch (Throwable e) {
                    Logger.i("FileUtils", "read fail: " + e.getMessage());
                }
            }
            // Runs on every exit path, including the lock timeout; releaseLock only unlocks when
            // this thread holds the lock.
            releaseLock(file.getAbsolutePath());
        }
    }

    public static String readString(String fileName) {
        return readString(getFile(fileName));
    }

    /**
     * Copies the raw bytes of one files-directory entry to another, so HEADER and transformed text
     * are carried over unchanged; errors are logged and never thrown, and no file lock is taken.
     */
    public static void copyToTemp(String filePath, String tempFilePath) {
        try {
            File sourceFile = getFile(filePath);
            if (sourceFile == null || !sourceFile.exists()) {
                Logger.i("FileUtils", "Source file does not exist: " + filePath);
                return;
            }

            File tempFile = getFile(tempFilePath);
            if (tempFile == null) {
                Logger.i("FileUtils", "Cannot create temp file: " + tempFilePath);
                return;
            }
            // Ensures the target and its parent directories exist before the stream opens it.
            createFile(tempFile);

            // 直接复制文件内容，不改变加密格式
            try (FileInputStream fis = new FileInputStream(sourceFile);
                 FileOutputStream fos = new FileOutputStream(tempFile)) {

                // 缓冲区至少 1 字节，避免空文件时 read 一直返回 0
                byte[] buffer = new byte[Math.max(1, Math.min(64 * 1024, (int) sourceFile.length()))];
                int bytesRead;

                while ((bytesRead = fis.read(buffer)) != -1) {
                    fos.write(buffer, 0, bytesRead);
                }
                fos.flush();
            } catch (IOException e) {
                Logger.i("FileUtils", "Copy file failed: " + e.getMessage());

                // 删除可能产生的临时文件
                if (tempFile.exists()) tempFile.delete();
            }
        } catch (Throwable e) {
            Logger.i("FileUtils", "copyFileToTemp error: " + e.getMessage());
        }
    }

    /**
     * Resolves fileName inside the files directory and deletes it, recursively when it is a
     * directory.
     */
    public static boolean deleteFile(String fileName) {
        return deleteRecursively(getFile(fileName));
    }

    /**
     * Readers treat null, directories and absent paths alike as nothing to read.
     */
    private static boolean isInvalid(File file) {
        return file == null || file.isDirectory() || !file.exists();
    }

    /**
     * Any error while checking is reported as "not a link", so the caller then treats the entry as
     * a real directory.
     */
    private static boolean isSymbolicLink(File file) {
        if (file == null || !file.exists()) {
            return false;
        }
        try {
            return Files.isSymbolicLink(file.toPath());
        } catch (Throwable e) {
            return false;
        }
    }

    /**
     * Depth-first delete: children go before their parent because File.delete fails on a non-empty
     * directory. A symbolic link to a directory is removed as a link without visiting its target.
     * The first failure returns false at once, leaving entries already deleted gone.
     */
    public static boolean deleteRecursively(File file) {
        if (file == null || !file.exists()) {
            return false;
        }
        if (file.isDirectory() && !isSymbolicLink(file)) {
            File[] children = file.listFiles();
            if (children != null) {
                for (File child : children) {
                    if (!deleteRecursively(child)) {
                        return false;
                    }
                }
            }
        }
        if (!file.delete()) {
            return false;
        }
        return true;
    }

    // 创建文件，自动补齐父目录。
    public static void createFile(File file) {
        // Does nothing for null or an existing path; a failure from createNewFile is swallowed, so
        // callers find out only when they later open the file.
        if (file != null && !file.exists()) {
            File parent = file.getParentFile();
            if (parent != null && !parent.exists()) {
                // 同时保证目录存在和文件存在
                parent.mkdirs();
            }
            try {
                file.createNewFile();
            } catch (Throwable e) {

            }
        }
    }

    // 以明文追加内容到文件末尾，不做加密处理
    public static boolean appendText(File file, String data) {
        String message;
        // Refuses a null file, a directory or empty data, logging a reason and returning false;
        // unlike appendSafely it takes no lock and never adds HEADER.
        if (file != null && !file.isDirectory()) {
            if (!TextUtils.isEmpty(data)) {
                try {
                    createFile(file);
                    // The second FileWriter argument opens in append mode, so existing content is
                    // kept.
                    try (BufferedWriter writer = new BufferedWriter(new FileWriter(file, true))) {
                        writer.write(data);
                        writer.flush();
                    }
                    return true;
                } catch (IOException e) {
                    message = "Failed to append to file: " + file.getAbsolutePath() + ". Exception: " + e.getMessage();
                }
            } else {
                message = "Append data should not be empty";
            }
        } else {
            message = "File should not be null or a directory";
        }
        Logger.i("FileUtils", message);
        return false;
    }

    // 原子化写入文件，使用临时文件保证原子性，失败会删除临时文件
    public static boolean writeAtomically(File target, String content) {
        // null or empty means delete file
        if (TextUtils.isEmpty(content)) {
            return deleteRecursively(target);
        }
        createFile(target);

        // Acquired after createFile so the path exists; the lock key is the absolute path, shared
        // with readString and appendSafely.
        ReentrantLock lock = getLock(target.getAbsolutePath());
        File tmpFile = null;
        boolean success;
        try {
            // use timeout for lock
            if (!lock.tryLock(10, TimeUnit.SECONDS)) {
                Logger.i("FileUtils", "save Failed to acquire file lock within timeout");
                return false;
            }
            // The temporary file sits in the same directory so that renameTo can replace the
            // target in place.
            tmpFile = new File(target.getParent(), target.getName() + ".tmp");

            try (BufferedOutputStream bos = new BufferedOutputStream(new FileOutputStream(tmpFile), 8192)) {
                bos.write(HEADER);
                writeEncoded(bos, content);
                // renameTo may fail on some file systems or when the target exists; the byte copy
                // is the fallback.
                success = tmpFile.renameTo(target);
                if (!success) {
                    success = copyFile(tmpFile, target);
                }
            }
        } catch (InterruptedException e) {
            Logger.i("FileUtils", "save Thread interrupted while waiting for file lock");
            return false;
        } catch (Throwable e) {
            Logger.i("FileUtils", "save fail: " + e.getMessage());
            return false;
        } finally {
            // The finally block releases the lock and removes a leftover ".tmp" on every path,
            // including the lock timeout.
            releaseLock(target.getAbsolutePath());

            if (tmpFile != null && tmpFile.exists()) {
                tmpFile.delete();
            }
        }
        return success;
    }

    /**
     * Overwrites dest with the full bytes of src through FileChannel.transferTo; I/O errors are
     * logged and give false.
     */
    private static boolean copyFile(File src, File dest) {
        try (FileChannel in = new FileInputStream(src).getChannel();
             FileChannel out = new FileOutputStream(dest).getChannel()) {
            in.transferTo(0, in.size(), out);
            return true;
        } catch (IOException e) {
            Logger.i("FileUtils", "Copy failed: " + e.toString());
            return false;
        }
    }

    // 安全追加内容，会自动检测文件格式并处理加密
    public static boolean appendSafely(File file, String data) {
        // Empty data is rejected before the file is created or locked.
        if (TextUtils.isEmpty(data)) {
            return false;
        }
        createFile(file);

        String lockKey = file.getAbsolutePath();
        ReentrantLock lock = getLock(lockKey);
        try {
            // use timeout for lock
            if (!lock.tryLock(10, TimeUnit.SECONDS)) {
                Logger.i("FileUtils", "append Failed to acquire file lock within timeout");
                return false;
            }
            try (RandomAccessFile raf = new RandomAccessFile(file, "rw")) {
                // A file already starting with HEADER gets transformed data appended at its end;
                // any other file, including one just created empty, is rebuilt into the prefixed
                // format.
                return hasHeader(raf) ?
                        appendEncrypted(raf, data) :
                        rebuildFile(file, data);
            }
        } catch (Throwable e) {
            Logger.i("FileUtils", "append fail: " + e.getMessage());
            return false;
        } finally {
            releaseLock(lockKey);
        }
    }

    // 文件没有头部时，将原内容加密后连同新内容重写为带头部的文件
    private static boolean rebuildFile(File target, String appendContent) {
        // Writes HEADER, then the existing target bytes transformed chunk by chunk, then the
        // transformed new content into a sibling ".tmp", and moves it over the target by rename or
        // copy.
        File tmpFile = new File(target.getParent(), target.getName() + ".tmp");

        try {
            try (BufferedOutputStream bos = new BufferedOutputStream(new FileOutputStream(tmpFile))) {
                bos.write(HEADER);
                if (target.exists() && target.length() > 0) {
                    try (FileInputStream fis = new FileInputStream(target)) {
                        // Files of length 0 skip this block, so the buffer size is always at least
                        // 1 byte and at most 64 KB.
                        byte[] buffer = new byte[Math.min(65536, (int) target.length())];
                        int bytesRead;
                        while ((bytesRead = fis.read(buffer)) != -1) {
                            String chunk = new String(buffer, 0, bytesRead, StandardCharsets.UTF_8);
                            String encryptedChunk = xorTransform(chunk);
                            bos.write(encryptedChunk.getBytes(StandardCharsets.UTF_8));
                        }
                    }
                }

                String encryptedData = xorTransform(appendContent);
                bos.write(encryptedData.getBytes(StandardCharsets.UTF_8));
                bos.flush();
            }
            return tmpFile.renameTo(target) || copyFile(tmpFile, target);
        } catch (Exception e) {
            Logger.i("FileUtils", "Rebuild file failed: " + e.getMessage());
            return false;
        } finally {
            if (tmpFile.exists()) {
                tmpFile.delete();
            }
        }
    }

    /**
     * Moves the file pointer to just after the prefix; appendEncrypted seeks to the end itself, so
     * that position does not matter there.
     */
    private static boolean hasHeader(RandomAccessFile randomAccessFile) throws IOException {
        if (randomAccessFile.length() < HEADER.length) {
            return false;
        }
        byte[] header = new byte[HEADER.length];
        randomAccessFile.seek(0);
        randomAccessFile.readFully(header);
        return Arrays.equals(header, HEADER);
    }

    private static boolean appendEncrypted(RandomAccessFile randomAccessFile, String data) {
        try {
            randomAccessFile.seek(randomAccessFile.length());
            // Transforms and writes 65536 characters at a time, so a large string is encoded in
            // bounded pieces; the bytes written are the same as for one pass, because the
            // transform works on each character on its own.
            for (int i = 0; i < data.length(); i += 65536) {
                String chunk = data.substring(i, Math.min(data.length(), i + 65536));
                String encrypted = xorTransform(chunk);
                randomAccessFile.write(encrypted.getBytes(StandardCharsets.UTF_8));
            }
            return true;
        } catch (Exception e) {
            Logger.i("FileUtils", "Append encrypted failed: " + e.getMessage());
            return false;
        }
    }

    /**
     * Both branches give identical bytes: the transform is per character, so splitting into
     * 64K-character chunks only bounds the size of each temporary string and byte array.
     */
    private static void writeEncoded(BufferedOutputStream bos, String data) throws IOException {
        final int CHUNK_SIZE = 64 * 1024; // 64KB

        if (data.length() <= CHUNK_SIZE) {
            String encrypted = xorTransform(data);
            bos.write(encrypted.getBytes(StandardCharsets.UTF_8));
        } else {
            for (int i = 0; i < data.length(); i += CHUNK_SIZE) {
                String chunk = data.substring(i, Math.min(data.length(), i + CHUNK_SIZE));
                String encrypted = xorTransform(chunk);
                bos.write(encrypted.getBytes(StandardCharsets.UTF_8));
            }
        }
        bos.flush();
    }

    // 字符异或，会跳过空字符串；代理字符保持不变，异或会拆散代理对，UTF-8 编码时变成 '?'
    private static String xorTransform(String text) {
        // Returns null or an empty string unchanged.
        if (TextUtils.isEmpty(text)) return text;
        char[] chars = text.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            if (!Character.isSurrogate(chars[i])) {
                // 2000 is below 0x800, so the XOR only flips bits below 0x800 and cannot move a
                // character into or out of the surrogate range 0xD800–0xDFFF. For example, 'A'
                // (0x41) becomes 0x791, and XOR with 2000 again gives 0x41.
                chars[i] = (char) (chars[i] ^ 2000);
            }
        }
        return new String(chars);
    }

    /**
     * putIfAbsent makes threads that race on a new key end up with the same lock; the one whose
     * insert loses uses the lock already stored.
     */
    private static ReentrantLock getLock(String key) {
        ReentrantLock lock = LOCKS.get(key);
        if (lock == null) {
            lock = new ReentrantLock();
            ReentrantLock existingLock = LOCKS.putIfAbsent(key, lock);
            lock = existingLock != null ? existingLock : lock;
        }
        return lock;
    }

    /**
     * Called from finally blocks even when tryLock timed out, so it must not unlock a lock held by
     * another thread.
     */
    private static void releaseLock(String key) {
        ReentrantLock lock = LOCKS.get(key);
        if (lock == null) {
            return;
        }

        // Only unlock if we actually hold the lock
        if (lock.isHeldByCurrentThread()) {
            // Drops every hold this thread has, including reentrant ones, so the lock is fully
            // free after one call.
            while (lock.getHoldCount() > 0) {
                lock.unlock();
            }
        }

        // Clean up lock entry if not locked by other threads
        // and use atomic operation to avoid race condition
        if (!lock.hasQueuedThreads() && !lock.isLocked()) {
            // The two-argument remove deletes the entry only if it still maps to this lock
            // instance, so a lock another thread has just stored for the key stays in the map.
            LOCKS.remove(key, lock);
        }
    }
}
