/*
 * Shows the phone numbers held in CommMessage.sFindPhoneList as a tappable list so the user can
 * pick one and go on to reset a password. Tapping a row stores its text in CommMessage.sFindUser,
 * pops this view and pushes a ResetPassView on the same activity manager, while the back image
 * only pops. All views and layouts are looked up by resource name through ResUtil, and the adapter
 * is attached only after initView has found the list.
 */
package cn.obvifen.sdk.login.view;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cn.obvifen.sdk.baseview.BaseView;
import cn.obvifen.sdk.baseview.IActivityManager;
import cn.obvifen.sdk.common.utils.ResUtil;
import cn.obvifen.sdk.utils.CommMessage;

public class AccountListViewNew extends BaseView {

    private IActivityManager activityMgr;
    private Context mContext;
    private TextView list_item_null;

    private ListView list_item;

    private Activity ownerActivity;

    private ImageView obvifen_back;

    /**
     * initView must run before the adapter is set, since list_item stays null until it has been
     * looked up.
     */
    public AccountListViewNew(Activity cActivity, final IActivityManager activityMgr) {
        super(cActivity.getBaseContext(), ResUtil.getLayoutId(cActivity.getBaseContext(), "obvifen_acclist"));
        this.mContext = cActivity.getBaseContext();
        this.activityMgr = activityMgr;
        this.ownerActivity = cActivity;

        initView();

        //显示用户名列表
        PhoneListAdapter phoneListAdapter = new PhoneListAdapter();
        list_item.setAdapter(phoneListAdapter);

    }

    private void initView() {
        list_item_null = (TextView) findViewById(ResUtil.getId(mContext, "list_item_null"));
        // The empty-state text is hidden and the list is shown; nothing in this class switches
        // them back, even when the phone list is empty.
        list_item_null.setVisibility(INVISIBLE);
        list_item = (ListView) findViewById(ResUtil.getId(mContext, "list_item"));
        obvifen_back = (ImageView) findViewById(ResUtil.getId(mContext, "obvifen_back"));
        list_item.setVisibility(VISIBLE);
        list_item_null.setVisibility(INVISIBLE);
        obvifen_back.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == ResUtil.getId(mContext, "obvifen_back")) {
            this.activityMgr.NewpopViewFromStack();
        }
    }

    private class PhoneListAdapter extends ArrayAdapter<String> {

        private PhoneListAdapter() {
            // Rows come from the shared CommMessage.sFindPhoneList; the layout id given here is
            // the same one getView inflates for each row.
            super(mContext, ResUtil.getLayoutId(mContext, "obvifen_acclistadapter"), CommMessage.sFindPhoneList);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View row;
            // A recycled row is reused as is, and only its text and click listener are replaced
            // below.
            if (null == convertView) {
                LayoutInflater inflater = ownerActivity.getLayoutInflater();
                row = inflater.inflate(ResUtil.getLayoutId(mContext, "obvifen_acclistadapter"), parent, false);
            } else {
                row = convertView;
            }

            final TextView tv = (TextView) row.findViewById(ResUtil.getId(mContext, "phonetext"));

            tv.setText(getItem(position));

            // A fresh listener is set on every bind and captures this row's TextView, so a
            // recycled row reports the number it currently shows.
            tv.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    CommMessage.sFindUser = tv.getText().toString();
                    // The pop runs before the push, so ResetPassView replaces this list instead of
                    // sitting on top of it.
                    activityMgr.NewpopViewFromStack();
                    activityMgr.pushViewToStack(new ResetPassView(ownerActivity, activityMgr));

                }
            });
            return row;
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();

    }
}
