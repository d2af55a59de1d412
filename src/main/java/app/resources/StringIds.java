/*
 * Lists string resource ids as `int` constants on one final class, all with high half 0x7f0f.
 * Inline fields are compile-time constants, and twelve blank finals are set in the static
 * initializer at the end. The 29 values are pairwise distinct and cover 0x01 to 0x1b
 * consecutively, plus 0x79 and 0x85.
 */
package app.resources;

/**
 * String resource ids. Each resource has an associated unique id.
 */
public final class StringIds {
	
	public static final int abc_action_bar_home_description = 0x7f0f0001;
	public static final int abc_search_hint = 0x7f0f0013;
	public static final int abc_toolbar_collapse_description = 0x7f0f001b;
	/**
	 * Low half 0x85 (133 decimal) is the largest string id here, well past the 0x01 to 0x1b run.
	 */
	public static final int status_bar_notification_info_overflow = 0x7f0f0085;
	public static final int abc_shareactionprovider_share_with = 0x7f0f0019;
	public static final int search_menu_title = 0x7f0f0079;
	public static final int abc_menu_enter_shortcut_label;
	public static final int abc_menu_ctrl_shortcut_label;
	public static final int abc_menu_meta_shortcut_label;
	public static final int abc_menu_shift_shortcut_label;
	public static final int abc_shareactionprovider_share_with_application = 0x7f0f001a;
	public static final int abc_menu_sym_shortcut_label;
	public static final int abc_menu_space_shortcut_label;
	public static final int abc_searchview_description_search;
	public static final int abc_menu_delete_shortcut_label;
	public static final int abc_activity_chooser_view_see_all = 0x7f0f0005;
	public static final int abc_activitychooserview_choose_application = 0x7f0f0006;
	public static final int abc_menu_alt_shortcut_label;
	public static final int abc_searchview_description_submit = 0x7f0f0017;
	public static final int abc_menu_function_shortcut_label;
	public static final int abc_action_mode_done = 0x7f0f0004;
	public static final int abc_searchview_description_clear = 0x7f0f0014;
	public static final int abc_prepend_shortcut_label;
	public static final int abc_action_bar_up_description;
	public static final int abc_searchview_description_voice = 0x7f0f0018;
	public static final int abc_capital_on = 0x7f0f0008;
	public static final int abc_searchview_description_query = 0x7f0f0015;
	public static final int abc_action_menu_overflow_description = 0x7f0f0003;
	public static final int abc_capital_off = 0x7f0f0007;

	// Assigned here rather than inline, so these are not compile-time constants
	static {
		// These twelve assignments ascend; 0x09 to 0x11 are the menu shortcut labels in a row, and
		// 0x12 follows them directly.
		abc_action_bar_up_description = 0x7f0f0002;
		abc_menu_alt_shortcut_label = 0x7f0f0009;
		abc_menu_ctrl_shortcut_label = 0x7f0f000a;
		abc_menu_delete_shortcut_label = 0x7f0f000b;
		abc_menu_enter_shortcut_label = 0x7f0f000c;
		abc_menu_function_shortcut_label = 0x7f0f000d;
		abc_menu_meta_shortcut_label = 0x7f0f000e;
		abc_menu_shift_shortcut_label = 0x7f0f000f;
		abc_menu_space_shortcut_label = 0x7f0f0010;
		abc_menu_sym_shortcut_label = 0x7f0f0011;
		abc_prepend_shortcut_label = 0x7f0f0012;
		// 0x16 falls between the inline searchview ids 0x15 and 0x17, completing that run.
		abc_searchview_description_search = 0x7f0f0016;
	}

}
