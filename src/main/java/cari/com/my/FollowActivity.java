package cari.com.my;

/**
 * Screen opened from the drawer; like BombActivity, with the drawer's own title for it.
 */
public class FollowActivity extends BombActivity {
    @Override
    String title(int lang) {
        return lang == 0 ? "Ikut Kami" : "关注我们";
    }
}
