/*
 * Slider transition that hides an item's description_layout while pages change, then slides it
 * into place once the new page appears. Both prepare callbacks hide it. onNextItemAppear shows it
 * and animates y from one layout height below its position back up to it over 500 ms. Items
 * without that view are skipped.
 */
package com.fz.alarmer.Index;

import android.view.View;

import com.daimajia.slider.library.Animations.BaseAnimationInterface;
import com.fz.alarmer.R;
import com.nineoldandroids.animation.ObjectAnimator;
import com.nineoldandroids.view.ViewHelper;

public class ItemSlideAnimation implements BaseAnimationInterface {
    @Override
    public void onPrepareCurrentItemLeaveScreen(View current) {

        View descriptionLayout = current.findViewById(R.id.description_layout);
        if(descriptionLayout!=null) {
            descriptionLayout.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public void onPrepareNextItemShowInScreen(View next) {


        View descriptionLayout = next.findViewById(R.id.description_layout);
        if(descriptionLayout!=null) {
            descriptionLayout.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public void onCurrentItemDisappear(View current) {

    }

    @Override
    public void onNextItemAppear(View next) {
        View descriptionLayout = next.findViewById(R.id.description_layout);
        if(descriptionLayout!=null) {
            float originTop = ViewHelper.getY(descriptionLayout);
            next.findViewById(R.id.description_layout).setVisibility(View.VISIBLE);
            // For example, with originTop 800 and height 120, y runs from 920 to 800.
            ObjectAnimator.ofFloat(descriptionLayout, "y", descriptionLayout.getHeight() + originTop, originTop).setDuration(500).start();
        }
    }
}
