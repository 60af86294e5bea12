/*
 * Gives catalog cell code the app's view ids under one class, each constant equal to the matching
 * R.id value. Because every value comes straight from R.id, an id renamed or removed in the
 * layouts stops this class from compiling until its line here changes too.
 */
package com.vk.catalog2.core;

import com.vtosters.lite.R;

/**
 * The view ids that the catalog cells look up, equal to the app's R ids.
 */
public final class CatalogResIds {
    public static final int anim_pack = R.id.anim_pack;
    public static final int badge = R.id.badge;
    public static final int catalog_video_large_item_restriction = R.id.catalog_video_large_item_restriction;
    public static final int duration = R.id.duration;
    public static final int error_view = R.id.error_view;
    public static final int pack_added = R.id.pack_added;
    public static final int pack_buy = R.id.pack_buy;
    public static final int pack_image = R.id.pack_image;
    public static final int pack_image_bg = R.id.pack_image_bg;
    public static final int pack_subtitle = R.id.pack_subtitle;
    public static final int pack_title = R.id.pack_title;
    public static final int play = R.id.play;
    public static final int preview = R.id.preview;
    public static final int replay = R.id.replay;
    public static final int sound_control = R.id.sound_control;
    public static final int video_display = R.id.video_display;
}
