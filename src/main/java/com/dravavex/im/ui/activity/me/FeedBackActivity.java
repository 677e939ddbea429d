/*
 * Collects feedback text, a name, a contact and up to three pictures, checks them and uploads them
 * in one post with id 1. Pictures come back from the gallery or camera through onActivityResult
 * and are passed to the grid adapter. upFeedBack builds its file map from imageData, the list the
 * adapter was constructed with. A successful answer shows a toast and closes the screen; a failure
 * shows a toast with the server's message or a fixed text.
 */
package com.dravavex.im.ui.activity.me;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.RelativeLayout;

import com.google.gson.Gson;
import com.dravavex.im.Constants;
import com.dravavex.im.R;
import com.dravavex.im.base.BaseActivity;
import com.dravavex.im.okhttp.BaseRequest;
import com.dravavex.im.okhttp.BaseStringCallback;
import com.dravavex.im.ui.adapter.UpLoadImageGridViewAdapter;
import com.dravavex.im.ui.model.BaseEntity;
import com.dravavex.im.utils.ButtontimeUtil;
import com.dravavex.im.utils.ChoiceSexAndImgUtils;
import com.dravavex.im.utils.RegexUtils;
import com.dravavex.im.widget.ImageUpLoadGridView;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Request;

public class FeedBackActivity extends BaseActivity {
    EditText content;
    EditText feedbackName;
    EditText feedbackContactInformation;
    ImageUpLoadGridView imageUpLoadGridView;
    UpLoadImageGridViewAdapter adapter;
    ArrayList<String> imageData;
    /**
     * Built from the class name, this gives "FeedBackActivitylogo.jpg". The camera branch of
     * onActivityResult reads the photo under this name in the external storage root, so the
     * capture has to be saved there.
     */
    private final String PHOTO_FILE_NAME = getClass().getSimpleName() + "logo.jpg";
    RelativeLayout submit;

    @Override
    public void initParms(Bundle parms) {

    }

    @Override
    public int bindLayout() {
        return R.layout.activity_feedback;
    }

    @Override
    public void initView(View view) {
        imageData = new ArrayList<>();
        content = $(R.id.content);
        feedbackName = $(R.id.feedback_name);
        feedbackContactInformation = $(R.id.feedback_contact_information);
        imageUpLoadGridView = $(R.id.upload_image_gridview);
        submit = $(R.id.submit);
        adapter = new UpLoadImageGridViewAdapter(imageData,this);
        imageUpLoadGridView.setAdapter(adapter);


    }

    @Override
    public void doBusiness(Context mContext) {
        tv_head_title.setText("意见反馈");
    }

    @Override
    public void setListener() {
        submit.setOnClickListener(this);
        imageUpLoadGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The picker opens only while fewer than three pictures exist, and only for the
                // cell right after the last picture, where position equals imageData.size(), for
                // example position 2 when two are chosen. Taps on existing pictures do nothing.
                if(imageData.size()<3) {
                    if (position == imageData.size()) {
                        ChoiceSexAndImgUtils.choiceImage(FeedBackActivity.this);
                    }
                }

            }
        });
    }

    @Override
    public void widgetClick(View v) {
        switch (v.getId()) {
            case R.id.submit:
                // Taps that come too close together are ignored, so one feedback is not posted
                // twice.
                if(!ButtontimeUtil.isFastDoubleClick()) {
                    upFeedBack();
                }
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only RESULT_OK is handled, so a cancelled picker adds nothing.
        switch (resultCode) {
            case RESULT_OK: {
                if (requestCode == Constants.CODE_GALLERY_REQUEST_PICK) {//相册

                    data.getData();
                    // The gallery Uri is turned into a file path because upFeedBack later builds
                    // File objects from these strings.
                    adapter.addData(ChoiceSexAndImgUtils.getPath(this,data.getData()));
                } else if (requestCode == Constants.CODE_PHOTO_REQUEST_CAMERA) {//拍照
                        File tempFile = new File(Environment.getExternalStorageDirectory(), PHOTO_FILE_NAME);
                        adapter.addData(tempFile.getPath());
                }
                break;
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBefore(Request request, int id) {

    }

    @Override
    public void onAfter(int id) {

    }

    @Override
    public void inProgress(float progress, long total, int id) {

    }

    @Override
    public void onError(Call call, Exception e, int id) {
        if(id==1){
            showToast("提交失败");
        }
    }

    @Override
    public void onResponse(String response, int id) {
        try {
                if (id == 1) {
                    BaseEntity be = new Gson().fromJson(response,BaseEntity.class);
                    // A failed answer keeps the screen open and shows the server's message; parse
                    // errors are swallowed silently.
                    if (be.isSuccess()) {
                        showToast("提交成功");
                        finish();
                    } else {
                showToast(be.getMessage());
                    }
                }
        } catch (Exception e) {

        }
    }

    private void upFeedBack() {
        String pContent = content.getText().toString();
        String name = feedbackName.getText().toString().trim();
        String contact = feedbackContactInformation.getText().toString().trim();
        // The checks run in order and stop at the first failure, each with its own toast. The
        // content is not trimmed, so spaces alone count as content, while the name and contact are
        // trimmed. The contact must match the phone pattern or the email pattern.
        if(TextUtils.isEmpty(pContent)){
            showToast("请输入反馈内容");

        }else if(TextUtils.isEmpty(name)){
            showToast("请输入名字");

        }else if(TextUtils.isEmpty(contact)){
            showToast("请输入联系方式");

        }else if(!(RegexUtils.etPhoneRegex(contact) || RegexUtils.etEmail(contact))){
            showToast("请输入正确的手机号或邮箱");

        }

        else {
            Map<String, String> map = new HashMap<>();
            map.put("content",pContent);
            map.put("name",name);
            map.put("contact",contact);
            Map<String, File> fileMap = new HashMap<>();
            for(int i= 0 ;i<imageData.size();i++){
                // Parts are keyed files0.jpg, files1.jpg and so on by list index; with no pictures
                // the map stays empty.
                fileMap.put("files" + i + ".jpg",new File(imageData.get(i)));
            }
            BaseRequest.post("http://api.imapp.example/im/feedback/append.json", 1, map, fileMap, new BaseStringCallback(FeedBackActivity.this));
        }
    }

}
