/*
 * Captures a view as a JPEG in a per-type report folder and fills a ScreenBean with the file's
 * path and a shareable URI, which shareImgSystem later sends to the system share sheet. Each
 * capture first prunes the folder, then takes the view's drawing cache or, when that is null,
 * draws the view onto a fresh bitmap.
 */
package com.dorritro.lib.core.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Build;
import android.util.Log;
import android.view.View;

import androidx.core.content.FileProvider;

import com.blankj.utilcode.util.ScreenUtils;
import com.elvishew.xlog.XLog;
import com.dorritro.lib.core.bean.tools.ScreenBean;
import com.dorritro.lib.core.config.FileConfig;
import com.dorritro.lib.core.tools.listener.ShareListener;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;

public class ScreenShotUtils {

  //截屏
  public static boolean shotScreen(Context context, View decorView,
      int cacheType //报告所属的类型
  ) {
    ScreenBean bean = new ScreenBean();
    // This overload discards the bean, so callers who need the path or URI pass their own.
    return shotScreen(context, decorView, cacheType, bean);
  }

  //截屏
  public static boolean shotScreen(Context context,
      View decorView,
      int cacheType,
      ScreenBean bean
  ) {


    File filePath = FileConfig.getReportFile(context, cacheType);
    try {
      // Failures here are only logged, so the capture still goes on; with these limits, a folder
      // holding more than 200 entries loses its 101 lowest-sorted ones.
      deleteFile(filePath.getAbsolutePath(), 100, 200);
    } catch (Exception e) {
      Log.w("file", "delete report error");
    }
    // Timestamp names make lexical order follow capture time, and the pruning sort relies on that.
    String fileStr = System.currentTimeMillis() + ".jpg";
    File file = new File(filePath, fileStr);

    decorView.setDrawingCacheEnabled(true);
    decorView.buildDrawingCache();
    Bitmap bmp = decorView.getDrawingCache();
    if (null == bmp) {
      bmp = getViewBitmap(decorView);
    }

    try {
      FileOutputStream fos = new FileOutputStream(file);
      // JPEG quality is 80 out of 100; this result is what the method returns, yet the bean is
      // filled even when it is false.
      boolean isOk = bmp.compress(Bitmap.CompressFormat.JPEG, 80, fos);
      fos.flush();
      fos.close();
      Uri uri;
      // From API 24, file URIs cannot be passed to other apps, so sharing uses a FileProvider
      // whose authority is the package name plus ".fileprovider".
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
        uri = FileProvider.getUriForFile(
            context,
            context.getApplicationContext().getPackageName() + ".fileprovider",
            file
        );
      } else {
        uri = Uri.fromFile(file);
      }
      // The media scanner reads file URIs only, so it gets the file's own, not the provider's.
      context.getApplicationContext().sendBroadcast(
          new Intent(
              Intent.ACTION_MEDIA_SCANNER_SCAN_FILE,
              Uri.fromFile(file)
          )
      );
      bean.setFileUri(uri);
      bean.setPath(file.getAbsolutePath());
      return isOk;
    } catch (Exception e) {
      // Any failure returns false and leaves the bean unchanged.
      XLog.e("截图出错:" + e.getMessage());
    }
    return false;
  }

  private static Bitmap getViewBitmap(View v) {
    Bitmap screenshot;
    // Falls back from the laid-out size to the measured size, then to full screen width by twice
    // the screen height, so a view that has not been laid out still gets a canvas.
    if (v.getWidth() > 0 && v.getHeight() > 0) {
      screenshot = Bitmap.createBitmap(v.getWidth(), v.getHeight(), Bitmap.Config.ARGB_8888);
    } else if (v.getMeasuredWidth() > 0 && v.getMeasuredHeight() > 0) {
      screenshot = Bitmap.createBitmap(v.getMeasuredWidth(), v.getMeasuredHeight(), Bitmap.Config.ARGB_8888);
    } else {
      screenshot = Bitmap.createBitmap(ScreenUtils.getScreenWidth(), ScreenUtils.getScreenHeight() * 2, Bitmap.Config.ARGB_8888);
    }
    Canvas c = new Canvas(screenshot);
    v.draw(c);
    return screenshot;
  }

  /**
   * Only when there are more than maxNum entries, it sorts them by path and deletes indexes 0
   * through deletNum, which is deletNum + 1 entries; a path that is not a directory is skipped.
   */
  private static void deleteFile(String dirPath, long deletNum, long maxNum) {
    File file = new File(dirPath);//创建文件(夹)路径
    if (!file.isDirectory()) {//非文件夹状态
      return;
    }
    File[] files = file.listFiles();//文件路径存入数组中

    if (files.length > maxNum) {
      Arrays.sort(files);//对数组内文件进行从小到大排序
      for (int i = 0; i < files.length; i++) {
        files[i].delete();
        if (i >= deletNum) break;
      }
    }
  }

  public static void shareImgSystem(ScreenBean bean, Activity activity, ShareListener listener) {
    try {
      Intent shareIntent = new Intent();
      shareIntent.setAction(Intent.ACTION_SEND);
      shareIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
      shareIntent.putExtra(Intent.EXTRA_STREAM, bean.getFileUri());
      shareIntent.setType("image/*");
      activity.startActivity(shareIntent);
    } catch (Exception e) {
      Log.e("123", "share error:" + e.getMessage());
      // Any failure, such as no app handling ACTION_SEND, is passed to the listener with code
      // -500.
      listener.onError(-500, new Throwable(e.getMessage()));
    }
  }

}
