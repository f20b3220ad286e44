/*
 * Reads, writes and deletes PNG files in the app's cache directory through one shared instance
 * whose instance methods are all synchronized. Three layouts are used. getBitmap and
 * delete(shelfno, picnum) use a subdirectory named after picnum. Both Bitmap savers write straight
 * into the cache directory as <userid>.png. The stream saver, getInputStream and delete(guid) use
 * the subdirectory named by GloableParams.cacheDir. A file is therefore found only by methods of
 * the layout that wrote it. The write queued by saveBookImage(Bitmap, String) runs on one worker
 * thread, outside the instance lock.
 */
package com.jalvivio.enjoywifi.cache;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.jalvivio.enjoywifi.gloable.GloableParams;
import com.jalvivio.enjoywifi.util.Logger;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ImageLoaclCache {
  private static ImageLoaclCache imageLocalCache;
  
  private ImageLoaclCache() {
  }

  /**
   * The first call creates the instance and stores it; later calls return that same object.
   */
  public static ImageLoaclCache getImageLoaclCache() {
    if (imageLocalCache == null)
      imageLocalCache = new ImageLoaclCache();
    return imageLocalCache;
  }
  
  /**
   * Get image from local cache
   *
   * @param shlefno
   * @param picnum
   */
  public synchronized Bitmap getBitmap(String shlefno, int picnum) {
    // Builds <cacheDir>/<picnum>/<shlefno>.png, for example picnum 3 and shlefno A1 give
    // <cacheDir>/3/A1.png. The picnum directory is created even on a read. It returns null when
    // the file is absent or cannot be decoded.
    Bitmap bm = null;
    File cacheDir = GloableParams.context.getCacheDir();
    File picDir = new File(cacheDir + File.separator + picnum);
    picDir.mkdir();
    File bmFile = new File(picDir + File.separator + shlefno + ".png");
    if (bmFile.exists()) {
      InputStream in = null;
      try {
        in = new FileInputStream(bmFile);
        bm = BitmapFactory.decodeStream(in);
      } catch (Exception e) {
        e.printStackTrace();
      } finally {
        try {
          if (in != null)
            in.close();
        } catch (IOException e) {
          e.printStackTrace();
        }
      }
    }
    return bm;
  }

  /**
   * With one worker, queued writes run one at a time in the order they were submitted.
   */
  private ExecutorService singleThread = Executors.newFixedThreadPool(1);

  /**
   * Save image to local cache on a background thread
   *
   * @param bm
   * @param userid
   */
  public synchronized File saveBookImage(final Bitmap bm, final String userid) {
    // The synchronized lock covers only the queueing, so the logged time measures submission, and
    // the returned File may not exist yet when a caller opens it.
    long stime = System.currentTimeMillis();
    // This call's file, named before the write: it exists once the queued write has run.
    final File bmFile = new File(GloableParams.context.getCacheDir() + File.separator + userid + ".png");
    singleThread.execute(new Runnable() {
      @Override
      public void run() {
        File cacheDir = GloableParams.context.getCacheDir();
        if (!cacheDir.exists())
          cacheDir.mkdir();
        if (cacheDir.exists()) {
          FileOutputStream fileOut = null;
          try {
            fileOut = new FileOutputStream(bmFile);
            // If compress fails, nothing is flushed, and the finally block still closes the
            // stream; a second close of a FileOutputStream has no effect.
            if (bm.compress(Bitmap.CompressFormat.PNG, 100, fileOut)) {

              fileOut.flush();
              fileOut.close();
            }
          } catch (Exception e) {
            e.printStackTrace();
          } finally {
            try {
              if (fileOut != null)
                fileOut.close();
            } catch (IOException e) {
              e.printStackTrace();
            }
          }
        }
      }
    });
    long etime = System.currentTimeMillis() - stime;
    Logger.i("BookImageLocal", "" + etime);
    return bmFile;
  }

  /**
   * Same write as saveBookImage(Bitmap, String), but done on the calling thread before returning.
   * It returns null only when the cache directory still does not exist after mkdir.
   */
  public synchronized File saveBookImageInMain(Bitmap bm, String userid) {
    File cacheDir = GloableParams.context.getCacheDir();
    if (!cacheDir.exists())
      cacheDir.mkdir();
    File bmFile = null;
    if (cacheDir.exists()) {
      bmFile = new File(cacheDir + File.separator + userid + ".png");
      FileOutputStream fileOut = null;
      try {
        fileOut = new FileOutputStream(bmFile);
        if (bm.compress(Bitmap.CompressFormat.PNG, 100, fileOut)) {
          fileOut.flush();
          fileOut.close();
        }
      } catch (Exception e) {
        e.printStackTrace();
      } finally {
        try {
          if (fileOut != null)
            fileOut.close();
        } catch (IOException e) {
          e.printStackTrace();
        }
      }
    }
    return bmFile;
  }

  /**
   * Save image stream to local cache
   *
   * @param stream
   * @param guid
   */
  public synchronized void saveBookImage(InputStream stream, final String guid) {
    // If the file already exists, the write is skipped, so the first complete copy stays. This
    // method never closes the stream, so closing it is left to the caller.
    File cacheDir = GloableParams.context.getCacheDir();
    File picDir = new File(cacheDir + File.separator + GloableParams.cacheDir);
    picDir.mkdir();
    File bmFile = new File(picDir + File.separator + guid + ".png");
    if (!bmFile.exists()) {
      FileOutputStream fileOut = null;
      try {
        fileOut = new FileOutputStream(bmFile);
        // The data is copied in 2048-byte chunks, and each chunk is flushed as soon as it is
        // written.
        byte[] buffer = new byte[2048];
        int len;
        while ((len = stream.read(buffer)) != -1) {
          fileOut.write(buffer, 0, len);
          fileOut.flush();
        }
      } catch (Exception e) {
        e.printStackTrace();
        // A partial copy is not kept: it would be served instead of the next complete one.
        bmFile.delete();
      } finally {
        try {
          if (fileOut != null)
            fileOut.close();
        } catch (IOException e) {
          e.printStackTrace();
        }
      }
    }
  }
  
  /**
   * Creates the cacheDir subdirectory if it is missing, even though it only deletes.
   */
  public synchronized void delete(String guid){
    File cacheDir = GloableParams.context.getCacheDir();
    File picDir = new File(cacheDir + File.separator + GloableParams.cacheDir);
    picDir.mkdir();
    File bmFile = new File(picDir + File.separator + guid+".png");
    if(bmFile.exists()){
      bmFile.delete();
    }
  }
  
  /**
   * Returns an open stream that the caller must close. It returns null when the file is absent or
   * cannot be opened.
   */
  public synchronized InputStream getInputStream(String guid){
    File cacheDir = GloableParams.context.getCacheDir();
    File picDir = new File(cacheDir + File.separator + GloableParams.cacheDir);
    picDir.mkdir();
    File bmFile = new File(picDir + File.separator + guid+".png");
    if (bmFile.exists()) {
      try{
      return new FileInputStream(bmFile);
      }catch(Exception e){
        e.printStackTrace();
      }
    }
    return null;
  }

  /**
   * Delete image from local cache
   *
   * @param shelfno
   * @param picnum
   */
  public synchronized void delete(String shelfno, int picnum) {
    // Unlike getBitmap, this does not create the picnum directory.
    File cacheDir = GloableParams.context.getCacheDir();
    File picDir = new File(cacheDir + File.separator + picnum);
    File bmFile = new File(picDir + File.separator + shelfno + ".png");
    if (bmFile.exists()) {
      bmFile.delete();
    }
  }

  /**
   * 
   * deleteAll:(delete all files)
   * 
   * @param file files
   */
  public synchronized void deleteAll(File file) {
    // Removes every file in the tree, but leaves all directories in place, including the one
    // passed in, so they end up empty. listFiles returns null for an unreadable directory, and
    // that directory is then skipped.
    if (file.isFile()) {
      file.delete();
      return;
    }
    File[] files = file.listFiles();
    if (files != null && files.length > 0) {
      for (File f : files) {
        if (f.isFile()) {
          f.delete();
        } else {
          this.deleteAll(f);
        }
      }
    }
  }
  
  /**
   * Adds up file lengths over the whole tree. f must be a directory: for a plain file, listFiles
   * returns null and the loop throws NullPointerException.
   */
  public synchronized long getFileSize(File f) throws Exception {
    long size = 0;
    File flist[] = f.listFiles();
    for (int i = 0; i < flist.length; i++) {
      if (flist[i].isDirectory()) {
        size = size + this.getFileSize(flist[i]);
      } else {
        size = size + flist[i].length();
      }
    }
    return size;
  }
}
