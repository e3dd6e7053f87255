/*
 * Shows the user's phone number, service code and name, membership level and CRBT status, all read
 * from the shared UserSession, and lets the user unsubscribe. The unsubscribe button opens a
 * confirmation dialog built with this screen's handler. Message 2001 starts a FetchStatusTask, and
 * its 4018 reply clears the session's CRBT flag and refreshes the status views on success.
 * handleMessage also handles a 4002 ring-list reply that rebuilds the ring map and id lists held
 * by ModelManager. Timeouts and I/O errors dismiss the progress dialog and show a toast.
 */
package com.ixbenia.miguring.activity;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.ixbenia.miguring.R;
import com.ixbenia.miguring.model.ColorRingModel;
import com.ixbenia.miguring.model.ModelManager;
import com.ixbenia.miguring.model.UserSession;
import com.ixbenia.miguring.task.FetchStatusTask;
import com.ixbenia.miguring.task.ProxyQueryTask;
import com.ixbenia.miguring.util.RingtoneUtil;
import com.ixbenia.miguring.widget.MessageDialogHelper;

import java.util.ArrayList;

public class UserAccountInfoActivity extends BasicActivity {

    private TextView phoneNumberTv, serviceTv, crbtStatusTv;
    private ImageView crbtStatusIv, crbtLevelIv;
    private TextView crbtLevelTv;
    private Button unsubscribeBtn;
    private FetchStatusTask unsubscribeTask;
    private ProxyQueryTask cancelableTask;
    private MessageDialogHelper unSubscribeDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.user_account_info_activity);
        setTitleStyle(1);
        setTitleRes(R.string.myAccount);
        enableBackButton(true);
        unsubscribeBtn = (Button) findViewById(R.id.btnUnsubcribeCrbt);
        unsubscribeBtn.setOnClickListener(this);
        phoneNumberTv = (TextView) findViewById(R.id.tvUserPhoneNumber);
        serviceTv = (TextView) findViewById(R.id.tvUserPhoneService);
        crbtStatusIv = (ImageView) findViewById(R.id.ivCrbtStatus);
        crbtStatusTv = (TextView) findViewById(R.id.tvCrbtStatus);
        crbtLevelIv = (ImageView) findViewById(R.id.ivCrbtLevel);
        crbtLevelTv = (TextView) findViewById(R.id.tvCrbtLevel);
        UserSession session = ModelManager.getInstance().getUserSession();
        phoneNumberTv.setText(session.getPhoneNumber());
        String serviceCode = session.getServiceCode();
        String serviceName = session.getServiceName();
        // A blank service code blanks the whole line even when a name exists. A code of "A1" with
        // a blank name shows "A1 " with a trailing space.
        serviceTv.setText(RingtoneUtil.isBlank(serviceCode) ? "" : serviceCode + " "
                + (RingtoneUtil.isBlank(serviceName) ? "" : serviceName));
        // Despite its name, this call sets the CRBT status text and bell icon from the session.
        updateBackButton();
        String member = session.getMemberLevel();
        // Levels are matched exactly and case-sensitively. A null or unknown value, such as "vip"
        // in lowercase, falls through to the normal-user icon and text.
        if (member != null && member.equals("VIP")) {
            crbtLevelTv.setText(R.string.music_vip_member);
            crbtLevelIv.setImageResource(R.drawable.icon_vip);
        } else if (member != null && member.equals("MEMBER")) {
            crbtLevelIv.setImageResource(R.drawable.icon_user_highlight);
            crbtLevelTv.setText(R.string.music_member);
        } else if (member != null && member.equals("SUPERMEMBER")) {
            crbtLevelIv.setImageResource(R.drawable.icon_user_super);
            crbtLevelTv.setText(R.string.music_supermember);
        } else {
            crbtLevelIv.setImageResource(R.drawable.icon_user_normal);
            crbtLevelTv.setText(R.string.music_nomember);
        }
        // INVISIBLE keeps the button's layout space, so the views around it do not shift when it
        // is hidden later.
        if (session.isCrbtOpen()) {
            unsubscribeBtn.setVisibility(View.VISIBLE);
        } else {
            unsubscribeBtn.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Reads the session on every call, so it reflects a flag just changed in handleMessage. A null
     * session leaves both views as they are.
     */
    private void updateBackButton() {
        UserSession session = ModelManager.getInstance().getUserSession();
        if (session != null) {
            if (session.isCrbtOpen()) {
                crbtStatusTv.setText(R.string.crbt_has_open);
                crbtStatusIv.setImageResource(R.drawable.icon_bell_highlight);
            } else {
                crbtStatusTv.setText(R.string.crbt_not_open);
                crbtStatusIv.setImageResource(R.drawable.icon_bell_normal);
            }
        }
    }

    @Override
    protected final void onConnectTimeout(int what) {
        super.onConnectTimeout(what);
        dismissProgress();
        Toast.makeText(this, R.string.tip_connect_out_of_time, Toast.LENGTH_SHORT).show();
    }

    @Override
    protected final void onConnectIoError(int what) {
        super.onConnectIoError(what);
        dismissProgress();
        Toast.makeText(this, R.string.tip_connect_io_exception, Toast.LENGTH_SHORT).show();
    }

    @Override
    protected final void handleMessage(Message msg) {
        super.handleMessage(msg);
        // unsubscribe reply
        if (msg.what == 4018) {
            Bundle data = msg.getData();
            dismissProgress();
            String status = data.getString("status");
            String desc = data.getString("desc");
            // On status 3000005 the flag is cleared before updateBackButton, so the views read the
            // new state. The button is then hidden, which stops a second unsubscribe from this
            // screen.
            if (status != null && status.equals("3000005")) {
                Toast.makeText(this, desc, Toast.LENGTH_SHORT).show();
                ModelManager.getInstance().getUserSession().setCrbtOpen(false);
                updateBackButton();
                unsubscribeBtn.setVisibility(View.INVISIBLE);
            } else {
                Toast.makeText(this, desc, Toast.LENGTH_SHORT).show();
            }
        // start unsubscribing
        } else if (msg.what == 2001) {
            // Message 2001 starts the unsubscribe. The confirmation dialog created in onClick
            // holds this handler.
            com.baidu.mobstat.f.a(this, getString(R.string.mobstat_unsubscribe), getString(R.string.myAccount));
            showProgress(this, "", getResources().getString(R.string.tip_unsubscribe_crbt), true);
            // Any earlier unsubscribe task is cancelled first, so only one request is live at a
            // time.
            if (unsubscribeTask != null) {
                unsubscribeTask.cancel(true);
                unsubscribeTask = null;
            }
            unsubscribeTask = new FetchStatusTask(handler);
            unsubscribeTask.execute();
        // ring list reply
        } else if (msg.what == 4002) {
            dismissProgress();
            Bundle data = msg.getData();
            String status = data.getString("status");
            // desc is read here but never used by this branch.
            data.getString("desc");
            if (status != null && status.equals("3000000")) {
                ArrayList<ColorRingModel> crmList = data.getParcelableArrayList("resultList");
                // All three collections are cleared before the loop, so the reply replaces earlier
                // contents instead of merging with them.
                ModelManager.getInstance().getRingMap().clear();
                ModelManager.getInstance().getVrbtRingIds().clear();
                ModelManager.getInstance().getCrbtRingIds().clear();
                for (ColorRingModel crm : crmList) {
                    String ringId = crm.getRingId();
                    // Blank ids are skipped, so they never become map keys or list entries.
                    if (RingtoneUtil.isBlank(ringId)) continue;
                    ModelManager.getInstance().getRingMap().put(ringId, crm);
                    String isVrbt = crm.getVrbtFlag();
                    // Boolean.parseBoolean is true only for "true" in any letter case. A flag of
                    // "1" or "yes" puts the ring in the CRBT list.
                    if (isVrbt != null && Boolean.parseBoolean(isVrbt)) {
                        ModelManager.getInstance().getVrbtRingIds().add(ringId);
                    } else {
                        ModelManager.getInstance().getCrbtRingIds().add(ringId);
                    }
                }
                updateBackButton();
                return;
            }
            // Status 3000001 only sets the empty marker. The collections are not cleared on this
            // path.
            if (status != null && status.equals("3000001")) {
                ModelManager.getInstance().setRingListEmpty(true);
                updateBackButton();
                return;
            }
            if (status != null && status.equals("3100001")) {
                updateBackButton();
                return;
            }
            // A null status or any status other than the three above shows the load-failure toast.
            Toast.makeText(this, getString(R.string.tip_load_data_fail_refresh), Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);
        if (dialog instanceof ProgressDialog) {
            // Only RUNNING tasks are stopped. cancelRequest is called before cancel(true), and a
            // pending or finished task keeps its reference.
            if (unsubscribeTask != null && unsubscribeTask.getStatus() == AsyncTask.Status.RUNNING) {
                unsubscribeTask.cancelRequest();
                unsubscribeTask.cancel(true);
                unsubscribeTask = null;
            }
            if (cancelableTask != null && cancelableTask.getStatus() == AsyncTask.Status.RUNNING) {
                cancelableTask.cancelRequest();
                cancelableTask.cancel(true);
                cancelableTask = null;
            }
        }
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        if (v == unsubscribeBtn) {
            // The dialog helper is created once, on the first click, and reused afterwards.
            if (null == unSubscribeDialog) {
                unSubscribeDialog = new MessageDialogHelper(this, handler, "unSubscribt");
            }
            unSubscribeDialog.showDialog(getString(R.string.tip_title),
                                         getString(R.string.tip_unSubscribt_crbt),
                                         this.getResources().getStringArray(R.array.tip_delete_buttons));
        }
    }
}
