/*
 * Returns avatar bitmaps cropped to circles, keyed by their link, and keeps them in a memory cache
 * sized to one eighth of the heap limit in kilobytes. getAvatar checks the cache first. On a miss
 * it reads a fixed file from app storage when the key is LOCAL_AVATAR_KEY, and otherwise fetches
 * the link over HTTP. Both paths pass the decoded image through makeCircular. Only non-null
 * results are cached, so a failed load is tried again on the next call.
 */
package com.valrovel.helpers;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.support.v4.util.LruCache;

import java.io.File;
import java.io.InputStream;
import java.net.URL;

import org.apache.http.HttpEntity;
import org.apache.http.entity.BufferedHttpEntity;

public class AvatarLoader {
    private Context context;
    private LruCache<String, Bitmap> cache;

    /**
     * Sentinel key that makes getAvatar read the stored local file instead of treating the value
     * as a URL.
     */
    public static String LOCAL_AVATAR_KEY = "local_avatar";

    public AvatarLoader(Context context){
        this.context = context;
        // Heap limit in KB divided by 8. For example, a 256 MB limit gives 262144 KB and a 32768
        // KB cache, which matches AvatarLruCache measuring entries in KB.
        final int maxMemory = (int) (Runtime.getRuntime().maxMemory() / 1024);
        final int cacheSize = maxMemory / 8;
        cache = new AvatarLruCache(this, cacheSize);
    }

    public Bitmap getAvatar(String avatarLink){
        Bitmap avatar = null;
        // A null or empty link returns null without touching the cache.
        if(avatarLink != null && !avatarLink.equals(""))
        {
            avatar = cache.get(avatarLink);
            if(avatar == null){
                if(avatarLink.equals(LOCAL_AVATAR_KEY)){
                    // load file from local storage
                    avatar = loadLocalAvatar();
                }else{
                    // download the avatar from the network
                    avatar = downloadAvatar(avatarLink);
                }
                if(avatar != null){
                    cache.put(avatarLink, avatar);
                }
            }
        }
        return avatar;
    }

    private Bitmap loadLocalAvatar(){
        Bitmap avatar = null;
        try{
            File avatarBase = context.getApplicationContext().getFilesDir();
            File avatarFile = new File(avatarBase, "avatar_filename");
            if(avatarFile != null && avatarFile.exists()){
                BitmapFactory.Options options = new BitmapFactory.Options();
                // Decodes at the file's own pixel size, without density scaling, in 32-bit colour.
                options.inScaled = false;
                options.inDither = false;
                options.inPreferredConfig = Bitmap.Config.ARGB_8888;

                Bitmap original = BitmapFactory.decodeFile(avatarFile.getPath(), options);
                // decodeFile returns null for an unreadable image, and makeCircular then returns
                // null as well; any exception is printed and also yields null.
                avatar = makeCircular(original);
            }
        }catch (Exception ex){
            ex.printStackTrace();
        }
        return avatar;
    }

    private Bitmap downloadAvatar(String avatarLink){

        org.apache.http.client.methods.HttpGet httpRequest = null;
        InputStream is = null;
        org.apache.http.impl.client.CloseableHttpClient httpclient = null;
        org.apache.http.client.methods.CloseableHttpResponse response = null;
        Bitmap avatar = null;
        try
        {
            httpclient = ApiClient.createHttpClient();
            httpRequest = new org.apache.http.client.methods.HttpGet(new URL(avatarLink).toURI());

            response = httpclient.execute(httpRequest);
            int statusCode = response.getStatusLine().getStatusCode();
            // Any status other than 200 leaves the avatar null, so nothing is cached for this
            // link.
            if(statusCode == 200)
            {
                HttpEntity entity = response.getEntity();
                // Buffers the whole body in memory before decoding it.
                BufferedHttpEntity bufferedEntity = new BufferedHttpEntity(entity);
                is = bufferedEntity.getContent();
                avatar = BitmapFactory.decodeStream(is);
                avatar = makeCircular(avatar);
            }
        }catch (Exception ex){
            ex.printStackTrace();
        }finally {
            // Each close sits in its own try because any of the three may still be null when an
            // earlier step threw; close failures are ignored.
            try{
                is.close();
            }catch (Exception ex){}
            try{
                response.close();
            }catch (Exception ex){}
            try{
                httpclient.close();
            }catch (Exception ex){}
        }
        return avatar;
    }

    private Bitmap makeCircular(Bitmap source) {
        Bitmap output = null;
        if(source != null){
            try{
                // The square output's side is the shorter edge; for example, a 200x120 source
                // gives 120.
                int length = source.getHeight() < source.getWidth() ?
                        source.getHeight() : source.getWidth();
                Bitmap circle = Bitmap.createBitmap(length, length,
                        Bitmap.Config.ARGB_8888);
                Canvas canvas = new Canvas(circle);

                final Paint paint = new Paint();
                // Negative offsets centre the source over the square. For 200x120, left is
                // (120-200)/2 = -40 and top is 0, so 40 pixels are cut from each side.
                int left = (length - source.getWidth()) / 2;
                int top = (length - source.getHeight()) / 2;

                paint.setAntiAlias(true);
                paint.setFilterBitmap(true);
                paint.setDither(true);
                canvas.drawARGB(0, 0, 0, 0);
                paint.setColor(0xff424242);
                canvas.drawCircle(length/2, length/2, length/2, paint);
                // SRC_IN keeps source pixels only where the circle was drawn, which leaves the
                // corners transparent.
                paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
                canvas.drawBitmap(source, left, top, paint);
                output = circle;
            }catch (Exception ex){

            }

        }

        // Null when the source is null or drawing throws.
        return output;
    }

}
