/*
 * Shows how the salesperson's customers split across categories, as a pie chart plus a list.
 * onCreate reads the salesperson ID from the "spid" preferences, and bindView then sets up the
 * title, the back button and two eight-entry colour tables before posting that ID to the
 * clientTypeRatio endpoint. On success, each category's count becomes a pie slice, and the same
 * categories fill a RecyclerView whose rows get the matching dot drawables and the response's
 * total. The tables must exist before the request goes out, because the response callback indexes
 * into them.
 */
package com.dradetro.sale.activity;

import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dradetro.sale.R;
import com.dradetro.sale.adapter.AccountingAdapter;
import com.dradetro.sale.bean.AccountingBean;
import com.dradetro.sale.utils.JsonUtils;
import com.dradetro.sale.utils.ToastUtil;
import com.dradetro.sale.view.PercentPieView;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;

/**
 * 客户类别占比
 */

public class AccountingActivity extends BaseActivity {
	/**
	 * Both tables are filled in bindView before the request starts and are only read afterwards,
	 * in onResponse and by the adapter.
	 */
	int[]  allColor; // 颜色
	Drawable[] allDrawable;  // 颜色点
	private RecyclerView rv_accounting;
	private List<AccountingBean.DataBean> data = new ArrayList<>();
	private AccountingAdapter mAccountingAdapter;
	private TextView tv_title;
	private LinearLayout ll_return;
	private SharedPreferences spid;
	/**
	 * Read once in onCreate; if no "ID" was stored it falls back to an empty string, and that is
	 * what the request then sends.
	 */
	private String ywyid;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_accounting);
		spid= getSharedPreferences("spid", MODE_PRIVATE);
		ywyid=spid.getString("ID","");
		bindView();
	}

	private void bindView() {
		tv_title= (TextView) findViewById(R.id.tv_title);
		tv_title.setText("客户类别占比");
		ll_return= (LinearLayout) findViewById(R.id.ll_return);
		ll_return.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				finish();
			}
		});
		// The colours here and the dots in allDrawable pair up by index, so pie slice i and list
		// row i share a colour. Both tables hold eight entries; from the ninth category on they
		// start again from the first.
		allColor= new int[]{getResources().getColor(R.color.color_a),
				getResources().getColor(R.color.color_b),
				getResources().getColor(R.color.color_c),
				getResources().getColor(R.color.color_d),
				getResources().getColor(R.color.color_e),
				getResources().getColor(R.color.color_f),
				getResources().getColor(R.color.color_g),
				getResources().getColor(R.color.color_h)
		};
		allDrawable= new Drawable[]{getResources().getDrawable(R.drawable.point_a),
				getResources().getDrawable(R.drawable.point_b),
				getResources().getDrawable(R.drawable.point_c),
				getResources().getDrawable(R.drawable.point_d),
				getResources().getDrawable(R.drawable.point_e),
				getResources().getDrawable(R.drawable.point_f),
				getResources().getDrawable(R.drawable.point_g),
				getResources().getDrawable(R.drawable.point_h)
		};
		// Started last, once allColor and allDrawable are set, since the callback reads them.
		clientTypeRatioOkhttp();
	}

	/**
	 * 数据请求
	 */
	private void clientTypeRatioOkhttp() {
		OkHttpUtils.post()
				.url("https://sales-api.example/admin/index.php/Salesmans/clientTypeRatio")
				.addParams("id", ywyid)
				.build()
				.execute(new StringCallback() {
					         @Override
					         public void onError(Call call, Exception e, int id) {
						         // On a network failure only a toast appears; the list and the pie
						         // are never built.
						         ToastUtil.showToastByThread(AccountingActivity.this, "网络连接错误", Toast.LENGTH_SHORT);
					         }

					         @Override
					         public void onResponse(String response, int id) {
								Log.i("类别占比",response);
						         final AccountingBean accountingBean = JsonUtils.stringToObject(response, AccountingBean.class);
						         if (accountingBean.getErrno() == 0) {

									 // The three arrays are sized to the returned list so that
									 // index i refers to the same category in each, and in data.
									 final int[] values_int = new int[accountingBean.getData().size()];
									 final String[] introductions_str = new String[accountingBean.getData().size()];
									 final int[] colors = new int[accountingBean.getData().size()];

									 for (int i = 0; i < accountingBean.getData().size(); i++) {
										 data.add(accountingBean.getData().get(i));
										 values_int[i]=accountingBean.getData().get(i).getNum();
										 // Each slice gets an empty introduction string rather
										 // than the category name.
										 introductions_str[i]="";
										 colors[i]=allColor[i % allColor.length];
									 }

									 // The list and the pie are looked up and configured only
									 // here, so they stay unset until a successful answer arrives.
									 rv_accounting = (RecyclerView) findViewById(R.id.rv_accounting);
									rv_accounting.setNestedScrollingEnabled(false);
									 // The adapter shares the data list and the allDrawable table,
									 // so row i gets the dot whose colour matches pie slice i; it
									 // also receives the total from getZNum.
									 mAccountingAdapter = new AccountingAdapter(AccountingActivity.this, data, allDrawable,accountingBean.getZNum());
									 rv_accounting.setLayoutManager(new LinearLayoutManager(AccountingActivity.this));
									 rv_accounting.setAdapter(mAccountingAdapter);
									 PercentPieView ppv = (PercentPieView)findViewById(R.id.percentPieView);
									 ppv.setData(values_int, introductions_str, colors,"类别占比");

								 } else {
									 // A nonzero errno shows the server's message and leaves the
									 // screen empty.
									 ToastUtil.showToastByThread(AccountingActivity.this, accountingBean.getMessage(), Toast.LENGTH_SHORT);
								 }
					         }
				         }
				);

	}
}
