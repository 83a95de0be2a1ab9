/*
 * Saves a data URL handed in from the web page as a file in local storage and reports each outcome
 * with a toast. A task is built with a context, a name and a data URL, and runs once through
 * run(). That method decodes its working strings through decodeText and StringDecoder.decodeField,
 * asks for permissions if one is missing, then picks or checks a file name. It then strips the
 * data URL header, writes the payload with AppConfig.writeDataUrl, renames the file when its name
 * ends with a set suffix, and passes the final path to a media scan. The context must be a
 * MainActivity, since run() casts it to one.
 */
package app.webview;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.util.Base64;
import android.webkit.MimeTypeMap;

import drkr.v2dx.R;

import java.io.File;
import java.util.Random;

import app.core.MainActivity;
import app.core.StringDecoder;
import storage.FileUtil;

import app.webview2.AppUtils;
import compat.PermissionCompat;
import app.file.FileOps;
import config.AppConfig;

/**
 * Fields are set once in the constructor. run() copies fileName and dataUrl into locals before
 * changing them, so the fields keep the caller's values.
 */
public final class DownloadTask implements Runnable {
    public final int mode;
    public final Context context;
    public final String fileName;
    public final String dataUrl;

    /**
     * Base64-decodes the input, splits the text on a fixed three-character separator and keeps the
     * second piece. If the decoded text has no separator, split returns one element, parts1[1]
     * throws, and the input is returned unchanged; input that is not valid Base64 is also returned
     * unchanged. Bytes become a String in the platform default charset.
     */
    public static String decodeText(String b64) {
        String result = b64; // fallback — never lose the original string
        try {
            byte[] decoded1 = Base64.decode(b64, Base64.DEFAULT);
            result = new String(decoded1);
            String[] parts1 = result.split("\ue7c8\u01da\u0111");
            result = parts1[1];
        } catch (Exception e) {
            return b64;
        }
        //replace special characters (escaped chars that form metacharacters)
        result = result.replace("\\\'", "\'");
        // Only literal backslash sequences are converted: backslash-n becomes a real newline and
        // backslash-r is dropped.
        result = result.replace("\\n","\n");
        result = result.replace("\\r","");
        return result;
    }
    
    public void run() {
      // Every string the task needs is stored encoded and decoded again on each run. randomChars
      // must hold at least 36 characters, because name generation indexes it with nextInt(36).
      String randomChars = StringDecoder.decodeField(decodeText("7p+IYcSR7p+Ix5rEkXg1cG14SkZoWnNTRE1ERXlNelExTmpjNE9YRjNaWEowZVhWcGIzQmhjMlJtWjJocWEyeDZlR04yWW01dFlXYkVnMlR1bjRqRWtRPT3un4jHmsSRx5bDvMST"));
      String namePrefix = StringDecoder.decodeField(decodeText("x5xmxJPun4jHmsSReDVwaHhKTmhac1NEWm1sc1pWOWhac1NEeGF2RnE4U1Tun4jHmsSRx5rHlMSV"));
      String targetPrefix = StringDecoder.decodeField(decodeText("x5bHlsSB7p+Ix5rEkXc3cG14SlZoWnNTREwzTmtZMkZ5WkM5UWFXTjBkWEpsY3k5aFpzU0R4NXJIbk1TQu6fiMeaxJFhw7rEgw=="));
      String outOfMemoryMessage = StringDecoder.decodeField(decodeText("x5ZhxIPun4jHmsSReDV6RHVzU0RZV2JFZythV2grUzd0dVdrcXVXa3ArKzhqT2FhZ3VhWHR1UzRqZWlEdmVTNGkraTl2V0ZteElQRnErNmZpTVNE7p+Ix5rEkWHHnMSF"));
      String directoryPath = StringDecoder.decodeField(decodeText("ZMO5xIXun4jHmsSReGF2SGxNU0ZZV2JFZ3k5elpHTmhjbVF2VUdsamRIVnlaWE5oWnNTRHc3ekR1Y1NG7p+Ix5rEkWPHnMSH"));
      String dataUrl = this.dataUrl;
      String invalidNameMessage = StringDecoder.decodeField(decodeText("x5RhxIfun4jHmsSReDVURHVzU0hZV2JFZythV2grUzd0dVdRamVTNGplYXRvK2Vocm1GbXhJUER1Y2VXeEljPe6fiMeaxJFkYcSJ"));
      String requestedPermission = StringDecoder.decodeField(decodeText("x5zun4jEie6fiMeaxJF4NXJEdXNTSllXYkVnMkZ1WkhKdmFXUXVjR1Z5YldsemMybHZiaTVTUlVGRVgwVllWRVZTVGtGTVgxTlVUMUpCUjBWaFpzU0R3N3pIbHNTSu6fiMeaxJHDuceUxIs="));
      String fileName = this.fileName;
      String errorMessage = StringDecoder.decodeField(decodeText("YWXEi+6fiMeaxJFaV2JFaTJGbXhJUG1sb2ZrdTdia3VJdm92YjNscExIb3RLVmhac1NEeDVUSGxNU0zun4jHmsSRxavHlMSN"));
      String checkedPermission = StringDecoder.decodeField(decodeText("x5hlxI3un4jHmsSReDV6SGxzU05ZV2JFZzJGdVpISnZhV1F1Y0dWeWJXbHpjMmx2Ymk1WFVrbFVSVjlGV0ZSRlVrNUJURjlUVkU5U1FVZEZZV2JFZzhPOFpNU07un4jHmsSRx5rDucSP"));
      String renameSuffix = StringDecoder.decodeField(decodeText("Y8eWxI/un4jHmsSRdzdyRHVjU1BZV2JFZ3k1MGVIUmhac1NEdzdsaHhJOD3un4jHmsSR7p+Ix5bEkQ=="));

      // A nonzero mode runs this branch and zero runs the else branch; JsBridge.down always passes
      // 0.
      if (mode != 0) {
         try {
            // PERMISSION_GRANTED is 0, so any other result asks for both permission strings. The
            // check runs only on API levels above Lollipop. If the context is not an Activity,
            // this cast throws ClassCastException, which ends in the error toast.
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP && PermissionCompat.checkSelfPermission(this.context, checkedPermission) != 0) {
               PermissionCompat.requestPermissions(
                       (Activity)this.context
                       ,new String[] {
                               requestedPermission
                               ,checkedPermission
                               }
                       );
            }

            MainActivity activity = (MainActivity)this.context;
            // The task reaches this check whatever the request did. If the check returns false,
            // nothing is written and no toast is shown.
            if (activity.checkStoragePermission()) {
               if (fileName.equals("")) {
                  // Reads the MIME type between the first colon and the first semicolon. For
                  // data:image/png;base64,AAAA the first substring is data:image/png, and cutting
                  // after the colon at index 4 gives image/png. A URL with no semicolon makes
                  // substring(0, -1) throw, which ends in the error toast.
                  String mimeType = dataUrl.substring(0, dataUrl.indexOf(";")).substring(dataUrl.indexOf(":") + 1);
                  String extension = MimeTypeMap.getSingleton()//get extension from mime type
                       .getExtensionFromMimeType(mimeType);
                  // A MIME type that Android maps to no extension stops the task with the
                  // invalid-name toast.
                  if (extension == null) {
                     AppUtils.showToast(this.context, invalidNameMessage);
                     return;
                  }
                  StringBuilder stringBuilder = new StringBuilder();
                  // Generate a unique string for the file name
                  Random random = new Random();
                  StringBuilder stringBuilder2 = new StringBuilder(4);
                  int i = 0;
                  while (i < 4) {
                      // Picks four characters from the first 36 of randomChars. With extension png
                      // the name becomes namePrefix, then those four characters, then .png.
                      stringBuilder2.append(randomChars.charAt(random.nextInt(36)));
                      i++;
                  }
                  fileName = stringBuilder.append(namePrefix + stringBuilder2).append(".").append(extension).toString();
               }
               // Generated names always contain a dot, so only a supplied name can fall through to
               // the invalid-name toast in the else branch.
               if (fileName.contains(".")) {
                  // Keeps only what follows the first comma, so data:image/png;base64,AAAA leaves
                  // AAAA. A string with no comma is written whole.
                  if (dataUrl.contains(",")) {
                     try {
                        dataUrl = dataUrl.substring(dataUrl.indexOf(",") + 1);
                     } catch (OutOfMemoryError e) {
                        AppUtils.showToast(this.context, outOfMemoryMessage);
                        return;
                     }
                  }
                  // Creates directoryPath and any missing parents before the write.
                  File localDir = new File(directoryPath);
                  if (!localDir.exists()) {
                     localDir.mkdirs();
                  }
                  // Rejects any name with a path separator, since File.getName returns only the
                  // last part and dir/x.pdf becomes x.pdf. It also rejects . and .., so the name
                  // adds no directory level to localPath.
                  if (!isPlainFileName(fileName)) {
                     AppUtils.showToast(this.context, invalidNameMessage);
                     return;
                  }
                  String localPath = targetPrefix + fileName;
                  // The payload after the comma is passed on as is; AppConfig.writeDataUrl does
                  // the decoding and writing.
                  AppConfig.writeDataUrl(dataUrl, localPath);
                  // When the path ends with renameSuffix, the suffix is replaced by a dot plus the
                  // extension that FileUtil.getExtension reports for the written file. The file is
                  // then renamed, and the new path is used for the toast and the scan.
                  if (localPath.endsWith(renameSuffix)) {
                     new FileUtil(this.context);
                     String newName = localPath.replace(renameSuffix, "." + FileUtil.getExtension(new File(localPath)));
                     new File(localPath).renameTo(new File(newName));
                     localPath = newName;
                  }

                  // The success message is the R.string.ar resource formatted with the final path;
                  // afterwards the file is passed to FileOps.scanFile.
                  AppUtils.showToast(this.context, String.format(this.context.getString(R.string.ar), localPath));
                  FileOps.scanFile(this.context, new File(localPath));
               } else {//invalid file name
                  AppUtils.showToast(this.context, invalidNameMessage);
               }
            }

         } catch (Exception e) {
            AppUtils.showToast(this.context, errorMessage);
         }

      } else {
         try {
            // This branch runs the same permission, naming, stripping and writing steps as the one
            // above, and the notes there apply here.
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP && PermissionCompat.checkSelfPermission(this.context, checkedPermission) != 0) {
               PermissionCompat.requestPermissions(
                       (Activity)this.context
                       ,new String[] {
                               requestedPermission
                               ,checkedPermission
                               }
                       );
            }

            MainActivity activity = (MainActivity)this.context;
            if (activity.checkStoragePermission()) {
               if (fileName.equals("")) {
                  String mimeType = dataUrl.substring(0, dataUrl.indexOf(";")).substring(dataUrl.indexOf(":") + 1);
                  String extension = MimeTypeMap.getSingleton()//get extension from mime type
                       .getExtensionFromMimeType(mimeType);
                  if (extension == null) {
                     AppUtils.showToast(this.context, invalidNameMessage);
                     return;
                  }
                  StringBuilder stringBuilder = new StringBuilder();
                  // Generate a unique string for the file name
                  Random random = new Random();
                  StringBuilder stringBuilder2 = new StringBuilder(4);
                  int i = 0;
                  while (i < 4) {
                      stringBuilder2.append(randomChars.charAt(random.nextInt(36)));
                      i++;
                  }
                  fileName = stringBuilder.append(namePrefix + stringBuilder2).append(".").append(extension).toString();
               }
               if (fileName.contains(".")) {
                  if (dataUrl.contains(",")) {
                     try {
                        dataUrl = dataUrl.substring(dataUrl.indexOf(",") + 1);
                     } catch (OutOfMemoryError e) {
                        AppUtils.showToast(this.context, outOfMemoryMessage);
                        return;
                     }
                  }
                  File localDir = new File(directoryPath);
                  if (!localDir.exists()) {
                     localDir.mkdirs();
                  }

                  if (!isPlainFileName(fileName)) {
                     AppUtils.showToast(this.context, invalidNameMessage);
                     return;
                  }
                  String localPath = targetPrefix + fileName;
                  // Writes the stripped payload to targetPrefix plus the checked name, then
                  // applies the same suffix rename as above.
                  AppConfig.writeDataUrl(dataUrl, localPath);
                  if (localPath.endsWith(renameSuffix)) {
                     new FileUtil(this.context);
                     String newName = localPath.replace(renameSuffix, "." + FileUtil.getExtension(new File(localPath)));
                     new File(localPath).renameTo(new File(newName));
                     localPath = newName;
                  }

                  AppUtils.showToast(this.context, String.format(this.context.getString(R.string.ar), localPath));
                  FileOps.scanFile(this.context, new File(localPath));
               } else {//invalid file name
                  AppUtils.showToast(this.context, invalidNameMessage);
               }
            }
         } catch (Exception e) {
            // Any Exception in this branch, such as a failed cast or a bad index while naming,
            // ends in the generic error toast.
            AppUtils.showToast(this.context, errorMessage);
         }
      }

   }

   /**
    * True only for a bare name. For example, report.pdf passes, while dir/x.pdf, ../x.pdf, . and
    * .. fail.
    */
   private static boolean isPlainFileName(String name) {
      return name.equals(new File(name).getName()) && !name.equals(".") && !name.equals("..");
   }

   /**
    * Stores the arguments without checks. A null fileName or dataUrl makes run() throw inside its
    * try, which shows the error toast.
    */
   public DownloadTask(Context context, String fileName, String dataUrl, int mode) {
      this.mode = mode;
      this.context = context;
      this.fileName = fileName;
      this.dataUrl = dataUrl;
   }
}
