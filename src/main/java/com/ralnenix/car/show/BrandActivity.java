/*
 * Shows the brands of one exhibition hall as a grid of icons with names, and opens the offers of a
 * tapped brand. The hall number arrives in the "flag" extra and picks a row of the two parallel
 * tables, BRAND_ICONS and BRAND_NAMES. The adapter reads both tables by the same row and position,
 * so matching rows must keep equal lengths and the same order. A tap turns hall and position into
 * an offer type that is passed to PrefereDetailActivity.
 */
package com.ralnenix.car.show;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.TextView;

import com.ralnenix.car.R;

/**
 * 场馆品牌：一个场馆（flag 1-8）的品牌，点击品牌打开其优惠
 */
public class BrandActivity extends Activity {

	/** 各场馆品牌图标，顺序同 R.drawable（字母序） */
	private static final int[][] BRAND_ICONS = {
			{ R.drawable.vb1_dz, R.drawable.vb1_honda, R.drawable.vb1_hy, R.drawable.vb1_kia,
					R.drawable.vb1_nissan, R.drawable.vb1_nzj, R.drawable.vb1_xtl },
			{ R.drawable.vb2_bk, R.drawable.vb2_byd, R.drawable.vb2_bz, R.drawable.vb2_df,
					R.drawable.vb2_dffx, R.drawable.vb2_ft, R.drawable.vb2_ln, R.drawable.vb2_skd,
					R.drawable.vb2_xfl },
			{ R.drawable.vb3_benz, R.drawable.vb3_bmw, R.drawable.vb3_gqft, R.drawable.vb3_kdlk,
					R.drawable.vb3_lkss, R.drawable.vb3_yqft },
			{ R.drawable.vb4_bjqc, R.drawable.vb4_fyt, R.drawable.vb4_gqja, R.drawable.vb4_mj,
					R.drawable.vb4_mzd, R.drawable.vb4_qr, R.drawable.vb4_rw, R.drawable.vb4_yqbt },
			{ R.drawable.vb5_bj, R.drawable.vb5_cn, R.drawable.vb5_gqcq, R.drawable.vb5_hm,
					R.drawable.vb5_jh, R.drawable.vb5_jl, R.drawable.vb5_lf, R.drawable.vb5_nf,
					R.drawable.vb5_sl },
			{ R.drawable.vb6_ad, R.drawable.vb6_jb, R.drawable.vb6_klsl, R.drawable.vb6_lh,
					R.drawable.vb6_og, R.drawable.vb6_vlv, R.drawable.vb6_xkt, R.drawable.vb6_yfnd,
					R.drawable.vb6_zofc },
			{ R.drawable.vb7_asdmd, R.drawable.vb7_bl, R.drawable.vb7_bsj, R.drawable.vb7_ds,
					R.drawable.vb7_fll, R.drawable.vb7_jkhy, R.drawable.vb7_jkqy, R.drawable.vb7_lbjl,
					R.drawable.vb7_lk, R.drawable.vb7_lsls, R.drawable.vb7_mkl, R.drawable.vb7_msld,
					R.drawable.vb7_sbl },
			{ R.drawable.vb8_calm, R.drawable.vb8_cc, R.drawable.vb8_chlm, R.drawable.vb8_dnsl,
					R.drawable.vb8_ht, R.drawable.vb8_jlqs, R.drawable.vb8_sqdt, R.drawable.vb8_tjyq,
					R.drawable.vb8_yq, R.drawable.vb8_ztqc } };

	/** 各场馆品牌名称，与 BRAND_ICONS 一一对应 */
	private static final String[][] BRAND_NAMES = {
			{ "大众", "本田", "现代", "起亚", "日产", "纳智捷", "雪铁龙" },
			{ "别克", "比亚迪", "标致", "东风", "东风风行", "福特", "雷诺", "斯柯达", "雪佛兰" },
			{ "奔驰", "宝马", "广汽丰田", "凯迪拉克", "雷克萨斯", "一汽丰田" },
			{ "北京汽车", "菲亚特", "广汽吉奥", "名爵", "马自达", "奇瑞", "荣威", "一汽奔腾" },
			{ "宝骏", "长安", "广汽传祺", "海马", "江淮", "吉利", "力帆", "南方汽车", "双龙" },
			{ "奥迪", "捷豹", "克莱斯勒", "路虎", "讴歌", "沃尔沃", "星客特", "英菲尼迪", "中欧房车" },
			{ "阿斯顿马丁", "宾利", "保时捷", "DS", "法拉利", "进口现代", "进口起亚", "兰博基尼",
					"林肯", "劳斯莱斯", "迈凯伦", "玛莎拉蒂", "斯巴鲁" },
			{ "长安铃木", "长城", "昌河铃木", "东南三菱", "华泰", "江铃全顺", "上汽大通", "天津一汽",
					"一汽", "众泰汽车" } };

	// 场馆（1-8）
	private int flag;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_brand);
		// The extras must be present and flag must lie in 1 to 8, because the adapter indexes the
		// tables with flag - 1; a missing "flag" reads as 0 and would point at row -1.
		flag = getIntent().getExtras().getInt("flag");

		GridView grid = (GridView) findViewById(android.R.id.list);
		grid.setAdapter(new BrandAdapter());
		grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// 品牌的优惠类型：场馆 * 100 + 品牌在场馆中的序号（从 1 起）
				Intent intent = new Intent(BrandActivity.this, PrefereDetailActivity.class);
				// Example: hall 3, third tile (position 2) gives 3 * 100 + 2 + 1 = 301, sent as
				// the string "301". This stays unique per brand because no hall has more than 13
				// brands, well under 100.
				intent.putExtra("value", String.valueOf(flag * 100 + position + 1));
				startActivity(intent);
			}
		});

		/** 返回按钮 */
		Button backBtn = (Button) findViewById(R.id.brand_back_btn);
		backBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				finish();
			}
		});

		/** 更多按钮 */
		Button moreBtn = (Button) findViewById(R.id.more_btn);
		moreBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				startActivity(new Intent(BrandActivity.this, MoreActivity.class));
			}
		});
	}

	// 品牌适配器：图标在上，名称在下
	private final class BrandAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			// The icon row sets the tile count, and getView and getItem index the name row with
			// the same positions.
			return BRAND_ICONS[flag - 1].length;
		}

		@Override
		public Object getItem(int position) {
			return BRAND_NAMES[flag - 1][position];
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A recycled tile is always a TextView this adapter created, so it keeps its centred
			// gravity and only its icon and name are reset.
			TextView tv = (TextView) convertView;
			if (tv == null) {
				tv = new TextView(BrandActivity.this);
				tv.setGravity(Gravity.CENTER);
			}
			// Putting the icon in the top slot of the compound drawables places it above the name.
			tv.setCompoundDrawablesWithIntrinsicBounds(0, BRAND_ICONS[flag - 1][position], 0, 0);
			tv.setText(BRAND_NAMES[flag - 1][position]);
			return tv;
		}
	}

}
