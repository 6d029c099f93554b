/*
 * Builds a two-column home screen of colored tiles in code and sends each tile tap to the hosting
 * MetroMainAct as a quick-access component index. The constructor first picks the static theme
 * colors, then initLayout adds the left column (login/logout, connection, status, about) and the
 * right column (wifi disk, fota, setting). Each create method builds one tile and keeps its text
 * views in fields, which setLoginState and resetStatus later rewrite. All sizes come from the
 * screen's display metrics and MetroMainAct scale factors, read once while the layout is built.
 * The static color and name tables are shared across the process.
 */
package zallaVel;

import android.content.Context;
import android.graphics.Color;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pakistan.mobilink.jazzwifi.R;
import com.sydalia.ui.OccupyView;
import com.sydalia.ui.ResourceUtils;
import com.sydalia.ui.UiUtils;
import com.sydalia.ui.theme.ThemeBase;

public class MainMetro_Cpy extends LinearLayout implements View.OnClickListener {

	/**
	 * The two columns; each gets weight 0.5 of the horizontal host.
	 */
	LinearLayout leftColumn, rightColumn;

	/**
	 * Filled in by the create methods; the status and connection value lines start hidden (GONE),
	 * so text set on them stays invisible until their visibility changes.
	 */
	TextView connectionStateText, connectionDetailText, statusText,
			loginoutText, wifiDiskText, settingText, fotaText;

	ClickableLinelayout moreLayout;

	/**
	 * Assigned by the column builders; onClick identifies the tapped tile by reference equality
	 * against these fields.
	 */
	ClickableLinelayout connectionLayout, loginoutLayout, statusLayout, wifiDiskLayout, settingLayout, fotaLayout, aboutLayout, ussdAdvanceLayout;

	/**
	 * 0xff is neither 0 nor 1, so the first setLoginState call with either value always writes the
	 * login/logout label.
	 */
	int loginState = 0xff;

	public boolean isLoggedIn() {
		// Only state 1 counts as logged in; any other value, including the initial 0xff and the -1
		// from resetStatus, reads as logged out.
		return loginState == 1;
	}

	public void setLoginState(int loginState) {
		// Equal states are skipped. Because resetStatus sets -1 after blanking the label, the next
		// call with 0 or 1 always writes it again.
		if (this.loginState != loginState) {
			// Only 0 shows the login label; every other value shows logout, so setLoginState(2)
			// shows logout while isLoggedIn still returns false.
			if (loginState == 0) {
				loginoutText.setText(ResourceUtils.getString(this.getContext(), R.string.leftmenu_userlogin));
			} else {
				loginoutText.setText(ResourceUtils.getString(this.getContext(), R.string.leftmenu_userlogout));
			}
			this.loginState = loginState;
		}
	}

	@Override
	public void onClick(View v) {
		// Each tile maps to a QuickAccessLayout.ComponentType ordinal, passed with -1 as the first
		// argument. The cast requires this view to be built with a MetroMainAct as its context, or
		// a tap throws ClassCastException. A view matching none of these fields is ignored.
		if (v == loginoutLayout) {
			((MetroMainAct) this.getContext()).onQuickAccessClick(-1,
					QuickAccessLayout.ComponentType.Loginout.ordinal());
		} else if (v == statusLayout) {
			((MetroMainAct) this.getContext()).onQuickAccessClick(-1,
					QuickAccessLayout.ComponentType.Status.ordinal());
		} else if (v == connectionLayout) {
			((MetroMainAct) this.getContext()).onQuickAccessClick(-1,
					QuickAccessLayout.ComponentType.Connection.ordinal());
		} else if (v == wifiDiskLayout) {
			((MetroMainAct) this.getContext()).onQuickAccessClick(-1,
					QuickAccessLayout.ComponentType.wifi_disk.ordinal());
		} else if (v == settingLayout) {
			((MetroMainAct) this.getContext()).onQuickAccessClick(-1,
					QuickAccessLayout.ComponentType.setting.ordinal());
		} else if (v == moreLayout) {
			((MetroMainAct) this.getContext()).onQuickAccessClick(-1,
					QuickAccessLayout.ComponentType.more.ordinal());
		} else if (v == fotaLayout) {
			((MetroMainAct) this.getContext()).onQuickAccessClick(-1,
					QuickAccessLayout.ComponentType.fota.ordinal());
		} else if ( v == aboutLayout ) {
            ((MetroMainAct)this.getContext()).onQuickAccessClick(-1, QuickAccessLayout.ComponentType.about.ordinal());
        } else if ( v == ussdAdvanceLayout ) {
            ((MetroMainAct)this.getContext()).onQuickAccessClick(-1, QuickAccessLayout.ComponentType.ussdAdvance.ordinal());
        }
	}

	public void setLoggedIn(boolean loggedIn) {
		// Maps true to 1 and false to 0, the two states setLoginState labels.
		setLoginState(loggedIn ? 1 : 0);
	}

	public void resetStatus() {
		// -1 differs from both 0 and 1, so the label cleared below is restored by the next
		// setLoggedIn call whatever its value.
		loginState = -1;

		statusText.setText("");
		loginoutText.setText("");
		connectionStateText.setText("");
		connectionDetailText.setText("");
	}

	public MainMetro_Cpy(Context context) {
		super(context);

		// The color fields are static, so this replacement also affects every other reader for the
		// rest of the process and is not reverted for another theme.
		if (ThemeBase.currentType == ThemeBase.ThemeType.COMMON1_HAIER_SMART) {
			applyThemeColors();
		}

		initLayout();

		setFocusableInTouchMode(true);

	}

	private void applyThemeColors() {
		// Overwrites only themeColor1 to themeColor8; the accent colors keep their defaults.
		themeColor1 = 0xff517d8a;
		themeColor2 = 0xff406a7a;
		themeColor3 = 0xff00796b;
		themeColor4 = 0xff00685c;

		themeColor5 = 0xff608d7b;
		themeColor6 = 0xff507c6a;
		themeColor7 = 0xff388e3a;
		themeColor8 = 0xff277c2a;
	}

	private void initLayout() {
		// The view fills its parent, and the horizontal orientation puts the left column before
		// the right in the order they are added below.
		this.setLayoutParams(new LinearLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		this.setOrientation(LinearLayout.HORIZONTAL);

		addLeftColumn(this);
		addRightColumn(this);
	}

	private void styleText(TextView tv) {
		tv.setTextColor(Color.WHITE);
		// setTextSize(float) uses sp, so the 12 sp base is multiplied by the activity's height
		// scale; at a scale of 1.5 the text is 18 sp.
		tv.setTextSize(12 * MetroMainAct.getHeightScale(this.getContext()));
		tv.setGravity(Gravity.CENTER);
	}

	private ClickableLinelayout createLoginoutLayout() {
		DisplayMetrics dm = this.getContext().getResources().getDisplayMetrics();

		final int screenWidth = dm.widthPixels;
		final int screenHeight = dm.heightPixels;

		int padding = UiUtils.dpToPx(this.getContext(), 6);

		ClickableLinelayout layout = new ClickableLinelayout(this.getContext(),
				0xfff37d3f, 0xfff2915e);
		layout.setGravity(Gravity.CENTER);
		layout.setOrientation(LinearLayout.VERTICAL);
		layout.setOnClickListener(this);

		// Integer division runs before the float scale factor. On a 1080 px wide screen,
		// 1080*326/2048 gives 171 rather than 171.9, and only then is it multiplied by
		// getScaleFactor and truncated again.
		int iconWidth = (int) (screenWidth * 326 / 2048 * MetroMainAct
				.getScaleFactor());
		ImageView img = new ImageView(this.getContext());
		MenuIcons.applyMenuIcon(img,
				MenuIcons.MenuItem2.usr.ordinal());
		img.setLayoutParams(new LinearLayout.LayoutParams(iconWidth, iconWidth));
		layout.addView(img);

		// Kept in a field because setLoginState and resetStatus rewrite it; it stays empty until
		// the first login state arrives.
		loginoutText = new TextView(this.getContext());
		styleText(loginoutText);
		layout.addView(loginoutText);

		return layout;
	}

	private ClickableLinelayout createStatusLayout() {
		DisplayMetrics dm = this.getContext().getResources().getDisplayMetrics();

		final int screenWidth = dm.widthPixels;
		final int screenHeight = dm.heightPixels;
		int padding = UiUtils.dpToPx(this.getContext(), 6);

		int iconWidth = (int) (screenWidth * 326 / 2048 * MetroMainAct
				.getScaleFactor());

		ClickableLinelayout layout = new ClickableLinelayout(this.getContext(),
				0xff848484, 0xff9b9797);

		layout.setGravity(Gravity.CENTER);
		layout.setOrientation(LinearLayout.VERTICAL);
		layout.setOnClickListener(this);

		ImageView img = new ImageView(this.getContext());
		MenuIcons.applyMenuIcon(img,
				MenuIcons.MenuItem2.status.ordinal());
		img.setLayoutParams(new LinearLayout.LayoutParams(iconWidth, iconWidth));
		layout.addView(img);

		TextView tv_title = new TextView(this.getContext());
		tv_title.setText(ResourceUtils.getString(this.getContext(), R.string.leftmenu_status));
		styleText(tv_title);
		layout.addView(tv_title);

		// Value line under the title; it is created hidden and resetStatus clears it.
		statusText = new TextView(this.getContext());
		statusText.setText("");
		styleText(statusText);
		layout.addView(statusText);
		statusText.setVisibility(View.GONE);

		return layout;
	}

	private ClickableLinelayout createAboutLayout() {
		DisplayMetrics dm = this.getContext().getResources().getDisplayMetrics();

		int iconWidth = (int) (dm.widthPixels * 326 / 2048 * MetroMainAct
				.getScaleFactor());

		ClickableLinelayout layout = new ClickableLinelayout(this.getContext(),
				0xffaed903, 0xffc4e63e);

		layout.setGravity(Gravity.CENTER);
		layout.setOrientation(LinearLayout.VERTICAL);
		layout.setOnClickListener(this);

		ImageView img = new ImageView(this.getContext());
        MenuIcons.applyMenuIcon(img, MenuIcons.MenuItem2.about.ordinal());
		img.setLayoutParams(new LinearLayout.LayoutParams(iconWidth, iconWidth));
		layout.addView(img);

		TextView tv_title = new TextView(this.getContext());
		tv_title.setText(ResourceUtils.getString(this.getContext(), R.string.about));
		styleText(tv_title);
		layout.addView(tv_title);

		// Held only in a local, so nothing outside this method can change it; it stays empty and
		// hidden.
		TextView aboutText = new TextView(this.getContext());
		aboutText.setText("");
		styleText(aboutText);
		layout.addView(aboutText);
		aboutText.setVisibility(View.GONE);

		return layout;
	}

	private void addLeftColumn(LinearLayout host) {
		DisplayMetrics dm = this.getContext().getResources().getDisplayMetrics();

		// Tile widths below are based on two thirds of the screen width, not on the column's real
		// width, which comes from its 0.5 weight in the host.
		int columnWidth = dm.widthPixels * 2 / 3;
		final int screenHeight = dm.heightPixels;
		int padding = UiUtils.dpToPx(this.getContext(), 6);

		LinearLayout.LayoutParams lp;

		leftColumn = new LinearLayout(this.getContext());
		leftColumn.setOrientation(LinearLayout.VERTICAL);
		// Zero width with weight 0.5 gives the column half of the host width left after margins.
		// This inner 3 dp margin plus the right column's 3 dp makes a 6 dp gap between the
		// columns.
		lp = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 0.5f);
		lp.setMargins(padding, padding, UiUtils.dpToPx(this.getContext(), 3), padding);
		leftColumn.setLayoutParams(lp);

		loginoutLayout = createLoginoutLayout();
		{
			// Example: a 1080 px screen gives columnWidth 720; with padding at 18 px, width = (720
			// - 54) / 2 = 333.
			int width = (columnWidth - padding * 3) / 2;
			// The integer steps keep the height about equal to the width and never larger. 333
			// gives 333, while 100 gives 200/3 = 66 and then 66*3/2 = 99.
			int height = width * 2 / 3 * 3 / 2;

			int topHeight = (screenHeight - padding * 4 - height) / 2;

			// Only the login tile has a fixed height; the tiles below share whatever column height
			// remains.
			lp = new LinearLayout.LayoutParams(width, height);
			loginoutLayout.setLayoutParams(lp);
			leftColumn.addView(loginoutLayout);

			// OccupyView rows of padding height act as spacers between tiles and take no weight.
			OccupyView v2 = new OccupyView(this.getContext());
			v2.setLayoutParams(new LinearLayout.LayoutParams(width, padding));
			leftColumn.addView(v2);

			int headerHeight = 326 * columnWidth / 2048;
			connectionLayout = createConnectionLayout();
			// Connection, status and about each get height 0 with the same weight, so they split
			// the leftover height into three equal parts. The split depends on the weights being
			// equal, not on their value.
			lp = new LinearLayout.LayoutParams(width, 0, 0.5f);
			connectionLayout.setLayoutParams(lp);

			leftColumn.addView(connectionLayout);

			v2 = new OccupyView(this.getContext());
			v2.setLayoutParams(new LinearLayout.LayoutParams(width, padding));
			leftColumn.addView(v2);

			statusLayout = createStatusLayout();
			lp = new LinearLayout.LayoutParams(width, 0, 0.5f);
			statusLayout.setLayoutParams(lp);
			leftColumn.addView(statusLayout);

			v2 = new OccupyView(this.getContext());
			v2.setLayoutParams(new LinearLayout.LayoutParams(width, padding));
			leftColumn.addView(v2);

			aboutLayout = createAboutLayout();
			lp = new LinearLayout.LayoutParams(width, 0, 0.5f);
			aboutLayout.setLayoutParams(lp);
			leftColumn.addView(aboutLayout);
		}
		host.addView(leftColumn);
	}

	ClickableLinelayout createConnectionLayout() {
		DisplayMetrics dm = this.getContext().getResources().getDisplayMetrics();

		final int screenWidth = dm.widthPixels;
		final int screenHeight = dm.heightPixels;

		int iconWidth = (int) (screenWidth * 326 / 2048 * MetroMainAct
				.getScaleFactor());
		int padding = UiUtils.dpToPx(this.getContext(), 6);

		ClickableLinelayout layout = new ClickableLinelayout(this.getContext(),
				0xff22ba12, 0xff34d223);

		layout.setGravity(Gravity.CENTER);
		layout.setOrientation(LinearLayout.VERTICAL);
		layout.setOnClickListener(this);

		ImageView img = new ImageView(this.getContext());
		MenuIcons.applyMenuIcon(img,
				MenuIcons.MenuItem2.conn.ordinal());
		img.setLayoutParams(new LinearLayout.LayoutParams(iconWidth, iconWidth));
		layout.addView(img);

		TextView tv_title = new TextView(this.getContext());
		tv_title.setText(ResourceUtils.getString(this.getContext(), R.string.leftmenu_connection));
		styleText(tv_title);
		layout.addView(tv_title);

		// Two separate value lines, state then detail. Both are hidden right after creation and
		// both are blanked by resetStatus.
		connectionStateText = new TextView(this.getContext());
		connectionStateText.setText("");
		styleText(connectionStateText);
		layout.addView(connectionStateText);

		connectionDetailText = new TextView(this.getContext());
		connectionDetailText.setText("");
		styleText(connectionDetailText);
		layout.addView(connectionDetailText);

		connectionStateText.setVisibility(View.GONE);
		connectionDetailText.setVisibility(View.GONE);
		return layout;
	}

	ClickableLinelayout createWifiDiskLayout() {
		DisplayMetrics dm = this.getContext().getResources().getDisplayMetrics();

		final int screenWidth = dm.widthPixels;
		final int screenHeight = dm.heightPixels;

		int iconWidth = (int) (screenWidth * 326 / 2048 * MetroMainAct
				.getScaleFactor());
		int padding = UiUtils.dpToPx(this.getContext(), 6);

		ClickableLinelayout layout = new ClickableLinelayout(this.getContext(),
				0xff2d3e4e, 0xff667582);

		layout.setGravity(Gravity.CENTER);
		layout.setOrientation(LinearLayout.VERTICAL);
		layout.setOnClickListener(this);

		ImageView img = new ImageView(this.getContext());
		MenuIcons.applyMenuIcon(img,
				MenuIcons.MenuItem2.wifidisk.ordinal());
		img.setLayoutParams(new LinearLayout.LayoutParams(iconWidth, iconWidth));
		layout.addView(img);

		wifiDiskText = new TextView(this.getContext());
		wifiDiskText.setText(ResourceUtils.getString(this.getContext(), R.string.leftmenu_wifidisk));
		styleText(wifiDiskText);
		layout.addView(wifiDiskText);

		return layout;
	}

	private void addRightColumn(LinearLayout host) {
		DisplayMetrics dm = this.getContext().getResources().getDisplayMetrics();

		// Uses the same base as the left column, so the wifi disk tile's computed width matches
		// the left tiles.
		int columnWidth = dm.widthPixels * 2 / 3;
		final int screenHeight = dm.heightPixels;
		int padding = UiUtils.dpToPx(this.getContext(), 6);
		int headerHeight = columnWidth * 326 / 2048;

		LinearLayout.LayoutParams lp;

		rightColumn = new LinearLayout(this.getContext());
		rightColumn.setOrientation(LinearLayout.VERTICAL);
		lp = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 0.5f);
		lp.setMargins(UiUtils.dpToPx(this.getContext(), 3), padding, padding, padding);
		rightColumn.setLayoutParams(lp);

		wifiDiskLayout = createWifiDiskLayout();
		{
			int width = (columnWidth - padding * 3) / 2;
			// The right column has no fixed-height tile. Wifi disk, fota and setting each get
			// weight 1 and split the height left after the two spacers equally.
			lp = new LinearLayout.LayoutParams(width, 0, 1f);
			wifiDiskLayout.setLayoutParams(lp);
			rightColumn.addView(wifiDiskLayout);

			OccupyView v2 = new OccupyView(this.getContext());
			v2.setLayoutParams(new LinearLayout.LayoutParams(width, padding));
			rightColumn.addView(v2);

			fotaLayout = createFotaLayout();
			// Unlike the wifi disk tile, fota and setting fill the column's width instead of using
			// the computed width.
			lp = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, 0, 1);
			fotaLayout.setLayoutParams(lp);

			rightColumn.addView(fotaLayout);

			v2 = new OccupyView(this.getContext());
			v2.setLayoutParams(new LinearLayout.LayoutParams(width, padding));
			rightColumn.addView(v2);

			settingLayout = createSettingLayout();
			lp = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, 0, 1);
			settingLayout.setLayoutParams(lp);
			rightColumn.addView(settingLayout);
		}

		host.addView(rightColumn);
	}

	private ClickableLinelayout createSettingLayout() {
		DisplayMetrics dm = this.getContext().getResources().getDisplayMetrics();
		final int screenWidth = dm.widthPixels;
		final int screenHeight = dm.heightPixels;

		int padding = UiUtils.dpToPx(this.getContext(), 6);
		int iconWidth = (int) (screenWidth * 326 / 2048 * MetroMainAct
				.getScaleFactor());

		ClickableLinelayout layout = new ClickableLinelayout(this.getContext(),
				0xff691bb8, 0xff935fc8);
		layout.setGravity(Gravity.CENTER);
		layout.setOrientation(LinearLayout.VERTICAL);
		layout.setOnClickListener(this);

		ImageView img = new ImageView(this.getContext());
		MenuIcons.applyMenuIcon(img,
				MenuIcons.MenuItem2.setting.ordinal());
		img.setLayoutParams(new LinearLayout.LayoutParams(iconWidth, iconWidth));
		layout.addView(img);

		settingText = new TextView(this.getContext());
		settingText.setText(ResourceUtils.getString(this.getContext(), R.string.leftmenu_setting));
		styleText(settingText);
		layout.addView(settingText);

		return layout;
	}

	private ClickableLinelayout createFotaLayout() {
		final DisplayMetrics dm = this.getContext().getResources().getDisplayMetrics();
		final int screenWidth = dm.widthPixels;
		final int screenHeight = dm.heightPixels;

		int padding = UiUtils.dpToPx(this.getContext(), 6);
		int iconWidth = (int) (screenWidth * 326 / 2048 * MetroMainAct
				.getScaleFactor());

		ClickableLinelayout layout = new ClickableLinelayout(this.getContext(),
				0xff359d90, 0xff58c4b6);
		layout.setGravity(Gravity.CENTER);
		layout.setOrientation(LinearLayout.VERTICAL);
		layout.setOnClickListener(this);

		ImageView img = new ImageView(this.getContext());
		MenuIcons.applyMenuIcon(img,
				MenuIcons.MenuItem2.fota.ordinal());
		img.setLayoutParams(new LinearLayout.LayoutParams(iconWidth, iconWidth));
		layout.addView(img);

		fotaText = new TextView(this.getContext());
		fotaText.setText(ResourceUtils.getString(this.getContext(), R.string.fota));
		styleText(fotaText);
		layout.addView(fotaText);

		return layout;
	}

	@Override
	public boolean onTouchEvent(MotionEvent e) {
		return true;
	}

	public void setEnabledState(boolean enabled) {

	}

	/**
	 * Static defaults shared by all instances; applyThemeColors replaces themeColor1 to
	 * themeColor8 for one theme type.
	 */
	public static int themeColor1 = 0xfff58b3d;
	public static int themeColor2 = 0xff9b5623;
	public static int themeColor3 = 0xff2c3d4d;
	public static int themeColor4 = 0xff1c2732;

	public static int themeColor5 = 0xff807f84;
	public static int themeColor6 = 0xff5d5d5f;
	public static int themeColor7 = 0xffc3232f;
	public static int themeColor8 = 0xffa3242e;

	public static int accentColor1 = 0xfff37b3f;
	public static int accentColor2 = 0xfff75a0c;
	public static int accentColor3 = 0xff54b450;
	public static int accentColor4 = 0xff37a532;

    /**
     * Indexed by position: 0 is Static IP and 3 is Mobile Network.
     */
    public static final String[] connectionTypeNames = new String[]{"Static IP",
            "DHCP Client", "PPPoE", "Mobile Network"};

    /**
     * Three states by index: 0 Off, 1 On, 2 Not exist.
     */
    public static final String[] switchStateNames = new String[]{"Off", "On",
            "Not exist"};

    /**
     * Two entries for each wired type, disconnected then connected (indexes 0 to 5), followed by
     * four modem states at indexes 6 to 9.
     */
    public static final String[] connectionStatusNames = new String[]{
            "static ip disconnected", "static ip connected",
            "dhcp client disconnected", "dhcp client connected",
            "pppoe disconnected", "pppoe connected", "modem initializing",
            "modem dialing", "modem disconnected", "modem connected"};
}
