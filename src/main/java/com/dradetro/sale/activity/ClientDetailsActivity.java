/*
 * Shows one customer's detail records as a paged list, and lets the salesperson phone that
 * customer and claim or give them up. The customer id, shop name, phone number and "istiger" flag
 * come from the launching Intent, and the salesperson id comes from the "spid" preferences.
 * bindView wires the buttons and the list, then onCreate fetches page 1; after that, pull to
 * refresh and load more drive clientDetailOkHttp through the shared page counter. Dialing checks
 * the CALL_PHONE permission and requests it with code 100, and onRequestPermissionsResult dials
 * once it is granted. A confirmed claim or abandon posts to the chosen endpoint and, on success,
 * broadcasts "Claimtogiveup" on the default EventBus and closes the screen.
 */
package com.dradetro.sale.activity;

import android.Manifest;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dradetro.sale.R;
import com.dradetro.sale.adapter.ClientDetailsAdapter;
import com.dradetro.sale.bean.ClientDetailBean;
import com.dradetro.sale.bean.LogInBean;
import com.dradetro.sale.utils.JsonUtils;
import com.dradetro.sale.utils.ToastUtil;
import com.wuxiaolong.pullloadmorerecyclerview.PullLoadMoreRecyclerView;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;

import org.greenrobot.eventbus.EventBus;

/**
 * 客户详情
 */

public class ClientDetailsActivity extends BaseActivity {
	private PullLoadMoreRecyclerView rv_clientdetails;
	private ClientDetailsAdapter mClientDetailsAdapter;
	private List<ClientDetailBean.DataBean> data=new ArrayList<>();
	private Button bt_Claim;
	private ImageView iv_phone;
	private String userid;
	private String shopname;
	private String userphone;
	private String ywyid;
	private SharedPreferences spid;
	private TextView tv_title;
	private LinearLayout ll_return;
	private RelativeLayout rl_button;
	private String istiger;
	/**
	 * Tracks the last requested page. It is reset to 1 by refresh and raised by load more, and it
	 * is stepped back when that later page fails.
	 */
	private int page=1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_clientdetails);
		spid= getSharedPreferences("spid", MODE_PRIVATE);
		ywyid=spid.getString("ID","");
		userid=getIntent().getStringExtra("userid");
		shopname=getIntent().getStringExtra("shopname");
		userphone=getIntent().getStringExtra("userphone");
		istiger=getIntent().getStringExtra("istiger"); // 客户是否是虎客 tiger:是 ""否
		bindView();
		// Runs after bindView because the response callback uses mClientDetailsAdapter and
		// rv_clientdetails.
		clientDetailOkHttp(1);
	}

	private void bindView() {
		iv_phone= (ImageView) findViewById(R.id.iv_phone);
		iv_phone.setImageResource(R.mipmap.phone);
		iv_phone.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				showPhonePopupWindow();
			}
		});
		tv_title= (TextView) findViewById(R.id.tv_title);
		tv_title.setText(shopname);
		ll_return= (LinearLayout) findViewById(R.id.ll_return);
		ll_return.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				finish();
			}
		});

		bt_Claim= (Button) findViewById(R.id.bt_Claim);
		rl_button= (RelativeLayout) findViewById(R.id.rl_button);
		// Only the exact value "tiger" gives the claim button and hides rl_button; any other value
		// gives the abandon button with rl_button shown. The choice also fixes which endpoint the
		// confirm popup posts to.
		if (istiger.equals("tiger")){
			rl_button.setVisibility(View.GONE);
			bt_Claim.setText("认领");
			bt_Claim.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					showClaimPopupWindow("确定要认领吗?", "https://sales-api.example/admin/index.php/Salesmans/claim");
				}
			});
		}else {
			rl_button.setVisibility(View.VISIBLE);
			bt_Claim.setText("放弃");
			bt_Claim.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					showClaimPopupWindow("确定要放弃吗?","https://sales-api.example/admin/index.php/Salesmans/abandon");
				}
			});
		}

		rv_clientdetails= (PullLoadMoreRecyclerView) findViewById(R.id.rv_clientdetails);
		// A grid of one column, so the records lay out as a single vertical list.
		rv_clientdetails.setGridLayout(1);
		rv_clientdetails.setPullRefreshEnable(true);
		mClientDetailsAdapter = new ClientDetailsAdapter(this, data);
		rv_clientdetails.setAdapter(mClientDetailsAdapter);

		// Pull to refresh resets to page 1, whose answer replaces the list. Load more asks for the
		// next page and appends it.
		rv_clientdetails.setOnPullLoadMoreListener(new PullLoadMoreRecyclerView.PullLoadMoreListener() {
			@Override
			public void onRefresh() {
				page=1;
				clientDetailOkHttp(page);
			}

			@Override
			public void onLoadMore() {
				page++;
				clientDetailOkHttp(page);
			}
		});
	}

	/**
	 * The parameter shadows the field. The callback tests the parameter, and it writes the field
	 * only through ClientDetailsActivity.this.page, so a late answer for page 3 still decides by
	 * 3.
	 */
	private void clientDetailOkHttp(final int page) {
		// Page 1 replaces the list when its response arrives, so the rows stay until then.
		OkHttpUtils.post()
				.url("https://sales-api.example/admin/index.php/Salesmans/clientDetail")
				.addParams("user_id", userid)
				.addParams("page", String.valueOf(page))
				.build()
				.execute(new StringCallback() {
					         @Override
					         public void onError(Call call, Exception e, int id) {
								 ToastUtil.showToastByThread(ClientDetailsActivity.this, "网络连接失败", Toast.LENGTH_SHORT);
								 rv_clientdetails.setPullLoadMoreCompleted();
								 // A failed page is asked for again by the next load more.
								 if (page > 1) ClientDetailsActivity.this.page--;
					         }

					         @Override
					         public void onResponse(String response, int id) {
								 Log.i("clientDetail数据",response);
						         ClientDetailBean clientDetailBean = JsonUtils.stringToObject(response, ClientDetailBean.class);
						         if (clientDetailBean.getErrno() == 0) {
									 // Only a page 1 answer clears the list, so refresh replaces
									 // the rows while later pages append. For example, after pages
									 // 1 and 2 a refresh leaves only the new page 1 rows.
									 if (page==1){
										 data.clear();
									 }
							         for (int i = 0; i < clientDetailBean.getData().size(); i++) {
								         data.add(clientDetailBean.getData().get(i));
								       }
									 // An empty page after the first means the list has run out,
									 // so only the "no more" toast is shown.
									 if (clientDetailBean.getData().size()<1&&page>1){
										 ToastUtil.showToastByThread(ClientDetailsActivity.this,"没有更多了!",Toast.LENGTH_SHORT);
									 }
									 if (data != null) {
										 // Redraws the rows and ends the spinner for both refresh
										 // and load more.
										 mClientDetailsAdapter.notifyDataSetChanged();
										 rv_clientdetails.setPullLoadMoreCompleted();
										 }
								 } else {
									 ToastUtil.showToastByThread(ClientDetailsActivity.this,clientDetailBean.getMessage(),Toast.LENGTH_SHORT);
									 rv_clientdetails.setPullLoadMoreCompleted();
									 // As in onError, a failed later page steps the counter back
									 // so the same page is asked for again.
									 if (page > 1) ClientDetailsActivity.this.page--;
								 }
					         }
				         }
				);

	}
	/**
	 * 拨打电话
	 */
	private void showPhonePopupWindow() {
		final View view = LayoutInflater.from(this).inflate(R.layout.pop_out, null);
		// The popup fills the screen and is focusable, so it takes input until dismissed.
		final PopupWindow phonepopupWindow = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
		phonepopupWindow.setBackgroundDrawable(new BitmapDrawable());
		// 设置点击弹窗外隐藏自身
		phonepopupWindow.setFocusable(true);
		phonepopupWindow.showAtLocation(view, Gravity.CENTER, 0, 0);

		//内容
		TextView tv_select = (TextView) view.findViewById(R.id.tv_select);
		tv_select.setText(shopname + "\n" + "电话:" + userphone);
		//取消
		TextView tv_cancel = (TextView) view.findViewById(R.id.tv_cancel);
		tv_cancel.setText("取消");
		//确定
		TextView tv_define = (TextView) view.findViewById(R.id.tv_define);
		tv_define.setText("拨打");
		tv_define.setTextColor(getResources().getColor(R.color.main_color));
		tv_define.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// From API 23 on, CALL_PHONE must be granted at runtime. If it is missing, it is
				// requested with code 100, the popup stays open, and dialing is left to
				// onRequestPermissionsResult.
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
					int checkCallPhonePermission = ContextCompat.checkSelfPermission(ClientDetailsActivity.this, Manifest.permission.CALL_PHONE);
					if (checkCallPhonePermission != PackageManager.PERMISSION_GRANTED) {
						ActivityCompat.requestPermissions(ClientDetailsActivity.this, new String[]{Manifest.permission.CALL_PHONE}, 100);
						return;
					} else {//有拨打电话权限
						callPhone();
						phonepopupWindow.dismiss();
					}
				} else {
					callPhone();
					phonepopupWindow.dismiss();
				}
			}
		});
		tv_cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				phonepopupWindow.dismiss();
			}
		});
		// The backdrop's alpha of 80 out of 255 makes it mostly transparent, dimming the screen
		// behind the dialog.
		final LinearLayout ll_backdrop = (LinearLayout) view.findViewById(R.id.ll_shouhuotime);
		ll_backdrop.getBackground().setAlpha(80);
	}

	/**
	 * 拨打电话（直接拨打）
	 */
	private void callPhone() {
		// ACTION_CALL dials at once without a dialer screen, which is why the permission is
		// checked again here; without it the method returns silently.
		Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + userphone));
		if (ActivityCompat.checkSelfPermission(this, Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
			return;
		}
		startActivity(intent);


	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		switch (requestCode) {
			// Matches the code used in showPhonePopupWindow. grantResults can be empty when the
			// request is cancelled, hence the length check before reading index 0.
			case 100:
				if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
					//同意Call_Phone权限请求
					callPhone();
				} else {
					Toast.makeText(ClientDetailsActivity.this, "CALL_PHONE Denied", Toast.LENGTH_SHORT).show();
				}
				break;
			default:
				super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		}
	}


	/**
	 * 请求,认领和放弃
	 * <p>
	 * 是否认领和放弃
	 * @param mtext 提示文字
	 * @param url 请求地址
	 */
	private void showClaimPopupWindow(String mtext, final String url) {

		// Reuses the same pop_out layout as the phone popup, with the prompt text passed in.
		final View view = LayoutInflater.from(this).inflate(R.layout.pop_out, null);
		final PopupWindow claimPopupWindow = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
		claimPopupWindow.setBackgroundDrawable(new BitmapDrawable());
		// 设置点击弹窗外隐藏自身
		claimPopupWindow.setFocusable(true);
		claimPopupWindow.showAtLocation(view, Gravity.CENTER, 0, 0);

		//内容
		TextView tv_select = (TextView) view.findViewById(R.id.tv_select);
		tv_select.setText(mtext);
		//取消
		TextView tv_cancel = (TextView) view.findViewById(R.id.tv_cancel);
		tv_cancel.setText("取消");
		//确定
		TextView tv_define = (TextView) view.findViewById(R.id.tv_define);
		tv_define.setText("确定");
		tv_define.setTextColor(getResources().getColor(R.color.main_color));
		tv_define.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Sends the salesperson id and the customer id to whichever claim or abandon
				// endpoint bindView picked.
				OkHttpUtils.post()
						.url(url)
						.addParams("id", ywyid)
						.addParams("client_id",userid)
						.build()
						.execute(new StringCallback() {
							         @Override
							         public void onError(Call call, Exception e, int id) {
								         // A network failure just closes the popup, with no
								         // message, and the screen stays open.
								         claimPopupWindow.dismiss();
							         }

							         @Override
							         public void onResponse(String response, int id) {
										 Log.i("是否认领"+url,response);
								         LogInBean mLogInBean = JsonUtils.stringToObject(response, LogInBean.class);
								         if (mLogInBean.getErrno() == 0) {
									         ToastUtil.showToastByThread(ClientDetailsActivity.this, mLogInBean.getMessage(), Toast.LENGTH_SHORT);
									         // The string event lets any EventBus subscriber react
									         // to the change in ownership before this screen
									         // finishes.
									         EventBus.getDefault().post("Claimtogiveup");
											 claimPopupWindow.dismiss();
											 finish();
								         } else {
									         // On a nonzero errno the server's message is shown
									         // and the popup closes, but the screen stays open.
									         ToastUtil.showToastByThread(ClientDetailsActivity.this, mLogInBean.getMessage(), Toast.LENGTH_SHORT);
									         claimPopupWindow.dismiss();
								         }
							         }
						         }
								);
			}
		});
		tv_cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				claimPopupWindow.dismiss();
			}
		});
		final LinearLayout ll_backdrop = (LinearLayout) view.findViewById(R.id.ll_shouhuotime);
		ll_backdrop.getBackground().setAlpha(80);
	}
}
