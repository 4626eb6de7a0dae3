/*
 * Shares text, links and images through Android share intents. shareWithLink first resolves the
 * link with createShortLink. shareWithImageUrl then copies or downloads the image into the app's
 * external share directory through loadImageUri. shareToApp finally opens a web sharer, renders a
 * text-and-QR image with createTextImage, or calls sendIntent, which hands off to startChooser.
 * Answers that may arrive on other threads are posted to the main handler before an activity is
 * started, and every file is exposed through the FileProvider authority built in toUri.
 */
package com.seldalia.nativesdk.lib;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.net.Uri;
import android.os.Build;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.Base64;

import androidx.annotation.Nullable;
import androidx.core.content.FileProvider;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.seldalia.nativesdk.DrawableIds;
import com.seldalia.nativesdk.ResourceIds;
import com.seldalia.nativesdk.interfaces.ShareDataCallback;
import com.seldalia.nativesdk.utils.SdkUtils;
import com.seldalia.nativesdk.utils.MapParams;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.FormBody;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;

/**
 * 分享、文字图片与二维码生成、文件拷贝与 Intent 启动（依赖 {@link HttpHelper}、FileProvider、ZXing）。
 */
public final class ShareHelper {

    /**
     * Keys are the toApp values that sendIntent understands; values are the package names used to
     * target the intent and to check whether the app is installed.
     */
    @SuppressWarnings("serial")
    public static final HashMap<String, String> sharePackages = new HashMap<String, String>() {
        {
            put("facebook", "com.facebook.katana");
            put("whatsapp", "com.whatsapp");
            put("messenger", "com.facebook.orca");
            put("instagram", "com.instagram.android");
        }
    };

    /**
     * @param imgUrl 封面图。
     * @param url    需分享的连接地址。
     * @param toApp  分享到某个 APP，支持 {@link #sharePackages} 中的 key（如 whatsapp）。
     * @param desc   文字描述。
     */
    public static void shareWithLink(final Context context, final String desc, final String imgUrl, final String url, final String toApp) {
        if (!TextUtils.isEmpty(url)) {
            // For http links createShortLink answers synchronously, but for deep links it answers
            // from the HTTP callback, so the next step is always posted to the main thread.
            ShareHelper.createShortLink(context, url, (code, data) -> SdkUtils.getMainHandler().post(() -> shareWithImageUrl(context, desc, imgUrl, data, toApp)));
        } else {
            shareWithImageUrl(context, desc, imgUrl, null, toApp);

        }
    }

    public static Uri toUri(Context context, File file) {
        if (file == null) return null;
        // The authority is the package name plus ".fp", which must match the app's FileProvider,
        // and the file must lie inside one of its configured paths; a null file gives a null uri,
        // which startChooser treats as a text-only share.
        return FileProvider.getUriForFile(context, context.getPackageName() + ".fp", file);
    }

    @Nullable
    public static File copyStreamToFile(@Nullable InputStream stream, File targetFile) {
        if (stream == null) {
            return null;
        }
        byte[] buffer = new byte[8192];

        try (FileOutputStream outputStream = new FileOutputStream(targetFile)) {
            int length;
            while ((length = stream.read(buffer)) > -1) {
                outputStream.write(buffer, 0, length);
            }
            outputStream.flush();
            return targetFile;
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * URL / 本地路径 → 图片扩展名。
     */
    public static String getImageExtension(String url) {
        // These are substring matches anywhere in the string, tried in the order png, jpeg, gif,
        // so "a.png?x.gif" gives ".png" and "a.webp" falls through to ".jpg".
        if (url.contains(".png")) {
            return ".png";
        }
        if (url.contains(".jpeg")) {
            return ".jpeg";
        }
        if (url.contains(".gif")) {
            return ".gif";
        }
        return ".jpg";
    }

    public static String joinText(final String desc, final String url) {
        // Example: desc "Hi" and url "u" give "Hi\nu"; an empty desc gives "u"; an empty url
        // returns desc unchanged, even when it is null.
        return TextUtils.isEmpty(url) ? desc : ((TextUtils.isEmpty(desc) ? "" : desc + "\n") + url);
    }

    public static void startChooser(Context context, Intent shareIntent, Uri uri) {
        Intent chooser = null;
        if (uri != null) {
            shareIntent.putExtra(Intent.EXTRA_STREAM, uri);
            shareIntent.setType("image/*");
            chooser = Intent.createChooser(shareIntent, null);
            List<ResolveInfo> infos = context.getPackageManager().queryIntentActivities(chooser, PackageManager.MATCH_DEFAULT_ONLY);
            // Read and write permission on the content uri goes to every package returned for the
            // chooser intent, so a receiver can open the attached file.
            for (ResolveInfo info : infos) {
                context.grantUriPermission(info.activityInfo.packageName, uri, Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            }
        }
        // Without an attachment the share falls back to plain text.
        if (chooser == null) {
            shareIntent.setType("text/plain");
            chooser = Intent.createChooser(shareIntent, null);
        }
        // Starting an activity from a non-Activity context requires FLAG_ACTIVITY_NEW_TASK.
        if (!(context instanceof Activity)) {
            chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(chooser);
    }

    /**
     * 将 Bitmap 作为图片附件分享。
     *
     * @param context 上下文
     * @param bitmap  图片
     * @param desc    文字描述
     * @param ext     目标图片格式后缀（jpeg/png/webp）
     */
    public static void shareBitmap(final Context context, final Bitmap bitmap, final String desc, final String ext) {
        Uri uri = null;
        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.putExtra(Intent.EXTRA_SUBJECT, context.getString(ResourceIds.shareSubject));
        // The description is also sent under the extra keys "Kdescription" and "sms_body" besides
        // EXTRA_TEXT.
        shareIntent.putExtra("Kdescription", desc);
        shareIntent.putExtra(Intent.EXTRA_TEXT, desc);
        shareIntent.putExtra("sms_body", desc);
        shareIntent.putExtra(Intent.EXTRA_TEXT, desc);

        shareIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        // A null bitmap or any failure while writing leaves uri null, and only the text is shared;
        // the name is the shareFileName string plus ext, so ext "png" gives "<name>.png" saved as
        // PNG.
        if (bitmap != null) {
            try {
                String filename = String.format("%s.%s", context.getString(ResourceIds.shareFileName), ext);
                File file = createShareFile(context, filename);
                saveBitmap(bitmap, file, getCompressFormat(ext));
                uri = toUri(context, file);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        startChooser(context, shareIntent, uri);
    }

    public static void createShortLink(Context context, String url, ShareDataCallback callback) {
        // A link that already starts with "http" is returned unchanged; anything else is wrapped
        // in a deep link under the deepLinkDomain resource. The callback code is always 0,
        // whatever the outcome.
        if (!TextUtils.isEmpty(url) && url.startsWith("http")) {
            callback.onResult(0, url);
            return;
        }

        String shortLinkApi = context.getString(ResourceIds.shortLinkApi);
        String dlDomain = context.getString(ResourceIds.deepLinkDomain);
        String prefix = "";
        String query = "";
        if (!TextUtils.isEmpty(url)) {
            // Example: url "x" gives prefix = deepLinkPrefix + base64("x") and longLink = domain +
            // "/?_dl=pp&_p=" + prefix; a null or empty url gives just domain + "/", returned below
            // without any request.
            prefix = context.getString(ResourceIds.deepLinkPrefix) + SdkUtils.base64Encode(url);
            query = "?_dl=pp&_p=" + prefix;
        }
        String longLink = dlDomain + "/" + query;

        if (TextUtils.isEmpty(prefix)) {
            callback.onResult(0, longLink);
            return;
        }

        HashMap<String, String> params = new HashMap<>();
        params.put("p", prefix);
        // Only a reply with code 0 and a non-empty key yields domain + "/" + key; a failed request
        // or any other reply falls back to the long link.
        HttpHelper.HttpCallback httpCallback = (success, response) -> {
            SdkUtils.logDebug("SDK short: " + response);
            if (success) {
                int code = response.optInt("code", -1);
                String key = response.optString("key", "");
                if (code == 0 && !TextUtils.isEmpty(key)) {
                    callback.onResult(0, dlDomain + "/" + key);
                    return;
                }
            }
            callback.onResult(0, longLink);
        };

        final FormBody.Builder formBuilder = new FormBody.Builder();

        // Entries with an empty name are skipped; here the form only ever carries the single field
        // p.
        for (Map.Entry<String, String> entry : params.entrySet()) {
            String name = entry.getKey();
            if (!TextUtils.isEmpty(name)) {
                formBuilder.add(name, entry.getValue());
            }
        }

        HttpHelper.post(shortLinkApi, formBuilder.build(), null, httpCallback);
    }

    /**
     * 拷贝单个文件到 share 目录。
     *
     * @param context  上下文
     * @param path     任意 URL 或本地路径
     * @param callback 查询结果 uri，不存在 uri 为 null
     */
    public static void loadImageUri(Context context, String path, UriCallback callback) {
        File loadFile = null;
        Uri uri = null;

        // 路径非空时才加载
        if (!TextUtils.isEmpty(path)) {

            // 来源是远端网址
            if (path.startsWith("http")) {
                // Naming the file by the MD5 of the URL maps the same URL to the same file, which
                // createShareFile empties before each download.
                String fileName = SdkUtils.md5HexOf(path) + ShareHelper.getImageExtension(path);
                final File downloadFile = ShareHelper.createShareFile(context, fileName);

                // 下载成功后转换为 uri
                HttpHelper.HttpCallback httpCallback = (success, response) -> {
                    // Runs from the download callback rather than on the caller's thread; a failed
                    // download reports a null uri.
                    Uri u = null;
                    if (success) {
                        u = ShareHelper.toUri(context, downloadFile);
                    }
                    callback.onUriReady(u);
                };

                if (TextUtils.isEmpty(path)) {
                    HttpHelper.notifyFailure(httpCallback, "url is empty");
                } else {
                    // HttpUrl.parse returns null for text that is not an http or https URL, and
                    // that case is reported as a failure instead of throwing.
                    HttpUrl httpUrl = HttpUrl.parse(path);
                    if (httpUrl == null) {
                        HttpHelper.notifyFailure(httpCallback, "url is invalid");
                    } else {
                        HttpUrl.Builder urlBuilder = httpUrl.newBuilder();
                        Request request = new Request.Builder()
                                .url(urlBuilder.build())
                                .addHeader("Connection", "close")
                                .build();
                        // Each download builds its own client with a 15-second connect timeout and
                        // sends "Connection: close".
                        OkHttpClient.Builder clientBuilder = new OkHttpClient.Builder();
                        clientBuilder.connectTimeout(15, TimeUnit.SECONDS);
                        clientBuilder.retryOnConnectionFailure(MapParams.getRetryOnConnectionFailure(null));
                        clientBuilder.build().newCall(request).enqueue(new FileDownloadCallback(httpCallback, downloadFile));
                    }
                }
                // The remote case ends here; its callback arrives later from the download.
                return;
            }

            // 来源是本地
            if (path.startsWith("/")) {
                // An absolute path is copied by its file name into the share directory; a missing
                // source file leaves loadFile null.
                File cFile = new File(path);
                // 检查文件存在
                if (cFile.exists()) {
                    try (InputStream inputStream = new FileInputStream(cFile);) {
                        String fileName = cFile.getName();

                        File targetFile = ShareHelper.createShareFile(context, fileName);
                        loadFile = ShareHelper.copyStreamToFile(inputStream, targetFile);
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
            // 来源是 assets
            else {
                // Any other path is read from assets, and the same relative path, subdirectories
                // included, is used inside the share directory.
                try (InputStream inputStream = context.getAssets().open(path);) {
                    loadFile = ShareHelper.copyStreamToFile(inputStream, ShareHelper.createShareFile(context, path));
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

            // 非 http 处理，若 file 存在则获取 uri
            if (loadFile != null) {
                uri = toUri(context, loadFile);
            }
        }
        // Reached only for empty, local and asset paths, so for these the callback runs
        // synchronously, with null when nothing was copied.
        callback.onUriReady(uri);
    }

    /**
     * 将 Base64 图片解码后调用系统分享。
     */
    public static void saveBase64ImageAsync(Context context, String base64String, String desc) {
        String ext = "jpeg";
        // The format is picked by substring anywhere in the string, so a header such as
        // "data:image/png;base64," selects png; with neither match it stays jpeg.
        if (base64String.contains("png")) {
            ext = "png";
        } else if (base64String.contains("webp")) {
            ext = "webp";
        }

        final String finalExt = ext;

        Runnable runnable = () -> decodeAndShareBase64(base64String, context, desc, finalExt);

        // Decoding runs on a new thread, and decodeAndShareBase64 posts the share back to the main
        // thread.
        Thread thread = new Thread(runnable);
        thread.start();
    }

    public static void createTextImage(Context context, String desc, String url, String toApp) {
        // The cast requires an Activity, and shareToApp only calls this method with one. The file
        // name is the MD5 of the joined text, so the same desc and url reuse an image already on
        // disk without redrawing it.
        Activity activity = (Activity) context;
        final String joinText = ShareHelper.joinText(desc, url);
        String filename = SdkUtils.md5HexOf(joinText) + ".png";
        File saveFile = ShareHelper.getShareFile(activity, filename);
        if (!saveFile.exists()) {
            // A QR code is drawn only when there is a url, and then it is at least 120 pixels on a
            // side.
            int qrPadding = !TextUtils.isEmpty(url) ? 120 : 0;
            // 设置文本画笔的样式
            TextPaint textPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
            textPaint.setColor(Color.RED);
            textPaint.setTextSize(24);
            StaticLayout staticLayout;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                staticLayout = StaticLayout.Builder
                        .obtain(joinText, 0, joinText.length(), textPaint, 640)
                        .setAlignment(Layout.Alignment.ALIGN_NORMAL)
                        .setLineSpacing(0f, 1.3f)
                        .setIncludePad(true)
                        .build();
            } else {
                staticLayout = new StaticLayout(joinText, textPaint, 640, Layout.Alignment.ALIGN_NORMAL, 1.3f, 0f, true);
            }
            // 二维码边长，取文字高度与 qrPadding 的较大值
            final int qrSize = Math.max(staticLayout.getHeight(), qrPadding);
            // 包含边框后宽度
            int width = staticLayout.getWidth() + 20;
            // 包含边框、上下间距及二维码后高度
            int height = staticLayout.getHeight() + 40 + qrSize;
            // Example with 90-pixel-high text and a url: qrSize = max(90, 120) = 120, width = 640
            // + 20 = 660, and height = 90 + 40 + 120 = 250.
            Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888); // 创建 ARGB_8888 画布位图
            bitmap.setHasAlpha(true);
            Canvas canvas = new Canvas(bitmap);
            // 平移绘制原点
            canvas.translate(20, 20);
            // After the translate by 20, the rounded rectangle spans -10 to width-30 and -10 to
            // height-30, which leaves a 10-pixel margin on every side; in the example it covers
            // 10..650 by 10..240 of the bitmap.
            int width_rect = width - 30;
            int height_rect = height - 30;
            Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
            RectF rectF = new RectF(-10, -10, width_rect, height_rect); //绘制圆角矩形用
            // 绘制背景
            paint.setColor(Color.WHITE);
            paint.setStyle(Paint.Style.FILL);// FILL(填充)
            // 分享内容，一个圆角矩形
            canvas.drawRoundRect(rectF, 20, 20, paint);
            // 绘制文字
            staticLayout.draw(canvas);
            // 二维码绘制
            if (!TextUtils.isEmpty(url)) {
                Bitmap bitmapLogo = BitmapFactory.decodeResource(activity.getResources(), DrawableIds.qrLogo);
                Bitmap bitmapQr = null;
                try {
                    if (!TextUtils.isEmpty(url) && qrSize >= 0) {
                        // 设置二维码参数
                        Hashtable<EncodeHintType, String> hints = new Hashtable<>();
                        //设置编码
                        hints.put(EncodeHintType.CHARACTER_SET, "UTF-8");
                        //容错等级 L、M、Q、H 其中 L 为最低, H 为最高
                        hints.put(EncodeHintType.ERROR_CORRECTION, "H");
                        //边框距
                        hints.put(EncodeHintType.MARGIN, "0");
                        QRCodeWriter qrCodeWriter = new QRCodeWriter();
                        // ZXing reads the string hint values; the matrix is requested at qrSize by
                        // qrSize, so each pixel below sits at index y * qrSize + x.
                        BitMatrix bitMatrix = qrCodeWriter.encode(url, BarcodeFormat.QR_CODE, qrSize, qrSize, hints);
                        int[] pixels = new int[qrSize * qrSize];
                        //逐个像素生成二维码图片，按行扫描
                        for (int y = 0; y < qrSize; y++) {
                            for (int x = 0; x < qrSize; x++) {
                                if (bitMatrix.get(x, y)) {
                                    pixels[y * qrSize + x] = 0xff000000;//黑色
                                } else {
                                    pixels[y * qrSize + x] = 0xffffffff;
                                }
                            }
                        }
                        //生成二维码图片的格式，使用ARGB_8888
                        bitmapQr = Bitmap.createBitmap(qrSize, qrSize, Bitmap.Config.ARGB_8888);
                        bitmapQr.setPixels(pixels, 0, qrSize, 0, 0, qrSize, qrSize);
                        if (bitmapLogo != null) {
                            bitmapQr = BitmapOverlay.overlayBitmap(bitmapQr, bitmapLogo);
                        }
                    }
                } catch (WriterException e) {
                    // An encoding failure leaves bitmapQr null, and the image is saved with the
                    // text alone.
                    e.printStackTrace();
                }
                // 分享内容底部上方高度
                final int offsetY = height_rect - qrSize;
                // 分享内容水平间隔
                int offsetX_left = 20;
                // offsetY works out to the text height plus 10, so the code starts 10 pixels below
                // the text; in the example offsetY = 220 - 120 = 100 and offsetX = (630 - 120 -
                // 20) / 2 = 245.
                final float offsetX = (float) ((width_rect - qrSize - offsetX_left) / 2.0);
                if (bitmapQr != null) {
                    canvas.drawBitmap(bitmapQr, offsetX, offsetY, null);
                }
            }
            saveFile = ShareHelper.createShareFile(activity, filename);
            // The ".png" name selects PNG, which keeps the transparent corners outside the rounded
            // rectangle.
            ShareHelper.saveBitmap(bitmap, saveFile, getCompressFormat(ShareHelper.getImageExtension(saveFile.getName())));
        }
        final Uri sUri = toUri(activity, saveFile);
        // Only the image is sent, because the empty desc and url add no text extra, and toApp
        // picks the target package; the send is posted because this method runs on a background
        // thread.
        SdkUtils.getMainHandler().post(() -> sendIntent(context, "", sUri, "", toApp));
    }

    public static void saveBitmap(Bitmap bitmap, File file, final Bitmap.CompressFormat format) {
        try (FileOutputStream stream = new FileOutputStream(file)) {
            // Compresses at quality 100; on an IOException the partial file is deleted.
            bitmap.compress(format, 100, stream);
            stream.flush();
        } catch (IOException e) {
            e.printStackTrace();
            file.delete();
        }
    }

    public static void decodeAndShareBase64(String base64String, Context context, final String desc, String ext) {
        Bitmap image = null;
        try {
            if (base64String.contains("base64,")) {
                // A data URI keeps only the text after its first comma, so
                // "data:image/png;base64,<data>" becomes "<data>".
                base64String = base64String.split(",")[1];
            }

            byte[] decodedBinaryData = Base64.decode(base64String, Base64.DEFAULT);

            image = BitmapFactory.decodeByteArray(
                    decodedBinaryData, 0, decodedBinaryData.length);

        } catch (Exception e) {
            // Invalid Base64 throws and is caught, and undecodable bytes make BitmapFactory return
            // null; either way shareBitmap gets a null bitmap and shares the text alone.
            e.printStackTrace();
        }

        final Bitmap finalImage = image;
        SdkUtils.getMainHandler().post(() -> shareBitmap(context, finalImage, desc, ext));
    }

    public static boolean isPackageInstalled(final Context context, String packageName) {
        if (TextUtils.isEmpty(packageName)) return false;

        try {
            // getApplicationInfo throws NameNotFoundException for an unknown package, which is
            // reported as false.
            ApplicationInfo applicationInfo = context.getPackageManager().getApplicationInfo(packageName, 0);
            if (applicationInfo != null) {
                return true;
            }
        } catch (PackageManager.NameNotFoundException ignored) {
        }

        return false;
    }


    public static Bitmap.CompressFormat getCompressFormat(String type) {
        // Matching is by substring, so "png", ".png" and "image/png" all select PNG; webp uses the
        // lossless constant from API 30 and the older WEBP before that; anything else is JPEG.
        Bitmap.CompressFormat format = Bitmap.CompressFormat.JPEG;
        if (type.contains("png")) {
            format = Bitmap.CompressFormat.PNG;
        } else if (type.contains("webp")) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                return Bitmap.CompressFormat.WEBP_LOSSLESS;
            }
            return Bitmap.CompressFormat.WEBP;
        }
        return format;
    }

    /**
     * 在目前的应用关联路径内产生分享用缓存档案.
     */
    public static File createShareFile(Context context, String fileName) {
        // An existing file is deleted and recreated empty, so earlier content under that name is
        // lost; a failure is only logged, and the same File is returned either way.
        boolean created = false;
        File shareFile = ShareHelper.getShareFile(context, fileName);

        try {
            // 档案不存在
            if (!shareFile.exists()) {
                File directory = shareFile.getParentFile();
                created = ((directory != null) ? directory.mkdirs() : true) && shareFile.createNewFile();
            }
            // 已存在则进行更新
            else if (shareFile.delete() && shareFile.createNewFile()) {
                created = true;
            }
        } catch (IOException e) {
            e.printStackTrace();
        }

        if (!created) {
            SdkUtils.logDebug("create file false");
        }

        return shareFile;
    }


    public static void shareToApp(Context context, String desc, Uri uri, String url, String toApp) {
        if (toApp != null) {
            // Without the Facebook app, an Activity opens the web sharer with the URL-encoded
            // link; with the app installed, or from a non-Activity context, the normal intent is
            // sent.
            if (toApp.equals("facebook") && !ShareHelper.isPackageInstalled(context, sharePackages.get("facebook"))) {
                if (context instanceof Activity) {
                    Activity activity = (Activity) context;
                    // open fb web page
                    String shareUrl = String.format("https://www.facebook.com/sharer/sharer.php?u=%s", HttpHelper.urlEncode(url));
                    activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(shareUrl)));
                    return;
                }
            }
            // open ig with text image
            else if (toApp.equals("instagram") && ((context instanceof Activity))) {
                // Instagram from an Activity with a link gets a rendered text-and-QR image built
                // off the main thread, and the loaded image uri is then unused; without a link the
                // normal intent is sent.
                if (!TextUtils.isEmpty(url)) {
                    Runnable runnable = () -> ShareHelper.createTextImage(context, desc, url, toApp);
                    Thread thread = new Thread(runnable);
                    thread.start();
                    return;
                }
            }
        }
        sendIntent(context, desc, uri, url, toApp);
    }

    /**
     * 加载图片资源后进行分享。
     *
     * @param context 上下文。
     * @param desc    文字描述。
     * @param imgUrl  图像。支持本地 assets 或远端网址。
     * @param url     底部连接。
     * @param toApp   是否分享至特定 app。
     */
    public static void shareWithImageUrl(Context context, String desc, String imgUrl, String url, String toApp) {
        if (!TextUtils.isEmpty(imgUrl)) {
            // loadImageUri may answer from the download thread, so shareToApp is posted to the
            // main thread.
            ShareHelper.loadImageUri(context, imgUrl, uri -> SdkUtils.getMainHandler().post(() -> shareToApp(context, desc, uri, url, toApp)));
        } else {
            shareToApp(context, desc, null, url, toApp);
        }
    }

    public static File getShareFile(Context context, String fileName) {
        // The path is the app's external files "share" directory plus fileName, which may contain
        // subdirectories as asset paths do.
        String directoryPath = context.getExternalFilesDir("share").getPath() + "/" + fileName;
        return new File(directoryPath);
    }

    /**
     * 自定义 Intent 分享。
     */
    public static void sendIntent(final Context context, String desc, Uri uri, String url, String toApp) {
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_SEND);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // A non-empty url is appended through joinText, so the link travels inside EXTRA_TEXT.
        if (!TextUtils.isEmpty(url)) {
            desc = ShareHelper.joinText(desc, url);
        }

        // 文字非空时才附加
        if (!TextUtils.isEmpty(desc))
            intent.putExtra(Intent.EXTRA_TEXT, desc);

        // 特定 APP 加工
        if (!TextUtils.isEmpty(toApp) && sharePackages.containsKey(toApp)) {
            // setPackage limits the intent to that one app; an unknown toApp is ignored, and any
            // app may receive the share.
            intent.setPackage(sharePackages.get(toApp));
        }

        startChooser(context, intent, uri);
    }

    public interface UriCallback {
        void onUriReady(Uri uri);
    }
}
