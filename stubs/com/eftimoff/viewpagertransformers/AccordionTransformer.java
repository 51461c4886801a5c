// Stand-in for ViewPagerTransformers' AccordionTransformer (com.eftimoff.viewpagertransformers; the served
// 1.0.1 implements the pre-AndroidX ViewPager's interface): an androidx ViewPager.PageTransformer that folds a
// page towards the neighbour coming in, scaling its width by 1 - |position| from its outer edge.
package com.eftimoff.viewpagertransformers;

import android.view.View;
import androidx.viewpager.widget.ViewPager;

public class AccordionTransformer implements ViewPager.PageTransformer {
    @Override
    public void transformPage(View page, float position) {
        if (position < -1 || position > 1) {
            return;
        }
        // A page leaving to the left keeps its right edge, one coming from the right keeps its left edge.
        page.setPivotX(position < 0 ? page.getWidth() : 0);
        page.setScaleX(1 - Math.abs(position));
    }
}
