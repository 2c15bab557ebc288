/*
 * Fills a list with FaultScore rows showing an icon, a description, a score and a suggestion
 * button. getView binds each row and picks the suggestion label from the numeric sug_type string
 * through get_sug. A tap on the button branches on that same value: it opens an activity, shows a
 * toast, asks before placing a call, or does nothing. For the work-order branch, get_userNo walks
 * the endpoint list on every tap to find a user number for the URL, and it saves message endpoints
 * on the way.
 */
package com.bridatec.vaneye2.score;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.bridatec.usersdk.domain.Gataway;
import com.bridatec.usersdk.util.FastJsonTools;
import com.bridatec.vaneye2.R;
import com.bridatec.vaneye2.content.CommEpCtrl;
import com.bridatec.vaneye2.content.EPointFunction;
import com.bridatec.vaneye2.content.MetaDatas;
import com.bridatec.vaneye2.content.UserFunction;
import com.bridatec.vaneye2.fragment.utils.UrlActivity;
import com.bridatec.vaneye2.linkageservice.LinkageServiceActivity;
import com.bridatec.vaneye2.sp.AccountSP;
import com.bridatec.vaneye2.strategy.EpConstants;
import com.bridatec.vaneye2.utils.FaultScore;
import com.bridatec.vaneye2.utils.IconUtils;
import com.bridatec.vaneye2.utils.AppConstants;

import java.util.HashMap;
import java.util.List;

public class ScoreAdapter extends BaseAdapter {

	private List<FaultScore> items;
	private LayoutInflater inflater;
	private Context context;
	private UserFunction userFunction = UserFunction.getInstance(context);
	private HashMap<String, String> mapForAppId = new HashMap<String, String>();

	public ScoreAdapter(Context context, List<FaultScore> items) {
		this.context = context;
		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		this.items = items;
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * Reuses convertView when one is given and takes its views from the ViewHolder tag, so
	 * findViewById runs only when a row is first inflated.
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = inflater.inflate(R.layout.score_item, null);
			holder.icon = (ImageView) convertView.findViewById(R.id.icon);
			holder.desc = (TextView) convertView.findViewById(R.id.desc);
			holder.score = (TextView) convertView.findViewById(R.id.score);
			holder.sug = (TextView) convertView.findViewById(R.id.sug);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		final FaultScore score = items.get(position);
		holder.desc.setText(score.getDesc());
		holder.score.setText(score.getScore());

		// Device types with no known black icon fall back to a generic score icon.
		int res = IconUtils.getDeviceBlackIconResource(score.getEp_type_id());
		if (res == R.drawable.vane_device_unknow) {
			res = R.drawable.jk_score_icon;
		}
		holder.icon.setImageResource(res);
		holder.sug.setText(get_sug(score.getSug_type()));
		// INVISIBLE rather than GONE keeps the row layout the same width for type 3, whose click
		// branch does nothing anyway.
		if ("3".equals(score.getSug_type())) {
			holder.sug.setVisibility(View.INVISIBLE);
		} else {
			holder.sug.setVisibility(View.VISIBLE);
		}
		holder.sug.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// sug_type must be a decimal integer string, or Integer.valueOf throws when the
				// button is tapped.
				switch (Integer.valueOf(score.getSug_type())) {
				case 0:
					Intent intent = new Intent(context, LinkageServiceActivity.class);
					intent.putExtra("good_id", "");
					intent.putExtra("searchStr", "");
					context.startActivity(intent);
					break;
				case 1:
					// The user number is looked up again on each tap, so it reflects the endpoint
					// list at that moment, not when the row was bound.
					Intent intent1 = new Intent(context, UrlActivity.class);
					intent1.putExtra("url",
							AppConstants.SERVER + "expressdemo/workOrder/serverAdd?userNo="
									+ get_userNo());
					intent1.putExtra("title", "服务申请");
					context.startActivity(intent1);
					break;
				case 2:
					Toast.makeText(context, "此功能尚未开通", Toast.LENGTH_LONG).show();
					break;
				case 3:

					break;
				case 4:
					final AlertDialog.Builder builder = new AlertDialog.Builder(context, AlertDialog.THEME_HOLO_LIGHT);
					builder.setTitle("确认拨打客服电话？");

					builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							builder.create().dismiss();
						}
					});

					builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							// ACTION_CALL dials at once and needs the CALL_PHONE permission; it
							// runs only after the user confirms in this dialog.
							Intent intent = new Intent(Intent.ACTION_CALL,
									Uri.parse("tel:0000-00000000"));
							context.startActivity(intent);

						}
					});

					builder.create().show();
					break;
				default:
					break;
				}
			}
		});
		return convertView;
	}

	/**
	 * Values outside 0–4 keep the initial label, the same one that case 4 sets. For example, "7"
	 * yields the after-sales label. A non-numeric value throws NumberFormatException.
	 */
	private CharSequence get_sug(String sug_type) {
		String sug = "联系售后";
		switch (Integer.valueOf(sug_type)) {
		case 0:
			sug = "商城选购";
			break;
		case 1:
			sug = "创建工单";
			break;
		case 2:
			sug = "缴费充值";
			break;
		case 3:
			sug = "更换电池";
			break;
		case 4:
			sug = "联系售后";
			break;
		default:
			break;
		}

		return sug;
	}

	/**
	 * Returns the user number parsed from the last gas-meter endpoint whose app id belongs to the
	 * user's access list, or an empty string if there is none. mapForAppId is rebuilt on each call
	 * and only its keys are read, as a set of allowed app ids.
	 */
	private String get_userNo() {
		String userNo = "";
		mapForAppId = new HashMap<String, String>();
		final List<Gataway> accessIdList = userFunction.getAccessIdList();
		for (Gataway gw : accessIdList) {
			mapForAppId.put(gw.getApp_id(), "");
		}

		List<EPointFunction.EPSummaryWithAppId> epList = EPointFunction.getInstance(context).getEPointList();
		for (EPointFunction.EPSummaryWithAppId ep : epList) {

			if (!mapForAppId.containsKey(ep.mAppId)) {
				continue;
			}

			// gateway endpoints are skipped
			if ((ep.mSummary.getEpType() == EpConstants.KPL_YAOKONGQI)
					|| (ep.mSummary.getEpType() == EpConstants.PT_CHA_ZUO)) {

				continue;
			} else if (ep.mSummary.getEpType() == EpConstants.MESSAGE) {
				// Message endpoints are written to AccountSP as a side effect of the lookup; a
				// failure there is printed and the loop goes on.
				CommEpCtrl temp = new CommEpCtrl();
				temp.setAppId(ep.mAppId);
				temp.setSummary(ep.mSummary);

				try {
					AccountSP.getInstance(context).save_messager_CommEpCtrl(context, temp);
				} catch (Exception e) {
					e.printStackTrace();
				}
			} else {

				CommEpCtrl epCtrl = new CommEpCtrl();
				epCtrl.setAppId(ep.mAppId);
				// If several gateways share the app id, the last match supplies the meta data.
				for (Gataway gw : userFunction.getAccessIdList()) {
					if (ep.mAppId.equals(gw.getApp_id())) {
						epCtrl.setMeta_datas(gw.getMeta_datas());
					}
				}
				epCtrl.setSummary(ep.mSummary);
				if (ep.mSummary.getEpType() == EpConstants.GAS_METER) {

					// Each later gas meter overwrites userNo, so with two gas meters the second
					// one's number is returned.
					MetaDatas metadatas = FastJsonTools.createJsonBean(epCtrl.getMeta_datas(),
							MetaDatas.class);
					userNo = metadatas.getUserNo();
				}

			}
		}
		return userNo;
	}

	class ViewHolder {
		ImageView icon;
		TextView desc;
		TextView score;
		TextView sug;
	}
}
