/*
 * Connects the six views of the entrance screen to the activity's fields and click handlers, and
 * clears those fields again. bind looks up each view by resource id in source and casts it into
 * the matching target field. It then attaches a listener that calls the matching handler. unbind
 * nulls the same six fields, so it belongs after bind, once the views are no longer needed.
 */
package com.fz.alarmer.Callpolice;

import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

public class AlarmEntranceActivity$$ViewBinder<T extends com.fz.alarmer.Callpolice.AlarmEntranceActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // findRequiredView throws if the id is absent from the layout, and the quoted text names the
    // field and method in that error.
    view = finder.findRequiredView(source, 2131230807, "field 'c110' and method 'onClick110'");
    target.c110 = finder.<ImageView>castView(view, 2131230807, "field 'c110'");
    // The debouncing listener drops clicks that arrive before the previous one is handled, so a
    // double tap does not open two chats.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View v) {
        target.onClick110();
      }
    });
    view = finder.findRequiredView(source, 2131230809, "field 'c120' and method 'onClick120'");
    target.c120 = finder.<ImageView>castView(view, 2131230809, "field 'c120'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View v) {
        target.onClick120();
      }
    });
    view = finder.findRequiredView(source, 2131230808, "field 'c119' and method 'onClick119'");
    target.c119 = finder.<ImageView>castView(view, 2131230808, "field 'c119'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View v) {
        target.onClick119();
      }
    });
    view = finder.findRequiredView(source, 2131230810, "field 'c122' and method 'onClick122'");
    target.c122 = finder.<ImageView>castView(view, 2131230810, "field 'c122'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View v) {
        target.onClick122();
      }
    });
    view = finder.findRequiredView(source, 2131230835, "field 'cgs' and method 'onClickcgs'");
    target.cgs = finder.<ImageView>castView(view, 2131230835, "field 'cgs'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View v) {
        target.onClickcgs();
      }
    });
    view = finder.findRequiredView(source, 2131231122, "field 'lsbh' and method 'onClicklsbh'");
    // This view is cast to RelativeLayout, unlike the five ImageViews, so the layout element and
    // the field type must agree or castView fails.
    target.lsbh = finder.<RelativeLayout>castView(view, 2131231122, "field 'lsbh'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View v) {
        target.onClicklsbh();
      }
    });
  }

  /**
   * Only the fields are cleared; the click listeners stay attached to the views.
   */
  @Override public void unbind(T target) {
    target.c110 = null;
    target.c120 = null;
    target.c119 = null;
    target.c122 = null;
    target.cgs = null;
    target.lsbh = null;
  }
}
