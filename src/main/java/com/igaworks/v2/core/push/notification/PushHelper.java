/*
 * Shared helpers for building push notifications: loading bitmaps from drawable resources or a
 * URL, turning a Bundle into JSON, parsing HTML text, scaling sizes against a 720x1280 portrait
 * design, Java object serialization to and from bytes, and creating a Notification.Builder suited
 * to the API level. The methods are static and independent of each other. Most catch their own
 * exceptions and return null, false or a partial result rather than throwing.
 */
package com.igaworks.v2.core.push.notification;

import android.app.Notification;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.text.Spanned;
import android.util.TypedValue;

import io.adbrix.sdk.component.AbxLog;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInput;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONException;
import org.json.JSONObject;

public class PushHelper {

    /**
     * Reference portrait size that scaleToPx and scaleToScreen divide the real screen size by.
     */
    private static final float DESIGN_WIDTH = 720;
    private static final float DESIGN_HEIGHT = 1280;

    public static int scaleMode = 1;


    private PushHelper() {

    }


    public static Bitmap loadDrawableByName(Context context, String fileName) {

        // A null context or an empty or null file name returns null before any resource lookup.
        if(context == null) {
            return null;
        }

        InputStream is = null;
        String imgName = "";

        if (fileName == null || fileName.equals(""))
            return null;

        try {
            // 경로 내의 확장자 자르기
            imgName = fileName;
            // Only the last extension is stripped, e.g. banner.png becomes banner and a.b.png
            // becomes a.b, because drawables are looked up by name without extension.
            if (fileName.contains(".")) {
                imgName = fileName.substring(0, fileName.lastIndexOf("."));
                AbxLog.d("getImageResource file name: " + fileName + " --> " + imgName, true);
            }
            // drawable에서 리소스 아이디 가져오기
            int id = context.getResources().getIdentifier(imgName, "drawable", context.getPackageName());

            Bitmap bitmap = null;
            // getIdentifier returns 0 when no drawable has that name, which falls through to null;
            // any exception is also swallowed into null.
            if (id > 0) {
                // Bitmap 객체로 변환하기
                is = context.getResources().openRawResource(id);
                bitmap = BitmapFactory.decodeStream(is);
                if (is != null) {
                    try {
                        is.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                return bitmap;
            }
        } catch (Exception ex) {
        }
        return null;
    }


    public static JSONObject bundleToJson(Bundle b) {
        JSONObject req = new JSONObject();

        try {

            // Keys whose value is null are skipped.
            for (String key : b.keySet()) {
                Object value = b.get(key);
                // deep_link_json is expected as a String holding a JSON object and is nested as an
                // object; if the cast or parse fails the key is logged and left out. Other values
                // are copied as they are. A null bundle throws out of the method, since only
                // JSONException is caught.
                if (value != null && key.equals("deep_link_json")) {
                    try {
                        JSONObject deepLinkJson = new JSONObject((String) value);
                        req.put(key, deepLinkJson);
                    } catch (Exception e) {
                        AbxLog.d("ERROR:: Invaild deeplink Json", true);
                    }
                } else if (value != null) {
                    req.put(key, b.get(key));
                }
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
        return req;
    }

    public static Bitmap decodeResourceBitmap(Context context, int resId) {

        InputStream is = null;
        Bitmap bitmap = null;
        try {
            // Takes a resource id directly; an id of 0 or less logs a warning and returns null.
            if (resId > 0) {
                // Bitmap 객체로 변환하기
                is = context.getResources().openRawResource(resId);
                bitmap = BitmapFactory.decodeStream(is);
                if (is != null) {
                    try {
                        is.close();
                    } catch (IOException e) {
                        AbxLog.e("Exception : get image resource : " + e.getMessage(), true);
                    }
                }
                return bitmap;
            }

            AbxLog.w("ERROR : Can't get a image.. id = " + resId, true);
            return null;
        } catch (Exception ex) {
            AbxLog.e("Exception : Can't get a image.. id = " + resId + " msg : " + ex.getMessage(), true);

        }
        return null;
    }

    public static Spanned fromHtml(String html) {
        //API 24 이상에서는 fromHtml(String)이 Deprecated 되어서 Flag를 지정하는 버전을 사용한다.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            return Html.fromHtml(html, Html.FROM_HTML_MODE_LEGACY);
        } else {
            return Html.fromHtml(html);
        }
    }

    /**
     * Returns null on any exception; decodeStream can also return null when the response is not a
     * decodable image.
     */
    public static Bitmap downloadBitmap(String url) {
        HttpURLConnection urlConnection = null;
        InputStream is = null;
        try {
            URL imgurl = new URL(url);
            urlConnection = (HttpURLConnection) imgurl.openConnection();
            urlConnection.setDoInput(true);
            urlConnection.connect();
            is = urlConnection.getInputStream();
            return BitmapFactory.decodeStream(is);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        } finally {
            if (is != null) {
                try {
                    is.close();
                } catch (IOException e) {
                }
            }

            // Each cleanup step has its own try, so a failure closing one stream still lets
            // disconnect() run.
            if (urlConnection != null) {
                try {
                    OutputStream os = urlConnection.getOutputStream();
                    if (os != null)
                        os.close();
                } catch (Exception e) {
                }

                try {
                    InputStream errStream = urlConnection.getErrorStream();
                    if (errStream != null)
                        errStream.close();
                } catch (Exception e) {
                }
                urlConnection.disconnect();
            }
        }
    }

    public static int scaleToPx(Context context, int value, boolean scaleByHeight) {


        int screenWidth = context.getResources().getDisplayMetrics().widthPixels;
        int screenHeight = context.getResources().getDisplayMetrics().heightPixels;

        // In landscape the sizes are swapped back to portrait values, so the result stays the same
        // across rotation.
        if (context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            screenWidth = context.getResources().getDisplayMetrics().heightPixels;
            screenHeight = context.getResources().getDisplayMetrics().widthPixels;
        }

        float ratioX = screenWidth / DESIGN_WIDTH;
        float ratioY = screenHeight / DESIGN_HEIGHT;

        // 비율이 다르면 가로 비율을 사용한다.
        if (ratioX != ratioY) {
            ratioY = ratioX;
        }

        float fvalue = 0;

        if (scaleByHeight) {
            fvalue = value * ratioX;
        } else {
            fvalue = value * ratioY;
        }


        // Results below 1.5 are raised to 1.5; applyDimension with pixel units returns the value
        // unchanged and the int cast truncates, so the smallest result is 1.
        if (fvalue < 1.5f) {
            fvalue = 1.5f;
        }

        int scaledPx = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_PX, fvalue, context.getResources().getDisplayMetrics());

        return scaledPx;

    }

    public static int scaleToScreen(Context context, int value, boolean scaleByHeight) {

        int returnValue = 0;

        int screenWidth = context.getResources().getDisplayMetrics().widthPixels;
        int screenHeight = context.getResources().getDisplayMetrics().heightPixels;

        if (context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            screenWidth = context.getResources().getDisplayMetrics().heightPixels;
            screenHeight = context.getResources().getDisplayMetrics().widthPixels;
        }

        // true scales against width and false against height; value times size is multiplied as
        // int before the float division. Example: width 1080, value 100, true gives 100 * 1080 /
        // 720 = 150.
        if (scaleByHeight) {
            returnValue = (int) (value * screenWidth / DESIGN_WIDTH);

        } else {
            returnValue = (int) (value * screenHeight / DESIGN_HEIGHT);
        }

        return returnValue;

    }


    public static Object deserialize(byte[] bytes) {
        ByteArrayInputStream bis = new ByteArrayInputStream(bytes);
        ObjectInput in = null;
        try {
            in = new ObjectInputStream(bis);
            // Returns null if reading fails or the class is not found; the stream is closed in
            // either case.
            return in.readObject();
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                if (in != null) {
                    in.close();
                }
            } catch (IOException ex) {
                ex.printStackTrace();
            }
        }

        return null;
    }

    public static byte[] serialize(Object object) {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        ObjectOutputStream out = null;
        try {
            try {
                out = new ObjectOutputStream(bos);
                out.writeObject(object);
                // Flushed before toByteArray so buffered object data is included; on IOException
                // null is returned.
                out.flush();
                return bos.toByteArray();
            } catch (IOException e) {
                e.printStackTrace();
            }
        } finally {
            try {
                bos.close();
            } catch (IOException ex) {
                ex.printStackTrace();
            }
        }
        return null;
    }

    protected static boolean hasNonNullValue(JSONObject o, String propertyName) {
        try {
            if (!o.has(propertyName))
                return false;


            // A key present with JSON null, as in {"a":null}, yields false, as does a missing key.
            return JSONObject.NULL != o.get(propertyName);
        } catch (JSONException e) {
            e.printStackTrace();
        }
       return false;
    }


    public static Notification.Builder createNotificationBuilder(Context context) {
        Notification.Builder builder;
        // From Oreo on a builder must carry a channel id, here a fixed one; earlier versions use
        // the constructor without a channel.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            builder = new Notification.Builder(context, "com.igaworks.v2.core.pushservice");
        } else {
            builder = new Notification.Builder(context);
        }

        return builder;

    }
}
