package jp.gartenia.android.applockpro;

/**
 * The overlay-permission screen as opened from the home-screen widget.
 */
public class OverlayPermission2 extends OverlayPermission {
}
