/*
 * Collects a mailbox address and password, submits them to start a bill import, and then follows
 * the import until it needs more input or finishes. The import button is enabled only while the
 * protocol checkbox is ticked. A valid submission returns an email key, and every later request is
 * keyed by it. Each status response is dispatched on MessageType. In-progress codes hand polling
 * to GetImportStatusTask on the handler every 5 seconds. Codes that need a code or password set
 * inputMode and open showVerifyDialog, which sends the answer and restarts the status check. Any
 * other code marks the mailbox with "0" and opens ZDGLBillAnalyze. The package-visible fields are
 * the state shared with the polling task.
 */
package com.fenvetix.dongsheng.activity.business.zhangdanguanli;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.text.InputType;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fenvetix.dongsheng.R;
import com.fenvetix.dongsheng.bll.business.zhangdanguanli.ZDGLRequestFactory;
import com.fenvetix.library.encryption.Base64;
import com.fenvetix.library.util.EmailUtil;
import com.fenvetix.library.util.StringUtil;
import com.fenvetix.library.util.ToastUtil;
import com.fenvetix.platform.activity.BaseActivity;
import com.fenvetix.platform.activity.protocal.EProtocalType;
import com.fenvetix.platform.activity.protocal.ProtocalActivity;
import com.fenvetix.platform.common.CommonEncrypt;
import com.fenvetix.platform.common.DialogController;
import com.fenvetix.platform.http.BusinessRequest;
import com.fenvetix.platform.http.BusinessResponseHandler;
import com.fenvetix.ui.component.NavigationBar$NavigationBarItem;
import com.fenvetix.ui.dialog.AlertDialog;
import com.fenvetix.ui.dialog.AlertDialog$Builder$AlertDialogClickListener;
import com.fenvetix.ui.dialog.AlertDialog$Builder$ButtonTypeEnum;
import com.fenvetix.ui.dialog.DialogUtil;
import com.fenvetix.ui.module.autocompleteview.EmailAutoCompleteTextView;

import org.json.JSONObject;

public class ZDGLInputMailActivity extends BaseActivity implements CompoundButton.OnCheckedChangeListener{
    /**
     * Normalised to "" when the intent has no action, so the equals checks in the back handlers
     * cannot fail on null.
     */
    private String action = "";
    private EmailAutoCompleteTextView mailInput;
    private EditText passwordInput;
    private CheckBox protocolCheckBox;
    private TextView protocolLink;
    private Button importButton;
    /**
     * Filled from the submit response. Every status query and every code or password request uses
     * it.
     */
    String emailKey = "";
    /**
     * Captured at the import tap, and used later for the state setting request and as an extra for
     * the analysis screen.
     */
    String mailAddress;
    /**
     * Created with the activity, so posted status checks run on the thread that built it.
     */
    Handler handler = new Handler();
    /**
     * Picks the dialog form. Mode 1 shows an image code, 2 a plain code, and 3 and 4 a password
     * field whose input is encrypted before sending.
     */
    int inputMode;
    /**
     * Base64 text of the code image, taken from the Data field of a status response.
     */
    String vercodeImageData;
    /**
     * A single instance, created in initData before any request can be sent, is reused for every
     * delayed status check.
     */
    ZDGLInputMailActivity$GetImportStatusTask importStatusTask;
    /**
     * The value last sent from the dialog: as typed for modes 1 and 2, encrypted for 3 and 4.
     */
    String credential;
    /**
     * Rebound to the newly inflated layout on each showVerifyDialog call, so it always refers to
     * the open dialog.
     */
    EditText vercodeInput;
    private ImageView vercodeImage;

    @Override
    protected final void initData(Bundle savedInstanceState) {
        setContentView(R.layout.activity_zhangdanguanli_inputmail);
        this.action = getIntent().getAction();
        if (this.action == null)
            this.action = "";
        this.navigationBar.setTitle(R.string.bill_manage);
        this.mailInput = ((EmailAutoCompleteTextView)findViewById(R.id.bill_mail));
        this.passwordInput = ((EditText)findViewById(R.id.mail_password));
        this.protocolCheckBox = ((CheckBox)findViewById(R.id.service_protocol_chk));
        this.protocolLink = ((TextView)findViewById(R.id.service_protocol));
        this.importButton = ((Button)findViewById(R.id.import_button));
        // The activity listens for both clicks itself, and onViewClick tells them apart by view.
        this.importButton.setOnClickListener(this);
        this.protocolLink.setOnClickListener(this);
        this.protocolCheckBox.setOnCheckedChangeListener(this);
        // The task keeps a reference to this activity so it can update the shared fields.
        this.importStatusTask = new ZDGLInputMailActivity$GetImportStatusTask(this);
    }

    @Override
    public void onBackPressed() {
        // When opened with this action, back returns RESULT_CANCELED to the caller instead of the
        // default behaviour.
        if (this.action.equals("com.ZDGL.maillist.empty")) {
            setResult(RESULT_CANCELED);
            finish();
            return;
        }
        super.onBackPressed();
    }

    @Override
    public final void onNavigationItemClick(NavigationBar$NavigationBarItem item) {
        // The navigation bar's back item behaves like the hardware back key for the empty-maillist
        // action. Other items keep the default handling.
        if ((item == NavigationBar$NavigationBarItem.back) && (this.action.equals("com.ZDGL.maillist.empty"))) {
            setResult(RESULT_CANCELED);
            finish();
            return;
        }
        super.onNavigationItemClick(item);
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        if (buttonView.equals(this.protocolCheckBox)) {
            // The import button's enabled state follows the protocol checkbox.
            this.importButton.setEnabled(isChecked);
            return;
        }

    }

    @Override
    protected final void onViewClick(View view) {
        super.onViewClick(view);
        if (view.equals(this.protocolLink)) {
            Intent intent = new Intent(this, ProtocalActivity.class);
            intent.putExtra("protocalKey", EProtocalType.ZDGL_PROTOCAL);
            startActivity(intent);
        } else if (view.equals(this.importButton)) {
            // Checks run in order: address empty, address format, password empty. The first
            // failure shows a toast and nothing is sent.
            this.mailAddress = this.mailInput.getText().toString();
            if (StringUtil.isEmpty(this.mailAddress))
            {
                ToastUtil.showToast(this, R.string.please_input_mail);
            }
            else if(!EmailUtil.isEmail(this.mailAddress))
            {
                ToastUtil.showToast(this, R.string.email_illegal_content);
            }
            else if (StringUtil.isEmpty(this.passwordInput.getText().toString()))
            {
                ToastUtil.showToast(this,R.string.please_input_mail_pwd);
            }
            else {

                // The password goes out only in encrypted form and is not kept in a field.
                String encryptedPassword=CommonEncrypt.encrypt(this.passwordInput.getText().toString());
                ZDGLRequestFactory.createSubmitEmailRequest(this.mailAddress,encryptedPassword).execute(new BusinessResponseHandler(this, true, false)
                {
                    @Override
                    public final void onSuccess(JSONObject response) {
                        super.onSuccess(response);
                        // The key is read under two spellings. The second is tried only when the
                        // first is missing or empty.
                        emailKey = response.optString("Appemailkey", "");
                        if (StringUtil.isEmpty(emailKey))
                            emailKey = response.optString("AppEmailKey", "");
                        // The first status check runs immediately. Later checks come from
                        // importStatusTask.
                        ZDGLRequestFactory.createEmailStateQueryRequest(emailKey).execute(new BusinessResponseHandler(ZDGLInputMailActivity.this, false, false) {
                            @Override
                            public final void onSuccess(JSONObject statusResponse)
                            {
                                boolean pollAgain =true;
                                super.onSuccess(statusResponse);
                                if (statusResponse != null)
                                {
                                    // A missing MessageType counts as 0, so the import is treated
                                    // as still running and polled again.
                                    switch (statusResponse.optInt("MessageType", 0))
                                    {
                                        case 0:
                                        case 1:
                                            break;
                                        default:
                                            // Import finished: switch the mailbox state and open the analysis
                                            ZDGLRequestFactory.createEmailStateSettingRequest(mailAddress, "0").execute(new BusinessResponseHandler(ZDGLInputMailActivity.this, false, true) {
                                                @Override
                                                public final void onSuccess(JSONObject settingResponse)
                                                {
                                                    super.onSuccess(settingResponse);
                                                    Intent intent = new Intent(ZDGLInputMailActivity.this, ZDGLBillAnalyze.class);
                                                    intent.setAction("firstImport");
                                                    intent.putExtra("ExtraBillMaillAddresskey", emailKey);
                                                    intent.putExtra("ExtraBillMaillAddress", mailAddress);
                                                    startActivity(intent);
                                                }
                                            });
                                            // Returning here skips the pollAgain handling, so
                                            // polling ends without a dismiss.
                                            return;
                                        case 3:
                                            ToastUtil.showToast(ZDGLInputMailActivity.this, R.string.PW_illegal_title);
                                            pollAgain = false;
                                            break;
                                        case 4:
                                            // The image data is stored before the mode is set,
                                            // because showVerifyDialog decodes it in mode 1.
                                            vercodeImageData = statusResponse.optString("Data");
                                            inputMode = 1;
                                            showVerifyDialog();
                                            pollAgain = false;
                                            break;
                                        case 5:
                                            // Shows the server's message, or the local code-error
                                            // text, then reopens the image-code dialog with the
                                            // new image.
                                            ToastUtil.showToast(ZDGLInputMailActivity.this, statusResponse.optString("Message", getString(R.string.vercode_error)));
                                            vercodeImageData = statusResponse.optString("Data");
                                            inputMode = 1;
                                            showVerifyDialog();
                                            pollAgain = false;
                                            break;
                                        case 6:
                                            // Code 6 asks for the password (mode 3). Codes 7 and
                                            // 13 ask for it again with a different title (mode 4).
                                            inputMode = 3;
                                            showVerifyDialog();
                                            pollAgain = false;
                                            break;
                                        case 7:
                                        case 13:
                                            inputMode = 4;
                                            showVerifyDialog();
                                            pollAgain = false;
                                            break;
                                        case 11:
                                        case 12:
                                            inputMode = 2;
                                            showVerifyDialog();
                                            pollAgain = false;
                                            break;
                                        case 10:
                                            // Codes 10 and 100 are handled the same way: the
                                            // server's message or a login-failure text, and
                                            // polling stops.
                                            ToastUtil.showToast(ZDGLInputMailActivity.this, statusResponse.optString("Message", getString(R.string.login_email_fail)));
                                            pollAgain = false;
                                            break;
                                        case 100:
                                            ToastUtil.showToast(ZDGLInputMailActivity.this, statusResponse.optString("Message", getString(R.string.login_email_fail)));
                                            pollAgain = false;
                                            break;
                                    }
                                    if (pollAgain) {
                                        // From here on, polling continues in importStatusTask
                                        // every 5000 ms.
                                        handler.postDelayed(importStatusTask, 5000L);
                                    } else {
                                        DialogController.getInstance().dismiss();
                                    }

                                }

                            }
                        });
                    }

                });
            }

        }
    }
    /**
     * Builds a new dialog each time from inputMode and vercodeImageData, and rebinds vercodeInput
     * and vercodeImage to it. Only the right button sends. A valid answer goes out as a code or
     * password request, followed by a fresh status check with the same dispatch as the submit
     * flow. An empty answer shows a toast and reopens the dialog in the same mode.
     */
    final void showVerifyDialog()
    {
        LinearLayout layout = (LinearLayout)View.inflate(this, R.layout.dialog_vercode_pwd_input, null);
        this.vercodeImage = ((ImageView)layout.findViewById(R.id.vercode_image));
        this.vercodeInput = ((EditText)layout.findViewById(R.id.vercode_password));
        AlertDialog dialog = DialogUtil.createAlertDialog(getSupportFragmentManager(), 0, "", "", getString(R.string.com_cancel), getString(R.string.com_confirm), "", new AlertDialog$Builder$AlertDialogClickListener()
        {
            @Override
            public final void onDialogButtonClick(AlertDialog$Builder$ButtonTypeEnum buttonType, AlertDialog alertDialog)
            {
                boolean valid=false;

                // The dialog closes on any button, so a retry always shows a new one.
                alertDialog.dismissAllowingStateLoss();
                if (buttonType == AlertDialog$Builder$ButtonTypeEnum.RIGHT_BUTTON)
                {
                    String input = vercodeInput.getText().toString();
                    if (StringUtil.isEmpty(input))
                    {
                        // Each mode gets its own empty-input toast, and modes 3 and 4 share one.
                        // Any other mode shows no toast but still reopens the dialog.
                        switch (inputMode)
                        {

                            case 4:
                                ToastUtil.showToast(ZDGLInputMailActivity.this, R.string.please_input_specially_password);
                                break;
                            case 1:
                                ToastUtil.showToast(ZDGLInputMailActivity.this, R.string.input_code_null);
                                break;
                            case 3:
                                ToastUtil.showToast(ZDGLInputMailActivity.this, R.string.please_input_specially_password);
                                break;
                            case 2:
                                ToastUtil.showToast(ZDGLInputMailActivity.this, R.string.please_input_mobile_vercode);

                        }
                        valid = false;
                    }
                    else{
                        // Passwords are sent encrypted, verification codes as typed
                        if ((inputMode != 3) && (inputMode != 4)){
                            credential = input;
                        } else {
                            credential = CommonEncrypt.encrypt(input);
                        }
                        valid = true;
                    }
                    if (valid)
                    {
                            BusinessRequest request;

                            // Modes 3 and 4 send a password request. Every other mode sends a code
                            // request.
                            switch (inputMode) {
                                case 3:
                                case 4:
                                    request = ZDGLRequestFactory.createSetPasswordRequest(emailKey, credential);
                                    break;
                                default:
                                    request = ZDGLRequestFactory.createSetEmailCodeRequest(emailKey, credential);
                                    break;
                            }

                            request.execute(new BusinessResponseHandler(ZDGLInputMailActivity.this, true)
                            {

                                @Override
                                public final void onSuccess(JSONObject response)
                                {
                                    super.onSuccess(response);
                                    // Once the answer is accepted, the status is checked right
                                    // away, and the same codes may open the dialog again.
                                    ZDGLRequestFactory.createEmailStateQueryRequest(emailKey).execute(new BusinessResponseHandler(ZDGLInputMailActivity.this, false, false)
                                    {

                                        @Override
                                        public final void onSuccess(JSONObject statusResponse)
                                        {
                                            boolean pollAgain = true;
                                            super.onSuccess(statusResponse);
                                            if (statusResponse != null)
                                            {
                                                switch (statusResponse.optInt("MessageType", 0))
                                                {
                                                case 0:
                                                case 1:
                                                    break;
                                                default:
                                                    // Finished: the mailbox state is set to "0" and the
                                                    // analysis screen opens. The return below skips
                                                    // polling.
                                                    ZDGLRequestFactory.createEmailStateSettingRequest(mailAddress, "0").execute(new BusinessResponseHandler( ZDGLInputMailActivity.this, false, true){
                                                        @Override
                                                        public final void onSuccess(JSONObject settingResponse)
                                                        {
                                                            super.onSuccess(settingResponse);
                                                            Intent intent = new Intent(ZDGLInputMailActivity.this, ZDGLBillAnalyze.class);
                                                            intent.setAction("firstImport");
                                                            intent.putExtra("ExtraBillMaillAddresskey", emailKey);
                                                            intent.putExtra("ExtraBillMaillAddress", mailAddress);
                                                            startActivity(intent);
                                                        }
                                                    });
                                                    return;
                                                case 3:
                                                    ToastUtil.showToast(ZDGLInputMailActivity.this, R.string.PW_illegal_title);
                                                    pollAgain = false;
                                                    break;
                                                case 4:
                                                    vercodeImageData = statusResponse.optString("Data");
                                                    inputMode = 1;
                                                    showVerifyDialog();
                                                    pollAgain = false;
                                                    break;
                                                case 5:
                                                    ToastUtil.showToast(ZDGLInputMailActivity.this, statusResponse.optString("Message", getString(R.string.vercode_error)));
                                                    vercodeImageData = statusResponse.optString("Data");
                                                    inputMode = 1;
                                                    showVerifyDialog();
                                                    pollAgain = false;
                                                    break;
                                                case 6:
                                                    inputMode = 3;
                                                    showVerifyDialog();
                                                    pollAgain = false;
                                                    break;
                                                case 7:
                                                case 13:
                                                    inputMode = 4;
                                                    showVerifyDialog();
                                                    pollAgain = false;
                                                    break;
                                                case 11:
                                                case 12:
                                                    inputMode = 2;
                                                    showVerifyDialog();
                                                    pollAgain = false;
                                                    break;
                                                case 10:
                                                    ToastUtil.showToast(ZDGLInputMailActivity.this, statusResponse.optString("Message", getString(R.string.login_email_fail)));
                                                    pollAgain = false;
                                                    break;
                                                case 100:
                                                        ToastUtil.showToast(ZDGLInputMailActivity.this, statusResponse.optString("Message", getString(R.string.login_email_fail)));
                                                    pollAgain = false;
                                                    break;
                                                }
                                                if (pollAgain) {
                                                    // Polling resumes through importStatusTask until a
                                                    // stopping code arrives.
                                                    handler.postDelayed(importStatusTask, 5000L);
                                                } else {
                                                    DialogController.getInstance().dismiss();
                                                }
                                            }
                                        }
                                    });
                                }
                            });
                    }
                    else {
                        // Reached on an empty answer: the dialog reopens in the same mode.
                        showVerifyDialog();
                    }
                }
            }
        });
        // The content is attached after creation. refreshContent runs only when the dialog's root
        // view already exists.
        dialog.contentView = layout;
        dialog.contentLayoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        if (dialog.rootView != null)
            dialog.refreshContent();
        // Not cancelable, so the dialog closes only through its buttons.
        dialog.setCancelable(false);
        // The field is cleared so each retry starts empty.
        this.vercodeInput.setText("");
        switch (this.inputMode)
        {
            case 4:
                // A password-type field hides what is typed. Mode 3 below uses the same field with
                // a different title.
                this.vercodeInput.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                this.vercodeImage.setVisibility(View.GONE);
                dialog.setTitle(getString(R.string.please_again_input_specially_password));
                break;
            case 1:
                try
                {
                    // If vercodeImageData is null, getBytes throws and lands in the same catch.
                    // After a failure the input type, image visibility and title are left unset,
                    // but the dialog is still shown.
                    byte[] imageBytes = Base64.decode(this.vercodeImageData.getBytes());
                    Bitmap bitmap = BitmapFactory.decodeByteArray(imageBytes, 0, imageBytes.length);
                    this.vercodeImage.setImageBitmap(bitmap);
                }
                catch (Exception e)
                {
                    ToastUtil.showToast(this, R.string.get_image_vercode_fail);
                    break;
                }
                this.vercodeInput.setInputType(InputType.TYPE_CLASS_TEXT);
                this.vercodeImage.setVisibility(View.VISIBLE);
                dialog.setTitle(getString(R.string.input_code_null));
                break;
            case 2:
                this.vercodeInput.setInputType(InputType.TYPE_CLASS_TEXT);
                this.vercodeImage.setVisibility(View.GONE);
                dialog.setTitle(getString(R.string.please_input_mobile_vercode));
                break;
            case 3:
                this.vercodeInput.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                this.vercodeImage.setVisibility(View.GONE);
                dialog.setTitle(getString(R.string.please_input_specially_password));
                break;
            // Any other mode leaves the dialog with the empty title it was created with.
            default:
                break;
        }
        // Shown at the end in every mode, including after an image decode failure.
        dialog.showDialog();

    }


}
