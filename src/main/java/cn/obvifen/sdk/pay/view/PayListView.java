/*
 * Builds the list of payment channels from activity.chargeLists and decides which detail page the
 * activity shows in its right pane. createView inflates the list and sizes the blank spacer to the
 * screen height. activityCreated then sets the adapter and calls showLastCharge, which reopens the
 * channel saved by PayUtil or, when none matches, shows PayHelpView. Tapping a row goes through
 * setRight, which saves the channel id, builds the matching detail view for ids 1 to 5, and
 * records the row as selected so the adapter redraws its highlight. Rows shrink when the full list
 * would be taller than the space below the top bar.
 */
package cn.obvifen.sdk.pay.view;

import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import cn.obvifen.sdk.common.utils.DimensionUtil;
import cn.obvifen.sdk.common.utils.ResUtil;
import cn.obvifen.sdk.entity.DevBase;
import cn.obvifen.sdk.pay.ChargeAbstractView;
import cn.obvifen.sdk.pay.PayActivity;
import cn.obvifen.sdk.pay.ali.AlipayView;
import cn.obvifen.sdk.pay.card.CardPayView;
import cn.obvifen.sdk.pay.entity.ChargeListsResult;
import cn.obvifen.sdk.pay.tenpay.TenpayServiceView;
import cn.obvifen.sdk.pay.uppay.UppayView;
import cn.obvifen.sdk.pay.utils.PayUtil;
import cn.obvifen.sdk.pay.weixin.WeixinPayView;

public class PayListView extends ChargeAbstractView {

	View view;
	PayActivity activity;
	ListView listView;
	PaymentListAdapter adapter;
	/**
	 * Row drawn as selected; -1 means none, as before the first setRight.
	 */
	private int selectPosition = -1;
	/**
	 * Screen height in pixels, read once in the constructor and used for the spacer and for row
	 * sizing.
	 */
	int screenHeigh;
	int payCount=0;
	
	public PayListView(PayActivity activity) {
		this.activity = activity;
		DisplayMetrics dm = new DisplayMetrics();
		activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
		screenHeigh = dm.heightPixels;
	}

	@Override
	public View createView() {
		view = LayoutInflater.from(activity).inflate(ResUtil.getLayoutId(activity, "obvifen_pay_paylist_view"), null);
		listView =  (ListView) view.findViewById(ResUtil.getId(activity, "obvifen_paylist"));
		
		TextView blank = (TextView) view.findViewById(ResUtil.getId(activity, "obvifen_paylist_blank"));
		// The spacer is as tall as the whole screen.
		blank.setHeight(screenHeigh);
	    
		activityCreated();
		return view;
	}

	@Override
	public void activityCreated() {
		adapter = new PaymentListAdapter(activity.chargeLists);
		
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(mOnItemClickListener);
		// showLastCharge walks the adapter, so it must run after the adapter is created.
		showLastCharge();
	}

	class PaymentListAdapter extends BaseAdapter {
		private ChargeListsResult[] chargeLists;

		public PaymentListAdapter(ChargeListsResult[] chargeLists) {
			// Keeps a reference to the activity's array, not a copy, so counts and items follow
			// that array.
			this.chargeLists = chargeLists;

		}

		@Override
		public int getCount() {
			return chargeLists.length;
		}

		@Override
		public Object getItem(int position) {
			return chargeLists[position];
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			LinearLayout payListLayout = (LinearLayout) convertView;

			// Rows are recycled: a row is inflated only when no convertView is given, while
			// height, colours, background and text are set again on each call.
			if (payListLayout == null) {
				LayoutInflater inflater = LayoutInflater.from(activity);
				payListLayout = (LinearLayout)inflater.inflate(ResUtil.getLayoutId(activity, "obvifen_pay_paylist_adaper"), null);
			}
			
			LinearLayout linearLayout = (LinearLayout)payListLayout.findViewById(ResUtil.getId(activity, "obvifen_pay_paylist_ll"));
			LinearLayout.LayoutParams linearParams = (LinearLayout.LayoutParams)linearLayout.getLayoutParams();
			int height = linearParams.height;
			// Space kept for the top bar: 82dp, or 62dp when LOGO is 0.
			int topHeiht = DimensionUtil.dip2px(activity, 82);
			if(DevBase.DevEnv.LOGO==0){
				topHeiht = DimensionUtil.dip2px(activity, 62);
			}
			// When all rows at the current height don't fit below the top bar, each row gets an
			// equal share of the rest after an 8dp gap per row. With a 1920 px screen, a 246 px
			// top, a 24 px gap and 5 rows of 400 px, 2000 > 1674, so the height becomes (1674 -
			// 120) / 5 = 310 by integer division. A recycled row keeps 310, so 1550 passes the
			// test and the height stays.
			if (height * chargeLists.length > (screenHeigh-topHeiht)){
				int lineHeight = DimensionUtil.dip2px(activity, 8);
				linearParams.height = (screenHeigh-topHeiht-(lineHeight*chargeLists.length))/chargeLists.length;
			}
			linearLayout.setLayoutParams(linearParams);
			
			ImageView iv = (ImageView) payListLayout.findViewById(ResUtil.getId(activity, "obvifen_pay_paylist_iv"));
			TextView tv = (TextView) payListLayout.findViewById(ResUtil.getId(activity, "obvifen_pay_paylist_tv"));
			ChargeListsResult charge = chargeLists[position];
			// The selected row uses the darker text colour; the first row has its own selected
			// background drawable, while the others share one.
			if (selectPosition == position) {
				tv.setTextColor(0xFF434343);
				if(position == 0){
					payListLayout.setBackgroundDrawable(activity.getResources().getDrawable(ResUtil.getDrawableId(activity, "obvifen_paylist_one_sel_bg")));
				} else {
					payListLayout.setBackgroundDrawable(activity.getResources().getDrawable(ResUtil.getDrawableId(activity, "obvifen_paylist_sel_bg")));
				}
			} else {
				payListLayout.setBackgroundDrawable(activity.getResources().getDrawable(ResUtil.getDrawableId(activity, "obvifen_paylist_bg")));
				tv.setTextColor(0xFF8B8686);
			}
		
			// Icon chosen by payment id; ids outside 1 to 5 set no icon here.
			switch (charge.getPaymentId()) {
			case 1:
				iv.setBackgroundResource(ResUtil.getDrawableId(activity, "obvifen_zhifubao"));
				break;
			case 2:
				iv.setBackgroundResource(ResUtil.getDrawableId(activity, "obvifen_caifutong"));
				break;
			case 3:
				iv.setBackgroundResource(ResUtil.getDrawableId(activity, "obvifen_yinlian"));
				break;
			case 4:
				iv.setBackgroundResource(ResUtil.getDrawableId(activity, "obvifen_szf"));
				break;
			case 5:
				iv.setBackgroundResource(ResUtil.getDrawableId(activity, "obvifen_weixin_icon"));
				break;
			}
			tv.setText(charge.getPaymentName());
			return payListLayout;
		}
	}
	
	private AdapterView.OnItemClickListener mOnItemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// The item comes from the adapter at the tapped position, in the same order as
			// activity.chargeLists.
			ChargeListsResult chargeIntem = (ChargeListsResult) parent.getAdapter().getItem(position);
			setRight(chargeIntem, position);
		}	
	};
	
	private void setRight(ChargeListsResult chargeIntem, int position) {
		AlipayView alipayView;
		CardPayView cardPayView;
		UppayView uppayView;
		WeixinPayView weixinView;
		TenpayServiceView tenpayServiceView;
		int paymentId = chargeIntem.getPaymentId();
		// The id is saved before the switch, so the next showLastCharge reopens this channel even
		// when the id has no case below.
		PayUtil.saveLastPaymentID(activity, paymentId);
		// Each known id builds a fresh detail view and passes it to replaceRight; an unknown id
		// leaves the right pane as it is, though the row is still marked selected.
		switch(paymentId){
		
		case 1:
			alipayView = new AlipayView(activity, paymentId);
			activity.replaceRight(alipayView);
			break;
		case 2:
			tenpayServiceView = new TenpayServiceView(activity, paymentId);
			activity.replaceRight(tenpayServiceView);
			break;
		case 3:
			uppayView = new UppayView(activity, paymentId);
			activity.replaceRight(uppayView);
			
			break;
		case 4:
			cardPayView = new CardPayView(activity, paymentId);
			activity.replaceRight(cardPayView);
			break;
		case 5:
			weixinView = new WeixinPayView(activity, paymentId);
			activity.replaceRight(weixinView);
			break;

		}
		selectPosition = position;
		// Invalidating the data set redraws every visible row, so the old highlight is cleared and
		// the new one drawn.
		adapter.notifyDataSetInvalidated();
	}
	
	public void showLastCharge(){
		ChargeListsResult lastChargeList=null;
		int lastPayId = PayUtil.getLastPaymentID(activity);
		int lastPostion = -1;
		// The first row whose id equals the saved one is taken; setRight then saves the same id
		// again.
		for(int i=0;i<adapter.getCount(); i++){
			ChargeListsResult chargeList = (ChargeListsResult) adapter.getItem(i);
			if(lastPayId == chargeList.getPaymentId()){
				lastChargeList = chargeList;
				lastPostion = i;
				break;
			}
		}
		if((null != lastChargeList)&&(-1 != lastPostion)){
			setRight(lastChargeList, lastPostion);
		} else {
			// When the saved id is not in the current list, the help page fills the right pane and
			// no row is selected.
			PayHelpView payHelpView = new PayHelpView(activity);
			activity.replaceRight(payHelpView);
		}
	}

}
