/*
 * Hosts the badges screen. onCreate inflates the shared fragment layout and wires the header's
 * back arrow, which finishes the activity. It then adds a MyBadgesFragment under its class-name
 * tag and passes the launching intent to ImageHelper.showMessageDialog. That same tag is how
 * onActivityResult finds the fragment and hands it every result the activity receives.
 */
package com.zalmefen.connect.gamification.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalmefen.connect.common.ImageHelper;
import com.zalmefen.connect.gamification.badges.MyBadgesFragment;
import com.zalmefen.uaeexchange.R;

public class FragmentActivityBadges extends FragmentActivity implements View.OnClickListener{

    private ImageView backButton;
    private TextView headerTitle;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_activity_layout);

        // Must run before setupFragment, which writes the title into the header view bound here.
        bindViews();
        setupFragment();
        ImageHelper.showMessageDialog(this, getIntent());
    }

    private void bindViews(){
        View v = findViewById(R.id.headerLayout);
        backButton = v.findViewById(R.id.iv_back);
        headerTitle = v.findViewById(R.id.tv_header_title);
        backButton.setOnClickListener(this);
    }

    private void setupFragment(){
        headerTitle.setText(getString(R.string.Badges));
        FragmentManager fm = getSupportFragmentManager();
        // On re-creation the fragment manager restores the earlier fragment under this tag, so
        // checking first stops a second copy being added on top.
        if (fm.findFragmentByTag(MyBadgesFragment.class.getName()) == null) {
            fm.beginTransaction().add(R.id.fragment_container, MyBadgesFragment.newInstance(MyBadgesFragment.class.getName()), MyBadgesFragment.class.getName()).commit();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (getSupportFragmentManager() != null) {
            // Results arrive at the activity and are passed to the fragment found by the tag from
            // setupFragment; with no such fragment they are dropped.
            Fragment frag = getSupportFragmentManager().findFragmentByTag(MyBadgesFragment.class.getName());
            if (frag != null) {
                frag.onActivityResult(requestCode, resultCode, data);
            }
        }
    }

    @Override
    public void onClick(View view) {
        if (view == backButton){
            finish();
        }
    }
}
