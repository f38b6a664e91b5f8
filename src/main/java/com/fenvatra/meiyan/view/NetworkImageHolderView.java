/*
 * Supplies the page views for a convenientbanner carousel. Each page is an ImageView that shows a
 * loading placeholder and then loads a remote image through xUtils. createView builds the view and
 * stores it, together with the image options, in fields that UpdateUI then uses, so createView
 * must run first on the same instance.
 */
package com.fenvatra.meiyan.view;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;

import com.bigkoo.convenientbanner.holder.Holder;
import com.fenvatra.meiyan.R;
import com.fenvatra.meiyan.net.MyHttpParams;
import com.ta.utdid2.android.utils.StringUtils;

import org.xutils.image.ImageOptions;
import org.xutils.x;

public class NetworkImageHolderView implements Holder<String> {
    private ImageOptions options;
    private ImageView imageView;

    @Override
    public View createView(Context context) {
        options = MyHttpParams.getOptions();
        imageView = new ImageView(context);
        imageView.setImageResource(R.mipmap.default_32_loading);
        imageView.setScaleType(ImageView.ScaleType.FIT_XY);

        imageView.setImageResource(R.mipmap.default_32_loading);

        imageView.setBackgroundResource(R.color.imageLoadingBgColor);
        return imageView;
    }

    @Override
    public void UpdateUI(Context context, int position, String data) {
        setImgForIV(imageView, data);
    }

    private void setImgForIV(ImageView imageView, String path) {
        if (!StringUtils.isEmpty(path)) {
            // A non-empty path is treated as relative to the server and gets the fixed host
            // prefixed. An empty path leaves the placeholder showing.
            String url = "http://admin.app-server.example:80" + path;
            x.image().bind(imageView, url, options);
        }
    }
}
