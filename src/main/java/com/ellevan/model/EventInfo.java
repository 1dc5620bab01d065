/*
 * Defines the words used to describe one user event, plus a five-field record that holds a single
 * event. The words are string constants for categories, actions and labels. A caller picks a
 * category and an action, may add a label and a value, and passes an object whose class is
 * recorded as the fragment. All three constructors end in the five-argument one, the only place
 * where that object is turned into a name. Each constant's value is its own name in lower case
 * without the CATEGORY_, ACTION_ or LABEL_ prefix, so LABEL_SIDE_MENU_SETTINGS is
 * "side_menu_settings".
 */
package com.ellevan.model;

import proguard.annotation.Keep;
import proguard.annotation.KeepClassMembers;

/**
 * The ProGuard Keep annotations stop the class, its constants and its public fields from being
 * removed or renamed during shrinking. Code that reads fragment, category, action, label or value
 * by name at runtime therefore still finds them.
 */
@Keep @KeepClassMembers
public class EventInfo {

    /**
     * Category values. The constructors never check the category against this list, so any string
     * is stored exactly as passed, including null.
     */
    public static final String CATEGORY_UI_ACTION = "ui_action";
    public static final String CATEGORY_INFO = "info";

    /**
     * Action values name the kind of interaction. An action can stand alone, because the
     * three-argument constructor leaves both label and value null.
     */
    public static final String ACTION_VIEW_PRESS = "view_press";
    public static final String ACTION_CARD_PRESS = "card_press";
    public static final String ACTION_BUTTON_PRESS = "button_press";
    public static final String ACTION_DIALOG_POSITIVE_PRESS = "dialog_positive_press";
    public static final String ACTION_DIALOG_NEGATIVE_PRESS = "dialog_negative_press";
    public static final String ACTION_CARD_MENU_CLICK = "card_menu_click";
    public static final String ACTION_CARD_MENU_ITEM_CLICK = "card_menu_item_click";
    public static final String ACTION_SWIPE_CARD = "swipe_card";
    public static final String ACTION_UNDO_SWIPE_CARD = "undo_swipe_card";
    public static final String ACTION_DRAWER_OPENED = "drawer_opened";
    public static final String ACTION_DRAWER_CLOSED = "drawer_closed";
    public static final String ACTION_SIDE_MENU_OPENED = "side_menu_opened";
    public static final String ACTION_SIDE_MENU_CLOSED = "side_menu_closed";
    public static final String ACTION_SIDE_MENU_OPTION_CLICK = "side_menu_option_click";
    public static final String ACTION_ACTIONBAR_DONE_PRESS = "actionbar_done_press";
    public static final String ACTION_ACTIONBAR_HOME_CLICK = "actionbar_home_click";
    public static final String ACTION_8TORIERS_LOADED = "8toriers_loaded";
    public static final String ACTION_BACK_PRESS = "back_press";
    public static final String ACTION_PREFERENCE_CHANGE = "preference_change";
    public static final String ACTION_PREFERENCE_CLICK = "preference_click";

    /**
     * Actions for the new-photo notification share the new_photo_notify_ prefix and differ only in
     * their last word, as "new_photo_notify_show" does from "new_photo_notify_click".
     */
    public static final String ACTION_NEW_PHOTO_NOTIFY_DROP_CLICK = "new_photo_notify_drop_click";
    public static final String ACTION_NEW_PHOTO_NOTIFY_SHARE_CLICK = "new_photo_notify_share_click";
    public static final String ACTION_NEW_PHOTO_NOTIFY_CLICK = "new_photo_notify_click";
    public static final String ACTION_NEW_PHOTO_NOTIFY_SHOW = "new_photo_notify_show";

    /**
     * Label values narrow an action down to one target. Labels and actions go into separate fields
     * of the record, so the label "swipe_card_delete" never collides with the action "swipe_card".
     */
    public static final String LABEL_MENU_ITEM_DELETE = "menu_item_delete";
    public static final String LABEL_MENU_ITEM_SHARE = "menu_item_share";

    /**
     * Labels with the edit_media_ prefix. Only the shared prefix groups them; nothing in the
     * record marks them as belonging together.
     */
    public static final String LABEL_EDIT_MEDIA_LAUNCH_GALLERY = "edit_media_launch_gallery";
    public static final String LABEL_EDIT_MEDIA_BACK_PRESS = "edit_media_back_press";
    public static final String LABEL_EDIT_MEDIA_DONE_PRESS = "edit_media_done_press";
    public static final String LABEL_EDIT_MEDIA_DROP_PRESS = "edit_media_drop_press";
    public static final String LABEL_EDIT_MEDIA_WIKI_PRESS = "edit_media_wiki_press";
    public static final String LABEL_EDIT_MEDIA_SHARE_PRESS = "edit_media_share_press";
    public static final String LABEL_EDIT_MEDIA_LIKE_PRESS = "edit_media_like_press";
    public static final String LABEL_EDIT_MEDIA_MODIFY_CONFIRM = "edit_media_modify_confirm";

    public static final String LABEL_LIST_POLAROID_CARD_PRESS = "list_polaroid_card_press";

    public static final String LABEL_NEARBY_CARD_PRESS = "nearby_card_press";
    public static final String LABEL_RECENT_CARD_PRESS = "recent_card_press";
    public static final String LABEL_CARD_MAP_CLICK = "card_map_click";
    public static final String LABEL_ACTIONBAR_MAP_CLICK = "actionbar_map_click";

    public static final String LABEL_8TORIERS_SEARCH = "8toriers_search";
    public static final String LABEL_8TORIERS_REFRESH = "8toriers_refresh";
    public static final String LABEL_8TORIERS_NUM = "8toriers_num";

    public static final String LABEL_8TORIERS_INVITE = "8toriers_invite";
    public static final String LABEL_8TORIERS_NO_FRIEND_INVITE = "8toriers_no_friend_invite";

    public static final String LABEL_EVENT_RENAME = "event_rename";
    public static final String LABEL_EVENT_DELETE = "event_delete";

    public static final String LABEL_EVENT_CAMERA_CLICK = "event_camera_click";
    public static final String LABEL_EVENT_RECORD_CLICK = "event_record_click";
    public static final String LABEL_EVENT_STOP_RECORD_CLICK = "event_stop_record_click";

    public static final String LABEL_BATCH_EDIT_BACK = "batch_edit_back";
    public static final String LABEL_BATCH_EDIT_SAVE = "batch_edit_save";
    public static final String LABEL_BATCH_EDIT_DIALOG = "batch_edit_dialog";

    public static final String LABEL_PICK_SELF_CARD = "pick_self_card";
    public static final String LABEL_PICK_PICK_CARD = "pick_pick_card";
    public static final String LABEL_PICK_UNDROP_CARD = "pick_undrop_card";

    public static final String LABEL_PICK_REFRESH = "pick_refresh";

    public static final String LABEL_PICK_GUIDE = "pick_guide";

    public static final String LABEL_EVENT_ITEM_OPENED = "event_item_opened";
    public static final String LABEL_EVENT_ITEM_CLOSED = "event_item_closed";

    public static final String LABEL_SWIPE_CARD_DELETE = "swipe_card_delete";
    public static final String LABEL_UNDO_SWIPE_CARD_DELETE = "undo_swipe_card_delete";

    /**
     * Side menu labels, one per menu entry. They are different from ACTION_SIDE_MENU_OPTION_CLICK,
     * which is an action string and belongs in the action field.
     */
    public static final String LABEL_SIDE_MENU_MOMENTS = "side_menu_moments";
    public static final String LABEL_SIDE_MENU_NEARBY = "side_menu_nearby";
    public static final String LABEL_SIDE_MENU_ALBUMS = "side_menu_albums";
    public static final String LABEL_SIDE_MENU_DROPICK = "side_menu_dropick";
    public static final String LABEL_SIDE_MENU_EVENT = "side_menu_event";
    public static final String LABEL_SIDE_MENU_HOME = "side_menu_home";
    public static final String LABEL_SIDE_MENU_LOGIN = "side_menu_login";
    public static final String LABEL_SIDE_MENU_8TORIERS = "side_menu_8toriers";
    public static final String LABEL_SIDE_MENU_RECENT = "side_menu_recent";
    public static final String LABEL_SIDE_MENU_INVITE = "side_menu_invite";
    public static final String LABEL_SIDE_MENU_PROFILE = "side_menu_profile";
    public static final String LABEL_SIDE_MENU_SETTINGS = "side_menu_settings";

    public static final String LABEL_SETTINGS_LOGOUT = "settings_logout";
    public static final String LABEL_SETTINGS_LOGIN = "settings_login";
    public static final String LABEL_SETTINGS_AUTO_UPDATE = "settings_auto_update";
    public static final String LABEL_SETTINGS_LOCATION_PERCENTAGE = "settings_location_percentage";
    public static final String LABEL_SETTINGS_SYNC_USER_DATA = "settings_sync_user_data";
    public static final String LABEL_SETTINGS_SHARING_NOTIFICATION = "settings_sharing_notification";

    public static final String LABEL_EVENT_ENTER_EVENT = "event_enter_event";
    public static final String LABEL_EVENT_PHOTO_DELETE = "event_photo_delete";
    public static final String LABEL_EVENT_TO_BIGLAYOUT = "event_to_biglayout";
    public static final String LABEL_EVENT_TO_EDIT = "event_to_edit";

    /**
     * LABEL_SEARCH is the only label without a group prefix, so its value is just "search".
     */
    public static final String LABEL_SEARCH = "search";

    /**
     * Holds only the runtime class name of the object passed in, never the object itself. An event
     * therefore never keeps that object reachable after construction.
     */
    public String fragment;
    /**
     * category, action, label and value are public and can be changed. Nothing after construction
     * keeps them in line with the constants above.
     */
    public String category;
    public String action;
    public String label;
    /**
     * value is a String, so a count such as 3 has to be passed as "3".
     */
    public String value;

    /**
     * @param fragment the fragment of the action, optional
     * @param category the category of the action
     * @param action the action
     */
    public EventInfo(Object fragment, String category, String action) {
        // Passes null for both label and value, so the fragment-to-name conversion stays in one
        // constructor.
        this(fragment, category, action, null, null);
    }

    /**
     * @param fragment the fragment of the action, optional
     * @param category the category of the action
     * @param action the action
     * @param label the label, optional
     */
    public EventInfo(Object fragment, String category, String action, String label) {
        // Passes null for value and otherwise behaves like the five-argument constructor.
        this(fragment, category, action, label, null);
    }

    /**
     * @param fragment the fragment of the action, optional
     * @param category the category of the action
     * @param action the action
     * @param label the label, optional
     * @param value the value, optional
     */
    public EventInfo(Object fragment, String category, String action, String label, String value) {
        // Any object is accepted, and only its runtime class name is kept. For example, an
        // instance of com.ellevan.Foo gives "com.ellevan.Foo", and null stays null.
        this.fragment = fragment == null ? null : fragment.getClass().getName();
        // The remaining arguments are stored unchanged. The parameters documented as required are
        // not checked, so a null category or action is kept as null.
        this.category = category;
        this.action = action;
        this.label = label;
        this.value = value;
    }

}
