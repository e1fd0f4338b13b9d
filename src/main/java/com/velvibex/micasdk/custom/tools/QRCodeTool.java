/*
 * Builds QR code bitmaps with ZXing and can paint a scaled icon over the centre of one.
 * createQRImage encodes text into a BitMatrix and copies it pixel by pixel into an RGB_565 bitmap,
 * and addIconInCenter draws an icon over a copy of such a bitmap. Both return null on bad input or
 * a caught exception, and the class keeps no state beyond its single lazily created instance.
 */
package com.velvibex.micasdk.custom.tools;

import android.graphics.Bitmap;
import android.graphics.Canvas;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel;

import java.util.HashMap;
import java.util.Map;

/**
 * 生成二维码用的工具类
 */
public class QRCodeTool {
    public static QRCodeTool getInstance(){
        return SingleHolder.INSTANCE;
    }

    //私有构造方法
    private QRCodeTool(){

    }

    //创建二维码
    public Bitmap createQRImage(String qrStentString, int imgExpectWidthPx, int imgExpectHeightPX,
                                int borderSpacePx, ErrorCorrectionLevel level, int blackColor, int whiteColor) {
        // 检查参数
        if (qrStentString == null || qrStentString.isEmpty()
                || qrStentString.replace(" ", "").isEmpty()
                || imgExpectWidthPx <= 0 || imgExpectHeightPX <= 0) {
            // Text that is null, empty or made only of spaces, or a width or height of zero or
            // less, yields null before any encoding.
            return null;
        }

        try {
            // 编码设置
            Map<EncodeHintType, String> hintsMap = new HashMap<>();
            hintsMap.put(EncodeHintType.CHARACTER_SET, "utf-8");// 编码
            // A border of zero or less becomes a margin of 0, and a null level falls back to Q.
            hintsMap.put(EncodeHintType.MARGIN, borderSpacePx > 0 ? String.valueOf(borderSpacePx) : "0");// 边框距离
            hintsMap.put(EncodeHintType.ERROR_CORRECTION, (level != null ? level : ErrorCorrectionLevel.Q).name());// 纠错等级
            // 二维码矩阵数据生成
            QRCodeWriter writer = new QRCodeWriter();
            BitMatrix matrixData = writer.encode(qrStentString, BarcodeFormat.QR_CODE, imgExpectWidthPx, imgExpectHeightPX, hintsMap);
            // 生成二维码信息
            int[] pixArr = new int[imgExpectWidthPx * imgExpectHeightPX];// 用于生成图片的像素矩阵
            for(int row = 0; row < imgExpectWidthPx; row++){
                for (int col = 0; col < imgExpectHeightPX; col++){
                    // The outer loop walks x and the inner loop walks y, and pixels are stored row
                    // by row: with width 200, matrix point x=3, y=2 lands at index 2*200+3=403.
                    pixArr[col * imgExpectWidthPx + row] = matrixData.get(row, col) ?
                            blackColor : whiteColor;// 根据矩阵数据生成二维码
                }
            }
            //返回二维码位图
            return Bitmap.createBitmap(pixArr, 0, imgExpectWidthPx, imgExpectWidthPx, imgExpectHeightPX, Bitmap.Config.RGB_565);
        } catch (Exception e) {
            e.printStackTrace();
        }
        //返回失败结果
        return null;
    }

    //创建带中间图标的二维码
    public Bitmap addIconInCenter(Bitmap qrCodeBitmap, Bitmap iconBitmap, float widthPercent){
        //空值处理
        if(qrCodeBitmap == null){
            return null;
        } else if (iconBitmap == null) {
            return qrCodeBitmap;
        }
        //比例检查, 暂时中间位置的图标在左右都不能超过二维码宽度的30%位置
        float iconPercent = (widthPercent <= 0 || widthPercent >= 0.3f) ? 0.2f : widthPercent;

        //取对象值
        int qrCodeWidth = qrCodeBitmap.getWidth(); //二维码宽
        int qrCodeHeight = qrCodeBitmap.getHeight(); //二维码高
        int iconWidth = iconBitmap.getWidth(); //图标宽
        int iconHeight = iconBitmap.getHeight(); //图标高

        //空尺寸处理
        if(qrCodeWidth == 0 || qrCodeHeight == 0){
            return null;
        } else if (iconWidth == 0 || iconHeight == 0) {
            return qrCodeBitmap;
        }

        //参数, 图标放大比例
        float scaledRate = (qrCodeWidth * iconPercent) / iconWidth;

        //画布
        Bitmap bitmap = Bitmap.createBitmap(qrCodeWidth, qrCodeHeight, Bitmap.Config.RGB_565);

        //画图
        try {
            // A widthPercent outside (0, 0.3) uses 0.2. The QR is copied at the origin, then
            // scaling by scaledRate about the centre sizes the icon to qrCodeWidth*iconPercent
            // wide: a 300 px QR, percent 0.2 and a 100 px icon give rate 0.6 and a 60 px icon.
            Canvas canvas = new Canvas(bitmap);

            //先画原始的二维码
            canvas.drawBitmap(qrCodeBitmap, 0, 0, null);

            //按图标放大比例缩放原始画布
            canvas.scale(scaledRate, scaledRate, qrCodeWidth / 2.0f, qrCodeHeight / 2.0f);

            //1.计算图标偏移坐标
            float offsetX = (qrCodeWidth - iconWidth) / 2.0f;
            // These offsets centre the unscaled icon, and because the scale pivots on the same
            // centre the icon stays centred, with its height scaled by the same rate.
            float offsetY = (qrCodeHeight - iconHeight) / 2.0f;

            //2.画图标
            canvas.drawBitmap(iconBitmap, offsetX, offsetY, null);

            //保存画布
            canvas.save();

            //恢复画布
            canvas.restore();

        } catch (Exception e) {
            e.getStackTrace();
            return null;
        }

        //返回
        return bitmap;
    }

    //静态嵌套类
    private static class SingleHolder{
        /**
         * The JVM creates INSTANCE when SingleHolder is first used, which happens on the first
         * getInstance() call.
         */
        private static final QRCodeTool INSTANCE = new QRCodeTool();
    }

}
