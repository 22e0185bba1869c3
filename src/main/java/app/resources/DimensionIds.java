/*
 * Holds named int constants for dimensions used by compat buttons and controls, fast-scroll
 * sizing, drag-and-swipe touch handling and notification layout, so layout and view code can look
 * these values up by name.
 */
package app.resources;

/**
 * Abstract and field-only, so it cannot be instantiated itself; every field is a static final int
 * compile-time constant, which Java copies into each class that reads it, so changing a value
 * means recompiling those readers.
 */
public abstract class DimensionIds {
    public static final int compat_button_inset_horizontal_material = 2131165274;
    public static final int compat_button_inset_vertical_material = 2131165275;
    public static final int compat_button_padding_horizontal_material = 2131165276;
    public static final int compat_button_padding_vertical_material = 2131165277;
    public static final int compat_control_corner_material = 2131165278;
    public static final int compat_notification_large_icon_max_height = 2131165279;
    public static final int compat_notification_large_icon_max_width = 2131165280;
    /**
     * The fast-scroll entries cover thickness, margin and minimum range; as everywhere in this
     * class, ascending values follow the alphabetical order of the names.
     */
    public static final int fastscroll_default_thickness = 2131165373;
    public static final int fastscroll_margin = 2131165374;
    public static final int fastscroll_minimum_range = 2131165375;
    public static final int item_touch_helper_max_drag_scroll_per_frame = 2131165403;
    public static final int item_touch_helper_swipe_escape_max_velocity = 2131165404;
    public static final int item_touch_helper_swipe_escape_velocity = 2131165405;
    public static final int notification_action_icon_size = 2131165938;
    public static final int notification_action_text_size = 2131165939;
    public static final int notification_big_circle_margin = 2131165940;
    public static final int notification_content_margin_start = 2131165941;
    public static final int notification_large_icon_height = 2131165942;
    public static final int notification_large_icon_width = 2131165943;
    public static final int notification_main_column_padding_top = 2131165944;
    public static final int notification_media_narrow_margin = 2131165945;
    public static final int notification_right_icon_size = 2131165946;
    public static final int notification_right_side_padding_top = 2131165947;
    public static final int notification_small_icon_background_padding = 2131165948;
    public static final int notification_small_icon_size_as_large = 2131165949;
    public static final int notification_subtext_size = 2131165950;
    public static final int notification_top_pad = 2131165951;
    public static final int notification_top_pad_large_text = 2131165952;
}
