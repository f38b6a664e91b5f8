/*
 * Shows the first-run guide as a non-looping three-page image carousel with no title bar. The
 * carousel's page transition is a transformer class looked up by name through reflection. The text
 * view is shown only on the last page. Tapping it opens MainActivity and finishes the guide, with
 * fast repeat taps ignored. The init methods must run in order: the data lists, then the views,
 * then the banner setup that uses both, then the click listener.
 */
package com.fenvatra.meiyan.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.ToxicBakery.viewpager.transforms.ABaseTransformer;
import com.ToxicBakery.viewpager.transforms.AccordionTransformer;
import com.ToxicBakery.viewpager.transforms.BackgroundToForegroundTransformer;
import com.ToxicBakery.viewpager.transforms.CubeInTransformer;
import com.ToxicBakery.viewpager.transforms.CubeOutTransformer;
import com.ToxicBakery.viewpager.transforms.DefaultTransformer;
import com.ToxicBakery.viewpager.transforms.DepthPageTransformer;
import com.ToxicBakery.viewpager.transforms.FlipHorizontalTransformer;
import com.ToxicBakery.viewpager.transforms.FlipVerticalTransformer;
import com.ToxicBakery.viewpager.transforms.ForegroundToBackgroundTransformer;
import com.ToxicBakery.viewpager.transforms.RotateDownTransformer;
import com.ToxicBakery.viewpager.transforms.RotateUpTransformer;
import com.ToxicBakery.viewpager.transforms.StackTransformer;
import com.ToxicBakery.viewpager.transforms.ZoomInTransformer;
import com.ToxicBakery.viewpager.transforms.ZoomOutTranformer;
import com.bigkoo.convenientbanner.ConvenientBanner;
import com.bigkoo.convenientbanner.holder.CBViewHolderCreator;
import com.bigkoo.convenientbanner.holder.Holder;
import com.fenvatra.meiyan.R;
import com.fenvatra.meiyan.utils.AppManager;
import com.fenvatra.meiyan.utils.WindowUtils;

import java.util.ArrayList;

/**
 * 应用引导页面
 */
public class GuideActivity extends BaseActivity implements View.OnClickListener {

    private ConvenientBanner convenientBanner;
    private TextView textView;
    private ArrayList<Integer> localImages;
    private ArrayList<String> transfromerList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_guide,false);
        setHeadVisibility(View.GONE);
        initDatas();
        initViews();
        initViewDatas();
        initEvents();
    }

    private void initDatas() {
        // Only simple class names are stored; setViewPagerTransformer prefixes the shared package
        // name to rebuild the full class name. This works only because every listed transformer
        // lives in that one package.
        transfromerList = new ArrayList<>();
        transfromerList.add(DefaultTransformer.class.getSimpleName());
        transfromerList.add(AccordionTransformer.class.getSimpleName());
        transfromerList.add(BackgroundToForegroundTransformer.class.getSimpleName());
        transfromerList.add(CubeInTransformer.class.getSimpleName());
        transfromerList.add(CubeOutTransformer.class.getSimpleName());
        transfromerList.add(DepthPageTransformer.class.getSimpleName());
        transfromerList.add(FlipHorizontalTransformer.class.getSimpleName());
        transfromerList.add(FlipVerticalTransformer.class.getSimpleName());
        transfromerList.add(ForegroundToBackgroundTransformer.class.getSimpleName());
        transfromerList.add(RotateDownTransformer.class.getSimpleName());
        transfromerList.add(RotateUpTransformer.class.getSimpleName());
        transfromerList.add(StackTransformer.class.getSimpleName());
        transfromerList.add(ZoomInTransformer.class.getSimpleName());
        transfromerList.add(ZoomOutTranformer.class.getSimpleName());

        // The number of entries sets the page count. Three entries give pages 0 to 2, and page 2
        // shows the button. Each entry is a drawable resource id passed to the holder's UpdateUI.
        localImages = new ArrayList<>();
        localImages.add(R.mipmap.ic_launcher);
        localImages.add(R.mipmap.ic_launcher);
        localImages.add(R.mipmap.ic_launcher);
    }

    private void initViews() {
        convenientBanner = (ConvenientBanner) findViewById(R.id.banner_act_guide);
        textView = (TextView) findViewById(R.id.tv_act_guide);
    }

    private void initViewDatas() {
        // Looping is disabled so the last page is a real end and the final-page check in
        // onPageSelected stays meaningful. The indicator is aligned to the right.
        convenientBanner.setPages(
                new CBViewHolderCreator() {
                    @Override
                    public LocalImageHolderView createHolder() {
                        return new LocalImageHolderView();
                    }
                }, localImages)
                .setPageIndicatorAlign(ConvenientBanner.PageIndicatorAlign.ALIGN_PARENT_RIGHT)
                .setCanLoop(false);
        convenientBanner.setcurrentitem(0);
        setViewPagerTransformer();
        convenientBanner.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                // With three images, position 2 is the last page. Swiping back from it hides the
                // button again.
                if (position == localImages.size() - 1) {
                    textView.setVisibility(View.VISIBLE);
                } else {
                    textView.setVisibility(View.GONE);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });


    }

    //设置动画效果
    private void setViewPagerTransformer() {
        try {
            // Index 0 always selects DefaultTransformer. The other names are only picked if this
            // index changes.
            String transformer = transfromerList.get(0);
            Class<?> cls = Class.forName("com.ToxicBakery.viewpager.transforms." + transformer);
            // The class needs a public no-argument constructor. Any lookup or cast failure is
            // caught and printed, and no transformer is set on the banner.
            ABaseTransformer transforemer = (ABaseTransformer) cls.newInstance();
            convenientBanner.setPageTransformer(transforemer);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void initEvents() {
        textView.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v == null) {
            return;
        }
        switch (v.getId()){
            case R.id.tv_act_guide:
                // A tap that WindowUtils.isFastClick reports as a rapid repeat is ignored, so
                // MainActivity is not started twice.
                if (!WindowUtils.isFastClick()) {
                    startActivity(new Intent(this,MainActivity.class));
                    AppManager.getAppManager().finishActivity(this);
                }
                break;
        }

    }

    /**
     * The banner gets one holder per page from createHolder. createView must run before UpdateUI,
     * because it creates the imageView that UpdateUI fills.
     */
    class LocalImageHolderView implements Holder<Integer> {
        private ImageView imageView;

        @Override
        public View createView(Context context) {
            imageView = new ImageView(context);
            // FIT_XY stretches each image to fill the page regardless of its aspect ratio.
            imageView.setScaleType(ImageView.ScaleType.FIT_XY);
            return imageView;
        }

        @Override
        public void UpdateUI(Context context, final int position, Integer data) {
            imageView.setImageResource(data);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void finalize() throws Throwable {
        // Logs when the garbage collector finalizes this activity, which shows whether the
        // instance was released after finishing.
        super.finalize();
        Log.e("TAG", "GuideActivity  finalize:");
    }
}
