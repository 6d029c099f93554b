/*
 * Builds a two-by-two grid of quick-access tiles. Each tile shows an icon, label and hint for a
 * component the user pinned to it, and its choice is kept in the "quick_access" preferences. The
 * constructor picks theme colours, sizes the text, then builds the left column before the right
 * one. That order fills `slots` as 0 top-left, 1 bottom-left, 2 top-right, 3 bottom-right, the
 * same indices `onClick`, `onLongClick` and the preference keys use. A click passes the slot index
 * and component id to the hosting `MetroMainAct`. A long click offers to remove the component, or
 * for the two camera components to open their cache or configuration.
 */
package zallaVel;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.pakistan.mobilink.jazzwifi.R;
import com.sydalia.ui.OccupyView;
import com.sydalia.ui.ResourceUtils;
import com.sydalia.ui.UiUtils;
import com.sydalia.ui.common.CommonDialog;
import com.sydalia.ui.file.HTTPShare.HttpShareLoginAct;
import com.sydalia.ui.file.imi.FileAct_Imi;
import com.sydalia.ui.file.imi.FileViewActivity_Local_Camera_Cache;
import com.sydalia.ui.theme.ThemeBase;

import java.io.File;
import java.util.ArrayList;

/**
 * Serves as the click and long-click listener of its own four tiles, and tells them apart by
 * comparing the clicked view with the four tile fields. The context must be a `MetroMainAct`,
 * because clicks and `ComponentSlot.setComponent` cast to it.
 */
public class QuickAccessLayout extends LinearLayout implements View.OnClickListener, View.OnLongClickListener
{
  /**
   * Static, so one value is shared by every instance. `enlargeScale` raises it from 1.15 to 1.25,
   * and nothing in this class sets it back.
   */
  public static float zoomScale = 1.15f;

  /**
   * These tile colours are static and shared by all instances. The constructor may overwrite some
   * of them for the current theme before any tile is built, and the new values stay for every
   * later instance. Top-left and bottom-right tiles take G and H; top-right and bottom-left take A
   * and B.
   */
  public static int themeColorA = 0xAAF58B3D;

  public static int themeColorB = 0xAA9B5623;

  public static int themeColorC = 0xAA2C3D4D;

  public static int themeColorD = 0xAA1C2732;

  public static int themeColorE = 0xAA807F84;

  public static int themeColorF = 0xAA5D5D5F;

  public static int themeColorG = 0xAAC3232F;

  public static int themeColorH = 0xAAA3242E;
  
  /**
   * Each corner has a clickable container plus the icon and the two text views that its
   * `ComponentSlot` drives. The containers are compared by reference in the click handlers.
   */
  ClickableLinelayout topLeftItem;
  ImageView           topLeftIcon;
  TextView            topLeftLabel;
  TextView            topLeftDesc;
  
  ClickableLinelayout bottomLeftItem;
  ImageView           bottomLeftIcon;
  TextView            bottomLeftLabel;
  TextView            bottomLeftDesc;
  
  ClickableLinelayout topRightItem;
  ImageView           topRightIcon;
  TextView            topRightLabel;
  TextView            topRightDesc;
  
  ClickableLinelayout bottomRightItem;
  ImageView           bottomRightIcon;
  TextView            bottomRightLabel;
  TextView            bottomRightDesc;
  
  /**
   * Base size of 12, which `computeTextSize` overwrites before any label is styled. `styleLabel`
   * passes it to `TextView.setTextSize`, so it is read in sp.
   */
  int                 textSize = 12;
  
  /**
   * Decides what a long click on a tile offers: `none` does nothing, `only_remove` asks to confirm
   * removal, and `has_config` opens a dialog with cache or configuration actions as well as
   * removal.
   */
  public enum SlotMode
  {
    none, 
    only_remove, 
    has_config
  }
  
  /**
   * Slots store and compare these constants by `ordinal()`, and preferences keep those ordinals.
   * Inserting or reordering constants would change which component a saved slot loads as.
   */
  public static enum ComponentType
  {
    None, 
    Default, 
    Loginout, 
    Status, 
    Connection, 
    wifi_disk, 
    setting, 
    more, 
    advance_setting, 
    quick_setting, 
    mac_filter_setting, 
    wifi_camera, 
    internet_camera, 
    http_share, 
    pin_page, 
    wps_setting_page, 
    wps_pin, 
    wps_pbc, 
    special_wifi_usrs, 
    quick_my_smartfren, 
    sms, 
    network_setting, 
    fota, 
    about, 
    web_rtc,
    ussd,
    ussdAdvance
  }
  
  /**
   * Binds one tile's views to the component it currently shows. `label`, `description` and `icon`
   * must be assigned before `setComponent` is called, since every branch writes to them.
   */
  public static class ComponentSlot
  {
    SlotMode  mode;
    int       componentId;
    
    public TextView label;
    
    public TextView description;
    
    public ImageView icon;
    
    /**
     * Matches the ordinal against the `ComponentType` constants and sets the icon, label, hint and
     * long-click mode for that component. An ordinal with no branch, such as `None`,
     * `network_setting` or a stale stored value, changes only `componentId` and leaves the views
     * and `mode` as they were. On a fresh slot `mode` is then still null, which no long-click
     * branch matches.
     */
    public void setComponent(int componentType)
    {
      // Assigned before any branch, so clicks and `hasSlot` see the new id even when no branch
      // below matches it.
      componentId = componentType;
      // Takes the activity from the label's context, so the label must have been created with a
      // `MetroMainAct` or this cast throws.
      MetroMainAct activity = (MetroMainAct) label.getContext();
      if (componentType == ComponentType.Default.ordinal())
      {
        MenuIcons.applyMenuIcon(icon, MenuIcons.MenuItem2.plus.ordinal());
        mode = SlotMode.none;
        label.setText((ResourceUtils.getString(activity, R.string.clicktoaddcomponents)));
        description.setText("");
      }
      else if (componentType == ComponentType.Loginout.ordinal())
      {
        MenuIcons.applyMenuIcon(icon, MenuIcons.MenuItem2.usr.ordinal());
        mode = SlotMode.only_remove;
        // The login tile's text follows the activity's online mode at the time of the call. Later
        // changes arrive through `setLoginState`.
        if (activity.isOnlineMode()) label.setText(ResourceUtils.getString(activity, R.string.clicktologout));
        else label.setText(ResourceUtils.getString(activity, R.string.clicktologin));
      }
      else if (componentType == ComponentType.Status.ordinal())
      {
        MenuIcons.applyMenuIcon(icon, MenuIcons.MenuItem2.status.ordinal());
        label.setText(ResourceUtils.getString(activity, R.string.leftmenu_status));
        mode = SlotMode.only_remove;
        description.setText("");
      }
      else if (componentType == ComponentType.Connection.ordinal())
      {
        MenuIcons.applyMenuIcon(icon, MenuIcons.MenuItem2.conn.ordinal());
        label.setText((ResourceUtils.getString(activity, R.string.leftmenu_connection)));
        mode = SlotMode.only_remove;
        description.setText("");
      }
      else if (componentType == ComponentType.wifi_disk.ordinal())
      {
        MenuIcons.applyMenuIcon(icon, MenuIcons.MenuItem2.wifidisk.ordinal());
        label.setText((ResourceUtils.getString(activity, R.string.leftmenu_wifidisk)));
        mode = SlotMode.only_remove;
        description.setText("");
      }
      else if (componentType == ComponentType.setting.ordinal())
      {
        MenuIcons.applyMenuIcon(icon, MenuIcons.MenuItem2.setting.ordinal());
        label.setText((ResourceUtils.getString(activity, R.string.leftmenu_setting)));
        mode = SlotMode.only_remove;
        description.setText("");
      }
      else if (componentType == ComponentType.more.ordinal())
      {
        MenuIcons.applyMenuIcon(icon, MenuIcons.MenuItem2.more.ordinal());
        label.setText((ResourceUtils.getString(activity, R.string.components_more)));
        mode = SlotMode.only_remove;
        description.setText("");
      }
      else if (componentType == ComponentType.advance_setting.ordinal())
      {
        MenuIcons.applyMenuIcon(icon, MenuIcons.MenuItem2.configTool.ordinal());
        label.setText(ResourceUtils.getString(activity, R.string.setting_advance));
        mode = SlotMode.only_remove;
        description.setText("");
      }
      else if (componentType == ComponentType.quick_setting.ordinal())
      {
        MenuIcons.applyMenuIcon(icon, MenuIcons.MenuItem2.configure.ordinal());
        label.setText(ResourceUtils.getString(activity, R.string.setting_quick));
        mode = SlotMode.only_remove;
        description.setText("");
      }
      else if (componentType == ComponentType.mac_filter_setting.ordinal())
      {
        MenuIcons.applyMenuIcon(icon, MenuIcons.MenuItem2.firewall.ordinal());
        label.setText(ResourceUtils.getString(activity, R.string.setting_advance_macfilter));
        mode = SlotMode.only_remove;
        description.setText("");
      }
      else if (componentType == ComponentType.wifi_camera.ordinal())
      {
        MenuIcons.applyMenuIcon(icon, MenuIcons.MenuItem2.camera.ordinal());
        label.setText(ResourceUtils.getString(activity, R.string.components_item_lancamera));
        // Only the two camera components use `has_config`; the hint tells the user that a long
        // click opens more actions.
        mode = SlotMode.has_config;
        description.setText(ResourceUtils.getString(activity, R.string.quickaccess_longclicktoviewcache));
      }
      else if (componentType == ComponentType.internet_camera.ordinal())
      {
        MenuIcons.applyMenuIcon(icon, MenuIcons.MenuItem2.wan_camera.ordinal());
        label.setText(ResourceUtils.getString(activity, R.string.components_item_wancamera));
        mode = SlotMode.has_config;
        description.setText(ResourceUtils.getString(activity, R.string.quickaccess_longclicktoviewconfig));
      }
      else if (componentType == ComponentType.http_share.ordinal())
      {
        MenuIcons.applyMenuIcon(icon, MenuIcons.MenuItem2.http_share.ordinal());
        label.setText(ResourceUtils.getString(activity, R.string.components_item_httpshare));
        mode = SlotMode.only_remove;
        description.setText("");
      }
      else if (componentType == ComponentType.pin_page.ordinal())
      {
        MenuIcons.applyMenuIcon(icon, MenuIcons.MenuItem2.uim.ordinal());
        label.setText(ResourceUtils.getString(activity, R.string.setting_advance_pin));
        mode = SlotMode.only_remove;
        description.setText("");
      }
      else if (componentType == ComponentType.wps_setting_page.ordinal())
      {
        MenuIcons.applyMenuIcon(icon, MenuIcons.MenuItem2.wps_config.ordinal());
        label.setText(ResourceUtils.getString(activity, R.string.setting_advance_wps));
        mode = SlotMode.only_remove;
        description.setText("");
      }
      else if (componentType == ComponentType.wps_pin.ordinal())
      {
        // the WPS PIN slot is left unchanged
      }
      else if (componentType == ComponentType.wps_pbc.ordinal())
      {
        MenuIcons.applyMenuIcon(icon, MenuIcons.MenuItem2.wps.ordinal());
        label.setText((ResourceUtils.getString(activity, R.string.wpssetting_pbc)));
        mode = SlotMode.only_remove;
        description.setText("");
      }
      else if (componentType == ComponentType.quick_my_smartfren.ordinal())
      {
        MenuIcons.applyMenuIcon(icon, MenuIcons.MenuItem2.mysmartfren.ordinal());
        label.setText(ResourceUtils.getString(activity, R.string.mysmartfren));
        mode = SlotMode.only_remove;
        description.setText("");
      }
      else if (componentType == ComponentType.fota.ordinal())
      {
        MenuIcons.applyMenuIcon(icon, MenuIcons.MenuItem2.fota.ordinal());
        label.setText(ResourceUtils.getString(activity, R.string.leftmenu_onlineupdate));
        description.setText("");
        mode = SlotMode.only_remove;
      }
      else if (componentType == ComponentType.about.ordinal())
      {
        MenuIcons.applyMenuIcon(icon, MenuIcons.MenuItem2.about.ordinal());
        label.setText(ResourceUtils.getString(activity, R.string.leftmenu_about));
        description.setText("");
        mode = SlotMode.only_remove;
      }
      else if (componentType == ComponentType.web_rtc.ordinal())
      {
        MenuIcons.applyMenuIcon(icon, MenuIcons.MenuItem2.web_rtc.ordinal());
        label.setText(ResourceUtils.getString(activity, R.string.leftmenu_webrtc));
        description.setText("");
        mode = SlotMode.only_remove;
      }
      else if (componentType == ComponentType.sms.ordinal())
      {
          MenuIcons.applyMenuIcon(icon, MenuIcons.MenuItem2.sms.ordinal());
          label.setText(ResourceUtils.getString(activity, R.string.sms));
          description.setText("");
          mode = SlotMode.only_remove;
      }
      else if(componentType == ComponentType.ussd.ordinal())
      {
          MenuIcons.applyMenuIcon(icon, MenuIcons.MenuItem2.ussd.ordinal());
          label.setText(ResourceUtils.getString(activity, R.string.ussd));
          description.setText("");
          mode = SlotMode.only_remove;
      }
    }
  }
  
  /**
   * Starts at 255, which is neither 0 nor 1. The first call of `setLoginState` with either value
   * therefore always counts as a change and refreshes the login tile.
   */
  int loginState = 255;
  
  /**
   * Maps `true` to 1 and `false` to 0 for `setLoginState`.
   */
  public void setLoggedIn(boolean bLogin)
  {
    setLoginState(bLogin ? 1 : 0);
  }
  
  /**
   * Does nothing when the state is unchanged. Otherwise it relabels every slot that holds the
   * `Loginout` component and then records the new state. Any non-zero value counts as logged in,
   * so 2 shows the logout prompt just as 1 does.
   */
  public void setLoginState(int loginState)
  {
    if (this.loginState != loginState)
    {
      for (int i = 0; i < slots.size(); i++)
      {
        ComponentSlot slot = slots.get(i);
        // The `else` pairs with the inner `loginState != 0` test, so slots holding other
        // components are skipped entirely.
        if (slot.componentId == ComponentType.Loginout.ordinal()) if (loginState != 0)
        {
          slot.label.setText(ResourceUtils.getString(getContext(), R.string.clicktologout));
        }
        else
        {
          slot.label.setText(ResourceUtils.getString(getContext(), R.string.clicktologin));
        }
      }
      // Stored only after the labels are updated; a repeat call with the same value then returns
      // at once.
      this.loginState = loginState;
    }
  }
  
  /**
   * Filled by the four `create…Item` methods in build order, so it holds exactly four entries once
   * `buildLayout` has run. `loadSlots`, `saveSlot`, `onClick` and `onLongClick` all index it as 0
   * to 3.
   */
  ArrayList<ComponentSlot> slots = new ArrayList<QuickAccessLayout.ComponentSlot>(4);
  LinearLayout             rightColumn;
  LinearLayout             leftColumn;

  /**
   * Multiplier from the constructor, applied both to the fitted text size and to each tile's icon
   * size.
   */
  private float scale = 1.0f;
  
  /**
   * Order matters here. Colours must be set before `buildLayout`, because each tile receives its
   * colours when it is created. `computeTextSize` must run before `buildLayout`, because
   * `styleLabel` reads `textSize`. `loadSlots` must run last, because it indexes the four slots
   * that `buildLayout` adds.
   */
  public QuickAccessLayout(Context context, float scale)
  {
    super(context);
    this.scale = scale;
    // With any other theme the static colours keep whatever values they already hold.
    if (ThemeBase.currentType == ThemeBase.ThemeType.COMMON1_HAIER_SMART) applyCommonColors();
    else if (ThemeBase.currentType == ThemeBase.ThemeType.HAIER_SMARTFREN_METRO) applyMetroColors();
    computeTextSize();
    buildLayout();
    loadSlots();
  }
  
  /**
   * Scales the base size by the activity's height scale, passes it to `CommonDialog.fitTextSize`
   * with half the screen width minus 18 dp and the longest hint string, and multiplies the result
   * by `scale`. Each step truncates to an int.
   */
  private void computeTextSize()
  {
    textSize = (int) ((float) textSize * MetroMainAct.getHeightScale(getContext()));
    DisplayMetrics metrics = getContext().getResources().getDisplayMetrics();
    // Reference width for one column. For example, with a width of 1080 px and 18 dp equal to 54
    // px, it is (1080 - 54) / 2 = 513 px.
    int referWidth = (metrics.widthPixels - UiUtils.dpToPx(getContext(), 18.0f)) / 2;
    // The long-click cache hint is the string measured against that width.
    String longString = ResourceUtils.getString(getContext(), R.string.quickaccess_longclicktoviewcache);
    textSize = CommonDialog.fitTextSize(getContext(), textSize, referWidth, longString);
    textSize = (int) (textSize * scale);
  }
  
  /**
   * Reads the four slot ids, using defaults for any missing key, applies them to the tiles, and
   * then writes all four back with a synchronous `commit`. After the first call every key exists.
   * With empty preferences the slots become quick_setting, sms, wifi_camera and ussd in slot
   * order.
   */
  public void loadSlots()
  {
    // Keys that are missing fall back to the defaults given here.
    SharedPreferences prefs = getContext().getSharedPreferences("quick_access", Context.MODE_PRIVATE);
    int v1 = prefs.getInt("quick_0_v1", ComponentType.quick_setting.ordinal());
    int v2 = prefs.getInt("quick_1_v1", ComponentType.sms.ordinal());
    int v3 = prefs.getInt("quick_2_v1", ComponentType.wifi_camera.ordinal());
    int v4 = prefs.getInt("quick_3_v1", ComponentType.ussd.ordinal());
    slots.get(0).setComponent(v1);
    slots.get(1).setComponent(v2);
    slots.get(2).setComponent(v3);
    slots.get(3).setComponent(v4);
    SharedPreferences.Editor editor = prefs.edit();
    editor.putInt("quick_0_v1", v1);
    editor.putInt("quick_1_v1", v2);
    editor.putInt("quick_2_v1", v3);
    editor.putInt("quick_3_v1", v4);
    editor.commit();
  }
  
  /**
   * Shows the component on the given slot and saves its ordinal under that slot's key. A slot
   * outside 0 to 3 makes `slots.get` throw before anything is written.
   */
  public void saveSlot(int slot, int componentId)
  {
    // A `Default` ordinal turns the tile back into the "click to add" tile with mode `none`.
    slots.get(slot).setComponent(componentId);
    SharedPreferences.Editor editor = getContext().getSharedPreferences("quick_access", Context.MODE_PRIVATE).edit();
    if (slot == 0) editor.putInt("quick_0_v1", componentId);
    else if (slot == 1) editor.putInt("quick_1_v1", componentId);
    else if (slot == 2) editor.putInt("quick_2_v1", componentId);
    else if (slot == 3) editor.putInt("quick_3_v1", componentId);
    editor.commit();
  }
  
  /**
   * Checks every slot for the id, and on a match also shows a long toast saying the component is
   * already present. It returns true on the first match, so the toast appears at most once per
   * call.
   */
  public boolean hasSlot(int componentId)
  {
    for (int i = 0; i < slots.size(); i++)
    {
      if (componentId == slots.get(i).componentId)
      {
        Toast.makeText(getContext(), ResourceUtils.getString(getContext(), R.string.quickaccess_exist), Toast.LENGTH_LONG).show();
        return true;
      }
    }
    return false;
  }
  
  /**
   * Passes the clicked tile's index, in the same 0 to 3 order as `slots`, together with its
   * current component id to the activity, which decides what to open. A view that matches none of
   * the tiles is ignored.
   */
  public void onClick(View v)
  {
    if (v == topLeftItem) ((MetroMainAct) getContext()).onQuickAccessClick(0, slots.get(0).componentId);
    else if (v == bottomLeftItem) ((MetroMainAct) getContext()).onQuickAccessClick(1, slots.get(1).componentId);
    else if (v == topRightItem) ((MetroMainAct) getContext()).onQuickAccessClick(2, slots.get(2).componentId);
    else if (v == bottomRightItem) ((MetroMainAct) getContext()).onQuickAccessClick(3, slots.get(3).componentId);
  }
  
  /**
   * Overwrites six of the static colours for this theme, including the G and H pair used by two
   * tiles. C and D keep their values.
   */
  private void applyCommonColors()
  {
    themeColorA = 0xAA517D8A;

    themeColorB = 0xAA406A7A;

    themeColorE = 0xAA608D7B;

    themeColorF = 0xAA507C6A;
    themeColorG = 0xAA388E3A;

    themeColorH = 0xAA277C2A;
  }

  /**
   * Overwrites only A, B, G and H, the two pairs that tiles receive.
   */
  private void applyMetroColors()
  {
    themeColorA = 0x77A4C09B;
    
    themeColorB = 0x77C5D8BF;

    themeColorG = 0x778DAFB8;

    themeColorH = 0x77C0DEE6;
  }
  
  /**
   * The root row holds two columns; see `buildLeftColumn` and `buildRightColumn` for their margins
   * and weights.
   */
  private void buildLayout()
  {
    setOrientation(LinearLayout.HORIZONTAL);
    // The left column must be built first, because its two tiles take slot indices 0 and 1 and the
    // right column's tiles take 2 and 3.
    buildLeftColumn(this);
    buildRightColumn(this);
  }
  
  /**
   * Adds slot 3. Like the other three tile builders, it stacks an empty spacer, a square icon, a
   * label and a hint in a vertical, centred container that uses this layout as its click and
   * long-click listener.
   */
  private ClickableLinelayout createBottomRightItem()
  {
    DisplayMetrics metrics = getContext().getResources().getDisplayMetrics();
    int horizontalGap = UiUtils.dpToPx(getContext(), 6.0f);
    // Uses the G and H pair, like the top-left tile, so the two diagonals share colours.
    ClickableLinelayout itemLayout = new ClickableLinelayout(getContext(), themeColorG, themeColorH);
    itemLayout.setGravity(Gravity.CENTER);
    itemLayout.setOrientation(LinearLayout.VERTICAL);
    itemLayout.setOnClickListener(this);
    itemLayout.setOnLongClickListener(this);
    // The empty first text view has the same styling as the label and sits above the icon as a
    // spacer.
    TextView stub = new TextView(getContext());
    styleLabel(stub);
    itemLayout.addView(stub);
    
    LayoutParams iconParams;
    // The int division runs before `scale` is applied. For a 1080 px width: 326 × 1080 = 352080, /
    // 2048 = 171, and with scale 1.15 that is (int) 196.65 = 196 px square.
    int size = (int) ((326 * metrics.widthPixels) / 2048 * scale);
    iconParams = new LayoutParams(size, size);
    bottomRightIcon = new ImageView(getContext());
    bottomRightIcon.setLayoutParams(iconParams);
    itemLayout.addView(bottomRightIcon);
    bottomRightLabel = new TextView(getContext());
    styleLabel(bottomRightLabel);
    itemLayout.addView(bottomRightLabel);
    bottomRightDesc = new TextView(getContext());
    styleLabel(bottomRightDesc);
    itemLayout.addView(bottomRightDesc);
    // The slot is appended, not inserted, so its index depends only on the call order in the
    // column builders.
    ComponentSlot slot = new ComponentSlot();
    slot.label = bottomRightLabel;
    slot.description = bottomRightDesc;
    slot.icon = bottomRightIcon;
    slots.add(slot);
    return itemLayout;
  }
  
  /**
   * Adds slot 2 with the A and B colour pair. The layout matches the other tile builders.
   */
  private ClickableLinelayout createTopRightItem()
  {
    DisplayMetrics metrics = getContext().getResources().getDisplayMetrics();
    int horizontalGap = UiUtils.dpToPx(getContext(), 6.0f);
    ClickableLinelayout itemLayout = new ClickableLinelayout(getContext(), themeColorA, themeColorB);
    itemLayout.setGravity(Gravity.CENTER);
    itemLayout.setOrientation(LinearLayout.VERTICAL);
    itemLayout.setOnClickListener(this);
    itemLayout.setOnLongClickListener(this);
    TextView stub = new TextView(getContext());
    styleLabel(stub);
    itemLayout.addView(stub);
    
    LayoutParams iconParams;
    int size = (int) ((326 * metrics.widthPixels) / 2048 * scale);
    iconParams = new LayoutParams(size, size);
    topRightIcon = new ImageView(getContext());
    topRightIcon.setLayoutParams(iconParams);
    itemLayout.addView(topRightIcon);
    topRightLabel = new TextView(getContext());
    styleLabel(topRightLabel);
    itemLayout.addView(topRightLabel);
    topRightDesc = new TextView(getContext());
    styleLabel(topRightDesc);
    itemLayout.addView(topRightDesc);
    ComponentSlot slot = new ComponentSlot();
    slot.label = topRightLabel;
    slot.description = topRightDesc;
    slot.icon = topRightIcon;
    slots.add(slot);
    return itemLayout;
  }
  
  /**
   * Adds slot 1 with the A and B colour pair.
   */
  private ClickableLinelayout createBottomLeftItem()
  {
    DisplayMetrics metrics = getContext().getResources().getDisplayMetrics();
    int horizontalGap = UiUtils.dpToPx(getContext(), 6.0f);
    ClickableLinelayout itemLayout = new ClickableLinelayout(getContext(), themeColorA, themeColorB);
    itemLayout.setGravity(Gravity.CENTER);
    itemLayout.setOrientation(LinearLayout.VERTICAL);
    itemLayout.setOnClickListener(this);
    itemLayout.setOnLongClickListener(this);
    TextView stub = new TextView(getContext());
    styleLabel(stub);
    itemLayout.addView(stub);
    
    LayoutParams iconParams;
    int size = (int) ((326 * metrics.widthPixels) / 2048 * scale);
    iconParams = new LayoutParams(size, size);
    bottomLeftIcon = new ImageView(getContext());
    bottomLeftIcon.setLayoutParams(iconParams);
    itemLayout.addView(bottomLeftIcon);
    bottomLeftLabel = new TextView(getContext());
    styleLabel(bottomLeftLabel);
    itemLayout.addView(bottomLeftLabel);
    bottomLeftDesc = new TextView(getContext());
    styleLabel(bottomLeftDesc);
    itemLayout.addView(bottomLeftDesc);
    ComponentSlot slot = new ComponentSlot();
    slot.label = bottomLeftLabel;
    slot.description = bottomLeftDesc;
    slot.icon = bottomLeftIcon;
    slots.add(slot);
    return itemLayout;
  }
  
  /**
   * Adds slot 0 with the G and H colour pair. The long-click listener is set before the other
   * properties here, but the resulting tile is the same as the others.
   */
  private ClickableLinelayout createTopLeftItem()
  {
    DisplayMetrics metrics = getContext().getResources().getDisplayMetrics();
    int horizontalGap = UiUtils.dpToPx(getContext(), 6.0f);
    ClickableLinelayout itemLayout = new ClickableLinelayout(getContext(), themeColorG, themeColorH);
    itemLayout.setOnLongClickListener(this);
    itemLayout.setGravity(Gravity.CENTER);
    itemLayout.setOrientation(LinearLayout.VERTICAL);
    itemLayout.setOnClickListener(this);
    LayoutParams iconParams;
    int size = (int) ((326 * metrics.widthPixels) / 2048 * scale);
    TextView stub = new TextView(getContext());
    styleLabel(stub);
    itemLayout.addView(stub);
    
    topLeftIcon = new ImageView(getContext());
    iconParams = new LayoutParams(size, size);
    topLeftIcon.setLayoutParams(iconParams);
    itemLayout.addView(topLeftIcon);
    topLeftLabel = new TextView(getContext());
    styleLabel(topLeftLabel);
    itemLayout.addView(topLeftLabel);
    topLeftDesc = new TextView(getContext());
    styleLabel(topLeftDesc);
    itemLayout.addView(topLeftDesc);
    ComponentSlot slot = new ComponentSlot();
    slot.label = topLeftLabel;
    slot.description = topLeftDesc;
    slot.icon = topLeftIcon;
    slots.add(slot);
    return itemLayout;
  }
  
  /**
   * Maps the tile to its slot index and acts on that slot's mode. It always returns true, which
   * consumes the long press so the normal click does not also fire.
   */
  public boolean onLongClick(View v)
  {
    // Only the four tiles register this listener, so one of the branches below sets a valid index.
    int slot = -1;
    if (v == topLeftItem) slot = 0;
    else if (v == bottomLeftItem) slot = 1;
    else if (v == topRightItem) slot = 2;
    else if (v == bottomRightItem) slot = 3;
    ComponentSlot item = slots.get(slot);
    // The empty "click to add" tile offers no long-click action.
    if (item.mode == SlotMode.none)
    {
      return true;
    }
    else if (item.mode == SlotMode.only_remove)
    {
      // Copied into a final local so the anonymous `Runnable` can capture it. Removing the
      // component resets the slot to `Default` and saves that.
      final int removedSlot = slot;
      Runnable removeItemAction = new Runnable()
      {
        public void run()
        {
          saveSlot(removedSlot, ComponentType.Default.ordinal());
        }
      };
      // The dialog shows the component's introduction text and runs `removeItemAction` if the user
      // confirms.
      QuickAccessDialogs.showConfirmDialog(ResourceUtils.getString(getContext(), R.string.quickaccess_removecomponent), ResourceUtils.getString(getContext(), R.string.confirm), getContext(), 
          QuickAccessDialogs.getItemIntroduction(item.componentId, getContext()), removeItemAction);
    }
    else if (item.mode == SlotMode.has_config)
    {
      // The internet camera gets three actions: configure access, open the camera cache, or
      // remove.
      if (item.componentId == ComponentType.internet_camera.ordinal())
      {
        Runnable config = new Runnable()
        {
          public void run()
          {
            // Opens the HTTP share login screen in its configuration-access mode rather than its
            // normal login.
            Intent intent = new Intent(getContext(), HttpShareLoginAct.class);
            intent.putExtra(HttpShareLoginAct.MODE_EXTRA, HttpShareLoginAct.Mode.mode_config_access.ordinal());
            ThemeBase.getInstance().startPlainActivity(getContext(), intent);
          }
        };
        Runnable openCacheDir = new Runnable()
        {
          public void run()
          {
            Intent intent = new Intent(getContext(), FileAct_Imi.class);
            String cachePath = UiUtils.getCameraCachePath();
            File cacheDir = new File(cachePath);
            // Creates the cache directory first, so the file browser opens an existing folder even
            // before any frame has been cached.
            if (!cacheDir.exists()) cacheDir.mkdirs();
            intent.putExtra(FileAct_Imi.modeKey, (byte) 4);
            intent.putExtra("PATH", UiUtils.getCameraCachePath());
            // The source extra tells the cache viewer which camera type the cache belongs to; the
            // LAN branch below passes `src_lan_camera` instead.
            intent.putExtra("src", FileViewActivity_Local_Camera_Cache.CacheSource.src_wan_camera.ordinal());
            ThemeBase.getInstance().startPlainActivity(getContext(), intent);
          }
        };
        final int removedSlot = slot;
        Runnable removeItemAction = new Runnable()
        {
          public void run()
          {
            saveSlot(removedSlot, ComponentType.Default.ordinal());
          }
        };
        // The three `Runnable`s are passed in the order configure, open cache, remove, after the
        // button captions and the introduction text.
        QuickAccessDialogs.showFourButtonDialog(ResourceUtils.getString(getContext(), R.string.quickaccess_configcomponent), ResourceUtils.getString(getContext(), R.string.quickaccess_longclicktoviewcache), 
            ResourceUtils.getString(getContext(), R.string.quickaccess_removecomponent), ResourceUtils.getString(getContext(), R.string.confirm),
            getContext(), QuickAccessDialogs.getItemIntroduction(item.componentId, getContext()), config, openCacheDir, removeItemAction);
      }
      else if (item.componentId == ComponentType.wifi_camera.ordinal())
      {
        // The LAN camera has no configuration step, so its dialog offers only the cache view and
        // removal.
        Runnable openCacheDir = new Runnable()
        {
          public void run()
          {
            Intent intent = new Intent(getContext(), FileAct_Imi.class);
            String cachePath = UiUtils.getCameraCachePath();
            File cacheDir = new File(cachePath);
            if (!cacheDir.exists()) cacheDir.mkdirs();
            intent.putExtra(FileAct_Imi.modeKey, (byte) 4);
            intent.putExtra("PATH", UiUtils.getCameraCachePath());
            intent.putExtra("src", FileViewActivity_Local_Camera_Cache.CacheSource.src_lan_camera.ordinal());
            ThemeBase.getInstance().startPlainActivity(getContext(), intent);
          }
        };
        final int removedSlot = slot;
        Runnable removeItemAction = new Runnable()
        {
          public void run()
          {
            saveSlot(removedSlot, ComponentType.Default.ordinal());
          }
        };
        // Takes one caption fewer than the four-button dialog and the same action order without
        // `config`.
        QuickAccessDialogs.showThreeButtonDialog(ResourceUtils.getString(getContext(), R.string.quickaccess_longclicktoviewcache), ResourceUtils.getString(getContext(), R.string.quickaccess_removecomponent),
            ResourceUtils.getString(getContext(), R.string.confirm), getContext(), QuickAccessDialogs.getItemIntroduction(item.componentId, getContext()), openCacheDir, removeItemAction);
      }
    }
    // Also reached when `mode` is null or a `has_config` slot holds some other id, in which case
    // nothing happens.
    return true;
  }
  
  /**
   * Gives every tile text view white, centred text at the fitted `textSize`, so labels, hints and
   * spacers all share one size.
   */
  private void styleLabel(TextView label)
  {
    label.setTextColor(Color.WHITE);
    label.setTextSize(textSize);
    label.setGravity(Gravity.CENTER);
  }
  
  /**
   * Changes the static value for all instances at once. Nothing in this class restores 1.15.
   */
  public static void enlargeScale()
  {
    zoomScale = 1.25f;
  }
  
  /**
   * Builds slots 2 and 3. The column takes half the row's width (zero width, weight 0.5) and
   * splits its height between two tiles with equal weight and a fixed gap between them.
   */
  private void buildRightColumn(LinearLayout rootLayout)
  {
    DisplayMetrics metrics = getContext().getResources().getDisplayMetrics();
    int hightWidth = metrics.widthPixels * 2 / 3;
    int height = metrics.heightPixels;
    int gap = UiUtils.dpToPx(getContext(), 6.0f);
    @SuppressWarnings("unused")
    int size = (hightWidth * 326) / 2048;
    // The 6 dp gap is scaled by the activity's scale factor and used for the outer margins and the
    // gap between tiles.
    int adaptiveVGap = (int) (gap * MetroMainAct.getScaleFactor());
    rightColumn = new LinearLayout(getContext());
    rightColumn.setOrientation(LinearLayout.VERTICAL);
    LayoutParams collParams = new LayoutParams(0, LayoutParams.MATCH_PARENT, 0.5f);
    int sidePadding = (int) (UiUtils.dpToPx(getContext(), 3.0f) * MetroMainAct.getScaleFactor());
    // The inner, left margin is only 3 dp scaled, and the left column's right margin is the same.
    // Together they make the space between columns equal the 6 dp outer margins: for example, 6 px
    // + 6 px = 12 px when 6 dp is 12 px.
    collParams.setMargins(sidePadding, adaptiveVGap, adaptiveVGap, adaptiveVGap);
    rightColumn.setLayoutParams(collParams);
    
    // Each tile gets zero height and weight 0.5, so the two tiles share the height left after the
    // fixed gap equally.
    LayoutParams itemParams = new LayoutParams(LayoutParams.MATCH_PARENT, 0, 0.5f);
    LayoutParams gapParams = new LayoutParams(LayoutParams.MATCH_PARENT, adaptiveVGap);
    topRightItem = createTopRightItem();
    topRightItem.setLayoutParams(itemParams);
    rightColumn.addView(topRightItem);
    
    // A fixed-height spacer between the two tiles, using the same scaled 6 dp as the margins.
    OccupyView gapview = new OccupyView(getContext());
    gapview.setLayoutParams(gapParams);
    rightColumn.addView(gapview);
    bottomRightItem = createBottomRightItem();
    bottomRightItem.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, 0, 0.5f));
    rightColumn.addView(bottomRightItem);
    rootLayout.addView(rightColumn);
  }
  
  /**
   * Mirrors `buildRightColumn` for slots 0 and 1. The full 6 dp scaled margin is on the outer left
   * side, and the 3 dp scaled margin is on the side next to the right column.
   */
  private void buildLeftColumn(LinearLayout rootLayout)
  {
    DisplayMetrics metrics = getContext().getResources().getDisplayMetrics();
    int hightWidth = metrics.widthPixels;
    int height = metrics.heightPixels;
    int gap = (int) (UiUtils.dpToPx(getContext(), 6.0f) * MetroMainAct.getScaleFactor());
    leftColumn = new LinearLayout(getContext());
    leftColumn.setOrientation(LinearLayout.VERTICAL);
    LayoutParams collParams = new LayoutParams(0, LayoutParams.MATCH_PARENT, 0.5f);
    int sidePadding = (int) (UiUtils.dpToPx(getContext(), 3.0f) * MetroMainAct.getScaleFactor());
    // The margin order is left, top, right, bottom, so `sidePadding` is the inner edge here, where
    // it is the left margin in the right column.
    collParams.setMargins(gap, gap, sidePadding, gap);
    leftColumn.setLayoutParams(collParams);
    
    topLeftItem = createTopLeftItem();
    LayoutParams itemParams = new LayoutParams(LayoutParams.MATCH_PARENT, 0, 0.5f);
    topLeftItem.setLayoutParams(itemParams);
    leftColumn.addView(topLeftItem);
    OccupyView gapview = new OccupyView(getContext());
    // The spacer uses the same scaled gap as the outer margins, so the vertical and horizontal
    // spacing between tiles match.
    gapview.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, gap));
    leftColumn.addView(gapview);
    @SuppressWarnings("unused")
    int size = (hightWidth * 326) / 2048;
    bottomLeftItem = createBottomLeftItem();
    bottomLeftItem.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, 0, 0.5f));
    leftColumn.addView(bottomLeftItem);
    rootLayout.addView(leftColumn);
  }
}
