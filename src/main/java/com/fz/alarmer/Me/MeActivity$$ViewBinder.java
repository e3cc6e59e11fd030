/*
 * Fills and clears MeActivity's annotated view fields. bind looks up each view by its resource id
 * in the source, failing if a required view is missing, and casts it to the field's declared type.
 * unbind sets the same fields back to null so the target no longer holds those views. Fields are
 * bound in a fixed order, and a failure stops binding partway.
 */
package com.fz.alarmer.Me;

import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

// Generated code from Butter Knife. Do not modify!
public class MeActivity$$ViewBinder<T extends MeActivity> implements ButterKnife.ViewBinder<T> {
  /**
   * Reached through ButterKnife.bind on the activity, and it must run after the layout is set,
   * since the views are searched for in the source.
   */
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, 2131231429, "field 'urgentsetting'");
    target.urgentsetting = finder.castView(view, 2131231429, "field 'urgentsetting'");
    view = finder.findRequiredView(source, 2131231431, "field 'version'");
    target.version = finder.castView(view, 2131231431, "field 'version'");
    view = finder.findRequiredView(source, 2131231312, "field 'share'");
    target.share = finder.castView(view, 2131231312, "field 'share'");
    view = finder.findRequiredView(source, 2131231017, "field 'fzat'");
    target.fzat = finder.castView(view, 2131231017, "field 'fzat'");
    view = finder.findRequiredView(source, 2131231455, "field 'xiaoyuan_alias'");
    target.xiaoyuan_alias = finder.castView(view, 2131231455, "field 'xiaoyuan_alias'");
    view = finder.findRequiredView(source, 2131231174, "field 'num_view'");
    target.num_view = finder.castView(view, 2131231174, "field 'num_view'");
    view = finder.findRequiredView(source, 2131231348, "field 'subStr'");
    target.subStr = finder.castView(view, 2131231348, "field 'subStr'");
    view = finder.findRequiredView(source, 2131231433, "field 'version_textView'");
    target.version_textView = finder.castView(view, 2131231433, "field 'version_textView'");
  }

  @Override public void unbind(T target) {
    target.urgentsetting = null;
    target.version = null;
    target.share = null;
    target.fzat = null;
    target.xiaoyuan_alias = null;
    target.num_view = null;
    target.subStr = null;
    target.version_textView = null;
  }
}
