/*
 * Helpers that load, scale, rotate and encode Android Bitmaps from files, assets, resources and
 * byte arrays. Most loaders go through readBitmap(InputStream, int), which decodes with a sample
 * size into RGB_565 and closes the stream it was given. The file and encoding helpers catch
 * exceptions and OutOfMemoryError, log them, and return null or false instead of throwing.
 */
package tw.com.solnotec.foundation;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.widget.ImageView;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;

public class ImageTools {

    private final static String TAG = "ImageTools";

    /**
     * inJustDecodeBounds makes the decoder read only the image header, so the width is found
     * without allocating pixel memory.
     */
    public static int getImageWidth(Context context, int resourceId) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;

        BitmapFactory.decodeResource(context.getResources(), resourceId, options);
        return options.outWidth;
    }

    /**
     * The result is rotated 90 degrees with filtering, so its sides are the source's swapped; a
     * 100x50 source gives 50x100.
     */
    public static Bitmap rotateBitmap(Bitmap src, int x, int y) {

        int w = src.getWidth();
        int h = src.getHeight();

        Matrix mtx = new Matrix();
        mtx.postScale(x, y);

        mtx.setRotate(90);
        return Bitmap.createBitmap(src, 0, 0, w, h, mtx, true);

    }

    /**
     * A null bitmap yields an empty rect at the origin instead of throwing.
     */
    public static Rect getBitmapRect(Bitmap bm) {
        Rect rect = new Rect();
        if (bm == null) {
            rect.set(0, 0, 0, 0);
        } else {
            rect.set(0, 0, bm.getWidth(), bm.getHeight());
        }

        return rect;
    }

    /**
     * Decodes at full size. A file that fails to decode yields null, which clears the view; a
     * missing file is only logged and leaves the view unchanged.
     */
    public static void showImage(String fileName, ImageView view) {
        try {
            FileInputStream is = new FileInputStream(fileName);
            Bitmap bitmap = readBitmap(is, 1);
            view.setImageBitmap(bitmap);
            is.close();
        } catch (OutOfMemoryError e) {
            L.e(e);
        } catch (FileNotFoundException e) {
            L.e(e);
        } catch (IOException e) {
            L.e(e);
        } catch (Exception e) {
            L.e(e);
        }
    }


    /**
     * 讀取圖檔
     *
     * @param fileName
     * @return 有效Bitmap, 若無效為null
     */
    public static Bitmap getBitmap(String fileName) {
        return getBitmap(fileName, 1);
    }

    /**
     * 讀取圖檔指定縮圖尺寸
     *
     * @param fileName
     * @return 有效Bitmap, 若無效為null
     */
    public static Bitmap getBitmap(String fileName, int samples) {
        Bitmap bitmap = null;
        try {
            FileInputStream is = new FileInputStream(fileName);
            // samples is passed as inSampleSize; 2 halves each side, and 4 keeps one pixel in 16.
            bitmap = readBitmap(is, samples);
            is.close();
        } catch (OutOfMemoryError e) {
            L.d(TAG, "處理圖檔OutOfMemoryError: %s - %s", fileName, e.toString());
        } catch (FileNotFoundException e) {
            L.d(TAG, "處理圖檔FileNotFound: %s - %s", fileName, e.toString());
        } catch (IOException e) {
            L.d(TAG, "處理圖檔IOException: %s - %s", fileName, e.toString());
        } catch (Exception e) {
            L.d(TAG, "處理圖檔Exception: %s - %s", fileName, e.toString());
        }
        return bitmap;
    }


    /**
     * 安全的讀取圖檔.
     *
     * @param is
     * @return
     */
    public static Bitmap readBitmap(InputStream is, int inSampleSize) {
        if (is == null)
            return null;

        // RGB_565 uses 2 bytes per pixel and has no alpha, so a 1000x1000 image takes about 2 MB
        // instead of 4 MB.
        BitmapFactory.Options opt = new BitmapFactory.Options();
        opt.inPurgeable = true;
        opt.inInputShareable = true;
        opt.inSampleSize = inSampleSize;// 大於 1 產生縮圖
        opt.inPreferredConfig = Bitmap.Config.RGB_565;

        try {
            return BitmapFactory.decodeStream(is, null, opt);
        } catch (Exception e) {
            L.d(TAG, "Failed to read bitmap. %s", e.getMessage());
        } finally {
            // The finally block closes the caller's stream on every path, whether decoding
            // succeeded or failed.
            close(is);
        }

        return null;
    }

    /**
     * Writes a bitmap into file.
     *
     * @param fileName
     * @param bmp
     */
    public static boolean writeBitmap(String fileName, Bitmap bmp) {
        // PNG is lossless, so the quality value 100 has no effect. The method returns false when
        // any exception or out-of-memory error is caught.
        try {
            FileOutputStream fos = new FileOutputStream(fileName);
            bmp.compress(Bitmap.CompressFormat.PNG, 100, fos);
            fos.close();
            return true;
        } catch (OutOfMemoryError e) {
            L.d("處理圖檔OutOfMemoryError: %s", fileName);
        } catch (FileNotFoundException e) {
            L.d("處理圖檔FileNotFound: %s", fileName);
        } catch (IOException e) {
            L.d("處理圖檔IOException: %s", fileName);
        } catch (Exception e) {
            L.d("處理圖檔Exception: %s", fileName);
        }
        return false;
    }

    /**
     * Reads a bitmap from app's assets folder.
     *
     * @param assetManager
     * @param name
     * @return
     */
    public static Bitmap readBitmap(AssetManager assetManager, String name) {
        try {
            // The stream opened here is closed by readBitmap.
            return readBitmap(assetManager.open(name), 1);
        } catch (IOException e) {
            L.d("Failed to read bitmap '" + name + "' from assets"
                    + e.getMessage());
        }

        return null;
    }

    /**
     * Close an closable without exceptions...
     *
     * @param io
     */
    public static void close(Closeable io) {
        if (io != null) {
            try {
                io.close();
            } catch (IOException e) {
                L.d("Failed to close a closable..." + e.getMessage());
            }
        }
    }

    /**
     * Unlike readBitmap, this decodes at full size with the default pixel format; an asset that
     * cannot be opened returns null.
     */
    public static Bitmap getBitmapFromAsset(Context context, String strName) {
        AssetManager assetManager = context.getAssets();

        InputStream istr = null;
        Bitmap bitmap = null;
        try {
            istr = assetManager.open(strName);

            if (istr != null) {
                bitmap = BitmapFactory.decodeStream(istr);

                istr.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return bitmap;
    }

    public static Bitmap getBitmapFromDrawable(Context context, int drawableId) {
        return BitmapFactory.decodeResource(context.getResources(), drawableId);
    }

    /**
     * A null array returns null; otherwise the bytes are decoded through readBitmap with
     * sampleSize.
     */
    public static Bitmap getBitmapFromByteAry(byte[] ary, float inputWidth, float inputHeight, int sampleSize) {

        if (ary == null) return null;
        Bitmap bitmap = null;
        try {
            ByteArrayInputStream ois = new ByteArrayInputStream(ary);
            bitmap = readBitmap(ois, sampleSize);
            ois.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return bitmap;
    }

    /**
     * Encodes losslessly as PNG; an out-of-memory error gives null.
     */
    public static byte[] bitmapToByteAry(Bitmap bitmap) {

        byte[] ary = null;
        try {
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, baos);
            ary = baos.toByteArray();
        } catch (OutOfMemoryError e) {
            L.d(TAG, e);
        }
        return ary;
    }

    /**
     * JPEG has no alpha channel, so transparent pixels are lost; an out-of-memory error gives
     * null.
     */
    public static byte[] bitmapJpegToByteAry(Bitmap bitmap) {
        byte[] ary = null;
        try {
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);
            ary = baos.toByteArray();
        } catch (OutOfMemoryError e) {
            L.d(TAG, e);
        }
        return ary;
    }

    public static Bitmap scaleBitmap(Bitmap input, float inputWidth, float inputHeight) {
        if (input == null) return null;
        float outputW = input.getWidth();
        // scale uniformly so the height matches inputHeight
        float scale = inputHeight / (float) input.getHeight();

        Matrix matrix = new Matrix();
        matrix.setScale(scale, scale);
        Bitmap bitmap = null;
        try {
            // With a 200x100 input and inputHeight 50, the scale is 0.5 and the result is 100x50.
            bitmap = Bitmap.createBitmap(
                    input, 0, 0, input.getWidth(), input.getHeight(), matrix, true);
        } catch (OutOfMemoryError e) {
            L.d(TAG, "OutOfMemoryError: %s", e.getMessage());
        }
        return bitmap;
    }

    /**
     * Reads the whole file as text in 1024-char chunks; a missing file or a read error returns
     * null.
     */
    private static String readFileAsString(String filePath) {
        String fileContents = null;
        BufferedReader reader = null;

        if (!new File(filePath).exists()) {
            String msg = String.format("BitmapFileNotFound: %s", filePath);
            L.d(TAG, msg);
            return null;
        }

        try {
            StringBuffer fileData = new StringBuffer(1000);
            reader = new BufferedReader(new FileReader(filePath));
            char[] buf = new char[1024];
            int numRead = 0;
            while ((numRead = reader.read(buf)) != -1) {
                String readData = String.valueOf(buf, 0, numRead);
                fileData.append(readData);
                buf = new char[1024];
            }

            reader.close();
            fileContents = fileData.toString();
        } catch (IOException e) {
            String msg = String.format("%s", e.toString());
            L.d(TAG, msg);
        } catch (OutOfMemoryError e) {
            String msg = String.format("%s", e.toString());
            L.d(TAG, msg);
        }
        return fileContents;
    }

}
