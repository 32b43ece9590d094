/*
 * Renders a slideshow as a run of 480x320 frames: each listed photo is cropped to a 530-pixel
 * square, panned from a random corner, then cross-faded into the next, with an overlay bitmap
 * drawn over every frame. createBitmap sizes the run with initDatas, then calls saveBit until it
 * reports the end. Each saveBit call advances a state machine kept in instance fields by at most
 * one frame. A frame goes to OnGetBitmapListener when one is set, otherwise to a numbered JPEG in
 * framesDir. index and count are never reset, so they carry over between runs on one instance.
 */
package com.bravolio.tools;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Environment;
import android.util.Log;
import android.widget.Toast;

import com.bravolio.R;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.List;

/**
 * 说明：生成动画图片
 */
public class CreateAnimationImages {

    /**
     * Quality levels for videoQScale; compressBitmap turns LOW, MEDIUM and HIGHT into 200, 300 and
     * 500 for the loader call, and any other value into 0.
     */
    public static final int LOW = 0;
    public static final int MEDIUM = 1;
    public static final int HIGHT = 2;

    public static String SDCarePath = Environment.getExternalStorageDirectory().toString();

    private String framesDir = DettolConst.SDCarePath + "video/" + "tmep";

    private String fileName;

    Bitmap photo;
    Bitmap photo2;

    int lastX;
    int lastY;
    int screenHeight;
    int screenWidth;

    // 图片总数目
    private int MaxNum = 450;
    // 总数目计数器
    private int count = 0;

    /**
     * Top-left corner of the current photo on the frame canvas; both go negative because the
     * 530-pixel photo is larger than the frame.
     */
    private float x = 0;
    private float y = 0;
    // 当前动画透明度
    private int alpha = 255;

    private int index;

    private int bitNumIndex = 0;

    // 每张图片总数
    private int perImageCount = 0;
    // 每张图片移动的数目
    private int perImageMoveCount = 0;
    // 每张图片淡化的数目
    private int perImageAlphaCount = 0;

    private final int LEFT_TOP = 0;
    private final int RIGHT_TOP = 1;
    private final int LEFT_BOTTOM = 2;
    private final int RIGHT_BOTTOM = 3;
    private int state = LEFT_TOP;

    OnGetBitmapListener onGetBitmapListener;
    OnGetBitmapCountListener onGetBitmapCountListener;


    Context context;

    /**
     * Overlay scaled to exactly the frame size in the constructor and drawn last, at 0,0, on every
     * frame.
     */
    Bitmap logoBitmap = null;

    int width = 480;
    int height = 320;

    /**
     * Side of the square every photo is cropped to. It exceeds the frame by 530 - 480 = 50 pixels
     * across and 530 - 320 = 210 down, which is the room the pan moves through.
     */
    int maxSize = 530;

    Bitmap bm;
    Bitmap ic_launcher;

    float currentX = 0;
    float currentY = 0;
    int LAYER_FLAGS = Canvas.MATRIX_SAVE_FLAG | Canvas.CLIP_SAVE_FLAG | Canvas.HAS_ALPHA_LAYER_SAVE_FLAG | Canvas.FULL_COLOR_LAYER_SAVE_FLAG | Canvas.CLIP_TO_LAYER_SAVE_FLAG;
    int videoQScale = 0;
    int seconds = 0;
    // 临时图片1
    Bitmap currentBitmap = null;

    // 临时图片2
    Bitmap nextBitmap = null;
    // 记录当前图片已移动的帧数（从0开始）
    int imageCount = 0;

    // 记录当前动画淡化是第几图（从0开始）
    int imageAlphaCount = 0;

    // X轴、Y轴速度
    float speedX = 0;
    float speedY = 0;
    // 每帧透明度递减量
    int speedA = 0;

    // 记录 下一张图片的 X、Y轴位置
    float nextX = 0;
    float nextY = 0;

    // 是否需要更换图片
    boolean isChangeImage = true;

    // 是否是 移动还是淡化，默认为移动
    boolean isMoveOrAlpha = true;

    public CreateAnimationImages(Context context, int videoQScale) {
        this.context = context;
        logoBitmap = BitmapFactory.decodeResource(context.getResources(),
                R.drawable.frame_video);

        logoBitmap = Bitmap.createScaledBitmap(logoBitmap, width, height, true);
        this.videoQScale = videoQScale;

    }

    /**
     * 保存图片
     *
     * @param path
     * @param bm
     */
    public void saveBitmap(String path, Bitmap bm) {
        // Writes bm as JPEG at quality 100, overwriting whatever was at path; a path that cannot be
        // opened for writing leaves the frame unwritten.
        File f = new File(path);

        try {
            f.createNewFile();
        } catch (IOException e) {
        }

        // write the bytes in file
        FileOutputStream fOut = null;
        try {

            fOut = new FileOutputStream(f);

        } catch (FileNotFoundException e) {

            e.printStackTrace();
            return;
        }
        bm.compress(Bitmap.CompressFormat.JPEG, 100, fOut);
        try {

            fOut.flush();
        } catch (IOException e) {

            e.printStackTrace();
        }
        try {

            fOut.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * 首先获取 即将生成的 图片总数
     *
     * @param bitList 图片路径列表
     * @param path    图片保存目录
     */
    public void createBitmap(List<String> bitList, String path) {
        this.framesDir = path;

        // Must precede saveBit: RadomOrition divides by perImageAlphaCount, which stays 0 until
        // initDatas sets it, and the frame cap MaxNum also comes from there.
        initDatas(bitList);
        // Counts saveBit calls, not frames, and shadows the field of the same name; calls that
        // switch phase save no frame, so onGetCount sees more than were written.
        int count = 0;
        while (true) {
            boolean isEnd = saveBit(bitList);
            count++;
            if (isEnd) {
                break;
            } else {
                if (onGetBitmapCountListener != null) {
                    onGetBitmapCountListener.onGetCount(count);
                }
            }
        }
    }

    /**
     * 获取bitmap总数及其他信息
     */
    public void initDatas(List<String> bitList) {
        // Each image gets 150 frames. For 3 images, seconds = 15 and MaxNum = 450, so perImageCount
        // = 150, split into 100 move and 50 fade. An empty list makes perImageCount divide by
        // zero.
        seconds = bitList.size() * 5;
        MaxNum = seconds * 30;
        perImageCount = MaxNum / bitList.size();
        // 每张图片移动总数分配 2/3；渐变分配 1/3
        perImageMoveCount = perImageCount * 2 / 3;
        perImageAlphaCount = perImageCount - perImageMoveCount;
    }

    /**
     * @return the seconds
     */
    public int getSeconds() {
        return seconds;
    }

    // 保存图片
    public boolean saveBit(List<String> bitList) {
        boolean isEnd = false;
        // count advances only for emitted frames, so frames numbered 0 through MaxNum can pass
        // this check.
        if (index < bitList.size() && count <= MaxNum) {
            // Zero-pads count to four digits so names sort in frame order: 7 gives img_0007.jpg,
            // 42 gives img_0042.jpg, 123 gives img_0123.jpg, and from 1000 the number is used as
            // is.
            if (count < 10) {
                fileName = "img_000" + count + ".jpg";
            } else if (count >= 10 && count < 100) {
                fileName = "img_00" + count + ".jpg";
            } else if (count >= 100 && count < 1000) {
                fileName = "img_0" + count + ".jpg";
            } else {
                fileName = "img_" + count + ".jpg";
            }
            Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.RGB_565);
            Canvas canvas = new Canvas(bitmap);

            // 第一张图片特殊处理
            if (isChangeImage) {
                currentBitmap = compressBitmap(bitList.get(index));
                // isChangeImage is true only on the very first call, so only the first photo gets
                // its start here; later photos take the position computed when they were
                // preloaded.
                float[] start = RadomOrition(currentBitmap);
                x = start[0];
                y = start[1];
            }


            if (!isMoveOrAlpha) {

                // 如果是淡化效果
                if (imageAlphaCount > perImageAlphaCount) {
                    // 如果 淡化结束，则进入 下一张
                    index++;
                    // Hands the preloaded image over. After the last image, nextBitmap is null and
                    // index equals the list size, so the next call ends the run. This call draws
                    // and emits nothing.
                    currentBitmap = nextBitmap;
                    currentBitmap.getWidth();
                    currentBitmap.getHeight();
                    x = nextX;
                    y = nextY;
                    isChangeImage = false;
                    isMoveOrAlpha = true;
                    nextBitmap = null;
                    imageCount = 0;
                    alpha = 255;
                } else {
                    // True on the first fade call of a photo, and on every fade call of the last
                    // photo, since no successor is ever loaded for it.
                    if (nextBitmap == null) {

                        if (index + 1 < bitList.size()) {
                            nextBitmap = compressBitmap(bitList.get(index + 1));
                            // Runs while index still points at the current photo, so the second
                            // photo also gets perCount = perImageCount. It overwrites speedX and
                            // speedY, but the current photo does not move during the fade, so the
                            // new values only drive the next photo's pan.
                            float[] start = RadomOrition(nextBitmap);
                            nextX = start[0];
                            nextY = start[1];
                        }
                        if (onGetBitmapListener != null) {
                            onGetBitmapListener.onGetBitmap(bitmap, false);
                        }
                    }
                    // The current image, at x, y, fades out over the next one at nextX, nextY.
                    drawAlpha(canvas, x, y, nextX, nextY, currentBitmap, nextBitmap, alpha);
                    // Applied after drawing, so the first fade frame is at full opacity. With
                    // speedA 5, fade frames draw 255, 250 and so on down to 5: 51 frames for
                    // imageAlphaCount 0 through 50.
                    alpha -= speedA;

                    imageAlphaCount++;
                    count++;
                    isChangeImage = false;

                    if (onGetBitmapListener != null) {
                        onGetBitmapListener.onGetBitmap(bitmap, true);
                    } else {
                        saveImage(fileName,
                                bitmap);
                    }
                }

            } else {
                // 不需要更换图
                isChangeImage = false;

                // Draws at the current position before the step at the end of this branch, so the
                // first frame shows the start corner.
                drawMove(canvas, x, y, currentBitmap);
                // With perImageMoveCount 100, frames are emitted for imageCount 0 through 99; the
                // call with imageCount 100 still draws but is passed with false, neither saved nor
                // counted, and only switches to the fade.
                boolean isEnough = imageCount > (perImageMoveCount - 1);

                // 已经移动完毕
                if (isEnough) {
                    // 切换为 淡化效果
                    isMoveOrAlpha = false;
                    // 此时动画计数器置 0
                    imageAlphaCount = 0;
                    if (onGetBitmapListener != null) {
                        onGetBitmapListener.onGetBitmap(bitmap, false);
                    }


                } else {
                    imageCount++;
                    count++;

                    if (onGetBitmapListener != null) {
                        onGetBitmapListener.onGetBitmap(bitmap, true);
                    } else {
                        saveImage(fileName,
                                bitmap);
                    }
                }
                // 位移一个单位
                x += speedX;
                y += speedY;

            }

        } else {
            // 结束
            isEnd = true;
            if (onGetBitmapListener != null) {
                onGetBitmapListener.onEnd();
            }

        }

        return isEnd;
    }


    /**
     * Picks a random start corner for the square photo b, sets speedX, speedY and speedA, and
     * returns the start x, y; each start puts two photo edges on two frame edges.
     */
    public float[] RadomOrition(Bitmap b) {
        float[] xy = new float[2];
        float x0 = 0;
        float y0 = 0;
        int w = b.getWidth();
        int h = b.getHeight();
        // 判断是否已经生成第一张图片
        int perCount = index == 0 ? perImageCount : perImageMoveCount;
        state = (int) (Math.random() * 4);
        switch (state) {
            case LEFT_TOP:
                // 左上角位置
                x0 = 0;
                // y0 = 320 - 530 = -210 lines the photo's bottom up with the frame's and x0 = 0
                // its left edge; the speeds then move it left and down, by the full slack after
                // 100 steps.
                y0 = height - h;
                // The division is in floats: with perCount 100, (530 - 480) / 100 = 0.5 and (530 -
                // 320) / 100 = 2.1 pixels a frame.
                speedX = -(maxSize - width) * 1.0f / perCount;
                speedY = (maxSize - height) * 1.0f / perCount;
                break;
            case RIGHT_TOP:
                // 右上角位置
                x0 = width - w;
                y0 = height - h;
                speedX = (maxSize - width) * 1.0f / perCount;
                speedY = (maxSize - height) * 1.0f / perCount;
                break;
            case LEFT_BOTTOM:
                // 左下角位置
                x0 = 0;
                y0 = 0;
                speedX = -(maxSize - width) * 1.0f / perCount;
                speedY = -(maxSize - height) * 1.0f / perCount;
                break;
            case RIGHT_BOTTOM:
                // 右下角位置
                x0 = width - w;
                y0 = 0;
                speedX = (maxSize - width) * 1.0f / perCount;
                speedY = -(maxSize - height) * 1.0f / perCount;
                break;
        }

        // Integer division: 255 / 50 = 5. It throws ArithmeticException while perImageAlphaCount
        // is 0, that is, before initDatas has run.
        speedA = 255 / perImageAlphaCount;

        Log.e("", "speedX=" + speedX + ",speedY=" + speedY);
        xy[0] = x0;
        xy[1] = y0;

        return xy;

    }


    /**
     * Loads the image at path, scales it so its shorter side is 530 with the aspect ratio kept,
     * then crops it to a 530 by 530 square from the top-left.
     */
    public Bitmap compressBitmap(String path) {
        int value = 0;
        if (videoQScale == LOW) {
            value = 200;
        } else if (videoQScale == MEDIUM) {
            value = 300;
        } else if (videoQScale == HIGHT) {
            value = 500;
        }
        Bitmap b = DettolConstFunction.getBitmap(path, context, value);

        int w = b.getWidth();
        int h = b.getHeight();

        Bitmap newBitmap = null;
        // Integer arithmetic: an 800 by 600 source becomes 530 * 800 / 600 = 706 by 530.
        if (w > h) {
            newBitmap = Bitmap.createScaledBitmap(b, maxSize * w / h, maxSize,
                    true);
        } else if (w < h) {
            newBitmap = Bitmap.createScaledBitmap(b, maxSize,
                    maxSize * h / w, true);
        } else {
            newBitmap = Bitmap.createScaledBitmap(b, maxSize,
                    maxSize, true);
        }

        b = null;
        // The square keeps the left part of a wide image and the top part of a tall one; anything
        // past 530 pixels is cut off.
        Bitmap b0 = Bitmap.createBitmap(maxSize, maxSize, Bitmap.Config.RGB_565);
        Canvas canvas = new Canvas(b0);
        canvas.drawBitmap(newBitmap, 0, 0, new Paint());

        return b0;
    }


    public void drawLogo(Canvas canvas) {
        Paint paint = new Paint();

        if (logoBitmap != null) {
            canvas.drawBitmap(logoBitmap, 0, 0, paint);
        }
    }


    public void drawMove(Canvas canvas, float x, float y, Bitmap b) {
        Paint paint = new Paint();

        canvas.drawBitmap(b, x, y, paint);

        drawLogo(canvas);
    }

    /**
     * b at oldx, oldy is the outgoing photo and b1 at x, y the incoming one; b1 is drawn first at
     * 255 - alpha, then b at alpha on top, so at 255 only b shows.
     */
    public void drawAlpha(Canvas canvas, float oldx, float oldy, float x, float y, Bitmap b, Bitmap b1, int alpha) {
        if (b1 != null) {
            Paint paint1 = new Paint();

            paint1.setAlpha(255 - alpha);
            canvas.drawBitmap(b1, x, y, paint1);
        }

        Paint paint0 = new Paint();
        paint0.setAlpha(alpha);

        canvas.drawBitmap(b, oldx, oldy, paint0);

        drawLogo(canvas);

    }

    /**
     * @return the onGetBitmapListener
     */
    public OnGetBitmapListener getOnGetBitmapListener() {
        return onGetBitmapListener;
    }

    /**
     * @param onGetBitmapListener the onGetBitmapListener to set
     */
    public void setOnGetBitmapListener(OnGetBitmapListener onGetBitmapListener) {
        this.onGetBitmapListener = onGetBitmapListener;
    }

    /**
     * Writes only while external storage is mounted; otherwise it shows a toast and the frame is
     * dropped, though count has already advanced for it.
     */
    private void saveImage(String fileName, Bitmap b) {
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            File file = new File(framesDir);
            if (!file.exists()) {
                file.mkdirs();
            }
            String photos_path = framesDir + "/" + fileName;
            saveBitmap(photos_path, b);
            b = null;
        } else {
            Toast.makeText(context, "没有SD卡", Toast.LENGTH_SHORT).show();
        }
    }


    /**
     * 生成bitmap 回调接口
     */
    public interface OnGetBitmapListener {
        /**
         * 生成图片
         *
         * @param bitmap
         */
        public void onGetBitmap(Bitmap bitmap, boolean isNeedManager);

        /**
         * Called from the end branch of saveBit. onGetBitmap receives true for frames that are
         * counted and would otherwise be saved, and false for the extra calls around phase
         * changes.
         */
        public void onEnd();
    }

    /**
     * @return the onGetBitmapCountListener
     */
    public OnGetBitmapCountListener getOnGetBitmapCountListener() {
        return onGetBitmapCountListener;
    }

    /**
     * @param onGetBitmapCountListener the onGetBitmapCountListener to set
     */
    public void setOnGetBitmapCountListener(
            OnGetBitmapCountListener onGetBitmapCountListener) {
        this.onGetBitmapCountListener = onGetBitmapCountListener;
    }


    /**
     * 生成bitmap 数量回调接口
     */
    public interface OnGetBitmapCountListener {

        public void onGetCount(int count);
    }

}
