/*
 * A modal prompt that greets the user by first name and offers to ask a question. The constructor
 * inflates the layout, wires both buttons and fills the greeting. Back-press and outside taps are
 * disabled, so the close icon and the ask button are the only ways out, and only the ask button
 * notifies the listener before closing.
 */
package com.zalmefen.connect.dialogs;

import android.app.Dialog;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.TextView;

import com.zalmefen.connect.common.UserPrefs;
import com.zalmefen.uaeexchange.R;

public class AskQuestionDialog extends Dialog implements View.OnClickListener{
    private TextView welcomeNoteView;
    private AskQuestionListener listener;
    private FragmentActivity activity;
    public interface AskQuestionListener{
        void onAskQuestion();
    }
    public AskQuestionDialog(FragmentActivity activity, AskQuestionListener listener){
        super(activity,R.style.dialog_style_animation);
        setContentView(R.layout.dialog_ask_qus_explanation);
        this.activity = activity;
        this.listener = listener;
        initViews();
        populateWelcomeNote();
        setCancelable(false);
        setCanceledOnTouchOutside(false);
    }

    private void initViews(){
        findViewById(R.id.iv_close).setOnClickListener(this);
        findViewById(R.id.tv_ask_question).setOnClickListener(this);
        welcomeNoteView = findViewById(R.id.tv_welcome_note_ask);
    }

    private void populateWelcomeNote(){
        String userName = UserPrefs.getUserFirstName(activity);
        // With no stored first name, the greeting keeps the layout's own text; the resource string
        // must hold a %s for the name.
        if(userName!=null) {
            welcomeNoteView.setText(String.format(activity.getResources().getString(R.string.great_choice_user), userName));
        }
    }

    @Override
    public void onClick(View view) {
        if(view.getId() == R.id.iv_close) {
            cancel();
        }else if(view.getId() == R.id.tv_ask_question){
            if(listener!=null) listener.onAskQuestion();
            cancel();
        }
    }

}
