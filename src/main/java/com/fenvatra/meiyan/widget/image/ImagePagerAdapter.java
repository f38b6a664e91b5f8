/*
 * Supplies a ViewPager with one fragment per image path, and each fragment loads its image through
 * xUtils into a full-size ImageView. Pinching scales the view between 1x and 3x, dragging moves it
 * within the limits computed by moveTo, and a single tap dismisses the parent DialogFragment if
 * there is one. While the image is zoomed or more than one finger is down, the fragment asks its
 * parent not to intercept touches. The pager therefore turns pages only at 1x with a single
 * finger.
 */
package com.fenvatra.meiyan.widget.image;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import org.xutils.x;

import java.util.List;

/**
 * 大图浏览的页面适配器：每页一张图片，双指缩放、放大后可拖动，单击关闭所在的对话框
 */
public class ImagePagerAdapter extends FragmentStatePagerAdapter {

    /**
     * May be null, in which case getCount reports 0 pages; getItem relies on it being non-null for
     * positions within the count.
     */
    private List<String> urls;

    public ImagePagerAdapter(FragmentManager fm, List<String> urls) {
        super(fm);
        this.urls = urls;
    }

    @Override
    public int getCount() {
        return urls == null ? 0 : urls.size();
    }

    @Override
    public Fragment getItem(int position) {
        // A new fragment is built each time the pager asks for a page at this position.
        return ImageFragment.newInstance(urls.get(position));
    }

    public static class ImageFragment extends Fragment {

        private static final float MAX_SCALE = 3f;

        public static ImageFragment newInstance(String url) {
            ImageFragment fragment = new ImageFragment();
            Bundle args = new Bundle();
            // The path is passed in the arguments Bundle so it is still there when the fragment is
            // recreated.
            args.putString("url", url);
            fragment.setArguments(args);
            return fragment;
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            final FrameLayout root = new FrameLayout(getActivity());
            final ImageView iv = new ImageView(getActivity());
            iv.setScaleType(ImageView.ScaleType.FIT_CENTER);
            root.addView(iv, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT));
            // Missing arguments or an empty path leave the ImageView blank.
            String url = getArguments() == null ? null : getArguments().getString("url");
            if (url != null && url.length() > 0) {
                // The stored value is a path that is appended to a fixed server base before
                // loading.
                x.image().bind(iv, "http://admin.shop.example:80" + url);
            }
            final ScaleGestureDetector scaleDetector = new ScaleGestureDetector(getActivity(),
                    new ScaleGestureDetector.SimpleOnScaleGestureListener() {
                        @Override
                        public boolean onScale(ScaleGestureDetector detector) {
                            // The new scale is the current scale times this step's factor, clamped
                            // to 1..3: for example, 2.5 × 1.4 = 3.5 becomes 3. Scaling happens
                            // about the view's default pivot, its centre.
                            float scale = Math.max(1f, Math.min(MAX_SCALE, iv.getScaleX() * detector.getScaleFactor()));
                            iv.setScaleX(scale);
                            iv.setScaleY(scale);
                            // Translation is re-clamped because shrinking narrows the allowed
                            // range; back at scale 1 the limits are 0, so the image snaps back to
                            // centre.
                            moveTo(iv, iv.getTranslationX(), iv.getTranslationY());
                            return true;
                        }
                    });
            final GestureDetector gestureDetector = new GestureDetector(getActivity(),
                    new GestureDetector.SimpleOnGestureListener() {
                        @Override
                        public boolean onSingleTapUp(MotionEvent e) {
                            // The tap dismisses only when this fragment's parent is a
                            // DialogFragment; otherwise it is consumed with no effect.
                            if (getParentFragment() instanceof DialogFragment) {
                                ((DialogFragment) getParentFragment()).dismiss();
                            }
                            return true;
                        }

                        @Override
                        public boolean onScroll(MotionEvent e1, MotionEvent e2, float dx, float dy) {
                            // dx and dy are the distances scrolled since the last event and are
                            // positive when the finger moves left or up, so they are subtracted to
                            // make the image follow the finger.
                            moveTo(iv, iv.getTranslationX() - dx, iv.getTranslationY() - dy);
                            return true;
                        }
                    });
            root.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    // Both detectors see every event, so a pinch and a drag can be recognised in
                    // the same stream.
                    scaleDetector.onTouchEvent(event);
                    gestureDetector.onTouchEvent(event);
                    // 放大或多指时不让ViewPager翻页
                    v.getParent().requestDisallowInterceptTouchEvent(iv.getScaleX() > 1f || event.getPointerCount() > 1);
                    // Returning true claims the whole event stream, so later move and up events
                    // still reach the detectors.
                    return true;
                }
            });
            return root;
        }

        /** 平移，限制在放大后图片不露出边缘的范围内 */
        private void moveTo(ImageView iv, float tx, float ty) {
            // At scale s the image overflows its box by (s-1) × width, half on each side: a
            // 1000px-wide view at scale 2 may move from -500 to 500.
            float maxX = (iv.getScaleX() - 1) * iv.getWidth() / 2;
            float maxY = (iv.getScaleY() - 1) * iv.getHeight() / 2;
            iv.setTranslationX(Math.max(-maxX, Math.min(maxX, tx)));
            iv.setTranslationY(Math.max(-maxY, Math.min(maxY, ty)));
        }
    }
}
