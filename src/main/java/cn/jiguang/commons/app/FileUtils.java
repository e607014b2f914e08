package cn.jiguang.commons.app;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/** Text files in the app's private files folder. */
public final class FileUtils {
    private FileUtils() {}

    private static File appFile(String name) {
        return new File(AppContext.getContext().getFilesDir(), name);
    }

    public static String readFileContent(File file) {
        try {
            return file.exists() ? new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8) : null;
        } catch (IOException e) {
            return null;
        }
    }

    public static String readAppFileText(String name) {
        return readFileContent(appFile(name));
    }

    public static boolean saveString(String name, String text) {
        return write(appFile(name), text);
    }

    public static boolean writeToSubDir(String name, String subDir, String text) {
        return write(new File(new File(AppContext.getContext().getFilesDir(), subDir), name), text);
    }

    public static boolean deleteAppFile(String name) {
        return appFile(name).delete();
    }

    private static boolean write(File file, String text) {
        try {
            file.getParentFile().mkdirs();
            Files.write(file.toPath(), text.getBytes(StandardCharsets.UTF_8));
            return true;
        } catch (IOException e) {
            return false;
        }
    }
}
