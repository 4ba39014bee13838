/*
 * Shows an about screen whose list mixes web links with one entry that opens a separate in-app
 * screen. onCreate sets the layout, then initView finds the views, initData fills the shared
 * mLinks list and binds it to the adapter, and setListener wires the clicks. This order matters:
 * initData and setListener use the views that initView found, and the click handler looks up
 * entries in mLinks by row position.
 */
package com.sydalix.qoocam.ui.view.activity.home;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.widget.Button;
import android.widget.ListView;

import com.sydalix.qoocam.R;
import com.sydalix.qoocam.model.Util;
import com.sydalix.qoocam.ui.view.adapter.LinksAdapter;
import com.sydalix.qoocam.ui.view.adapter.bean.LinkBean;

import java.util.ArrayList;
import java.util.List;

public class AboutKandaoActivity extends Activity {
    private Button mBtnBack = null;
    private ListView mlvLinks = null;
    private List<LinkBean> mLinks = null;
    private LinksAdapter mAdapter = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about_kandao);
        Util.changeStatusBar(AboutKandaoActivity.this, android.R.color.white, true);
        initView();
        initData();
        setListener();
    }

    private void initView() {
        mBtnBack = (Button) findViewById(R.id.about_kandao_back);
        mlvLinks = (ListView) findViewById(R.id.list_link);
    }

    private void initData() {
        mLinks = new ArrayList<LinkBean>();
        LinkBean kandaoWebstie = new LinkBean(Util.getStringById(R.string.str_official_website), "https://www.examplevendor.example/zh/");
        LinkBean buyProduct = new LinkBean(Util.getStringById(R.string.str_buy_qoocam), "https://mall.jd.com/index-1000000000.html");
        LinkBean visitFacebook = new LinkBean(Util.getStringById(R.string.str_visit_facebook), "https://www.facebook.com/ExampleVendor/");
        // Not a link: selecting it opens the official WeChat screen instead
        LinkBean officalWeChat = new LinkBean(Util.getStringById(R.string.str_official_wechat), "", false);
        // The order of these adds sets the row order, and so which position each tap resolves to:
        // position 3 is the non-link entry.
        mLinks.add(kandaoWebstie);
        mLinks.add(buyProduct);
        mLinks.add(visitFacebook);
        mLinks.add(officalWeChat);

        mAdapter = new LinksAdapter(AboutKandaoActivity.this, mLinks);
        mlvLinks.setAdapter(mAdapter);
    }

    private void setListener() {
        // Closing the activity returns to whichever screen started it.
        mBtnBack.setOnClickListener((v -> {
            finish();
        }));
        mlvLinks.setOnItemClickListener(((parent, view, position, id) -> {
            // Row positions map straight onto mLinks because the adapter was built from this same
            // list and no header rows are added.
            LinkBean curSelect = mLinks.get(position);
            if (curSelect.isLink) {
                String url = curSelect.linkUrl;
                if (url != null) {
                    Uri uri = Uri.parse(url);
                    Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                    // Without this check, startActivity would throw ActivityNotFoundException when
                    // no installed app can view the URI; here the tap is simply ignored.
                    if (intent.resolveActivity(getPackageManager()) != null) {
                        startActivity(intent);
                    }
                }
            } else {
                showOfficialWechat();
            }
        }));
    }

    private void showOfficialWechat() {
        Intent intent = new Intent(AboutKandaoActivity.this, OfficalWechatActivity.class);
        startActivity(intent);
    }
}
