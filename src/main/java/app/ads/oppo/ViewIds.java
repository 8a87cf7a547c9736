/*
 * Exposes the fifteen layout view ids as static final fields, each holding the R.id value of the
 * same name, so callers read them through one class.
 */
package app.ads.oppo;

/** Ids of the views in the two ad layouts (ad_native_banner, ad_native_interstitial). */
public final class ViewIds {
    /**
     * The values are copied from R.id when this class is initialized; the native_banner ids come
     * first, the others follow from native_ad_container.
     */
    public static final int native_banner_layout1 = R.id.native_banner_layout1;
    public static final int native_banner_layout = R.id.native_banner_layout;
    public static final int native_banner_icon1 = R.id.native_banner_icon1;
    public static final int native_banner_title1 = R.id.native_banner_title1;
    public static final int native_banner_desc1 = R.id.native_banner_desc1;
    public static final int native_banner_but1 = R.id.native_banner_but1;
    public static final int native_banner_close1 = R.id.native_banner_close1;
    public static final int native_ad_container = R.id.native_ad_container;
    public static final int native_layout = R.id.native_layout;
    public static final int native_icon = R.id.native_icon;
    public static final int native_ad = R.id.native_ad;
    public static final int apptitle = R.id.apptitle;
    public static final int appdesc = R.id.appdesc;
    public static final int native_but = R.id.native_but;
    public static final int native_close = R.id.native_close;
}
