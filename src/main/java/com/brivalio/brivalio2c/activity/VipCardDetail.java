/*
 * Shows a membership card's privileges, service phone and usage notice. setRootView reads them
 * from intent extras, and initWidget writes them into the bound text views, so it relies on those
 * fields already being set.
 */
package com.brivalio.brivalio2c.activity;

import android.os.Bundle;
import android.widget.TextView;

import com.brivalio.brivalio2c.LXActivity;
import com.brivalio.brivalio2c.R;

import org.kymjs.kjframe.ui.BindView;

/**
 * 会员卡详情
 */
public class VipCardDetail extends LXActivity {
    @BindView(id = R.id.vipcard_detail_explain)
    TextView explain;
    @BindView(id = R.id.vipcard_detail_phone)
    TextView phone;
    @BindView(id = R.id.vipcard_detail_instructions)
    TextView instructions;
    @BindView(id = R.id.vipcard_detail_date)
    TextView date;

    private String useNotice;
    private String servicePhone;
    private String prerogative;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void setRootView() {
        setContentView(R.layout.activity_vip_card_detail);
        setActionTitle("会员卡详情");

        useNotice = getIntent().getStringExtra("useNotice");
        servicePhone = getIntent().getStringExtra("servicePhone");
        prerogative = getIntent().getStringExtra("prerogative");
    }

    @Override
    public void initWidget() {
        // Concatenating with "" turns a missing extra into the text "null". Only the phone is
        // guarded against null, empty and a literal "null" string; otherwise its view keeps the
        // layout's default text.
        explain.setText("" + prerogative);
        if (servicePhone != null && !servicePhone.equals("") && !servicePhone.trim().equals("null")) {
            phone.setText("" + servicePhone);
        }
        instructions.setText("" + useNotice);
    }
}
