/*
 * Holds layout resource ids as `int` constants on one final class; every value has high half
 * 0x7f0b. Some fields are constants set in their declarations, while 20 blank finals receive their
 * values from the trailing static initializer when the class is initialized. No two of the 39
 * values are equal: they fill 0x00 to 0x1b without gaps, then scatter between 0x22 and 0x65.
 */
package app.resources;

/**
 * Layout resource ids. Each resource has an associated unique id.
 */
public final class LayoutIds {
	
	/**
	 * Inline constant with low half 0x06; together with 0x07 to 0x0a below it forms the run the
	 * static block surrounds.
	 */
	public static final int abc_activity_chooser_view = 0x7f0b0006;
	public static final int abc_dialog_title_material;
	public static final int abc_list_menu_item_layout;
	public static final int abc_tooltip;
	public static final int notification_template_icon_group = 0x7f0b0059;
	public static final int notification_action = 0x7f0b0050;
	public static final int abc_list_menu_item_icon;
	public static final int abc_popup_menu_header_item_layout;
	public static final int abc_action_menu_item_layout;
	public static final int abc_expanded_menu_layout;
	public static final int custom_dialog = 0x7f0b0022;
	public static final int abc_action_menu_layout;
	public static final int abc_alert_dialog_material = 0x7f0b0009;
	public static final int abc_list_menu_item_checkbox;
	public static final int abc_screen_toolbar;
	/**
	 * Low half 0x14 sits between abc_popup_menu_item_layout (0x13) and abc_screen_simple (0x15),
	 * both of which are assigned in the static block.
	 */
	public static final int abc_screen_content_include = 0x7f0b0014;
	public static final int abc_activity_chooser_view_list_item = 0x7f0b0007;
	public static final int abc_popup_menu_item_layout;
	public static final int abc_alert_dialog_title_material = 0x7f0b000a;
	public static final int abc_cascading_menu_item_layout;
	public static final int abc_search_dropdown_item_icons_2line;
	public static final int notification_template_part_time = 0x7f0b005e;
	public static final int abc_action_bar_title_item;
	public static final int abc_search_view;
	public static final int abc_screen_simple_overlay_action_mode;
	public static final int notification_template_part_chronometer = 0x7f0b005d;
	public static final int abc_select_dialog_material = 0x7f0b001a;
	/**
	 * From here the notification template ids use 0x58, 0x59, 0x5d and 0x5e, leaving 0x5a to 0x5c
	 * with no field in this class.
	 */
	public static final int notification_template_custom_big = 0x7f0b0058;
	public static final int abc_list_menu_item_radio;
	public static final int abc_action_bar_up_container = 0x7f0b0001;
	public static final int abc_action_mode_close_item_material;
	public static final int abc_alert_dialog_button_bar_material = 0x7f0b0008;
	public static final int abc_screen_simple;
	public static final int abc_action_mode_bar = 0x7f0b0004;
	public static final int notification_action_tombstone = 0x7f0b0051;
	public static final int select_dialog_singlechoice_material = 0x7f0b0062;
	public static final int support_simple_spinner_dropdown_item;
	public static final int select_dialog_item_material = 0x7f0b0060;
	public static final int select_dialog_multichoice_material = 0x7f0b0061;

	// Assigned here rather than inline, so these are not compile-time constants
	static {
		// Assignments run in ascending order from 0x00; 0x0b to 0x13 form a block of nine
		// consecutive values, all of them set here.
		abc_action_bar_title_item = 0x7f0b0000;
		abc_action_menu_item_layout = 0x7f0b0002;
		abc_action_menu_layout = 0x7f0b0003;
		abc_action_mode_close_item_material = 0x7f0b0005;
		abc_cascading_menu_item_layout = 0x7f0b000b;
		abc_dialog_title_material = 0x7f0b000c;
		abc_expanded_menu_layout = 0x7f0b000d;
		abc_list_menu_item_checkbox = 0x7f0b000e;
		abc_list_menu_item_icon = 0x7f0b000f;
		abc_list_menu_item_layout = 0x7f0b0010;
		abc_list_menu_item_radio = 0x7f0b0011;
		abc_popup_menu_header_item_layout = 0x7f0b0012;
		abc_popup_menu_item_layout = 0x7f0b0013;
		abc_screen_simple = 0x7f0b0015;
		abc_screen_simple_overlay_action_mode = 0x7f0b0016;
		abc_screen_toolbar = 0x7f0b0017;
		abc_search_dropdown_item_icons_2line = 0x7f0b0018;
		abc_search_view = 0x7f0b0019;
		abc_tooltip = 0x7f0b001b;
		// At 0x65 this id lies above the select_dialog constants (0x60 to 0x62); 0x63 and 0x64 are
		// unused here.
		support_simple_spinner_dropdown_item = 0x7f0b0065;
	}

}
