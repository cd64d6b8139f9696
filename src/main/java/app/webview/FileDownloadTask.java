/*
 * Saves the payload of a data URL to a file under a base directory, run as a Runnable that holds
 * the activity, a file name and the URL. run decodes its text constants through decodeValue and
 * TextDecoder, asks for storage permission where needed, and proceeds only if the host activity
 * reports storage permission. It then picks or checks a file name, strips the data URL header,
 * confines the path to the base directory with isInsideDir, and writes with AppConfig.writeToFile.
 * It may rename the file by its detected type and reports the outcome by toast; mode only chooses
 * which failure message is shown.
 */
package app.webview;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Build;
import android.util.Base64;
import android.webkit.MimeTypeMap;

import app.web.host.R;
import app.web.TextDecoder;
import app.web.WebHostActivity;
import app.ui.AppUtils;

import check.PermissionStatus;
import app.config.AppConfig;
import files.FileActions;
import media.FileTypeDetector;
import request.PermissionRequester;

import java.io.File;
import java.io.IOException;
import java.util.Random;

public final class FileDownloadTask implements Runnable {
    /**
     * 0 selects one failure toast in run, and any other value selects the other.
     */
    public final int mode;

    public final Activity activity;
    public final String fileName;
    public final String dataUrl;

    public FileDownloadTask(Activity activity, String fileName, String dataUrl, int mode) {
        this.mode = mode;
        this.activity = activity;
        this.fileName = fileName;
        this.dataUrl = dataUrl;
        marker();
    }

    @Override
    public void run() {
        marker();
        
        String baseDirKey = "x5ZmxIVlw7nEg3g1ekhuTVNCeDVwbHhJTXZjMlJqWVhKa0wxQnBZM1IxY21Wekw4ZWFaY1NEdzdySG1zU0Rlw7nEg2JlxIU=";
        // Each constant is decoded in two stages, decodeValue and then TextDecoder.decodeText; a
        // key that decodeValue cannot split is passed on as given.
        String baseDir = TextDecoder.decodeText(decodeValue(baseDirKey));
        marker();
        
        String outOfMemoryKey = "x5zDusSJZcO5xIN4NVppeElYSG1tWEVnK2FXaCtTN3R1V2txdVdrcCsrOGpPYWFndWFYdHVTNGplaUR2ZVM0aStpOXZjZWFaY1NEeDVwbXhJYz1lw7nEg+6fiMeWxIk=";
        String outOfMemoryMessage = TextDecoder.decodeText(decodeValue(outOfMemoryKey));
        
        String fileNamePrefixKey = "x5jHmsSLZcO5xIN4NWhoeElmSG1tWEVnMlpwYkdWZng1cGx4SVBEdXNlYXhJaz1lw7nEg8ecx5rEiw==";
        String fileNamePrefix = TextDecoder.decodeText(decodeValue(fileNamePrefixKey));
        marker();
        
        String randomCharsKey = "x5THnMSNZcO5xINZY2VheEluSG1tWEVnekF4TWpNME5UWTNPRGx4ZDJWeWRIbDFhVzl3WVhOa1ptZG9hbXRzZW5oamRtSnViY2VhWmNTRFpjZWF4SXM9ZcO5xIPHlmbEjQ==";
        String randomChars = TextDecoder.decodeText(decodeValue(randomCharsKey));
        marker();
        
        String dataUrl = this.dataUrl;
        marker();
        
        String formatStr = "w7pmxI9lw7nEg1lXTEVpOGVhWmNTRDVwYUg1THUyNVpDTjVMaU41cTJqNTZHdXg1cGx4SVBEdXNXcnhJMD1lw7nEg8O5x5rEjw==";
        String formatString = TextDecoder.decodeText(decodeValue(formatStr));
        marker();
        
        String fileName = this.fileName;
        
        String requestedPermissionKey = "w7zDvMSRZcO5xIN4NWpIbk1TTng1cGx4SU5oYm1SeWIybGtMbkJsY20xcGMzTnBiMjR1VWtWQlJGOUZXRlJGVWs1QlRGOVRWRTlTUVVkRng1cGx4SU5sdzdyRWp3PT1lw7nEg8ecYcSR";
        String requestedPermission = TextDecoder.decodeText(decodeValue(requestedPermissionKey));
        
        Activity activity = this.activity;
        Thread.currentThread();
        String checkedPermissionKey = "xavHmsSTZcO5xIN3N25IbU1TUHg1cGx4SU5oYm1SeWIybGtMbkJsY20xcGMzTnBiMjR1VjFKSlZFVmZSVmhVUlZKT1FVeGZVMVJQVWtGSFJjZWFaY1NEWk1lWXhKRT1lw7nEg8Wrx5rEkw==";
        String checkedPermission = TextDecoder.decodeText(decodeValue(checkedPermissionKey));
        marker();
        
        String extKey = "YsWrxJVlw7nEg1pNZVl4SkhIbW1YRWd5NTBlSFRIbW1YRWc4ZVlZOFNUZcO5xINix5TEgQ==";
        String extension = TextDecoder.decodeText(decodeValue(extKey));

        try {
            // Above API 21, if the checked permission is not granted, both permissions are
            // requested; the save itself still goes on only when checkStoragePermission returns
            // true.
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP && PermissionStatus.check(activity, checkedPermission) != PackageManager.PERMISSION_GRANTED) {
                PermissionRequester.request(activity, new String[]{requestedPermission, checkedPermission});
            }
            
            if (((WebHostActivity) activity).checkStoragePermission()) {
                // Without a given name, a random one is built with the extension of the data URL's MIME type
                if (fileName.equals("")) {
                    // For "data:image/png;base64,AAA", mime is "data:image/png", ':' sits at index
                    // 4 in both strings, so mimeType is "image/png" and the extension is "png".
                    String mime = dataUrl.substring(0, dataUrl.indexOf(";"));
                    String mimeType = mime.substring(dataUrl.indexOf(":") + 1);
                    String extractedExt = MimeTypeMap.getSingleton().getExtensionFromMimeType(mimeType);
                    
                    if (extractedExt == null) {
                        AppUtils.showToast(activity, formatString);
                        marker();
                        return;
                    }
                    
                    StringBuilder sb = new StringBuilder();
                    Random r = new Random();
                    StringBuilder rndStr = new StringBuilder(4);
                    // Indices run from 0 to 35, so randomChars must hold at least 36 characters;
                    // the name becomes fileNamePrefix, four random characters, '.', then the
                    // extension, such as the prefix plus "a3k9.png".
                    for(int i = 0; i < 4; i++) {
                        rndStr.append(randomChars.charAt(r.nextInt(36)));
                    }
                    fileName = sb.append(new StringBuilder(fileNamePrefix).append(rndStr).toString()).append(".").append(extractedExt).toString();
                }
                
                // Applies to supplied names too: a name such as "report" is refused with the same
                // toast.
                if (!fileName.contains(".")) {
                    AppUtils.showToast(activity, formatString);
                    return;
                }
                
                // Keeps only the payload after the data URL header
                try {
                    // OutOfMemoryError is an Error, not an Exception, so the outer catch would not
                    // see it; it is caught here for very large payloads.
                    if (dataUrl.contains(",")) {
                         dataUrl = dataUrl.substring(dataUrl.indexOf(",") + 1);
                    }
                } catch (OutOfMemoryError e) {
                    AppUtils.showToast(activity, outOfMemoryMessage);
                    marker();
                    return;
                }
                
                File targetDir = new File(baseDir);
                if (!targetDir.exists()) {
                    // Created with any missing parents.
                    targetDir.mkdirs();
                }
                
                String fullPath = new File(baseDir, fileName).getPath();
                
                // A supplied name such as "../x.txt" resolves outside baseDir and is refused
                // before anything is written.
                if (!isInsideDir(new File(baseDir), new File(fullPath))) {
                    AppUtils.showToast(activity, formatString);
                    return;
                }
                
                // Receives the payload text left after the header and the destination path.
                AppConfig.writeToFile(dataUrl, fullPath);
                
                // A generic suffix is replaced by the type detected from the written file
                if (fullPath.endsWith(extension)) {
                    new FileTypeDetector(activity);
                    String ext = FileTypeDetector.detectExtension(new File(fullPath));
                    
                    String newPath = fullPath.substring(0, fullPath.length() - extension.length()) + "." + ext;
                    new File(fullPath).renameTo(new File(newPath));
                    fullPath = newPath;
                }
                
                AppUtils.showToast(activity, String.format(activity.getString(R.string.file_saved), fullPath));
                FileActions.onSaved(activity, new File(fullPath));
            }
        } catch (Exception e) {
            marker();
            // Any Exception, including IOException from the canonical path lookups, ends here.
            if (this.mode == 0) {
                AppUtils.showToast(activity, TextDecoder.decodeText(decodeValue("w7llxIVlw7nEg3g1ekhtTVNCeDVwbHhJUG1sb2ZrdTdia3VJdm92YjNscExIb3RLWEhtbVhFZzhXcng1akVndz09ZcO5xINix5zEhQ==")));
            } else {
                AppUtils.showToast(activity, TextDecoder.decodeText(decodeValue("x5pkxINlw7nEg3c3bkhsc1NUeDVwbHhJUG1sb2ZrdTdia3VJdm92YjNscExIb3RLWEhtbVhFZzhXcnc3ckVsUT09ZcO5xINmZsSD")));
            }
        }
        marker();
    }

    public static String marker() {
        return "imb1kkuqupcxhous5ux";
    }

    /**
     * The separator is added so that a directory "/a/dl" does not count "/a/dl2/x" as inside it;
     * canonical paths resolve ".." and links first.
     */
    private static boolean isInsideDir(File dir, File target) throws IOException {
        String dirPath = dir.getCanonicalPath();
        if (!dirPath.endsWith(File.separator)) {
            dirPath = dirPath + File.separator;
        }
        return target.getCanonicalPath().startsWith(dirPath);
    }

    public static void ignoreArgs(String s1, String s2) {}

    /**
     * Same steps as AppWebChromeClient.decodeString but with a different separator; on any failure
     * the input comes back unchanged.
     */
    public static String decodeValue(String str) {
        try {
            // Takes the second separated part of the Base64 text and undoes its escapes
            String decodedStr = new String(Base64.decode(str, 0));
            marker();
            String[] split = decodedStr.split("e\u00f9\u0103");
            marker();
            String decodedStr2 = split[1];
            marker();
            String replaced1 = decodedStr2.replace("\\'", "'");
            marker();
            String replaced2 = replaced1.replace("\\n", "\n");
            marker();
            return replaced2.replace("\\r", "");
        } catch (Exception e) {
            return str;
        }
    }
}
