/*
 * Builds a ViewPager over the caller's pictures on each showImages call and adds it full size to
 * the container; the non-null pager field is the only record that the viewer is open. Each page
 * asks the subclass for a view, hands it its picture and wires a tap to hide. hide removes the
 * pager, clears the field and calls onHide, so every onShow is matched by one onHide.
 */
package com.jalnelix.salon;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

/**
 * A full-screen picture viewer laid over a container: pages through the pictures, starting at the
 * one tapped; a tap on a picture closes it. Subclasses make the picture views and tell a
 * picture's aspect ratio.
 */
public abstract class SalonMaster {

    private final ViewGroup container;
    private ViewPager pager;

    public interface ItemView {
        void showPicture(String pictureURI);

        float getAspectRatio();
    }

    public SalonMaster(ViewGroup container) {
        this.container = container;
    }

    protected abstract View createItemView(Context context);

    protected abstract float loadAspectRatio(String pictureURI);

    protected void onShow() {
    }

    protected void onHide() {
    }


    /**
     * fromViews are the cells the pictures come from (null where off screen), one per picture.
     */
    public void showImages(int index, final List<String> pictures, List<View> fromViews) {
        // The call is ignored while a viewer is already open, or when the index falls outside the
        // list, e.g. index 3 of three pictures.
        if (pager != null || pictures == null || index < 0 || index >= pictures.size()) {
            return;
        }
        pager = new ViewPager(container.getContext());
        pager.setBackgroundColor(0xFF000000);
        pager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return pictures.size();
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                // Each page is keyed by its own view, which instantiateItem returns.
                return view == object;
            }

            @Override
            public Object instantiateItem(ViewGroup parent, int position) {
                View view = createItemView(parent.getContext());
                ((ItemView) view).showPicture(pictures.get(position));
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        hide();
                    }
                });
                parent.addView(view);
                return view;
            }

            @Override
            public void destroyItem(ViewGroup parent, int position, Object object) {
                parent.removeView((View) object);
            }
        });
        // Jumps straight to the tapped picture without the scroll animation.
        pager.setCurrentItem(index, false);
        container.addView(pager, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        onShow();
    }

    public void hide() {
        if (pager != null) {
            container.removeView(pager);
            pager = null;
            onHide();
        }
    }
}
