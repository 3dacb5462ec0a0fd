/*
 * File and asset helpers: recursive deletion that can spare one subtree, size totals, zip
 * extraction kept inside a target directory, text reading and writing, and copying bundled assets
 * to storage. isFileChanged walks the data base path, hashes each file with Md5Utils and compares
 * the hashes with a supplied list. startFileCheck runs that check on a worker thread and, on a
 * mismatch, shows a toast, waits three seconds on the main thread, clears the update and plugin
 * directories and exits the process. copyAssetsDelayed copies assets after two seconds and can
 * then ask the user to restart through RestartService.
 */
package com.priterel.nowbook.utils;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.text.TextUtils;

import com.priterel.nowbook.MyApplication;
import com.priterel.nowbook.RestartService;
import com.priterel.nowbook.imageconfig.BasicConfig;
import com.priterel.nowbook.htmlupdate.DataManager;
import com.priterel.nowbook.model.FileMd5Entity;
import com.priterel.nowbook.view.CommDialog;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStreamWriter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class FileUtil {

    /**
     * 删除文件
     *
     * @param filePath
     */
    public static boolean deleteFile(String filePath) {
        File file = new File(filePath);
        // Returns false for a missing path or for a directory, so false means nothing was deleted.
        if (file.isFile() && file.exists()) {
            return file.delete();
        }
        return false;
    }

    /**
     * 删除文件夹
     *
     * @param dirPath
     */
    public static boolean deleteDirectory(String dirPath, String exceptPath) {

        // The exclusion is a plain string prefix test, so any directory whose path text begins
        // with exceptPath is kept. Returning true here lets the parent's loop go on as if the
        // directory had been deleted.
        if (!dirPath.endsWith(File.separator)) {
            dirPath = dirPath + File.separator;
        }

        if (!TextUtils.isEmpty(exceptPath)
                && dirPath.startsWith(exceptPath)) {
            return true;
        }
        File dirFile = new File(dirPath);
        if (!dirFile.exists() || !dirFile.isDirectory()) {
            return false;
        }
        // Deletion stops at the first child that fails, and the directory itself is removed only
        // after its children. A directory that still holds the excluded subtree is not empty, so
        // its own delete() returns false.
        boolean flag = true;
        File[] files = dirFile.listFiles();
        for (int i = 0; i < files.length; i++) {
            if (files[i].isFile()) {
                flag = deleteFile(files[i].getAbsolutePath());
                if (!flag) {
                    break;
                }
            } else {
                // Excluded subdirectories are skipped without changing flag, so they do not stop
                // the loop.
                if (!TextUtils.isEmpty(exceptPath)
                        && files[i].getAbsolutePath().startsWith(exceptPath)) {
                    continue;
                } else {
                    flag = deleteDirectory(files[i].getAbsolutePath(), exceptPath);
                }
                if (!flag) {
                    break;
                }
            }
        }
        if (!flag) {
            return false;
        }
        return dirFile.delete();
    }

    /**
     * 删除文件、文件夹
     */
    public static boolean deletePath(String dirPath) {
        return deletePathExcept(dirPath, null);
    }

    /**
     * A missing path gives false, a file goes to deleteFile, and a directory goes to
     * deleteDirectory with the exclusion. deletePath passes a null exclusion, which spares
     * nothing.
     */
    public static boolean deletePathExcept(String dirPath, String exceptPath) {
        File file = new File(dirPath);
        if (!file.exists()) {
            return false;
        }
        if (file.isFile()) {
            return deleteFile(dirPath);
        } else {
            return deleteDirectory(dirPath, exceptPath);
        }
    }

    /**
     * Sums file lengths recursively. A path that does not exist is not a file and has a null
     * listing, so it adds 0.
     */
    public static long getFileSize(File f) {
        long size = 0;
        if (f.isFile()) {
            size = f.length();
        } else {
            File[] files = f.listFiles();
            if (files != null) {
                for (File file : files) {
                    size += getFileSize(file);
                }
            }
        }

        return size;
    }

    /**
     * 解压
     *
     * @param zipFile
     * @param targetdir 解压路径
     * @param reserved 未使用
     * @throws IOException
     */
    public static File[] unzipToDir(File zipFile, String targetdir, String reserved)
            throws IOException {
        // An empty target throws before anything is created.
        if (EmptyUtils.isEmpty(targetdir)) {
            throw new IOException();
        }
        if (!targetdir.endsWith(File.separator)) {
            targetdir = targetdir + File.separator;
        }
        File destDir = new File(targetdir);
        // mkdir creates only the last level, so the parent of targetdir must already exist.
        if (!destDir.isDirectory() || !destDir.exists()) {
            destDir.mkdir();
        }
        ZipInputStream is = new ZipInputStream(new FileInputStream(zipFile.getPath()));
        ZipEntry entry;
        String name;
        List<File> fileList = new ArrayList<File>();
        // Each entry name is checked by resolveEntry before use. An entry such as "../x" makes the
        // call throw IOException, and files already extracted stay in place.
        while ((entry = is.getNextEntry()) != null) {

            name = entry.getName();

            if (entry.isDirectory()) {
                // Directory entry names end in a slash. Dropping the last character turns "img/"
                // into "img" before it is resolved.
                name = name.substring(0, name.length() - 1);
                File directory = resolveEntry(destDir.toString(), name);
                directory.mkdirs();
            } else {
                File extractedFile = resolveEntry(destDir.toString(), name);
                // createNewFile needs the entry's parent directory to exist, as it does when the
                // archive lists that directory entry first. Only file entries go into the returned
                // array, in archive order.
                extractedFile.createNewFile();
                FileOutputStream fos = new FileOutputStream(extractedFile);
                int c;
                byte[] by = new byte[1024];
                while ((c = is.read(by)) != -1) {
                    fos.write(by, 0, c);
                    fos.flush();
                }
                fos.close();
                fileList.add(extractedFile);
            }
        }
        is.close();

        File[] f = new File[fileList.size()];
        fileList.toArray(f);
        return f;
    }

    /**
     * 读取文本
     *
     * @param f
     * @throws IOException
     */
    public static String readFile(File f) throws IOException {
        StringBuilder sb = new StringBuilder();
        // readLine strips line terminators and none are added back, so a file with the lines "a"
        // and "b" returns "ab".
        try (BufferedReader reader = new BufferedReader(new FileReader(f))) {
            String line;
            while ((line = reader.readLine()) != null) {
                sb.append(line);
            }
        }

        return sb.toString();
    }

    public static void saveCodeFile(String text) {
        BufferedWriter writer =null;
        File file = new File(BasicConfig.getInstance().getPluginDir().getAbsolutePath(), "code.txt");
        try {
            // code.txt in the plugin directory is overwritten, not appended to. Failures are
            // logged and not rethrown.
            FileOutputStream fout = new FileOutputStream(file, false);
            writer = new BufferedWriter(new OutputStreamWriter(fout));
            writer.write(text);
        } catch (Exception e) {
            e.printStackTrace();
            FileLogger.logError("FILEUTIL", "写入文件失败");
        } finally {
            if (writer != null) {
                try {
                    writer.close();
                } catch (IOException e) {
                    e.printStackTrace();
                    FileLogger.logError("FILEUTIL", e.getMessage());
                }
            }
        }
    }

    /**
     * 读取assets目录下的文本文件
     *
     * @param context
     * @param file
     */
    public static String readAssetText(Context context, String file) {
        // Returns null if the asset cannot be opened or read. The bytes are decoded with the
        // platform default charset, and the whole text is logged at debug level.
        String re = null;
        try {
            // 找到assets目录下的文件，作为输入流
            InputStream is = context.getAssets().open(file);
            byte[] buffer = new byte[is.available()];
            is.read(buffer);
            is.close();
            re = new String(buffer);// 把输入流加载到字符串中
            FileLogger.logDebug("fileUtil", re);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return re;
    }

    /**
     * 遍历某个目录下所有的文件
     *
     * @param filePath
     * @param list
     */
    public static void collectFiles(String filePath, ArrayList<String> list) {
        // First adds the paths of the regular files directly under filePath, then recurses into
        // each subdirectory. For a directory holding "b.txt" and "sub/c.txt", ".../b.txt" is added
        // before ".../sub/c.txt". Top-level paths are built from filePath as given, while
        // recursive calls pass absolute paths. A path that is not a directory adds nothing.
        File dirFile = new File(filePath);
        File[] files = dirFile.listFiles();
        String[] fileName = dirFile.list();
        if (fileName != null) {
            String[] newFileNames = new String[fileName.length];
            for (int i = 0; i < fileName.length; i++) {
                newFileNames[i] = filePath + File.separator + fileName[i];
            }

            for (String newFileName : newFileNames) {
                File file = new File(newFileName);
                if (file.exists()) {
                    if (file.isFile()) {
                        list.add(newFileName);
                    }
                }
            }
        }

        if (files != null && files.length > 0) {
            for (File file : files) {
                if (file.isDirectory()) {
                    collectFiles(file.getAbsolutePath(), list);
                }
            }
        }

    }

    public static void startFileCheck(final List<FileMd5Entity> entities) {
        // Hashing every file runs off the main thread. Only the toast and the delayed shutdown are
        // posted to the main looper.
        new Thread(new Runnable() {
            @Override
            public void run() {
                boolean isChanged = isFileChanged(entities);
                if (isChanged) {
                    new Handler(android.os.Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            ToastUtils.showCenteredMessage("資源文件被修改，將要退出程序，請重新啟動");
                            // This Handler binds to the main looper because the enclosing runnable
                            // already runs there. The three-second delay leaves the toast on
                            // screen before the process exits.
                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    LogUtils.logInfo("FileUtil", "doCheck checkFileIsChanged" +
                                            " listFileName size System: ");
                                    // Clears the update directory except the epub subtree, then
                                    // the whole plugin directory, and only then ends the process.
                                    FileUtil.deletePathExcept(BasicConfig.getInstance().getUpdateDir().getAbsolutePath(),
                                            BasicConfig.getInstance().getEpubDir().getAbsolutePath());
                                    FileUtil.deletePath(BasicConfig.getInstance().getPluginDir().getAbsolutePath());
                                    System.exit(0);
                                }
                            }, 3000);
                        }
                    });
                }
            }
        }).start();
    }


    /**
     * 判断资源文件是否被修改，true为被修改，false为未被修改
     * @param fileMd5List
     */
    public static boolean isFileChanged(List<FileMd5Entity> fileMd5List) {
        ArrayList<String> listFileName = new ArrayList<String>();
        Map<String, String> fileMd5Map = new HashMap<>();
        FileUtil.collectFiles(DataManager.getInstance().getBasePath(), listFileName);
        LogUtils.logInfo("FileUtil", "checkFileIsChanged listFileName size : " + listFileName.size());
        long startTime = System.currentTimeMillis();
        // A file whose hashing threw maps to "", which differs from any listed hash.
        if ( listFileName.size() > 0) {
            for (String filepath : listFileName) {
                // Keys are relative to the base path. With base path "/x/audio", the file
                // "/x/audio/a/b.mp3" becomes "a/b.mp3", which must match FileMd5Entity.file.
                String key = filepath.replace(DataManager.getInstance().getBasePath() + File.separator, "");
                String localMd5 = Md5Utils.getFilePathMd5Quietly(filepath);
                fileMd5Map.put(key, localMd5);
            }
        }
        boolean isChanged = false;
        // Only files present on both sides are compared. A listed file missing locally, or a local
        // file absent from the list, does not count as a change. A null or empty list gives false,
        // and the first mismatch ends the loop.
        if (fileMd5List != null && fileMd5List.size() > 0) {
            for (FileMd5Entity fileMd5Entity : fileMd5List) {
                if (fileMd5Map.containsKey(fileMd5Entity.file)
                        &&!fileMd5Map.get(fileMd5Entity.file).equals(fileMd5Entity.md5)) {
                    LogUtils.logInfo("FileUtil", "checkFileIsChanged fileMd5Entity.file : " + fileMd5Entity.file);
                    LogUtils.logInfo("FileUtil", "checkFileIsChanged fileMd5Map.get(fileMd5Entity.file) : " + fileMd5Map.get(fileMd5Entity.file));
                    LogUtils.logInfo("FileUtil", "checkFileIsChanged fileMd5Entity.md5 : " + fileMd5Entity.md5);
                    isChanged = true;
                    break;
                }
            }
        }
        long duration = System.currentTimeMillis() - startTime;
        LogUtils.logInfo("FileUtil", "checkFileIsChanged time : " + duration + ", isChanged : " + isChanged);
        return isChanged;
    }

    /**
     * zip格式解压缩
     *
     * @param src path of source file
     * @param des path of target directory
     */
    public static void extractZip(String src, String des) throws IOException {
        ZipInputStream in = new ZipInputStream(new FileInputStream(src));
        //ZipEntry提供的方法为：获取压缩包中解压文件名、获取压缩包中解压文件大小、获取压缩包中解压文件最近用过时间等。
        ZipEntry entry;
        String name;
        // Unlike unzipToDir, this creates missing parent directories for each file entry, so des
        // need not exist beforehand. An existing file is truncated and rewritten, and nothing is
        // returned.
        while ((entry = in.getNextEntry()) != null) {
            name = entry.getName();
            if (entry.isDirectory()) {
                name = name.substring(0, name.length() - 1);
                File directory = resolveEntry(des, name);
                directory.mkdirs();
            } else {
                FileLogger.logError("FileUtil", des + File.separator + name);
                //创建 文件
                File file = resolveEntry(des, name);
                //判断文件 是否存在
                if (!file.exists()) {
                    //创建父目录
                    file.getParentFile().mkdirs();
                    //创建 文件
                    file.createNewFile();
                }
                FileOutputStream out = new FileOutputStream(file);
                int c;
                byte buffer[] = new byte[1024];
                while ((c = in.read(buffer)) != -1) {
                    out.write(buffer, 0, c);
                    out.flush();
                }
                out.close();
            }
        }
        in.close();
    }

    /**
     * Both paths are canonicalized, which resolves ".." and symbolic links, and the entry must
     * equal the base or lie under the base plus a separator. For base "/data/out", "img/a.png"
     * resolves to "/data/out/img/a.png" and passes, while "../x" resolves to "/data/x" and throws.
     * The separator on the prefix keeps "/data/outside" from passing as a child of "/data/out".
     */
    private static File resolveEntry(String baseDir, String name) throws IOException {
        String basePath = new File(baseDir + File.separator).getCanonicalPath();
        File file = new File(baseDir + File.separator + name);
        String filePath = file.getCanonicalPath();
        String prefix = basePath.endsWith(File.separator) ? basePath : basePath + File.separator;
        if (!filePath.equals(basePath) && !filePath.startsWith(prefix)) {
            throw new IOException("Zip entry is outside the target directory: " + name);
        }
        return file;
    }

    /**
     * AssetManager.list gives an empty array for a plain file, so an empty listing is copied byte
     * for byte to target as a file. Otherwise target is created as a directory and each child is
     * copied recursively.
     */
    private static boolean copyAssetDir(Context context, String assetFolder, String target) {
        try {
            String[] fileList = context.getAssets().list(assetFolder);
            if (fileList.length <= 0) {
                //说明是文件
                File targetFile = new File(target);
                try (InputStream is = context.getAssets().open(assetFolder);
                     FileOutputStream fout = new FileOutputStream(targetFile)) {
                    int read;
                    byte[] by = new byte[1024];
                    while ((read = is.read(by)) != -1) {
                        fout.write(by, 0, read);
                    }
                    fout.flush();
                }
                return true;

            } else {
                //说明是目录
                File dir = new File(target);
                if (!dir.exists()) {
                    dir.mkdirs();
                }
                boolean copied = true;
                for (String file : fileList) {
                    // The asset root is named "", so its children are passed without a leading
                    // separator.
                    if (!assetFolder.equals("")) {
                        copied &= copyAssetDir(context, assetFolder + File.separator + file, target + File.separator + file);
                    } else {//如果是一级目录
                        copied &= copyAssetDir(context, file, target + File.separator + file);
                    }
                }
                // The other files are still copied, but one that failed fails the whole copy.
                if (!copied) {
                    return false;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            LogUtils.logDebug("FileUtil", "Exception e : " + e);
            return false;
        }
        return true;
    }

    public static void copyAssetsDelayed(Activity activity, String assetFolder, String target, boolean restart) {
        // new Handler() uses the calling thread's looper, so the caller must be on a looper
        // thread, and the copy runs on that same thread two seconds later. The restart dialog
        // appears only when the whole copy succeeded and restart is true.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                boolean isSuccess = copyAssetDir(activity, assetFolder, target);
                LogUtils.logDebug("FileUtil", "isSuccess : " + isSuccess);
                if (isSuccess && restart)
                    showRestartDialog(activity);
            }
        }, 2000);
    }

    public static void showRestartDialog(final Activity activity) {
        // Posting through runOnUiThread lets this be called from any thread. Confirming finishes
        // all activities and starts RestartService with the package name, while cancelling
        // finishes only this activity.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                LoadingDialogUtils.showConfirmDialog(activity, "電子書已成功下載，正為你打開離線閱讀模式，需要重啟APP", "重啓", "取消", new CommDialog.onClickListener() {
                    @Override
                    public void onYes(DialogInterface dialog) {
                        MyApplication.finishAllActivities();
                        FileUtil.restartApp(activity);
                    }

                    @Override
                    public void onNo(DialogInterface dialog) {
                        activity.finish();
                    }

                });
            }
        });
    }

    public static void restartApp(Context context) {
        Intent newApp = new Intent(context, RestartService.class);
        newApp.putExtra("packageName", context.getPackageName());
        context.startService(newApp);
    }

}
