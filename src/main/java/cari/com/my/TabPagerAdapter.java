/*
 * Supplies the tab fragments and tab titles for a pager in one of two languages: lang 1 uses the
 * fifteen titles in ctab, and any other value uses the nine titles in mtab. getItem maps each
 * position to a FragBigPicList for either a latest feed, a hottest feed or a numeric category,
 * except that Malay position 7 uses FragBigPicList_MalayColumn. getCount and getPageTitle read the
 * same array, so the pager only asks for positions that the switch covers.
 */
package cari.com.my;

import android.app.Fragment;
import android.app.FragmentManager;
import android.support.v13.app.FragmentStatePagerAdapter;

public class TabPagerAdapter extends FragmentStatePagerAdapter {
	/**
	 * The order must match getItem's cases for lang 1, and the array's length of 15 is the tab
	 * count.
	 */
	private String[] ctab = { "最新", "最热", "热辣网", "视频", "新汇报道", "新闻", "非常娱乐", "数码", "乐乐游世界", "职言职语", "新汇健康", "财经资讯", "生活资讯", "活动情报", "NEXA好康" };
	/**
	 * Used for every lang other than 1; its 9 entries match cases 0 to 8 of the second switch.
	 */
	private String[] mtab = { "Terbaru", "Terpanas", "Fokus@NEXA", "Semasa", "Gosip & Hiburan", "Gaya Hidup", "Explo Rasa", "Kolumnis", "Video@NEXA" };

	int lang;

	public TabPagerAdapter(FragmentManager fm, int l) {
		super(fm);
		this.lang = l;
	}

	@Override
	public Fragment getItem(int index) {
		if (this.lang == 1) {
			switch (index) {
				case 0:
					return new FragBigPicList("article_latest");
				case 1:
					return new FragBigPicList("article_hottest");
				case 2:
					return new FragBigPicList("525");
				case 3:
					return new FragBigPicList("49");
				case 4:
					return new FragBigPicList("202");
				case 5:
					return new FragBigPicList("169");
				case 6:
					return new FragBigPicList("529");
				case 7:
					return new FragBigPicList("531");
				case 8:
					return new FragBigPicList("528");
				case 9:
					return new FragBigPicList("456");
				case 10:
					return new FragBigPicList("363");
				case 11:
					return new FragBigPicList("518");
				case 12:
					return new FragBigPicList("421");
				case 13:
					return new FragBigPicList("32");
				case 14:
					return new FragBigPicList("521");
			}
		} else {
			switch (index) {
				case 0:
					return new FragBigPicList("article_latest");
				case 1:
					return new FragBigPicList("article_hottest");
				case 2:
					return new FragBigPicList("62");
				case 3:
					return new FragBigPicList("22");
				case 4:
					return new FragBigPicList("26");
				case 5:
					return new FragBigPicList("76");
				case 6:
					return new FragBigPicList("77");
				case 7:
					return new FragBigPicList_MalayColumn("129");
				case 8:
					return new FragBigPicList("70");
			}
		}
		// Reached only for positions past the last case, which lie outside getCount.
		return null;
	}

	@Override
	public int getCount() {
		return (this.lang == 1) ? this.ctab.length : this.mtab.length;
	}

	@Override
	public CharSequence getPageTitle(int position) {
		return (this.lang == 1) ? this.ctab[position] : this.mtab[position];
	}
}
